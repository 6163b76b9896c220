/*
 * Runs the app's tabbed main screen: a toolbar, a three-page ViewPager with custom tab views,
 * message and notification badges, and a no-connection banner. onCreate may first forward a
 * push-notification intent to another screen, then builds the UI, and builds the pager and tabs
 * only when a Parse user is logged in. onResume registers the badge and network listeners and
 * checks the user, and onPause unregisters both. The user check fetches the user in the background
 * and passes the result to onCurrentUserFetched, which bans the user, asks for missing profile
 * fields, or starts tracking and the online service. The colour fields are shared by onCreate and
 * updateToolbarFromPosition.
 */
package net.jalvivia.android.fresh.screen.activities;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

import java.lang.ref.WeakReference;

import net.jalvivia.android.fresh.ParseApplication;
import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.model.User;
import net.jalvivia.android.fresh.screen.adapters.MyPageAdapter;
import net.jalvivia.android.fresh.screen.dialog.NoCreditDialogFragment;
import net.jalvivia.android.fresh.services.OnlineService;
import net.jalvivia.android.fresh.services.RestorePurchaseService;
import net.jalvivia.android.fresh.utils.BadgeManager;
import net.jalvivia.android.fresh.utils.BusinessUtils;
import net.jalvivia.android.fresh.utils.ServiceManager;
import net.jalvivia.android.fresh.utils.WeakReferenceWrapper;

public class MainActivity extends AppCompatActivity implements NoCreditDialogFragment.OnButtonClickListener {

    /**
     * Intent extra keys: EXTRA_FROM_PUSH makes onCreate open a screen chosen by the "pushType"
     * extra, and PLEASE_TAKE_NEW_PHOTO is passed to the page adapter.
     */
    public static final  String                        EXTRA_FROM_PUSH                = "EXTRA_FROM_PUSH";
    public static final  String                        PLEASE_TAKE_NEW_PHOTO          = "PLEASE_TAKE_NEW_PHOTO";
    private static final int                           DURATION_ANIMATION             = 1000;
    private static final int                           MIN_AGE                        = 18;

    @Bind(R.id.tabs)
    TabLayout                 tabLayout;
    @Bind(R.id.toolbar)
    Toolbar                   toolbar;
    @Bind(R.id.viewPager)
    ViewPager                 viewPager;
    @Bind(R.id.textNoConnexion)
    TextView                  mNoConnexionTextView;
    @Bind(R.id.toolbarImage)
    ImageView                 toolbarImage;
    private MyPageAdapter     mPageAdapter;
    private BadgeReceiver     badgeReceiver;
    private NetworkChangeReceiver     networkChangeReceiver;
    private User mUser;
    /**
     * These hold colour resource ids, not ARGB values, for the current and previous toolbar and
     * status bar colours. They are resolved with ContextCompat.getColor only when animating.
     */
    private int previousColor, col, previousStatusBarColor, colStatusBarColor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Deals with send push by activity
        boolean fromPush = getIntent().getBooleanExtra(EXTRA_FROM_PUSH, false);
        // The forwarded activity opens on top, but this activity still builds its own UI below, so
        // Back returns to it.
        if (fromPush) {
            Intent i = null;

            String roomId = getIntent().getStringExtra("EXTRA_ROOMID");
            String userId = getIntent().getStringExtra("EXTRA_USERID");
            String pushType = getIntent().getStringExtra("pushType");

            // Like and MutualMatchNewPhoto open the profile for userId, NewMutualMatch and
            // NewChatMessage open the chat for roomId, and any other type relaunches MainActivity.
            switch (pushType) {
                case "Like": i = new Intent(MainActivity.this, BetterProfileActivity.class).putExtra("EXTRA_USERID", userId); break;
                case "NewMutualMatch": i = new Intent(MainActivity.this, ChatActivity.class).putExtra("EXTRA_ROOMID", roomId); break;
                case "NewChatMessage": i = new Intent(MainActivity.this, ChatActivity.class).putExtra("EXTRA_ROOMID", roomId); break;
                case "MutualMatchNewPhoto": i = new Intent(MainActivity.this, BetterProfileActivity.class).putExtra("EXTRA_USERID", userId); break;
                default:i = new Intent(MainActivity.this, MainActivity.class);
            }
            startActivity(i);
        }

        // Load UI
        setContentView(R.layout.activity_tab_toolbar);
        // This must come after setContentView, because the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);

        // Load data needed on main activity
        BusinessUtils.loadConfigurationNotAsync();
        startService(new Intent(this, RestorePurchaseService.class));

        // With no logged-in user the pager and tabs are never set up, and checkUser in onResume
        // then sends the user to profile capture and finishes.
        if (ParseUser.getCurrentUser() != null) {


            // Set default colors
            col = R.color.headerTurquoise;
            // Previous and current colours start out equal, so the first page change animates from
            // turquoise.
            previousColor = col;
            colStatusBarColor = R.color.headerTurquoiseDark;
            previousStatusBarColor = colStatusBarColor;

            // Set Status bar color
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) getWindow().setStatusBarColor(ContextCompat.getColor(this, colStatusBarColor));

