/*
 * Shows other users' profiles from Parse in a two-column staggered grid, loaded 20 at a time, with
 * a like status per profile and tutorial overlays. On the first page, retrieveObject loads Wink
 * records to set like statuses on the adapter, then calls retrieveUser. retrieveUser queries users
 * by age, gender, blacklist and distance, reads the winks those users sent, and appends the page
 * to mUser, the list the adapter displays. The fields skip, isRefreshing and loading coordinate
 * pull-to-refresh and load-more, and onItemsLoadComplete resets them. Tapping a picto saves a Wink
 * through static callbacks that hold the fragment only weakly, and onResume sends the user to the
 * camera when their photo is missing or out of date.
 */
package net.jalvivia.android.fresh.screen.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.plattysoft.leonids.ParticleSystem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.recruit_lifestyle.android.widget.WaveSwipeRefreshLayout;

import net.jalvivia.android.fresh.ParseApplication;
import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.arguments.MainListArguments;
import net.jalvivia.android.fresh.managers.CrossLikeManager;
import net.jalvivia.android.fresh.model.ChatRoom;
import net.jalvivia.android.fresh.model.User;
import net.jalvivia.android.fresh.model.Wink;
import net.jalvivia.android.fresh.screen.activities.BetterProfileActivity;
import net.jalvivia.android.fresh.screen.activities.CameraCaptureActivity;
import net.jalvivia.android.fresh.screen.activities.ChatActivity;
import net.jalvivia.android.fresh.screen.adapters.MainListAdapter;
import net.jalvivia.android.fresh.screen.dialog.NoCreditDialogFragment;
import net.jalvivia.android.fresh.screen.viewholder.MainListViewHolder;
import net.jalvivia.android.fresh.utils.BusinessUtils;
import net.jalvivia.android.fresh.utils.WeakReferenceWrapper;
import net.jalvivia.android.fresh.widget.EndPhotoLayout;

public class MainListFragment extends Fragment implements EndPhotoLayout.Listener {

    /**
     * Key under which the camera activity's result Intent carries the MainListArguments read in
     * onActivityResult.
     */
    public static final String EXTRAS = "EXTRAS";
    /**
     * Delay in milliseconds before onItemsLoadComplete stops the swipe-refresh animation.
     */
    public static final int REFRESHING_TIME = 1000;
    public static final int PEREMTION_NUMBER_HOUR = 24;
    private static final String FORCE_TAKE_SELFIE = "forceTakeSelfie";
    /**
     * Page size: each query asks for at most 20 users, and load-more advances skip by this amount.
     */
    private static final int LIMITDOWNLOAD = 20;
    /**
     * Request code shared by all three camera starters, so every capture result goes through
     * onActivityResult.
     */
    private static final int REQUEST_IMAGE = 1001;
    private static final String PREFS_NAME = "preferences";
    /**
     * Static, so it is shared by every instance; onCreate sets it and the next field from the
     * configuration.
     */
    private static int likeCost;
    private static int MAX_SEARCH_DISTANCE;
    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;
    @Bind(R.id.swipeRefreshLayout)
    WaveSwipeRefreshLayout mSwipeRefreshLayout;
    @Bind(R.id.tutoIceCreamRelativeLayout)
    RelativeLayout mTutoIceCreamRelativeLayout;
    @Bind(R.id.textTutoIceCream)
    TextView mTextTutoIceCream;
    @Bind(R.id.fab)
    FloatingActionButton mFloatingActionButton;
    @Bind(R.id.tutoFrameLayout)
    RelativeLayout mTutoFrameLayout;
    @Bind(R.id.noProfilList)
    LinearLayout noProfileLayout;
    @Bind(R.id.progressBar)
    ProgressBar progressBar;
    @Bind(R.id.costTextView)
    TextView costTextView;
    int mProfileViewCount;
    boolean mHomeTutorialDone;
    SharedPreferences settings;
    /**
     * Null until setupLayout creates it. The adapter is given this same instance, so the code
     * mutates it in place and then notifies the adapter; it is never replaced.
     */
    private ArrayList<User> mUser = null;
    /**
     * Offset of the next page. At 0 the wink status queries run first and the fresh liking users
     * are placed at the top.
     */
    private int skip = 0;
    private boolean isNewPhoto = false;
    private boolean isDailyGain = false;
    private boolean isFirstGain = false;
    /**
     * When true, the next page that arrives clears mUser before adding its users, so a refresh
     * replaces the list instead of appending to it.
     */
    private boolean isRefreshing = false;
    /**
     * Blocks overlapping load-more requests: the scroll listener sets it and onItemsLoadComplete
     * clears it.
     */
    private boolean loading;
    private String mOriginalPhotoPath;
    /**
     * Reused as the output array of findFirstVisibleItemPositions, holding one position per span.
     */
    private int[] firstVisibleItems;
    private CrossLikeManager crossLikeManager;
    // Pour l'affichage des photos expirées
    final List<User> listFreshLikingUser = new ArrayList<>();
    /**
     * Liking users whose photo has expired. They are inserted into mUser once, just before the
     * first expired profile of a page.
     */
    final List<User> listFreshLikingUserOld = new ArrayList<>();
    /**
     * Users the current user has liked without a mutual wink. Filled only on the first-page path
     * that runs when algoInList is false.
     */
    final List<User> listFreshMyLikes = new ArrayList<>();
    /**
     * Makes sure listFreshLikingUserOld is added only once per list. It is reset when a refresh
     * clears mUser.
     */
    private boolean isOldLikeDisplayed = false;

