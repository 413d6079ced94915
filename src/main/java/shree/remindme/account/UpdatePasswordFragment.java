/*
 * Lets a logged-in user choose a new password from a form shown inside MainActivity. onViewCreated
 * reads the user id from the session once and wires the two buttons. Save closes the keyboard and
 * runs isValid, which stores the hashed password in a member. Then updatePassword posts that hash
 * together with the id. All messages and the closing of the form go through the host activity, so
 * the fragment depends on being hosted by a MainActivity.
 */
package shree.remindme.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import shree.remindme.Controller;
import shree.remindme.MainActivity;
import shree.remindme.R;
import shree.remindme.data.ApiUrls;
import shree.remindme.data.SessionManager;

public class UpdatePasswordFragment extends Fragment {

    public EditText passwordEdit, confirmEdit;
    public Button cancelButton, saveButton;

    public static String TAG = "update_password";
    MainActivity mainActivity;
    SessionManager session;

    String parentId, password;

    /**
     * Casts the host once and caches it; before the fragment is attached, getActivity gives null,
     * nothing useful is cached, and the next call tries again.
     */
    public MainActivity getMainActivity() {
        if (mainActivity == null) {
            mainActivity = (MainActivity) getActivity();
        }
        return mainActivity;
    }

    /**
     * The two fields are compared as typed, with case and spaces included, and before hashing;
     * "fresh1" against "fresh2" fails here and sends nothing.
     */
    public boolean isValid() {
        boolean valid = false;
        password = passwordEdit.getText().toString();
        String confirm = confirmEdit.getText().toString();

        // Order matters: an empty or too-short password is reported before a mismatch, and a
        // 3-character entry stops at the length check.
        if (password.equalsIgnoreCase("")) {
            getMainActivity().showErrorDialog("Password is not blank");
        } else if (password.length() < 4) {
            getMainActivity().showErrorDialog("User password must be more than 4 letters");
        } else if (!password.equals(confirm)) {
            getMainActivity().showErrorDialog("Passwords do not match");
        } else {
            // only the MD5 hash of the password is sent, as at login
            password = SessionManager.getMd5Hash(password);
            valid = true;
        }
        return valid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_update_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getMainActivity().googleAnalytic(TAG);
        session = new SessionManager(getActivity());
        // Read once when the view is created, so the request uses the id the session held at that
        // moment.
        parentId = session.getUserId();

        passwordEdit = (EditText) view.findViewById(R.id.edit_password);
        confirmEdit = (EditText) view.findViewById(R.id.edit_confirm_password);
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        saveButton = (Button) view.findViewById(R.id.btn_save);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity().closeCurrentFragment();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard closes on every tap, even when validation then fails.
                getMainActivity().closeKeyboard();
                if (isValid()) {
                    updatePassword();
                }
            }
        });
    }

    /**
     * Queues the POST and returns; the result arrives in the listeners. It relies on password
     * already holding the hash from an isValid call that passed.
     */
    public void updatePassword() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.updatePasswordUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Get response : " + response);
                        try {
                            JSONObject object = new JSONObject(response);
                            // Only status 1 counts as success and closes the form; any other
                            // status shows the server's error_msg and leaves the form open for
                            // another try.
                            if (object.getInt("status") == 1) {
                                getMainActivity().showMessage(object.getString("msg"));
                                getMainActivity().closeCurrentFragment();
                            } else {
                                getMainActivity().showErrorDialog(object.getString("error_msg"));
                            }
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
                        getMainActivity().showErrorDialog("Something went wrong. Please try again.");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The key is parant_id as written; UpdateProfileFragment sends the id under the
                // same key.
                params.put("parant_id", parentId);
                params.put("password", password);
                return params;
            }
        };
        stringRequest.setShouldCache(false);
        Controller.getInstance().addToRequestQueue(stringRequest, "update_password");
    }
}
