package net.jalvivia.android.fresh.screen.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.model.User;
import net.jalvivia.android.fresh.screen.fragment.DatePickerFragment;
import net.jalvivia.android.fresh.screen.fragment.LoginFragment;
import net.jalvivia.android.fresh.screen.fragment.PlaceSelectionFragment;
import net.jalvivia.android.fresh.screen.fragment.SexSelectionFragment;
import net.jalvivia.android.fresh.utils.WeakReferenceWrapper;

/**
 * Sign-up steps, one fragment at a time: the Facebook login, then who the member is looking for
 * if unknown, then birth date and city if either is unknown. The login fragment reports which
 * steps are needed; a member sent back for missing fields skips the login and the same checks are
 * made here from the stored user. The "next" button closes the sex and place steps once their
 * needed answers are given. At the end the choices are saved on the current user and MainActivity
 * replaces the whole task.
 */
public class ProfileCaptureActivity extends AppCompatActivity implements DatePickerFragment.OnDatePickedListener {

    private static final String TAG = "ProfileCapture";
    private static final String EXTRA_MISSING_FIELDS = "EXTRA_MISSING_FIELDS";

    /**
     * lookingFor values, as SettingsActivity reads them.
     */
    private static final int LOOKING_FOR_F = 1;
    private static final int LOOKING_FOR_H = 2;
    private static final int LOOKING_FOR_FH = 3;

    @Bind(R.id.btn_next)
    Button nextButton;

    @Bind(R.id.profileCaptureProgress)
    View progressBar;

    /**
     * Every step is needed until told otherwise.
     */
    private boolean needBirthday = true;
    private boolean needSexSelection = true;
    private boolean needLocation = true;

    /**
     * City name from Facebook, used to pre-fill the place step's field.
     */
    private String location;