    public MainListFragment() {

    }

    /**
     * The flag is kept in the arguments; onViewCreated reads it and opens the camera at once when
     * it is true.
     */
    public static MainListFragment newInstance(boolean forceTakeSelfie) {

        MainListFragment fragment = new MainListFragment();
        Bundle args = new Bundle();
        args.putBoolean(FORCE_TAKE_SELFIE, forceTakeSelfie);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens the preferences used for tutorial flags and the update request, and reads the like
     * cost and the maximum search distance from the configuration.
     */
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        settings = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        crossLikeManager = new CrossLikeManager(getContext());


        // Si la configuration n'est pas encore chargée, on la charge
        if (BusinessUtils.configuration == null) {

            // Runs only when no configuration is loaded yet; the two lines after it dereference
            // configuration directly.
            BusinessUtils.loadConfigurationNotAsync();

        }
        likeCost = BusinessUtils.configuration.getLikeCost();
        MAX_SEARCH_DISTANCE = BusinessUtils.configuration.getMaxSearchDistance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The container is passed only for layout parameters; the fragment manager attaches the
        // view itself.
        return inflater.inflate(R.layout.fragment_main_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Must run before setupLayout, which uses every bound view.
        ButterKnife.bind(this, view);

        setupLayout();
        // The spinner stays until a load finishes, when onItemsLoadComplete or the success path of
        // retrieveUser hides it.
        progressBar.setVisibility(View.VISIBLE);
        final Bundle arguments = getArguments();
        if (arguments != null && arguments.getBoolean(FORCE_TAKE_SELFIE)) {
            startCameraCaptureActivityUpdate();
            // Zero enter and exit animations make the camera appear without a transition.
            getActivity().overridePendingTransition(0, 0);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, @Nullable final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful capture that returns data is handled; a cancelled camera leaves every
        // flag unchanged.
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            final MainListArguments mainListArguments = data.getParcelableExtra(EXTRAS);

            if (mainListArguments != null) {
                isNewPhoto = mainListArguments.isNewPhoto();
                isDailyGain = mainListArguments.isDailyGain();
                isFirstGain = mainListArguments.isFirstGain();
                mOriginalPhotoPath = mainListArguments.getPhotoPath();
                // Runs after the flags are copied, so a new photo or a first gain hides the
                // tutorial overlay.
                updateLayout();
                // On a reçu une nouvelle photo, on l'affiche
                final EndPhotoLayout endPhotoLayout = EndPhotoLayout.display(getActivity(), mOriginalPhotoPath, this);

                // Si c'est le premier cadeau de glace, ou si c'est celui un redémarrage de la journée, c'est nouveau
                if (isDailyGain || isFirstGain) {
                    endPhotoLayout.display(true);
                } else {
                    // Reached only when there is neither a daily nor a first gain: a new photo
                    // gets display(false), a reused one the freezer view. For example, isNewPhoto
                    // true with both gains false gives display(false).
                    if(isNewPhoto) {
                        endPhotoLayout.display(false);
                    } else {
                        endPhotoLayout.displayFreezer();
                    }

                }

            }

        }

    }

    @Override
    public void onResume() {

        super.onResume();

        // The flag is cleared before reloading, so one request causes exactly one reload.
        final boolean needUpdateMainList = settings.getBoolean("needToUpdateMainList", false);

        // Mise à jour demandée, on relance la requete au parse
        if (needUpdateMainList) {
            settings.edit().putBoolean("needToUpdateMainList", false).apply();
            progressBar.setVisibility(View.VISIBLE);
            // Together with skip 0, the next arriving page replaces the list.
            isRefreshing = true;
            skip = 0;
            retrieveObject();
        }

        // Likes recorded elsewhere are shown as FROM_ME. They are cleared afterwards so they are
        // applied only once.
        final List<String> crossLikesIds = crossLikeManager.getUserIdToCrossLike();
        // All statuses are set first and the adapter is notified once; the null check covers a
        // resume that happens before the view is bound.
        if(crossLikesIds != null && crossLikesIds.size() > 0 && recyclerView != null) {

            final MainListAdapter mainListAdapter = (MainListAdapter) recyclerView.getAdapter();

            for(final String userId : crossLikesIds) {

                mainListAdapter.setLikeStatusForUser(userId, MainListAdapter.LikeStatus.FROM_ME);

            }

            mainListAdapter.notifyDataSetChanged();

            crossLikeManager.clearUserIdToCrossLike();
        }

        mHomeTutorialDone = settings.getBoolean("homeTutorialDone", false);
        mProfileViewCount = settings.getInt("profileViewCount", 0);

        // The callback may open the camera for a first or expired photo, so this check runs on
        // every resume.
        ParseUser.getCurrentUser().fetchIfNeededInBackground(new GetUserLastPhotoDateCallback(this));
    }

    /**
     * The overlay is hidden and the fab enabled when the tutorial is done, a new photo arrived, or
     * a first gain happened. Otherwise the overlay covers the list and the fab stays disabled
     * until the overlay is dismissed.
     */
    public void updateLayout() {

        if (mHomeTutorialDone || isNewPhoto || isFirstGain) {
            mTutoFrameLayout.setVisibility(View.GONE);
            mFloatingActionButton.setEnabled(true);
        } else {
            mTutoFrameLayout.setVisibility(View.VISIBLE);
            mFloatingActionButton.setEnabled(false);
        }

    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The pager makes its first page visible before the fragment is attached, without a
        // context: that first showing is not logged.
        if (isVisibleToUser && getContext() != null) {
            ParseApplication.from(getContext()).getTrackingManager().logScreenView("SCREEN_MEMBER_LIST");
        }
    }

    @Override
    public void onEndPhotoLayoutDismiss() {

        isNewPhoto = false;

        if (isFirstGain) {

            mTutoIceCreamRelativeLayout.setVisibility(View.VISIBLE);

            new ParticleSystem(getActivity(), 200, R.drawable.glace, 2000)
                    .setSpeedModuleAndAngleRange(0.3f, 0.6f, 10, 350)
                    .setRotationSpeed(10)
                    .setAcceleration(0.0001f, 270)
                    .setFadeOut(2000, new AccelerateInterpolator(2))
                    .oneShot(mTextTutoIceCream, 200);

        } else {

            mTutoIceCreamRelativeLayout.setVisibility(View.GONE);
        }

        // onEndLayoutDisplayed hid the fab while the photo was shown; it is brought back here.
        mFloatingActionButton.show();
    }

    @OnClick(R.id.tutoIceCreamRelativeLayout)
    public void onTutoIceCreamRelativeLayoutClicked() {
        isFirstGain = false;
        hideIceCreamTutorial();
        if (!mHomeTutorialDone) {
            mTutoFrameLayout.setVisibility(View.VISIBLE);
            mFloatingActionButton.setEnabled(false);

        } else {
            mTutoFrameLayout.setVisibility(View.GONE);
            mFloatingActionButton.setEnabled(true);

        }
    }

    @OnClick(R.id.fab)
    public void onFabClicked() {
        if (!mHomeTutorialDone)
            hideTutorial();
        ParseApplication.from(getActivity()).getTrackingManager().logEvent("EVENT_SELFIE_TAPPED");
        startCameraCaptureActivityUpdate();
    }

    /**
     * Takes one of three paths. When skip is 0 and algoInList is true, it loads winks sent to the
     * current user and marks them FROM_HIM. When skip is 0 otherwise, it loads winks the current
     * user sent and marks them FROM_ME. On later pages it goes straight to retrieveUser.
     */
    public void retrieveObject() {

        // Requete pour récupérer le profil de l'utilisateur
        final User currentUser = (User) ParseUser.getCurrentUser();

        // Stays false when no configuration is loaded.
        Boolean algoInList = false;
        if (BusinessUtils.configuration != null) {
            algoInList = BusinessUtils.configuration.getAlgoInList();
        }

        //Si c'est la premiere requete et que la config nous dit d'afficher les like avant, alors on affiche en premier les crush et les non expiré
        if (skip == 0 && algoInList) {

            // Cleared before refilling, so a refresh does not list the same liking user twice.
            listFreshLikingUser.clear();
            listFreshLikingUserOld.clear();

            final ParseQuery<Wink> queryWink = ParseQuery.getQuery(Wink.class);
            queryWink.include("fromUser");
            queryWink.whereEqualTo("toUser", currentUser);
            queryWink.whereEqualTo("isMutual", false);
            queryWink.setLimit(1000);
            queryWink.findInBackground(new FindCallback<Wink>() {

                public void done(List<Wink> userWinkList, ParseException e) {
                    if (e == null && userWinkList != null) {
                        for (Wink wink : userWinkList) {

                            final User targetUser = (User) wink.getFromUser();

                            if (targetUser != null) {
                                // Applies on the device the same filters retrieveUser sends to the
                                // server: age within minAge to maxAge inclusive, not blacklisted,
                                // not banned, matching gender, and within distance.
                                if (targetUser.getAge() >= currentUser.getMinAge() && targetUser.getAge() <= currentUser.getMaxAge()) {
                                    if (!currentUser.getBlackListId().contains(targetUser.getObjectId()) && !targetUser.isBanned()) {
                                        // && binds tighter than ||, so there are three
                                        // alternatives: lookingFor 1 keeps users with
                                        // getGenderWoman true, 2 keeps those with it false, and 3
                                        // keeps everyone.
                                        if (currentUser.getLookingFor() == 1 && targetUser.getGenderWoman() || currentUser.getLookingFor() == 2 && !targetUser.getGenderWoman() || currentUser.getLookingFor() == 3) {
                                            boolean isDistanceCorrect = true;
                                            // A search distance of 0, or at or above
                                            // MAX_SEARCH_DISTANCE, means no distance limit.
                                            if (currentUser.getSearchDistance() != 0 && currentUser.getSearchDistance() < MAX_SEARCH_DISTANCE) {
                                                final double distance = currentUser.getLocation().distanceInKilometersTo(targetUser.getLocation());
                                                if (distance > currentUser.getSearchDistance()) {
                                                    isDistanceCorrect = false;
                                                }
                                            }
                                            if (isDistanceCorrect) {
                                                // Split by photo expiry: fresh likers go to the top
                                                // of the first page, expired ones next to the first
                                                // expired profile.
                                                if (!targetUser.isUserPhotoExpired()) {
                                                    listFreshLikingUser.add(targetUser);
                                                } else {
                                                    listFreshLikingUserOld.add(targetUser);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Statuses are set before the users load, so the cells bind with them. On an
                    // error both lists stay empty and retrieveUser still runs.
                    final MainListAdapter mainListAdapter = (MainListAdapter) MainListFragment.this.recyclerView.getAdapter();
                    for(final User user : listFreshLikingUser) {
                        mainListAdapter.setLikeStatusForUser(user.getObjectId(), MainListAdapter.LikeStatus.FROM_HIM);
                    }

                    for(final User user : listFreshLikingUserOld) {
                        mainListAdapter.setLikeStatusForUser(user.getObjectId(), MainListAdapter.LikeStatus.FROM_HIM);
                    }

                    retrieveUser(currentUser);
                }
            });
        } else if (skip == 0) {

            // Mettre a jour les like etat
            listFreshMyLikes.clear();

            final ParseQuery<Wink> queryWink = ParseQuery.getQuery(Wink.class);
            queryWink.include("toUser");
            queryWink.whereEqualTo("fromUser", currentUser);
            queryWink.whereEqualTo("isMutual", false);
            queryWink.setLimit(1000);
            queryWink.orderByDescending("createdAt");
            queryWink.findInBackground(new FindCallback<Wink>() {

                public void done(List<Wink> userWinkList, ParseException e) {

                    // The profile page is requested only when this query succeeds. On an error or
                    // a null list, no page is loaded and the load ends here.
                    if (e == null && userWinkList != null) {
                        for (Wink wink : userWinkList) {
                            final User toUser = (User) wink.getToUser();

                            if (toUser != null) {
                                listFreshMyLikes.add(toUser);

                            }

                        }
                        final MainListAdapter mainListAdapter = (MainListAdapter) MainListFragment.this.recyclerView.getAdapter();
                        for (final User user : listFreshMyLikes) {
                            // FROM_ME marks users the current user has liked who have not liked
                            // back.
                            mainListAdapter.setLikeStatusForUser(user.getObjectId(), MainListAdapter.LikeStatus.FROM_ME);
                        }

                        retrieveUser(currentUser);
                    } else {
                        onItemsLoadComplete();
                    }
                }
            });
        } else {
            // Later pages reuse the statuses already stored in the adapter and run no wink query.
            retrieveUser(currentUser);
        }
    }

    private void retrieveUser(final User currentUser) {
        // User have profile
        if (currentUser != null) {

            // Newest photos come first; skip and limit page through this order.
            final ParseQuery<User> query = ParseQuery.getQuery(User.class).orderByDescending("photoDate");

            Calendar c = Calendar.getInstance();
            c.add(Calendar.HOUR_OF_DAY, -PEREMTION_NUMBER_HOUR);

            final Calendar cMin = Calendar.getInstance();
            cMin.add(Calendar.YEAR, -currentUser.getMinAge());
            // birthDate must fall strictly between now minus maxAge + 1 years and now minus minAge
            // years, so ages minAge to maxAge are kept. For example, with minAge 18 and maxAge 30,
            // someone born exactly 18 years ago today is excluded, and someone of 30 and a half
            // is kept.
            final Date dateMin = cMin.getTime();
            final Calendar cMax = Calendar.getInstance();
            cMax.add(Calendar.YEAR, -currentUser.getMaxAge() - 1);
            final Date dateMax = cMax.getTime();

            query.whereGreaterThan("birthDate", dateMax);
            query.whereLessThan("birthDate", dateMin);

            // Server-side versions of the blacklist, ban and gender checks; a lookingFor other
            // than 1 or 2 adds no gender constraint.
            query.whereNotContainedIn("objectId", currentUser.getBlackListId());
            query.whereNotEqualTo("banned", true);
            if (currentUser.getLookingFor() == 1) {
                query.whereEqualTo("genderWoman", true);
            } else if (currentUser.getLookingFor() == 2) {
                query.whereEqualTo("genderWoman", false);
            }
            // Users marked customerCare never appear in the list.
            query.whereNotEqualTo("customerCare", true);
            // User search is same as us tu filter around our location wherever the user is
            if (currentUser.getSearchDistance() == 0) {
                // A search distance of 0 adds a proximity constraint with no radius. A value at or
                // above MAX_SEARCH_DISTANCE falls through both branches and adds no location
                // constraint.
                query.whereNear("location", currentUser.getLocation());
            } else if (currentUser.getSearchDistance() < MAX_SEARCH_DISTANCE) {
                query.whereWithinKilometers("location", currentUser.getLocation(), currentUser.getSearchDistance());
            }

            // For example, skip 40 with limit 20 asks for results 41 to 60 of the ordered query.
            query.setSkip(skip);
            query.setLimit(LIMITDOWNLOAD);
            query.whereNotEqualTo("objectId", currentUser.getObjectId());
            // Brings each user's lastPhoto object in the same response as the users.
            query.include("lastPhoto");

            query.findInBackground(new FindCallback<User>() {

                public void done(final List<User> userList, ParseException e) {

                    // A null list is handled as a failed load in the outer else; a non-null list
                    // goes on to the checks below.
                    if(userList != null) {

                        if (e == null && !userList.isEmpty()) {

                            // The old cache is removed first, and the new page is pinned in the
                            // unpin callback whether or not the unpin succeeded. Only the latest
                            // non-empty page stays pinned.
                            ParseObject.unpinAllInBackground("DailyUsers", new DeleteCallback() {
                                @Override
                                public void done(ParseException e) {
                                    // Cache the new results.
                                    ParseObject.pinAllInBackground("DailyUsers", userList);
                                }
                            });

                            // Second query: winks that the users of this page sent to the current
                            // user, used to mark them FROM_HIM or MUTUAL.
                            final ParseQuery<Wink> query = ParseQuery.getQuery(Wink.class);
                            query.whereContainedIn("fromUser", userList);
                            query.whereEqualTo("toUser", currentUser);

                            query.findInBackground(new FindCallback<Wink>() {
                                @Override
                                public void done(final List<Wink> userWinkList, ParseException e) {

                                    // Everything below touches views, so it runs only while the
                                    // view and its adapter still exist when the answer arrives.
                                    if (MainListFragment.this.getView() != null && MainListFragment.this.recyclerView != null && MainListFragment.this.recyclerView.getAdapter() != null) {

                                        final MainListAdapter mainListAdapter = (MainListAdapter) MainListFragment.this.recyclerView.getAdapter();
                                        if (userWinkList != null) {
                                            for (Wink wink : userWinkList) {

                                                // Winks from listed users to the current user: a
                                                // mutual wink gives MUTUAL, any other FROM_HIM.
                                                int likeStatus = MainListAdapter.LikeStatus.FROM_HIM;
                                                if (wink.isMutual()) {
                                                    likeStatus = MainListAdapter.LikeStatus.MUTUAL;
                                                }

                                                // This overwrites any status set earlier for the
                                                // same user. For example, a FROM_ME from the
                                                // first-page query becomes MUTUAL when that user's
                                                // wink is mutual.
                                                mainListAdapter.setLikeStatusForUser(wink.getFromUser().getObjectId(), likeStatus);
                                            }
                                        }

                                        MainListFragment.this.noProfileLayout.setVisibility(View.INVISIBLE);
                                        MainListFragment.this.progressBar.setVisibility(View.GONE);

                                        // The list is cleared only once new data has arrived, so
                                        // the old profiles stay visible during a refresh.
                                        if (isRefreshing) {
                                            isRefreshing = false;
                                            mUser.clear();
                                            isOldLikeDisplayed = false;
                                        }

                                        // Page 0 starts with the fresh liking users. The loop then
                                        // inserts the expired likers before the first expired
                                        // profile. For example, page A(fresh), B(expired),
                                        // C(expired) with expired liker X gives likers, A, X, B,
                                        // C.
                                        if (skip == 0) {
                                            mUser.addAll(listFreshLikingUser);
                                        }

                                        for (User user : userList) {

                                            if (user.isUserPhotoExpired() && isOldLikeDisplayed == false) {
                                                isOldLikeDisplayed = true;
                                                mUser.addAll(listFreshLikingUserOld);

                                            }

                                            if (!mUser.contains(user)) {

                                                // Redondance of user id in array
                                                mUser.add(user);

                                            }

                                        }


                                        mainListAdapter.notifyDataSetChanged();
                                        onItemsLoadComplete();

                                    }
                                }
                            });

                        } else {

                            // An empty page at skip 0 clears the grid and shows the empty layout.
                            // An empty later page, which means no more results, calls nothing
                            // here, so loading stays true and reaching the bottom requests nothing
                            // more until another load completes.
                            if (userList.isEmpty() && skip == 0) {
                                mUser.clear();
                                MainListFragment.this.recyclerView.getAdapter().notifyDataSetChanged();
                                noProfileLayout.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                Log.i("DONE", "FAILED");
                                onItemsLoadComplete();
                            }
                        }
                    } else {
                        // A failed page is asked for again at the next end of the list.
                        if (skip > 0) {
                            skip -= LIMITDOWNLOAD;
                        }
                        onItemsLoadComplete();
                    }
                }
            });

        }
    }
    /**
     * The three starters differ only in the camera mode they open; all of them use REQUEST_IMAGE.
     */
    public void startCameraCaptureActivityFirstPhoto() {
        CameraCaptureActivity.startForResultFirstPhoto(this, REQUEST_IMAGE);
    }
    public void startCameraCaptureActivityOutOfDate() {
        CameraCaptureActivity.startForResultPhotoOutOfDate(this, REQUEST_IMAGE);
    }
    public void startCameraCaptureActivityUpdate() {
        CameraCaptureActivity.startForResultPhotoUpdate(this, REQUEST_IMAGE);
    }

    public void scrollToTop() {
        // Smooth-scrolls the grid back to its first position.
        recyclerView.smoothScrollToPosition(0);
    }

    /**
     * Called for each new view. mUser survives view recreation, so an existing list keeps its
     * profiles and its skip.
     */
    private void setupLayout() {

        // Liste de profils
        if (mUser == null) {
            skip = 0;
            mUser = new ArrayList<>();
        }

        // RecyclerView
        mSwipeRefreshLayout.setColorSchemeColors(Color.WHITE, Color.WHITE);
        mSwipeRefreshLayout.setShadowRadius(0);
        mSwipeRefreshLayout.setWaveColor(getResources().getColor(R.color.headerTurquoise));

        // Ice Cream points
        if (BusinessUtils.configuration != null) {
            // Fills the ice cream tutorial text with the configured start points, when a
            // configuration is loaded.
            mTextTutoIceCream.setText(MainListFragment.this.getString(R.string.tuto_icecream, Integer.toString(BusinessUtils.configuration.getStartPoints())));
        }

        final StaggeredGridLayoutManager staggeredGridLayoutManager;
        // Two spans, vertical.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // Lets the manager move items between spans to close the gaps that cells of different
        // heights leave.
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.scrollToPosition(0);
        recyclerView.setHasFixedSize(false);
        // The adapter shares mUser by reference; the click listener holds the fragment weakly.
        recyclerView.setAdapter(new MainListAdapter(mUser, getActivity(), new OpenProfileviewHolderClickListener(this)));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                firstVisibleItems = staggeredGridLayoutManager.findFirstVisibleItemPositions(firstVisibleItems);
                // Loads more only when the grid cannot scroll further down, the first span does
                // not show position 0, and no load is running. A list short enough to fit on
                // screen therefore never pages. For example, skip 20 becomes 40.
                if (!recyclerView.canScrollVertically(1) && firstVisibleItems[0] != 0 && !loading) {
                    loading = true;
                    // Bas de la liste atteint
                    Log.d("LOAD MORE", "LOAD MORE");
                    // Chargement d'un max de 20 nouveaux profils
                    skip += LIMITDOWNLOAD;
                    retrieveObject();
                }
            }
        });

        // Read here as well as in onResume, so the tutorial state is correct before the first
        // resume.
        mHomeTutorialDone = settings.getBoolean("homeTutorialDone", false);
        mProfileViewCount = settings.getInt("profileViewCount", 0);

        mSwipeRefreshLayout.setOnRefreshListener(new WaveSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Pull-to-refresh restarts from page 0, and the list is replaced only when the new
                // page arrives.
                isRefreshing = true;
                skip = 0;
                retrieveObject();
            }
        });

        // A list kept from an earlier view is shown as it is, without a new query.
        if (mUser == null || mUser.isEmpty()) {
            retrieveObject();
        }

        // Tapping the overlay marks the tutorial as done for good.
        mTutoFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTutorial();
            }
        });
    }

    @Override
    public void onEndLayoutDisplayed() {

        mFloatingActionButton.hide();

        if (isDailyGain) {
            Log.d("daily gain", "true");
            isDailyGain = false;
        }
    }

    private void hideIceCreamTutorial() {
        // Hides the ice cream tutorial and brings the fab back.
        mTutoIceCreamRelativeLayout.setVisibility(View.GONE);
        mFloatingActionButton.show();

    }

    private void hideTutorial() {
        // Saves the flag, but mHomeTutorialDone itself is updated only at the next onResume or
        // setupLayout.
        final SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("homeTutorialDone", true).apply();
        mTutoFrameLayout.setVisibility(View.GONE);
        mFloatingActionButton.setEnabled(true);
    }

    /**
     * Ends a load or a refresh, whether it brought profiles, none or an error.
     */
    private void onItemsLoadComplete() {
        // Clears both flags, so the next pull-to-refresh or load-more can start.
        isRefreshing = false;
        loading = false;
        progressBar.setVisibility(View.GONE);

        // Stop refresh animation
        final Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, REFRESHING_TIME);


    }

