/*
 * Shows a mutual-match screen: waves and two round user photos slide in, then the user can send a
 * first message to the shared chat room or continue to the main screen. onCreate binds the views,
 * makes a sound player and calls start, which sizes the wave layout, builds all animations and
 * reads the other user's id and chat room id from the intent. loadPhotos then fetches the other
 * user from Parse; only once that user's photo is shown does the reveal begin: photo animations,
 * fade-ins, the points badge and, at its end, a particle burst. Sending reads the typed text,
 * saves it into the chat room and finishes the screen on success.
 */
package net.jalvivia.android.fresh.screen.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.parse.GetCallback;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.plattysoft.leonids.ParticleSystem;

import net.jalvivia.android.fresh.ParseApplication;
import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.model.ChatRoom;
import net.jalvivia.android.fresh.model.Message;
import net.jalvivia.android.fresh.model.User;
import net.jalvivia.android.fresh.utils.BusinessUtils;
import net.jalvivia.android.fresh.utils.CropCircleTransformation;

import timber.log.Timber;

public class MatchActivity extends Activity {

    /**
     * Intent extra keys written by start(Context, ...) and read back in start().
     */
    public static final String EXTRA_OTHERUSERID = "EXTRA_OTHERUSERID";
    public static final String EXTRA_CHATROOMID = "EXTRA_CHATROOMID";
    /**
     * Length in milliseconds of the two sideways slide-in animations for the photos.
     */
    public static final int WAVE_ANIMATION_DURATION = 5000;

    @Bind(R.id.ivOther) ImageView mOtherImageView;
    @Bind(R.id.ivMe) ImageView mMeImageView;
    @Bind(R.id.tvContinue) TextView mContinueTextView;
    @Bind(R.id.ivSend) ImageView mSendImageView;
    @Bind(R.id.etMessageMatch) EditText mMessageEditText;
    @Bind(R.id.frame_layout) FrameLayout mFrameLayout;
    @Bind(R.id.point_fab) RelativeLayout mPointFab;
    @Bind(R.id.kiff_textview) TextView mKiffTextView;
    @Bind(R.id.logo_relative_layout) RelativeLayout mLogoRelativeLayout;
    @Bind(R.id.message_linear_layout) LinearLayout mMessageLinearLayout;
    @Bind(R.id.wave_1) ImageView mWave1;
    @Bind(R.id.wave_2) ImageView mWave2;
    @Bind(R.id.wave_3) ImageView mWave3;
    @Bind(R.id.logo_fresh) ImageView mLogoFresh;

    @Bind(R.id.pointsMutualMatchText)
    TextView pointsMutualMatchText;

    /**
     * Set only by loadPhotos once the other user loads. Sending uses it as the message target and
     * as the second reader in the message's access list.
     */
    User mTargetUser;
    private String mOtherUserId;
    private String mChatRoomId;
    /**
     * Measured height of the third wave image, filled in by the global layout listener in start().
     */
    private int mWaveHeight;
    /**
     * Display width in pixels, read in start() before any layout sizes or translations use it.
     */
    private int mRealScreenWidth;

    /**
     * Badge bounce animation; its end listener fires the particle burst.
     */
    Animation pastilleAnimation;
    AnimationSet animationSet;
    AnimationSet animationSetRight;
    Animation biggerAnimation;
    Animation mutualPastilleAnimation;
    MediaPlayer mediaPlayer;

    /**
     * The new-task flag lets callers pass a non-activity context such as the application.
     */
    public static void start(Context context, String otherUserId, String chatRoomId) {
        context.startActivity( new Intent(context, MatchActivity.class)
                .putExtra(EXTRA_OTHERUSERID, otherUserId)
                .putExtra(EXTRA_CHATROOMID, chatRoomId)
                .addFlags( Intent.FLAG_ACTIVITY_NEW_TASK ));
    }

    /**
     * Binding must come before start(), which reads the bound views. The player is made here so
     * onResume can start it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_match);
        ButterKnife.bind(this);

        mediaPlayer = MediaPlayer.create(this, R.raw.mutualmatch);

        start();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Starts the match sound, or resumes it if onPause paused it, then logs the screen view.
        mediaPlayer.start();
        ParseApplication.from(this).getTrackingManager().logScreenView("SCREEN_MUTUAL_MATCH");
    }

    @Override
    protected void onPause() {
        // Pauses only a playing sound; a finished one is left alone.
        if (mediaPlayer.isPlaying()) mediaPlayer.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Frees the player, which is not used after this point.
        mediaPlayer.release();
        super.onDestroy();
    }


    @OnClick(R.id.ivSend)
    public void onSendClicked() {
        findChatRoomAndSendMessage();
    }

    @OnClick(R.id.tvContinue)
    public void onContinueClicked() {
        // The two flags clear the task, so MainActivity becomes its only activity and back does
        // not return here.
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /**
     * Lays out the wave scene, builds every animation and starts the photo load. The layout
     * listener, the sets built here and pastilleAnimation are all used later by loadPhotos' image
     * callback.
     */
    void start() {
        if (BusinessUtils.configuration != null) {
            // With no loaded configuration the text keeps whatever the layout sets.
            pointsMutualMatchText.setText("+" + BusinessUtils.configuration.getMutualMatchGain());
        }

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        mRealScreenWidth = size.x;

        // The photo circles are 160 dp; at a density of 3 that is 480 pixels.
        final float bulleSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160,
                getResources().getDisplayMetrics());

