/*
 * Handles a broadcast that reminds the logged-in user their photo has expired. It posts a system
 * notification that opens CameraCaptureActivity with two boolean extras, logs a tracking event,
 * makes sure an unread photo-expire Notification exists for the user on Parse, and bumps the badge
 * counter. Nothing happens when no user is logged in.
 */
package net.jalvivia.android.fresh.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import net.jalvivia.android.fresh.ParseApplication;
import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.model.Notification;
import net.jalvivia.android.fresh.screen.activities.CameraCaptureActivity;

public class InAppReceiver extends BroadcastReceiver {

    /**
     * Together with id 0, this tag identifies the posted notification, so a new broadcast replaces
     * the previous one instead of adding another.
     */
    public static final String NOTIFICATION_TAG = "MyTag";
    static final String PHOTO_OUT_OF_DATE = "PHOTO_OUT_OF_DATE";
    public static final String FROM_LOCAL_PUSH_SELFIE_REMINDER = "FROM_LOCAL_PUSH_SELFIE_REMINDER";



    @Override
    public void onReceive(Context context, Intent intent) {

        if(ParseUser.getCurrentUser() != null)
        {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setContentTitle(context.getResources().getString(R.string.notification_photo_expire_title));
            mBuilder.setContentText(context.getResources().getString(R.string.notification_photo_expire_text));
            mBuilder.setSmallIcon(R.drawable.ic_feed_icecream);

            Bundle b = new Bundle();
            b.putBoolean(PHOTO_OUT_OF_DATE, true);
            b.putBoolean(FROM_LOCAL_PUSH_SELFIE_REMINDER, true);
            Intent notificationIntent = new Intent(context, CameraCaptureActivity.class); // Set what intent it should launch
            notificationIntent.putExtras(b); // Add the bundle to the intent.

            // With request code and flags both 0, an existing matching PendingIntent is returned
            // as it is; the extras are the same on every call.
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

            mBuilder.setContentIntent(pIntent);
            // Auto-cancel removes the notification once it is tapped.
            mBuilder.setAutoCancel(true);

            mNotificationManager.notify(NOTIFICATION_TAG, 0, mBuilder.build());

            ParseApplication.from(context).getTrackingManager().logEvent("LOCAL_PUSH_SELFIE_REMINDER_DISPLAY");

            // save notification

            ParseQuery<Notification> query = ParseQuery.getQuery(Notification.class);
            query.whereEqualTo("toUser", ParseUser.getCurrentUser());
            query.whereEqualTo("type", BusinessUtils.NOTIFICATION_PHOTO_EXPIRE);
            // The badge counter below is incremented on every broadcast, right away, while this
            // lookup still runs in the background.
            query.getFirstInBackground(new GetCallback<Notification>() {
                @Override
                public void done(Notification notification, ParseException e) {
                    // Any failure, not only the no-match case, creates a new record, so a failed
                    // lookup can leave a second photo-expire notification for the user.
                    if(e == null && notification != null)
                    {
                        notification.setIsRead(false);
                        notification.saveInBackground();
                    }
                    else
                    {
                        Notification newNotification = new Notification();
                        newNotification.setIsRead(false);
                        newNotification.setType(BusinessUtils.NOTIFICATION_PHOTO_EXPIRE);
                        newNotification.setToUser(ParseUser.getCurrentUser());
                        newNotification.saveInBackground();
                    }
                }
            });

            // increment counter
            BadgeManager.getInstance(context).incrementNotifCounter();
        }

    }
}
