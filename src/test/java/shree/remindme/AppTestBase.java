/*
 * Base for the app's Robolectric tests. Before each test it starts RemindMeServer and hooks a
 * listener onto the Controller's Volley queue, so settle can idle the main looper until every
 * queued request has finished. Helpers start activities by intent and chain them through the
 * intent each one started last. They seed users and events straight into the server's collections
 * and drive screens by view id, menu item and prompt button. Each driving helper ends with settle,
 * so a test reads the screen and the server only after all replies were handled. After each test
 * the server stops and any stalling socket is closed.
 */
package shree.remindme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shree.remindme.data.SessionManager;
import shree.remindme.server.RemindMeServer;
import shree.remindme.supports.PromptDialog;

/** Runs the server replacement for each test and drives the app from its launcher. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected RemindMeServer server;
    protected final Context context = RuntimeEnvironment.getApplication();
    /**
     * Counts requests queued but not yet finished. It is atomic because Volley can report events
     * from its dispatcher threads as well as the main thread.
     */
    private final AtomicInteger openRequests = new AtomicInteger();
    private ServerSocket stalled;

    @Before
    public void startServer() throws Exception {
        server = RemindMeServer.start();
        // Gives settle its stop condition: QUEUED adds one and FINISHED takes one away, so zero
        // means every request sent has ended, with a reply or an error.
        Controller.getInstance().getRequestQueue().addRequestEventListener(new RequestQueue.RequestEventListener() {
            @Override
            public void onRequestEvent(com.android.volley.Request<?> request, int event) {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                    openRequests.incrementAndGet();
                } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                    openRequests.decrementAndGet();
                }
            }
        });
    }

    @After
    public void stopServer() throws IOException {
        server.stop();
        if (stalled != null) {
            stalled.close();
        }
    }

    /** From here on the server takes each connection and never answers. */
    protected void stallServer() throws IOException {
        // Port 0 lets the system pick a free loopback port. Nothing ever accepts from this socket,
        // so connections wait in its backlog of 50 and never get a reply.
        stalled = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Only the port changes, so this redirects HTTPS only where https.proxyHost already names
        // a proxy on the loopback host.
        System.setProperty("https.proxyPort", String.valueOf(stalled.getLocalPort()));
    }

    /** Whether a progress dialog still covers the screen. */
    protected boolean waiting() {
        // ShadowDialog keeps every dialog ever shown, dismissed ones included, so isShowing
        // decides whether one still counts.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until every request sent has had its answer handled. */
    protected void settle() throws InterruptedException {
        // A test fails after 10 seconds of open requests, so every request the app sends must end
        // within that, including those sent to a stalled server.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Volley does network work on its own threads and posts replies to the main looper.
            // Each pass idles the looper to deliver what has arrived, then sleeps 5 ms of real
            // time for the rest.
            shadowOf(Looper.getMainLooper()).idle();
            // Checked after idling, because FINISHED is reported only once the posted reply has
            // been delivered.
            if (openRequests.get() == 0) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("requests still open");
            }
            Thread.sleep(5);
        }
    }

    /** Creates and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T start(Intent intent) throws Exception {
        // The class comes from the intent's component, so the intent must name one explicitly.
        // Because of the unchecked cast, a wrong T fails only where the caller uses the result.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, post-create and resume and makes the activity visible; settle
        // then lets requests sent from those callbacks finish.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    protected <T extends Activity> T launch() throws Exception {
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** The activity that the given one started last, created and resumed. */
    protected <T extends Activity> T next(Activity from) throws Exception {
        // getNextStartedActivity takes the intent off the shadow's queue, so each start is seen
        // once. With none started it gives null, and start then fails on it.
        return start(shadowOf(from).getNextStartedActivity());
    }

    protected Map<String, String> addUser(String name, String email, String password) {
        Map<String, String> user = new HashMap<>();
        // Ids follow the collection size: the first user added is u1, the second u2.
        user.put("id", "u" + (server.users.size() + 1));
        user.put("name", name);
        user.put("email", email);
        user.put("mobile", "9876543210");
        // The password is stored hashed by SessionManager.getMd5Hash, while logIn types it in
        // plain.
        user.put("password", SessionManager.getMd5Hash(password));
        server.users.add(user);
        return user;
    }

    protected void addEvent(String userId, String id, String name, String date, String time) {
        Map<String, String> event = new HashMap<>();
        event.put("id", id);
        // parant_id, keyed as it stands, holds the owner's user id. The type is always Birthday
        // and the description is the name plus " party", so Dad gets "Dad party".
        event.put("parant_id", userId);
        event.put("event_name", name);
        event.put("event_type", "Birthday");
        event.put("event_description", name + " party");
        event.put("event_date", date);
        event.put("event_time", time);
        server.events.add(event);
    }

    /** Logs in through the login screen and returns the event list screen that it opens. */
    protected MainActivity logIn(String email, String password) throws Exception {
        LoginActivity login = launch();
        type(login, R.id.edit_email, email);
        type(login, R.id.edit_password, password);
        click(login, R.id.btn_login);
        // The login click has already settled, so next starts whatever activity the login screen
        // opened after its reply.
        return next(login);
    }

    /** The view with that id in an activity, or under a view such as the open form's. */
    protected View find(Object where, int id) {
        // Anything that is not an Activity is cast to View, so a dialog or fragment must be passed
        // as its view.
        return where instanceof Activity ? ((Activity) where).findViewById(id) : ((View) where).findViewById(id);
    }

    /** The view of the form that MainActivity shows over its list. */
    protected View form(MainActivity main) {
        // Gives the view of whatever fragment sits in container_full; with none there, getView is
        // called on null.
        return main.getSupportFragmentManager().findFragmentById(R.id.container_full).getView();
    }

    protected void type(Object where, int id, String text) {
        ((TextView) find(where, id)).setText(text);
    }

    protected String text(Object where, int id) {
        return ((TextView) find(where, id)).getText().toString();
    }

    protected void click(Object where, int id) throws InterruptedException {
        find(where, id).performClick();
        settle();
    }

    /** Opens the top menu and picks the item with that id from its popup. */
    protected void chooseMenuItem(MainActivity main, int itemId) throws InterruptedException {
        click(main, R.id.img_top_menu);
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content is either the ListView itself or a group whose first child is the
        // list.
        ListView list = (ListView) (content instanceof ListView ? content : ((ViewGroup) content).getChildAt(0));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every item whose id matches is clicked, not just the first. performItemClick gets no
            // row view and id 0, so only the position tells the menu which item was picked.
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(null, i, 0);
            }
        }
        settle();
    }

    /** The prompt shown last: progress dialogs and pickers aside. */
    protected PromptDialog prompt() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches newest first among all dialogs ever shown, so a prompt that has since been
        // dismissed can still be returned; null when none was a PromptDialog.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof PromptDialog) {
                return (PromptDialog) shown.get(i);
            }
        }
        return null;
    }

    /** Checks the last prompt's title, then clicks its button. */
    protected void clickPrompt(String title) throws InterruptedException {
        // The title check makes sure the right prompt gets pressed when several are shown in turn.
        assertEquals(title, ((TextView) prompt().findViewById(R.id.tvTitle)).getText().toString());
        prompt().findViewById(R.id.btnPositive).performClick();
        settle();
    }

    protected String promptText() {
        return ((TextView) prompt().findViewById(R.id.tvContent)).getText().toString();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected int requestsTo(String path) {
        int count = 0;
        for (Map<String, String> request : server.requests) {
            // Matches on the end of the path, so a short suffix also counts every longer path that
            // ends with it.
            if (request.get("path").endsWith(path)) {
                count++;
            }
        }
        return count;
    }
}
