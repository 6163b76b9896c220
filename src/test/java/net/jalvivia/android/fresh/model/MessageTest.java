/*
 * Checks how dates render relative to now: a message shows a time today, "Yesterday" plus a time
 * the day before, then day and month, and only the long form adds " at " and a time. Expected
 * strings come from the same instants formatted in Locale.US, so each assertion fixes only the
 * wording around the formatted parts. Notifications are saved with an old first date and a varying
 * second date, and their text follows the second.
 */
package net.jalvivia.android.fresh.model;

import static com.parse.SavedObjects.saved;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.jalvivia.android.fresh.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MessageTest extends AppTest {

    /**
     * One day in milliseconds, 24 × 3600 × 1000 = 86,400,000. The L keeps the product in long
     * arithmetic.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void datesReadAsTimeTodayYesterdayThenDayAndMonth() {
        Context context = RuntimeEnvironment.getApplication();
        Date now = new Date();
        Date yesterday = new Date(now.getTime() - DAY);
        // Three days back is past yesterday, so it takes the day-and-month branch.
        Date older = new Date(now.getTime() - 3 * DAY);

        assertEquals(format("HH:mm", now), message(now).getDateAndTime(context));
        assertEquals("Yesterday " + format("HH:mm", yesterday), message(yesterday).getDateAndTime(context));
        // Three days back reads, for example, "05/03 at 14:20".
        assertEquals(format("dd/MM", older) + " at " + format("HH:mm", older), message(older).getDateAndTime(context));

        assertEquals(format("HH:mm", now), message(now).getDateAndTimeShort(context));
        assertEquals("Yesterday " + format("HH:mm", yesterday), message(yesterday).getDateAndTimeShort(context));
        // The short form drops the time once the date is older than yesterday.
        assertEquals(format("dd/MM", older), message(older).getDateAndTimeShort(context));
        // A Message that was never saved has no date and reads as an empty string.
        assertEquals("", new Message().getDateAndTimeShort(context));
    }

    @Test
    public void notificationDatesReadFromTheirLastUpdate() {
        Date now = new Date();
        Date yesterday = new Date(now.getTime() - DAY);
        Date older = new Date(now.getTime() - 3 * DAY);
        android.content.res.Resources resources = RuntimeEnvironment.getApplication().getResources();

        // Notifications take Resources rather than a Context. The pattern's leading space and
        // quoted h give text such as "Today @  14h 05".
        assertEquals("Today @ " + format(" HH'h' mm", now), saved(Notification.class, older, now).getDateAndTimeShort(resources));
        assertEquals("Yesterday @ " + format(" HH'h' mm", yesterday), saved(Notification.class, older, yesterday).getDateAndTimeShort(resources));
        assertEquals("On" + format(" dd/ MM", older), saved(Notification.class, older, older).getDateAndTimeShort(resources));
    }

    /**
     * Messages are saved with the same instant as both dates.
     */
    private static Message message(Date createdAt) {
        return saved(Message.class, createdAt, createdAt);
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
