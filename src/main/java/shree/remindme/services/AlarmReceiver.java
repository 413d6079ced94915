/*
 * Schedules reminder broadcasts with AlarmManager and turns each one into a notification when it
 * arrives. setAlarm arms a daily repeating alarm and setAlarmMultiple arms a single alarm per
 * event, both through alarmIntent. When a broadcast arrives, onReceive reads today's events from
 * MainActivity's static list and builds the notification text from them.
 */
package shree.remindme.services;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import shree.remindme.MainActivity;
import shree.remindme.R;
import shree.remindme.data.Event;

/**
 * The daily alarm has id 0 and lists today's events when it fires; an event's alarm has the
 * event's id, as request code and extra, and names that event.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * The id is both the request code and the extra, so each event gets its own PendingIntent.
     * FLAG_UPDATE_CURRENT lets a later alarm with the same id replace the earlier one's extras.
     */
    private PendingIntent alarmIntent(Context context, int id) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("id", id);
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra("id", 0);
        // MainActivity creates the list; until then there are no events to name.
        List<Event> events = MainActivity.eventList == null ? new ArrayList<Event>() : MainActivity.getEventsListForToday();
        String text = "";
        // Each matching event adds a "name at time" line and lines are joined by newlines: two
        // events give two lines, and none leaves the text empty.
        for (Event event : events) {
            if (id == 0 || event.get_id().equals(String.valueOf(id))) {
                text = text.concat(text.isEmpty() ? "" : "\n").concat(event.getEvent_name() + " at " + event.getEvent_time());
            }
        }
        // An event alarm whose event is no longer in today's list shows nothing, while the daily
        // alarm still notifies with the fallback text.
        if (id != 0 && text.isEmpty()) {
            return;
        }

        PendingIntent contentIntent = PendingIntent.getActivity(context, id,
                new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(id == 0 ? "Today's events" : "Event reminder")
                .setContentText(text.isEmpty() ? "No events for today" : text)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id equals the alarm id, so each day's summary replaces the previous
        // one, and a repeated alarm for one event replaces that event's notice.
        notificationManager.notify(id, builder.build());
    }

    public void setAlarm(Context context, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        // If the time has already passed today, the first run moves to tomorrow: at 10:30, asking
        // for 09:00 first fires at 09:00 the next day and then every day after.
        if (calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, alarmIntent(context, 0));
    }

    public void setAlarmMultiple(Context context, int id, Calendar calendar) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent(context, id));
    }
}
