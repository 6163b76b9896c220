/*
 * Robolectric tests that drive the chat screen end to end against a backend seeded through Members
 * and Backend: each test creates members, matches them into a room, signs one in and opens the
 * room with open(), which waits until the progress bar is gone. Views are clicked as a user would,
 * and results are checked both in the RecyclerView rows and in the stored Message or Report
 * records. Because sending, loading and polling run off the main thread, every check goes through
 * waitFor. takePhoto stands in for a camera app, row and text force a layout so rows exist to
 * read, and failSaves swaps the network layer so that writes fail.
 */
package net.jalvivia.android.fresh.screen.activities;

import static android.os.Looper.getMainLooper;
import static net.jalvivia.android.fresh.screen.adapters.ChatListAdapter.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicBoolean;

import com.parse.http.ParseHttpBody;
import com.parse.http.ParseHttpResponse;

import net.jalvivia.android.fresh.AppTest;
import net.jalvivia.android.fresh.Backend;
import net.jalvivia.android.fresh.ParseApplication;
import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.model.Spotify.MediaPlayerManager;
import net.jalvivia.android.fresh.screen.adapters.ChatListAdapter;
import net.jalvivia.android.fresh.screen.viewholder.MessageBaseViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ChatActivityTest extends AppTest {

    @Test
    public void textPhotoAndSongReachTheOtherMemberAndRepliesArriveByPolling() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject ann = Members.create("Ann");
        JSONObject bob = Members.create("Bob");
        String roomId = Members.match(ann, bob);
        Members.signIn(ann);
        final ChatActivity chat = open(roomId);
        final RecyclerView rows = chat.findViewById(R.id.rvChat);
        ((EditText) chat.findViewById(R.id.etMessage)).setText("Hello Bob");
        chat.findViewById(R.id.btSend).performClick();
        // The row count rises only once the send has gone through, so 1 means the text row is
        // shown.
        waitFor("the text", () -> rows.getAdapter().getItemCount() == 1);

        takePhoto(chat);
        waitFor("the photo", () -> rows.getAdapter().getItemCount() == 2);

        chat.findViewById(R.id.btSpotify).performClick();
        // The started intent is kept because receiveResult below needs it as the request that the
        // result answers.
        Intent search = shadowOf(chat).getNextStartedActivity();
        assertTrue(search.getBooleanExtra(SpotifySearchActivity.FROM_CHAT, false));
        ActivityController<SpotifySearchActivity> songs = Robolectric.buildActivity(SpotifySearchActivity.class, search).setup();
        EditText query = songs.get().findViewById(R.id.search_edittext);
        query.setText("get lucky");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final RecyclerView results = songs.get().findViewById(R.id.search_results_recyclerview);
        waitFor("the track", () -> results.getAdapter().getItemCount() == 1);
        results.getLayoutManager().findViewByPosition(0).performClick();
        songs.get().findViewById(R.id.search_confirm_button).performClick();
        // Confirming the pick opens a dialog, and the song is only chosen once its positive button
        // is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Draining the main looper runs the search screen's queued work, so its result code and
        // intent are set before they are read.
        shadowOf(getMainLooper()).idle();
        songs.pause().stop().destroy();
        // The search screen's result is handed back to the chat as if the user had returned to it.
        shadowOf(chat).receiveResult(search, shadowOf(songs.get()).getResultCode(), shadowOf(songs.get()).getResultIntent());
        waitFor("the song", () -> rows.getAdapter().getItemCount() == 3 && text(rows, 2, R.id.songNameTextView).equals("Get Lucky"));
        JSONArray sent = Backend.find("Message", new JSONObject().put("chatRoomId", roomId));
        // One stored record for each of the text, the photo and the song.
        assertEquals(3, sent.length());

        // The song plays its preview; the photo opens full screen; the header opens Bob's profile.
        row(rows, 2).findViewById(R.id.playButton).performClick();
        shadowOf(getMainLooper()).idle();
        MediaPlayerManager player = ParseApplication.from(app).getMediaPlayerManager();
        // The player must be running that track's preview file, not just be holding some track.
        assertTrue(player.isPlaying() && player.getCurrentTrack().endsWith("/preview/M0XvqZjxTW3xvboSRt5Mh3.mp3"));
        row(rows, 1).findViewById(R.id.ivAttachedImage).performClick();
        shadowOf(getMainLooper()).idle();
        // The $exists condition picks out the one message carrying a photo, whose id the
        // full-screen intent must carry.
        JSONObject photo = Backend.find("Message", new JSONObject().put("chatRoomId", roomId)
                .put("attachedPhoto", new JSONObject().put("$exists", true))).getJSONObject(0);
        assertEquals(photo.getString("objectId"), shadowOf(chat).getNextStartedActivity().getStringExtra(FullPhotoActivity.EXTRA_MESSAGEID));
        chat.findViewById(R.id.bal_user_linear_layout).performClick();
        assertEquals(bob.getString("objectId"), shadowOf(chat).getNextStartedActivity().getStringExtra(BetterProfileActivity.EXTRA_USERID));

        // Bob, on his device, answers: Ann's chat shows it at its next poll.
        Members.message(bob, ann, roomId, "Hi Ann");
        // Moving the clock on by one refresh period lets the chat's poll run and fetch Bob's
        // message.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ChatActivity.REFRESH_TIME));
        waitFor("the reply", () -> rows.getAdapter().getItemCount() == 4 && text(rows, 3, R.id.tvBody).equals("Hi Ann"));

        Members.signIn(bob);
        RecyclerView his = open(roomId).findViewById(R.id.rvChat);
        // From Bob's side the three rows Ann sent are "other" types and his own reply is a "me"
        // type, in send order.
        int[] types = {ITEM_TYPE_OTHER_TEXT, ITEM_TYPE_OTHER_IMG, ITEM_TYPE_OTHER_SONG, ITEM_TYPE_ME_TEXT};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], his.getAdapter().getItemViewType(i));
        }
        assertEquals("Hello Bob", text(his, 0, R.id.tvBody));
    }

    @Test
    public void theProfilePhotoCaptureDoesNotSendTheLastChatPhotoAgain() throws Exception {
        JSONObject ann = Members.create("Ann");
        String roomId = Members.match(ann, Members.create("Bob"));
        // The photo date is set 48 × 3600 × 1000 = 172,800,000 ms before now, and the test then
        // expects the chat to have started CameraCaptureActivity.
        Backend.update("_User", ann.getString("objectId"), new JSONObject().put("photoDate", Backend.date(System.currentTimeMillis() - 48L * 3600 * 1000)));
        Members.signIn(ann);
        ChatActivity chat = open(roomId);
        Intent capture = Members.nextStarted(CameraCaptureActivity.class);
        takePhoto(chat);
        waitFor("the photo", () -> Backend.find("Message", new JSONObject().put("chatRoomId", roomId)).length() == 1);

        // Ann takes her new profile photo, then writes.
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, null);
        // The test reads the activity's field directly and waits for it to be cleared, meaning the
        // room has been looked up again.
        waitFor("the room", () -> chat.queryChatRoom == null);
        ((EditText) chat.findViewById(R.id.etMessage)).setText("Hello Bob");
        chat.findViewById(R.id.btSend).performClick();
        waitFor("the text", () -> Backend.find("Message", new JSONObject().put("chatRoomId", roomId).put("body", "Hello Bob")).length() == 1);
        // Only the earlier photo and the new text are stored, so no second copy of the chat photo
        // was saved.
        assertEquals(2, Backend.find("Message", new JSONObject().put("chatRoomId", roomId)).length());
    }

    @Test
    public void aRoomLookupCutShortByLeavingTheScreenIsMadeAgainOnReturnAndAFailedTextIsKept() throws Exception {
        JSONObject ann = Members.create("Ann");
        String roomId = Members.match(ann, Members.create("Bob"));
        Members.signIn(ann);
        // The connection drops, and Ann leaves while the room lookup waits to be tried again.
        AtomicBoolean down = new AtomicBoolean(true);
        // While down is set, every request fails with an IOException before it reaches the
        // backend.
        network(chain -> {
            if (down.get()) {
                throw new IOException("connection lost");
            }
            return chain.proceed(chain.getRequest());
        });
        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra(ChatActivity.EXTRA_ROOMID, roomId)).create().start().stop();
        down.set(false);
        // The lookup must run again on return, or the progress bar would never go away.
        screen.restart().resume();
        ChatActivity chat = screen.get();
        waitFor("the room", () -> chat.findViewById(R.id.progressBar).getVisibility() == View.GONE);

        // The network drops as Ann sends: her text stays in the input.
        failSaves();
        EditText input = chat.findViewById(R.id.etMessage);
        input.setText("Hello Bob");
        chat.findViewById(R.id.btSend).performClick();
        // The failed save is reported only through a toast, so the test waits for one to appear.
        waitFor("the failure", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(chat.getString(R.string.unexpected_error), ShadowToast.getTextOfLatestToast());
        // The input must still hold the text so the user can send it again.
        assertEquals("Hello Bob", input.getText().toString());
    }

    @Test
    public void reportInTheChatsToolbarSavesAReport() throws Exception {
        JSONObject ann = Members.create("Ann");
        JSONObject bob = Members.create("Bob");
        String roomId = Members.match(ann, bob);
        Members.signIn(ann);
        Toolbar toolbar = open(roomId).findViewById(R.id.toolbar);
        waitFor("the menu", () -> toolbar.getMenu().findItem(R.id.menu_report) != null);
        // The return value is true only if the menu item was handled.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_report, 0));
        assertEquals("Bob has been reported. Thank you.", ShadowToast.getTextOfLatestToast());
        // The report must link both members by pointer, reporter and reported.
        JSONObject report = new JSONObject().put("reporter", Members.pointer(ann)).put("reported", Members.pointer(bob));
        waitFor("the report", () -> Backend.find("Report", report).length() == 1);
    }

    /** From now on every save fails as when the network drops; queries still go through. */
    static void failSaves() throws Exception {
        // Code 100 is the error body the client receives in place of the saved object.
        byte[] lost = "{\"code\":100,\"error\":\"connection lost\"}".getBytes("UTF-8");
        network(chain -> {
            ParseHttpBody body = chain.getRequest().getBody();
            // Scanner with the \A delimiter reads the whole body as one token; requests with no
            // body, or whose body carries "_method":"GET", are passed on unchanged, so queries
            // still work.
            if (body == null || new Scanner(body.getContent(), "UTF-8").useDelimiter("\\A").next().contains("\"_method\":\"GET\"")) {
                return chain.proceed(chain.getRequest());
            }
            // Every other request gets a 400 with the error body, and the body's length set as its
            // total size.
            return new ParseHttpResponse.Builder().setStatusCode(400).setContent(new ByteArrayInputStream(lost)).setTotalSize(lost.length).build();
        });
    }

    /** Ann takes a photo with the camera app, which writes it where the chat asks. */
    private static void takePhoto(ChatActivity chat) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage permission is granted so the chat can create the file the camera writes to.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("camera", "camera.Capture"));
        // A component answering ACTION_IMAGE_CAPTURE with the DEFAULT category is registered so
        // the capture intent resolves to an activity.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("camera", "camera.Capture"), capture);
        chat.findViewById(R.id.btPhoto).performClick();
        Intent camera = shadowOf(chat).getNextStartedActivity();
        // The file is written at the path of the Uri the chat passed as EXTRA_OUTPUT, where the
        // chat reads the photo back.
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            // A 300×200 bitmap is compressed to JPEG at quality 90.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data because the photo is already in the file.
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
    }

    private ChatActivity open(String roomId) throws Exception {
        // setup() runs the activity through create, start and resume.
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra(ChatActivity.EXTRA_ROOMID, roomId)).setup().get();
        waitFor("the room", () -> chat.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return chat;
    }

    private static String text(RecyclerView rows, int position, int id) {
        View row = row(rows, position);
        // An empty string when the row is not laid out yet lets waitFor conditions keep polling
        // instead of failing.
        return row == null ? "" : ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView rows, int position) {
        rows.measure(0, 0);
        // The layout box is 1080 by 20000 pixels, tall enough that the layout manager creates
        // views for every row the tests use; without a layout, findViewByPosition returns null.
        rows.layout(0, 0, 1080, 20000);
        return rows.getLayoutManager().findViewByPosition(position);
    }

    /**
     * A song row reused for another song while the first one's track is still on its way shows
     * only the song of the message it now holds.
     */
    @Test
    public void aReusedSongRowIgnoresTheTrackOfItsFormerMessage() throws Exception {
        JSONObject ann = Members.create("Ann");
        JSONObject bob = Members.create("Bob");
        String roomId = Members.match(ann, bob);
        for (String track : new String[] {"M0XvqZjxTW3xvboSRt5Mh3", "UuSnH6av1Ib8pp1xxXHU0B"}) {
            // Bob's two messages have no body and are each given a track id, so both become song
            // rows.
            Backend.update("Message", Members.message(bob, ann, roomId, null).getString("objectId"),
                    new JSONObject().put("spotifyTrackId", "spotify:track:" + track));
        }
        Members.signIn(ann);
        RecyclerView rows = open(roomId).findViewById(R.id.rvChat);
        waitFor("the songs", () -> rows.getAdapter().getItemCount() == 2 && text(rows, 1, R.id.songNameTextView).equals("Happy"));
        ChatListAdapter adapter = (ChatListAdapter) rows.getAdapter();
        // A separate holder, made outside the RecyclerView, can be bound twice under the test's
        // control.
        MessageBaseViewHolder holder = adapter.createViewHolder(rows, adapter.getItemViewType(0));
        TextView song = holder.itemView.findViewById(R.id.songNameTextView);
        // Pending main-thread work is drained first, so the loop below only sees tasks posted by
        // the bind that follows.
        shadowOf(getMainLooper()).idle();
        adapter.bindViewHolder(holder, 0);
        // The loop sleeps until a task is queued on the main looper, which is the track answer for
        // message 0 arriving.
        while (shadowOf(getMainLooper()).isIdle()) {
            Thread.sleep(10);
        }
        // The holder is rebound to message 1 before message 0's answer has been delivered.
        adapter.bindViewHolder(holder, 1);
        // Running the one queued task delivers message 0's answer to the holder that now shows
        // message 1.
        shadowOf(getMainLooper()).runOneTask();
        // The stale answer must leave the song name empty rather than showing message 0's song.
        assertEquals("", song.getText().toString());
        waitFor("the row's own song", () -> song.getText().toString().equals("Happy"));
    }
}
