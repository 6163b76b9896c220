/*
 * Shows one member's profile, fetched from Parse by the id in EXTRA_USERID, and lets the viewer
 * like, message or ask that member for a new photo, or, on their own profile, manage photos,
 * credits, settings and a song. The chain runs loadProfile, then GetUserCallback, then setProfile,
 * which starts the photo, Spotify, geocoding, countdown and match or wink lookups; each answer
 * comes back through a weak-reference callback that first checks the activity is still alive. The
 * main photo sits in an ImageSwitcher behind a two-column grid whose top padding leaves it
 * visible, and every grid scroll moves the toolbar, fab, banner and photo parallax in step. The
 * fab stays hidden until isOppositeProcessed and isWinkProcessed are both true, and these are set
 * by separate asynchronous answers that may arrive in either order.
 */
package net.jalvivia.android.fresh.screen.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.Keyframe;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.ViewStubCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Property;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kaaes.spotify.webapi.android.SpotifyCallback;
import kaaes.spotify.webapi.android.SpotifyError;
import kaaes.spotify.webapi.android.models.ArtistSimple;
import kaaes.spotify.webapi.android.models.Image;
import kaaes.spotify.webapi.android.models.Track;

import net.jalvivia.android.fresh.ParseApplication;
import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.managers.CrossLikeManager;
import net.jalvivia.android.fresh.managers.ModerationController;
import net.jalvivia.android.fresh.managers.MultiSelectionController;
import net.jalvivia.android.fresh.managers.SettingsManager;
import net.jalvivia.android.fresh.model.ChatRoom;
import net.jalvivia.android.fresh.model.Notification;
import net.jalvivia.android.fresh.model.Photos;
import net.jalvivia.android.fresh.model.Spotify.MediaPlayerManager;
import net.jalvivia.android.fresh.model.Spotify.OnStateChangedListener;
import net.jalvivia.android.fresh.model.User;
import net.jalvivia.android.fresh.model.Wink;
import net.jalvivia.android.fresh.screen.adapters.BetterProfileAdapter;
import net.jalvivia.android.fresh.screen.dialog.NoCreditDialogFragment;
import net.jalvivia.android.fresh.utils.BlurTransformation;
import net.jalvivia.android.fresh.utils.BusinessUtils;
import net.jalvivia.android.fresh.utils.ColorFilterTransformation;
import net.jalvivia.android.fresh.utils.SizeChangeLinearLayout;
import net.jalvivia.android.fresh.utils.SpotifyCredentialsHandler;
import net.jalvivia.android.fresh.utils.WeakReferenceWrapper;
import net.jalvivia.android.fresh.widget.GridSpacingItemDecorator;

import retrofit.client.Response;

import timber.log.Timber;

public class BetterProfileActivity extends AppCompatActivity implements NoCreditDialogFragment.OnButtonClickListener {

    /**
     * Request code for GalleryActivity; a RESULT_OK answer clears the grid and reloads only the
     * photos, not the whole profile.
     */
    private static final int RC_GALLERY = 69;
    /**
     * Intent extra holding the object id of the member to show; onCreate finishes the activity at
     * once when it is absent.
     */
    public static final String EXTRA_USERID = "EXTRA_USERID";
    /**
     * Divisor used to centre the fab on an edge: placing it at edge minus half its height leaves
     * half above and half below.
     */
    public static final float FLOAT_TWO = 2F;
    /**
     * Age limit in hours for reusing an earlier ask-photo notification; NotificationGetCallback
     * reuses one only when it was updated after now minus this many hours.
     */
    private static final int PEREMTION_NUMBER_HOUR = 24;
    /**
     * Tick period in milliseconds for the expiry countdown, so the text refreshes once a second.
     */
    private static final int COUNT_DOWN_INTERVAL = 1000;
    /**
     * Type value written on notifications created by OnAskPhotoClickListener.
     */
    private static final String NOTIFICATION_ASK_NEW_PHOTO = "PHOTO_UPDATE";
    /**
     * Request code for SpotifySearchActivity; on RESULT_OK the "song" extra holds the chosen track
     * id, which is fetched and shown.
     */
    private static final int NEW_SONG_REQUEST = 1999;
    /**
     * SharedPreferences file that holds the profile view counter updated in onCreate.
     */
    private static final String PREFS_NAME = "preferences";
    /**
     * Request code for SettingsActivity; whatever the result code, age and city are then rebuilt
     * from the current user.
     */
    private static final int SETTINGS_REQUEST_CODE = 1664;
    /**
     * Prefix removed from stored track ids before the Web API call; it is 14 characters long, so
     * fetchSpotifyTrack keeps everything from index 14 on.
     */
    private static final String SPOTIFY_TRACK_SIGNATURE = "spotify:track:";
    /**
     * Only one address is asked of the Geocoder, and only its locality is used.
     */
    private static final int REVERSE_GEOCODING_MAX_RESULT = 1;
    /**
     * Request code used when checkUserPhoto finds the viewer's own photo out of date and opens the
     * camera.
     */
    private final static int CAMERA_REQUEST_CODE = 1665;
    /**
     * Duration in milliseconds shared by the fade and scale toggles, the toolbar elevation change
     * and the fab pop-in.
     */
    private static final int ANIMATION_DURATION = 100;

    /**
     * Full-screen scrim shown during the like animation; its touch listener consumes every touch
     * so nothing beneath reacts until explodeHeartWithIcecream hides it.
     */
    @Bind(R.id.bigScrim) View bigScrim;
    @Bind(R.id.costTextView) TextView costTextView;
    /**
     * Stub for the credits tutorial; inflated at most once, and its click opens the in-app market.
     */
    @Bind(R.id.cooler_tutorial) ViewStubCompat coolerTutorial;
    @Bind(R.id.creditTextView) TextView creditTextView;
    @Bind(R.id.expandedAgeLocationTextView) TextView expandedAgeLocationTextView;
    @Bind(R.id.expandedNameAgeLocationContainer) View expandedNameAgeLocationContainer;
    @Bind(R.id.expandedNameTextView) TextView expandedNameTextView;
    @Bind(R.id.expandedScrim) View expandedScrim;
    @Bind(R.id.expiresInTimerContainer) View expiresInTimerContainer;
    @Bind(R.id.fab) FloatingActionButton fab;
    /**
     * Stub shared by the first-visit and ask-refresh tutorials; once inflated it has no parent, so
     * only one of the two ever appears.
     */
    @Bind(R.id.fab_tutorial) ViewStubCompat fabTutorial;
    /**
     * Wave overlay shown only while the last photo's freezerCount is below the configured limit;
     * its image changes when the toolbar collapses or expands.
     */
    @Bind(R.id.freezedWaveView) ImageView freezedWaveView;
    @Bind(R.id.likesYouTextView) TextView likesYouTextView;
    @Bind(R.id.mainPhotoContainer) View mainPhotoContainer;
    @Bind(R.id.mainPhotoImageSwitcher) ImageSwitcher mainPhotoImageSwitcher;
    @Bind(R.id.mainPhotoLoader) View mainPhotoLoader;
    /**
     * Container above the grid holding the likes-you banner and Spotify block; its size changes
     * redo the grid padding, and its layout transitions move the fab.
     */
    @Bind(R.id.movingContainer) SizeChangeLinearLayout movingContainer;
    @Bind(R.id.navigationToolbar) Toolbar navigationToolbar;
    @Bind(R.id.navigationToolbarContainer) View navigationToolbarContainer;
    /**
     * Bar that starts at the bottom edge of the main photo and slides up to the top of the screen
     * as the grid scrolls.
     */
    @Bind(R.id.palmtreeToolbarContainer) View palmtreeToolbarContainer;
    @Bind(R.id.perichedImageView) ImageView perishedImageView;
    @Bind(R.id.photosRecyclerView) RecyclerView photosRecyclerView;
    /**
     * View behind the status bar; its height is set to the top inset and its alpha goes from 0 to
     * 1 as the bar rises.
     */
    @Bind(R.id.statusBarBackgroundView) View statusBarBackgroundView;
    @Bind(R.id.countdownTitleTextView) TextView countdownTitleTextView;
    @Bind(R.id.countdownTextView) TextView countdownTextView;
    @Bind(R.id.stub_spotify) ViewStubCompat spotifyStubView;
    @Bind(R.id.toolbarAgeLocationTextView) TextView toolbarAgeLocationTextView;
    @Bind(R.id.toolbarNameAgeLocationContainer) View toolbarNameAgeLocationContainer;
    @Bind(R.id.toolbarNameTextView) TextView toolbarNameTextView;
    //region Dimensions

    @DimenRes @BindDimen(R.dimen.grid_spacing) int defaultMargin;
    /**
     * Pixel size of default_margin, used as the bar's translationZ once grid content slides
     * beneath it (Lollipop and later).
     */
    @DimenRes @BindDimen(R.dimen.default_margin) int standardToolbarElevation;
    //endregion
    SharedPreferences settings;
    /**
     * Count read before the increment in onCreate, so it holds the number of earlier views, not
     * counting this one.
     */
    int mProfileViewCount;
    private BetterProfileAdapter betterProfileAdapter;
    /**
     * Slideshow counter; startMorphing takes it modulo photo count plus one, so it starts at 1 to
     * show the first grid photo first, and 0 stands for the main image.
     */
    private int indexPhoto = 1;
    /**
     * Set once the "likes you" side is settled (no opposite wink, banner transition ended, or a
     * match); showFabIfPossible needs this and isWinkProcessed.
     */
    private boolean isOppositeProcessed;
    /**
     * Set once the viewer's own like state is known or a match is found; the other half of the
     * fab's reveal condition.
     */
    private boolean isWinkProcessed;
    /**
     * Chat room found between the two members, or null; a non-null value selects the mutual-match
     * banner text.
     */
    private ChatRoom chatRoom;
    /**
     * Whether the bar is above the status bar height, so the collapse and expand toggles run once
     * per crossing instead of on every scroll step.
     */
    private boolean isToolbarCollapsed = false;
    /**
     * Whether the raised elevation is applied, so the translationZ animation runs only when the
     * state flips.
     */
    private boolean isToolbarRaised = false;
    /**
     * Cleared by the first call to explodeHeartWithIcecream, so the heartbeat end and the wink
     * save callback do not both run the burst.
     */
    private boolean shouldExplodeHeart = true;
    /**
     * Bar translation at the top of the grid, the main photo height minus the bar height;
     * scrolling clamps the bar between 0 and this value.
     */
    private float maxToolbarTranslationY;
    /**
     * Starting translation of the expanded name block, one bar height above the bar's starting
     * position.
     */
    private int expandedContainerMaxTranslationY;
    /**
     * Expiry countdown; kept so a profile reload and onDestroy can cancel it.
     */
    private CountDownTimer countDownTimer;

