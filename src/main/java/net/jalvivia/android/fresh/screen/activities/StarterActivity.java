/*
 * Runs the launch screen. onCreate starts a frame-by-frame logo animation and a slide-and-scale
 * intro, and only when the logo's final move ends does it set animationFinished and fetch the
 * remote configuration. A fetched configuration is version-checked and then either routes the user
 * onward, to profile capture or the main screen depending on the Parse user's Facebook link, or
 * blocks with a forced-update dialog. Being offline or a failed fetch sets configurationFailed and
 * reveals an error text and a retry button, whose click reruns loadConfiguration. Every loader and
 * error-view change is gated on animationFinished, so none of them appears over the intro.
 */
package net.jalvivia.android.fresh.screen.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.appevents.AppEventsLogger;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.model.Configuration;
import net.jalvivia.android.fresh.utils.BusinessUtils;
import net.jalvivia.android.fresh.utils.VersionUtils;

import timber.log.Timber;

public class StarterActivity extends AppCompatActivity {

    @Bind(R.id.progressBar)
    View progressBar;

    @Bind(R.id.logo_fresh_main)
    ImageView mLogoFreshMain;

    @Bind(R.id.backgroundView)
    View backgroundView;

    @Bind(R.id.splash_logo_fresh)
    ImageView splashLogoFresh;

    @Bind(R.id.errorTextView)
    TextView errorTextView;

    @Bind(R.id.buttonRetry)
    View buttonRetry;

    /**
     * In loadConfiguration it compares the server's mandatory Android version with this build's
     * version string.
     */
    VersionUtils versionUtils = new VersionUtils();
    /**
     * Set in onCreate and read by isOnline, so it must be ready before the first
     * loadConfiguration.
     */
    private ConnectivityManager connectivityManager;

