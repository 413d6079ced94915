/*
 * Lets a user who cannot log in set a new password by giving the account's email and that
 * password; no current password is asked for. A tap on the reset button runs validateInput, which
 * fills the email and password members and hashes the password. Only when validation succeeds does
 * resetPassword post both values to the update-password endpoint through Controller's queue. A
 * reply with status 1 shows its msg and closes the screen; any other reply, an unreadable body or
 * a network error shows the error dialog.
 */
package shree.remindme;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import shree.remindme.data.ApiUrls;
import shree.remindme.data.SessionManager;
import shree.remindme.supports.PromptDialog;

public class ResetPasswordActivity extends AppCompatActivity {
    EditText emailInput, passwordInput;
    Button resetButton;
    Tracker tracker;
    String logTag = "ResetPassword";
    Context context = this;
    /**
     * Written by validateInput and read by getParams when the request goes out; password holds the
     * hash once validation passes.
     */
    String email, password;

    private void showErrorDialog(String message) {
        new PromptDialog(this).setDialogType(4).setAnimationEnable(true)
                .setTitleText("Error..!!!").setContentText(message)
                .setPositiveListener("Ok", new PromptDialog.PromptClickListener(){
            @Override
            public void onClick(PromptDialog promptDialog){
                promptDialog.dismiss();
            }
        }).show();
    }

    /**
     * Stops at the first failed check and shows its message, so an empty email never reaches the
     * pattern test. Returns true only after the password has been hashed.
     */
    private boolean validateInput() {
        boolean valid = false;
        email = emailInput.getText().toString().trim();
        // Unlike the email, the password is not trimmed, so leading or trailing spaces are part of
        // what gets hashed.
        password = passwordInput.getText().toString();
        if (email.equalsIgnoreCase("")){
            showErrorDialog("Email id is not blank");
        }else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
            showErrorDialog("Invalid email address!");
        }else if (password.equalsIgnoreCase("")){
            showErrorDialog("Password is not blank");
        }else if (password.length() < 4){
            showErrorDialog("User password must be more than 4 letters");
        }else {
            // only the MD5 hash of the new password is sent, as at login
            password = SessionManager.getMd5Hash(password);
            valid = true;
        }
        return valid;
    }

    public void initViews() {
        emailInput = (EditText)findViewById(R.id.edit_email);
        passwordInput = (EditText)findViewById(R.id.edit_password);
        resetButton = (Button)findViewById(R.id.btn_reset);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_reset_password);
        initViews();
        tracker = ((Controller)getApplication()).getDefaultTracker();
        tracker.setScreenName(logTag);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        resetButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                if (validateInput()){
                    resetPassword();
                }
            }
        });
    }

    /**
     * Returns as soon as the request is queued; success or failure is handled later in the
     * listeners. Depends on the members set by a validateInput call that passed.
     */
    public void resetPassword() {
        StringRequest stringReq = new StringRequest(Request.Method.POST, ApiUrls.updatePasswordUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response){
                        Log.d(logTag, "Get response : "+response);
                        try {
                            JSONObject object = new JSONObject(response);
                            // getInt and getString throw on a missing key, and the JSON
                            // constructor throws on a body that is not JSON; both cases land in
                            // the catch below.
                            if (object.getInt("status") == 1){
                                Toast.makeText(context, object.getString("msg"), Toast.LENGTH_SHORT).show();
                                finish();
                            }else {
                                showErrorDialog(object.getString("error_msg"));
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                            showErrorDialog("Something went wrong. Please try again.");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error){
                error.printStackTrace();
                showErrorDialog("Something went wrong. Please try again.");
            }
        }){
            // The email picks the account, whereas UpdatePasswordFragment names the user by the
            // session's id when posting to the same endpoint.
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> map = new HashMap<>();
                map.put("email",email);
                map.put("password",password);
                return map;
            }
        };
        // Keeps this request out of Volley's response cache.
        stringReq.setShouldCache(false);
        Controller.getInstance().addToRequestQueue(stringReq, "reset_password");
    }
}
