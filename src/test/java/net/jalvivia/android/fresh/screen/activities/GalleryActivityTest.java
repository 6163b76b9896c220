/*
 * Checks the photo gallery against the backend. Each test seeds members and photos through its
 * base class's helpers and signs a member in. It then starts the gallery in one of two ways: from
 * a profile's photo grid, or from an intent that carries a member id and, in some tests, a
 * starting index. The views are polled with waitFor until the loads land. Likes are checked on
 * screen and in the stored Photos row and its likingUser relation. Deletion is checked through the
 * toolbar menu, the pager's page count, the activity result and the stored rows.
 */
package net.jalvivia.android.fresh.screen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import net.jalvivia.android.fresh.Backend;
import net.jalvivia.android.fresh.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class GalleryActivityTest extends ProfileSeed {

    @Test
    public void aPhotoOfAnotherMemberIsLiked() throws Exception {
        JSONObject max = member("Max", false, 1);
        JSONObject lea = member("Lea", true, 2);
        String older = photo(lea, 30).getString("objectId");
        signIn(max);

        BetterProfileActivity profile = openProfile(lea);
        RecyclerView grid = profile.findViewById(R.id.photosRecyclerView);
        // The grid fills after a load, so the first cell has to exist before it is clicked.
        waitFor("the older photo", () -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The click only records the gallery's intent. Starting that intent here gives the test
        // the gallery instance itself.
        Intent intent = shadowOf(profile).getNextStartedActivity();
        GalleryActivity gallery = start(intent, GalleryActivity.class);
        ViewPager pager = gallery.findViewById(R.id.view_pager);
        Button like = gallery.findViewById(R.id.like_text);
        // Two pages: the member's current photo and the one seeded by photo(lea, 30). The like
        // button must also be enabled before it is tapped.
        waitFor("the photos", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2 && like.isEnabled());
        // The grid's first cell opened the pager's second page, which is the photo seeded above,
        // so the like below lands on older.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("0 likes", like.getText().toString());
        assertNull("no deletion of another's photo", ((Toolbar) gallery.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_item_delete));

        like.performClick();
        waitFor("the like saved", () -> "1 likes".contentEquals(like.getText()));
        assertFalse(like.isEnabled());
        assertEquals(1, Backend.get("Photos", older).getInt("likingCount"));
        // The $relatedTo query lists the _User rows in the photo's likingUser relation. Its first
        // row must be the signed-in viewer.
        JSONArray likers = Backend.find("_User", new JSONObject().put("$relatedTo", new JSONObject()
                .put("object", Backend.pointer("Photos", older)).put("key", "likingUser")));
        assertEquals(max.getString("objectId"), likers.getJSONObject(0).getString("objectId"));
    }

    @Test
    public void theFirstPhotoOpenedShowsItsLikes() throws Exception {
        JSONObject max = member("Max", false, 1);
        JSONObject lea = member("Lea", true, 2);
        // The member's current photo, read through the lastPhoto pointer on her user row.
        String today = Backend.get("_User", lea.getString("objectId")).getJSONObject("lastPhoto").getString("objectId");
        // The like is stored before sign-in, with the AddRelation operation putting the viewer
        // into likingUser, so the gallery can only learn it from the server.
        Backend.update("Photos", today, new JSONObject().put("likingCount", 1).put("likingUser", new JSONObject()
                .put("__op", "AddRelation").put("objects", new JSONArray().put(pointer(max)))));
        signIn(max);

        GalleryActivity gallery = start(new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra("EXTRA_USERID", lea.getString("objectId")).putExtra("EXTRA_INDEX", 0), GalleryActivity.class);
        Button like = gallery.findViewById(R.id.like_text);
        waitFor("the first photo's likes", () -> "1 likes".contentEquals(like.getText()));
        // A second of real time, then an idle, lets any later result of the like check reach the
        // button before the assertion. A button re-enabled late would therefore fail here.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("already liked", like.isEnabled());
    }

    @Test
    public void aLikeTapNeedsAPhotoAndCountsOnce() throws Exception {
        JSONObject max = member("Max", false, 1);
        JSONObject lea = member("Lea", true, 2);
        String today = Backend.get("_User", lea.getString("objectId")).getJSONObject("lastPhoto").getString("objectId");
        // Ann is created with only a first name and no photo seeded.
        String ann = Backend.createMember("w4-" + System.nanoTime(), new JSONObject().put("firstname", "Ann")).getString("objectId");
        signIn(max);

        GalleryActivity empty = start(new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra("EXTRA_USERID", ann), GalleryActivity.class);
        ViewPager pager = empty.findViewById(R.id.view_pager);
        waitFor("Ann", () -> pager.getAdapter() != null);
        Thread.sleep(1000);
        // The like button is tapped on a gallery with no photo seeded, and the test goes on, so
        // this tap must not throw.
        tap(empty.findViewById(R.id.like_text));

        GalleryActivity gallery = start(new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra("EXTRA_USERID", lea.getString("objectId")), GalleryActivity.class);
        Button like = gallery.findViewById(R.id.like_text);
        // No EXTRA_INDEX here, so the gallery opens on its default page.
        waitFor("the like check", like::isEnabled);
        // Two taps in a row on the same button. If the second got through, likingCount would read
        // 2 below.
        tap(like);
        tap(like);
        waitFor("the like saved", () -> "1 likes".contentEquals(like.getText()));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // The stored count after the same wait as above: one like for two taps.
        assertEquals(1, Backend.get("Photos", today).getInt("likingCount"));
    }

    /** A finger's tap, which a disabled button ignores. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at point (1, 1) inside the view. A touch passes through the
        // view's enabled check, whereas performClick calls the listener whatever the state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // The click from the up event is posted to the main looper, and idling runs it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anOwnPhotoIsDeletedButNotTodays() throws Exception {
        JSONObject max = member("Max", false, 1);
        String older = photo(max, 30).getString("objectId");
        signIn(max);

        GalleryActivity gallery = start(new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra("EXTRA_USERID", max.getString("objectId")).putExtra("EXTRA_INDEX", 0), GalleryActivity.class);
        ViewPager pager = gallery.findViewById(R.id.view_pager);
        Toolbar toolbar = gallery.findViewById(R.id.toolbar);
        // The delete item is waited for along with the two pages.
        waitFor("the photos", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2
                && toolbar.getMenu().findItem(R.id.menu_item_delete) != null);
        // Page 0 is today's photo. The action is handled, so it returns true, but it is refused
        // with a toast and both pages stay.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_item_delete, 0));
        assertEquals("You cannot delete today's photo.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, pager.getAdapter().getCount());

        // Moves to the photo seeded by photo(max, 30), without the scroll animation.
        pager.setCurrentItem(1, false);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_item_delete, 0));
        assertEquals(1, pager.getAdapter().getCount());
        // The accepted deletion sets RESULT_OK on the gallery.
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        // The stored row goes away later, so the Photos query is polled until it finds nothing.
        waitFor("the photo deleted", () -> Backend.find("Photos", new JSONObject().put("objectId", older)).length() == 0);
    }
}
