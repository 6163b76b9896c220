/*
 * Runs the daily-photo flow across MainActivity and CameraCaptureActivity against the backend.
 * member seeds a signed-in user with points, an optional last photo and a freeze allowance, and
 * registers a camera app to receive the capture request. cameraStartedBy catches the camera screen
 * the feed opens, and takePicture acts as the camera app by writing a JPEG where asked and
 * answering RESULT_OK. Tests then pick filters, upload or freeze, read the user and Photos rows
 * back, and pass the camera's result intent to the feed to check its overlay. takePicture needs a
 * capture request already started, and swipe first waits for the filters.
 */
package net.jalvivia.android.fresh.screen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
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
import com.parse.ParseFile;
import com.parse.ParseUser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import net.jalvivia.android.fresh.Backend;
import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.arguments.MainListArguments;
import net.jalvivia.android.fresh.model.User;
import net.jalvivia.android.fresh.utils.BusinessUtils;
import net.jalvivia.android.fresh.utils.InAppReceiver;
import net.jalvivia.android.fresh.widget.EndPhotoLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * J8 the daily selfie and J9 the freeze, from the feed that opens the camera screen, against the
 * backend. The device's camera app is played by the test; FaceFound answers for the face detector.
 */
public class CameraCaptureActivityTest extends SignedInApp {

    /**
     * One hour in milliseconds. Photo ages are counted from the current time.
     */
    private static final long HOUR = 3600 * 1000L;

    @Test
    @Config(shadows = FaceFound.class)
    public void aFirstPhotoUploadsAndTheFeedShowsTheFirstGainAndSetsTheReminder() throws Exception {
        // No photo yet, so this is the member's first one.
        String id = member(100, 0, 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult started = cameraStartedBy(main);
        // A first photo carries neither the out-of-date nor the update extra.
        assertFalse(started.intent.hasExtra("PHOTO_OUT_OF_DATE") || started.intent.hasExtra("PHOTO_UPDATE"));
        CameraCaptureActivity camera = Robolectric.buildActivity(CameraCaptureActivity.class, started.intent).setup().get();

        camera.findViewById(R.id.buttonPhoto).performClick();
        takePicture(camera);
        // The filters: a swipe to the right brings the sepia one (grey, plus 8 red, 24 green).
        final CustomDrawableView filters = (CustomDrawableView) camera.findViewById(R.id.custom_drawable_view);
        assertEquals(View.VISIBLE, filters.getVisibility());
        swipe(filters, 20, 200);
        // At (200, 10), sepia's green exceeds its red by 16, the difference between the 24 and the
        // 8 it adds. Comparing the difference leaves out the grey base.
        waitFor("the sepia filter", () -> Color.green(filters.getCurrentBitmap().getPixel(200, 10))
                - Color.red(filters.getCurrentBitmap().getPixel(200, 10)) == 16);
        camera.findViewById(R.id.btn_ok).performClick();
        waitFor("the upload", () -> camera.isFinishing());

        JSONObject user = Backend.get("_User", id);
        // The first photo adds 20 points to the 100 set in the seed.
        assertEquals(120, user.getInt("points"));
        assertTrue(user.has("profilePictureSmall"));
        JSONObject photo = Backend.get("Photos", user.getJSONObject("lastPhoto").getString("objectId"));
        assertEquals(id, photo.getJSONObject("user").getString("objectId"));
        assertEquals(user.getJSONObject("photoDate").toString(), photo.getJSONObject("photoDate").toString());
        // The freeze allowance stays at the seeded 3, and the size matches the 240 × 320 test
        // image.
        assertEquals("3 240 320", photo.getInt("freezerCount") + " " + photo.getInt("photoWidth") + " " + photo.getInt("photoHeight"));
        // The uploaded image is read over its URL, so the check covers the bytes on the server.
        // The green byte (bits 8–15) minus the red byte (bits 16–23) must stay within 6 of 16,
        // allowing for JPEG loss.
        int sepia = ImageIO.read(new URL(photo.getJSONObject("image").getString("url"))).getRGB(200, 10);
        assertEquals(16, ((sepia >> 8) & 0xff) - ((sepia >> 16) & 0xff), 6);

        Intent result = shadowOf(camera).getResultIntent();
        MainListArguments arguments = result.getParcelableExtra("EXTRAS");
        assertTrue(arguments.isFirstGain() && arguments.isNewPhoto());
        // The camera's result goes to the feed as though the camera screen had returned it.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
        waitFor("the overlay", visible(main.findViewById(R.id.endPhotoLayout)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.point_fab_new_photo).getVisibility());
        assertEquals("+20", text(main, R.id.pointsNewPhotoText));
        SharePhotoContent before = ShareDialog.getLastSharedContent();
        main.findViewById(R.id.btn_shareFB).performClick();
        // The share tap replaces the last shared content right away with one photo.
        assertNotSame(before, ShareDialog.getLastSharedContent());
        assertEquals(1, ShareDialog.getLastSharedContent().getPhotos().size());
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the overlay brings up the next tutorial.
        main.findViewById(R.id.endPhotoLayout).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tutoIceCreamRelativeLayout).getVisibility());

