/*
 * Parse-backed notification sent from one user to another, with a type string and a read flag. Its
 * short date label classifies the last update time as yesterday, today or earlier, padding numbers
 * through a shared helper, and toString shows the type.
 */
package net.jalvivia.android.fresh.model;

import android.content.res.Resources;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.jalvivia.android.fresh.R;

@ParseClassName("Notification")
public class Notification extends ParseObject {

    public Notification() { }

    public User getFromUser() {
        return (User) this.getParseUser("fromUser");
    }

    public void setFromUser(ParseUser user) {
        this.put("fromUser", user);
    }

    public void setToUser(ParseUser user) {
        this.put("toUser", user);
    }

    public void setType(String type) { this.put("type", type); }

    public String getType() { return this.getString("type"); };

    public void setIsRead(Boolean isRead) {this.put("isRead", isRead); }

    public Boolean getIsRead() {return this.getBoolean("isRead"); }

    /**
     * Reads getUpdatedAt rather than the creation time, so any saved change to the notification
     * moves its label. The middle branch matches anything after yesterday, including times later
     * than now. Anything before yesterday gets the "on" word plus day and month, so 4 July yields
     * the on text followed by " 04/ 07".
     */
    public String getDateAndTimeShort(Resources res) {
        String returnString = "";
        Date dt = getUpdatedAt();

        Calendar cMessage = Calendar.getInstance();
        cMessage.setTime(dt);

        int month = cMessage.get(Calendar.MONTH) + 1;
        int day = cMessage.get(Calendar.DAY_OF_MONTH);

        int hour = cMessage.get(Calendar.HOUR_OF_DAY);
        int min = cMessage.get(Calendar.MINUTE);

        Calendar cYesterday = Calendar.getInstance();
        cYesterday.add(Calendar.DAY_OF_YEAR, -1);

        if( cYesterday.get(Calendar.YEAR) == cMessage.get(Calendar.YEAR) &&
            cYesterday.get(Calendar.DAY_OF_YEAR) == cMessage.get(Calendar.DAY_OF_YEAR)  ) {

            returnString += res.getString(R.string.yesterday) + " @ ";

            returnString += formatForDate(hour) + "h" + formatForDate(min);

        } else if (cYesterday.get(Calendar.YEAR) <= cMessage.get(Calendar.YEAR) &&
            (cYesterday.get(Calendar.YEAR) != cMessage.get(Calendar.YEAR) ||
                    cYesterday.get(Calendar.DAY_OF_YEAR) <= cMessage.get(Calendar.DAY_OF_YEAR))  ) {

            //currentDate is today

            returnString += res.getString(R.string.today) + " @ ";

            returnString +=  formatForDate(hour) + "h" + formatForDate(min);

        } else {

            returnString += res.getString(R.string.on);
            returnString += formatForDate(day) + "/" + formatForDate(month);
        }

        return returnString;
    }

    /**
     * The leading space in the pattern puts a space before every number, and Locale.US keeps ASCII
     * digits, so 7 becomes " 07" and 9:05 renders as " 09h 05".
     */
    private String formatForDate(int pValue) {
        return String.format(Locale.US, " %02d", pValue);
    }

    @Override
    public String toString() {
        return getType();
    }
}