        ViewTreeObserver viewTreeObserver = mWave3.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Removing itself keeps the sizing below to a single run, after the first layout
                // has given mWave3 a height.
                mWave3.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                mWaveHeight = mWave3.getHeight();

                FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(2 * mRealScreenWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
                // Wave 1 sits highest. With a wave height of 360: 720 - (int)(100.0) -
                // (int)(215.57) = 720 - 100 - 215 = 405 px bottom margin.
                frameParams.setMargins(0, 0, 0, 2*mWaveHeight - (int) ((mWaveHeight)/3.6) - (int) (mWaveHeight/1.67));
                frameParams.gravity = Gravity.BOTTOM;
                mWave1.setLayoutParams(frameParams);
                mWave1.setVisibility(View.VISIBLE);

                frameParams = new FrameLayout.LayoutParams(2 * mRealScreenWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
                // Wave 2's bottom margin with a height of 360: 360 - 100 = 260 px.
                frameParams.setMargins(0, 0, 0, mWaveHeight - (int) ((mWaveHeight)/3.6));
                frameParams.gravity = Gravity.BOTTOM;
                mWave2.setLayoutParams(frameParams);
                mWave2.setVisibility(View.VISIBLE);

                FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams((int)bulleSize, (int)bulleSize);
                // Own photo sits 50 px below the top of the third wave, at the left edge.
                params2.setMargins(0, 0, 0, mWaveHeight - 50);
                params2.gravity = Gravity.BOTTOM;
                mMeImageView.setLayoutParams(params2);
                mMeImageView.setVisibility(View.VISIBLE);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)bulleSize, (int)bulleSize);
                // The left margin pushes the other photo to the right edge; with a 1080 px screen
                // and 480 px circle that is 600. Its bottom margin is half the wave height plus
                // 50, e.g. 180 + 50 = 230.
                params.setMargins(mRealScreenWidth - ((int) bulleSize), 0, 0, mWaveHeight/2 + 50);
                params.gravity = Gravity.BOTTOM;
                mOtherImageView.setLayoutParams(params);
                mOtherImageView.setVisibility(View.VISIBLE);

            }
        });
        // The frame and waves are twice the screen width, so shifting each wave left by half a
        // screen (integer division, 1080 gives -540) keeps them centred on the visible area.
        mWave1.setTranslationX(-mRealScreenWidth/2);
        mWave2.setTranslationX(-mRealScreenWidth / 2);
        mWave3.setTranslationX(-mRealScreenWidth / 2);

        // The frame is made twice the screen width and pinned to the parent's bottom, giving the
        // waves room to move sideways.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(2 * mRealScreenWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mFrameLayout.setLayoutParams(params);

        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(2 * mRealScreenWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.gravity = Gravity.BOTTOM;
        mWave3.setLayoutParams(params2);

        // The three wave animations come from resources; waveAnimation3 goes to mWave1 and
        // waveAnimation to mWave3 below.
        final Animation waveAnimation = AnimationUtils.loadAnimation(this, R.anim.wave_animation);
        final Animation waveAnimation2 = AnimationUtils.loadAnimation(this, R.anim.wave_animation_2);
        final Animation waveAnimation3 = AnimationUtils.loadAnimation(this, R.anim.wave_animation_3);
        pastilleAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce_scale_animation);

        pastilleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if (BusinessUtils.configuration != null) {
                    // Emits particles from the points text, as many as the configured gain, each
                    // living 1000 ms and fading over 2000 ms.
                    new ParticleSystem(MatchActivity.this, BusinessUtils.configuration.getMutualMatchGain(), R.drawable.glace, 1000)
                            .setSpeedModuleAndAngleRange(0.3f, 0.6f, 10, 350)
                            .setRotationSpeed(10)
                            .setAcceleration(0.0001f, 270)
                            .setFadeOut(2000, new AccelerateInterpolator(2f))
                            .oneShot(pointsMutualMatchText, BusinessUtils.configuration.getMutualMatchGain());
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        biggerAnimation = AnimationUtils.loadAnimation(this, R.anim.bigger_animation);
        mutualPastilleAnimation = AnimationUtils.loadAnimation(this, R.anim.mutual_pastille_animation);

        // Own photo slides from left of the screen to its right. With width 1080: from
        // -(int)(692.3) = -692 to 540 px over 5000 ms, holding the end position.
        TranslateAnimation translateAnimation = new TranslateAnimation((int) -(mRealScreenWidth / 1.56), mRealScreenWidth / 2, 0, 0);
        translateAnimation.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.accelerate_decelerate_interpolator));
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(WAVE_ANIMATION_DURATION);

        // Mirror of the left slide for the other photo: from 692 to -540 px with width 1080.
        TranslateAnimation translateAnimationRight = new TranslateAnimation((int) (mRealScreenWidth / 1.56), -mRealScreenWidth / 2, 0, 0);
        translateAnimationRight.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.accelerate_decelerate_interpolator));
        translateAnimationRight.setFillAfter(true);
        translateAnimationRight.setDuration(WAVE_ANIMATION_DURATION);

        // Vertical bob of 5 px, back and forth every 600 ms without end.
        TranslateAnimation translateAnimation2 = new TranslateAnimation(0, 0, -5, 0);
        translateAnimation2.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.accelerate_decelerate_interpolator));
        translateAnimation2.setFillAfter(true);
        translateAnimation2.setRepeatMode(Animation.REVERSE);
        translateAnimation2.setRepeatCount(Animation.INFINITE);
        translateAnimation2.setDuration(600);

        // Sways between -10 and 10 degrees about the view's top-left corner, reversing every 1200
        // ms.
        RotateAnimation rotateAnimation = new RotateAnimation(-10, 10);
        rotateAnimation.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.accelerate_decelerate_interpolator));
        rotateAnimation.setRepeatMode(Animation.REVERSE);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(1200);

        // After a 3000 ms wait, drifts 100 px to the right and back over 3100 ms per leg,
        // repeating.
        TranslateAnimation translateAnimation3 = new TranslateAnimation(0, 100, 0, 0);
        translateAnimation3.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.accelerate_decelerate_interpolator));
        translateAnimation3.setFillAfter(true);
        translateAnimation3.setRepeatMode(Animation.REVERSE);
        translateAnimation3.setRepeatCount(Animation.INFINITE);
        translateAnimation3.setDuration(3100);
        translateAnimation3.setStartOffset(3000);

        // Passing false lets each child keep its own interpolator. Both sets share the same bob,
        // sway and drift objects and differ only in the slide direction.
        animationSet = new AnimationSet(false);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(translateAnimation2);
        animationSet.addAnimation(rotateAnimation);
        animationSet.addAnimation(translateAnimation3);

        animationSetRight = new AnimationSet(false);
        animationSetRight.addAnimation(translateAnimationRight);
        animationSetRight.addAnimation(translateAnimation2);
        animationSetRight.addAnimation(rotateAnimation);
        animationSetRight.addAnimation(translateAnimation3);

        // The waves animate at once; the photo sets wait for loadPhotos.
        mWave1.startAnimation(waveAnimation3);
        mWave2.startAnimation(waveAnimation2);
        mWave3.startAnimation(waveAnimation);

        final Intent intent = getIntent();

        // Without an intent no ids are read and no photos load, so the reveal never starts.
        if (intent != null) {
            mOtherUserId = intent.getStringExtra(EXTRA_OTHERUSERID);
            mChatRoomId = intent.getStringExtra(EXTRA_CHATROOMID);

            loadPhotos();
        }

        // The logo is shown and grows now, independent of the photo load.
        mLogoRelativeLayout.setVisibility(View.VISIBLE);
        mLogoRelativeLayout.startAnimation(biggerAnimation);
    }

    /**
     * Finds the chat room by its id and sends the typed message to it
     */
    private void findChatRoomAndSendMessage() {
        // Blocks repeat sends while the query runs. It is re-enabled below only on a query error,
        // a blank body or a failed save. After a send it stays blocked and the screen finishes.
        mSendImageView.setClickable(false);

        // Looks up the room whose object id equals the id from the intent; the callback runs with
        // either a room or an error.
        ParseQuery.getQuery(ChatRoom.class).whereEqualTo("objectId", mChatRoomId).getFirstInBackground(new GetCallback<ChatRoom>() {
            @Override
            public void done(ChatRoom chatRoom, ParseException e) {

                if (e == null) {
                    // Retrieve body message
                    String body = "";
                    // Guards against a missing view or text, falling back to an empty body that
                    // the blank check then rejects.
                    if (mMessageEditText != null && mMessageEditText.getText() != null) {
                        body = mMessageEditText.getText().toString();
                    }

                    // Send message
                    if (!body.trim().isEmpty()) {

                        // Read access goes to the current user and the matched user.
                        ParseACL acl = new ParseACL();
                        acl.setReadAccess(ParseUser.getCurrentUser(), true);
                        acl.setReadAccess(mTargetUser, true);

                        // Create message
                        Message message = new Message();
                        message.setACL(acl);
                        message.setUser(ParseUser.getCurrentUser());
                        message.setTargetUser(mTargetUser);
                        message.setBody(body);
                        message.setChatRoomId(chatRoom.getObjectId());
                        // The message becomes the room's last message and is added to it; saving
                        // the room is the single network write here.
                        chatRoom.setLastMessage( message );

                        chatRoom.addMessage(message);

                        chatRoom.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {

                                // On failure the message is dropped from the room and given back
                                // to the input, and the send button works again.
                                if (e != null) {
                                    chatRoom.revert();
                                    mMessageEditText.setText(message.getBody());
                                    mSendImageView.setClickable(true);
                                    Toast.makeText(MatchActivity.this, R.string.unexpected_error, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Toast.makeText(MatchActivity.this, R.string.first_message_sent, Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });

                        // Cleared before the save completes. The return skips re-enabling the send
                        // button; a failed save re-enables it.
                        mMessageEditText.setText("");
                        return;
                    }
                }
                else {
                    // A failed lookup is only logged, then falls through to make the send button
                    // clickable again.
                    Log.e("Error Parse", "error in parse ChatRoom query", e);
                }

                // Reached after a lookup error or a blank body; a non-blank send returns before
                // this.
                mSendImageView.setClickable(true);
            }
        });
    }

    /**
     * Loads photos of users in the background.
     */
    private void loadPhotos() {
        // Loads the matched user by id in the background.
        final ParseQuery<User> query = ParseQuery.getQuery(User.class);
        query.getInBackground(mOtherUserId, new GetCallback<User>() {
            @Override
            public void done(User otheruser, ParseException e) {
                // A failed or empty result leaves mTargetUser unset and the reveal never starts.
                if (e == null && otheruser != null) {
                    mTargetUser = otheruser;
                    // Load image
                    final ParseFile targetFile = otheruser.getThumbnail();
                    // The answer can come after the screen is gone, when Glide refuses to load.
                    if (targetFile != null && !isDestroyed()) {
                        // Loads the other user's thumbnail cropped to a circle into
                        // mOtherImageView; the listener below starts the reveal when it is ready.
                        Glide.with(MatchActivity.this).load(targetFile.getUrl())
                                .bitmapTransform(new CropCircleTransformation(MatchActivity.this))
                                .listener(new RequestListener<String, GlideDrawable>() {
                                    @Override
                                    public boolean onException(Exception e, String s, Target<GlideDrawable> glideDrawableTarget, boolean b) {
                                        Timber.e(e, "Cannot retrieve picture");
                                        // Returning false leaves the failure for Glide to handle
                                        // as usual; no reveal runs on this path.
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> glideDrawableTarget, boolean b, boolean b1) {

                                        // Loads the current user's own thumbnail into the left
                                        // circle, or clears it when there is none.
                                        if (((User) ParseUser.getCurrentUser()).getThumbnail() != null) {
                                            final ParseFile ownThumbnail = ((User) ParseUser.getCurrentUser()).getThumbnail();
                                            if (ownThumbnail != null) {
                                                Glide.with(MatchActivity.this).load(ownThumbnail.getUrl())
                                                        .bitmapTransform(new CropCircleTransformation(MatchActivity.this))
                                                        .dontAnimate()
                                                        .into(mMeImageView);
                                            }
                                        } else {
                                            mMeImageView.setImageBitmap(null);
                                        }

                                        // Both photos start their slide-in sets together.
                                        mMeImageView.startAnimation(animationSet);
                                        mOtherImageView.startAnimation(animationSetRight);

                                        // The message row fades in after 1 s and the continue text
                                        // after 2 s, each over 1 s.
                                        mMessageLinearLayout.animate().alpha(1).setStartDelay(1000).setDuration(1000);
                                        mContinueTextView.animate().alpha(1).setStartDelay(2000).setDuration(1000);

                                        mPointFab.setVisibility(View.VISIBLE);
                                        // When this bounce ends, its listener fires the particle
                                        // burst.
                                        mPointFab.startAnimation(pastilleAnimation);

                                        // Returning false lets Glide place the image into
                                        // mOtherImageView itself.
                                        return false;
                                    }
                                })
                                .dontAnimate()
                                .into(mOtherImageView);
                    }
                    else {
                        // No thumbnail, or the screen already destroyed, leaves the other circle
                        // empty.
                        mOtherImageView.setImageBitmap(null);
                    }
                }
                else {
                    // Logs a failed user lookup.
                    Log.i("DONE", "FAILED");
                }
            }
        });
    }
}
