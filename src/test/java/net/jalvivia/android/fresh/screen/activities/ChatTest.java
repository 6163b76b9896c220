package net.jalvivia.android.fresh.screen.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import net.jalvivia.android.fresh.AppTest;
import net.jalvivia.android.fresh.Backend;
import net.jalvivia.android.fresh.ParseApplication;
import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.model.Spotify.MediaPlayerManager;
import net.jalvivia.android.fresh.screen.adapters.ChatListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

public class ChatTest extends AppTest {

    private final Members.Wait wait = AppTest::waitFor;

    @Before
    public void freshBadges() throws Exception {
        Members.resetBadges();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
    }

    @Test
    public void textPhotoAndSongReachTheOtherMemberWhoseRepliesArriveByPolling() throws Exception {
        JSONObject ann = Members.create("Ann");
        JSONObject bob = Members.create("Bob");
        String roomId = Members.match(ann, bob);
        Members.signIn(ann, wait);

        final ChatActivity chat = open(roomId);
        final RecyclerView rows = chat.findViewById(R.id.rvChat);
        ((EditText) chat.findViewById(R.id.etMessage)).setText("Hello Bob");
        chat.findViewById(R.id.btSend).performClick();
        waitFor("the text", () -> rows.getAdapter().getItemCount() == 1);

        // The camera app writes the photo where the chat asked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(new ComponentName("camera", "camera.Capture"));
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(
                new ComponentName("camera", "camera.Capture"), capture);
        chat.findViewById(R.id.btPhoto).performClick();
        Intent camera = shadowOf(chat).getNextStartedActivity();
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor("the photo", () -> rows.getAdapter().getItemCount() == 2);

        chat.findViewById(R.id.btSpotify).performClick();
        Intent search = shadowOf(chat).getNextStartedActivity();
        assertTrue(search.getBooleanExtra(SpotifySearchActivity.FROM_CHAT, false));
        ActivityController<SpotifySearchActivity> searching = Robolectric.buildActivity(SpotifySearchActivity.class, search).setup();
        SpotifySearchActivity songs = searching.get();
        EditText query = songs.findViewById(R.id.search_edittext);
        query.setText("get lucky");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final RecyclerView results = songs.findViewById(R.id.search_results_recyclerview);
        waitFor("the tracks", () -> results.getAdapter().getItemCount() == 1);
        results.getLayoutManager().findViewByPosition(0).performClick();
        songs.findViewById(R.id.search_confirm_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(songs.isFinishing());
        searching.pause().stop().destroy();
        shadowOf(chat).receiveResult(search, shadowOf(songs).getResultCode(), shadowOf(songs).getResultIntent());
        waitFor("the song", () -> rows.getAdapter().getItemCount() == 3);
        waitFor("the track shown", () -> text(rows, 2, R.id.songNameTextView).equals("Get Lucky"));
        assertEquals(ChatListAdapter.ITEM_TYPE_ME_IMG, rows.getAdapter().getItemViewType(1));

        JSONArray sent = Backend.find("Message", new JSONObject().put("chatRoomId", roomId));
        assertEquals(3, sent.length());

        // The song plays its preview; the photo opens full screen; the header opens Bob's profile.
        row(rows, 2).findViewById(R.id.playButton).performClick();
        shadowOf(getMainLooper()).idle();
        MediaPlayerManager player = ParseApplication.from(chat).getMediaPlayerManager();
        assertTrue(player.isPlaying());
        assertTrue(player.getCurrentTrack().endsWith("/preview/" + sent.getJSONObject(2).getString("spotifyTrackId").substring(14) + ".mp3"));
        row(rows, 1).findViewById(R.id.ivAttachedImage).performClick();
        shadowOf(getMainLooper()).idle();
        Intent full = shadowOf(chat).getNextStartedActivity();
        assertEquals(FullPhotoActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(sent.getJSONObject(1).getString("objectId"), full.getStringExtra(FullPhotoActivity.EXTRA_MESSAGEID));
        assertTrue(sent.getJSONObject(1).has("attachedPhoto"));
        chat.findViewById(R.id.bal_user_linear_layout).performClick();
        assertEquals(bob.getString("objectId"), shadowOf(chat).getNextStartedActivity().getStringExtra(BetterProfileActivity.EXTRA_USERID));
        JSONObject room = Backend.get("ChatRoom", roomId);
        assertFalse(room.getBoolean("userHasRead"));
        assertTrue(room.getBoolean("targetUserHasRead"));

        // Bob, on his device, answers: the chat shows it at its next poll.
        Members.message(bob, ann, roomId, "Hi Ann");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ChatActivity.REFRESH_TIME));
        waitFor("the reply", () -> rows.getAdapter().getItemCount() == 4);
        assertEquals(ChatListAdapter.ITEM_TYPE_OTHER_TEXT, rows.getAdapter().getItemViewType(3));
        assertEquals("Hi Ann", text(rows, 3, R.id.tvBody));
    }

    private ChatActivity open(String roomId) throws Exception {
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra(ChatActivity.EXTRA_ROOMID, roomId)).setup().get();
        waitFor("the room", () -> ((RecyclerView) chat.findViewById(R.id.rvChat)).getAdapter() != null
                && chat.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return chat;
    }

    private static String text(RecyclerView rows, int position, int id) {
        View row = row(rows, position);
        return row == null ? "" : ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView rows, int position) {
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 20000);
        return rows.getLayoutManager().findViewByPosition(position);
    }
}