    /**
     * Runs the delayed slideshow steps; setPhotos clears all of its pending callbacks before
     * restarting the slideshow.
     */
    Handler handler = new Handler();
    private CrossLikeManager crossLikeManager;
    private SettingsManager settingsManager;

    private ModerationController moderationController;
    private User user;
    /**
     * Like cost from the configuration, shown in costTextView and used, negated, as the particle
     * count of the like burst.
     */
    private int likeCost;

    /**
     * A tap on the main photo area counts as a click only when the finger moved less than this in
     * both axes.
     */
    private int scaledTouchSlop;

    /**
     * Configuration flag; when false startMorphing does nothing and the main photo stays fixed.
     */
    private boolean useMorphing = false;
    /**
     * Kept as a field so onDestroy can remove the same listener from the grid.
     */
    private RecyclerView.OnScrollListener scrollListener;
    private MultiSelectionController multiSelectionController;
    private String userId;
    /**
     * Null until the Spotify stub is inflated, so it also marks whether inflateSpotifyView has
     * already run.
     */
    private View spotifyLayout;
    /**
     * Set by showProfileTutorial; when the Spotify block later appears, this container is placed
     * again above the grid.
     */
    private View listTutoContainer;
    private ImageView spotifySongImage;
    private TextView spotifySongTitle;
    private TextView spotifySongDescription;
    private ImageView songPlayerControl;
    /**
     * Shared player from ParseApplication, null until launchSpotifyPlayer runs, which is why every
     * player helper checks it first.
     */
    private MediaPlayerManager mediaPlayerManager;
    private OnStateChangedListener mediaStateChangedListener;
    /**
     * Used for playback when no Spotify token is stored.
     */
    private String currentSpotifyPreviewUrl;
    /**
     * Used for playback when a Spotify token is stored.
     */
    private String currentSpotifyFullUrl;
    /**
     * onResume sets it to true; opening the gallery sets it to false so onPause leaves the song
     * playing while the gallery is shown.
     */
    private boolean shouldStopMusic;
    private ImageView spotifyLogoImage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_better_profile);
        ButterKnife.bind(this);
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Get the profile view count...
        mProfileViewCount = settings.getInt("profileViewCount", 0);
        // Increment the view count...
        int newProfileCount = mProfileViewCount + 1;
        // Use SharedPreferences.Editor to store new count in the
        // SharedPreferences...
        settings.edit().putInt("profileViewCount", newProfileCount).apply();
        // Touch slop scaled to this device's density, read once for PhotoClickTouchListener.
        scaledTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        Timber.d("TouchSlop : %1s", scaledTouchSlop);

        settingsManager = new SettingsManager(this);
        crossLikeManager = new CrossLikeManager(this);

        // The configuration is loaded synchronously when needed, because likeCost and useMorphing
        // are read from it on the very next lines.
        if (BusinessUtils.configuration == null) {
            BusinessUtils.loadConfigurationNotAsync();
        }
        likeCost = BusinessUtils.configuration.getLikeCost();
        useMorphing = BusinessUtils.configuration.getUseMorphing();


        // The id drives loadProfile and both gallery launches; returning after finish keeps the
        // rest of the setup from running without a profile.
        userId = getIntent().getStringExtra(EXTRA_USERID);

        if (userId == null) {
            finish();
            return;
        }

        // Builds each of the switcher's two child views full-size with centre crop, so switching
        // images never changes the layout.
        mainPhotoImageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView imageView = new ImageView(BetterProfileActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                imageView.setLayoutParams(params);
                return imageView;
            }
        });

        // Two-column staggered grid; this gap strategy lets the layout move items between columns
        // to close gaps when heights differ.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        photosRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        photosRecyclerView.addItemDecoration(new GridSpacingItemDecorator(defaultMargin));
        multiSelectionController = new MultiSelectionController();
        // Selection mode: the first selected photo adds a delete action, hides the credit on the
        // own profile, fades the toolbar from transparent to white and the status bar view to
        // opaque over 200 ms, and tints the back icon; clearing the selection undoes this.
        multiSelectionController.setOnSelectionStateListener(new MultiSelectionController.OnSelectionStateListener() {
            // Both colours are read once, when the listener is built, and reused on every state
            // change.
            final int white = ContextCompat.getColor(BetterProfileActivity.this, android.R.color.white);
            final int transparent = ContextCompat.getColor(BetterProfileActivity.this, android.R.color.transparent);

            @Override
            public void onSelectionStateChanged(boolean hasSelectedItems) {
                Menu menu = navigationToolbar.getMenu();
                if (hasSelectedItems) {
                    MenuItem delete = menu.add(Menu.NONE, R.id.menu_item_delete_profile, Menu.NONE, "delete");
                    Drawable deleteIcon = DrawableCompat.wrap(ContextCompat.getDrawable(BetterProfileActivity.this, R.drawable.ic_delete_black_24dp));
                    int iconColor = ContextCompat.getColor(BetterProfileActivity.this, R.color.headerTurquoisePressed);
                    DrawableCompat.setTint(deleteIcon, iconColor);
                    delete.setIcon(deleteIcon);
                    delete.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    if (isMeProfile()) {
                        creditTextView.setVisibility(View.GONE);
                    }
                    int startColor = ContextCompat.getColor(BetterProfileActivity.this, android.R.color.white);
                    ValueAnimator colorAnimator = getColorAnimator(transparent, startColor);
                    // The status bar view fades from its current alpha, so it does not jump when
                    // it is already partly visible from scrolling.
                    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(statusBarBackgroundView, View.ALPHA, statusBarBackgroundView.getAlpha(), 1.0F);
                    AnimatorSet transitionAnimator = new AnimatorSet();
                    transitionAnimator.setDuration(200L);
                    transitionAnimator.playTogether(colorAnimator, alphaAnimator);
                    transitionAnimator.start();

                    Drawable navigationIcon = navigationToolbar.getNavigationIcon();
                    if (navigationIcon != null) {
                        Drawable navigationWrapped = DrawableCompat.wrap(navigationIcon);
                        DrawableCompat.setTint(navigationWrapped, iconColor);
                        navigationToolbar.setNavigationIcon(navigationWrapped);
                    }
                } else {

                    //return to standard mode for navigation bar
                    menu.removeItem(R.id.menu_item_delete_profile);
                    if (isMeProfile()) {
                        creditTextView.setVisibility(View.VISIBLE);
                    }
                    ValueAnimator colorAnimator = getColorAnimator(white, transparent);
                    colorAnimator.setDuration(200L);
                    colorAnimator.start();

                    Drawable navigationIcon = navigationToolbar.getNavigationIcon();
                    if (navigationIcon != null) {
                        Drawable navigationWrapped = DrawableCompat.wrap(navigationIcon);
                        DrawableCompat.setTint(navigationWrapped, Color.WHITE);
                        navigationToolbar.setNavigationIcon(navigationWrapped);
                    }
                }
            }

            @NonNull
            private ValueAnimator getColorAnimator(int fromColor, int toColor) {
                ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
                colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int color = (int) animation.getAnimatedValue();
                        navigationToolbar.setBackgroundColor(color);
                    }
                });
                return colorAnimator;
            }
        });

        betterProfileAdapter = new BetterProfileAdapter();
        betterProfileAdapter.setMultipleSelectionController(multiSelectionController);
        // While a selection exists a tap also toggles selection; otherwise the gallery opens at
        // position + 1, because gallery index 0 is the main photo opened by
        // PhotoClickTouchListener.
        betterProfileAdapter.setOnPhotoActionListener(new BetterProfileAdapter.OnPhotoActionListener() {
                                                          @Override
                                                          public void onPhotoClick(View view, int position) {
                                                              if (multiSelectionController.hasSelectedItems()) {
                                                                  onPhotoLongClick(view, position);
                                                              } else {
                                                                  shouldStopMusic = false;
                                                                  GalleryActivity.startForResult(BetterProfileActivity.this, userId, position + 1, RC_GALLERY);
                                                              }

                                                          }

                                                          @Override
                                                          public void onPhotoLongClick(View view, int adapterPosition) {
                                                              onPhotoSelectedForDeletion(view, adapterPosition);
                                                          }
                                                      }
        );
        photosRecyclerView.setAdapter(betterProfileAdapter);

        // Starts the asynchronous chain; nothing profile-specific is shown until setProfile runs
        // on the main thread.
        loadProfile();



        // Runs once: it removes itself, sizes the status bar view from the top inset, then lets
        // the view apply the insets by default.
        ViewCompat.setOnApplyWindowInsetsListener(navigationToolbarContainer, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                ViewCompat.setOnApplyWindowInsetsListener(navigationToolbarContainer, null);
                // Status bar height is the top system window inset
                int systemWindowInsetTop = insets.getSystemWindowInsetTop();
                prepareStatusBarBackgroundView(systemWindowInsetTop);
                ViewCompat.onApplyWindowInsets(v, insets);
                return insets;
            }
        });
        // Before Lollipop the inset callback is not relied on, and the container's top padding at
        // first draw is used as the status bar height instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            navigationToolbarContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    navigationToolbarContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                    prepareStatusBarBackgroundView(navigationToolbarContainer.getPaddingTop());
                    return true;
                }
            });
        }
        Drawable backDrawable = ContextCompat.getDrawable(this, R.drawable.back);
        navigationToolbar.setNavigationIcon(backDrawable);
        navigationToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Menu clicks go to moderation first; the || means the deletion handler runs only when
        // moderation did not handle the item.
        moderationController = new ModerationController(navigationToolbar);
        navigationToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return moderationController.onMenuItemClick(item) || onPictureDeletionItemClick(item);
            }
        });

        // Runs once, at the first draw, when the main photo's height is known. With a photo 900 px
        // tall and a bar 150 px tall: the grid is padded by 900, the bar goes to 750, the expanded
        // block to 600, the scrim to 450, and the fab is centred on the photo's bottom edge.
        mainPhotoImageSwitcher.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mainPhotoImageSwitcher.getViewTreeObserver().removeOnPreDrawListener(this);
                photosRecyclerView.setPadding(0, mainPhotoImageSwitcher.getHeight(), 0, 0);

                int palmTreeTranslation = mainPhotoImageSwitcher.getHeight() - palmtreeToolbarContainer.getHeight();
                maxToolbarTranslationY = palmTreeTranslation;
                palmtreeToolbarContainer.setTranslationY(palmTreeTranslation);

                expandedContainerMaxTranslationY = palmTreeTranslation - palmtreeToolbarContainer.getHeight();
                expandedNameAgeLocationContainer.setTranslationY(expandedContainerMaxTranslationY);
                expandedScrim.setTranslationY(expandedContainerMaxTranslationY - palmtreeToolbarContainer.getHeight());
                fab.setTranslationY(mainPhotoImageSwitcher.getHeight() - fab.getHeight() / FLOAT_TWO);
                // The fab stays hidden until the match and wink checks call showFab or
                // showFabIfPossible.
                fab.setVisibility(View.GONE);
                isToolbarCollapsed = false;
                isToolbarRaised = false;
                movingContainer.setTranslationY(photosRecyclerView.getPaddingTop());
                return true;
            }
        });

        // Only acts if the layout defines a LayoutTransition; the banner's arrival pushes the fab
        // down by the banner height, and its removal puts the fab back on the photo edge.
        if (movingContainer.getLayoutTransition() != null) {
            movingContainer.getLayoutTransition().addTransitionListener(new LayoutTransition.TransitionListener() {
                @Override
                public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {

                }

                @Override
                public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                    if (view == likesYouTextView) {
                        if (transitionType == LayoutTransition.APPEARING) {
                            fab.setTranslationY(fab.getTranslationY() + likesYouTextView.getHeight());
                        } else if (transitionType == LayoutTransition.DISAPPEARING) {
                            fab.setTranslationY(mainPhotoImageSwitcher.getHeight() - fab.getHeight() / FLOAT_TWO);
                        }
                        // The end of the banner's transition settles the "likes you" side, so the
                        // fab can appear once the like state is known too.
                        isOppositeProcessed = true;
                        showFabIfPossible();
                    }
                }
            });
        }

        // A zero height is ignored; otherwise the grid is padded by photo plus container, the bar
        // is repositioned, and the scroll is posted to run after this layout pass.
        movingContainer.setOnSizedChangedListener(new SizeChangeLinearLayout.OnSizedChangedListener() {
            @Override
            public void onSizeChanged() {
                if (movingContainer.getHeight() != 0) {
                    photosRecyclerView.setPadding(0, mainPhotoImageSwitcher.getHeight() + movingContainer.getHeight(), 0, 0);
                    scrollPalmTreeToolbar();
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Scrolling by minus the padding top is enough to bring the grid back
                            // to its start after the padding grew.
                            photosRecyclerView.smoothScrollBy(0, -photosRecyclerView.getPaddingTop());
                        }
                    });
                }
            }
        });

        // Every scroll step first moves the bar and its followers, then applies the photo parallax
        // for the same dy.
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollPalmTreeToolbar();
                parallaxScrollMainPhoto(dy);
            }
        };

        photosRecyclerView.addOnScrollListener(scrollListener);
        // Lets taps on the main photo, which shows through the grid's top padding, open the
        // gallery.
        photosRecyclerView.setOnTouchListener(new PhotoClickTouchListener());

        bigScrim.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Shows the like cost; the view stays hidden until animateCostTextView shows it after a
        // like.
        costTextView.setText(String.valueOf(likeCost));
    }

    /**
     * Runs on every start, and again after each activity result, so an out-of-date own photo sends
     * the viewer to the camera.
     */
    @Override protected void onStart() {
        super.onStart();
        checkUserPhoto();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == NEW_SONG_REQUEST) {
            if (resultCode == RESULT_OK) {
                String trackId = data.getStringExtra("song");
                fetchSpotifyTrack(trackId);
            }
        } else if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                if (user != null && user.getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
                    // The reload adds the photos again, so the grid is emptied first.
                    betterProfileAdapter.getPhotoList().clear();
                    betterProfileAdapter.notifyDataSetChanged();
                    loadProfile();
                }
            }
        } else if (requestCode == SETTINGS_REQUEST_CODE) {
            // Rebuilt from the current user, not from the loaded copy, because SettingsActivity
            // may have changed age or location.
            setUserAgeAndCity((User) ParseUser.getCurrentUser());
        } else if (requestCode == RC_GALLERY && resultCode == RESULT_OK) {
            betterProfileAdapter.getPhotoList().clear();
            betterProfileAdapter.notifyDataSetChanged();
            loadPhotos(user);
        }
        checkUserPhoto();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Own and other profiles log different screen names.
        if (isMeProfile()) {
            ParseApplication.from(this).getTrackingManager().logScreenView("SCREEN_MEMBER_ME_DETAIL");
        } else {
            ParseApplication.from(this).getTrackingManager().logScreenView("SCREEN_MEMBER_DETAIL");
        }
        // user is null on the first resume, since loading is asynchronous; setupFabForOtherProfile
        // runs the first check, and later resumes re-run it to pick up matches made elsewhere.
        if (user != null) {
            if (!isMeProfile()) {
                checkIfMatchExist();
            }
        }

        // Reset here so any pause counts as stopping the music unless the gallery was opened in
        // between.
        shouldStopMusic = true;
        resumePlayer();
    }

    @Override
    protected void onPause() {
        // The player is handled before the superclass pause.
        stopPlayer();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the selected positions into the saved state so the selection can be rebuilt after
        // recreation.
        multiSelectionController.save(outState);
    }

    @Override protected void onDestroy() {
        // Removes the scroll listener, stops the countdown, and releases the shared player.
        photosRecyclerView.removeOnScrollListener(scrollListener);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves selection mode; only without a selection does it close the screen.
        if (multiSelectionController.hasSelectedItems()) {
            multiSelectionController.clearSelection();
            betterProfileAdapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Ignores empty lists and a closing activity; non-Photos rows are dropped, the rest are
     * appended, and the slideshow restarts with the new list.
     */
    public void setPhotos(@NonNull List<ParseObject> photos) {
        if (!isFinishing() && !isDestroyed() && photos.size() > 0) {
            List<Photos> photoList = new ArrayList<>();
            for (ParseObject object : photos) {
                if (object instanceof Photos) {
                    photoList.add((Photos) object);
                }
            }
            betterProfileAdapter.getPhotoList().addAll(photoList);
            // A reload restarts the slideshow, so the step still pending from the earlier one goes.
            handler.removeCallbacksAndMessages(null);
            startMorphing();
            // Items are reported as inserted from position 0, which matches the grid only when the
            // list was empty before, as the callers make sure.
            betterProfileAdapter.notifyItemRangeInserted(0, photoList.size());
        }
    }

    /**
     * Picks the next slide: with 3 photos, indexPhoto 1, 2, 3 give grid photos 0, 1, 2, then 4
     * gives 0, the main image, and 5 starts over at grid photo 0.
     */
    private void startMorphing() {
        if (betterProfileAdapter.getPhotoList().size() != 0 && useMorphing) {
            int index = indexPhoto % (betterProfileAdapter.getPhotoList().size() + 1);
            String url = "";
            if (index > 0) {
                Photos photo = betterProfileAdapter.getPhotoList().get(index - 1);
                // A null entry ends the slideshow, since no further step is scheduled.
                if (photo == null) {
                    return;
                }
                url = photo.getImage().getUrl();
            } else {
                url = user.getMainImage().getUrl();
            }
            final String photoUrl = url;
            // Each switch is scheduled 1000 ms later; DrawableImageSwitcherTarget bumps indexPhoto
            // and calls back here once the image is set, so the slideshow keeps running while the
            // activity is neither finishing nor destroyed.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (!BetterProfileActivity.this.isFinishing()
                            && !BetterProfileActivity.this.isDestroyed()) {
                        Glide.with(BetterProfileActivity.this)
                            .load(photoUrl)
                            .into(new DrawableImageSwitcherTarget(BetterProfileActivity.this, mainPhotoImageSwitcher));
                    }
                }
            }, 1000);
        }
    }

    /**
     * Buy button of NoCreditDialogFragment; goes to the same market screen as the credits
     * tutorial.
     */
    @Override
    public void onBuyClick() {
        showInappBilling();
    }

    /**
     * Saves a publicly readable Wink from the viewer to this member and records the id for
     * cross-likes; the heartbeat starts at once without waiting for the save.
     */
    void likeProfile() {
        Wink wink = new Wink();
        wink.setFromUser(ParseUser.getCurrentUser());
        wink.setToUser(user);
        ParseACL acl = new ParseACL();
        acl.setPublicReadAccess(true);
        wink.setACL(acl);
        wink.saveInBackground(new SaveWinkCallback(this));
        crossLikeManager.addUserIdToCrossLike(user.getObjectId());

        startHeartbeatAnimation();
        ParseApplication.from(this).getTrackingManager().logEvent("EVENT_MEMBER_LIKE");
    }

    /**
     * Also bound to the credits tutorial, so tapping it hides the tutorial and opens the market
     * with request code 10.
     */
    @OnClick(R.id.cooler_tutorial)
    void showInappBilling() {
        hideTutorial(coolerTutorial);
        startActivityForResult(new Intent(getApplicationContext(), InAppMarketActivity.class), 10);
    }

    /**
     * Selected positions are sorted from highest to lowest, so removing one never shifts a
     * position still to come; with [1, 4] the photo at 4 goes first, then 1.
     */
    private boolean onPictureDeletionItemClick(MenuItem item) {
        boolean handled;
        if (item.getItemId() == R.id.menu_item_delete_profile) {
            List<Integer> allSelectedPosition = multiSelectionController.getAllSelectedPosition();
            Collections.sort(allSelectedPosition, Collections.reverseOrder());
            List<Photos> photoList = betterProfileAdapter.getPhotoList();
            for (Integer positionToDelete : allSelectedPosition) {
                Photos photos = photoList.get(positionToDelete);
                // Each server delete runs in the background while the list and grid update at
                // once, without waiting for the result.
                photos.deleteInBackground();
                photoList.remove(photos);
                betterProfileAdapter.notifyItemRemoved(positionToDelete);
            }
            multiSelectionController.clearSelection();
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Toggles the position, then restyles the tapped holder directly rather than rebinding the
     * grid.
     */
    private void onPhotoSelectedForDeletion(View view, int position) {
        multiSelectionController.toggle(position);
        BetterProfileAdapter.BetterPhotoViewHolder photoHolder = (BetterProfileAdapter.BetterPhotoViewHolder) photosRecyclerView.getChildViewHolder(view);
        photoHolder.switchSelectedStyle(multiSelectionController.isSelected(position));
    }

    private void checkUserPhoto() {
        // Checks the viewer's own photo date, not the shown member's.
        Date photoDate = ((User) ParseUser.getCurrentUser()).getPhotoDate();
        if (BusinessUtils.isPhotoOutOfDate(photoDate)) {
            CameraCaptureActivity.startForResultPhotoOutOfDate(this, CAMERA_REQUEST_CODE);
        }
    }

    /**
     * The view starts transparent; scrollPalmTreeToolbar raises its alpha as the bar climbs toward
     * it.
     */
    private void prepareStatusBarBackgroundView(int systemWindowInsetTop) {
        ViewGroup.LayoutParams layoutParams = statusBarBackgroundView.getLayoutParams();
        layoutParams.height = systemWindowInsetTop;
        statusBarBackgroundView.setLayoutParams(layoutParams);
        statusBarBackgroundView.setAlpha(0F);
    }

    /**
     * The scrim blocks touches and the fab is disabled for the whole beat, and both scale axes
     * share one keyframe curve over 1500 ms.
     */
    private void startHeartbeatAnimation() {
        bigScrim.setVisibility(View.VISIBLE);
        fab.setEnabled(false);
        final PropertyValuesHolder pvhScaleX = buildHeartbeatValueHolder(View.SCALE_X);
        PropertyValuesHolder pvhScaleY = buildHeartbeatValueHolder(View.SCALE_Y);
        ObjectAnimator heartBeatAnimator = ObjectAnimator.ofPropertyValuesHolder(fab, pvhScaleX, pvhScaleY);
        heartBeatAnimator.setDuration(1500L);
        heartBeatAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (shouldExplodeHeart) {
                    explodeHeartWithIcecream();
                }
            }
        });
        heartBeatAnimator.start();
    }

    /**
     * Each keyframe is a step times 0.048 for its fraction and 1 plus an amplitude times 0.04 for
     * its scale; step 6 gives fraction 0.288 and scale 1.36, step 8 gives 0.384 and 0.76, and from
     * step 15 on the scale holds at 1.
     */
    private PropertyValuesHolder buildHeartbeatValueHolder(Property prop) {
        float durationScale = 0.048F;
        float heightScale = 0.04F;
        return PropertyValuesHolder.ofKeyframe(prop,
                                               Keyframe.ofFloat(0.0F * durationScale, 0.0F * heightScale + 1F),
                                               Keyframe.ofFloat(4.0F * durationScale, 0.0F * heightScale + 1F),
                                               Keyframe.ofFloat(6.0F * durationScale, 9.0F * heightScale + 1F),
                                               Keyframe.ofFloat(8.0F * durationScale, -6.0F * heightScale + 1F),
                                               Keyframe.ofFloat(9.0F * durationScale, 2.0F * heightScale + 1F),
                                               Keyframe.ofFloat(10.0F * durationScale, 3.0F * heightScale + 1F),
                                               Keyframe.ofFloat(11.0F * durationScale, 4.0F * heightScale + 1F),
                                               Keyframe.ofFloat(12.0F * durationScale, 7.0F * heightScale + 1F),
                                               Keyframe.ofFloat(13.0F * durationScale, 9.0F * heightScale + 1F),
                                               Keyframe.ofFloat(14.0F * durationScale, 2.0F * heightScale + 1F),
                                               Keyframe.ofFloat(15.0F * durationScale, 0.0F * heightScale + 1F),
                                               Keyframe.ofFloat(25.0F * durationScale, 0.0F * heightScale + 1F));
    }

    /**
     * Grows the fab to 1.2 over 300 ms; at the end, a fab less than two heights from the top sends
     * the cost text down and uses angles 70 to 110, otherwise the text goes up with angles 250 to
     * 290.
     */
    private void explodeHeartWithIcecream() {
        shouldExplodeHeart = false;
        fab.animate()
            .setDuration(300L)
            .scaleX(1.2F)
            .scaleY(1.2F)
            .setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    boolean shouldAnimUp = fab.getY() - (fab.getHeight() * FLOAT_TWO) < 0;
                    animateCostTextView(shouldAnimUp);
                    disableFab();
                    final int angleStart = shouldAnimUp ? 70 : 250;
                    final int angleEnd = shouldAnimUp ? 110 : 290;

                    // The particle count is the negated like cost; oneShot emits the burst from
                    // the fab.
                    new ParticleSystem(BetterProfileActivity.this, -likeCost, R.drawable.glace, 1000)
                        .setSpeedModuleAndAngleRange(0.3F, 0.6F, angleStart, angleEnd)
                        .setRotationSpeed(10)
                        .setAcceleration(0.0001f, 270)
                        .setFadeOut(2000, new AccelerateInterpolator(2))
                        .oneShot(fab, 5);
                    // The fab shrinks back to normal and its listener is cleared, so this end
                    // callback does not run again on that animation.
                    fab.animate()
                        .setDuration(300L)
                        .scaleX(1F)
                        .scaleY(1F)
                        .setListener(null);
                    bigScrim.setVisibility(View.GONE);
                }
            });
    }

    /**
     * Waits for the first draw so the text has a size, then centres it on the fab; with the fab at
     * y 800 and 56 px tall and the text 40 px tall it starts at 808 and travels 112 px.
     */
    private void animateCostTextView(final boolean shouldAnimUp) {
        costTextView.setVisibility(View.VISIBLE);
        costTextView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                costTextView.getViewTreeObserver().removeOnPreDrawListener(this);
                int fabHeight = fab.getHeight();
                costTextView.setTranslationY(fab.getY() + fabHeight / 2 - costTextView.getHeight() / 2);
                costTextView.setTranslationX(fab.getX() + fab.getWidth() / 2 - costTextView.getWidth() / 2);
                costTextView.setAlpha(0F);
                float translationYGoal = costTextView.getTranslationY() - 2 * fabHeight;
                if (shouldAnimUp) {
                    translationYGoal = costTextView.getTranslationY() + 2 * fabHeight;
                }
                ObjectAnimator translationY = ObjectAnimator.ofFloat(costTextView, View.TRANSLATION_Y, costTextView.getTranslationY(), translationYGoal)
                                                            .setDuration(1000L);
                translationY.setInterpolator(new AccelerateDecelerateInterpolator());

                ObjectAnimator alphaIn = ObjectAnimator.ofFloat(costTextView, View.ALPHA, 0F, 1F)
                                                       .setDuration(250L);
                ObjectAnimator alphaOut = ObjectAnimator.ofFloat(costTextView, View.ALPHA, 1F, 0F)
                                                        .setDuration(250L);
                // The fade-out starts 500 ms after the 250 ms fade-in ends, at 750 ms, so it
                // finishes with the 1000 ms move.
                alphaOut.setStartDelay(500L);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(translationY).with(alphaIn);
                animatorSet.play(alphaOut).after(alphaIn);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        costTextView.setVisibility(View.GONE);
                    }
                });
                animatorSet.start();
                return true;
            }
        });

    }

    /**
     * Acts only while adapter item 0 is the first child on screen; with its top at 1100, a bar of
     * 150, a container of 200 and an 8 px margin the bar goes to 742, clamped between 0 and the
     * max.
     */
    private void scrollPalmTreeToolbar() {
        View firstChild = photosRecyclerView.getChildAt(0);
        if (photosRecyclerView.getChildAdapterPosition(firstChild) == 0) {
            int firstChildTop = firstChild.getTop();
            int newTranslationY = firstChildTop - (palmtreeToolbarContainer.getHeight() + movingContainer.getHeight()) - defaultMargin;
            if (newTranslationY >= 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (isToolbarRaised) {
                        palmtreeToolbarContainer.animate()
                                                .setDuration(ANIMATION_DURATION)
                                                .translationZ(0F);
                        isToolbarRaised = false;
                    }
                }

                float constrainedTranslationY = constrain(newTranslationY, 0.0F, maxToolbarTranslationY);
                float currentTranslationY = palmtreeToolbarContainer.getTranslationY();
                palmtreeToolbarContainer.setTranslationY(constrainedTranslationY);
                // The fraction runs from 0 with the bar at the max to 1 with the bar at 0; with a
                // max of 750 and the bar at 375 the status bar view is half opaque.
                float fraction = (-constrainedTranslationY / (maxToolbarTranslationY) + 1);
                if (!multiSelectionController.hasSelectedItems()) {
                    statusBarBackgroundView.setAlpha(fraction);
                }
                // The fab moves by the bar's change in position, so it stays at the same offset
                // from the bar.
                float dTranslationY = constrainedTranslationY - currentTranslationY;
                fab.setTranslationY(fab.getTranslationY() + dTranslationY);
            } else {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (!isToolbarRaised) {
                        palmtreeToolbarContainer.animate()
                                                .setDuration(ANIMATION_DURATION)
                                                .translationZ(standardToolbarElevation);
                        isToolbarRaised = true;
                    }
                }
                palmtreeToolbarContainer.setTranslationY(0);
                statusBarBackgroundView.setAlpha(1F);
                fab.setTranslationY(palmtreeToolbarContainer.getHeight() - fab.getHeight() / FLOAT_TWO + likesYouTextView.getHeight());
            }
            // The expanded name block sits one bar height above the bar and its scrim two bar
            // heights above, so both scroll off with it.
            expandedNameAgeLocationContainer.setTranslationY(palmtreeToolbarContainer.getTranslationY() - palmtreeToolbarContainer.getHeight());
            expandedScrim.setTranslationY(palmtreeToolbarContainer.getTranslationY() - palmtreeToolbarContainer.getHeight() * 2);

            // The moving container stays just above the first grid row, with the margin between
            // them.
            movingContainer.setTranslationY(firstChildTop - movingContainer.getHeight() - defaultMargin);

            // The comparisons are strict, so a bar exactly at the status bar height keeps its
            // state; collapsing swaps the timer for the name in the toolbar and hides the credit
            // and fab.
            if (!isToolbarCollapsed && palmtreeToolbarContainer.getTranslationY() < statusBarBackgroundView.getHeight()) {
                togglePalmTreeInnerView(toolbarNameAgeLocationContainer, true);
                togglePalmTreeInnerView(expiresInTimerContainer, false);
                toggleCreditView(creditTextView, false);
                toggleLikeFab(false);
                isToolbarCollapsed = true;
                freezedWaveView.setImageResource(R.drawable.profilevaguefreezetop);
            } else if (isToolbarCollapsed && palmtreeToolbarContainer.getTranslationY() > statusBarBackgroundView.getHeight()) {
                togglePalmTreeInnerView(toolbarNameAgeLocationContainer, false);
                togglePalmTreeInnerView(expiresInTimerContainer, true);
                toggleCreditView(creditTextView, true);
                toggleLikeFab(true);
                isToolbarCollapsed = false;
                freezedWaveView.setImageResource(R.drawable.profilevaguefreeze);
            }
        }
    }

    /**
     * Only the own profile has a credit view, and selection mode already hides it, so scrolling
     * must not bring it back then.
     */
    private void toggleCreditView(View creditView, boolean shouldShow) {
        if (isMeProfile() && !multiSelectionController.hasSelectedItems()) {
            togglePalmTreeInnerView(creditView, shouldShow);
        }
    }

    /**
     * The photo moves up half as far as the grid scrolled (integer division, so dy 3 moves 1) and
     * is capped at 0 so it never moves below where it started.
     */
    private void parallaxScrollMainPhoto(int dy) {
        float newTranslationY = mainPhotoContainer.getTranslationY() - dy / 2;
        mainPhotoContainer.setTranslationY(constrain(newTranslationY, newTranslationY, 0F));
    }

    /**
     * Fading in starts from alpha 0 and clears the animator's listener, so the GONE listener a
     * hide may have left does not fire when the fade-in ends.
     */
    private void togglePalmTreeInnerView(final View view, final boolean shouldShow) {
        if (shouldShow) {
            view.setVisibility(View.VISIBLE);
            view.setAlpha(0F);
            view.animate()
                .setDuration(ANIMATION_DURATION)
                .alpha(1F)
                .setListener(null);
        } else {
            view.animate()
                .setDuration(ANIMATION_DURATION)
                .alpha(0F)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.GONE);
                    }
                });
        }
    }

    /**
     * Showing pops the fab from scale 0 with an overshoot; hiding shrinks it and sets it GONE once
     * the shrink ends.
     */
    private void toggleLikeFab(boolean shouldShow) {
        if (shouldShow) {
            fab.setVisibility(View.VISIBLE);
            fab.setScaleX(0F);
            fab.setScaleY(0F);
            fab.animate()
               .scaleX(1F)
               .scaleY(1F)
               .setDuration(ANIMATION_DURATION)
               .setInterpolator(new OvershootInterpolator())
               .setListener(null);
        } else {
            fab.animate()
               .setDuration(ANIMATION_DURATION)
               .scaleY(0F)
               .scaleX(0F)
               .setInterpolator(new AccelerateInterpolator())
               .setListener(new AnimatorListenerAdapter() {
                   @Override
                   public void onAnimationEnd(Animator animation) {
                       fab.setVisibility(View.GONE);
                   }
               });
        }
    }

    /**
     * lastPhoto is included in the query because setProfile reads its freezerCount; the result
     * reaches setProfile through GetUserCallback.
     */
    private void loadProfile() {
        ParseQuery<User> userParseQuery = ParseQuery.getQuery(User.class);
        userParseQuery.include("lastPhoto");
        userParseQuery.getInBackground(userId, new GetUserCallback(this));
    }

    /**
     * Newest first, skipping the newest Photos row; rows arrive through GetUserPhotosCallback into
     * setPhotos.
     */
    private void loadPhotos(@NonNull User user) {
        ParseQuery<ParseObject> photoQuery = ParseQuery.getQuery("Photos");
        photoQuery.whereEqualTo("user", user);
        photoQuery.setSkip(1);
        photoQuery.orderByDescending("photoDate");
        photoQuery.findInBackground(new GetUserPhotosCallback(this));
    }

    /**
     * Stores the user first, because isMeProfile and every helper that follows read it.
     */
    private void setProfile(@NonNull User user) {
        if (!isFinishing() && !isDestroyed()) {
            this.user = user;
            moderationController.setTargetUser(user);
            // Without a main image the loader stays visible.
            if (user.getMainImage() != null) {
                loadMainPhoto(user.getMainImage().getUrl());
            }
            // Only on the own profile does the credit show the points and the grid allow
            // long-press selection.
            if (isMeProfile()) {
                creditTextView.setText(String.valueOf(user.getPoints()));
                creditTextView.setVisibility(View.VISIBLE);
                betterProfileAdapter.enableLongPress();
            } else {
                creditTextView.setVisibility(View.GONE);
            }
            toolbarNameTextView.setText(user.getFirstName());
            expandedNameTextView.setText(user.getFirstName());

            setUserAgeAndCity(user);
            checkSpotifyTrack(user);
            loadPhotos(user);
            checkExpiredDate(user);
            setLikeYouTextViewText(user);
            if (isMeProfile()) {
                setupFabForMyProfile();
            } else {
                setupFabForOtherProfile();
            }
            showTutorials();
            // The wave is visible only when the last photo exists, has a freezerCount, and that
            // count is below the configured freezer limit.
            boolean isFreezeVisible = user.getLastPhoto() != null
                    && user.getLastPhoto().containsKey("freezerCount")
                    && user.getLastPhoto().getFreezerCount() < BusinessUtils.configuration.getFreezerLimit();
            freezedWaveView.setVisibility(isFreezeVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A found chat room takes priority; otherwise the text depends on the member's gender.
     */
    private void setLikeYouTextViewText(@NonNull User user) {
        if (chatRoom != null) {
            likesYouTextView.setText(R.string.profile_likes_you_banner_text_mutual_match);
        } else {
            if (user.getGenderWoman()) {
                likesYouTextView.setText(R.string.profile_likes_you_banner_text_F);
            } else {
                likesYouTextView.setText(R.string.profile_likes_you_banner_text_M);
            }
        }

    }


    /**
     * The age appears at once without a city; the geocoding task adds the city later when the
     * member has a location.
     */
    private void setUserAgeAndCity(@NonNull User user) {
        updateAgeWithCity(user.getAge(), null);
        if (user.getLocation() != null) {
            new ReverseGeocodingTask(this).execute(user);
        }
    }

    /**
     * Returning true from onResourceReady stops Glide setting the bitmap itself; the switcher gets
     * it so the change goes through the switcher, and the loader hides. On failure Glide's own
     * handling runs.
     */
    private void loadMainPhoto(String url) {
        Glide.with(this)
             .load(url)
             .asBitmap()
             .listener(new RequestListener<String, Bitmap>() {
                 @Override
                 public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                     return false;
                 }

                 @Override
                 public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                     mainPhotoImageSwitcher.setImageDrawable(new BitmapDrawable(getResources(), resource));
                     mainPhotoLoader.setVisibility(View.GONE);
                     return true;
                 }
             })
             .into((ImageView) mainPhotoImageSwitcher.getCurrentView());
    }

    /**
     * Each profile tutorial is shown once, and its done flag is written as soon as it is shown,
     * not when it is dismissed.
     */
    private void showTutorials() {
        if (isMeProfile()) {
            if (!settingsManager.isProfileTutoCoolerDone()) {
                showCoolerTutorial();
                settingsManager.setProfileTutoCoolerDone(true);
            }
        } else {
            if (!settingsManager.isProfileTutoProfileDone()) {
                showProfileTutorial(false);
                settingsManager.setProfileTutoProfileDone(true);
            }
        }
    }

    /**
     * The credits tutorial is placed below and to the left of the credit text, three margins away,
     * and the fab stays hidden until hideTutorial shows it again.
     */
    private void showCoolerTutorial() {
        View tutoView = coolerTutorial.inflate();
        View container = ButterKnife.findById(tutoView, R.id.cooler_tuto_container);
        setTutorialListener(tutoView);
        // Masking Gravity.START with the horizontal mask leaves LEFT, so placeViewByAnchor treats
        // this as bottom-left.
        placeViewByAnchor(container, creditTextView, Gravity.BOTTOM | Gravity.START, defaultMargin * 3);
        fab.hide();
    }

    private void showAskRefreshTutorial() {
        if (!settingsManager.isProfileTutoAskRefreshDone()) {
            showProfileTutorial(true);
            settingsManager.setProfileTutoAskRefreshDone(true);
        }
    }

    /**
     * After its first inflation the stub has no parent, so a second request returns early; the
     * ask-refresh version hides the list hint and uses the expired-photo text.
     */
    private void showProfileTutorial(boolean isAskRefresh) {
        if (fabTutorial == null || fabTutorial.getParent() == null) {
            return;
        }
        View tutoView = fabTutorial.inflate();

        listTutoContainer = ButterKnife.findById(tutoView, R.id.list_tutorial_container);
        View fabTutoContainer = ButterKnife.findById(tutoView, R.id.fab_tutorial_container);
        TextView fabFlecheText = ButterKnife.findById(tutoView, R.id.fab_fleche_text);

        String tutoText;
        if (isAskRefresh) {
            tutoText = getString(R.string.tuto_profile_expiredphoto,
                                          user.getGenderWoman() ? getString(R.string.profile_her_expired) : getString(R.string.profile_him_expired));
            listTutoContainer.setVisibility(View.GONE);
        } else {
            tutoText = getString(R.string.tuto_profile_1,
                                          user.getGenderWoman() ? getString(R.string.profile_her) : getString(R.string.profile_him),
                                          user.getGenderWoman() ? getString(R.string.profile_her) : getString(R.string.profile_him),
                                          Integer.toString(Math.abs(BusinessUtils.configuration.getLikeCost())));
            listTutoContainer.setVisibility(View.VISIBLE);
        }
        fabFlecheText.setText(tutoText);
        placeViewByAnchor(listTutoContainer, photosRecyclerView, Gravity.TOP, 0);
        placeViewByAnchor(fabTutoContainer, fab, Gravity.TOP | Gravity.LEFT, defaultMargin);
        setTutorialListener(tutoView);
    }

    /**
     * Places a view next to an anchor at the view's first draw, when its size is known; with the
     * anchor at y 500, no padding, a 120 px view and an 8 px margin, TOP puts it at y 372.
     */
    private void placeViewByAnchor(final View viewToPlace, final View anchorView, final int gravity, final int margin) {
        viewToPlace.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            final int anchorHgrav = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            final int anchorVgrav = gravity & Gravity.VERTICAL_GRAVITY_MASK;
            float newX;
            float newY;

            @Override
            public boolean onPreDraw() {
                viewToPlace.getViewTreeObserver().removeOnPreDrawListener(this);
                resolveNewCoordinate();
                viewToPlace.setX(newX);
                viewToPlace.setY(newY);
                return true;
            }

            private void resolveNewCoordinate() {
                switch (anchorHgrav) {
                    case Gravity.CENTER_HORIZONTAL:
                        // The centre cases put the view's edge, not its centre, on the anchor's
                        // centre.
                        newX = anchorView.getX() + anchorView.getWidth() / 2;
                        break;
                    case Gravity.LEFT:
                        newX = anchorView.getX() + anchorView.getPaddingLeft() - viewToPlace.getWidth() - margin;
                        break;
                    case Gravity.RIGHT:
                        newX = anchorView.getX() - anchorView.getPaddingRight() + anchorView.getWidth() + margin;
                        break;
                    default:
                        // Any other gravity leaves that axis where it is.
                        newX = viewToPlace.getX();
                        break;
                }
                switch (anchorVgrav) {
                    case Gravity.CENTER_VERTICAL:
                        newY = anchorView.getY() + anchorView.getHeight() / 2;
                        break;
                    case Gravity.TOP:
                        newY = anchorView.getY() + anchorView.getPaddingTop() - viewToPlace.getHeight() - margin;
                        break;
                    case Gravity.BOTTOM:
                        newY = anchorView.getY() - anchorView.getPaddingBottom() + anchorView.getHeight() + margin;
                        break;
                    default:
                        newY = viewToPlace.getY();
                        break;
                }
            }
        });
    }

    /**
     * Any touch on the tutorial hides it and is consumed, so nothing underneath gets it.
     */
    private void setTutorialListener(View tutoView) {
        tutoView.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                return hideTutorial(v);
            }
        });
    }

    /**
     * Always returns true so the touch is consumed; only the credits tutorial brings the fab back.
     */
    private boolean hideTutorial(View tutoView) {
        if (tutoView != null) {
            tutoView.setVisibility(View.GONE);
            if (tutoView.getId() == R.id.cooler_tutorial) {
                fab.show();
            }
        }
        return true;
    }


    /**
     * False until the profile has loaded or while no user is signed in; otherwise it compares
     * object ids.
     */
    private boolean isMeProfile() {
        final ParseUser me = ParseUser.getCurrentUser();
        return user != null && me != null && me.getObjectId() != null && user.getObjectId().equals(me.getObjectId());
    }


    /**
     * With no stored track, showSpotifyPlayer(null) shows the add-music block only on the own
     * profile.
     */
    private void checkSpotifyTrack(User user) {
        if (user != null) {
            String trackId = user.getSpotifyTrackId();
            if (!TextUtils.isEmpty(trackId)) {
                fetchSpotifyTrack(trackId);
            } else {
                showSpotifyPlayer(null);
            }
        }
    }

    private void fetchSpotifyTrack(String spotifyTrackId) {
        String request;
        // Ids shorter than the prefix are ignored; the prefix is not checked, the first 14
        // characters are simply dropped.
        if (!TextUtils.isEmpty(spotifyTrackId) && spotifyTrackId.length() >= SPOTIFY_TRACK_SIGNATURE.length()) {
            request = spotifyTrackId.substring(SPOTIFY_TRACK_SIGNATURE.length());
            ParseApplication.from(this).getSpotifyApi()
                            .getService().getTrack(request, new SpotifyTrackCallback(this));
        }
    }


    /**
     * Needs user to be set, which holds because geocoding starts only from setUserAgeAndCity.
     */
    private void updateUserWithCity(String city) {
        updateAgeWithCity(user.getAge(), city);
    }

    /**
     * Builds the age, a space and the age label, then ", " and the city when present; both text
     * views get the same string.
     */
    private void updateAgeWithCity(int age, String city) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(age).append(" ").append(getString(R.string.age));
        if (!TextUtils.isEmpty(city)) {
            stringBuilder.append(", ").append(city);
        }

        toolbarAgeLocationTextView.setText(stringBuilder.toString());
        expandedAgeLocationTextView.setText(stringBuilder.toString());
    }

    /**
     * Cancels any earlier timer, then shows the perished state or counts down; 5,025,000 ms left
     * splits into 1 h, 23 min and 45 s, shown as "01 : 23 : 45".
     */
    private void checkExpiredDate(User user) {
        // A reload replaces the countdown, so the earlier timer stops.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (BusinessUtils.isPhotoOutOfDate(user.getPhotoDate())) {
            goToPerishedState();
        } else {
            countdownTitleTextView.setText(getString(R.string.profile_timer_text));
            countDownTimer = new CountDownTimer(BusinessUtils.getRemainingMillisecondTime(user.getPhotoDate()), COUNT_DOWN_INTERVAL) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Hours are not limited to 24, so 30 hours left shows as 30.
                    long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
                    millisUntilFinished -= TimeUnit.HOURS.toMillis(hours);

                    long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
                    millisUntilFinished -= TimeUnit.MINUTES.toMillis(minutes);

                    long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
                    countdownTextView.setText(String.format(Locale.getDefault(),
                                                            "%02d : %02d : %02d",
                                                            hours, minutes, seconds));
                }

                @Override
                public void onFinish() {
                    goToPerishedState();
                }
            }.start();
        }
    }

    /**
     * Shows the perished image and labels the photo date as "since".
     */
    private void goToPerishedState() {
        perishedImageView.setVisibility(View.VISIBLE);
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM", Locale.getDefault());
        countdownTitleTextView.setText(getString(R.string.date_since));
        // Once expired, the photo's date, if there is one, is shown in place of the countdown.
        if (user.getPhotoDate() != null) {
            countdownTextView.setText(formatter.format(user.getPhotoDate()));
        }
    }

    //region FAB

    private void setupFabForMyProfile() {
        // user is me
        fab.setImageResource(R.drawable.fab_settings);
        // On the own profile the fab opens settings; the result refreshes age and city.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BetterProfileActivity.this, SettingsActivity.class);
                startActivityForResult(intent, SETTINGS_REQUEST_CODE);
            }
        });
        showFab();
    }

    /**
     * The like icon is set at once; checkIfMatchExist later decides whether the fab messages, asks
     * for a photo, likes or stays disabled.
     */
    private void setupFabForOtherProfile() {
        // user is other so one of: wink-> disabled, like-> available, match-> message.
        fab.setImageResource(R.drawable.fab_like);
        checkIfMatchExist();
    }

    /**
     * Called from both asynchronous branches; the fab appears only after both flags are set.
     */
    private void showFabIfPossible() {
        if (isOppositeProcessed && isWinkProcessed) {
            showFab();
        }
    }

    private void showFab() {
        // Only a fab that is not already visible pops in, so repeated calls do not restart the
        // animation.
        if (fab.getVisibility() != View.VISIBLE) {
            fab.setVisibility(View.VISIBLE);
            fab.setScaleX(0F);
            fab.setScaleY(0F);
            fab.animate().scaleX(1F).scaleY(1F).setDuration(ANIMATION_DURATION);
        }
    }

    /**
     * Looks for a chat room in either direction between the two members with one OR query; no
     * room, or an error, leads to checkIfLikeExist.
     */
    private void checkIfMatchExist() {
        ParseQuery<ChatRoom> queryFirst = ParseQuery.getQuery(ChatRoom.class);
        queryFirst.whereEqualTo("user", user);
        queryFirst.whereEqualTo("targetUser", ParseUser.getCurrentUser());

        ParseQuery<ChatRoom> querySecond = ParseQuery.getQuery(ChatRoom.class);
        querySecond.whereEqualTo("user", ParseUser.getCurrentUser());
        querySecond.whereEqualTo("targetUser", user);

        List<ParseQuery<ChatRoom>> queries = new ArrayList<ParseQuery<ChatRoom>>();
        queries.add(queryFirst);
        queries.add(querySecond);

        ParseQuery<ChatRoom> mainQuery = ParseQuery.or(queries);
        mainQuery.getFirstInBackground(new CheckIfMatchGetChatRoomCallback(this));
    }

    //endregion FAB

    private void resumePlayer() {
        // Re-attaches the listener removed in onPause; playback resumes only when autoplay is on.
        if (mediaPlayerManager != null) {
            mediaPlayerManager.addOnStateChangedListener(mediaStateChangedListener);
            if (settingsManager.isSpotifyAutoPlayEnabled()) {
                mediaPlayerManager.resume();
            }
        }
    }

    private void releasePlayer() {
        if (mediaPlayerManager != null) {
            mediaPlayerManager.release();
        }
    }

    /**
     * The listener is always detached, but the music pauses only when the gallery was not just
     * opened.
     */
    private void stopPlayer() {
        if (mediaPlayerManager != null) {
            mediaPlayerManager.removeOnStateChangedListener(mediaStateChangedListener);
            if (shouldStopMusic) {
                mediaPlayerManager.pause();
            }
        }
    }

    /**
     * Without a track, another member's profile shows nothing; after the first inflation the list
     * tutorial is placed again once the new block is laid out.
     */
    private void showSpotifyPlayer(Track track) {
        if (track != null || isMeProfile()) {
            boolean newSpotifyLayout = inflateSpotifyView();
            if (newSpotifyLayout) {
                spotifyLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        spotifyLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                        if (listTutoContainer != null && listTutoContainer.getVisibility() == View.VISIBLE) {
                            placeViewByAnchor(listTutoContainer, photosRecyclerView, Gravity.TOP, 0);
                        }
                        return true;
                    }
                });
            }
            if (track != null) {
                bindSongSpotifyView(track);
            } else if (isMeProfile()) {
                bindAddSpotifyView();
            }

            if (isMeProfile()) {
                // Only the own profile can open the song search; a chosen track comes back through
                // NEW_SONG_REQUEST.
                spotifyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intentMain = SpotifySearchActivity.createIntent(BetterProfileActivity.this);
                        startActivityForResult(intentMain, NEW_SONG_REQUEST);
                    }
                });
            }
        }
    }

    /**
     * Returns true only on the first call, when the views are created; own-profile titles are
     * underlined to show they can be tapped.
     */
    private boolean inflateSpotifyView() {
        boolean created;
        if (spotifyLayout == null) {
            View spotifyView = spotifyStubView.inflate();
            spotifyLayout = ButterKnife.findById(spotifyView, R.id.stub_spotify);
            spotifySongImage = ButterKnife.findById(spotifyView, R.id.song_image);
            spotifyLogoImage = ButterKnife.findById(spotifyView, R.id.spotify_image);
            spotifySongTitle = ButterKnife.findById(spotifyView, R.id.spotify_title);
            spotifySongDescription = ButterKnife.findById(spotifyView, R.id.spotify_description);
            songPlayerControl = ButterKnife.findById(spotifyLayout, R.id.song_player_control);
            if (isMeProfile()) {
                spotifySongTitle.setPaintFlags(spotifySongTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                spotifySongDescription.setPaintFlags(spotifySongDescription.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }
            created = true;
        } else {
            created = false;
        }
        return created;
    }

    private void bindAddSpotifyView() {
        if (spotifyLayout != null) {
            spotifyLogoImage.setImageResource(R.drawable.spotify_logo);
            spotifySongTitle.setText(R.string.be_groovy);
            spotifySongDescription.setText(R.string.add_some_music);
            songPlayerControl.setVisibility(View.GONE);
        }
    }

    /**
     * Artist names are joined with ", "; the first album image, if any, fills both the blurred,
     * tinted backdrop and the cover.
     */
    private void bindSongSpotifyView(Track track) {
        if (spotifyLayout != null) {
            List<String> names = new ArrayList<>();
            for (ArtistSimple artist : track.artists) {
                names.add(artist.name);
            }
            spotifySongTitle.setText(track.name);
            spotifySongDescription.setText(TextUtils.join(", ", names));
            songPlayerControl.setVisibility(View.VISIBLE);
            // A tap reloads when playing or already initialized, and launches playback, ignoring
            // autoplay, when the player was never set up.
            ButterKnife.findById(spotifyLayout, R.id.song_image_frame).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //If player is playing, then reload, don't toggle...
                    if (mediaPlayerManager.isPlaying()) {
                        mediaPlayerManager.reload();
                    } else if (!mediaPlayerManager.isInitialized()) {
                        launchSpotifyPlayer(true);
                    } else {
                        mediaPlayerManager.reload();
                    }
                }
            });
            Image image = track.album.images.isEmpty() ? null : track.album.images.get(0);
            if (image != null) {
                Glide.with(this)
                     .load(image.url)
                     .bitmapTransform(new ColorFilterTransformation(this, Color.rgb(225, 225, 225)),
                                      new BlurTransformation(this))
                     .into((ImageView) spotifyLayout.findViewById(R.id.spotifyBlurJacket));
                Glide.with(this)
                     .load(image.url)
                     .into((ImageView) spotifyLayout.findViewById(R.id.song_image));
            }
            currentSpotifyPreviewUrl = track.preview_url;
            currentSpotifyFullUrl = track.uri;
            // Passing false means the song plays here only when autoplay is enabled.
            launchSpotifyPlayer(false);
        }
    }

    /**
     * Takes the shared player and attaches a new state listener; playback uses the full uri when a
     * Spotify token is stored, otherwise the preview url.
     */
    private void launchSpotifyPlayer(boolean overrideSetting) {
        Timber.d("launchSpotifyPlayer : [%s]", currentSpotifyFullUrl);
        mediaPlayerManager = ParseApplication.from(this).getMediaPlayerManager();
        mediaStateChangedListener = new PlayerStateChangedListener();
        mediaPlayerManager.addOnStateChangedListener(mediaStateChangedListener);
        boolean isLoggedToSpotify = SpotifyCredentialsHandler.getToken(this) != null;
        //If the music is launched by choice we play even if auto play is disabled
        if (overrideSetting || settingsManager.isSpotifyAutoPlayEnabled()) {
            if (isLoggedToSpotify) {
                mediaPlayerManager.playTrack(currentSpotifyFullUrl);
            } else {
                mediaPlayerManager.playTrack(currentSpotifyPreviewUrl);
            }
        }
    }

    /**
     * Clamps to [low, high]; constrain(900, 0, 750) gives 750 and constrain(-5, 0, 750) gives 0.
     */
    private float constrain(float amount, float low, float high) {
        return amount < low ? low : (amount > high ? high : amount);
    }

    /**
     * On a match, an expired photo gets the ask-photo fab after looking up an earlier
     * notification, otherwise a message fab; both flags are set here but showFabIfPossible is not
     * called.
     */
    private void ensureMatchOrNot(ChatRoom chatRoom, ParseException e) {
        if (chatRoom != null && e == null) {
            //Means that a match exist between the two users
            if (BusinessUtils.isPhotoOutOfDate(user.getPhotoDate())) {
                fab.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
                                                                 R.drawable.fab_ask_photo,
                                                                 getTheme()));
                ParseQuery<Notification> query = ParseQuery.getQuery(Notification.class);
                query.whereEqualTo("toUser", user);
                query.whereEqualTo("fromUser", ParseUser.getCurrentUser());
                query.getFirstInBackground(new NotificationGetCallback(this, chatRoom));
            } else {
                //If mutual and photos has not expired : send message button
                fab.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
                                                                 R.drawable.fab_msg,
                                                                 getTheme()));
                enableFab(new OnSendMessageClickListener(chatRoom.getObjectId()));
            }

            isOppositeProcessed = true;
            isWinkProcessed = true;
            setLikeYouTextViewText(user);
            likesYouTextView.setVisibility(View.VISIBLE);
        } else {
            // No match, or a failed query, falls back to the wink checks.
            checkIfLikeExist();
        }
    }

    /**
     * Runs two lookups in parallel: the viewer's wink decides the like state, and the member's
     * wink decides the banner; each settles one fab flag.
     */
    private void checkIfLikeExist() {
        ParseQuery<Wink> query = ParseQuery.getQuery(Wink.class);
        query.whereEqualTo("fromUser", ParseUser.getCurrentUser());
        query.whereEqualTo("toUser", user);
        query.getFirstInBackground(new CheckWinkCallback(this));

        ParseQuery<Wink> oppositeQuery = ParseQuery.getQuery(Wink.class);
        oppositeQuery.whereEqualTo("toUser", ParseUser.getCurrentUser());
        oppositeQuery.whereEqualTo("fromUser", user);
        oppositeQuery.getFirstInBackground(new CheckOppositeWinkCallback(this));
    }

    /**
     * An existing wink, or a successful save, leaves the fab disabled; otherwise it likes on
     * click.
     */
    private void ensureLikeOrNot(boolean isWinked) {
        if (isWinked) {
            disableFab();
        } else {
            enableFab(new OnLikeProfileClickListener());
        }
        isWinkProcessed = true;
        showFabIfPossible();
    }

    /**
     * Clears the listener as well as disabling, and tints the fab grey.
     */
    private void disableFab() {
        fab.setOnClickListener(null);
        fab.setEnabled(false);
        fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.gray)));
    }

    /**
     * Restores the normal tint along with the given click action.
     */
    private void enableFab(View.OnClickListener listener) {
        fab.setEnabled(true);
        fab.setOnClickListener(listener);
        fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this,
                                                                                R.color.fabProfileColor)));
    }

    //region Callback classes
    private static class SaveWinkCallback extends WeakReferenceWrapper<BetterProfileActivity> implements SaveCallback {
        SaveWinkCallback(@NonNull BetterProfileActivity object) {
            super(object);
        }

        /**
         * On success the current user is refetched in the background; failure calls
         * ensureLikeOrNot(false), which re-enables the like button.
         */
        @Override
        public void done(ParseException e) {
            if (e == null) {
                ParseUser.getCurrentUser().fetchInBackground();
            }
            BetterProfileActivity activity = getReference();
            if (activity != null
                && !activity.isDestroyed() && !activity.isFinishing()) {
                // The save can finish before the heartbeat ends; the flag lets only the first of
                // the two run the burst.
                if (activity.shouldExplodeHeart) {
                    activity.explodeHeartWithIcecream();
                }
                activity.ensureLikeOrNot(e == null);
            }
        }
    }

    /**
     * Holds the activity weakly; errors and null lists are dropped, and setPhotos itself ignores a
     * closing activity.
     */
    private static class GetUserPhotosCallback extends WeakReferenceWrapper<BetterProfileActivity> implements FindCallback<ParseObject> {
        GetUserPhotosCallback(@NonNull BetterProfileActivity activity) {
            super(activity);
        }

        @Override
        public void done(List<ParseObject> objects, ParseException e) {
            BetterProfileActivity activity = getReference();
            if (activity != null &&
                objects != null && e == null) {
                activity.setPhotos(objects);
            }
        }
    }

    /**
     * Holds the activity weakly; a failed fetch leaves the screen unfilled.
     */
    private static class GetUserCallback extends WeakReferenceWrapper<BetterProfileActivity> implements GetCallback<User> {
        public GetUserCallback(BetterProfileActivity betterProfileActivity) {
            super(betterProfileActivity);
        }

        @Override
        public void done(User object, ParseException e) {
            BetterProfileActivity activity = getReference();
            if (activity != null &&
                object != null && e == null) {
                activity.setProfile(object);
            }
        }
    }

    /**
     * A failed track fetch is handled like a missing song, so the own profile still gets the
     * add-music block.
     */
    private class SpotifyTrackCallback extends SpotifyCallback<Track> {
        private WeakReference<BetterProfileActivity> reference;

        SpotifyTrackCallback(BetterProfileActivity profileActivity) {
            reference = new WeakReference<>(profileActivity);
        }

        @Override
        public void failure(SpotifyError spotifyError) {
            Timber.e("Error Retrieving spotify track : %s ", spotifyError.getMessage());
            BetterProfileActivity activity = reference.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                activity.showSpotifyPlayer(null);
            }
        }

        @Override
        public void success(Track track, Response response) {
            BetterProfileActivity activity = reference.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                activity.showSpotifyPlayer(track);
            }
        }
    }

    /**
     * Treats a null result, including a failed query, as no opposite wink; when one exists, the
     * banner's transition end sets isOppositeProcessed instead.
     */
    private class CheckOppositeWinkCallback extends WeakReferenceWrapper<BetterProfileActivity> implements GetCallback<Wink> {
        public CheckOppositeWinkCallback(BetterProfileActivity profileActivity) {
            super(profileActivity);
        }

        @Override
        public void done(Wink object, ParseException e) {
            BetterProfileActivity activity = getReference();
            if (activity != null) {
                boolean oppositeWinkExist = object != null;
                likesYouTextView.setVisibility(oppositeWinkExist ? View.VISIBLE : View.GONE);
                //If Opposite wink doesn't exist then isProcessed = true to execute showFabIfPossible
                if (!oppositeWinkExist) {
                    isOppositeProcessed = true;
                    showFabIfPossible();
                } else {
                    ParseApplication.from(activity).getTrackingManager().logScreenView("SCREEN_MEMBER_DETAIL_LIKE_ME");
                }
            }
        }
    }

    /**
     * The current user is refetched, then a null result, including a failed query, counts as not
     * yet winked, so liking is allowed.
     */
    private class CheckWinkCallback extends WeakReferenceWrapper<BetterProfileActivity> implements GetCallback<Wink> {
        public CheckWinkCallback(BetterProfileActivity profileActivity) {
            super(profileActivity);
        }

        @Override
        public void done(Wink object, ParseException e) {
            BetterProfileActivity activity = getReference();
            if (activity != null) {
                ParseUser.getCurrentUser().fetchInBackground();
                activity.ensureLikeOrNot(object != null);
            }
        }
    }

    /**
     * Stores the room, null when none, before deciding, because setLikeYouTextViewText reads it.
     */
    private class CheckIfMatchGetChatRoomCallback extends WeakReferenceWrapper<BetterProfileActivity> implements GetCallback<ChatRoom> {
        public CheckIfMatchGetChatRoomCallback(BetterProfileActivity profileActivity) {
            super(profileActivity);
        }

        @Override
        public void done(ChatRoom object, ParseException e) {
            BetterProfileActivity activity = getReference();
            if (activity != null) {
                activity.chatRoom = object;
                activity.ensureMatchOrNot(object, e);
            }
        }
    }
    //endregion Callback classes

    private class OnSendMessageClickListener implements View.OnClickListener {
        private final String chatRoomObjectId;

        public OnSendMessageClickListener(String chatRoomObjectId) {
            this.chatRoomObjectId = chatRoomObjectId;
        }

        /**
         * Opens the chat for the found room, with its id as the EXTRA_ROOMID extra.
         */
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(BetterProfileActivity.this, ChatActivity.class);
            intent.putExtra("EXTRA_ROOMID", chatRoomObjectId);
            startActivity(intent);
        }
    }

    private class OnLikeProfileClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Without enough credit a dialog opens, centred on the fab; a fab at x 900 and 56 px
            // wide gives cx 928.
            if (BusinessUtils.canLikeProfile()) {
                likeProfile();
            } else {
                int cx = (int) (v.getX() + (v.getWidth() / 2));
                int cy = (int) (v.getY() + (v.getHeight() / 2));
                NoCreditDialogFragment noCreditDialogFragment = NoCreditDialogFragment.createDialog(cx, cy);
                noCreditDialogFragment.show(getSupportFragmentManager(), null);
            }
        }
    }

    /**
     * Holds the activity weakly and does the reverse geocoding off the main thread; a gone
     * activity, no Geocoder, no address or an exception all give a null city.
     */
    private static class ReverseGeocodingTask extends AsyncTask<User, Void, String> {
        private final WeakReferenceWrapper<BetterProfileActivity> activityRef;

        ReverseGeocodingTask(BetterProfileActivity activity) {
            activityRef = new WeakReferenceWrapper<>(activity);
        }

        @Override
        protected String doInBackground(User... params) {
            String city = null;
            BetterProfileActivity activity = activityRef.getReference();
            User user = params[0];
            if (activity != null
                && user != null
                && Geocoder.isPresent()) {
                Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
                // The location is not null here, because setUserAgeAndCity starts this task only
                // when it exists.
                double latitude = user.getLocation().getLatitude();
                double longitude = user.getLocation().getLongitude();
                try {
                    List<Address> addresses = geocoder.getFromLocation(latitude, longitude, REVERSE_GEOCODING_MAX_RESULT);
                    if (addresses != null && !addresses.isEmpty()) {
                        city = addresses.get(0).getLocality();
                    }
                } catch (Exception e) {
                    Log.e(BetterProfileActivity.class.getSimpleName(),
                          "Could not retrieve location for latitude: " + latitude + ", longitude: " + longitude + ". Because of: " + e.getLocalizedMessage());
                }
            }
            return city;
        }

        @Override
        protected void onPostExecute(String city) {
            BetterProfileActivity activity = activityRef.getReference();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                // A null city leaves just the age shown.
                activity.updateUserWithCity(city);
            }
        }
    }

    /**
     * Slideshow target: once an image is ready it goes through the switcher, then indexPhoto
     * advances and startMorphing schedules the next one; the ViewAdapter methods give Glide the
     * switcher's current image.
     */
    public class DrawableImageSwitcherTarget extends ViewTarget<ImageSwitcher, GlideDrawable> implements GlideAnimation.ViewAdapter {
        WeakReferenceWrapper<BetterProfileActivity> weakActivity;

        public DrawableImageSwitcherTarget(BetterProfileActivity activity, ImageSwitcher view) {
            super(view);
            weakActivity = new WeakReferenceWrapper<>(activity);
        }

        @Override
        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
            getView().setImageDrawable(resource);
            BetterProfileActivity activity = weakActivity.getReference();
            if (activity != null && !activity.isFinishing()) {
                activity.indexPhoto += 1;
                activity.startMorphing();
            }
        }

        @Override
        public Drawable getCurrentDrawable() {
            return ((ImageView) getView().getCurrentView()).getDrawable();
        }

        @Override
        public void setDrawable(Drawable drawable) {
            getView().setImageDrawable(drawable);
        }
    }

    /**
     * Updates only songPlayerControl, which exists by then, because the listener is added only
     * from launchSpotifyPlayer or resumePlayer, and both run after the Spotify block has been
     * bound.
     */
    private class PlayerStateChangedListener implements OnStateChangedListener {

        @Override
        public void onStateChanged(int newState) {
            // Initialized and resumed show the mute icon. Error has no break, so it disables the
            // control and also shows the play icon like paused, completed and released.
            switch (newState) {
            case MediaPlayerManager.STATE_INITIALIZED:
            case MediaPlayerManager.STATE_RESUMED:
                songPlayerControl.setImageResource(R.drawable.mute);
                break;
            case MediaPlayerManager.STATE_ERROR:
                songPlayerControl.setEnabled(false);
            case MediaPlayerManager.STATE_PAUSED:
            case MediaPlayerManager.STATE_COMPLETED:
            case MediaPlayerManager.STATE_RELEASED:
                songPlayerControl.setImageResource(R.drawable.play);
                break;
            default:
                break;
            }
        }
    }

    /**
     * A press counts only when it starts above the bar's top, over the main photo seen through the
     * grid padding; a lift within the slop opens the gallery at index 0 and is consumed.
     */
    private class PhotoClickTouchListener implements View.OnTouchListener {
        boolean isTouchValid = false;
        float oldX = 0F;
        float oldY = 0F;

        @Override public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                Rect rect = new Rect();
                palmtreeToolbarContainer.getHitRect(rect);
                if (event.getY() < rect.top) {
                    oldX = event.getX();
                    oldY = event.getY();
                    isTouchValid = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isTouchValid) {
                    isTouchValid = false;
                    float newX = event.getX();
                    float newY = event.getY();
                    // Both deltas are plain absolute differences; with a 16 px slop, moving 10 px
                    // across and 3 px down still counts as a tap.
                    float deltaX = newX > oldX ? Math.abs(newX - oldX) : Math.abs(oldX - newX);
                    float deltaY = newY > oldY ? Math.abs(newY - oldY) : Math.abs(oldY - newY);
                    Timber.d("OnTouch delta : (%1s,%2s)", deltaX, deltaY);
                    if (deltaX < scaledTouchSlop && deltaY < scaledTouchSlop) {
                        shouldStopMusic = false;
                        GalleryActivity.startForResult(BetterProfileActivity.this, userId, 0, RC_GALLERY);
                        return true;
                    }
                }
                reset();
                break;
            default:
                break;
            }
            // Returning false leaves the events to the grid, so scrolling is not blocked.
            return false;
        }

        private void reset() {
            isTouchValid = false;
            oldX = 0F;
            oldY = 0F;
        }
    }

    /**
     * Saving through a reused recent notification updates it instead of adding another; after one
     * click the fab turns into a message button for this room.
     */
    private class OnAskPhotoClickListener implements View.OnClickListener {
        private final String chatRoomObjectId;
        private Notification notificationAskPhoto;

        public OnAskPhotoClickListener(String chatRoomObjectId) {
            this.chatRoomObjectId = chatRoomObjectId;
        }

        @Override
        public void onClick(View v) {
            ParseApplication.from(BetterProfileActivity.this).getTrackingManager().logEvent("EVENT_MEMBER_ASK_PHOTO");

            if (notificationAskPhoto == null) {
                notificationAskPhoto = new Notification();
            }
            // Reset to unread on every send so the member sees the request again.
            notificationAskPhoto.setIsRead(false);
            notificationAskPhoto.setType(NOTIFICATION_ASK_NEW_PHOTO);
            notificationAskPhoto.setFromUser(ParseUser.getCurrentUser());
            notificationAskPhoto.setToUser(user);
            // The asked member reads the notification and marks it read.
            ParseACL acl = new ParseACL(ParseUser.getCurrentUser());
            acl.setReadAccess(user, true);
            acl.setWriteAccess(user, true);
            notificationAskPhoto.setACL(acl);
            notificationAskPhoto.saveInBackground();
            Toast.makeText(BetterProfileActivity.this, getString(R.string.profile_asking_photo, user.getFirstName()), Toast.LENGTH_SHORT).show();

            fab.setImageResource(R.drawable.fab_msg);
            fab.setOnClickListener(new OnSendMessageClickListener(chatRoomObjectId));
        }

        public void setNotification(Notification notification) {
            notificationAskPhoto = notification;
        }
    }

    /**
     * With the cut-off at now minus 24 hours, a notification updated 10 hours ago is reused, and
     * one from 30 hours ago makes the click create a new one.
     */
    private class NotificationGetCallback extends WeakReferenceWrapper<BetterProfileActivity> implements GetCallback<Notification> {
        private final ChatRoom chatRoom;

        public NotificationGetCallback(BetterProfileActivity profileActivity, ChatRoom chatRoom) {
            super(profileActivity);
            this.chatRoom = chatRoom;
        }

        @Override
        public void done(Notification notification, ParseException e) {
            BetterProfileActivity activity = getReference();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.HOUR_OF_DAY, -PEREMTION_NUMBER_HOUR);
                OnAskPhotoClickListener onAskPhotoClickListener = new OnAskPhotoClickListener(chatRoom.getObjectId());
                if (notification != null && notification.getUpdatedAt().after(cal.getTime())) {
                    onAskPhotoClickListener.setNotification(notification);
                }

                // The ask-refresh tutorial is shown once, then the fab asks for a photo.
                activity.showAskRefreshTutorial();
                activity.enableFab(onAskPhotoClickListener);
            }
        }
    }
}
