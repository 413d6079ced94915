/*
 * Collects a new event's name, type, description, date and time from a form and posts them to the
 * save endpoint. onViewCreated wires the views: the date text opens the static DatePickerFragment,
 * which writes its result back through the static dateText field, and the time text opens a
 * 24-hour TimePickerDialog. Pressing save, or the layout around it, runs isValid, which copies the
 * trimmed form values into fields. Only then does saveEvent send them along with the logged-in
 * user id. The server reply decides which message is shown, and the fragment closes itself after
 * any reply it can parse.
 */
package shree.remindme.account;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import shree.remindme.Controller;
import shree.remindme.MainActivity;
import shree.remindme.R;
import shree.remindme.data.ApiUrls;
import shree.remindme.data.SessionManager;

public class AddEventFragment extends Fragment {

    public EditText nameEdit, typeEdit, descriptionEdit;
    public Button cancelButton, saveButton;
    public LinearLayout saveLayout, cancelLayout;
    private Calendar calendar;
    /**
     * Static so the static DatePickerFragment can write into them without holding a reference to
     * this fragment; whichever fragment assigned dateText last receives the picked date.
     */
    public static TextView dateText, timeText;

    public static String TAG = "add_event";
    ProgressDialog progressDialog;
    MainActivity mainActivity;
    SessionManager session;
    /**
     * Status code from the last server reply; the reply handler treats 1 as success.
     */
    int status;

    /**
     * parentId is filled in onViewCreated and the rest in isValid; saveEvent then receives them as
     * arguments.
     */
    String parentId ,eventName, eventType, eventDescription, eventDate, eventTime;

    /**
     * Casts and caches the host activity on first call; before the fragment is attached
     * getActivity returns null, so nothing is cached and null is returned.
     */
    public MainActivity getMainActivity() {
        if (mainActivity == null) {
            mainActivity = (MainActivity) getActivity();
        }
        return mainActivity;
    }

