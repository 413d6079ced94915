/*
 * Covers the top menu's feedback, share and rate items, push registration and incoming push
 * messages. The menu tests pick items through chooseMenuItem, confirm their prompts and read the
 * intents that the main screen then started. The push tests run the app's GCM services directly
 * under Robolectric and check the device record the server receives and the notifications that get
 * posted.
 */
package shree.remindme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import shree.remindme.data.SessionManager;
import shree.remindme.supports.GCMPushReceiverService;
import shree.remindme.supports.GCMRegistrationIntentService;
import shree.remindme.supports.GCMTokenRefreshListenerService;

public class MenuPushTest extends AppTestBase {

    private MainActivity logInAsha() throws Exception {
        addUser("Asha", "asha@example.com", "secret");
        return logIn("asha@example.com", "secret");
    }

    /** The intent that the chooser that the activity started last wraps. */
    private Intent chosen(MainActivity main) {
        // getNextStartedActivity takes the intent off the queue, so each call checks the next
        // chooser in order; the wrapped intent sits in EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void feedbackShareAndRateOpenTheirIntents() throws Exception {
        MainActivity main = logInAsha();
        chooseMenuItem(main, R.id.feedback);
        clickPrompt("Feedback");
        Intent email = chosen(main);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The feedback mail goes to SessionManager's supportEmail, passed as a one-element array.
        assertArrayEquals(new String[]{new SessionManager(context).supportEmail}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));

        chooseMenuItem(main, R.id.shareApp);
        // Share opens the chooser straight from the menu, with no prompt click in between, and
        // puts the store link in the text.
        assertEquals("https://play.google.com/store/apps/details?id=shree.remindme", chosen(main).getStringExtra(Intent.EXTRA_TEXT));

        chooseMenuItem(main, R.id.rate_app);
        clickPrompt("Rate App");
        // Rate starts a VIEW intent without a chooser, with the store address built from the
        // package name, and the prompt must be closed afterwards.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + context.getPackageName(), store.getDataString());
        assertFalse(prompt().isShowing());
    }

    @Test
    public void pushRegistrationUploadsTheDeviceOnTheNextListLoad() throws Exception {
        MainActivity main = logInAsha();
        // Logging in started GCMRegistrationIntentService. Robolectric only records started
        // services, so the test runs handleIntent itself.
        Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GCMRegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildIntentService(GCMRegistrationIntentService.class, registration).handleIntent();
        settle();

        // The device record is uploaded on the list load after registration, keyed by user id and
        // carrying the token the activity holds.
        main.getEventList(main.userId);
        settle();
        Map<String, String> device = server.devices.get(main.userId);
        assertEquals(main.gcmToken, device.get("fcm_token"));
        assertEquals("1.0", device.get("app_version"));
        assertEquals("Android", device.get("device_type"));

        // A token refresh, delivered as a start command with flags 0 and start id 1, starts the
        // registration service again.
        Robolectric.buildService(GCMTokenRefreshListenerService.class).create().startCommand(0, 1);
        assertEquals(GCMRegistrationIntentService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void pushMessageBecomesANotificationThatOpensTheEventList() throws Exception {
        Intent message = new Intent(context, GCMPushReceiverService.class)
                .putExtra("from", "100000000001").putExtra("title", "Hello").putExtra("message", "Two events today");
        // Two start commands, with ids 1 and 2, each handle the same message.
        Robolectric.buildService(GCMPushReceiverService.class, message).create().startCommand(0, 1).startCommand(0, 2);

        List<Notification> notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // Each message posts its own notification, so the second does not replace the first.
        assertEquals(2, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Two events today", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The tap target is the PendingIntent's saved intent, which opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