    private void checkIfMatchExist(final User targetUser) {
        // Looks for a ChatRoom in either direction by combining two queries with OR. The first
        // room found opens the chat.
        final ParseQuery<ChatRoom> chatRoomQuery1 = ParseQuery.getQuery(ChatRoom.class);
        chatRoomQuery1.whereEqualTo("user", targetUser);
        chatRoomQuery1.whereEqualTo("targetUser", ParseUser.getCurrentUser());
        final ParseQuery<ChatRoom> chatRoomQuery2 = ParseQuery.getQuery(ChatRoom.class);
        chatRoomQuery2.whereEqualTo("user", ParseUser.getCurrentUser());
        chatRoomQuery2.whereEqualTo("targetUser", targetUser);
        final List<ParseQuery<ChatRoom>> chatRoomQueryList = new ArrayList<>();
        chatRoomQueryList.add(chatRoomQuery1);
        chatRoomQueryList.add(chatRoomQuery2);
        final ParseQuery<ChatRoom> chatRoomQuery = ParseQuery.or(chatRoomQueryList);
        chatRoomQuery.getFirstInBackground(new CheckIfMatchGetChatRoomCallback(this));
    }

    /**
     * Handles taps on grid cells. It keeps the fragment weakly so the adapter does not keep it
     * alive, and each tap checks that the fragment and its context are still there.
     */
    public static class OpenProfileviewHolderClickListener implements MainListViewHolder.IMyViewHolderClicks {

