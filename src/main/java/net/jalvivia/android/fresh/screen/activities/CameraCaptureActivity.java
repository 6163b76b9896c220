/*
 * Runs the selfie capture screen. It chooses a header and extra content from the launch extras and
 * the current user, then starts the camera app, which writes into a new file in the public
 * Pictures folder. That file is decoded and kept only when a face is found. Pressing OK uploads a
 * full-size and a half-size JPEG as a Photos object, links it to the user and returns
 * MainListArguments to the caller. The freezer action instead renews the date of the user's last
 * photo for a cost. Flags shared by onCreate, onActivityResult, onResume and the save callbacks
 * track the capture flow, and three of them survive recreation through the saved state.
 */
package net.jalvivia.android.fresh.screen.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.plattysoft.leonids.ParticleSystem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.jalvivia.android.fresh.ParseApplication;
import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.arguments.MainListArguments;
import net.jalvivia.android.fresh.model.Photos;
import net.jalvivia.android.fresh.model.User;
import net.jalvivia.android.fresh.screen.dialog.NoCreditDialogFragment;
import net.jalvivia.android.fresh.utils.BitmapUtils;
import net.jalvivia.android.fresh.utils.BusinessUtils;
import net.jalvivia.android.fresh.utils.CropCircleTransformation;
import net.jalvivia.android.fresh.utils.InAppReceiver;

import timber.log.Timber;

public class CameraCaptureActivity extends AppCompatActivity implements NoCreditDialogFragment.OnButtonClickListener {

    private static final String STATE_PATH_IMAGE = "pathImage";
    private static final String STATE_NEW_PHOTO = "isNewPhoto";
    private static final String STATE_PHOTO_ACTIVITY_OK = "isPhotoActivityOk";
    private static final int CAMERA_REQUEST = 1888;
    /**
     * Multiplied by 4 in addAttractivePhotos, this gives a 96-hour window for recent photos.
     */
    private static final int PEREMTION_NUMBER_HOUR = 24;
    private static final int QUALITY = 50;
    private static final int SMALL_QUALITY = 30;
    private static final int WRITE_EXTERNAL_STORAGE = 1;
    private static final long ONE_SECOND = 1000;
    /**
     * 1000 * 60 * 60 * 20 = 72,000,000 ms. This is the delay of the alarm set after a successful
     * upload.
     */
    private static final long TWENTY_HOURS = 1000 * 60 * 60 * 20;
    private static final String PHOTO_OUT_OF_DATE = "PHOTO_OUT_OF_DATE";
    private static final String PHOTO_UPDATE = "PHOTO_UPDATE";
    /**
     * Both values are static and are rewritten on every onCreate from the configuration.
     * freezerCost holds the net cost, not the configured one.
     */
    private static int freezerLimit;
    private static int freezerCost;

    @Bind(R.id.btn_ok)
    Button buttonOk;
    @Bind(R.id.text_selfie)
    TextView selfieText;
    @Bind(R.id.text_freezer)
    TextView freezerText;
    @Bind(R.id.custom_drawable_view)
    CustomDrawableView mCustomDrawableView;
    @Bind(R.id.text_header)
    TextView mTextHeader;
    @Bind(R.id.loadingView)
    View mLoadingView;
    @Bind(R.id.attractiveProfileLayout)
    LinearLayout attractiveProfileLayout;
    @Bind(R.id.attractiveImageView1)
    ImageView attractiveImageView1;
    @Bind(R.id.attractiveImageView2)
    ImageView attractiveImageView2;
    @Bind(R.id.attractiveImageView3)
    ImageView attractiveImageView3;
    @Bind(R.id.attractiveImageView4)
    ImageView attractiveImageView4;
    @Bind(R.id.buttonPhoto)
    ImageView buttonPhoto;
    @Bind(R.id.text_cost_freezer)
    TextView text_cost_freezer;
    @Bind(R.id.freezer_button_layout)
    RelativeLayout freezer_button_layout;
    @Bind(R.id.perichedImageView)
    ImageView perishedImageView;
    /**
     * Holds the display width in pixels, which is the target width whenever the captured file is
     * decoded.
     */
    private int mRealScreenWidth;
    /**
     * createImageFile sets this just before the camera starts. It is read after the camera
     * returns, written into the saved state, and passed back to the caller for out-of-date
     * retakes.
     */
    private String mCurrentPhotoPath;
    /**
     * displayOutOfDate sets this to true. When it is true, the result of an upload also carries
     * the photo path.
     */
    private boolean isAskingNewPhoto = false;
    /**
     * Comes from the PHOTO_UPDATE extra. While it is true, onResume opens the camera once and then
     * clears it.
     */
    private boolean isPhotoUpdate = false;
    /**
     * Marks that onResume opened the camera itself, so returning without a good capture closes the
     * screen.
     */
    private boolean isComingBackFromPhoto = false;
    /**
     * True from a successful camera result until OK is pressed. It also tells a recreated screen
     * to decode and check the file again.
     */
    private boolean isPhotoActivityOk = false;
    /**
     * Both flags are computed in addPhotoToUser and copied into the result arguments once the user
     * is saved.
     */
    private Boolean isFirstGain = false;
    private Boolean isDailyGain = false;
    User user;

