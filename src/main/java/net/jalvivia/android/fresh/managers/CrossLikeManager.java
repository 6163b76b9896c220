package net.jalvivia.android.fresh.managers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Carries likes made outside the feed (on a profile screen) back to the feed, which shows them as
 * "liked by me" on its next resume and then clears them. The ids are kept in shared preferences,
 * so each screen can use its own instance.
 */
public class CrossLikeManager {

    private static final String PREFS_NAME = "crossLikes";
    private static final String USER_IDS = "userIdToCrossLike";

    private final SharedPreferences preferences;

    public CrossLikeManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Adding the same id twice keeps it once.
     */
    public void addUserIdToCrossLike(String userId) {
        if (userId == null) {
            return;
        }
        // The set returned by getStringSet must not be modified, so a copy is stored.
        Set<String> userIds = new HashSet<>(preferences.getStringSet(USER_IDS, new HashSet<String>()));
        userIds.add(userId);
        preferences.edit().putStringSet(USER_IDS, userIds).apply();
    }

    /**
     * The ids liked since the last clear, in no particular order; empty when there are none.
     */
    public List<String> getUserIdToCrossLike() {
        return new ArrayList<>(preferences.getStringSet(USER_IDS, new HashSet<String>()));
    }

    public void clearUserIdToCrossLike() {
        preferences.edit().remove(USER_IDS).apply();
    }
}
