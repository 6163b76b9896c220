/*
 * Runs the login screen: the intro ViewPager and dot indicator scale in, the pager then advances
 * itself up to three pages, and the CGU and privacy links open CguActivity. The Facebook button
 * logs in through Parse. getFacebookInfos then copies Graph profile fields onto the current User
 * and sets the hosting ProfileCaptureActivity's birthday, sex selection and location flags, and a
 * save that succeeds calls changeFragment. When the Graph request returns no object,
 * getUserDetailsFromParse sets the same flags from the stored user and changes fragment without
 * saving. The handler, runnable and animator fields tie the auto-scroll to the lifecycle.
 */
package net.jalvivia.android.fresh.screen.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.jalvivia.android.fresh.ParseApplication;
import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.model.User;
import net.jalvivia.android.fresh.screen.activities.CguActivity;
import net.jalvivia.android.fresh.screen.activities.ProfileCaptureActivity;
import net.jalvivia.android.fresh.screen.adapters.LoginAdapter;
import net.jalvivia.android.fresh.screen.viewholder.BaseLoginView;
import net.jalvivia.android.fresh.widget.CircleIndicator;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class LoginFragment extends Fragment {

    public static final int KVK_FF = 3;
    public static final int KVK_FH = 1;

    @Bind(R.id.btn_facebook)
    Button buttonFB;

    @Bind(R.id.viewpager)
    ViewPager viewPager;

    @Bind(R.id.indicator)
    CircleIndicator circleIndicator;

    @Bind(R.id.layout_facebook)
    LinearLayout mFacebookLayout;

    @Bind(R.id.textCgu)
    TextView textCgu;

    @Bind(R.id.textPrivacy)
    TextView textPrivacy;

    /**
     * Delay in ms between automatic page advances; the first advance waits 2000 ms after the
     * pager's scale-in ends instead.
     */
    private static final int HANDLER_TIME = 4000;

    /**
     * Count of automatic advances done so far; moveViewPager stops reposting once it reaches 3. It
     * is only ever incremented in this class, so a rebuilt view on the same fragment instance
     * keeps the count.
     */
    private int indexPager = 0;

    /**
     * Bound to the looper of the thread that creates the fragment; it runs the auto-advance
     * runnable, and onDestroy removes pending posts.
     */
    private Handler handler = new Handler();

    /**
     * Côté LOGIN
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    /**
     * Initialisations
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binding must come first, because every bound field used below is null until ButterKnife
        // fills it from view.
        ButterKnife.bind(this, view);

        viewPager.setAdapter(new LoginAdapter());
        viewPager.addOnPageChangeListener(new MyOnPageChangeListener());

        circleIndicator.setViewPager(viewPager);

        // Logged on every view creation, so a rebuilt view logs the screen again.
        ParseApplication.from(getContext()).getTrackingManager().logScreenView("SCREEN_LOGIN");

        startAnimations();
    }

    @OnClick(R.id.textCgu)
    public void onTextCguClicked() {
        final Intent intent = new Intent(getContext(), CguActivity.class);
        // CguActivity reads IS_CGU. true opens the CGU, and the privacy link passes false to the
        // same activity.
        intent.putExtra(CguActivity.IS_CGU, true);
        startActivity(intent);
    }

    @OnClick(R.id.textPrivacy)
    public void onTextPrivacyClicked() {
        final Intent intent = new Intent(getContext(), CguActivity.class);
        intent.putExtra(CguActivity.IS_CGU, false);
        startActivity(intent);
    }

    /**
     * Suivi et redirection si succes ou non ?
     */
    @OnClick(R.id.btn_facebook)
    public void onFbButtonClicked() {
        // Disabled so a second tap can't start another login; every path through the callback
        // re-enables it, directly or at the end of getFacebookInfos.
        buttonFB.setClickable(false);
        // user_birthday and email supply the values that getFacebookInfos reads for the birthday
        // and email.
        final ArrayList<String> permissions = new ArrayList<>();
        permissions.add("public_profile");
        permissions.add("email");
        permissions.add("user_friends");
        permissions.add("user_birthday");

        ParseFacebookUtils.logInWithReadPermissionsInBackground(getActivity(), permissions, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException err) {

                // A null user covers a cancelled dialog as well as a failure; err is logged with
                // the message.
                if (user == null) {
                    Timber.i(err, "Uh oh. The user cancelled the Facebook login.");
                    buttonFB.setClickable(true);
                } else if (user.isNew()) {
                    Timber.i("New User  signed up and logged in through Facebook!");
                    buttonFB.setClickable(true);
                    getFacebookInfos();
                } else {
                    Timber.i("User logged in through Facebook!");
                    getFacebookInfos();
                }
            }
        });
    }

    /**
     * Requests the listed profile fields for the current access token and applies them in the
     * callback. executeAsync returns at once, so the last two lines show and re-enable the button
     * before any response arrives.
     */
    public void getFacebookInfos() {
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {

                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {

                        Log.d("MyApp", "User logged in through Facebook!");
                        // A failed request (no network, expired token) gives no object: the steps
                        // are then decided from the stored user alone.
                        if (object == null) {
                            getUserDetailsFromParse();
                            return;
                        }
                        try {

                            final User currentUser = (User) ParseUser.getCurrentUser();

                            // Without a current user nothing is copied or saved and no fragment
                            // change happens, so the screen stays as it is.
                            if (currentUser != null) {
                                try {

                                    // The email is absent when declined or not on the account.
                                    // get throws JSONException when "id" is absent. The catch
                                    // below then skips the birthday step but still goes on to
                                    // first name, gender and the save.
                                    if (object.has("email")) {
                                        String email = object.get("email").toString();
                                        currentUser.setEmail(email);
                                    }

                                    String facebookId = object.get("id").toString();
                                    currentUser.setFacebookId(facebookId);


                                    // A stored birth date wins; otherwise a parsable Facebook
                                    // birthday is stored and the step skipped; otherwise the step
                                    // is needed. With no activity attached, no flag is set and the
                                    // birthday isn't copied either, since the copy sits inside
                                    // this check.
                                    if (getActivity() != null) {
                                        if (currentUser.getBirthDate() != null) {
                                            ((ProfileCaptureActivity) getActivity()).setNeedBirthday(false);
                                        } else if (object.has("birthday") && getActivity() != null) {
                                            // Si l'utilisateur n'a pas de date de naissance on va le chercher sur fb
                                            ((ProfileCaptureActivity) getActivity()).setNeedBirthday(false);
                                            // Pattern for Facebook's birthday string, e.g.
                                            // "04/23/1990". A string that doesn't match, such as a
                                            // month and day only, is logged, leaves the birth date
                                            // unchanged and keeps the birthday step needed.
                                            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                                            try {
                                                final Calendar cal = Calendar.getInstance();
                                                cal.setTime(dateFormat.parse(object.get("birthday").toString()));
                                                Date date = cal.getTime();
                                                currentUser.setBirthDate(date);
                                            } catch (java.text.ParseException e) {
                                                e.printStackTrace();
                                                ((ProfileCaptureActivity) getActivity()).setNeedBirthday(true);
                                            }

                                        } else if (getActivity() != null) {
                                            ((ProfileCaptureActivity) getActivity()).setNeedBirthday(true);
                                        }
                                    }


                                } catch (JSONException e) {
                                    // Reached when "id" is missing, not from the birthday
                                    // read.
                                    Log.e("BIRTHDAY", "No Value for birthday");
                                    if (getActivity() != null) {
                                        ((ProfileCaptureActivity) getActivity()).setNeedBirthday(true);
                                    }
                                }
                                if (object.has("first_name")) {
                                    currentUser.setFirstName(object.get("first_name").toString());
                                }
                                if (object.has("gender")) {
                                    // Any value other than "male", in any case, counts as a woman:
                                    // "Male" gives setGenderWoman(false), and "female" gives true.
                                    boolean isMale = object.get("gender").toString().equalsIgnoreCase("male");
                                    currentUser.setGenderWoman(!isMale);

                                }
                                if (getActivity() != null) {
                                    // Only 1, 2 and 3 count as a chosen preference; 0, a negative
                                    // value or 4 asks for the sex selection step.
                                    if (currentUser.getLookingFor() >= 1 && currentUser.getLookingFor() <= 3) {
                                        ((ProfileCaptureActivity) getActivity()).setNeedSexSelection(false);
                                    } else {
                                        ((ProfileCaptureActivity) getActivity()).setNeedSexSelection(true);
                                    }
                                }
                                if (getActivity() != null) {
                                    // The need is decided from the stored user only; the Facebook
                                    // location name below goes to the activity and is not set on
                                    // currentUser here.
                                    if (currentUser.getLocation() != null) {
                                        ((ProfileCaptureActivity) getActivity()).setNeedLocation(false);
                                    } else {
                                        ((ProfileCaptureActivity) getActivity()).setNeedLocation(true);
                                    }
                                }
                                // The has check covers only the location key. get("name") throws
                                // JSONException when the location has no name, which lands in the
                                // outer catch, so the save and fragment change below are skipped.
                                if (object.has("location") && object.getJSONObject("location").get("name") != null && getActivity() != null) {
                                    ((ProfileCaptureActivity) getActivity()).setLocation(object.getJSONObject("location").get("name").toString());
                                }
                                // Flags are set before the save, but the activity moves on only
                                // when the save succeeds; a failed save is logged and leaves this
                                // screen in place.
                                currentUser.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e != null) {
                                            // Something went wrong
                                            Log.e("PARSE SAVING ", "Exception in save User " + e);
                                        } else {
                                            // Update the tracking user properties
                                            Activity activity = getActivity();
                                            if (activity != null) {
                                                ParseApplication.from(activity).getTrackingManager().setUserAmplitudeProperties(currentUser);
                                                ParseApplication.from(activity).getTrackingManager().setUserGAProperties(currentUser);

                                                if (activity instanceof ProfileCaptureActivity) {
                                                    // animator stays null until the first auto-advance;
                                                    // cancelling ends a running fake drag before the
                                                    // fragment is swapped.
                                                    if (animator != null) {
                                                        animator.cancel();
                                                    }
                                                    ((ProfileCaptureActivity) activity).changeFragment();
                                                }
                                            }
                                        }
                                    }
                                });
                            }

                        } catch (JSONException e) {
                            Log.e("PARSING FACEBOOK DATA", "Unexpected JSON Exception", e);
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // The Graph API returns only the fields named here, and each key the callback reads is in
        // this list.
        parameters.putString("fields", "id,first_name,gender,birthday,location,email");
        request.setParameters(parameters);

        request.executeAsync();


        buttonFB.setVisibility(View.VISIBLE);
        buttonFB.setClickable(true);
    }

    /**
     * Animations separees - Step 1 : le bouton facebook
     */
    void startAnimations() {
        // Scales from 0 to full size around the view's centre; the overshoot interpolator briefly
        // goes past full size before settling.
        ScaleAnimation fade_in = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        fade_in.setInterpolator(AnimationUtils.loadInterpolator(getContext(),
                android.R.anim.overshoot_interpolator));

        // Timeline from this call: the Facebook block animates from 600 to 1600 ms, and the pager
        // and dots from 1200 to 2200 ms. setFillAfter keeps each at full scale afterwards.
        fade_in.setDuration(1000);
        fade_in.setFillAfter(true);
        fade_in.setStartOffset(600);

        mFacebookLayout.startAnimation(fade_in);

        // 1 - le viewpager de slide
        ScaleAnimation fade_in_viewpager = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        fade_in_viewpager.setInterpolator(AnimationUtils.loadInterpolator(getContext(),
                android.R.anim.overshoot_interpolator));

        fade_in_viewpager.setDuration(1000);
        fade_in_viewpager.setFillAfter(true);
        fade_in_viewpager.setStartOffset(1200);

        fade_in_viewpager.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The first auto-advance comes 2000 ms after the pager finishes scaling in, about
                // 4200 ms after startAnimations; later ones follow every HANDLER_TIME.
                handler.postDelayed(runnable, 2000);
            }
        });

        viewPager.startAnimation(fade_in_viewpager);

        //2 - L'indicateur
        ScaleAnimation fade_in_dots = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        fade_in_dots.setInterpolator(AnimationUtils.loadInterpolator(getContext(),
                android.R.anim.overshoot_interpolator));

        fade_in_dots.setDuration(1000);
        fade_in_dots.setFillAfter(true);
        fade_in_dots.setStartOffset(1200);

        circleIndicator.startAnimation(fade_in_dots);


        //3 - On souligne les liens

        textCgu.setPaintFlags(textCgu.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textPrivacy.setPaintFlags(textPrivacy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }


    /**
     * A single runnable instance, so removeCallbacks in moveViewPager and onDestroy can find it
     * and drop it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            moveViewPager();
        }
    };

    /**
     * Trace: runs 1 to 3 raise indexPager to 1, 2 and 3, and each advances one page and reposts;
     * run 4 sees 3 and stops. So there are at most three advances, each one page forward from the
     * page shown.
     */
    private void moveViewPager() {
        if (indexPager < 3) {
            indexPager++;
            animatePagerTransition();
            handler.postDelayed(runnable, HANDLER_TIME);
        } else {
            handler.removeCallbacks(runnable);
        }

    }

    /**
     * Holds the most recent page transition; it is replaced on each advance and is null before the
     * first one.
     */
    ValueAnimator animator;

    private void animatePagerTransition() {
        //
        //Scroll the viewPager
        //
        animator = ValueAnimator.ofInt(0, viewPager.getWidth());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {

            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // endFakeDrag throws when no fake drag is in progress, hence the guard. cancel
                // calls onAnimationCancel, which has already ended the drag, and then this method.
                if (viewPager.isFakeDragging())
                    viewPager.endFakeDrag();
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
                viewPager.endFakeDrag();
            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {

            }
        });

        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Per-animation state: each call builds a new listener, so every transition counts
            // from 0.
            private int oldDragPosition = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Example with width 1080: values 0, 300, 700 and 1080 give offsets 300, 400 and
                // 380, which sum to 1080. fakeDragBy gets the negatives, dragging left so the next
                // page comes in.
                final Integer dragPosition = (Integer) animation.getAnimatedValue();
                final int dragOffset = dragPosition - oldDragPosition;
                oldDragPosition = dragPosition;

                // Skips the step when no fake drag is active, such as after cancel or when
                // beginFakeDrag returned false because the user was already dragging.
                if (viewPager.isFakeDragging()) {
                    viewPager.fakeDragBy(dragOffset * -1);
                }
            }
        });
        animator.setDuration(600);

        //
        //Start the animation
        //

        viewPager.beginFakeDrag();
        // beginFakeDrag runs just before start, so the first update already has a drag to move;
        // the whole page moves in 600 ms.
        animator.start();
    }

    /**
     * EVENT: OnDestroy
     */
    @Override
    public void onDestroy() {
        // Drops any pending auto-advance so moveViewPager does not run after the fragment is
        // destroyed.
        handler.removeCallbacks(runnable);

        super.onDestroy();
    }

    /**
     * Used when the Graph request returned no object. It sets the three step flags from the stored
     * user by the same rules as getFacebookInfos, then changes fragment at once without a save.
     * With no current user or no activity nothing happens.
     */
    private void getUserDetailsFromParse() {
        // Il manque potentiellement des infos suite à une erreur de connexion.
        // On check ici qu'il ne manque rien
        final User currentUser = (User) ParseUser.getCurrentUser();
        if (currentUser != null) {
            // Check the birthday
            ProfileCaptureActivity activity = (ProfileCaptureActivity) getActivity();
            if (activity != null) {
                if (currentUser.getBirthDate() != null) {
                    activity.setNeedBirthday(false);
                } else {
                    activity.setNeedBirthday(true);
                }
                // Check the lookingFor
                if (currentUser.getLookingFor() >= 1 && currentUser.getLookingFor() <= 3) {
                    activity.setNeedSexSelection(false);
                } else {
                    activity.setNeedSexSelection(true);
                }
                // Check the localisation
                if (currentUser.getLocation() != null) {
                    activity.setNeedLocation(false);
                } else {
                    activity.setNeedLocation(true);
                }
                activity.changeFragment();
            }
        }
    }

    /**
     * Plays each page's intro animation when the page is selected, and an extra one when the pager
     * settles on page 1.
     */
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Stays -1 until the first scroll callback. onPageScrolled reports the leftmost visible
         * page, so in the middle of a swipe from 0 to 1 it still reads 0.
         */
        int currentPosition = -1;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            this.currentPosition = position;
        }

        @Override
        public void onPageSelected(int position) {
            // The null check skips the animation when the adapter has no view for this position.
            BaseLoginView view = ((LoginAdapter) viewPager.getAdapter()).getViewFromIndex(position);
            if (view != null) {
                view.launchAnimation();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // currentPosition comes from the last onPageScrolled, so this fires each time
            // scrolling stops on page 1, repeats included.
            if (state == ViewPager.SCROLL_STATE_IDLE && currentPosition == 1) {
                BaseLoginView view = ((LoginAdapter) viewPager.getAdapter()).getViewFromIndex(currentPosition);
                if (view != null) {
                    view.launchAnimationExtra();
                }
            }
        }
    }

}
