/*
 * Drives the profile screen against the backend. Tests seed members, photos, likes (Wink rows),
 * chat rooms or notifications, sign one member in, open a profile and poll with waitFor until
 * views reach the expected state. From the assertions, a member's third argument is the age of
 * their photo in hours: 2 leaves about 21 hours on the countdown, and 30 is past expiry. Some
 * tests turn on useMorphing for the slideshow, one installs a geocoder shadow, and one sets a
 * system property that the @After method clears.
 */
package net.jalvivia.android.fresh.screen.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.jalvivia.android.fresh.Backend;
import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.screen.fragment.NotificationFragment;
import net.jalvivia.android.fresh.utils.BusinessUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class BetterProfileActivityTest extends ProfileSeed {

    /**
     * With this system property true, Robolectric treats windows as visible, so layout transitions
     * run.
     */
    private static final String WINDOWS_VISIBLE = "robolectric.areWindowsMarkedVisible";

    @After
    public void hideWindows() {
        // Clearing the property after each test keeps later tests from running with visible
        // windows.
        System.clearProperty(WINDOWS_VISIBLE);
    }

    @Test
    @Config(shadows = LyonGeocoder.class)
    public void anotherMembersProfileShowsTheirDataAndLikesThem() throws Exception {
        JSONObject max = member("Max", false, 1);
        JSONObject lea = member("Lea", true, 2);
        photo(lea, 30);
        // The viewed member gets a track id, so the profile loads and shows a song title and
        // artists.
        Backend.update("_User", lea.getString("objectId"), new JSONObject().put("spotifyTrackId", "spotify:track:9Nifp28uwCDydesokF5NSA"));
        signIn(max);
        // useMorphing in the shared configuration switches the main photo into a slideshow.
        BusinessUtils.configuration.put("useMorphing", true);
        // Every media source reports a 30000 ms duration, so a track preview can prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));

        BetterProfileActivity activity = openProfile(lea);
        waitFor("her song", () -> activity.findViewById(R.id.spotify_title) != null);
        assertEquals("Uptown Funk", text(activity, R.id.spotify_title).toString());
        assertEquals("Mark Ronson, Bruno Mars", text(activity, R.id.spotify_description).toString());
        // With the slideshow configured, the main photo keeps switching between her photos.
        ImageSwitcher mainPhoto = activity.findViewById(R.id.mainPhotoImageSwitcher);
        // Three changes of the displayed child in a row show that the slideshow keeps running
        // rather than switching once.
        for (int i = 0; i < 3; i++) {
            int shown = mainPhoto.getDisplayedChild();
            waitFor("the slideshow", () -> mainPhoto.getDisplayedChild() != shown);
        }
        // The shadow geocoder names Lyon, which joins the age in the header once the lookup
        // finishes.
        waitFor("the city", () -> "30 years old, Lyon".contentEquals(text(activity, R.id.expandedAgeLocationTextView)));
        assertEquals("Lea", text(activity, R.id.toolbarNameTextView).toString());
        assertEquals("Photo expires in", text(activity, R.id.countdownTitleTextView).toString());
        // A photo 2 hours old leaves 22 hours. Seconds after opening, that reads as 21 : 59 : xx,
        // and the pattern also accepts 20 to cover a slow run.
        assertTrue(text(activity, R.id.countdownTextView).toString().matches("2[01] : \\d\\d : \\d\\d"));
        assertEquals(View.GONE, activity.findViewById(R.id.perichedImageView).getVisibility());
        RecyclerView grid = activity.findViewById(R.id.photosRecyclerView);
        // The grid holds only the older photo. The latest one is the main photo.
        waitFor("the older photo in the grid", () -> grid.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, activity.findViewById(R.id.likesYouTextView).getVisibility());
        assertTrue(text(activity, R.id.fab_fleche_text).toString().startsWith("Tap the heart to like her"));

        FloatingActionButton fab = activity.findViewById(R.id.fab);
        // The fab can become visible before it is enabled, so the wait checks both.
        waitFor("the like fab", () -> fab.getVisibility() == View.VISIBLE && fab.isEnabled());
        assertEquals(R.drawable.fab_like, resourceOf(fab.getDrawable()));
        fab.performClick();
        JSONObject like = new JSONObject().put("fromUser", pointer(max)).put("toUser", pointer(lea));
        // The like is checked on the server as a Wink from the viewer to the viewed member.
        waitFor("the like on the server", () -> Backend.find("Wink", like).length() == 1);
        // Once liked, the fab is disabled so that no second like can be sent.
        assertFalse(fab.isEnabled());
    }

    @Test
    public void theFabFollowsTheLikeAndMatchState() throws Exception {
        // The fab waits for the likes-you banner's layout transition, which Robolectric runs only
        // in windows marked visible, as a device shows them.
        System.setProperty(WINDOWS_VISIBLE, "true");
        JSONObject max = member("Max", false, 1);
        JSONObject liked = member("Liked", true, 1);
        JSONObject likesMe = member("Fan", true, 1);
        JSONObject match = member("Match", true, 1);
        JSONObject expired = member("Expired", false, 30);
        // The seed gives four relations: the viewer already likes one member, another likes the
        // viewer, a chat room links a match, and a second room links a member whose photo is 30
        // hours old.
        create("Wink", new JSONObject().put("fromUser", pointer(max)).put("toUser", pointer(liked)));
        create("Wink", new JSONObject().put("fromUser", pointer(likesMe)).put("toUser", pointer(max)));
        String room = chatRoom(max, match);
        chatRoom(expired, max);
        signIn(max);

        FloatingActionButton fab = fab(openProfile(liked));
        waitFor("the fab", () -> fab.getVisibility() == View.VISIBLE);
        // A member the viewer already liked keeps the like icon, but the fab is disabled.
        assertFalse("liked: no second like", fab.isEnabled());
        assertEquals(R.drawable.fab_like, resourceOf(fab.getDrawable()));

        BetterProfileActivity fanProfile = openProfile(likesMe);
        FloatingActionButton likeBack = fab(fanProfile);
        waitFor("the fab", () -> likeBack.getVisibility() == View.VISIBLE);
        assertTrue("likes me: like back", likeBack.isEnabled());
        assertEquals(R.drawable.fab_like, resourceOf(likeBack.getDrawable()));
        assertEquals(View.VISIBLE, fanProfile.findViewById(R.id.likesYouTextView).getVisibility());
        assertEquals("She likes you!", text(fanProfile, R.id.likesYouTextView).toString());

        BetterProfileActivity matchProfile = openProfile(match);
        FloatingActionButton message = fab(matchProfile);
        // The fab can first show the like icon, so the wait also covers its switch to the message
        // icon.
        waitFor("the message fab", () -> message.getVisibility() == View.VISIBLE
                && resourceOf(message.getDrawable()) == R.drawable.fab_msg);
        assertEquals("You like each other!", text(matchProfile, R.id.likesYouTextView).toString());
        message.performClick();
        // The message fab starts ChatActivity with the id of the room shared by the two members.
        Intent chat = shadowOf(matchProfile).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(room, chat.getStringExtra("EXTRA_ROOMID"));

        // For a chat partner whose photo expired, the fab asks for a new photo instead of opening
        // the chat.
        FloatingActionButton ask = fab(openProfile(expired));
        waitFor("the ask-photo fab", () -> ask.getVisibility() == View.VISIBLE && ask.isEnabled()
                && resourceOf(ask.getDrawable()) == R.drawable.fab_ask_photo);
    }

    @Test
    public void theCountdownRunsOutIntoThePerishedState() throws Exception {
        JSONObject max = member("Max", false, 1);
        // The photo's age is 24 − 3/3600 hours, 3 seconds short of a day, so the countdown shows
        // 00 : 00 : 03 or lower.
        JSONObject lastSeconds = member("Ines", true, 24 - 3.0 / 3600);
        JSONObject perished = member("Zoe", true, 30);
        signIn(max);

        BetterProfileActivity running = openProfile(lastSeconds);
        assertTrue(text(running, R.id.countdownTextView).toString().matches("00 : 00 : 0[0-3]"));
        assertEquals(View.GONE, running.findViewById(R.id.perichedImageView).getVisibility());
        // When the countdown reaches zero, the screen switches to the perished image and the
        // "Photo of" title.
        waitFor("the countdown to run out", () -> running.findViewById(R.id.perichedImageView).getVisibility() == View.VISIBLE);
        assertEquals("Photo of", text(running, R.id.countdownTitleTextView).toString());

        BetterProfileActivity gone = openProfile(perished);
        assertEquals(View.VISIBLE, gone.findViewById(R.id.perichedImageView).getVisibility());
        assertEquals("Photo of", text(gone, R.id.countdownTitleTextView).toString());
        // A perished photo shows its day in the default locale's "dd MMMM". Here that is the day
        // 30 hours back.
        String day = new java.text.SimpleDateFormat("dd MMMM", Locale.getDefault())
                .format(new java.util.Date(System.currentTimeMillis() - 30 * HOUR));
        assertEquals(day, text(gone, R.id.countdownTextView).toString());
    }

    @Test
    public void ownProfileDeletesSelectedPhotosAndOpensSettingsAndTheMarket() throws Exception {
        JSONObject max = member("Max", false, 1);
        // The member has photos 30 and 50 hours old, with the id of the older one kept to check
        // the deletion.
        String older = photo(max, 30).getString("objectId");
        photo(max, 50);
        signIn(max);

        BetterProfileActivity mine = openProfile(max);
        // The expected points are read back from the server, because the seed may have changed
        // them.
        String points = String.valueOf(Backend.get("_User", max.getString("objectId")).getInt("points"));
        assertEquals(points, text(mine, R.id.creditTextView).toString());
        // A first visit covers the fab with the credits tutorial, until a tap on it.
        View tutorial = mine.findViewById(R.id.cooler_tutorial);
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        // A single ACTION_DOWN at (10, 10) on the tutorial dismisses it and uncovers the fab.
        tutorial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        FloatingActionButton settings = fab(mine);
        waitFor("the settings fab", () -> settings.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.fab_settings, resourceOf(settings.getDrawable()));
        settings.performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());

        RecyclerView grid = mine.findViewById(R.id.photosRecyclerView);
        // The wait covers both the two older photos being loaded and the first tile being laid
        // out, since the long click needs its view.
        waitFor("the older photos", () -> grid.getAdapter().getItemCount() == 2 && grid.findViewHolderForAdapterPosition(0) != null);
        // A long click selects a tile, and the toolbar's delete item then removes the selected
        // photos.
        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        Toolbar toolbar = mine.findViewById(R.id.navigationToolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_item_delete_profile, 0));
        // The grid drops the tile at once. The server deletion happens later, so it is polled.
        assertEquals(1, grid.getAdapter().getItemCount());
        waitFor("the photo deleted", () -> Backend.find("Photos", new JSONObject().put("objectId", older)).length() == 0);

        mine.findViewById(R.id.creditTextView).performClick();
        Intent market = shadowOf(mine).getNextStartedActivity();
        assertEquals(InAppMarketActivity.class.getName(), market.getComponent().getClassName());
        // Points bought: the profile reloads, its grid without the photos twice.
        Backend.update("_User", max.getString("objectId"), new JSONObject().put("points", 500));
        shadowOf(mine).receiveResult(market, Activity.RESULT_OK, null);
        waitFor("the points bought", () -> "500".contentEquals(text(mine, R.id.creditTextView)));
        // The pause and idle let the rest of the reload finish. The count must then still be 1,
        // showing that the remaining photo is not listed twice.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void theSlideshowSurvivesARotation() throws Exception {
        JSONObject max = member("Max", false, 1);
        JSONObject lea = member("Lea", true, 2);
        photo(lea, 30);
        signIn(max);
        BusinessUtils.configuration.put("useMorphing", true);

        // The profile is opened with EXTRA_USERID directly, and setup runs it through create,
        // start and resume.
        ActivityController<BetterProfileActivity> controller = Robolectric.buildActivity(BetterProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BetterProfileActivity.class).putExtra("EXTRA_USERID", lea.getString("objectId"))).setup();
        RecyclerView grid = controller.get().findViewById(R.id.photosRecyclerView);
        waitFor("the older photo", () -> grid.getAdapter().getItemCount() == 1);
        // recreate destroys the activity and builds a new one, as a rotation does, so the switcher
        // is looked up again on the new instance.
        controller.recreate();
        ImageSwitcher mainPhoto = controller.get().findViewById(R.id.mainPhotoImageSwitcher);
        int shown = mainPhoto.getDisplayedChild();
        waitFor("the slideshow", () -> mainPhoto.getDisplayedChild() != shown);
    }

    @Test
    public void ownProfileWithoutAPhotoShowsThePoints() throws Exception {
        // The nanoTime suffix keeps the username unique across runs. The birth date is 30 × 366
        // days back, and no photo is created.
        JSONObject max = Backend.createMember("w4-" + System.nanoTime(), new JSONObject()
                .put("firstname", "Max").put("genderWoman", false).put("points", 100)
                .put("birthDate", Backend.date(System.currentTimeMillis() - 30L * 366 * 24 * HOUR)));
        signIn(max);

        BetterProfileActivity mine = openProfile(max.put("firstname", "Max"));
        assertEquals("100", text(mine, R.id.creditTextView).toString());
    }

    @Test
    public void askingAMatchForANewPhotoReachesTheirNotifications() throws Exception {
        JSONObject max = member("Max", false, 1);
        JSONObject zoe = member("Zoe", true, 30);
        chatRoom(max, zoe);
        signIn(max);

        BetterProfileActivity profile = openProfile(zoe);
        FloatingActionButton ask = fab(profile);
        // The icon can change before the new click listener is attached, so the wait checks for
        // both.
        waitFor("the ask-photo fab", () -> ask.isEnabled() && resourceOf(ask.getDrawable()) == R.drawable.fab_ask_photo
                && shadowOf(ask).getOnClickListener() != null);
        ask.performClick();
        assertEquals("You asked Zoe for a new photo.", ShadowToast.getTextOfLatestToast());
        // After the request, the fab switches to the message icon.
        assertEquals(R.drawable.fab_msg, resourceOf(ask.getDrawable()));
        JSONObject asked = new JSONObject().put("fromUser", pointer(max)).put("toUser", pointer(zoe));
        waitFor("the request on the server", () -> Backend.find("Notification", asked).length() == 1);

        // The second half signs in as the member who was asked and opens the main screen to see
        // the request.
        signIn(zoe);
        MainActivity main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), MainActivity.class);
        NotificationFragment tab = null;
        // The loop keeps the last NotificationFragment among the attached fragments.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NotificationFragment) {
                tab = (NotificationFragment) fragment;
            }
        }
        ListView list = tab.getView().findViewById(R.id.lvNotif);
        waitFor("the request in the list", () -> list.getAdapter().getCount() == 1);
        // A row is built through the adapter so that its text can be read and then clicked.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Max would like to see a new selfie of you", ((TextView) row.findViewById(R.id.tvNotifText)).getText().toString());
        list.performItemClick(row, 0, 0);
        Intent camera;
        // Other activities may start first, so started intents are drained until the camera screen
        // appears.
        do {
            camera = shadowOf(main).getNextStartedActivity();
        } while (!CameraCaptureActivity.class.getName().equals(camera.getComponent().getClassName()));
        assertTrue(camera.getBooleanExtra("PHOTO_UPDATE", false));
        // This put changes the query object itself, so the search now also requires isRead to be
        // true.
        waitFor("the request marked read", () -> Backend.find("Notification", asked.put("isRead", true)).length() == 1);
    }

    private static FloatingActionButton fab(BetterProfileActivity activity) {
        return activity.findViewById(R.id.fab);
    }

    /** The device's geocoder, which places every point in Lyon. */
    @Implements(Geocoder.class)
    public static class LyonGeocoder {
        /**
         * Reporting a geocoder as present lets the app go on to ask for addresses.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * The coordinates and maxResults are ignored, and the result is a single address whose
         * locality is Lyon.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address lyon = new Address(Locale.FRANCE);
            lyon.setLocality("Lyon");
            return Collections.singletonList(lyon);
        }
    }

    private static String chatRoom(JSONObject user, JSONObject targetUser) throws Exception {
        // Both members get read and write access to the room through its ACL. The new row's
        // objectId is returned.
        JSONObject both = new JSONObject().put("read", true).put("write", true);
        return create("ChatRoom", new JSONObject().put("user", pointer(user)).put("targetUser", pointer(targetUser))
                .put("ACL", new JSONObject().put(user.getString("objectId"), both).put(targetUser.getString("objectId"), both)))
                .getString("objectId");
    }

    /**
     * A photo tile whose selection faded out, reused for a selected photo, shows it selected.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void aReusedPhotoTileShowsItsSelection() throws Exception {
        JSONObject max = member("Max", false, 1);
        photo(max, 30);
        photo(max, 50);
        signIn(max);
        RecyclerView grid = openProfile(max).findViewById(R.id.photosRecyclerView);
        waitFor("the older photos", () -> grid.getAdapter().getItemCount() == 2 && grid.findViewHolderForAdapterPosition(1) != null);
        RecyclerView.ViewHolder tile = grid.findViewHolderForAdapterPosition(0);
        View overlay = tile.itemView.findViewById(R.id.layout_selected);
        // Two long clicks select the tile and then clear it, which starts the overlay's fade out.
        tile.itemView.performLongClick();
        tile.itemView.performLongClick();
        waitFor("the selection faded out", () -> overlay.getVisibility() == View.GONE);
        // The second tile is selected, so the photo at position 1 is now selected.
        grid.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        // The faded first holder is rebound to position 1, as a recycled view would be, to test
        // reuse.
        grid.getAdapter().bindViewHolder(tile, 1);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The overlay must be fully opaque, not left at the alpha of the finished fade.
        assertEquals(1f, overlay.getAlpha(), 0f);
    }
}
