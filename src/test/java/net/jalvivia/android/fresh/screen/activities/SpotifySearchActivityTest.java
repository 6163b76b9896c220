package net.jalvivia.android.fresh.screen.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import net.jalvivia.android.fresh.AppTest;
import net.jalvivia.android.fresh.Backend;
import net.jalvivia.android.fresh.ParseApplication;
import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.model.Spotify.MediaPlayerManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

public class SpotifySearchActivityTest extends AppTest {

    private final Members.Wait wait = AppTest::waitFor;

    @Before
    public void previews() throws Exception {
        Members.resetBadges();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
    }

    @Test
    public void aSongFoundPreviewedAndChosenShowsOnTheProfile() throws Exception {
        JSONObject ann = Members.create("Ann");
        Members.signIn(ann, wait);
        final BetterProfileActivity profile = profile(ann);
        waitFor("the song card", () -> profile.findViewById(R.id.spotify_title) != null);
        assertEquals(profile.getString(R.string.be_groovy), title(profile));
        profile.findViewById(R.id.stub_spotify).performClick();
        Intent intent = shadowOf(profile).getNextStartedActivity();
        ActivityController<SpotifySearchActivity> controller = Robolectric.buildActivity(SpotifySearchActivity.class, intent).setup();
        SpotifySearchActivity search = controller.get();

        EditText query = search.findViewById(R.id.search_edittext);
        query.setText("e");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final RecyclerView results = search.findViewById(R.id.search_results_recyclerview);
        waitFor("a first page", () -> results.getAdapter().getItemCount() == 20);
        results.scrollToPosition(19);
        waitFor("a second page", () -> results.getAdapter().getItemCount() > 20);

        MediaPlayerManager player = ParseApplication.from(search).getMediaPlayerManager();
        results.scrollToPosition(0);
        shadowOf(getMainLooper()).idle();
        results.getLayoutManager().findViewByPosition(0).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(player.isPlaying());
        assertTrue(player.getCurrentTrack().contains("/preview/"));
        results.getLayoutManager().findViewByPosition(0).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(player.isPlaying());

        String chosen = ((TextView) results.getLayoutManager().findViewByPosition(0).findViewById(R.id.track_title)).getText().toString();
        search.findViewById(R.id.search_confirm_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(search.isFinishing());
        controller.pause().stop().destroy();
        shadowOf(profile).receiveResult(intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        waitFor("the song on the profile", () -> chosen.equals(title(profile)));
        waitFor("the song saved", () -> Backend.get("_User", ann.getString("objectId")).has("spotifyTrackId"));

        // Another member sees it on Ann's profile.
        JSONObject bob = Members.create("Bob");
        Members.signIn(bob, wait);
        final BetterProfileActivity seen = profile(ann);
        waitFor("Ann's song", () -> seen.findViewById(R.id.spotify_title) != null && chosen.equals(title(seen)));
    }

    private BetterProfileActivity profile(JSONObject member) throws Exception {
        return Robolectric.buildActivity(BetterProfileActivity.class, new Intent(RuntimeEnvironment.getApplication(), BetterProfileActivity.class)
                .putExtra(BetterProfileActivity.EXTRA_USERID, member.getString("objectId"))).setup().get();
    }

    private static String title(BetterProfileActivity profile) {
        return ((TextView) profile.findViewById(R.id.spotify_title)).getText().toString();
    }
}
