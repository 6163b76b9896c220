/*
 * Gathers the notification type strings in one place so senders and handlers use the same values.
 */
package net.jalvivia.android.fresh.constants;

public class NotificationsConstants {

    /**
     * Private so the class is only used for its constants and is never instantiated.
     */
    private NotificationsConstants() {
    }

    public static final String NOTIFICATION_LIKE = "Like";
    public static final String NOTIFICATION_PHOTO_EXPIRE = "photo_expire";
    public static final String NOTIFICATION_MUTUAL_MATCH_NEW_PHOTO = "mutual_match_new_photo";
    public static final String NOTIFICATION_PHOTO_UPDATE = "PHOTO_UPDATE";


}
