/*
 * Checks the alarms the event list sets: a one-shot alarm for each event still ahead today, and a
 * daily alarm at 07:15 whose notification lists the day's events. The default time zone is shifted
 * so that the test runs at about local noon. Events are seeded two hours before, two hours after
 * and 26 hours ahead. Each alarm's PendingIntent is sent by hand to read the notification it
 * posts.
 */
package shree.remindme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class RemindersTest extends AppTestBase {
    private final SimpleDateFormat dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private TimeZone zone;
    private String[] dentist;

    /** A time zone where it is now about noon, so that two hours either way stay today. */
    @Before
    public void setNoon() {
        zone = TimeZone.getDefault();
        // At 15:00 UTC the offset is (12 - 15) hours, or -10800000 ms, making local time 12:00.
        // Minutes are untouched, and any UTC hour gives an offset from -11 to +12 hours.
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(new SimpleTimeZone((12 - hour) * 3600000, "Noon"));
        // The formatter was built with the instance, before the zone changed, so it is moved to
        // the new zone to format and parse event times at noon time.
        dateTime.setTimeZone(TimeZone.getDefault());
    }

    @After
    public void restoreZone() {
        // Puts the JVM default back so that later tests run in their usual zone.
        TimeZone.setDefault(zone);
    }

    /** Adds an event hours from now; its date and time, as the app sends them. */
    private String[] addEvent(String userId, String id, String name, int hoursFromNow) {
        Calendar when = Calendar.getInstance();
        when.add(Calendar.HOUR_OF_DAY, hoursFromNow);
        // HH:mm drops seconds, so an event two hours after 12:40 gets the time 14:40.
        String[] dateAndTime = dateTime.format(when.getTime()).split(" ");
        addEvent(userId, id, name, dateAndTime[0], dateAndTime[1]);
        return dateAndTime;
    }

    private MainActivity logInWithEventsAroundNow() throws Exception {
        String asha = addUser("Asha", "asha@example.com", "secret").get("id");
        // Standup is past and Dentist is later today, both on the noon date; Flight is tomorrow.
        addEvent(asha, "7", "Standup", -2);
        dentist = addEvent(asha, "8", "Dentist", 2);
        addEvent(asha, "9", "Flight", 26);
        return logIn("asha@example.com", "secret");
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private List<ScheduledAlarm> alarms(boolean repeating) {
        List<ScheduledAlarm> alarms = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
            // Splits the shadow's alarms by interval: the daily alarm repeats and event alarms
            // have none.
            if ((alarm.getIntervalMs() > 0) == repeating) {
                alarms.add(alarm);
            }
        }
        return alarms;
    }

    /** Sends the alarm's PendingIntent; the text of the notification that it posts. */
    private String fire(ScheduledAlarm alarm, int notificationId) throws Exception {
        // Sends the intent by hand and settles, so the receiver has posted before the notification
        // is read by id.
        alarm.operation.send();
        settle();
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(notificationId);
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void listLoadSetsAnAlarmForTheEventLaterTodayWhichNamesIt() throws Exception {
        logInWithEventsAroundNow();

        List<ScheduledAlarm> eventAlarms = alarms(false);
        // Only Dentist gets an alarm, because Standup is past and Flight is not today.
        assertEquals(1, eventAlarms.size());
        assertEquals(dateTime.parse(dentist[0] + " " + dentist[1]).getTime(), eventAlarms.get(0).getTriggerAtMs());
        // Notification id 8 matches Dentist's event id.
        assertEquals("Dentist at " + dentist[1], fire(eventAlarms.get(0), 8));
    }

    @Test
    public void firstLaunchSetsTheDailyAlarmOnceAndItListsTodaysEvents() throws Exception {
        MainActivity main = logInWithEventsAroundNow();
        List<ScheduledAlarm> daily = alarms(true);
        assertEquals(1, daily.size());
        assertEquals(AlarmManager.INTERVAL_DAY, daily.get(0).getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(daily.get(0).getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, at.get(Calendar.MINUTE));
        // It is noon and 07:15 has already passed, so the first trigger must fall on a later day.
        assertTrue(at.after(Calendar.getInstance()));

        // After the alarm is cancelled and the app relaunched, no new repeating alarm appears: the
        // daily alarm is set only on first launch.
        alarmManager().cancel(daily.get(0).operation);
        main.finish();
        next(launch());
        assertTrue(alarms(true).isEmpty());

        // Firing the cancelled alarm's PendingIntent by hand still posts the summary under id 0,
        // naming both of today's events but not tomorrow's Flight.
        String text = fire(daily.get(0), 0);
        assertTrue(text, text.contains("Standup at ") && text.contains("Dentist at ") && !text.contains("Flight"));

        // The summary reads the static MainActivity.eventList, so clearing it gives the empty-day
        // text.
        MainActivity.eventList = null;
        assertEquals("No events for today", fire(daily.get(0), 0));
    }
}
