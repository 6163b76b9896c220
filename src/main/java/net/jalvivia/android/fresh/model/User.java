/*
 * Parse user subclass, stored in the _User class, that maps profile, photo, age-range and
 * blacklist fields to typed getters and setters through string keys. Setters only change the local
 * object with put, so values reach the server when the user is saved. Age, online status and photo
 * age are computed on the device from stored dates and the device clock. The photo helpers prefer
 * the fetched lastPhoto object over the small profile picture.
 */
package net.jalvivia.android.fresh.model;

import android.content.res.Resources;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.jalvivia.android.fresh.R;

@ParseClassName("_User")
public class User extends ParseUser {

    /**
     * Minutes after the last server update during which isOnline still reports the user as online.
     */
    public static final int ONLINE_LIMITE_MINUTE_TIME = 3;

    /**
     * Divisors that turn a millisecond difference into seconds, minutes, hours and days: 1000, 60,
     * 60 and 24.
     */
    public static final int MILLISECOND = 1000;
    public static final int MINUTE = 60;
    public static final int SECOND = 60;
    public static final int HOUR = 24;

    public String getFirstName() {
        return getString("firstname");
    }
    public void setFirstName(String firstName) {
        put("firstname", firstName);
    }

    /**
     * Counts whole years by comparing calendar fields. Someone born 15 June 1990 is 33 on 10 June
     * 2024, because the year gap of 34 drops by one when the birthday is not yet reached. No birth
     * date, or one in a later year, gives 0.
     */
    public int getAge() {
        Calendar dob = Calendar.getInstance();
        Date date = getBirthDate();
        int age;
        if (date == null) {
            age = 0;
        } else {
            dob.setTime(getBirthDate());

            Calendar today = Calendar.getInstance();

            age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
            if (age < 0) {
                age = 0;
            } else {
                if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH)) {
                    age--;
                } else if (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
                        && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)) {
                    age--;
                }
            }
        }
        return age;
    }

    public Boolean isUserPhotoExpired() {
        Date photoDate = getPhotoDate();
        Date currentDate = new Date();
        long diff = 0;
        // A missing photo date leaves diff at 0, so such a user is never expired.
        if (photoDate != null)
            diff = (currentDate.getTime() - photoDate.getTime()) / MILLISECOND / MINUTE / MINUTE / HOUR;
        return (diff > 0) ? true : false;
    }

    /**
     * Returns the expired text once a full day has passed, otherwise the whole hours, otherwise
     * the whole minutes, or empty text without a photo date. For example, 90 minutes gives hour 1
     * and the date_hour text, and 45 minutes gives the date_min text.
     */
    public String getTimeInfosExpired(Resources resources) {
        Date photoDate = getPhotoDate();
        Date currentDate = new Date();
        String dateInfos = "";
        long diff;
        long minute;
        long hour;
        long day;
        if (photoDate != null) {
            diff = (currentDate.getTime() - photoDate.getTime()) / MILLISECOND;
            minute = (diff / MINUTE);
            hour = (minute / MINUTE);
            day = (hour / HOUR);
            if (day > 0) {
                dateInfos = resources.getString(R.string.expired);
            } else if (hour > 0) {
                dateInfos = String.format(resources.getString(R.string.date_hour), Long.toString(hour));
            } else {
                // A photo date ahead of the device clock makes the difference negative, and
                // minutes are clamped to 0 so the text never shows a negative count.
                minute = (minute > 0) ? minute : 0;
                // Values go in as text here but as numbers in getTimeInfos, so the shared
                // date_hour and date_min formats must accept both.
                dateInfos = String.format(resources.getString(R.string.date_min), Long.toString(minute));
            }
        }

        return dateInfos;
    }


    /**
     * Same whole-unit breakdown as getTimeInfosExpired, but a photo a day or more old shows its
     * day count instead of the expired text, so 50 hours gives day 2. Minutes are not clamped
     * here.
     */
    public String getTimeInfos(Resources resources) {
        Date photoDate = getPhotoDate();
        Date currentDate = new Date();
        String dateInfos = "";
        long diff;
        long minute;
        long hour;
        long day;
        if (photoDate != null) {
            diff = (currentDate.getTime() - photoDate.getTime()) / MILLISECOND;
            minute = (diff / MINUTE);
            hour = (minute / MINUTE);
            day = (hour / HOUR);
            if (day > 0) {
                dateInfos = String.format(resources.getString(R.string.date_day), day);
            } else if (hour > 0) {
                dateInfos = String.format(resources.getString(R.string.date_hour), hour);
            } else {
                dateInfos = String.format(resources.getString(R.string.date_min), minute);
            }
        }

        return dateInfos;
    }

    public Boolean getCustomerCare() {
        return getBoolean("customerCare");
    }
    public void setCustomerCare(Boolean customerCare) {
        put("customerCare", customerCare);
    }

    public Boolean getGenderWoman() {
        return getBoolean("genderWoman");
    }

    public void setGenderWoman(Boolean genderWoman) {
        put("genderWoman", genderWoman);
    }

    public int getLookingFor() { return getInt("lookingFor"); }

    public void setLookingFor(int lookingFor) { put("lookingFor", lookingFor); }

    public int getPhotoCount() {
        return getInt("photoCounter");
    }

    public void setPhotoCount(int photoCounter) {
        put("photoCounter", photoCounter);
    }

    public int getLikeCount() {
        return getInt("likeCount");
    }

    public void setLikeCount(int likeCount) {
        put("likeCount", likeCount);
    }

    public String getFacebookId() {
        return getString("facebookId");
    }

    public ParseFile getProfilePictureSmall() {
        return getParseFile("profilePictureSmall");
    }
    public void setProfilePictureSmall(ParseFile profilePictureSmall) {
        put("profilePictureSmall", profilePictureSmall);
    }

    public String getProfileDesc() {
        return getString("profileDesc");
    }

    public void setProfileDesc(String profileDesc) {
        put("profileDesc", profileDesc);
    }

    public void setFacebookId(String facebookId) {
        put("facebookId", facebookId);
    }

    public void setBirthDate(Date birthDate) {
        put("birthDate", birthDate);
    }

    public Date getBirthDate() {
        return getDate("birthDate");
    }

    public void setOnlineDate(Date onlineDate) {
        put("onlineDate", onlineDate);
    }

    public Date getOnlineDate() {
        return getDate("onlineDate");
    }

    public void setLocation(ParseGeoPoint point) {
        put("location", point);
    }

    public ParseGeoPoint getLocation() {
        return getParseGeoPoint("location");
    }

    public void setPhotoDate(Date photoDate) {
        put("photoDate", photoDate);
    }

    public Date getPhotoDate() {
        return getDate("photoDate");
    }

    /**
     * Online means updatedAt is no older than three minutes before now on the device clock:
     * updated 2 minutes ago is online, 4 minutes ago is not. updatedAt must be set, so the user
     * must have been saved or fetched.
     */
    public boolean isOnline() {
        Date dateOnline = this.getUpdatedAt();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, -ONLINE_LIMITE_MINUTE_TIME);
        Date beforeDate = calendar.getTime();
        return !dateOnline.before(beforeDate);
    }

    public boolean isBanned() {
        return getBoolean("banned");
    }

    public int getPhotoHeight() {
        return getInt("photoHeight");
    }

    public void setPhotoHeight(int photoHeight) {
        put("photoHeight", photoHeight);
    }

    public int getPhotoWidth() {
        return getInt("photoWidth");
    }

    public void setPhotoWidth(int photoWidth) {
        put("photoWidth", photoWidth);
    }

    public int getSearchDistance() {
        return getInt("searchDistance");
    }

    public void setSearchDistance(int searchDistance) {
        put("searchDistance", searchDistance);
    }

    public int getPoints() {
        return getInt("points");
    }

    public void setPoints(int points) {
        put("points", points);
    }

    /**
     * Reads the local value, adds the delta and puts the sum; the delta may be negative, and the
     * result is sent only when the user is saved.
     */
    public void updatePoints(int pointToAdd) {
        int currentValue = this.getPoints();
        this.setPoints(currentValue + pointToAdd);
    }

    public int getMinAge() {
        return getInt("minAge");
    }

    public void setMinAge(int minAge) {
        put("minAge", minAge);
    }

    public int getMaxAge() {
        return getInt("maxAge");
    }

    public void setMaxAge(int maxAge) {
        put("maxAge", maxAge);
    }

    public String getSpotifyTrackId() {
        return getString("spotifyTrackId");
    }

    public void setSpotifyTrackId(String spotifyTrackId) {
        put("spotifyTrackId", spotifyTrackId);
    }

    public Photos getLastPhoto() {
        return (Photos) get("lastPhoto");
    }

    public void setLastPhoto(Photos lastPhoto) {
        put("lastPhoto", lastPhoto);
    }

    /**
     * Builds a new, unsaved Photos from the profile picture and its stored size rather than
     * reading lastPhoto.
     */
    public Photos getPhoto() {
        Photos photo = new Photos();
        photo.setImage(getProfilePictureSmall());
        photo.setPhotoWidth(getPhotoWidth());
        photo.setPhotoHeight(getPhotoHeight());

        return photo;
    }

    public ParseFile getThumbnail() {
        // isDataAvailable is false for an unfetched pointer, so an unfetched lastPhoto also falls
        // back to the profile picture.
        if (getLastPhoto() != null && getLastPhoto().isDataAvailable())
            return getLastPhoto().getThumbnail();

        return getProfilePictureSmall();
    }

    /**
     * Uses lastPhoto's image when the pointer is set and fetched, otherwise the profile picture.
     */
    public ParseFile getMainImage() {
        if (getLastPhoto() != null && getLastPhoto().isDataAvailable())
            return getLastPhoto().getImage();

        return getProfilePictureSmall();
    }

    public void addBlacklist(User user) {
        // addUnique skips a user already in the array, so blacklisting the same user again still
        // stores one entry.
        addUnique("blacklist", user);
    }

    public List<User> getBlacklist() {
        return getList("blacklist");
    }

    public List<String> getBlackListId() {
        List<User> blacklists = getBlacklist();
        // A missing array gives an empty, immutable list rather than null.
        if (blacklists == null)
            return Collections.emptyList();
        List<String> ids = new ArrayList<>(blacklists.size());
        for(User u : blacklists) {
            ids.add(u.getObjectId());
        }
        return ids;
    }
}