    /**
     * Becomes true when the logo's last animation ends; until then the loader and error views are
     * left alone and startMainActivity does nothing.
     */
    private boolean animationFinished = false;
    /**
     * Set whenever a load fails, whether from being offline or from a fetch error;
     * startMainActivity reads it to choose the error views over the loader.
     */
    private boolean configurationFailed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, because binding looks the views up in
        // it.
        setContentView(R.layout.activity_starter);

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        ButterKnife.bind(this);
        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor( ContextCompat.getColor(this, R.color.headerTurquoiseDark) );
        }

        // The configuration fetch is not started here; it begins at the end of this animation
        // chain.
        displaySunRisingAnimation();
    }

    /**
     * Called both at the end of the intro animation and from the retry button.
     */
    @OnClick(R.id.buttonRetry)
    public void loadConfiguration() {
        // Swaps any error views for the spinner, but only once the intro has ended.
        if (animationFinished) {
            showLoader();
            hideErrorViews();
        }

        // Without an active, connected network the fetch is skipped and treated as a failure at
        // once.
        if (!isOnline()) {
            onConfigurationDownloadFail();
        }
        else {
            BusinessUtils.loadConfiguration(new GetCallback<Configuration>() {

                public void done(final Configuration configuration, ParseException e) {
                    // A null configuration counts as a failure whatever e holds; the exception is
                    // only logged.
                    if (configuration != null) {
                        // The server's mandatory version and this build's version string go to
                        // youShouldPass; true lets the user through, false shows the forced-update
                        // dialog.
                        boolean shouldPass = versionUtils.youShouldPass(configuration.getMandatoryVersionAndroid(), "1.6.6");
                        if (shouldPass) {
                            startMainActivity();
                        } else {
                            // The dialog is not cancelable, so back presses and outside taps
                            // cannot dismiss it; its button is the only way out, and it closes
                            // this screen and opens the store URL from the configuration.
                            new AlertDialog.Builder(StarterActivity.this)
                                    .setTitle(R.string.force_update_title)
                                    .setMessage(R.string.force_update_message)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.force_update_button, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                            dialog.dismiss();

                                            // ACTION_VIEW on the parsed URL lets the system choose
                                            // an app that can open it.
                                            Intent viewIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(configuration.getUrlStoreAndroid()));
                                            startActivity(viewIntent);
                                        }
                                    })
                                    .show();
                        }
                    }
                    else {
                        Timber.e(e, "configuration error");
                        onConfigurationDownloadFail();
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports an app activation to the Facebook SDK each time this screen comes to the front.
        AppEventsLogger.activateApp(this);
    }

    /**
     * The failure is recorded first so startMainActivity can see it; the visible swap from spinner
     * to error views waits until the intro has ended.
     */
    private void onConfigurationDownloadFail() {
        configurationFailed = true;
        if (animationFinished) {
            hideLoader();
            showErrorViews();
        }
    }

    /**
     * getActiveNetworkInfo returns null when no network is active, hence the null check before
     * isConnected.
     */
    private boolean isOnline() {
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    private void displaySunRisingAnimation() {
        animationFinished = false;
        // 31 frame drawables, played in array order on mLogoFreshMain.
        int[] frameIds = new int[] {
                R.drawable.animation0001,
                R.drawable.animation0002,
                R.drawable.animation0003,
                R.drawable.animation0004,
                R.drawable.animation0005,
                R.drawable.animation0006,
                R.drawable.animation0007,
                R.drawable.animation0008,
                R.drawable.animation0009,
                R.drawable.animation0010,
                R.drawable.animation0011,
                R.drawable.animation0012,
                R.drawable.animation0013,
                R.drawable.animation0014,
                R.drawable.animation0015,
                R.drawable.animation0016,
                R.drawable.animation0017,
                R.drawable.animation0018,
                R.drawable.animation0019,
                R.drawable.animation0020,
                R.drawable.animation0021,
                R.drawable.animation0022,
                R.drawable.animation0023,
                R.drawable.animation0024,
                R.drawable.animation0025,
                R.drawable.animation0026,
                R.drawable.animation0027,
                R.drawable.animation0028,
                R.drawable.animation0029,
                R.drawable.animation0030,
                R.drawable.animation0031,
        };
        // 5 is the delay in milliseconds between frames, so the 30 changes after the first frame
        // take at least about 150 ms.
        SceneAnimation sceneAnimation = new SceneAnimation(mLogoFreshMain, frameIds, 5);
        sceneAnimation.start();

        // The logo movement runs alongside the frame animation; neither waits for the other.
        animateLogo();
    }

    private void animateLogo() {
        // Animation start
        mLogoFreshMain.setVisibility(View.VISIBLE);
        splashLogoFresh.setVisibility(View.VISIBLE);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        Point screenSize = new Point();
        d.getSize(screenSize);
        // Offsets are derived from the full display height so they scale with the screen: with a
        // height of 1920, the main logo starts 640 px down and the splash logo starts 1920 px
        // down, below the bottom edge.
        int height = screenSize.y;

        mLogoFreshMain.setTranslationY(height / 3);
        splashLogoFresh.setTranslationY(height);
        // The splash logo rises to the main logo's offset after a 300 ms delay and overshoots
        // slightly; its end listener starts the second stage.
        splashLogoFresh.animate()
                .translationY(height/3)
                .setDuration(1000)
                .setStartDelay(300)
                .withLayer()
                .setInterpolator(new OvershootInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                        // setListener(null) and setStartDelay(0) are needed because the view's
                        // animator keeps its earlier listener and delay; without them this stage
                        // would wait 300 ms and, when it ended, run this listener again.
                        splashLogoFresh.animate()
                                .scaleX(0.5F)
                                .scaleY(0.5F)
                                .translationY(0)
                                .setListener(null)
                                .setInterpolator(new AccelerateDecelerateInterpolator())
                                .setDuration(1000)
                                .setStartDelay(0)
                                .withLayer();

                        // Both logos return to their layout positions and halve in size together
                        // over 1000 ms; the end of this animation is where the intro hands over to
                        // the configuration load.
                        mLogoFreshMain.animate()
                                .translationY(0)
                                .scaleX(0.5F)
                                .scaleY(0.5F)
                                .withLayer()
                                .setDuration(1000)
                                .setInterpolator(new AccelerateDecelerateInterpolator())
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // Set before loadConfiguration is called, so that call
                                        // shows the spinner.
                                        animationFinished = true;
                                        loadConfiguration();
                                    }
                                });
                    }
                });

        // Alpha is zeroed before the fade so there is no flash at full opacity; the 1500 ms fade
        // runs beside the logos and is not part of the listener chain.
        backgroundView.setVisibility(View.VISIBLE);
        backgroundView.setAlpha(0);
        backgroundView.animate()
                .alpha(1)
                .setDuration(1500)
                .withLayer()
                .setInterpolator(new AccelerateInterpolator());

    }

    private void startMainActivity() {
        // Routes the user only after the intro has ended and a configuration is held in
        // BusinessUtils; otherwise it falls back to the error views or the loader.
        if (animationFinished && BusinessUtils.configuration != null) {
            ParseUser parseUser = ParseUser.getCurrentUser();
            // A missing Parse user, or one not linked to Facebook, is sent to profile capture
            // first.
            if (parseUser == null || !ParseFacebookUtils.isLinked(parseUser)) {
                ProfileCaptureActivity.start(this);
                finish();
            } else {
                Intent i = new Intent(this, MainActivity.class);
                // CLEAR_TASK together with NEW_TASK empties the back stack, so pressing back on
                // the main screen does not return here.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
            }
            // Zero for both animations suppresses the window transition, so the next screen
            // replaces this one without animating.
            overridePendingTransition(0, 0);
        } else if (animationFinished && configurationFailed) {
            showErrorViews();
        } else if (animationFinished && BusinessUtils.configuration == null) {
            showLoader();
        }
    }

    private void showLoader() {
        animateViewIn(progressBar, 0);
    }

    private void hideLoader() {
        animateViewOut(progressBar, 0);
    }

    private void showErrorViews() {
        animateViewIn(errorTextView, 0);
        // The 50 ms delay makes the button follow slightly behind the error text.
        animateViewIn(buttonRetry, 50);
    }

    private void hideErrorViews() {
        animateViewOut(errorTextView, 0);
        animateViewOut(buttonRetry, 50);
    }

    /**
     * Fades a view in while sliding it up from 400 px below its place, after delay milliseconds;
     * it stays disabled until the animation ends, so the retry button cannot be clicked mid-slide.
     */
    private void animateViewIn(final View view, long delay) {
        view.setEnabled(false);
        view.setAlpha(0);
        view.setTranslationY(400);
        view.setVisibility(View.VISIBLE);
        view.animate()
                .alpha(1)
                .translationY(0)
                .setDuration(400)
                .setStartDelay(delay)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setEnabled(true);
                    }
                });
    }

    /**
     * Disables the view at once and fades it out over 300 ms; setting GONE at the end takes it out
     * of layout and touch handling.
     */
    private void animateViewOut(final View view, long delay) {
        view.setEnabled(false);
        view.animate()
                .alpha(0)
                .setDuration(300)
                .setStartDelay(delay)
                .setInterpolator(new LinearInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Swaps the frames of imageIds into imageView one at a time, each after duration milliseconds,
     * and stops at the last frame.
     */
    protected class SceneAnimation {

        private ImageView imageView;
        private int[] imageIds;
        private int duration;
        /**
         * The index at which the chain of posts stops; for the 31 frames used here it is 30.
         */
        private int lastFrameIndex;

        public SceneAnimation(ImageView imageView, int[] imageIds, int duration) {
            this.imageView = imageView;
            this.imageIds = imageIds;
            this.duration = duration;
            this.lastFrameIndex = imageIds.length - 1;
            // Frame 0 is shown at once; an empty imageIds array would throw here.
            this.imageView.setImageResource(this.imageIds[0]);

            this.play(1);
        }

        public void start() {
            this.play(1);
        }

        /**
         * Each run posts the next frame only after showing its own, so frames appear in order at
         * least duration milliseconds apart; posting through the view keeps the image changes on
         * the UI thread.
         */
        private void play(final int frameIndex) {
            this.imageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imageView.setImageResource(imageIds[frameIndex]);
                    if (frameIndex != lastFrameIndex) {
                        play(frameIndex + 1);
                    }
                }
            }, this.duration);
        }

    }
}