        // The reminder: 20 hours on, a notification and a photo_expire row.
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The reminder is set 20 hours ahead on the elapsed-realtime clock, with a minute of slack
        // for the test's own time.
        assertEquals(SystemClock.elapsedRealtime() + 20 * HOUR, alarm.getTriggerAtMs(), 60000);
        assertEquals(InAppReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Firing the alarm's PendingIntent runs the receiver, and idling lets it post the
        // notification.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(notifications).getNotification(InAppReceiver.NOTIFICATION_TAG, 0);
        assertEquals(app.getString(R.string.notification_photo_expire_title), shadowOf(reminder).getContentTitle());
        // Tapping the notification would open the app with PHOTO_OUT_OF_DATE.
        assertTrue(shadowOf(reminder.contentIntent).getSavedIntent().getBooleanExtra("PHOTO_OUT_OF_DATE", false));
        final JSONObject where = new JSONObject().put("toUser", Backend.pointer("_User", id)).put("type", "photo_expire");
        waitFor("the photo_expire row", () -> Backend.find("Notification", where).length() == 1);
    }

    @Test
    @Config(shadows = FaceFound.class)
    public void anExpiredPhotoForcesTheCameraAndANewDaysPhotoBringsTheDailyGain() throws Exception {
        // A photo 30 hours old is expired, so the feed forces the camera, and 3 freezes are left.
        String id = member(100, System.currentTimeMillis() - 30 * HOUR, 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult started = cameraStartedBy(main);
        assertTrue(started.intent.getBooleanExtra("PHOTO_OUT_OF_DATE", false));
        CameraCaptureActivity camera = Robolectric.buildActivity(CameraCaptureActivity.class, started.intent).setup().get();
        assertEquals(camera.getString(R.string.text_header_camera_outofdate), text(camera, R.id.text_header));

        // The selfie text starts the capture here in place of the photo button.
        camera.findViewById(R.id.text_selfie).performClick();
        takePicture(camera);
        // A swipe to the left brings the grey filter.
        final CustomDrawableView filters = (CustomDrawableView) camera.findViewById(R.id.custom_drawable_view);
        swipe(filters, 200, 20);
        // Grey shows as equal red and blue at the sampled pixel. In the gradient image they differ
        // there (212 against 128).
        waitFor("the grey filter", () -> Color.red(filters.getCurrentBitmap().getPixel(200, 10)) == Color.blue(filters.getCurrentBitmap().getPixel(200, 10)));
        camera.findViewById(R.id.btn_ok).performClick();
        waitFor("the upload", () -> camera.isFinishing());

        JSONObject user = Backend.get("_User", id);
        // A photo taken on a new day adds the daily 20 points, 100 to 120.
        assertEquals(120, user.getInt("points"));
        String url = Backend.get("Photos", user.getJSONObject("lastPhoto").getString("objectId")).getJSONObject("image").getString("url");
        int grey = ImageIO.read(new URL(url)).getRGB(200, 10);
        assertEquals(((grey >> 16) & 0xff), (grey & 0xff), 6);
        MainListArguments arguments = shadowOf(camera).getResultIntent().getParcelableExtra("EXTRAS");
        assertTrue(arguments.isDailyGain() && !arguments.isFirstGain());
        // The result also points to a local copy of the photo, which must exist as a file.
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
        // With 100 points and 3 freezes left, the freeze is offered at a cost of 30.
        assertEquals("-30", text(camera, R.id.text_cost_freezer));

        camera.findViewById(R.id.text_freezer).performClick();
        waitFor("the freeze", () -> camera.isFinishing());

        JSONObject user = Backend.get("_User", id);
        // Freezing costs 30 points (100 to 70) and one use of the allowance (3 to 2), and no new
        // photo is uploaded.
        assertEquals(70, user.getInt("points"));
        JSONObject photo = Backend.get("Photos", user.getJSONObject("lastPhoto").getString("objectId"));
        assertEquals(2, photo.getInt("freezerCount"));
        // The user's photoDate is moved to match the photo's, so the photo no longer counts as out
        // of date.
        assertEquals(user.getJSONObject("photoDate").toString(), photo.getJSONObject("photoDate").toString());
        assertFalse(BusinessUtils.isPhotoOutOfDate(ParseUser.getCurrentUser().getDate("photoDate")));
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        waitFor("the overlay", visible(main.findViewById(R.id.endPhotoLayout)));
        assertEquals(main.getString(R.string.freezer_end_photo_title), text(main, R.id.endPhotoTitle));
        // A freeze gains no points, so the points badge stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.point_fab_new_photo).getVisibility());
    }

    @Test
    public void withoutAFaceTheAlertReopensTheCameraAndNothingIsUploaded() throws Exception {
        // Without the face shadow, the detector finds no face in the gradient image.
        String id = member(100, 0, 0);
        CameraCaptureActivity camera = Robolectric.buildActivity(CameraCaptureActivity.class).setup().get();
        camera.findViewById(R.id.buttonPhoto).performClick();
        takePicture(camera);

        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(camera.getString(R.string.upload_photo_no_face_detected_error), shadowOf(alert).getMessage().toString());
        // The alert's neutral button sends a new capture request instead of closing the screen.
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(camera).getNextStartedActivityForResult().intent.getAction());
        assertFalse(camera.isFinishing());
        assertFalse(Backend.get("_User", id).has("lastPhoto"));
    }

