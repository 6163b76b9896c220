package net.jalvivia.android.fresh.screen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.parse.ParseUser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import net.jalvivia.android.fresh.AppTest;
import net.jalvivia.android.fresh.Backend;
import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.arguments.MainListArguments;
import net.jalvivia.android.fresh.utils.BusinessUtils;
import net.jalvivia.android.fresh.utils.InAppReceiver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * J8 the daily selfie and J9 the freeze, from the feed that opens the camera screen, against the
 * backend. The device's camera app is played by the test; FaceFound answers for the face detector.
 */
public class CameraCaptureActivityTest extends AppTest {

    private static final long HOUR = 3600 * 1000L;

    /**
     * Runs what the last taps left on the main looper: ButterKnife's clicks are enabled again from
     * there, for the next test.
     */
    @After
    public void idleMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(shadows = FaceFound.class)
    public void aFirstPhotoUploadsAndTheFeedShowsTheFirstGainAndSetsTheReminder() throws Exception {
        String id = member(100, 0, 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult started = cameraStartedBy(main);
        assertFalse(started.intent.hasExtra("PHOTO_OUT_OF_DATE") || started.intent.hasExtra("PHOTO_UPDATE"));
        CameraCaptureActivity camera = Robolectric.buildActivity(CameraCaptureActivity.class, started.intent).setup().get();

        camera.findViewById(R.id.buttonPhoto).performClick();
        takePicture(camera);
        // The filters: a swipe to the right brings the sepia one (grey, plus 8 red, 24 green).
        final CustomDrawableView filters = (CustomDrawableView) camera.findViewById(R.id.custom_drawable_view);
        assertEquals(View.VISIBLE, filters.getVisibility());
        waitFor("the filters", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowLog.getLogsForTag("ASYNCTASK").isEmpty();
            }
        });
        float[] xs = {20, 20, 200, 200};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            filters.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, actions[i], xs[i], 100, 0));
        }
        waitFor("the sepia filter", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int pixel = filters.getCurrentBitmap().getPixel(200, 10);
                return Color.green(pixel) - Color.red(pixel) == 16;
            }
        });
        camera.findViewById(R.id.btn_ok).performClick();
        waitFor("the upload", finishing(camera));

        JSONObject user = Backend.get("_User", id);
        assertEquals(120, user.getInt("points"));
        assertEquals("File", user.getJSONObject("profilePictureSmall").getString("__type"));
        JSONObject photo = Backend.get("Photos", user.getJSONObject("lastPhoto").getString("objectId"));
        assertEquals(id, photo.getJSONObject("user").getString("objectId"));
        assertEquals(user.getJSONObject("photoDate").getString("iso"), photo.getJSONObject("photoDate").getString("iso"));
        assertEquals(3, photo.getInt("freezerCount"));
        assertEquals(240, photo.getInt("photoWidth"));
        assertEquals(320, photo.getInt("photoHeight"));
        assertNotNull(photo.getJSONObject("image").getString("url"));
        assertNotNull(photo.getJSONObject("thumbnail").getString("url"));
        int sepia = ImageIO.read(new URL(photo.getJSONObject("image").getString("url"))).getRGB(200, 10);
        assertEquals(16, ((sepia >> 8) & 0xff) - ((sepia >> 16) & 0xff), 6);

        Intent result = shadowOf(camera).getResultIntent();
        MainListArguments arguments = result.getParcelableExtra("EXTRAS");
        assertTrue(arguments.isFirstGain() && arguments.isNewPhoto());
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
        waitFor("the overlay", visible(main.findViewById(R.id.endPhotoLayout)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.point_fab_new_photo).getVisibility());
        assertEquals("+20", text(main, R.id.pointsNewPhotoText));
        SharePhotoContent before = ShareDialog.getLastSharedContent();
        main.findViewById(R.id.btn_shareFB).performClick();
        assertNotSame(before, ShareDialog.getLastSharedContent());
        assertEquals(1, ShareDialog.getLastSharedContent().getPhotos().size());

        // The reminder: 20 hours on, a notification and a photo_expire row.
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(SystemClock.elapsedRealtime() + 20 * HOUR, alarm.getTriggerAtMs(), 60000);
        assertEquals(InAppReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getActiveNotifications().length);
        assertEquals(app.getString(R.string.notification_photo_expire_title),
                shadowOf(shadowOf(notifications).getNotification(InAppReceiver.MY_TAG, 0)).getContentTitle());
        final JSONObject where = new JSONObject().put("toUser", Backend.pointer("_User", id)).put("type", "photo_expire");
        waitFor("the photo_expire row", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return Backend.find("Notification", where).length() == 1;
            }
        });
    }

    @Test
    @Config(shadows = FaceFound.class)
    public void anExpiredPhotoForcesTheCameraAndANewDaysPhotoBringsTheDailyGain() throws Exception {
        String id = member(100, System.currentTimeMillis() - 30 * HOUR, 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult started = cameraStartedBy(main);
        assertTrue(started.intent.getBooleanExtra("PHOTO_OUT_OF_DATE", false));
        CameraCaptureActivity camera = Robolectric.buildActivity(CameraCaptureActivity.class, started.intent).setup().get();
        assertEquals(camera.getString(R.string.text_header_camera_outofdate), text(camera, R.id.text_header));

        camera.findViewById(R.id.text_selfie).performClick();
        takePicture(camera);
        camera.findViewById(R.id.btn_ok).performClick();
        waitFor("the upload", finishing(camera));

        assertEquals(120, Backend.get("_User", id).getInt("points"));
        MainListArguments arguments = shadowOf(camera).getResultIntent().getParcelableExtra("EXTRAS");
        assertTrue(arguments.isDailyGain());
        assertFalse(arguments.isFirstGain());
        assertTrue(new File(arguments.getPhotoPath()).isFile());
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        waitFor("the overlay", visible(main.findViewById(R.id.endPhotoLayout)));
        assertEquals("+20", text(main, R.id.pointsNewPhotoText));
    }

    @Test
    public void theFreezeKeepsTheExpiredPhotoForTheShownCost() throws Exception {
        long expired = System.currentTimeMillis() - 30 * HOUR;
        String id = member(100, expired, 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult started = cameraStartedBy(main);
        CameraCaptureActivity camera = Robolectric.buildActivity(CameraCaptureActivity.class, started.intent).setup().get();
        waitFor("the freezer button", visible(camera.findViewById(R.id.freezer_button_layout)));
        assertEquals("-30", text(camera, R.id.text_cost_freezer));

        camera.findViewById(R.id.text_freezer).performClick();
        waitFor("the freeze", finishing(camera));

        JSONObject user = Backend.get("_User", id);
        assertEquals(70, user.getInt("points"));
        JSONObject photo = Backend.get("Photos", user.getJSONObject("lastPhoto").getString("objectId"));
        assertEquals(2, photo.getInt("freezerCount"));
        assertEquals(user.getJSONObject("photoDate").getString("iso"), photo.getJSONObject("photoDate").getString("iso"));
        assertFalse(BusinessUtils.isPhotoOutOfDate(ParseUser.getCurrentUser().getDate("photoDate")));
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        waitFor("the overlay", visible(main.findViewById(R.id.endPhotoLayout)));
        assertEquals(main.getString(R.string.freezer_end_photo_title), text(main, R.id.endPhotoTitle));
        assertEquals(View.GONE, main.findViewById(R.id.point_fab_new_photo).getVisibility());
    }

    @Test
    public void withoutAFaceTheAlertReopensTheCameraAndNothingIsUploaded() throws Exception {
        String id = member(100, 0, 0);
        CameraCaptureActivity camera = Robolectric.buildActivity(CameraCaptureActivity.class).setup().get();
        camera.findViewById(R.id.buttonPhoto).performClick();
        takePicture(camera);

        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(camera.getString(R.string.upload_photo_no_face_detected_error), shadowOf(alert).getMessage().toString());
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.btn_ok).getVisibility());
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(camera).getNextStartedActivityForResult().intent.getAction());
        assertFalse(camera.isFinishing());
        assertFalse(Backend.get("_User", id).has("lastPhoto"));
    }

    // The rules the jobs rest on.

    @Test
    @Config(shadows = FaceFound.class)
    public void theFabUpdatesASameDayPhotoAtOnceAndWithoutGain() throws Exception {
        String id = member(100, System.currentTimeMillis() - 60 * 1000, 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View loading = main.findViewById(R.id.progressBar);
        waitFor("the feed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loading.getVisibility() == View.GONE;
            }
        });
        assertNull("a fresh photo forces no camera", shadowOf(main).getNextStartedActivityForResult());

        main.findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult started = cameraStartedBy(main);
        assertTrue(started.intent.getBooleanExtra("PHOTO_UPDATE", false));
        CameraCaptureActivity camera = Robolectric.buildActivity(CameraCaptureActivity.class, started.intent).setup().get();
        assertEquals(camera.getString(R.string.text_header_camera_photoupdate), text(camera, R.id.text_header));
        takePicture(camera);
        camera.findViewById(R.id.btn_ok).performClick();
        waitFor("the upload", finishing(camera));

        assertEquals(100, Backend.get("_User", id).getInt("points"));
        MainListArguments arguments = shadowOf(camera).getResultIntent().getParcelableExtra("EXTRAS");
        assertTrue(arguments.isNewPhoto());
        assertFalse(arguments.isDailyGain() || arguments.isFirstGain());
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        waitFor("the overlay", visible(main.findViewById(R.id.endPhotoLayout)));
        assertEquals(View.GONE, main.findViewById(R.id.point_fab_new_photo).getVisibility());
    }

    @Test
    public void theFreezeNeedsAnAllowanceLeftAndTheNetCostInPoints() throws Exception {
        long expired = System.currentTimeMillis() - 30 * HOUR;
        member(100, expired, 0);
        Intent outOfDate = new Intent(RuntimeEnvironment.getApplication(), CameraCaptureActivity.class).putExtra("PHOTO_OUT_OF_DATE", true);
        CameraCaptureActivity used = Robolectric.buildActivity(CameraCaptureActivity.class, outOfDate).setup().get();
        assertEquals(View.VISIBLE, used.findViewById(R.id.perichedImageView).getVisibility());
        waitFor("the photo", fetched());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no freeze left", View.GONE, used.findViewById(R.id.freezer_button_layout).getVisibility());

        String id = member(29, expired, 3);
        CameraCaptureActivity poor = Robolectric.buildActivity(CameraCaptureActivity.class, outOfDate).setup().get();
        waitFor("the freezer button", visible(poor.findViewById(R.id.freezer_button_layout)));
        poor.findViewById(R.id.text_freezer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_buy).performClick();
        assertEquals(InAppMarketActivity.class.getName(), shadowOf(poor).getNextStartedActivity().getComponent().getClassName());
        assertFalse(poor.isFinishing());
        JSONObject user = Backend.get("_User", id);
        assertEquals(29, user.getInt("points"));
        assertEquals(3, Backend.get("Photos", user.getJSONObject("lastPhoto").getString("objectId")).getInt("freezerCount"));
    }

    /**
     * A signed-up member with a complete profile, signed in, with a photo taken at photoMillis
     * (none when 0) that has the given freezes left; the configuration pinned as on start and a
     * camera app on the device. Returns the member's id.
     */
    private static String member(int points, long photoMillis, int freezerCount) throws Exception {
        JSONObject fields = new JSONObject()
                .put("lookingFor", 1).put("genderWoman", false).put("firstname", "Tom")
                .put("birthDate", Backend.date(System.currentTimeMillis() - 25 * 365 * 24 * HOUR))
                .put("location", Backend.geoPoint(48.85, 2.35))
                .put("minAge", 18).put("maxAge", 40).put("searchDistance", 100);
        JSONObject member = Backend.createMember("w3-" + System.nanoTime(), fields);
        String id = member.getString("objectId");
        JSONObject later = new JSONObject().put("points", points);
        if (photoMillis != 0) {
            JSONObject file = uploadJpeg().put("__type", "File");
            JSONObject acl = new JSONObject().put("*", new JSONObject().put("read", true))
                    .put(id, new JSONObject().put("read", true).put("write", true));
            JSONObject photo = Backend.create("Photos", new JSONObject().put("user", Backend.pointer("_User", id))
                    .put("image", file).put("thumbnail", file).put("photoDate", Backend.date(photoMillis))
                    .put("photoWidth", 240).put("photoHeight", 320).put("freezerCount", freezerCount).put("ACL", acl));
            later.put("lastPhoto", Backend.pointer("Photos", photo.getString("objectId")))
                    .put("photoDate", Backend.date(photoMillis)).put("profilePictureSmall", file);
        }
        // After the photo: the server's gain for a new photo is not the member's.
        Backend.update("_User", id, later);
        ParseUser.become(member.getString("sessionToken"));
        BusinessUtils.loadConfiguration();
        waitFor("the pinned configuration", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                BusinessUtils.loadConfigurationNotAsync();
                return BusinessUtils.configuration != null;
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ComponentName cameraApp = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cameraApp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cameraApp, capture);
        return id;
    }

    private static ShadowActivity.IntentForResult cameraStartedBy(Activity activity) throws Exception {
        final ShadowActivity shadow = shadowOf(activity);
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor("the camera screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadow.getNextStartedActivityForResult();
                return started[0] != null;
            }
        });
        assertEquals(CameraCaptureActivity.class.getName(), started[0].intent.getComponent().getClassName());
        return started[0];
    }

    /**
     * The camera app: writes a JPEG where the app asked and returns RESULT_OK.
     */
    private static void takePicture(Activity activity) throws Exception {
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), jpeg());
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] jpeg() throws Exception {
        BufferedImage image = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 320; y++) {
            for (int x = 0; x < 240; x++) {
                image.setRGB(x, y, (x * 255 / 240) << 16 | (y * 255 / 320) << 8 | 0x80);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", bytes);
        return bytes.toByteArray();
    }

    /**
     * Stores a JPEG on the server's files, as the app's uploads are; returns its name and url.
     */
    private static JSONObject uploadJpeg() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:1337/parse/files/photo.jpg").openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("X-Parse-Application-Id", "fresh-app-id");
        connection.setRequestProperty("X-Parse-Master-Key", "fresh-master-key");
        connection.setRequestProperty("Content-Type", "image/jpeg");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(jpeg());
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }

    private static Callable<Boolean> fetched() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((net.jalvivia.android.fresh.model.User) ParseUser.getCurrentUser()).getLastPhoto().isDataAvailable();
            }
        };
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Callable<Boolean> visible(final View view) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view != null && view.getVisibility() == View.VISIBLE;
            }
        };
    }

    private static Callable<Boolean> finishing(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }
}
