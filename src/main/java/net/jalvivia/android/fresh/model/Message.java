/*
 * Parse-backed chat message with a sender, a recipient, a text body or a body key, an optional
 * attached photo, a track id, and the id of its chat room. Two formatters turn the server-assigned
 * creation time into a display label. Each compares the message's year and day of year against
 * yesterday in the device calendar, so messages from today, yesterday and earlier each get a
 * different shape, with the words drawn from string resources.
 */
package net.jalvivia.android.fresh.model;

import android.content.Context;
import android.content.res.Resources;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.jalvivia.android.fresh.R;

@ParseClassName("Message")
public class Message extends ParseObject {

    public Message() {    }

    public User getUser() {
        return (User) this.getParseUser("user");
    }

    public User getTargetUser() {
        return (User) this.getParseUser("targetUser");
    }

    public String getBody() {
        return this.getString("body");
    }

    public void setUser(ParseUser user) {
        this.put("user", user);
    }

    public void setTargetUser(ParseUser targetUser) {
        this.put("targetUser", targetUser);
    }

    public ParseFile getAttachedImage() {
        return this.getParseFile("attachedPhoto");
    }

    public void setAttachedImage(ParseFile image) {
        this.put("attachedPhoto", image);
    }

    public void setSpotifyTrackId(String trackId) {this.put("spotifyTrackId", trackId);}

    public String getSpotifyTrackId() {return  this.getString("spotifyTrackId");}

    public void setBody(String body) {
        this.put("body", body);
    }

    /**
     * Stored beside the body as a separate field. The setters do not tie the two together, so
     * either, both or neither may be set.
     */
    public void setBodyKey(String key) {
        this.put("bodyKey", key);
    }

    public String getBodyKey() {
        return this.getString("bodyKey");
    }

    public void setChatRoomId(String id) {
        this.put("chatRoomId", id);
    }

    public String getChatRoomId() {
        return this.getString("chatRoomId");
    }

    /**
     * Builds up to three parts: a "yesterday" word, a dd/mm date with an "at" word for older
     * messages, then the time in the resource time format. A message from 3 March at 14:05 read on
     * 5 March gives "03/03 <at> " followed by 14:05 in that format, while today's messages get
     * only the time. createdAt must already be set.
     */
    public String getDateAndTime(Context pContext) {
        String returnString = "";
        Date dt = getCreatedAt();

        Calendar cMessage = Calendar.getInstance();
        cMessage.setTime(dt);
        int month = cMessage.get(Calendar.MONTH) + 1;
        int day = cMessage.get(Calendar.DAY_OF_MONTH);

        Calendar cYesterday = Calendar.getInstance();
        // Yesterday is derived from the current moment, and the checks compare calendar days
        // rather than elapsed hours. A message sent at 23:50 and read at 00:10 is labelled
        // yesterday even though twenty minutes have passed.
        cYesterday.add(Calendar.DAY_OF_YEAR, -1);

        Resources res = pContext.getResources();

        int messageDay = cMessage.get(Calendar.DAY_OF_YEAR);

        if( cYesterday.get(Calendar.YEAR) == cMessage.get(Calendar.YEAR) &&
            cYesterday.get(Calendar.DAY_OF_YEAR) == messageDay  ) {

            returnString += res.getString(R.string.message_yesterday) + " ";
        }

        // True when the message falls before yesterday, either in an earlier year or in the same
        // year with a smaller day of year. Messages dated today or later match neither branch.
        if( cYesterday.get(Calendar.YEAR) >  cMessage.get(Calendar.YEAR) ||
            cYesterday.get(Calendar.YEAR) == cMessage.get(Calendar.YEAR) &&
            cYesterday.get(Calendar.DAY_OF_YEAR) >  messageDay  ) {

            String dd = String.format("%02d", day);
            String mm = String.format("%02d", month);

            returnString += dd + "/" + mm + " "+ res.getString(R.string.message_at) + " ";
        }

        SimpleDateFormat formatter = new SimpleDateFormat(res.getString(R.string.time_format), Locale.getDefault());

        returnString += formatter.format(getCreatedAt());

        return returnString;
    }

    /**
     * Uses the same day classification but returns only one part. Yesterday gives the "yesterday"
     * word plus hh, a separator and mm; older messages give dd/mm; anything else gives the
     * formatted time. The result is an empty string while the message has no creation time, such
     * as before its first save.
     */
    public String getDateAndTimeShort(Context pContext) {
        String returnString = "";
        Date dt = getCreatedAt();

        if( dt != null ) {
            Calendar cMessage = Calendar.getInstance();
            cMessage.setTime(dt);

            int month = cMessage.get(Calendar.MONTH) + 1;
            int day = cMessage.get(Calendar.DAY_OF_MONTH);

            int hour = cMessage.get(Calendar.HOUR_OF_DAY);
            int min = cMessage.get(Calendar.MINUTE);

            Calendar cYesterday = Calendar.getInstance();
            cYesterday.add(Calendar.DAY_OF_YEAR, -1);

            Resources res = pContext.getResources();

            int messageYear = cMessage.get(Calendar.YEAR);
            int messageDay = cMessage.get(Calendar.DAY_OF_YEAR);

            if (cYesterday.get(Calendar.YEAR) == messageYear &&
                    cYesterday.get(Calendar.DAY_OF_YEAR) == messageDay) {

                returnString += res.getString(R.string.message_yesterday) + " ";

                // The hour is on the 24-hour clock (HOUR_OF_DAY) and zero-padded, so 9:05 becomes
                // "09" and "05".
                String hh = String.format("%02d", hour);
                String mm = String.format("%02d", min);

                returnString += hh + res.getString(R.string.time_hour_separator) + mm;

            } else if (cYesterday.get(Calendar.YEAR) > messageYear ||
                    cYesterday.get(Calendar.YEAR) == messageYear &&
                            cYesterday.get(Calendar.DAY_OF_YEAR) > messageDay) {

                String dd = String.format("%02d", day);
                String mm = String.format("%02d", month);

                returnString += dd + "/" + mm;
            } else {
                SimpleDateFormat formatter = new SimpleDateFormat(res.getString(R.string.time_format), Locale.getDefault());

                returnString += formatter.format(getCreatedAt());
            }
        }
        return returnString;
    }

}