    @Test
    @Config(shadows = FaceFound.class)
    public void aCaptureSentIsNotOfferedAgainOnRotation() throws Exception {
        String id = member(100, 0, 0);
        ActivityController<CameraCaptureActivity> controller = Robolectric.buildActivity(CameraCaptureActivity.class).setup();
        controller.get().findViewById(R.id.buttonPhoto).performClick();
        takePicture(controller.get());
        controller.get().findViewById(R.id.btn_ok).performClick();
        controller.recreate();
        // After the recreate, the OK button stays hidden, so the capture already sent cannot be
        // sent twice.
        assertEquals(View.INVISIBLE, controller.get().findViewById(R.id.btn_ok).getVisibility());
        waitFor("the upload", () -> Backend.get("_User", id).has("lastPhoto"));
    }

    @Test
    @Config(shadows = FaceFound.class)
    public void aFailedUploadLetsTryAgain() throws Exception {
        member(100, 0, 0);
        CameraCaptureActivity camera = Robolectric.buildActivity(CameraCaptureActivity.class).setup().get();
        camera.findViewById(R.id.buttonPhoto).performClick();
        takePicture(camera);
        // The session is revoked, so the server refuses the upload.
        JSONObject session = Backend.find("_Session", new JSONObject().put("sessionToken", ParseUser.getCurrentUser().getSessionToken())).getJSONObject(0);
        Backend.delete("_Session", session.getString("objectId"));
        camera.findViewById(R.id.btn_ok).performClick();
        waitFor("the failure", () -> camera.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        // On failure, the loading view hides, an error toast shows and OK is offered again, with
        // the screen still open.
        assertEquals(camera.getString(R.string.unexpected_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.btn_ok).getVisibility());
        assertFalse(camera.isFinishing());
    }

    // The rules the jobs rest on.

    @Test
    @Config(shadows = FaceFound.class)
    public void theFabUpdatesASameDayPhotoAtOnceAndWithoutGain() throws Exception {
        // A photo one minute old is still valid, so opening the feed starts no camera.
        String id = member(100, System.currentTimeMillis() - 60 * 1000, 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the feed", () -> main.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertNull("a fresh photo forces no camera", shadowOf(main).getNextStartedActivityForResult());

        main.findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult started = cameraStartedBy(main);
        assertTrue(started.intent.getBooleanExtra("PHOTO_UPDATE", false));
        CameraCaptureActivity camera = Robolectric.buildActivity(CameraCaptureActivity.class, started.intent).setup().get();
        assertEquals(camera.getString(R.string.text_header_camera_photoupdate), text(camera, R.id.text_header));
        // With PHOTO_UPDATE, the camera screen starts the capture on its own, so no button is
        // tapped before takePicture.
        takePicture(camera);
        camera.findViewById(R.id.btn_ok).performClick();
        waitFor("the upload", () -> camera.isFinishing());

        // Replacing a photo on the same day leaves the points at 100.
        assertEquals(100, Backend.get("_User", id).getInt("points"));
        MainListArguments arguments = shadowOf(camera).getResultIntent().getParcelableExtra("EXTRAS");
        assertTrue(arguments.isNewPhoto() && !arguments.isDailyGain() && !arguments.isFirstGain());
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        waitFor("the overlay", visible(main.findViewById(R.id.endPhotoLayout)));
        assertEquals(View.GONE, main.findViewById(R.id.point_fab_new_photo).getVisibility());
    }

    @Test
    public void theFreezeNeedsAnAllowanceLeftAndTheNetCostInPoints() throws Exception {
        long expired = System.currentTimeMillis() - 30 * HOUR;
        // This member has an expired photo but no freezes left.
        member(100, expired, 0);
        Intent outOfDate = new Intent(RuntimeEnvironment.getApplication(), CameraCaptureActivity.class).putExtra("PHOTO_OUT_OF_DATE", true);
        CameraCaptureActivity used = Robolectric.buildActivity(CameraCaptureActivity.class, outOfDate).setup().get();
        // The freezer layout is decided after the last photo loads, so the wait and idle let that
        // decision run first.
        waitFor("the photo", () -> ((User) ParseUser.getCurrentUser()).getLastPhoto().isDataAvailable());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no freeze left", View.GONE, used.findViewById(R.id.freezer_button_layout).getVisibility());

        // 29 points is one short of the 30 cost, while 3 freezes are still left.
        String id = member(29, expired, 3);
        CameraCaptureActivity poor = Robolectric.buildActivity(CameraCaptureActivity.class, outOfDate).setup().get();
        waitFor("the freezer button", visible(poor.findViewById(R.id.freezer_button_layout)));
        poor.findViewById(R.id.text_freezer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's buy button opens the market, and the camera screen stays open.
        dialog.findViewById(R.id.btn_buy).performClick();
        assertEquals(InAppMarketActivity.class.getName(), shadowOf(poor).getNextStartedActivity().getComponent().getClassName());
        assertFalse(poor.isFinishing());
        JSONObject user = Backend.get("_User", id);
        // Nothing was spent: the points stay at 29 and the allowance at 3.
        assertEquals(29, user.getInt("points"));
        assertEquals(3, Backend.get("Photos", user.getJSONObject("lastPhoto").getString("objectId")).getInt("freezerCount"));
    }

    /**
     * A member signed in, with a photo taken at photoMillis (none when 0) and freezes left; a
     * camera app on the device. Returns the member's id.
     */
    private static String member(int points, long photoMillis, int freezerCount) throws Exception {
        JSONObject member = newMember(points);
        String id = member.getString("objectId");
        // A photoMillis of 0 means no photo is created.
        if (photoMillis != 0) {
            // The file is uploaded as the new member, through that member's session token.
            ParseUser.become(member.getString("sessionToken"));
            ParseFile jpeg = new ParseFile("photo.jpg", jpeg());
            jpeg.save();
            JSONObject file = new JSONObject().put("__type", "File").put("name", jpeg.getName()).put("url", jpeg.getUrl());
            // The photo can be read by anyone, and read and written by its owner.
            JSONObject acl = new JSONObject().put("*", new JSONObject().put("read", true))
                    .put(id, new JSONObject().put("read", true).put("write", true));
            JSONObject photo = Backend.create("Photos", new JSONObject().put("user", Backend.pointer("_User", id))
                    .put("image", file).put("thumbnail", file).put("photoDate", Backend.date(photoMillis))
                    .put("photoWidth", 240).put("photoHeight", 320).put("freezerCount", freezerCount).put("ACL", acl));
            // The points again: the server's gain for this new photo is not the member's.
            Backend.update("_User", id, new JSONObject().put("points", points)
                    .put("lastPhoto", Backend.pointer("Photos", photo.getString("objectId")))
                    .put("photoDate", Backend.date(photoMillis)).put("profilePictureSmall", file));
        }
        signIn(member);
        Application app = RuntimeEnvironment.getApplication();
        // Storage permission is granted so that the app can write the capture file.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A camera activity with a DEFAULT-category filter for ACTION_IMAGE_CAPTURE lets the app's
        // capture intent resolve.
        ComponentName cameraApp = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cameraApp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cameraApp, capture);
        return id;
    }

    /**
     * A finger dragged across the filters, once they are made.
     */
    private static void swipe(CustomDrawableView filters, float fromX, float toX) throws Exception {
        // A log line under the ASYNCTASK tag is the signal that the filters have been built.
        waitFor("the filters", () -> !ShadowLog.getLogsForTag("ASYNCTASK").isEmpty());
        // A finger goes down, moves in place, moves across to toX and lifts, 50 ms apart, at y =
        // 100.
        float[] xs = {fromX, fromX, toX, toX};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            filters.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, actions[i], xs[i], 100, 0));
        }
    }

        /**
         * The one-element array lets the polling lambda keep the request it found. That request
         * must target the camera screen.
         */
        private static ShadowActivity.IntentForResult cameraStartedBy(Activity activity) throws Exception {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor("the camera screen", () -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        assertEquals(CameraCaptureActivity.class.getName(), started[0].intent.getComponent().getClassName());
        return started[0];
    }

    /**
     * The camera app: writes a JPEG where the app asked and returns RESULT_OK.
     */
    private static void takePicture(Activity activity) throws Exception {
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The app gives the camera a file URI in EXTRA_OUTPUT, and the JPEG is written to its
        // path.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), jpeg());
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        // Idling lets the activity handle the result before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The 240 × 320 image has red rising with x, green rising with y and a fixed blue of 0x80. At
     * (200, 10): red 200·255/240 = 212, green 10·255/320 = 7.
     */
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

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Callable<Boolean> visible(final View view) {
        // A null view counts as not visible, so a polling wait keeps going rather than failing.
        return () -> view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * The overlay's share of a photo that is not on the device downloads it in the background
     * rather than during the tap, then shares it.
     */
    @Test
    public void aShareOfAPhotoNotOnTheDeviceDownloadsItInTheBackground() throws Exception {
        // The photo is one hour old, and its row is fetched so that its file is known.
        member(100, System.currentTimeMillis() - HOUR, 3);
        ((User) ParseUser.getCurrentUser()).getLastPhoto().fetch();
        // Emptying the Parse file cache leaves the photo off the device.
        File[] cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "com.parse/files").listFiles();
        for (File file : cached) {
            assertTrue(file.delete());
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SharePhotoContent before = ShareDialog.getLastSharedContent();
        EndPhotoLayout.display(main, null, null).findViewById(R.id.btn_shareFB).performClick();
        // Right after the tap nothing has been shared yet. The share arrives later, once the
        // download finishes.
        assertSame(before, ShareDialog.getLastSharedContent());
        waitFor("the share", () -> ShareDialog.getLastSharedContent() != before);
    }
}