        private final WeakReference<MainListFragment> fragmentWeakReference;

        public OpenProfileviewHolderClickListener(MainListFragment mainListFragment) {
            fragmentWeakReference = new WeakReference<MainListFragment>(mainListFragment);
        }

        @Override
        public void onClickPhoto(ImageView callerImage, String objectId, int position) {

            // Opens the tapped user's profile by object id.
            final MainListFragment fragment = fragmentWeakReference.get();
            if (fragment != null && fragment.getContext() != null) {
                Intent intent = new Intent(fragment.getContext(), BetterProfileActivity.class);
                intent.putExtra("EXTRA_USERID", objectId);
                fragment.startActivity(intent);
            }

        }

        @Override
        public void onClickPicto(ImageView pictoImage, String objectId, int position) {

            final MainListFragment fragment = fragmentWeakReference.get();
            if (fragment != null && fragment.getContext() != null) {
                // The instanceof check ensures the adapter can be cast before its statuses are
                // read.
                if (fragment.recyclerView.getAdapter() instanceof MainListAdapter) {

                    final MainListAdapter adapter = (MainListAdapter) fragment.recyclerView.getAdapter();
                    // NONE or FROM_HIM allows a like if credit remains. A received like (FROM_HIM)
                    // becomes MUTUAL; an untouched profile (NONE) becomes FROM_ME. FROM_HIM is checked
                    // first, so one tap changes the status only once.
                    if (adapter.getLikeStatusForUser(objectId) == MainListAdapter.LikeStatus.FROM_HIM || adapter.getLikeStatusForUser(objectId) == MainListAdapter.LikeStatus.NONE) {

                        // Without credit, no status changes and the no-credit dialog opens at the
                        // picto instead.
                        if (BusinessUtils.canLikeProfile()) {
                            if(adapter.getLikeStatusForUser(objectId) == MainListAdapter.LikeStatus.FROM_HIM) {
                                adapter.setLikeStatusForUser(objectId, MainListAdapter.LikeStatus.MUTUAL);
                            }
                            if(adapter.getLikeStatusForUser(objectId) == MainListAdapter.LikeStatus.NONE) {
                                adapter.setLikeStatusForUser(objectId, MainListAdapter.LikeStatus.FROM_ME);
                            }
                            // Only the tapped cell is redrawn; the status is already changed
                            // locally before the wink is saved.
                            adapter.notifyItemChanged(position);
                            final ParseQuery<User> query = ParseQuery.getQuery(User.class);
                            // The user is fetched first; GetUserCallback then saves the Wink and
                            // logs the like.
                            query.getInBackground(objectId, new GetUserCallback(fragment));

                            int angleStart = 70;
                            int angleEnd = 290;

                            new ParticleSystem(fragment.getActivity(), -likeCost, R.drawable.glace, 1000)
                                    .setSpeedModuleAndAngleRange(0.3f, 0.6f, angleStart, angleEnd)
                                    .setRotationSpeed(10)
                                    .setAcceleration(0.0001f, 270)
                                    .setFadeOut(2000, new AccelerateInterpolator(2)).oneShot(pictoImage, 5);

                        } else {

                            // Centre of the picto in its parent's coordinates. For example, x 100
                            // with width 41 gives 100 + 20 = 120, because width/2 is integer
                            // division.
                            int cx = (int) (pictoImage.getX() + pictoImage.getWidth() / 2);
                            int cy = (int) (pictoImage.getY() + pictoImage.getHeight() / 2);

                            NoCreditDialogFragment noCreditDialogFragment = NoCreditDialogFragment.createDialog(cx, cy);
                            noCreditDialogFragment.show(fragment.getFragmentManager(), null);

                        }

                    } else if (adapter.getLikeStatusForUser(objectId) == MainListAdapter.LikeStatus.MUTUAL) {
                        // Only a MUTUAL status leads here. A tap on FROM_ME matches no branch and
                        // changes nothing.
                        final ParseQuery<User> query = ParseQuery.getQuery(User.class);
                        query.getInBackground(objectId, new GetMatchUserCallback(fragment));
                    }
                }
            }
        }
    }

