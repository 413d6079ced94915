/*
 * Lets a logged-in user edit the name, email and mobile number kept in the session, from a form
 * shown inside MainActivity. The form opens prefilled from SessionManager. Save runs isValid,
 * which copies the trimmed values into members, and then updateProfile posts them with the
 * session's user id. Only after the server answers with status 1 are the same values written back
 * to the session, so a refused update leaves the session as it was.
 */
package shree.remindme.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Patterns;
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

public class UpdateProfileFragment extends Fragment {

    public EditText nameEdit, emailEdit, mobileEdit;
    public Button cancelButton, saveButton;

    public static String TAG = "update_profile";
    MainActivity mainActivity;
    SessionManager session;

    /**
     * parentId comes from the session when the view is built. Name, email and mobile hold the
     * trimmed form values from the last isValid call, and both the request and the session update
     * use them.
     */
    String parentId, name, email, mobile;

    /**
     * Caches the cast host on first use and assumes the fragment sits in a MainActivity.
     */
    public MainActivity getMainActivity() {
        if (mainActivity == null) {
            mainActivity = (MainActivity) getActivity();
        }
        return mainActivity;
    }

    /**
     * No password is involved here, so nothing is hashed. Returns true only when all three checks
     * pass, and stops at the first failure.
     */
    public boolean isValid() {
        boolean valid = false;
        // Trimming means " Asha Rao " is checked, sent and saved as "Asha Rao", and a name made
        // only of spaces counts as blank.
        name = nameEdit.getText().toString().trim();
        email = emailEdit.getText().toString().trim();
        mobile = mobileEdit.getText().toString().trim();

        if (name.equalsIgnoreCase("")) {
            getMainActivity().showErrorDialog("Please enter name.");
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            getMainActivity().showErrorDialog("Invalid email address!");
        } else if (mobile.equalsIgnoreCase("")) {
            getMainActivity().showErrorDialog("Please enter mobile number.");
        } else {
            valid = true;
        }
        return valid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_update_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getMainActivity().googleAnalytic(TAG);
        session = new SessionManager(getActivity());
        parentId = session.getUserId();

        nameEdit = (EditText) view.findViewById(R.id.edit_name);
        emailEdit = (EditText) view.findViewById(R.id.edit_email);
        mobileEdit = (EditText) view.findViewById(R.id.edit_mobile);
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        saveButton = (Button) view.findViewById(R.id.btn_save);

        // Because of the prefill, a field the user leaves untouched is sent back with its current
        // session value.
        nameEdit.setText(session.getUserName());
        emailEdit.setText(session.getUserEmail());
        mobileEdit.setText(session.getUserPhone());

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity().closeCurrentFragment();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard closes on every save tap, whether or not validation passes.
                getMainActivity().closeKeyboard();
                if (isValid()) {
                    updateProfile();
                }
            }
        });
    }

    public void updateProfile() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.updateUserInfoUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Get response : " + response);
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("status") == 1) {
                                // The session is updated from the members, not from the reply, so
                                // it holds exactly what was sent.
                                session.saveUserName(name);
                                session.saveUserEmail(email);
                                session.saveUserPhone(mobile);
                                getMainActivity().showMessage(object.getString("msg"));
                                getMainActivity().closeCurrentFragment();
                            } else {
                                // Any status other than 1 leaves both the session and the form
                                // unchanged and shows the server's error_msg.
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
                // The id goes out under parant_id, the same key the password update uses.
                params.put("parant_id", parentId);
                params.put("name", name);
                params.put("email", email);
                params.put("mobile", mobile);
                return params;
            }
        };
        stringRequest.setShouldCache(false);
        Controller.getInstance().addToRequestQueue(stringRequest, "update_profile");
    }
}
