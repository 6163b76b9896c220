/*
 * Shows and edits the signed-in user's matching, notification and Spotify preferences, and offers
 * logout, account deletion, the legal pages, a feedback mail and a location change. onCreate binds
 * the views, copies the current Parse user, the installation and the local settings into the
 * switches and range bars, then registers the bar listeners. Later toggles and bar moves write
 * into mUser, mCurrentInstallation or flags held as fields. Nothing goes to the server until the
 * back arrow or Back runs savingAndClosingActivity, which saves the user, then the installation,
 * then finishes. The Spotify premium switch instead starts a login round trip whose token is
 * stored in onActivityResult.
 */
package net.jalvivia.android.fresh.screen.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.appyvet.rangebar.RangeBar;
import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.spotify.sdk.android.authentication.AuthenticationClient;
import com.spotify.sdk.android.authentication.AuthenticationRequest;
import com.spotify.sdk.android.authentication.AuthenticationResponse;

import java.util.concurrent.TimeUnit;

import net.jalvivia.android.fresh.ParseApplication;
import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.managers.SettingsManager;
import net.jalvivia.android.fresh.model.User;
import net.jalvivia.android.fresh.screen.fragment.LocationPickerDialogFragment;
import net.jalvivia.android.fresh.utils.BusinessUtils;
import net.jalvivia.android.fresh.utils.SpotifyCredentialsHandler;

