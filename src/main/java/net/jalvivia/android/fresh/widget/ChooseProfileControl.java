/*
 * Shows a one-time prompt to like one of two profiles, or skip. On construction it queries up to
 * 50 users whose genderWoman is the opposite of the current user's and whose photoDate falls in
 * the last 96 hours, sorted by likeCount. It then picks two of them at random and shows their
 * thumbnails. A button tap saves a Wink for that user and plays a grow, particle and shrink
 * animation. Both that path and the skip text end in endControl, which shows the done text and,
 * 1.5 s later, stores "chooseProfileDone" and hides the control. initialize reads that flag, so
 * the prompt is hidden on later creations.
 */
package net.jalvivia.android.fresh.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.parse.FindCallback;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.plattysoft.leonids.ParticleSystem;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import net.jalvivia.android.fresh.ParseApplication;
import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.model.User;
import net.jalvivia.android.fresh.model.Wink;
import net.jalvivia.android.fresh.screen.activities.MainActivity;

public class ChooseProfileControl extends LinearLayout {

    /**
     * Name of the private SharedPreferences file that holds the "chooseProfileDone" flag.
     */
    private static final String PREFS_NAME = "preferences";
    @Bind(R.id.chooseProfileImageView1)
    ImageView chooseProfileImageView1;
    @Bind(R.id.chooseProfileImageView2)
    ImageView chooseProfileImageView2;
    @Bind(R.id.fabChoose1)
    FloatingActionButton fabChoose1;
    @Bind(R.id.fabChoose2)
    FloatingActionButton fabChoose2;
    @Bind(R.id.choiceDoneTextView)
    TextView choiceDoneTextView;
    @Bind(R.id.choiceToMakeLayout)
    LinearLayout choiceToMakeLayout;
    @Bind(R.id.chooseProfileControl)
    RelativeLayout chooseProfileControl;
    @Bind(R.id.noChoiceTextView)
    TextView noChoiceTextView;

    /**
     * Both stay null until the background query returns results, which is why the click handlers
     * check for null.
     */
    User user1;
    User user2;
    /**
     * Set by the first like, so later taps during the animation like no one else.
     */
    private boolean liked;
    /**
     * Opened in initialize and written later by endControl's delayed task.
     */
    SharedPreferences settings;

    public ChooseProfileControl(Context context) {
        super(context);
        initialize(context);
    }

