/*
 * Holds the app-wide Configuration object fetched from Parse and applies its rules: when a photo
 * expires, how long it has left, whether the current user has enough points to like or freeze, and
 * which defaults a new user gets. The static configuration field is the shared state.
 * loadConfiguration fills it from the server and pins a copy locally, and
 * loadConfigurationNotAsync reads that pin back. Each method that reads the field checks it for
 * null first and then does nothing or returns a fixed value.
 */
package net.jalvivia.android.fresh.utils;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.Calendar;
import java.util.Date;

import net.jalvivia.android.fresh.model.Configuration;
import net.jalvivia.android.fresh.model.Notification;
import net.jalvivia.android.fresh.model.User;

public final class BusinessUtils {

    public static final int SEARCH_DISTANCE_DEFAULT = 100;
    public final static int MAX_AGE_DIFF = 15;

    public final static double PARIS_LATITUDE = 48.8667;
    public final static double PARIS_LONGITUDE = 2.3333;

    /**
     * Null until one of the load methods succeeds, and left at its previous value when a load
     * fails.
     */
    public static Configuration configuration = null;

    /**
     * This type value is shared with InAppReceiver, which creates or re-marks unread a
     * notification of this type, and with removeExpiredPhotoNotificationIfNeeded, which deletes
     * it.
     */
    static final String NOTIFICATION_PHOTO_EXPIRE = "photo_expire";

    private BusinessUtils() {
    }

    public static void loadConfiguration(final @Nullable GetCallback<Configuration> callback) {
        ParseQuery<Configuration> query = ParseQuery.getQuery(Configuration.class);
        query.getFirstInBackground(new GetCallback<Configuration>() {
            @Override
            public void done(Configuration object, ParseException e) {
                if (e == null) {
                    // Pinning under the "configuration" label is what lets
                    // loadConfigurationNotAsync find the object later from local storage.
                    object.pinInBackground("configuration");
                    BusinessUtils.configuration = object;
                }

                if (callback != null) {
                    // The callback gets the static field, not the fetched object, so after a
                    // failed fetch it receives whatever was loaded before (possibly null) together
                    // with the exception.
                    callback.done(BusinessUtils.configuration, e);
                }
            }
        });
    }

    public static void loadConfiguration() {
        loadConfiguration(null);
    }