    /**
     * Opens the chat only when a room exists; no room, an error or a detached fragment does nothing.
     */
    private static class CheckIfMatchGetChatRoomCallback extends WeakReferenceWrapper<MainListFragment> implements GetCallback<ChatRoom> {

        public CheckIfMatchGetChatRoomCallback(MainListFragment mainListFragment) {
            super(mainListFragment);
        }

        @Override
        public void done(ChatRoom object, ParseException e) {

            final MainListFragment fragment = getReference();
            if (fragment != null && fragment.getContext() != null && object != null && e == null) {
                final Intent intent = new Intent(fragment.getContext(), ChatActivity.class);
                intent.putExtra("EXTRA_ROOMID", object.getObjectId());
                fragment.startActivity(intent);
            }
        }
    }

    /**
     * The like status was already changed before saving; a saved like refetches the current user,
     * whose points the server has just changed.
     */
    private static class SaveWinkCallback extends WeakReferenceWrapper<MainListFragment> implements SaveCallback {

        SaveWinkCallback(@NonNull final MainListFragment object) {
            super(object);
        }

        @Override
        public void done(final ParseException e) {
            if (e == null) {
                ParseUser.getCurrentUser().fetchInBackground();
            }
        }
    }

    /**
     * Passes the fetched user to checkIfMatchExist. An error, a null user or a collected fragment
     * stops the chain.
     */
    private static class GetMatchUserCallback extends WeakReferenceWrapper<MainListFragment> implements GetCallback<User> {

