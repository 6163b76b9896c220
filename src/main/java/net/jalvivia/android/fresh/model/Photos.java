/*
 * Parse-backed photo post with full image and thumbnail files, a pixel size, a liking counter plus
 * a relation to the users who liked it, a freezer count and a photo date. getTimeInfos turns the
 * age of the photo date into one label in days, hours or minutes, picking the largest unit whose
 * count is above zero.
 */
package net.jalvivia.android.fresh.model;

import android.content.res.Resources;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseRelation;
import com.parse.ParseUser;

import java.util.Calendar;
import java.util.Date;

import net.jalvivia.android.fresh.R;

@ParseClassName("Photos")
public class Photos extends ParseObject {

    /**
     * Despite their names, these act as divisors between units: milliseconds per second, seconds
     * per minute, minutes per hour and hours per day, applied in that order in getTimeInfos.
     */
    public static final int MILLISECOND = 1000;
    public static final int SECOND = 60;
    public static final int MINUTE = 60;
    public static final int HOUR = 24;

    public Photos() {
    }

    public User getUser() {
        return (User) this.getParseUser("user");
    }

    public void setUser(ParseUser user) {
        this.put("user", user);
    }

    public int getLikingCount() {
        return getInt("likingCount");
    }

    public void setLikingCount(int likingCount) {
        this.put("likingCount", likingCount);
    }

    /**
     * Uses the SDK's increment operation on the field rather than reading the count and writing it
     * back.
     */
    public void incrementLikingCount() {
        this.increment("likingCount");
    }

    public ParseRelation<ParseObject> getLikingUser() {
        return this.getRelation("likingUser");
    }

    /**
     * Adds the user to the relation on this object. The change is recorded locally and reaches the
     * server only when the object is saved.
     */
    public void addUserToLikingUser(User pUser) {
        ParseRelation<ParseObject> relations = this.getRelation("likingUser");
        if (relations != null) {
            relations.add(pUser);
        }
    }

    public ParseFile getImage() {
        return this.getParseFile("image");
    }

    public void setThumbnail(ParseFile thumbnail) {
        this.put("thumbnail", thumbnail);
    }

    public ParseFile getThumbnail() {
        return this.getParseFile("thumbnail");
    }

    public void setImage(ParseFile image) {
        this.put("image", image);
    }

    public int getPhotoHeight() {
        return this.getInt("photoHeight");
    }

    public void setPhotoHeight(int photoHeight) {
        this.put("photoHeight", photoHeight);
    }

    public int getPhotoWidth() {
        return this.getInt("photoWidth");
    }

    public void setPhotoWidth(int photoWidth) {
        this.put("photoWidth", photoWidth);
    }

    public void setFreezerCount(int freezerCount) {
        this.put("freezerCount", freezerCount);
    }

    public int getFreezerCount() {
        return this.getInt("freezerCount");
    }

    public void setPhotoDate(Date pPhotoDate) {this.put("photoDate", pPhotoDate); }

    public Date getPhotoDate() {return this.getDate("photoDate"); }

    public String getTimeInfos(Resources res) {
        Date photoDate = getPhotoDate();
        Date currentDate = Calendar.getInstance().getTime();

        // The zero defaults cover a missing photo date, which then yields the minutes label with
        // 0.
        long diffMinutes = 0;
        long diffHours = 0;
        long diffDays = 0;
        if (photoDate != null) {
            // Integer division truncates at each step. 150 minutes gives 2 hours and 0 days, so
            // the hours label shows 2, and 30 hours gives 1 day. A photo date later than now
            // produces negative values and falls through to the minutes label.
            diffMinutes = (currentDate.getTime() - photoDate.getTime()) / MILLISECOND / SECOND;
            diffHours = diffMinutes / MINUTE;
            diffDays = diffHours / HOUR;
        }

        if (diffDays > 0) {
            return String.format(res.getString(R.string.date_day), diffDays);
        } else if (diffHours > 0) {
            return String.format(res.getString(R.string.date_hour), diffHours);
        } else {
            return String.format(res.getString(R.string.date_min), diffMinutes);
        }

    }
}
