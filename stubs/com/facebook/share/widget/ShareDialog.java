/*
 * Stand-in for the Facebook SDK's ShareDialog: there is no Facebook app to post to, so a shown
 * share is kept as the last shared content, readable through getLastSharedContent().
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.SharePhotoContent;

public final class ShareDialog {

    private static SharePhotoContent lastSharedContent;

    private ShareDialog() {
    }

    /**
     * Photo content is the only kind this stand-in shares.
     */
    public static boolean canShow(Class<?> contentType) {
        return SharePhotoContent.class.isAssignableFrom(contentType);
    }

    public static void show(Activity activity, SharePhotoContent content) {
        synchronized (ShareDialog.class) {
            lastSharedContent = content;
        }
        Log.i("ShareDialog", activity.getClass().getSimpleName() + " shared "
                + content.getPhotos().size() + " photo(s)");
    }

    /**
     * The content of the last show(), or null when nothing was shared.
     */
    public static synchronized SharePhotoContent getLastSharedContent() {
        return lastSharedContent;
    }
}