    /**
     * A launch without extras makes onCreate pick the first-selfie or out-of-date layout from the
     * current user.
     */
    public static void startForResultFirstPhoto(Activity activity, int requestId) {
        activity.startActivityForResult(new Intent(activity, CameraCaptureActivity.class), requestId);
    }

    public static void startForResultFirstPhoto(Fragment fragment, int requestId) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), CameraCaptureActivity.class), requestId);
    }

    public static void startForResultPhotoOutOfDate(Fragment fragment, int requestId) {
        // The boolean extra makes onCreate show the expired-photo layout whatever the user's state
        // is.
        fragment.startActivityForResult(new Intent(fragment.getContext(), CameraCaptureActivity.class).putExtra(PHOTO_OUT_OF_DATE, true), requestId);
    }

    public static void startForResultPhotoOutOfDate(Activity activity, int requestId) {
        activity.startActivityForResult(new Intent(activity, CameraCaptureActivity.class).putExtra(PHOTO_OUT_OF_DATE, true), requestId);
    }

    public static void startForResultPhotoUpdate(Fragment fragment, int requestId) {
        // Only a Fragment can start this mode. onResume then opens the camera without waiting for
        // a tap.
        fragment.startActivityForResult(new Intent(fragment.getContext(), CameraCaptureActivity.class).putExtra(PHOTO_UPDATE, true), requestId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_capture);
        ButterKnife.bind(this);

        user = (User) ParseUser.getCurrentUser();

        //Retrieve Freezer data from the BusinessUtils
        if (BusinessUtils.configuration == null)
            BusinessUtils.loadConfigurationNotAsync();
        // When the configuration is absent, it is loaded on this thread just above, so these reads
        // see loaded values.
        freezerLimit = BusinessUtils.configuration.getFreezerLimit();
        freezerCost = BusinessUtils.configuration.getFreezerCost();
        int dailyGain = BusinessUtils.configuration.getDailyGain();
        // The displayed cost is the configured cost minus the daily gain, both taken as absolute
        // values. For example, a cost of -15 and a daily gain of 5 give 15 - 5 = 10, shown as
        // "-10".
        freezerCost = Math.abs(freezerCost) - Math.abs(dailyGain);
        text_cost_freezer.setText("-" + String.valueOf(freezerCost));

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        mRealScreenWidth = size.x;

        selfieText.setActivated(true);

        /** Hide the validation button and the drawable view */
        buttonOk.setVisibility(View.INVISIBLE);
        // OK and the preview stay hidden until tryFaceDetection accepts a captured image.
        mCustomDrawableView.setVisibility(View.INVISIBLE);

        // The loading view appears only while addPhotoToUser is uploading.
        mLoadingView.setVisibility(View.GONE);

        // Retrieve if the current user photo is out of dated:
        Bundle b = getIntent().getExtras();
        // With extras, the extras alone choose the layout. Without extras, a user who has a last
        // photo gets the expired layout and anyone else gets the first-selfie content.
        if (b != null) {
            boolean isPhotoOutOfDate = b.getBoolean(PHOTO_OUT_OF_DATE);

            if (isPhotoOutOfDate) {
                displayOutOfDate();
            }

            isPhotoUpdate = b.getBoolean(PHOTO_UPDATE);

            if (isPhotoUpdate) {
                mTextHeader.setText(R.string.text_header_camera_photoupdate);
                selfieText.setText(R.string.take_selfie);
            }

            // The push-open event is logged only on a fresh creation, so rotating the screen does
            // not count it again.
            if(savedInstanceState == null){
                if (b.getBoolean("FROM_LOCAL_PUSH_SELFIE_REMINDER", false)) {
                    ParseApplication.from(this).getTrackingManager().logEvent("LOCAL_PUSH_SELFIE_REMINDER_OPEN");
                }
            }
        }
        else {
            if(user != null && user.getLastPhoto() != null){
                displayOutOfDate();
            }
            else{
                addAttractiveWording();
                addAttractivePhotos();
            }
        }

        // Restore the state if the system has killed the activity
        if (savedInstanceState != null) {
            // Restored after the layout choice above, so a recreated screen keeps the same path
            // and flags it had before.
            mCurrentPhotoPath = savedInstanceState.getString(STATE_PATH_IMAGE);
            isPhotoActivityOk = savedInstanceState.getBoolean(STATE_PHOTO_ACTIVITY_OK);
            isAskingNewPhoto = savedInstanceState.getBoolean(STATE_NEW_PHOTO);

            // Force a detection
            if (isPhotoActivityOk) {
                // The bitmap is not kept in the bundle. A capture that had already succeeded and
                // was not sent yet is decoded again from its file and detection runs again, which
                // shows it again if a face is found.
                Bitmap bitmap = BitmapUtils.getFullImageFromFilePath(this, mCurrentPhotoPath, mRealScreenWidth);
                tryFaceDetection(bitmap);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera returns no image data. The picture is read from the file that was passed as
        // EXTRA_OUTPUT.
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            isPhotoUpdate = false;
            // Dropping the extra stops a recreated screen from reading PHOTO_UPDATE as true again
            // and opening the camera a second time.
            getIntent().removeExtra(PHOTO_UPDATE);
            isPhotoActivityOk = true;

            if (mCurrentPhotoPath != null) {
                Bitmap bitmap = BitmapUtils.getFullImageFromFilePath(this, mCurrentPhotoPath, mRealScreenWidth);
                tryFaceDetection(bitmap);
            }
        }
        else if(requestCode == 10 && resultCode == Activity.RESULT_OK){
            if(user!= null && user.getObjectId().equals(ParseUser.getCurrentUser().getObjectId())){
                ParseUser.getCurrentUser().fetchInBackground();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If we are coming back in this activity without passing via the camera activity, you can finish your activity:
        if (isComingBackFromPhoto && !isPhotoActivityOk) {
            isComingBackFromPhoto = false;
            finish();
        }

        // Launch the Camera:
        else if (isPhotoUpdate) {
            // onActivityResult runs before onResume. A good capture has therefore already set
            // isPhotoActivityOk by the time this flag is checked on return, so the screen stays
            // open.
            isComingBackFromPhoto = true;
            isPhotoUpdate = false;
            launchCameraIntent();

        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Only the file path and two flags are kept here; the other fields start again from their
        // defaults after recreation.
        savedInstanceState.putString(STATE_PATH_IMAGE, mCurrentPhotoPath);
        savedInstanceState.putBoolean(STATE_PHOTO_ACTIVITY_OK, isPhotoActivityOk);
        savedInstanceState.putBoolean(STATE_NEW_PHOTO, isAskingNewPhoto);

        super.onSaveInstanceState(savedInstanceState);
    }

    @OnClick({R.id.buttonPhoto, R.id.text_selfie})
    public void onButtonPhotoClicked() {
        // The same entry point is used by the no-face alert and by the permission result.
        launchCameraIntent();
    }

    @OnClick(R.id.btn_ok)
    public void onBtnOkClicked() {
        if (user != null) {
            // The upload uses the image as the drawable view holds it, not the raw file.
            Bitmap bitmap = mCustomDrawableView.getCurrentBitmap();
            // The capture is on its way now, so a recreated screen must not offer it again.
            isPhotoActivityOk = false;

            addPhotoToUser(bitmap);
        }
    }

    @OnClick(R.id.text_freezer)
    public void onFreezerClicked() {

        //Check user credit, if not enough display a dialog
        if (BusinessUtils.canFreezeProfile()) {

            // Freezing needs an existing last photo. Without one, the click does nothing even when
            // credit is enough.
            Photos lastPhoto = user.getLastPhoto();
            if (lastPhoto != null) {
                ParseApplication.from(this).getTrackingManager().logEvent("EVENT_FREEZER");

                // The same timestamp goes on both the photo and the user, so their dates match.
                Date date = Calendar.getInstance().getTime();
                lastPhoto.setPhotoDate(date);
                lastPhoto.saveInBackground();
                //create a particle system showing the freezer cost
                int angleStart = 250, angleEnd = 290;
                // The number of particles equals the net freezer cost, and they burst from the
                // cost label over a 40-degree spread centred on 270.
                new ParticleSystem(this, freezerCost, R.drawable.glace, ONE_SECOND)
                        .setSpeedModuleAndAngleRange(0.3f, 0.6f, angleStart, angleEnd)
                        .setRotationSpeed(10)
                        .setAcceleration(0.0001f, 270)
                        .setFadeOut(2000, new AccelerateInterpolator(2.0f))
                        .oneShot(text_cost_freezer, freezerCost);

                user.setPhotoDate(date);
                user.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            // The caller is told that no new photo was taken and that neither gain
                            // applies.
                            returnToPreviousScreen(new MainListArguments()
                                    .setNewPhoto(false)
                                    .setDailyGain(false)
                                    .setFirstGain(false));
                        } else {
                            Toast.makeText(CameraCaptureActivity.this, R.string.unexpected_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        }
        else {
            //Show the dialog fragment with parameters
            int cx = (int) (text_cost_freezer.getX() + (text_cost_freezer.getWidth() / 2));
            // The dialog is centred on the cost label. For example, x = 100 and width = 60 give cx
            // = 100 + 30 = 130.
            int cy = (int) (text_cost_freezer.getY() + (text_cost_freezer.getHeight() / 2));
            NoCreditDialogFragment noCreditDialogFragment = NoCreditDialogFragment.createDialog(cx, cy);
            noCreditDialogFragment.show(getSupportFragmentManager(), null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Granting storage access retries the launch, which can now create the image file.
        if (requestCode == WRITE_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchCameraIntent();
            }
        }
    }


    void returnToPreviousScreen(MainListArguments arguments) {
        // The arguments travel under the "EXTRAS" key, and finish runs right away, so the result
        // is set first.
        setResult(Activity.RESULT_OK, new Intent().putExtra("EXTRAS", arguments));
        finish();
    }


    private void displayOutOfDate() {
        // Switches the screen to the retake layout and shows the old thumbnail faded to half
        // opacity.
        ParseApplication.from(this).getTrackingManager().logScreenView("SCREEN_SELFIE_EXPIRED");

        mTextHeader.setText(R.string.text_header_camera_outofdate);

        selfieText.setText(R.string.take_selfie);

        perishedImageView.setVisibility(View.VISIBLE);

        // Marks this as a retake, so the upload result will carry the new file path.
        isAskingNewPhoto = true;

        if (user != null) {
            ParseFile thumbnail = user.getThumbnail();

            if (thumbnail != null) {
                Glide.with(this)
                        .load(thumbnail.getUrl())
                        .bitmapTransform(new CropCircleTransformation(this))
                        .into(buttonPhoto);

                buttonPhoto.setAlpha(0.5f);
            } else {
                buttonPhoto.setImageBitmap(null);
            }

            Photos lastPhoto = user.getLastPhoto();
            if (lastPhoto != null) {
                // The freezer button stays as the layout defines it unless the fetched photo has a
                // freezerCount field greater than 0.
                lastPhoto.fetchInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject object, ParseException e) {
                        if (e == null) {
                            Photos fetchedLastPhoto = (Photos) object;
                            if (fetchedLastPhoto.containsKey("freezerCount") && fetchedLastPhoto.getFreezerCount() > 0) { //Photo freezer display
                                freezer_button_layout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
        }
    }

    private void tryFaceDetection(Bitmap bitmap) {
        if (bitmap != null) {
            // A null bitmap does nothing. With a face, the photo is shown with its filters for the
            // OK button and added to the gallery. Without one, an alert whose button reopens the
            // camera is shown.
            if (BitmapUtils.faceDetected(this, bitmap)) {
                mCustomDrawableView.setSrcBitmap(bitmap);
                mCustomDrawableView.setVisibility(View.VISIBLE);
                buttonOk.setVisibility(View.VISIBLE);
                // Only images that pass the face check are sent to the gallery scan.
                addPhotoToGallery();

            } else {
                alertNoFaceDetected();
            }
        }
    }

    private void addPhotoToGallery() {
        // The scan broadcast makes the new file appear in the device's media gallery.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(mCurrentPhotoPath);
        Uri contentUri = Uri.fromFile(f);

        mediaScanIntent.setData(contentUri);

        sendBroadcast(mediaScanIntent);
    }

    private void setupPerishedPhotoNotification() {

        // The request code is fixed at 0 and the receiver intent is always the same, so this
        // PendingIntent matches the one from an earlier upload.
        PendingIntent pi = PendingIntent.getBroadcast(CameraCaptureActivity.this,
                0,
                new Intent(CameraCaptureActivity.this, InAppReceiver.class),
                0);

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

        // Cancelling the matching alarm first leaves at most one reminder pending.
        am.cancel(pi);

        // The elapsed-realtime clock ignores changes to the wall clock. The alarm fires 20 hours
        // after the upload and can wake the device.
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + TWENTY_HOURS, pi);
    }

    private void launchCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Nothing happens when no app can handle the capture intent.
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;

            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                Log.e("FILE CREATION", "error");
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The camera app writes the full-size image into this file, and onActivityResult
                // decodes it from mCurrentPhotoPath.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));

                cameraIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                startActivityForResult(cameraIntent, CAMERA_REQUEST);
            }
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        File image = null;
        // Without storage permission this returns null after asking for it, so launchCameraIntent
        // skips the camera until onRequestPermissionsResult calls it again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            // mkdirs creates the "Fresh" folder under Pictures on the first run and has no effect
            // after that.
            File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Fresh");
            storageDir.mkdirs();
            // createTempFile adds a unique part between the timestamped prefix and ".jpg", so two
            // captures in the same second still get different files.
            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );

            Timber.i("Image path %s", image.getAbsolutePath());

            // Keep the path of the created file
            mCurrentPhotoPath = image.getAbsolutePath();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    WRITE_EXTERNAL_STORAGE);
        }
        return image;
    }

    private void addAttractiveWording() {
        if (user != null) {

            // Counts users whose genderWoman is false and who posted a photo in the last 24 hours.
            ParseQuery<User> userQuery = ParseQuery.getQuery(User.class);

            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.HOUR_OF_DAY, -24);
            Date date = cal.getTime();

            userQuery.whereEqualTo("genderWoman", false);

            userQuery.whereGreaterThan("photoDate", date);

            userQuery.countInBackground(new CountCallback() {
                @Override
                public void done(int count, ParseException e) {
                    if (e == null) {
                        // The header is replaced only when more than 80 such users are found.
                        // Otherwise the layout text stays.
                        if (count > 80) {
                            mTextHeader.setText(getString(R.string.text_header_camera_firstselfie, Integer.toString(count)));
                            Log.d("score", "there are " + count + " games");
                        }
                    }
                }
            });
        }
    }

    private void addAttractivePhotos() {
        if (user != null) {

            ParseQuery<User> userQuery = ParseQuery.getQuery(User.class);

            Calendar cal = Calendar.getInstance();
            // The cutoff is 24 * 4 = 96 hours back.
            cal.add(Calendar.HOUR_OF_DAY, -PEREMTION_NUMBER_HOUR*4);
            Date date = cal.getTime();

            // The query asks for users of the other gender value, ranks them by likeCount and
            // keeps at most 4, one for each preview image.
            userQuery.whereEqualTo("genderWoman", !user.getGenderWoman());
            userQuery.setLimit(4);
            userQuery.orderByDescending("likeCount");
            userQuery.whereGreaterThan("photoDate", date);

            userQuery.findInBackground(new UserFindCallback(this));
        }
    }

    private void displayAttractiveUser(ParseFile thumbnail, ImageView attractiveImageView) {
        // A user without a thumbnail gets an empty image, so no earlier picture stays in that
        // slot.
        if (thumbnail != null) {
            Glide.with(CameraCaptureActivity.this)
                    .load(thumbnail.getUrl())
                    .bitmapTransform(new CropCircleTransformation(CameraCaptureActivity.this))
                    .into(attractiveImageView);
        } else {
            attractiveImageView.setImageBitmap(null);
        }
    }

    private void addPhotoToUser(final Bitmap bitmap) {
        mLoadingView.setVisibility(View.VISIBLE);

        if (user != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            //If user already have at least one photo
            Date oldPhotoDate = user.getPhotoDate();
            // A user with no photo date yet earns the first-photo gain. Otherwise, the daily gain
            // depends on whether the last photo dates from a previous day.
            if (oldPhotoDate == null) {
                isFirstGain = true;
                ParseApplication.from(this).getTrackingManager().logScreenView("SCREEN_PC_FIRST_SELFIE");
            } else {
                isDailyGain = isDailyGain(oldPhotoDate);
                Log.d("isdailyGain", String.valueOf(isDailyGain));
            }

            // The full image is stored as JPEG at quality 50.
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream);
            byte[] bytearray = stream.toByteArray();

            if (bytearray != null) {
                // Create the ParseFile
                final ParseFile file = new ParseFile("photo_profile.jpg", bytearray);

                BusinessUtils.removeExpiredPhotoNotificationIfNeeded(this);

                Date date = Calendar.getInstance().getTime();

                //Small version
                ByteArrayOutputStream streamSmall = new ByteArrayOutputStream();
                // The thumbnail uses half of each dimension with integer division, for example
                // 1080x1920 becomes 540x960, and it is saved at quality 30.
                Bitmap bitmapSmall = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, false);

                bitmapSmall.compress(Bitmap.CompressFormat.JPEG, SMALL_QUALITY, streamSmall);
                byte[] bytearraySmall = streamSmall.toByteArray();
                if (bytearraySmall != null) {
                    final ParseFile fileSmall = new ParseFile("photo_profile.jpg", bytearraySmall);

                    final Photos photo = new Photos();
                    photo.setImage(file);
                    photo.setThumbnail(fileSmall);
                    photo.setPhotoDate(date);
                    photo.setPhotoHeight(bitmap.getHeight());
                    photo.setPhotoWidth(bitmap.getWidth());
                    // Each new photo starts with the configured freezer limit as its count.
                    photo.setFreezerCount(freezerLimit);
                    photo.setUser(user);

                    // The owner gets read and write access to the photo, and everyone gets read
                    // access.
                    ParseACL groupACL = new ParseACL(user);
                    groupACL.setPublicReadAccess(true);
                    photo.setACL(groupACL);

                    // The user is updated only after this save succeeds, in SavePhotoCallback.
                    photo.saveInBackground(new SavePhotoCallback(photo));
                }
            }
        }
    }

    private Boolean isDailyGain(Date lastPhotoDate) {
        return BusinessUtils.isPhotoFromPreviousDay(lastPhotoDate);
    }

    private void alertNoFaceDetected() {
        //new no face detected alert.
        ParseApplication.from(this).getTrackingManager().logEvent("EVENT_SELFIE_NO_FACE");
        // The alert's only button dismisses it and opens the camera again, so a retake writes a
        // new file.
        new AlertDialog.Builder(this).setTitle("")
                .setMessage(R.string.upload_photo_no_face_detected_error)
                .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        launchCameraIntent();
                    }
                }).create().show();

    }

    /**
     * Called by the no-credit dialog when its buy button is pressed.
     */
    @Override
    public void onBuyClick() {
        showInappBilling();
    }

    void showInappBilling() {
        // The result comes back through onActivityResult with request code 10.
        startActivityForResult(new Intent(this, InAppMarketActivity.class), 10);
    }

    /**
     * Holds the activity weakly, so a pending query does not keep a closed screen alive.
     */
    private class UserFindCallback implements FindCallback<User> {
        WeakReference<CameraCaptureActivity> ref;

        public UserFindCallback(CameraCaptureActivity cameraCaptureActivity) {
            ref = new WeakReference<>(cameraCaptureActivity);
        }


        @Override
        public void done(List<User> objects, ParseException e) {
            CameraCaptureActivity activity = ref.get();
            // Results that arrive after the screen is finishing or destroyed are ignored.
            if (e == null && objects != null && activity != null
                    && !activity.isDestroyed() && !activity.isFinishing()) {
                // The row is shown even when the list is empty, and image slots without a result
                // keep their layout content.
                attractiveProfileLayout.setVisibility(View.VISIBLE);

                for (int i = 0; i < objects.size(); i++) {
                    ParseFile thumbnail = objects.get(i).getThumbnail();
                    // The list index picks the image view. The query limit of 4 keeps the index
                    // between 0 and 3.
                    switch (i) {
                        case 0:
                            displayAttractiveUser(thumbnail, attractiveImageView1);
                            break;
                        case 1:
                            displayAttractiveUser(thumbnail, attractiveImageView2);
                            break;
                        case 2:
                            displayAttractiveUser(thumbnail, attractiveImageView3);
                            break;
                        case 3:
                            displayAttractiveUser(thumbnail, attractiveImageView4);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Runs after the Photos save. It copies the photo's date, thumbnail, size and reference onto
     * the user, saves the user, and only then leaves the screen.
     */
    private class SavePhotoCallback implements SaveCallback {
        private final Photos photo;

        SavePhotoCallback(Photos newPhoto) {
            photo = newPhoto;
        }

        @Override
        public void done(ParseException e) {
            if (e == null && photo != null) {
                Timber.d("Photo saved %s", photo.getObjectId());
                user.setPhotoDate(photo.getPhotoDate());
                user.setProfilePictureSmall(photo.getThumbnail());
                user.setLastPhoto(photo);
                user.setPhotoHeight(photo.getPhotoHeight());
                user.setPhotoWidth(photo.getPhotoWidth());

                user.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {

                            ParseApplication.from(getApplicationContext()).getTrackingManager().logSelfieUploaded();
                        }
                        // The reminder and the return below run whether or not the user save
                        // succeeded. Only the upload event depends on success.
                        setupPerishedPhotoNotification();

                        MainListArguments arguments = new MainListArguments()
                                .setNewPhoto(true)
                                .setDailyGain(isDailyGain)
                                .setFirstGain(isFirstGain);

                        // For a retake, the caller also gets the path of the new local file.
                        if (isAskingNewPhoto) {
                            arguments.setPhotoPath(mCurrentPhotoPath);
                        }

                        returnToPreviousScreen(arguments);
                    }
                });
            } else {
                // On failure the screen stays open with the capture, for another try with OK.
                Timber.d(e, "Cannot save new Selfie");
                isPhotoActivityOk = true;
                mLoadingView.setVisibility(View.GONE);
                Toast.makeText(CameraCaptureActivity.this, R.string.unexpected_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
