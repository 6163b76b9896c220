/*
 * Opens a chat photo full screen as a tapped photo would: a message from Lea to Max carrying one
 * of Lea's photos, with read and write ACL for both, is created, Max is signed in, and the image
 * view is awaited. A second screen is then created and destroyed at once, and the test waits one
 * second so its lookup answer arrives after the screen is gone.
 */
package net.jalvivia.android.fresh.screen.activities;

import android.content.Intent;
import android.widget.ImageView;

import net.jalvivia.android.fresh.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class FullPhotoActivityTest extends ProfileSeed {

    @Test
    public void aChatPhotoIsShownFull() throws Exception {
        JSONObject max = member("Max", false, 1);
        JSONObject lea = member("Lea", true, 2);
        JSONObject both = new JSONObject().put("read", true).put("write", true);
        String message = create("Message", new JSONObject().put("user", pointer(lea)).put("targetUser", pointer(max))
                .put("attachedPhoto", photo(lea, 0).get("image"))
                .put("ACL", new JSONObject().put(max.getString("objectId"), both).put(lea.getString("objectId"), both)))
                .getString("objectId");
        signIn(max);

        // As the chat opens a tapped photo.
        FullPhotoActivity full = start(new Intent(RuntimeEnvironment.getApplication(), FullPhotoActivity.class)
                .putExtra("EXTRA_MESSAGEID", message), FullPhotoActivity.class);
        ImageView photo = full.findViewById(R.id.iv_full_picture);
        waitFor("the photo", () -> photo.getDrawable() != null);

        // Left before the message is found: its answer then loads nothing into the gone screen.
        Robolectric.buildActivity(FullPhotoActivity.class, full.getIntent()).create().destroy();
        // The wait lets the destroyed screen's answer come back, 1000 ms past now, while the test
        // still runs.
        long answered = System.currentTimeMillis() + 1000;
        waitFor("the answer", () -> System.currentTimeMillis() > answered);
    }
}
