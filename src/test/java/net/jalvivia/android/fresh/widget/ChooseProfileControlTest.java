/*
 * Tests the ChooseProfileControl overlay on the home screen. Members are created through a Members
 * instance that deletes them after each test, and the home screen is started for the member under
 * test. The first test polls the control's user1 and user2 fields, taps the first like, waits for
 * the thanks, the hidden overlay and the Wink row, then checks that a fresh home screen no longer
 * shows the overlay. The second builds a control by itself and taps before any profile is loaded.
 */
package net.jalvivia.android.fresh.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import net.jalvivia.android.fresh.AppTest;
import net.jalvivia.android.fresh.Backend;
import net.jalvivia.android.fresh.Members;
import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.screen.activities.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ChooseProfileControlTest extends AppTest {

    private final Members members = new Members();

    @After
    public void deleteMembers() throws Exception {
        // Removes the members this test created so that they aren't offered in later tests.
        members.delete();
    }

    /**
     * J23: on the home screen a man is offered two among the most liked women with a recent photo;
     * liking the first saves the like, the overlay thanks him and goes, and isn't offered again.
     */
    @Test
    public void aPopularProfileIsLikedOnceAndTheOverlayGoes() throws Exception {
        // A like count of one billion ranks Star among the most liked, so there is a popular
        // profile to offer.
        members.create("Star", true, 25, 1, new JSONObject().put("likeCount", 1000000000));
        final JSONObject me = members.create("Neo", false, 30, 0, new JSONObject().put("lookingFor", 1));
        MainActivity home = Members.startHome(me).get();
        final View overlay = home.findViewById(R.id.chooseProfileControl);
        // The overlay view is a child of the control, so its parent gives the control and its
        // loaded users.
        final ChooseProfileControl control = (ChooseProfileControl) overlay.getParent();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        waitFor("the offered profiles", () -> control.user1 != null && control.user2 != null);
        // 96 × 3600 × 1000 = 345,600,000 ms, four days before now; the first offered profile must
        // be a woman whose photo is newer than that.
        long fourDaysAgo = System.currentTimeMillis() - 96 * 3600 * 1000L;
        assertTrue(control.user1.getGenderWoman() && control.user1.getPhotoDate().getTime() > fourDaysAgo);

        home.findViewById(R.id.fabChoose1).performClick();
        waitFor("the thanks", () -> home.findViewById(R.id.choiceDoneTextView).getVisibility() == View.VISIBLE);
        waitFor("the overlay gone", () -> overlay.getVisibility() == View.GONE);
        waitFor("the like", () -> Backend.find("Wink", new JSONObject()
                .put("fromUser", Backend.pointer("_User", me.getString("objectId")))
                .put("toUser", Backend.pointer("_User", control.user1.getObjectId()))).length() == 1);

        // A second home screen after the like; idling the main looper runs its posted work so that
        // the overlay's visibility is final before the check.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, again.findViewById(R.id.chooseProfileControl).getVisibility());
    }

    /**
     * A like tapped before the profiles are offered likes no one, and the overlay stays.
     */
    @Test
    public void aLikeBeforeAnyProfileIsOfferedDoesNothing() throws Exception {
        JSONObject me = members.create("Neo", false, 30, 0, new JSONObject().put("lookingFor", 1));
        MainActivity home = Members.startHome(me).get();
        // The control is built on its own and never given profiles, so user1 is still unset when
        // the like is tapped.
        ChooseProfileControl control = new ChooseProfileControl(home);
        control.findViewById(R.id.fabChoose1).performClick();
        // Runs the main-looper tasks due within three seconds, which gives any delayed hide time
        // to run; both views staying visible shows that none was posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, control.findViewById(R.id.chooseProfileControl).getVisibility());
        assertEquals(View.VISIBLE, control.findViewById(R.id.choiceToMakeLayout).getVisibility());
    }
}