    public ChooseProfileControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ChooseProfileControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ChooseProfileControl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    /**
     * Every constructor calls this. The layout must be inflated and bound before
     * chooseProfileControl and noChoiceTextView are touched below.
     */
    private void initialize(Context context) {
        // Inflating with this as root adds the layout's views as children, so bind(this, this)
        // finds them in this control's own tree.
        inflate(context, R.layout.choose_profile_control, this);
        ButterKnife.bind(this, this);

        settings = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Offered until it has once ended ("chooseProfileDone", saved by endControl).
        if (settings.getBoolean("chooseProfileDone", false)) chooseProfileControl.setVisibility(View.GONE);
        // OR-ing in the underline flag keeps the text's existing paint flags.
        noChoiceTextView.setPaintFlags(noChoiceTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The query runs even when the flag has already hidden the control.
        addAttractivePhotos();


        // Returning true consumes touches that reach the container itself. Children still get
        // their touches first, so the buttons keep working, but touches are not passed to views
        // behind the prompt.
        chooseProfileControl.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // intercept any touch event
                return true;
            }
        });
    }

    /**
     * With no logged-in user nothing is queried, so user1 and user2 stay null and both like
     * buttons do nothing.
     */
    private void addAttractivePhotos() {
        final User currentUser = (User) ParseUser.getCurrentUser();
        if (currentUser != null) {
            ParseQuery<User> userQuery = ParseQuery.getQuery(User.class);
            Calendar cal = Calendar.getInstance();
            // Going back 96 hours means only photos from the last four days qualify.
            cal.add(Calendar.HOUR_OF_DAY, -96);
            Date date = cal.getTime();
            userQuery.whereEqualTo("genderWoman", !currentUser.getGenderWoman());
            userQuery.setLimit(50);
            userQuery.orderByDescending("likeCount");
            userQuery.whereGreaterThan("photoDate", date);
            userQuery.findInBackground(new FindCallback<User>() {
                @Override
                public void done(List<User> users, ParseException e) {
                    // On an error or an empty list neither slot is filled. Both image views keep
                    // what the layout gave them.
                    if (e == null && users != null && !users.isEmpty()) {
                        for (int i = 0; i < 2; i++) {
                            // on récupère un user au hasard
                            Random randomGenerator = new Random();
                            // This draws from 0..size-1, e.g. 0..49 for 50 results.
                            // Each slot draws independently, so both slots can get the same user,
                            // and always do when only one user is returned.
                            int index = randomGenerator.nextInt(users.size());
                            ParseFile thumbnailFile = users.get(index).getThumbnail();

                            // Slot 0 fills the first image view and user1; slot 1 fills the second
                            // image view and user2.
                            switch (i) {
                                case 0:
                                    displayAttractiveUser(thumbnailFile, chooseProfileImageView1);
                                    user1 = users.get(index);
                                    break;
                                case 1:
                                    displayAttractiveUser(thumbnailFile, chooseProfileImageView2);
                                    user2 = users.get(index);
                                    break;
                            }

                        }
                    }
                }
            });
        }

    }

    /**
     * Loads the thumbnail from its URL into the view. A missing thumbnail clears the view instead
     * of leaving an older picture.
     */
    private void displayAttractiveUser(ParseFile thumbnailFile, ImageView imageView) {
        if (thumbnailFile != null) {
            // on charge la miniature
            Glide.with(getContext())
                    .load(thumbnailFile.getUrl())
                    .into(imageView);
        } else {
            imageView.setImageBitmap(null);
        }
    }

    @OnClick(R.id.fabChoose1)
    public void onFab1Clicked() {
        // Nothing is liked before a profile is offered, nor after the first like.
        if (user1 == null || liked) return;
        liked = true;
        likeProfile(user1);
        explodeHeartWithIcecream(fabChoose1);
    }

    @OnClick(R.id.fabChoose2)
    public void onFab2Clicked() {
        // Nothing is liked before a profile is offered, nor after the first like.
        if (user2 == null || liked) return;
        liked = true;
        likeProfile(user2);
        explodeHeartWithIcecream(fabChoose2);
    }

    /**
     * Grows the button to 1.2x over 300 ms and then bursts particles from it. It then shrinks the
     * button back over 300 ms and calls endControl, so about 0.6 s passes before endControl starts
     * its own 1.5 s delay.
     */
    private void explodeHeartWithIcecream(final FloatingActionButton fab) {
        // icecream explode
        fab.animate()
                .setDuration(300)
                .scaleX(1.2f)
                .scaleY(1.2f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The view's context must be a MainActivity, or this cast throws. The
                        // system uses up to 200 particles drawn from R.drawable.glace, each living
                        // 2000 ms.
                        ParticleSystem particleSystem = new ParticleSystem((MainActivity) ChooseProfileControl.this.getContext(), 200, R.drawable.glace, 2000);
                        // Particles leave at speeds of 0.3 to 0.6 with angles between 10 and 350
                        // degrees. oneShot then emits 200 of them at once from the button.
                        particleSystem.setSpeedModuleAndAngleRange(0.3f, 0.6f, 10, 350)
                                .setRotationSpeed(10)
                                .setAcceleration(0.0001f, 270)
                                .setFadeOut(2000, new AccelerateInterpolator(2))
                                .oneShot(fab, 200);

                        // fab.animate() returns the same animator, so setListener here replaces
                        // the outer listener. That way the shrink's end calls endControl once
                        // instead of starting another burst.
                        fab.animate()
                                .setDuration(300)
                                .scaleX(1.0f)
                                .scaleY(1.0f)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        endControl();
                                    }
                                });
                    }
                });
    }

    /**
     * The skip path does not check liked, so it can end the control even while a like animation is
     * still running.
     */
    @OnClick(R.id.noChoiceTextView)
    public void onNoChoiceClicked() {
        endControl();
    }

    /**
     * Swaps the choices for the done text at once. The flag is saved and the whole control hidden
     * only when the delayed task runs. The Handler is bound to the calling thread's looper, which
     * is the main thread for these click and animation callbacks.
     */
    private void endControl() {
        choiceToMakeLayout.setVisibility(View.GONE);
        choiceDoneTextView.setVisibility(View.VISIBLE);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // apply() writes the preference asynchronously. From here on, initialize hides new
                // instances of the control.
                settings.edit().putBoolean("chooseProfileDone", true).apply();
                chooseProfileControl.setVisibility(View.GONE);
            }
        }, 1500);
    }

    /**
     * Records a like as a Wink from the current user to userToLike. The Wink is given public read
     * access and saved in the background with no callback, and a tracking event is logged right
     * away.
     */
    void likeProfile(User userToLike) {
        Wink wink = new Wink();
        wink.setFromUser(ParseUser.getCurrentUser());
        wink.setToUser(userToLike);

        ParseACL acl = new ParseACL();
        acl.setPublicReadAccess(true);
        wink.setACL(acl);

        wink.saveInBackground();

        // tracking d'evenement
        ParseApplication.from(getContext()).getTrackingManager().logEvent("EVENT_MEMBER_CHOOSE");
    }
}
