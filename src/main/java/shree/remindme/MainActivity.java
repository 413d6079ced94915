/*
 * Main screen that loads the signed-in user's events from the server, lists them, and schedules
 * alarms for the ones still ahead today. onCreate binds the views, assigns the static eventList
 * and calls setupGcm before getEventList, so the list and the token receiver exist before any
 * response or onResume needs them. getEventList refills eventList, rebuilds the adapter, calls
 * checkForEvent and, once a registration token has arrived through the broadcast receiver, uploads
 * device details. Delete, add, edit, profile and password actions either reload the list or stack
 * a fragment over container_full on the back stack.
 */
package shree.remindme;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import shree.remindme.account.AddEventFragment;
import shree.remindme.account.EditEventFragment;
import shree.remindme.account.UpdatePasswordFragment;
import shree.remindme.account.UpdateProfileFragment;
import shree.remindme.adapter.EventAdapter;
import shree.remindme.data.ApiUrls;
import shree.remindme.data.Event;
import shree.remindme.data.SessionManager;
import shree.remindme.services.AlarmReceiver;
import shree.remindme.supports.GCMRegistrationIntentService;
import shree.remindme.supports.PromptDialog;
import shree.remindme.supports.RateDialogHelper;

/**
 * Activity whose fields are shared between lifecycle callbacks and the Volley response listeners,
 * all of which run on the main thread.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Created in setupGcm during onCreate and registered in onResume, which Android always calls
     * after onCreate, so the reference is set before registration.
     */
    public BroadcastReceiver registrationReceiver;
    static {
        // Runs once when the class loads, before any instance's onCreate, so compat widgets can
        // inflate vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Static so getEventsListForToday can read it without an instance. It stays null until
     * onCreate assigns a fresh list, and getEventList clears and refills this same object on each
     * successful load.
     */
    public static List<Event> eventList;
    /**
     * Used both as the log tag and as the screen name sent to analytics.
     */
    public String screenName = "Home";
    public NativeExpressAdView adView;
    public FloatingActionMenu actionMenu;
    public RecyclerView recyclerView;
    public FloatingActionButton addButton, signOutButton;
    public ImageView topMenuImage;
    /**
     * Set when the instance is constructed and used as the Context for dialogs, preferences,
     * requests and alarms.
     */
    public Context context = this;
    /**
     * Overwritten by each parsed response, so it holds only the status of the most recent delete
     * or list call.
     */
    int responseStatus;
    /**
     * userId is read from the session in onCreate. gcmToken stays null until a RegistrationSuccess
     * broadcast arrives, and only the next getEventList response sends it.
     */
    String userId,gcmToken;
    /**
     * Shared by deleteEvent and getEventList, and each call replaces it. deleteEvent dismisses its
     * dialog before starting the reload, so the reload's new dialog does not leave the old one
     * open.
     */
    ProgressDialog progressDialog;

    Tracker tracker;
    AddEventFragment addFragment;
    EditEventFragment editFragment;
    EventAdapter eventAdapter;
    UpdatePasswordFragment passwordFragment;
    UpdateProfileFragment profileFragment;
    /**
     * One instance schedules both the first-launch alarm in onCreate and the per-event alarms in
     * checkForEvent.
     */
    AlarmReceiver alarmReceiver = new AlarmReceiver();
    SessionManager session;

    /**
     * Returns midnight, in the default time zone, of a "yyyy-MM-dd" string, or null if it cannot
     * be parsed. Text after the date is ignored, so a value that also holds a time still gives
     * only the day.
     */
    private static Date parseDate(String date) {

        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date inputDate = null;

        try {
            inputDate = inputFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return inputDate;
    }

    /**
     * Shown when the server reports no events. The positive button opens the add-event fragment,
     * then dismisses the dialog.
     */
    private void showNoDataDialog(String message, String positiveButton) {

        new PromptDialog(this)
                .setDialogType(4)
                .setAnimationEnable(true)
                .setTitleText("Opps..!!!")
                .setContentText(message)
                .setPositiveListener(positiveButton, new PromptDialog.PromptClickListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {

                        addEventFragment();
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Starts the registration service only when Play Services reports SUCCESS. Otherwise it shows
     * a toast, plus the system error notification when the problem is user-recoverable. The
     * receiver is built in every case, so onResume never registers a null receiver.
     */
    private void setupGcm() {

        int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if (statusCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(statusCode)) {

                Toast.makeText(getApplicationContext(), "Google Play Service is not install/enabled in this device!",
                        Toast.LENGTH_LONG).show();
                GooglePlayServicesUtil.showErrorNotification(statusCode, getApplicationContext());
            } else {
                Toast.makeText(getApplicationContext(), "This device does not support for Google Play Service!", Toast.LENGTH_LONG).show();
            }
        } else {

            Intent regService = new Intent(this, GCMRegistrationIntentService.class);
            startService(regService);
        }

        registrationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filters registered in onResume match only the two actions handled above, so
                // the final branch covers any other action delivered to this receiver.
                if (intent.getAction().equals("RegistrationSuccess")) {

                    // Kept for the next getEventList response, which uploads it together with the
                    // app version.
                    gcmToken = intent.getStringExtra("token");

                } else if (intent.getAction().equals("RegistrationError")) {
                    Toast.makeText(getApplicationContext(), "GCM registration error!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Error occurred", Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    /**
     * Informational dialog whose single button only dismisses it.
     */
    private void showAboutDialog() {

        new PromptDialog(this)
                .setDialogType(0)
                .setAnimationEnable(true)
                .setTitleText("About App")
                .setContentText("Very Simple and easy application to remmber your " +
                        "events, task, bithdays etc. " +
                        "You may also set alarm according to your time.")
                .setPositiveListener("OK", new PromptDialog.PromptClickListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {

                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Tells the user that a long press deletes a row. resetList shows it only once, guarded by the
     * "info" preference.
     */
    private void showInfoDialog() {

        new PromptDialog(this)
                .setDialogType(4)
                .setAnimationEnable(true)
                .setTitleText("Info")
                .setContentText("To delete row, press row for long time.")
                .setPositiveListener("Ok", new PromptDialog.PromptClickListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {

                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Continue opens the email chooser through sendEmail before dismissing.
     */
    private void showFeedbackDialog() {

        new PromptDialog(this)
                .setDialogType(0)
                .setAnimationEnable(true)
                .setTitleText("Feedback")
                .setContentText("Thanks for using your app. For giving feedback please click on Continue.")
                .setPositiveListener("Continue", new PromptDialog.PromptClickListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {

                        sendEmail();
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Opens a share chooser with plain text naming the app's store listing. The
     * clear-when-task-reset flag removes the chosen app's activity from this task when the task is
     * relaunched from the launcher.
     */
    private void shareApp() {

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Remind Me");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=shree.remindme");
        startActivity(Intent.createChooser(sendIntent, "Share App with !"));
    }

    /**
     * Reads this package's versionName from PackageManager with no extra flags. The value is sent
     * as app_version in uploadDeviceDetails.
     */
    private String getAppVersion() {

        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;

        try {
            info = pm.getPackageInfo(context.getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info.versionName;
    }

    /**
     * Formats "now" as yyyy-MM-dd and parses it back to get today's midnight, then keeps events
     * whose date parses to the same midnight. For example, an event dated today at 23:50 matches,
     * and one dated tomorrow does not. Because it reads the static eventList, it requires that
     * onCreate has already assigned the list.
     */
    public static List<Event> getEventsListForToday() {

        List<Event> newEventList = new ArrayList<>();

        String dateFormat = "yyyy-MM-dd";
        SimpleDateFormat df = new SimpleDateFormat(dateFormat);
        Date currentDate = parseDate(df.format(new Date()));

        for (Event event : eventList) {
            if (parseDate(event.getEvent_date()).equals(currentDate)) {
                newEventList.add(event);
            }
        }
        return newEventList;
    }

    /**
     * Adds rather than replaces, so the list stays underneath. The back stack entry lets Back or
     * closeCurrentFragment remove the fragment with the reverse slide animation.
     */
    public void addEventFragment() {

        addFragment = new AddEventFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.login_slide_up, R.anim.login_slide_down,
                R.anim.login_slide_up, R.anim.login_slide_down);
        fragmentTransaction.add(R.id.container_full, addFragment).addToBackStack(AddEventFragment.TAG).commit();
    }

    /**
     * Confirmation before deletion. Continue sends the delete request for the given id and then
     * closes the dialog.
     */
    public void alertDialog(final String id, String msg) {

        new PromptDialog(this)
                .setDialogType(0)
                .setAnimationEnable(true)
                .setTitleText("Warning")
                .setContentText(msg)
                .setPositiveListener("Continue", new PromptDialog.PromptClickListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {

                        deleteEvent(id);
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * For each of today's events, joins date and time as "yyyy-MM-dd kk:mm" and schedules an alarm
     * only if that moment is still in the future. For example, an event at "18:30" is scheduled
     * when run at 17:00 and skipped at 19:00. The event id must be numeric: otherwise parseInt
     * throws, the exception reaches getEventList's catch block, and the remaining events are not
     * scheduled.
     */
    public void checkForEvent() {

        List<Event> eventsForToday = getEventsListForToday();

        Log.e(screenName, "List Size : " + eventsForToday.size());
        if (eventsForToday.size() > 0) {
            for (int i = 0; i < eventsForToday.size(); i++) {

                int id = Integer.parseInt(eventsForToday.get(i).get_id());
                String eventDate = eventsForToday.get(i).getEvent_date();
                String eventTime = eventsForToday.get(i).getEvent_time();
                // A time such as "18:30:00" still parses, because the text after the minutes is
                // ignored.
                String eventDateTime = eventDate.concat(" ").concat(eventTime);

                Calendar calendar = Calendar.getInstance();

                // retrieve the date.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm");
                try {

                    Date date = simpleDateFormat.parse(eventDateTime);
                    calendar.setTime(date);

                    // Compares against a fresh "now", so an event earlier today that has already
                    // passed gets no alarm.
                    if (date.after(Calendar.getInstance().getTime())) {

                        Log.e(screenName, "In side function");
                        // Passes the event's numeric id together with the calendar built from its
                        // date and time.
                        alarmReceiver.setAlarmMultiple(context, id, calendar);
                    }
                } catch (ParseException e) {
                    Log.e("OnBootReceiver", e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Synchronously pops the most recent fragment added over container_full. If the back stack is
     * empty, nothing happens.
     */
    public void closeCurrentFragment() {

        getSupportFragmentManager().popBackStackImmediate();
    }

    /**
     * Hides the soft keyboard only when some view has focus. Without a focused view there is no
     * window token to pass.
     */
    public void closeKeyboard() {

        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows a non-cancelable progress dialog and POSTs the event id. On status 1 it toasts "msg"
     * and reloads the list for the current userId; otherwise it toasts "error_msg". The dialog is
     * dismissed before parsing, so malformed JSON still closes it, and network errors only dismiss
     * it.
     */
    public void deleteEvent(final String id) {

        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait. Deleting event.");
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ApiUrls.deleteEventUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d(screenName, "Get response : " + response);
                progressDialog.dismiss();

                try {
                    JSONObject jObj = new JSONObject(response);
                    responseStatus = jObj.getInt("status");

                    if (responseStatus == 1) {
                        String responseMsg = jObj.getString("msg");
                        showMessage(responseMsg);
                        getEventList(userId);
                    } else {
                        String errorMsg = jObj.getString("error_msg");
                        showMessage(errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<>();
                params.put("id", id);

                Log.e(screenName, "PARAMS : " + params);

                return params;
            }
        };

        // With a retry count of 0 and a retry method that rethrows, the first timeout or failure
        // goes straight to the error listener, with no second attempt.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
            }

            @Override
            public int getCurrentRetryCount() {
                return 0;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });

        // Disables the Volley response cache, so every call reaches the server instead of
        // returning a stored reply.
        stringRequest.setShouldCache(false);
        // Queued on the application's shared Controller request queue under the tag
        // "delete_event".
        Controller.getInstance().addToRequestQueue(stringRequest, "delete_event");
    }

    /**
     * Passes the row's values to the edit fragment as string arguments, with the description under
     * "event_dis". It is stacked over the list the same way as the add fragment.
     */
    public void editEventFragment(String id, String eventName, String eventType, String eventDescription, String eventDate, String eventTime) {

        editFragment = new EditEventFragment();

        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("event_name", eventName);
        bundle.putString("event_type", eventType);
        bundle.putString("event_dis", eventDescription);
        bundle.putString("event_date", eventDate);
        bundle.putString("event_time", eventTime);

        editFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.login_slide_up, R.anim.login_slide_down,
                R.anim.login_slide_up, R.anim.login_slide_down);
        fragmentTransaction.add(R.id.container_full, editFragment).addToBackStack(EditEventFragment.TAG).commit();
    }

    /**
     * POSTs the parent id as "parant_id". On status 1 it rebuilds the list from "result",
     * reattaches the adapter and schedules today's alarms; otherwise it shows the no-data dialog
     * and toasts "error_msg". Any missing field makes getString throw, and the catch block then
     * skips everything after that point, including the token upload.
     */
    public void getEventList(final String parentId) {

        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait ...");
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ApiUrls.getEventListUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d(screenName, "Get response : " + response);
                progressDialog.dismiss();

                try {
                    JSONObject jObj = new JSONObject(response);
                    responseStatus = jObj.getInt("status");

                    if (responseStatus == 1) {
                        // Cleared before refilling so reloads after a delete or reset do not
                        // duplicate rows. It is the same object the static getter and the new
                        // adapter read.
                        eventList.clear();

                        JSONArray jsonArray = jObj.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject eventObject = jsonArray.getJSONObject(i);
                            String id = eventObject.getString("id");
                            String eventName = eventObject.getString("event_name");
                            String eventType = eventObject.getString("event_type");
                            String eventDescription = eventObject.getString("event_description");
                            String eventDate = eventObject.getString("event_date");
                            String eventTime = eventObject.getString("event_time");

                            Event event = new Event(id, eventName, eventType, eventDescription, eventDate, eventTime);
                            eventList.add(event);
                        }

                        // Creates a new adapter and layout manager on every successful load
                        // instead of notifying an existing adapter.
                        eventAdapter = new EventAdapter(context, eventList);
                        recyclerView.setLayoutManager(new LinearLayoutManager(context));
                        recyclerView.setAdapter(eventAdapter);
                        // Runs after the list is complete, so today's events are filtered from the
                        // fresh data.
                        checkForEvent();
                    } else {
                        String message = "No data found. Would you like to add new event";
                        String positiveButton = "Yes";
                        // Shown before reading "error_msg", so the dialog appears even if that key
                        // is missing and the toast then fails.
                        showNoDataDialog(message, positiveButton);

                        String errorMsg = jObj.getString("error_msg");
                        showMessage(errorMsg);
                    }

                    // Reached after either branch, so the token is uploaded on every parsed list
                    // response once it is known, for example again after each delete.
                    if (gcmToken != null && !gcmToken.isEmpty()) {

                        uploadDeviceDetails(userId, gcmToken, getAppVersion());
                        Log.e(screenName, "TOKEN : " + gcmToken);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<>();
                params.put("parant_id", parentId);

                Log.e(screenName, "PARAMS : " + params);

                return params;
            }
        };

        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
            }

            @Override
            public int getCurrentRetryCount() {
                return 0;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });

        stringRequest.setShouldCache(false);
        // Queued on the shared Controller request queue under the tag "user_register".
        Controller.getInstance().addToRequestQueue(stringRequest, "user_register");
    }

    /**
     * The parameter shadows the field of the same name. The cast requires the application class to
     * be Controller, and each call sends one screen-view hit.
     */
    public void googleAnalytic(String screenName) {

        tracker = ((Controller) getApplication()).getDefaultTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onBackPressed() {

        // The default behaviour pops the top stacked fragment first and finishes the activity only
        // when the back stack is empty.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The "firstTime" preference defaults to false, so the alarm below is set on the first
        // launch only. Writing true afterwards skips it on later creates.
        boolean firstTime = preferences.getBoolean("firstTime", false);

        if (!firstTime) {

            SharedPreferences.Editor editor = preferences.edit();
            alarmReceiver.setAlarm(context, 7, 15);
            editor.putBoolean("firstTime", true).apply();
        }

        // Pans the window to keep the focused field visible instead of resizing the layout when
        // the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        adView = (NativeExpressAdView) findViewById(R.id.adView);
        actionMenu = (FloatingActionMenu) findViewById(R.id.action_menu);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        addButton = (FloatingActionButton) findViewById(R.id.add_new);
        signOutButton = (FloatingActionButton) findViewById(R.id.sign_out);
        topMenuImage = (ImageView) findViewById(R.id.img_top_menu);
        session = new SessionManager(context);

        adView.loadAd(new AdRequest.Builder().build());
        // Assigned before getEventList below, because the response handler clears and fills this
        // list.
        eventList = new ArrayList<>();
        userId = session.getUserId();

        googleAnalytic(screenName);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                actionMenu.close(true);
                addEventFragment();
            }
        });

        signOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                actionMenu.close(true);
                signOutAlert();
            }
        });

        topMenuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                closeKeyboard();
                showPopup();
            }
        });

        // Must precede onResume, which registers the receiver built here. The list request follows
        // with the user id read from the session.
        setupGcm();
        getEventList(userId);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        Log.e(screenName, "OnDestroy Called");
        // Removes the receiver from every filter it was registered under.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
    }

    @Override
    protected void onPause() {

        super.onPause();

        Log.e(screenName, "OnPause Called");
        // Once unregistered, token broadcasts sent while the activity is paused are not delivered,
        // so gcmToken stays as it was.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
    }

    @Override
    protected void onResume() {

        super.onResume();

        // The same receiver is registered under two single-action filters, and onReceive tells
        // them apart by action.
        LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver, new IntentFilter("RegistrationSuccess"));
        LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver, new IntentFilter("RegistrationError"));

        Log.e(screenName, "OnResume Called");
    }

    /**
     * Shows the long-press hint once, tracked by the "info" preference, then reloads the list from
     * the server.
     */
    public void resetList() {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean info = preferences.getBoolean("info", false);
        if (!info) {

            SharedPreferences.Editor editor = preferences.edit();
            showInfoDialog();
            editor.putBoolean("info", true).apply();
        }
        getEventList(userId);
    }

    public void sendEmail() {

        Intent intent = new Intent(Intent.ACTION_SEND);
        // The recipient is the session's support address, and the body is left empty for the user
        // to fill in.
        String[] recipients = new String[]{session.supportEmail};
        intent.setType("text/html");
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
        intent.putExtra(Intent.EXTRA_TEXT, "");
        startActivity(Intent.createChooser(intent, "Select Email Client"));
    }

    /**
     * Generic error dialog whose single button only dismisses it.
     */
    public void showErrorDialog(String message) {

        new PromptDialog(this)
                .setDialogType(4)
                .setAnimationEnable(true)
                .setTitleText("Error..!!!")
                .setContentText(message)
                .setPositiveListener("Ok", new PromptDialog.PromptClickListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {

                        dialog.dismiss();
                    }
                }).show();
    }

    public void showMessage(String message) {

        // Short toast used for the server messages from delete and list responses.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Inflates option_menu anchored to the top menu image. Returning true marks every click as
     * handled, including ids not matched by the switch.
     */
    public void showPopup() {

        PopupMenu popupMenu = new PopupMenu(this, topMenuImage);
        popupMenu.getMenuInflater().inflate(R.menu.option_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {

                    case R.id.feedback:
                        showFeedbackDialog();
                        break;
                    case R.id.shareApp:
                        shareApp();
                        break;
                    case R.id.rate_app:
                        RateDialogHelper.showRateDialog(MainActivity.this);
                        break;
                    case R.id.about_app:
                        showAboutDialog();
                        break;
                    case R.id.update_profile:
                        updateProfileFragment();
                        break;
                    case R.id.update_password:
                        updatePasswordFragment();
                        break;
                }
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Clears the stored session, opens the login screen and finishes this activity, so Back from
     * login does not return here.
     */
    public void signOut() {

        session.removePreferences();
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    public void signOutAlert() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Sign Out");
        builder.setMessage("Are you sure?");
        // Not cancelable, so only Yes or Cancel closes it. Yes cancels the dialog before signing
        // out.
        builder.setCancelable(false);

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
                signOut();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Stacks the password fragment over the list with the same animations and back-stack handling
     * as the add fragment.
     */
    public void updatePasswordFragment() {

        passwordFragment = new UpdatePasswordFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.login_slide_up, R.anim.login_slide_down,
                R.anim.login_slide_up, R.anim.login_slide_down);
        fragmentTransaction.add(R.id.container_full, passwordFragment).addToBackStack(UpdatePasswordFragment.TAG)
                .commit();
    }

    /**
     * Stacks the profile fragment over the list in the same way as updatePasswordFragment.
     */
    public void updateProfileFragment() {

        profileFragment = new UpdateProfileFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.login_slide_up, R.anim.login_slide_down,
                R.anim.login_slide_up, R.anim.login_slide_down);
        fragmentTransaction.add(R.id.container_full, profileFragment).addToBackStack(UpdateProfileFragment.TAG)
                .commit();
    }

    /**
     * POSTs the parent id, token, app version and the fixed device_type "Android". The response is
     * only logged and errors are ignored, with no retry. It is called from getEventList whenever a
     * token is known.
     */
    public void uploadDeviceDetails(final String parentId, final String fcmId, final String appVersion) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.gcmIdsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    Log.e(screenName, "Device response : " + response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                // Posting parameters
                Map<String, String> params = new HashMap<>();
                params.put("parant_id", parentId);
                params.put("fcm_token", fcmId);
                params.put("app_version", appVersion);
                params.put("device_type", "Android");

                Log.d(screenName, "---params--- : " + params);
                return params;
            }
        };

        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
            }

            @Override
            public int getCurrentRetryCount() {
                return 0;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });

        stringRequest.setShouldCache(false);
        Controller.getInstance().addToRequestQueue(stringRequest, "device_details");
    }
}