    public static void loadConfigurationNotAsync() {

        ParseQuery<Configuration> query = ParseQuery.getQuery(Configuration.class);
        try {
            // Blocks the calling thread and reads only the local pin, so it finds something only
            // after loadConfiguration has pinned an object; on failure the field is left
            // unchanged.
            configuration = query.fromPin("configuration").getFirst();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public static boolean isPhotoOutOfDate(Date photoDate)
    {
        boolean outOfDate = false;

        // A null date always counts as out of date, while a known date with no configuration
        // loaded counts as still valid.
        if(photoDate != null)
        {
            if (configuration != null) {

                Calendar now = Calendar.getInstance();
                Calendar photoCal = Calendar.getInstance();
                photoCal.setTime(photoDate);
                photoCal.add(Calendar.HOUR_OF_DAY, configuration.getPeremptionHourLimit());

                Date limitDate = photoCal.getTime();
                Date nowDate = now.getTime();

                // after is strict, so a photo is still valid at the exact limit; with a 24-hour
                // limit, a photo taken at 10:00 goes out of date just after 10:00 the next day.
                if (nowDate.after(limitDate))
                    outOfDate = true;

            }
        }
        else
        {
            // a missing photo counts as out of date
            outOfDate = true;
        }


        return  outOfDate;
    }


    public static boolean isPhotoFromPreviousDay(Date photoDate)
    {
        boolean isPrevious = false;

        if(photoDate != null)
        {

            Calendar now = Calendar.getInstance();
            Calendar photoCal = Calendar.getInstance();
            photoCal.setTime(photoDate);

            boolean isSameYear  = now.get(Calendar.YEAR) == photoCal.get(Calendar.YEAR);
            boolean isSameDay = now.get(Calendar.DAY_OF_YEAR) == photoCal.get(Calendar.DAY_OF_YEAR);

            // Compares calendar days in the default time zone, not elapsed hours: a photo from
            // 23:59 counts as previous at 00:01, and one from the last day of a year seen on the
            // first day of the next fails the year check. Any other day, future ones included,
            // gives true; a null date gives false.
            if ((isSameYear && isSameDay))
                isPrevious = false;
            else
                isPrevious = true;

        }

        return isPrevious;
    }


    public static void removeExpiredPhotoNotificationIfNeeded(final Context context)
    {
        if(ParseUser.getCurrentUser() != null)
        {
            ParseQuery<Notification> query = ParseQuery.getQuery(Notification.class);
            query.whereEqualTo("toUser", ParseUser.getCurrentUser());
            query.whereEqualTo("type", NOTIFICATION_PHOTO_EXPIRE);
            query.getFirstInBackground(new GetCallback<Notification>() {
                @Override
                public void done(Notification notification, ParseException e) {
                    // Any error, including the query finding no such notification, is only logged;
                    // on success the badge counter is decremented right away, without waiting for
                    // the delete to finish.
                    if(e == null)
                    {
                        notification.deleteInBackground();
                        BadgeManager.getInstance(context).decrementNotifCounter();
                    }
                    else
                    {
                        Log.e("Error Parse", "error in parse Notification query");
                    }
                }
            });
        }
    }


    public static long getRemainingMillisecondTime(Date photoDate)
    {

        long diffMillis = 0;

        if (configuration != null) {

            Calendar photoCal = Calendar.getInstance();

            Calendar now = Calendar.getInstance();
            // Unlike isPhotoOutOfDate, there is no null check on photoDate here, so callers must
            // pass a date.
            photoCal.setTime(photoDate);
            photoCal.add(Calendar.HOUR_OF_DAY, configuration.getPeremptionHourLimit());

            long limitDate = photoCal.getTimeInMillis();
            long nowDate = now.getTimeInMillis();

            // Positive while the photo is valid and negative once expired; with a 24-hour limit, a
            // photo taken 20 hours ago leaves 4 hours, or 14,400,000 ms. Returns 0 when no
            // configuration is loaded.
            diffMillis = limitDate-nowDate;

        }

        return diffMillis;
    }


    public static boolean canLikeProfile() {
        // Math.abs makes the check work whether the cost is stored as a positive or a negative
        // number: a cost of -5 or 5 needs at least 5 points either way.
        return ParseUser.getCurrentUser() != null && configuration != null && ((User) ParseUser.getCurrentUser()).getPoints() >= Math.abs(configuration.getLikeCost());
    }

    public static boolean canFreezeProfile() {
        // The daily gain is subtracted from the requirement; with a freezer cost of 30 and a daily
        // gain of 10, 20 points are enough.
        return ParseUser.getCurrentUser() != null && configuration != null && ((User) ParseUser.getCurrentUser()).getPoints()
                >= Math.abs(configuration.getFreezerCost()) - Math.abs(configuration.getDailyGain());
    }

    public static void initiateUser() {

        final User currentUser = (User) ParseUser.getCurrentUser();

        // Does nothing unless a user is logged in and the configuration is loaded.
        if(currentUser != null && configuration != null)
        {
            // Save Parse Installation
            ParseInstallation installation = ParseInstallation.getCurrentInstallation();
            installation.put("GCMSenderId", "YOUR_GCM_SENDER_ID");
            installation.put("Chat", true);
            installation.put("MutualMatch", true);
            installation.put("AskNewPhoto", true);
            installation.put("MutualMatchNewPhoto", true);
            // Links this device's installation to the user; a failed save is only logged.
            installation.put("user", currentUser);
            installation.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e != null) {
                        Log.e("Error", e.getMessage());
                    }
                }
            });

            // Each field is filled from the configuration defaults only when absent, so values a
            // returning user already has are kept.
            if(currentUser.get("points") == null)
            {
                currentUser.setPoints(configuration.getStartPoints());
            }

            if(currentUser.get("minAge") == null)
            {
                currentUser.setMinAge(configuration.getStartMinAge());
            }

            if(currentUser.get("maxAge") == null)
            {
                currentUser.setMaxAge(configuration.getStartMaxAge());
            }

            if(currentUser.get("searchDistance") == null)
            {
                currentUser.setSearchDistance(configuration.getStartSearchDistance());
            }

            if(currentUser.get("location") == null)
            {
                // A user with no location gets the fixed Paris coordinates.
                ParseGeoPoint parisGeoPoint = new ParseGeoPoint();
                parisGeoPoint.setLatitude(PARIS_LATITUDE);
                parisGeoPoint.setLongitude(PARIS_LONGITUDE);
                currentUser.setLocation(parisGeoPoint);
            }

            // One save covers every default set above.
            currentUser.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e != null)
                        Log.e("Error", e.getMessage());
                }
            });

        }

    }
}