            // Animate toolbar image
            Animation animationSlideOutLeft = AnimationUtils.loadAnimation(this, R.anim.disapear_from_left);
            animationSlideOutLeft.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {}
                @Override public void onAnimationEnd(Animation animation) {toolbarImage.setVisibility(View.GONE);}
                @Override public void onAnimationRepeat(Animation animation) {}
            });
            Animation animationSlideInRight = AnimationUtils.loadAnimation(this, R.anim.appear_from_right);
            // The image is made visible when the slide-in starts so the motion can be seen, and
            // the animation is reset when it ends.
            animationSlideInRight.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {toolbarImage.setVisibility(View.VISIBLE);}
                @Override public void onAnimationEnd(Animation animation) {animation.reset();}
                @Override public void onAnimationRepeat(Animation animation) {}
            });
            toolbarImage.startAnimation(animationSlideInRight);

            // Create fragment's page adaptater
            mPageAdapter = new MyPageAdapter(getSupportFragmentManager(), this);
            mPageAdapter.setForceTakeNewPhoto(getIntent().getBooleanExtra(PLEASE_TAKE_NEW_PHOTO, false));
            // Keeps up to three pages on each side of the current one in memory, so switching
            // among the three tabs does not rebuild their fragments.
            viewPager.setOffscreenPageLimit(3);
            if (viewPager != null) {
                viewPager.setAdapter(mPageAdapter);
                viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    // Every page change, by swipe or by tab, recolours the toolbar and status bar.
                    @Override public void onPageSelected(int position) {updateToolbarFromPosition(position);}
                });
            }

            // Create navig (if necessary)
            if (tabLayout != null) {
                // Load a white bottom line
                tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.white));

                tabLayout.setupWithViewPager(viewPager);
                // The replacement listener still switches pager pages on selection but does
                // nothing when the current tab is tapped again.
                tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
                    @Override public void onTabReselected(TabLayout.Tab tab) {}
                });

                // Each tab gets the adapter's custom view. Tab 0 is marked selected to match the
                // pager's starting page, because custom views do not pick up the selection by
                // themselves.
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    android.view.View view = mPageAdapter.getTabView(i);
                    if (i ==0) view.setSelected(true);
                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                    if (tab != null) {tab.setCustomView(view);}
                }
            }
        }
        // Force updating badges
        BadgeManager.getInstance(this).broadcastUpdateBadge();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Listen to when badge has to be updated
        badgeReceiver = new BadgeReceiver(this);
        BadgeManager.getInstance(this).registerUpdateBadgeListener(badgeReceiver);

        // Listen to when network changed
        networkChangeReceiver = new NetworkChangeReceiver(this);
        // The connectivity action is a system broadcast, so the receiver is registered with this
        // context (LocalBroadcastManager never delivers it).
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Connectivity broadcasts are sticky, so registering delivers the current state right away
        // and the banner is correct after every resume.
        registerReceiver(networkChangeReceiver, intentFilter);

        // The check runs on every resume, so a user who logs out or unlinks Facebook while away is
        // sent back to profile capture.
        checkUser();
    }

    @Override
    protected void onPause() {
        BadgeManager.getInstance(this).unregisterUpdateBadgeListener(badgeReceiver);
        unregisterReceiver(networkChangeReceiver);
        super.onPause();
    }

    @OnClick(R.id.toolbarImage)
    public void onClickToolbarImage() {
        // Opens the logged-in user's own profile by object id. The click does nothing when no one
        // is logged in.
        User currentUser = (User) ParseUser.getCurrentUser();
        if (currentUser != null) {
            Intent intent = new Intent(this, BetterProfileActivity.class);
            intent.putExtra("EXTRA_USERID", currentUser.getObjectId());
            startActivity(intent);
        }
    }

    @Override
    public void onBuyClick() {
        showInappBilling();
    }

    /**
     * Display popin for Inapp purchase
     */
    void showInappBilling() {
        Intent intent = new Intent(this, InAppMarketActivity.class);
        // Request code 10 identifies the market screen's result.
        startActivityForResult(intent, 10);
    }


    /**
     * Writes the message counter to one tab badge and the notification counter to another. This
     * needs mPageAdapter, which onCreate sets only when a user was logged in.
     */
    private void displayBadge() {
        BadgeManager badgeManager = BadgeManager.getInstance(this);
        if (badgeManager != null) {
            // Display badge
            mPageAdapter.showBalBadge(badgeManager.getMessageCounter());
            mPageAdapter.showNotifBadge(badgeManager.getNotifCounter());
        }
    }

    private void toggleNetworkTab(boolean noConnection) {
        // The banner is shown when no connection is available and removed from layout otherwise.
        if (noConnection) mNoConnexionTextView.setVisibility(View.VISIBLE);
        else mNoConnexionTextView.setVisibility(View.GONE);
    }

    /**
     * Checks the user from parse.
     */
    private void checkUser() {
        ParseUser user = ParseUser.getCurrentUser();
        // The app continues only for an existing Parse user linked to Facebook. Anyone else goes
        // to profile capture and this activity finishes.
        if (user != null && ParseFacebookUtils.isLinked(user)) {
            // The callback holds the activity weakly, so a slow fetch does not keep a closed
            // screen alive.
            user.fetchInBackground(new FetchUserCallback(MainActivity.this));
        } else {
            ProfileCaptureActivity.start(this);
            finish();
        }
    }

    private void checkUserInformation() {
        // For example, a minimum age of 16 is below 18 and triggers initiateUser, while 18 or more
        // leaves the user as is.
        if (mUser.getMinAge() < MIN_AGE) {
            BusinessUtils.initiateUser();
        }
    }

    private void updateToolbarFromPosition(int position) {

        Window w = getWindow();

        // Saving the outgoing colours first makes the animation run from the page just left to the
        // new one. For example, going from 0 to 1 fades turquoise to blue over 1000 ms.
        previousColor = col;
        previousStatusBarColor = colStatusBarColor;

        // A position outside 0 to 2 leaves the colours unchanged, so the animators run from a
        // colour to itself.
        switch (position) {
            case 0: col = R.color.headerTurquoise; colStatusBarColor = R.color.headerTurquoiseDark; break;
            case 1: col = R.color.headerBlue;      colStatusBarColor = R.color.headerBlueDark;      break;
            case 2: col = R.color.headerGreen;     colStatusBarColor = R.color.headerGreenDark;
                    // The notification badge is cleared once the user opens the page it belongs
                    // to.
                    mPageAdapter.showNotifBadge(0); // Clean local notif counter if user view the page
                    break;
        }

        // Window.setStatusBarColor exists only from API 21, so the status bar is animated only
        // there, while the toolbar background is animated on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ObjectAnimator.ofObject(w, "statusBarColor", new ArgbEvaluator(), ContextCompat.getColor(this,previousStatusBarColor),ContextCompat.getColor(this,colStatusBarColor)).setDuration(DURATION_ANIMATION).start();
        ObjectAnimator.ofObject(toolbar, "backgroundColor", new ArgbEvaluator(), ContextCompat.getColor(this,previousColor), ContextCompat.getColor(this,col)).setDuration(DURATION_ANIMATION).start();

    }

    private void onCurrentUserFetched(User currentUser) {
        if (currentUser != null) {

            mUser = currentUser;

            if (mUser.isBanned()) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.banned_title)
                        .setMessage(R.string.banned_message)
                        .setCancelable(false)
                        .setNeutralButton(R.string.banned_action, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MainActivity.this.finish();
                                // Exiting the process after finish ends the whole app, so a banned
                                // user cannot go back to another screen.
                                System.exit(0);
                            }
                        })
                        .show();
            } else if (currentUser.getLookingFor() == 0 || currentUser.getBirthDate() == null || currentUser.getLocation() == null) {
                ProfileCaptureActivity.startForMissingFields(this);
                finish();
            } else {
                checkUserInformation();
                ParseApplication.from(this).getTrackingManager().setUserGAProperties(currentUser);
                startService(new Intent(this, OnlineService.class));
            }
        } else {
            // If the fetch returns no user, that is treated like having no login at all.
            ProfileCaptureActivity.start(this);
            finish();
        }
    }

    /**
     * done ignores the result when the activity has been collected, destroyed or is finishing.
     * When e is not null nothing happens, so the screen stays as it was.
     */
    private static class FetchUserCallback extends WeakReferenceWrapper<MainActivity> implements GetCallback<ParseUser> {
        FetchUserCallback(MainActivity activity) {
            super(activity);
        }

        @Override
        public void done(ParseUser parseUser, ParseException e) {
            MainActivity activity = getReference();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                if (e == null) {
                    activity.onCurrentUserFetched((User) parseUser);
                }
            }
        }
    }

    /**
     * Receives badge updates and redraws the badges only while the activity is still reachable and
     * not finishing.
     */
    private static class BadgeReceiver implements BadgeManager.UpdateBadgeListener {
        WeakReference<MainActivity> activityWeakReference;

        BadgeReceiver(MainActivity activity) {
            this.activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onUpdateBadge() {
            MainActivity activity = activityWeakReference.get();
            if (activity != null && !activity.isFinishing()) {
                activity.displayBadge();
            }
        }
    }

    /**
     * Handles connectivity broadcasts by showing or hiding the banner. The activity is held
     * weakly, like the other callbacks.
     */
    private static class NetworkChangeReceiver extends BroadcastReceiver {
        WeakReference<MainActivity> activityWeakReference;

        NetworkChangeReceiver(MainActivity activity) {
            this.activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity activity = activityWeakReference.get();
            if (activity != null && !activity.isFinishing()) {
                // checkInternet returns true when a network is available, so the value is negated
                // to get the "no connection" flag.
                activity.toggleNetworkTab(!checkInternet(context));
            }
        }

        boolean checkInternet(Context context) {
            return new ServiceManager(context).isNetworkAvailable();
        }
    }

}