import timber.log.Timber;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Codes stored as the user's lookingFor; 3 means both switches are on, the sum of the girl
     * code 1 and the boy code 2.
     */
    private static final int LOOKING_FOR_NOTHING = 0;
    private static final int LOOKING_FOR_F = 1;
    private static final int LOOKING_FOR_H = 2;
    private static final int LOOKING_FOR_FH = 3;
    /**
     * Bounds of the age bar; the last pin index is their difference, 55 − 18 = 37.
     */
    private static final int MIN_AGE = 18;
    private static final int MAX_AGE = 55;
    private static final String MESSAGE_TYPE = "message/rfc822";

    /**
     * The request code is matched in onActivityResult to recognise the Spotify login result among
     * other activity results.
     */
    private static final String REDIRECT_URI = "freshapp://connect";
    private static final String CLIENT_ID = "YOUR_SPOTIFY_CLIENT_ID";
    private static final int SPOTIFY_REQUEST_CODE = 1337;


    /**
     * Filled by ButterKnife.bind in onCreate; none of these fields may be read before that call.
     */
    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind(net.jalvivia.android.fresh.R.id.girlSwitch)
    SwitchCompat mGirlSwitch;

    @Bind(net.jalvivia.android.fresh.R.id.boySwitch)
    SwitchCompat mBoySwitch;

    @Bind(net.jalvivia.android.fresh.R.id.mutualMatchSwitch)
    SwitchCompat mMutualMatchSwitch;

    @Bind(net.jalvivia.android.fresh.R.id.messageSwitch)
    SwitchCompat mMessageSwitch;

    @Bind(net.jalvivia.android.fresh.R.id.newPhotoSwitch)
    SwitchCompat mNewPhotoSwitch;

    @Bind(net.jalvivia.android.fresh.R.id.mutualMatchNewPhotoSwitch)
    SwitchCompat mMutualMatchNewPhoto;

    @Bind(R.id.spotifyAutoSwitch)
    SwitchCompat mSpotifyAutoSwitch;

    @Bind(R.id.spotifyPremiumSwitch)
    SwitchCompat mSpotifyPremiumSwitch;

    @Bind(R.id.debugLinearLayout)
    LinearLayout debugLinearLayout;

    @Bind(R.id.leakCanarySwitch)
    SwitchCompat leakCanarySwitch;

    @Bind(net.jalvivia.android.fresh.R.id.age_textview)
    TextView mAgeTextView;


    @Bind(net.jalvivia.android.fresh.R.id.distance_textview)
    TextView mDistanceTextView;

    @Bind(net.jalvivia.android.fresh.R.id.progressBar)
    ProgressBar mProgressBar;

    @Bind(R.id.textPrivacySettings)
    TextView textPrivacySettings;
    @Bind(R.id.textDeleteMyAccount)
    TextView textDeleteMyAccount;
    @Bind(R.id.textCguSettings)
    TextView textCguSettings;

    @Bind(R.id.age_rangebar)
    RangeBar mAgeBar;
    @Bind(R.id.distance_rangebar)
    RangeBar mDistanceBar;

    /**
     * Defaults used when there is no user; the age values are clamped to the bar bounds before the
     * pins are placed, and a distance of 0 is shown as around me.
     */
    private float minAge = MIN_AGE;
    private float maxAge = MAX_AGE;
    private int searchDistance = 0;

    private SettingsManager settingsManager;
    /**
     * Null when Parse has no current user; onCreate and the bar listeners check for that before
     * using it.
     */
    private User mUser;
    private ParseInstallation mCurrentInstallation;

    /**
     * Starts at MAX_DISTANCE_KM_INIT but is replaced in onCreate by the configured maximum, which
     * also becomes the distance bar's end tick.
     */
    private int maxDistanceKm;
    private static final int MAX_DISTANCE_KM_INIT = 100;
    /**
     * Pending choices that are applied to the local settings only when the screen is closed.
     */
    private boolean needToReinitializeTuto = false;
    private boolean spotifyAutomaticalyPlay = false;

    /**
     * Order matters: views must be bound before any setChecked, and the bar listeners are
     * registered before the pins are placed, so the labels come from the same code as later moves.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);

        maxDistanceKm = MAX_DISTANCE_KM_INIT;
        // The configuration is loaded in place when absent, because the next line reads its
        // maximum distance. The bar's end tick must equal maxDistanceKm for the worldwide check
        // in the distance listener to match.
        if (BusinessUtils.configuration == null) {
            BusinessUtils.loadConfigurationNotAsync();
        }
        maxDistanceKm = BusinessUtils.configuration.getMaxSearchDistance();
        mDistanceBar.setTickEnd(maxDistanceKm);
        textCguSettings.setPaintFlags(textCguSettings.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textPrivacySettings.setPaintFlags(textPrivacySettings.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textDeleteMyAccount.setPaintFlags(textPrivacySettings.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        settingsManager = new SettingsManager(this);
        mUser = (User) ParseUser.getCurrentUser();
        mCurrentInstallation = ParseInstallation.getCurrentInstallation();
        // setStatusBarColor exists only from Lollipop on, so older devices keep the theme's status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.headerBlueDark));
        }
        // ButterKnife.bind has already attached the switch handlers, so each setChecked that
        // changes a switch runs updateUserLookingFor, which writes back the same code; for example
        // a stored 1 turns the girl switch on and recomputes 1.
        if (mUser != null) {
            switch (mUser.getLookingFor()) {
                case LOOKING_FOR_F:
                    mGirlSwitch.setChecked(true);
                    mBoySwitch.setChecked(false);
                    break;
                case LOOKING_FOR_H:
                    mGirlSwitch.setChecked(false);
                    mBoySwitch.setChecked(true);
                    break;
                case LOOKING_FOR_FH:
                    mGirlSwitch.setChecked(true);
                    mBoySwitch.setChecked(true);
                    break;
                case LOOKING_FOR_NOTHING:
                default:
                    mGirlSwitch.setChecked(false);
                    mBoySwitch.setChecked(false);
                    break;

            }
            minAge = mUser.getMinAge();
            maxAge = mUser.getMaxAge();
            searchDistance = mUser.getSearchDistance();
        }

        // Parse getBoolean gives false for a missing key, so an installation without these keys
        // shows all four switches off; each state change here also runs updateParseInstallation.
        if (mCurrentInstallation != null) {
            boolean mutualMatch = mCurrentInstallation.getBoolean("MutualMatch");
            boolean chat = mCurrentInstallation.getBoolean("Chat");
            boolean askNewPhoto = mCurrentInstallation.getBoolean("AskNewPhoto");
            boolean mutualMatchNewPhoto = mCurrentInstallation.getBoolean("MutualMatchNewPhoto");

            mMessageSwitch.setChecked(chat);
            mMutualMatchSwitch.setChecked(mutualMatch);
            mNewPhotoSwitch.setChecked(askNewPhoto);
            mMutualMatchNewPhoto.setChecked(mutualMatchNewPhoto);
        }

        // Auto-play comes from local settings, and the premium switch is shown on whenever a
        // Spotify token is stored.
        spotifyAutomaticalyPlay = settingsManager.isSpotifyAutoPlayEnabled();
        mSpotifyAutoSwitch.setChecked(spotifyAutomaticalyPlay);
        mSpotifyPremiumSwitch.setChecked(SpotifyCredentialsHandler.getToken(this) != null);

        mDistanceBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {

                // Only the right pin value is read, as the bar is driven through its seek pin.
                int distance = Integer.valueOf(rightPinValue);
                // With maxDistanceKm 100, a value of 0 shows around me, 100 shows worldwide, and
                // 42 is formatted into the distance string as "42".
                if (distance == 0) {
                    mDistanceTextView.setText(R.string.settings_aroundme);
                } else if (distance == maxDistanceKm){
                    mDistanceTextView.setText(R.string.settings_worldwide);
                } else {
                    mDistanceTextView.setText(getString(R.string.settings_distance, Integer.toString(distance)));
                }
                // Changes are kept on mUser only, when there is one, and reach the server when the
                // screen is closed.
                if (mUser != null) {
                    mUser.setSearchDistance(distance);
                }
                settingsManager.setNeedToUpdateMainList(true);
                needToUpdateMainList();
            }
        });

        // Places the pin at the stored distance only after the listener is attached.
        mDistanceBar.setSeekPinByValue(searchDistance);

        mAgeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                // Pin values are parsed as ints and stored on every move, when there is a user.
                // The "+" suffix below affects only the label.
                if (mUser != null) {
                    mUser.setMinAge(Integer.parseInt(leftPinValue));
                    mUser.setMaxAge(Integer.parseInt(rightPinValue));
                }

                // last pin of the bar: show the maximum age as open-ended
                if (rightPinIndex == MAX_AGE - MIN_AGE) {
                    rightPinValue = rightPinValue + "+";
                }

                mAgeTextView.setText(getString(R.string.settings_age, leftPinValue, rightPinValue));

            }
        });

        // A stored 16 becomes 18 and a stored 60 becomes 55, so both pins are placed within
        // MIN_AGE..MAX_AGE.
        if (minAge < MIN_AGE) {
            minAge = MIN_AGE;
        }
        if (maxAge > MAX_AGE) {
            maxAge = MAX_AGE;
        }
        mAgeBar.setRangePinsByValue(minAge, maxAge);

        initializeToolbar();
        initializeDebugMenu();
    }

    /**
     * A cancelled result from any request unchecks the premium switch, whose handler then clears
     * the stored token and the Spotify cookies.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == RESULT_CANCELED) {
            mSpotifyPremiumSwitch.setChecked(false);
        }
        if (requestCode == SPOTIFY_REQUEST_CODE) {
            final AuthenticationResponse response = AuthenticationClient.getResponse(resultCode, intent);

            // A token is stored with its lifetime in seconds; any other response type is only
            // logged, and the switch stays on.
            if (response.getType() == AuthenticationResponse.Type.TOKEN) {
                SpotifyCredentialsHandler.setToken(this, response.getAccessToken(), response.getExpiresIn(), TimeUnit.SECONDS);
                Timber.i("Spotify token set successfully");
            } else {
                Timber.i("Cannot connect with Spotify %s %s %s", response.getType(), response.getError(), response.getCode());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the screen, including coming back from the Spotify login or the
        // legal pages.
        ParseApplication.from(this).getTrackingManager().logScreenView("SCREEN_SETTINGS");
    }

    @OnClick(R.id.btn_change_position)
    public void onChangeLocationClicked() {
        // The tag names the dialog in the fragment manager; the dialog handles the location choice
        // itself.
        final DialogFragment newFragment = new LocationPickerDialogFragment();
        newFragment.show(getSupportFragmentManager(), "locationAlertDialog");

    }

    @OnClick(R.id.textCguSettings)
    public void onTextCguClicked() {
        // The same screen shows the terms when IS_CGU is true and the privacy text when it is
        // false.
        Intent intent = new Intent(this, CguActivity.class);
        intent.putExtra(CguActivity.IS_CGU, true);
        this.startActivity(intent);
    }

    @OnClick(R.id.textPrivacySettings)
    public void onTextPrivacyClicked() {
        Intent intent = new Intent(this, CguActivity.class);
        intent.putExtra(CguActivity.IS_CGU, false);
        this.startActivity(intent);
    }

    @OnClick(R.id.textDeleteMyAccount)
    public void onDeleteAccount() {
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.glace)
                .setTitle(R.string.settings_delete_account)
                .setMessage(R.string.settings_delete_account_confirmation)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        ParseApplication.from(SettingsActivity.this).getTrackingManager().logEvent("EVENT_DELETED");

                        ParseUser currentUser = ParseUser.getCurrentUser();
                        // The session is ended once the deletion has succeeded: logging out revokes
                        // it, and a revoked session could no longer delete. The new task is
                        // cleared so Back cannot return to this screen.
                        currentUser.deleteInBackground(new DeleteCallback() {
                            @Override
                            public void done(ParseException e) {
                                // A failed deletion keeps the user signed in on this screen.
                                if (e != null) {
                                    Toast.makeText(SettingsActivity.this, R.string.unexpected_error, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // We log out user and it goes to MainActivity
                                ParseUser.logOut();

                                startActivity(new Intent(SettingsActivity.this, MainActivity.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.no, null).show();

    }


    @OnCheckedChanged({R.id.girlSwitch, R.id.boySwitch})
    public void onBoyGirlCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both switches share this handler, so buttonView and isChecked are ignored and the state
        // is read from the two switches.
        updateUserLookingFor();
    }

    @OnCheckedChanged({R.id.messageSwitch, R.id.mutualMatchSwitch, R.id.newPhotoSwitch, R.id.mutualMatchNewPhotoSwitch})
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Any one of the four switches rewrites all four installation values; they reach the
        // server only when the screen closes.
        updateParseInstallation();
    }

    @OnCheckedChanged(R.id.tutoSwitch)
    public void onTutoCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Applied only on close, so turning the switch back off before leaving cancels the reset.
        needToReinitializeTuto = isChecked;
    }
    @OnCheckedChanged(R.id.spotifyAutoSwitch)
    public void onSpotifyCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        spotifyAutomaticalyPlay = isChecked;
    }
    @OnCheckedChanged(R.id.spotifyPremiumSwitch)
    public void onSpotifyPremiumCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turning on opens the Spotify login, whose answer arrives in onActivityResult with
        // SPOTIFY_REQUEST_CODE; the scopes ask for profile, streaming and private playlist access.
        if (isChecked) {

            AuthenticationRequest request = new AuthenticationRequest.Builder(CLIENT_ID, AuthenticationResponse.Type.TOKEN, REDIRECT_URI)
                    .setScopes(new String[]{"user-read-private", "streaming", "playlist-read-private"})
                    .build();


            AuthenticationClient.openLoginActivity(this, SPOTIFY_REQUEST_CODE, request);
        } else {
            // Turning off stores an empty token with zero lifetime and clears the login cookies,
            // so the next login asks for credentials again.
            SpotifyCredentialsHandler.setToken(this, "", 0L, TimeUnit.SECONDS);
            AuthenticationClient.clearCookies(this);
        }
    }

    @OnClick(R.id.btn_advice)
    public void onAdviceButtonClicked() {
        try {
            // The feedback event is logged before the mail intent is built, so it is counted even
            // when no mail app is found.
            ParseApplication.from(this).getTrackingManager().logEvent("EVENT_FEEDBACK");
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType(MESSAGE_TYPE);
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getString(R.string.contact_email)});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.contact_email_subject));
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.contact_email_body));
            // The chooser lists every app that takes the message type; ActivityNotFoundException
            // from startActivity is caught and shown as a short toast.
            startActivity(Intent.createChooser(emailIntent, getString(R.string.contact_email_sending)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.contact_email_error, Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.btn_logout)
    public void onLogoutButtonClicked() {
        // Logged when the dialog opens, before the user confirms or cancels.
        ParseApplication.from(this).getTrackingManager().logEvent("EVENT_LOGOUT");
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.glace)
                .setTitle(R.string.settings_logout)
                .setMessage(R.string.settings_logout_confirmation)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        ParseUser.logOut();

                        // Clearing the task and starting MainActivity fresh keeps Back from
                        // returning to this screen after logout.
                        startActivity(new Intent(SettingsActivity.this, MainActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }
                })
                .setNegativeButton(R.string.no, null).show();

    }

    @Override
    public void onBackPressed() {
        savingAndClosingActivity();
    }

    private void initializeDebugMenu() {
    }


    private void initializeToolbar() {
        toolbar.setNavigationIcon(R.drawable.back);
        // The back arrow takes the same save-and-close path as the Back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savingAndClosingActivity();
            }
        });

    }

    /**
     * Local settings are written at once, before any server call. The installation is saved only
     * after the user save succeeds; a failed user save hides the progress, shows a toast and keeps
     * the screen open, while the installation callback finishes the activity whether or not its
     * save failed.
     */
    private void savingAndClosingActivity() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        if (needToReinitializeTuto) {
            settingsManager.reinitializeTutorials();
        }
        settingsManager.setSpotifyAutoPlayEnabled(spotifyAutomaticalyPlay);

        mUser.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    if (mProgressBar != null) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                    Toast.makeText(SettingsActivity.this, R.string.settings_save_failed, Toast.LENGTH_SHORT).show();
                } else {

                    mCurrentInstallation.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (mProgressBar != null) {
                                mProgressBar.setVisibility(View.GONE);
                            }
                            if (e != null) {
                                Toast.makeText(SettingsActivity.this, R.string.settings_save_failed, Toast.LENGTH_SHORT).show();
                            }
                            finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * Leaves the flag set to true in every case, whether or not it was already set.
     */
    private void needToUpdateMainList() {
        boolean needUpdateMainList = settingsManager.needToUpdateMainList();
        if (!needUpdateMainList) {
            settingsManager.setNeedToUpdateMainList(true);
        }
    }

    private void updateParseInstallation() {
        // Writes all four values whichever switch changed, using the keys read in onCreate.
        mCurrentInstallation.put("Chat", mMessageSwitch.isChecked());
        mCurrentInstallation.put("MutualMatch", mMutualMatchSwitch.isChecked());
        mCurrentInstallation.put("AskNewPhoto", mNewPhotoSwitch.isChecked());
        mCurrentInstallation.put("MutualMatchNewPhoto", mMutualMatchNewPhoto.isChecked());
    }

    private void updateUserLookingFor() {
        // Both switches on give 3, only girl gives 1, only boy gives 2, and neither gives 0; any
        // change also marks the main list for an update.
        if (mGirlSwitch.isChecked() && mBoySwitch.isChecked()) {
            mUser.setLookingFor(LOOKING_FOR_FH);
        } else if (mGirlSwitch.isChecked()) {
            mUser.setLookingFor(LOOKING_FOR_F);
        } else if (mBoySwitch.isChecked()) {
            mUser.setLookingFor(LOOKING_FOR_H);
        } else {
            mUser.setLookingFor(LOOKING_FOR_NOTHING);
        }

        settingsManager.setNeedToUpdateMainList(true);
        needToUpdateMainList();
    }
}