    /**
     * Reads all five inputs into the event fields, then checks them in order and shows a dialog
     * only for the first missing one, e.g. an empty name and an empty type yield just the name
     * message. The date and time texts also count as unset while they still hold their placeholder
     * patterns, compared ignoring case.
     */
    public boolean isValid(){
        boolean valid = false;
        eventName = nameEdit.getText().toString().trim();
        eventType = typeEdit.getText().toString().trim();
        eventDescription = descriptionEdit.getText().toString().trim();
        eventDate = dateText.getText().toString().trim();
        eventTime = timeText.getText().toString().trim();

        if(eventName.equalsIgnoreCase("")){
            getMainActivity().showErrorDialog("Please enter name.");
        }else if(eventType.equalsIgnoreCase("")){
            getMainActivity().showErrorDialog("Please enter event type.");
        }else if(eventDescription.equalsIgnoreCase("")){
            getMainActivity().showErrorDialog("Please enter event description.");
        }else if(eventDate.equalsIgnoreCase("") || eventDate.equalsIgnoreCase("yyyy-mm-dd")){
            getMainActivity().showErrorDialog("Please select date.");
        }else if(eventTime.equalsIgnoreCase("") || eventTime.equalsIgnoreCase("hh:mm:ss")){
            getMainActivity().showErrorDialog("Please select time.");
        }else{
            valid = true;
        }
        return valid;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the framework adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_add_event, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getMainActivity().googleAnalytic(TAG);
        session = new SessionManager(getActivity());
        // Empty string when the session has no stored user id.
        parentId = session.getUserId();

        calendar = Calendar.getInstance();
        nameEdit = (EditText) view.findViewById(R.id.edit_event_name);
        typeEdit = (EditText) view.findViewById(R.id.edit_event_type);
        descriptionEdit = (EditText) view.findViewById(R.id.edit_event_description);

        dateText = (TextView) view.findViewById(R.id.txt_date);
        timeText = (TextView) view.findViewById(R.id.txt_time);

        cancelLayout = (LinearLayout) view.findViewById(R.id.layout_cancel);
        saveLayout = (LinearLayout) view.findViewById(R.id.layout_save);

        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        saveButton = (Button) view.findViewById(R.id.btn_save);

        // The dialog reports the picked date through onDateSet, not through this listener.
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity().closeKeyboard();
                DialogFragment newFragment = new DatePickerFragment();
                newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
            }
        });

        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity().closeKeyboard();
                timePicker();
            }
        });

        // The layouts wrap the buttons; forwarding with performClick keeps the save and cancel
        // logic only in the button listeners.
        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveButton.performClick();
            }
        });

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelButton.performClick();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity().closeCurrentFragment();
            }
        });

        // Validation fills the event fields, so it must run before saveEvent reads them; an
        // invalid form sends nothing.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity().closeKeyboard();
                if(isValid()){
                    saveEvent(parentId ,eventName, eventType, eventDescription, eventDate, eventTime);
                }
            }
        });

    }

    /**
     * Static nested dialog with no link to the fragment that opened it, so it reports the pick
     * only through the static dateText field; it opens on today's date.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker months are zero-based, so index 2 becomes 3.
            month = month + 1;
            // Zero-pad month and day to yyyy-mm-dd
            String monthText = month < 10 ? "0" + month : String.valueOf(month);
            String dayText = day < 10 ? "0" + day : String.valueOf(day);
            // For example, month index 2 and day 5 give a text ending in -03-05, the pattern that
            // the yyyy-mm-dd placeholder shows.
            dateText.setText(year + "-" + monthText + "-" + dayText);
        }
    }


    /**
     * Shows a non-cancelable progress dialog, then queues a POST whose form fields come from the
     * final parameters that getParams captures. Both the success and the error listener dismiss
     * the dialog first.
     */
    public void saveEvent(final String parentId ,final String eventName, final String eventType, final String eventDescription, final String eventDate, final String eventTime) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait ...");
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.saveEventUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Get response : " + response);
                        progressDialog.dismiss();
                        try {
                            JSONObject object = new JSONObject(response);
                            // A reply without a numeric status or an error_msg throws into the
                            // catch below, which shows an error dialog and leaves the fragment
                            // open.
                            status = object.getInt("status");
                            // Status 1 also makes the activity reset its list; any other status
                            // only shows the server's message. In both cases the fragment closes
                            // afterwards.
                            if (status == 1) {
                                String errorMsg = object.getString("error_msg");
                                getMainActivity().showMessage(errorMsg);
                                getMainActivity().resetList();
                            } else {
                                String errorMsg = object.getString("error_msg");
                                getMainActivity().showMessage(errorMsg);
                            }
                            getMainActivity().closeCurrentFragment();
                        } catch (Exception e) {
                            e.printStackTrace();
                            getMainActivity().showErrorDialog("Something went wrong. Please try again.");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        progressDialog.dismiss();
                        getMainActivity().showErrorDialog("Something went wrong. Please try again.");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // These key strings must match the names the save endpoint reads.
                Map<String, String> params = new HashMap<String, String>();
                params.put("parant_id", parentId);
                params.put("event_name", eventName);
                params.put("event_type", eventType);
                params.put("event_description", eventDescription);
                params.put("event_date", eventDate);
                params.put("event_time", eventTime);
                Log.e(TAG, "PARAMS : " + params);
                return params;
            }
        };
        // A retry count of zero and a retry that rethrows give a single attempt with Volley's
        // default timeout, so a timeout or network error goes straight to the error listener and
        // Volley never resends the request.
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
        // Keeps this response out of Volley's cache.
        stringRequest.setShouldCache(false);
        // Sent through the shared request queue reached via Controller, under the tag given here.
        Controller.getInstance().addToRequestQueue(stringRequest, "user_register");
    }

    /**
     * Opens a 24-hour picker that starts at the current time.
     */
    public void timePicker() {
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {
                        // Seconds are always 00, and Locale.US keeps ASCII digits; e.g. hour 9 and
                        // minute 5 give 09:05:00, the shape the hh:mm:ss placeholder shows.
                        timeText.setText(String.format(Locale.US, "%02d:%02d:00", hourOfDay, minute));
                    }
                }, hour, minute, true);
        timePickerDialog.setTitle("Select Time");
        timePickerDialog.show();
    }
}