    private boolean femaleSelected = false;
    private boolean maleSelected = false;
    private ParseGeoPoint placeChoice;
    private boolean birthdayPicked = false;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ProfileCaptureActivity.class));
    }

    /**
     * For a logged-in member whose profile lacks lookingFor, birth date or location: the login
     * step is skipped.
     */
    public static void startForMissingFields(Activity activity) {
        activity.startActivity(new Intent(activity, ProfileCaptureActivity.class)
                .putExtra(EXTRA_MISSING_FIELDS, true));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_capture);
        ButterKnife.bind(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.headerTurquoiseDark));
        }

        boolean missingFields = getIntent().getBooleanExtra(EXTRA_MISSING_FIELDS, false)
                && ParseUser.getCurrentUser() != null;
        if (missingFields) {
            checkMissingFields();
        }

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            if (missingFields) {
                changeFragment();
            } else {
                showFragment(new LoginFragment());
            }
        } else {
            updateNextButton(getCurrentFragment());
        }
    }

    /**
     * The Facebook login is started from this activity, so its result comes back here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
    }

    /*
     * Steps
     */

    public void setNeedBirthday(boolean needBirthday) {
        this.needBirthday = needBirthday;
    }

    public void setNeedSexSelection(boolean needSexSelection) {
        this.needSexSelection = needSexSelection;
    }

    public void setNeedLocation(boolean needLocation) {
        this.needLocation = needLocation;
    }

    /**
     * Shows the next needed step after the current one: sex selection, then birth date and place;
     * when none is left, saves the choices and opens MainActivity.
     */
    public void changeFragment() {
        Fragment current = getCurrentFragment();
        boolean pastSexSelection = current instanceof SexSelectionFragment || current instanceof PlaceSelectionFragment;
        boolean pastPlaceSelection = current instanceof PlaceSelectionFragment;

        if (!pastSexSelection && needSexSelection) {
            showFragment(new SexSelectionFragment());
        } else if (!pastPlaceSelection && (needBirthday || needLocation)) {
            showFragment(new PlaceSelectionFragment());
        } else {
            saveUserAndFinish();
        }
    }

    /**
     * The same checks as the login fragment makes once a Facebook login is saved, from the stored
     * user alone.
     */
    private void checkMissingFields() {
        User currentUser = (User) ParseUser.getCurrentUser();
        setNeedBirthday(currentUser.getBirthDate() == null);
        setNeedSexSelection(currentUser.getLookingFor() < LOOKING_FOR_F || currentUser.getLookingFor() > LOOKING_FOR_FH);
        setNeedLocation(currentUser.getLocation() == null);
    }

    @OnClick(R.id.btn_next)
    public void onNextClicked() {
        Fragment current = getCurrentFragment();
        if (current instanceof SexSelectionFragment) {
            if (!femaleSelected && !maleSelected) {
                Toast.makeText(this, R.string.profile_capture_sex_missing, Toast.LENGTH_SHORT).show();
                return;
            }
            changeFragment();
        } else if (current instanceof PlaceSelectionFragment) {
            if (needBirthday && !birthdayPicked) {
                Toast.makeText(this, R.string.profile_capture_birthday_missing, Toast.LENGTH_SHORT).show();
                return;
            }
            if (needLocation && placeChoice == null) {
                Toast.makeText(this, R.string.profile_capture_location_missing, Toast.LENGTH_SHORT).show();
                return;
            }
            changeFragment();
        }
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.profileCaptureContainer);
    }

    /**
     * The login step calls changeFragment from a save callback, which may come after the state is
     * saved; the change is then kept rather than refused.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.profileCaptureContainer, fragment)
                .commitAllowingStateLoss();
        updateNextButton(fragment);
    }

    /**
     * The login step has its own button; the other steps use "next".
     */
    private void updateNextButton(Fragment fragment) {
        boolean stepWithNext = fragment instanceof SexSelectionFragment || fragment instanceof PlaceSelectionFragment;
        nextButton.setVisibility(stepWithNext ? View.VISIBLE : View.GONE);
    }

    /*
     * Choices made by the steps
     */

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    public void setSexChoices(boolean femaleSelected, boolean maleSelected) {
        this.femaleSelected = femaleSelected;
        this.maleSelected = maleSelected;
    }

    public void setPlaceChoice(ParseGeoPoint placeChoice) {
        this.placeChoice = placeChoice;
    }

    /**
     * The date picker has already saved the birth date on the user; the place step only shows it.
     */
    @Override
    public void onDatePicked(int year, int month, int day) {
        birthdayPicked = true;
        Fragment current = getCurrentFragment();
        if (current instanceof PlaceSelectionFragment) {
            ((PlaceSelectionFragment) current).displayDate(year, month, day);
        }
    }

    /**
     * A cancelled pick empties the field, so a date has to be picked again.
     */
    @Override
    public void onDateCancelled() {
        birthdayPicked = false;
        Fragment current = getCurrentFragment();
        if (current instanceof PlaceSelectionFragment) {
            ((PlaceSelectionFragment) current).clearDate();
        }
    }

    /*
     * End
     */

    /**
     * Women only is 1, men only 2, both 3.
     */
    private int getLookingFor() {
        if (femaleSelected && maleSelected) {
            return LOOKING_FOR_FH;
        }
        return femaleSelected ? LOOKING_FOR_F : LOOKING_FOR_H;
    }

    /**
     * Values not captured here are left as stored. MainActivity opens only once the save has
     * succeeded, so its own checks read the new values; on failure the step stays for another try.
     */
    private void saveUserAndFinish() {
        User currentUser = (User) ParseUser.getCurrentUser();
        if (currentUser == null) {
            startMainActivity();
            return;
        }
        if (femaleSelected || maleSelected) {
            currentUser.setLookingFor(getLookingFor());
        }
        if (placeChoice != null) {
            currentUser.setLocation(placeChoice);
        }

        progressBar.setVisibility(View.VISIBLE);
        nextButton.setEnabled(false);
        currentUser.saveInBackground(new SaveUserCallback(this));
    }

    private void onUserSaved(ParseException e) {
        if (e == null) {
            startMainActivity();
        } else {
            Log.e(TAG, "Could not save the profile", e);
            progressBar.setVisibility(View.GONE);
            nextButton.setEnabled(true);
            Toast.makeText(this, R.string.unexpected_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Holds the activity weakly; a result that arrives after it is finishing is dropped.
     */
    private static class SaveUserCallback extends WeakReferenceWrapper<ProfileCaptureActivity> implements SaveCallback {

        SaveUserCallback(ProfileCaptureActivity activity) {
            super(activity);
        }

        @Override
        public void done(ParseException e) {
            ProfileCaptureActivity activity = getReference();
            if (activity != null && !activity.isFinishing()) {
                activity.onUserSaved(e);
            }
        }
    }
}