        public GetMatchUserCallback(MainListFragment mainListFragment) {
            super(mainListFragment);
        }

        @Override
        public void done(User targetUser, ParseException e) {

            final MainListFragment fragment = getReference();
            if (fragment != null && targetUser != null && e == null) {
                fragment.checkIfMatchExist(targetUser);
            }

        }
    }

    /**
     * Builds a Wink from the current user to the fetched user and saves it in the background. The
     * like event is logged as soon as the save starts, before its result.
     */
    private static class GetUserCallback extends WeakReferenceWrapper<MainListFragment> implements GetCallback<User> {

        public GetUserCallback(MainListFragment mainListFragment) {
            super(mainListFragment);
        }

        @Override
        public void done(User targetUser, ParseException e) {

            final MainListFragment fragment = getReference();
            if (fragment != null && targetUser != null && e == null) {
                Wink wink = new Wink();
                wink.setFromUser(ParseUser.getCurrentUser());
                wink.setToUser(targetUser);
                ParseACL acl = new ParseACL();
                // Only public read is granted on this ACL, so any user's query, such as one on
                // toUser, can see the wink.
                acl.setPublicReadAccess(true);
                wink.setACL(acl);
                wink.saveInBackground(new SaveWinkCallback(fragment));
                ParseApplication.from(fragment.getContext()).getTrackingManager().logEvent("EVENT_MEMBER_LIKE");
            }
        }
    }

    /**
     * Runs on every onResume. With no lastPhoto it opens the first-photo capture. With a photo
     * that BusinessUtils reports as out of date, it opens the out-of-date capture, unless the user
     * is customerCare.
     */
    private static class GetUserLastPhotoDateCallback extends WeakReferenceWrapper<MainListFragment> implements GetCallback<User> {

        public GetUserLastPhotoDateCallback(@NonNull MainListFragment object) {
            super(object);
        }

        @Override
        public void done(User currentUser, ParseException e) {

            final MainListFragment fragment = getReference();
            if (fragment != null && currentUser != null && e == null) {

                if (currentUser.getLastPhoto() == null) {
                    fragment.startCameraCaptureActivityFirstPhoto();
                } else {

                    final Date date = currentUser.getPhotoDate();

                    if (BusinessUtils.isPhotoOutOfDate(date) && !currentUser.getCustomerCare()) {
                        fragment.startCameraCaptureActivityOutOfDate();
                    }
                }
            }

        }
    }
}
