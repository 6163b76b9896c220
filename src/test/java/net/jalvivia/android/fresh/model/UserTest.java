package net.jalvivia.android.fresh.model;

import static org.junit.Assert.assertNull;

import com.parse.ParseObject;

import net.jalvivia.android.fresh.AppTest;

import org.junit.Test;

public class UserTest extends AppTest {

    /**
     * A member read without its last photo (a pointer not fetched) shows the profile picture.
     */
    @Test
    public void anUnfetchedLastPhotoLeavesTheMainImageToTheProfilePicture() {
        User user = ParseObject.create(User.class);
        user.setLastPhoto(ParseObject.createWithoutData(Photos.class, "unfetched"));
        assertNull(user.getMainImage());
    }
}
