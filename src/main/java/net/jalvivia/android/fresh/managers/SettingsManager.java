/*
 * Wraps the shared "preferences" file with typed getters and setters for app flags: Spotify
 * auto-play, tutorial progress, a main-list refresh marker and the leak canary switch. Each
 * single-flag setter goes through updateBooleanPref. reinitializeTutorials resets all tutorial
 * state in one edit.
 */
package net.jalvivia.android.fresh.managers;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsManager {

    private static final String PREFS_NAME = "preferences";
    private static final String SPOTIFY_AUTO_PLAY = "spotifyAutoPlay";
    private static final String PROFILE_TUTORIAL1_DONE = "profile1TutorialDone";
    private static final String PROFILE_TUTORIAL2_DONE = "profile2TutorialDone";
    private static final String PROFILE_TUTORIAL3_DONE = "profile3TutorialDone";
    private static final String NEED_TO_UPDATE_MAIN_LIST = "needToUpdateMainList";

    /**
     * These keys are public so other code can use the same file directly, as ParseApplication does
     * with LEAK_CANARY_ENABLED.
     */
    public static final String PROFILE_VIEW_COUNT = "profileViewCount";
    public static final String HOME_TUTORIAL_DONE = "homeTutorialDone";
    public static final String LIKE_TUTORIAL_DONE = "likeTutorialDone";
    public static final String CHAT_TUTORIAL_DONE = "chatTutorialDone";
    public static final String LEAK_CANARY_ENABLED = "leakCanary";


    private final SharedPreferences settings;

    public SettingsManager(Context context) {
        this.settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setSpotifyAutoPlayEnabled(boolean enabled) {
        updateBooleanPref(SPOTIFY_AUTO_PLAY, enabled);
    }

    public boolean isSpotifyAutoPlayEnabled() {
        // Enabling spotify auto-play by default
        return settings.getBoolean(SPOTIFY_AUTO_PLAY, true);
    }

    public void setProfileTutoProfileDone(boolean status) {
        updateBooleanPref(PROFILE_TUTORIAL1_DONE, status);
    }

    public boolean isProfileTutoProfileDone() {
        return settings.getBoolean(PROFILE_TUTORIAL1_DONE, false);
    }

    public void setProfileTutoCoolerDone(boolean status) {
        updateBooleanPref(PROFILE_TUTORIAL2_DONE, status);
    }

    public boolean isProfileTutoCoolerDone() {
        return settings.getBoolean(PROFILE_TUTORIAL2_DONE, false);
    }

    public void setProfileTutoAskRefreshDone(boolean status) {
        updateBooleanPref(PROFILE_TUTORIAL3_DONE, status);
    }

    public boolean isProfileTutoAskRefreshDone() {
        return settings.getBoolean(PROFILE_TUTORIAL3_DONE, false);
    }

    public void setNeedToUpdateMainList(boolean status) {
        updateBooleanPref(NEED_TO_UPDATE_MAIN_LIST, status);
    }

    /**
     * Reads false until setNeedToUpdateMainList(true) has been stored.
     */
    public boolean needToUpdateMainList() {
        return settings.getBoolean(NEED_TO_UPDATE_MAIN_LIST, false);
    }

    /**
     * All six tutorial flags and the view count are reset in one apply, so the change is written
     * together. Auto-play, the main-list flag and leak canary are left as they are.
     */
    public void reinitializeTutorials() {
        SharedPreferences.Editor editor = settings.edit();
        editor
            .putBoolean(HOME_TUTORIAL_DONE, false)
            .putBoolean(LIKE_TUTORIAL_DONE, false)
            .putBoolean(PROFILE_TUTORIAL1_DONE, false)
            .putBoolean(PROFILE_TUTORIAL2_DONE, false)
            .putBoolean(PROFILE_TUTORIAL3_DONE, false)
            .putBoolean(CHAT_TUTORIAL_DONE, false)
            .putInt(PROFILE_VIEW_COUNT, 0);
        editor.apply();
    }

    public boolean isLeakCanaryEnabled() {
        // Leak canary is disabled by default
        return settings.getBoolean(LEAK_CANARY_ENABLED, false);
    }

    public void setLeakcanaryEnabled(boolean enable) {
        updateBooleanPref(LEAK_CANARY_ENABLED, enable);
    }

    /**
     * apply updates the in-memory values at once and writes them to disk asynchronously, so an
     * immediate read sees the new value.
     */
    private void updateBooleanPref(String pref, boolean value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(pref, value);
        editor.apply();
    }

}
