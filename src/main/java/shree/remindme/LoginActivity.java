/*
 * Login screen that either forwards an already logged-in user straight to MainActivity or collects
 * an email and password. It checks them locally and, on success, replaces the password with its
 * MD5 hash. It then POSTs both through the shared Controller queue. The response callback parses
 * the JSON reply, stores the returned user fields in SessionManager and opens MainActivity, or
 * shows an error dialog. validateInput and the click handler share state through the email and
 * password fields, so validation must run before userLogin is called with them.
 */
package shree.remindme;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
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

public class LoginActivity extends AppCompatActivity {
    SessionManager session;
    TextView headingText, registerLink, forgotPasswordLink;
    EditText emailInput, passwordInput;
    Button loginButton;
    ProgressDialog progressDialog;
    Tracker tracker;
    String logTag = "Login";
    /**
     * Written by the response callback on each reply.
     */
    int status;
    String message;
    Context context = this;
    /**
     * Filled by validateInput; after a passing check, password holds the hash rather than the
     * typed text.
     */
    String email,password;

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

    private void showToast(String message) {
        Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
    }

    /**
     * Checks run in order and stop at the first failure, which shows its own dialog. For example,
     * "abc" as the email passes the blank check, fails the address pattern and returns false
     * without looking at the password. A valid email with password "abc" (length 3) is rejected,
     * while "abcd" passes and is hashed.
     */
    private boolean validateInput() {
        boolean valid = false;
        email = emailInput.getText().toString();
        password = passwordInput.getText().toString();
        // Only an exactly empty string counts as blank, so whitespace still reaches the later
        // checks.
        if (email.equalsIgnoreCase("")){
            showErrorDialog("Email id is not blank");
        }else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
            showErrorDialog("Invalid email address!");
        }else if (password.equalsIgnoreCase("")){
            showErrorDialog("Password is not blank");
        }else if (password.length() < 4){
            showErrorDialog("User password must be more than 4 letters");
        }else {
            // only the MD5 hash of the password is sent
            password = SessionManager.getMd5Hash(password);
            valid = true;
        }
        return valid;
    }

    public void closeKeyboard()
    {
        // If no view has focus there is no window token to use, so nothing is hidden.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void googleAnalytic(String screenName) {
        // The cast relies on the running Application being a Controller.
        tracker = ((Controller)getApplication()).getDefaultTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void initViews() {
        headingText = (TextView)findViewById(R.id.txt_heading);
        registerLink = (TextView)findViewById(R.id.txt_link_register);
        forgotPasswordLink = (TextView)findViewById(R.id.txt_forgotpassword);
        emailInput = (EditText)findViewById(R.id.edit_email);
        passwordInput = (EditText)findViewById(R.id.edit_password);
        loginButton = (Button)findViewById(R.id.btn_login);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        googleAnalytic(logTag);
        session = new SessionManager(context);
        // The early return skips attaching any click listeners, since this activity finishes as
        // MainActivity starts.
        if (session.checkUserLogin()) {
            finish();
            startActivity(new Intent(context, MainActivity.class));
            return;
        }
        registerLink.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                startActivity(new Intent(context, RegisterActivity.class));
            }
        });
        forgotPasswordLink.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                startActivity(new Intent(context, ResetPasswordActivity.class));
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                closeKeyboard();
                // userLogin receives the fields that validateInput just set, so the password
                // passed here is the hash.
                if (validateInput()){
                    userLogin(email, password);
                }
            }
        });
    }

    public void userLogin(final String userEmail,final String userPassword){
        progressDialog = new ProgressDialog(context);
        // Not cancelable, so the user cannot act again until the response or error listener
        // dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait ...");
        progressDialog.show();
        StringRequest stringReq = new StringRequest (
                Request.Method.POST, ApiUrls.loginUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response){
                        Log.d(logTag, "Get response : "+response);
                        progressDialog.dismiss();
                        try {
                            JSONObject object = new  JSONObject(response);
                            // A missing or non-integer status throws and lands in the catch below.
                            status = object.getInt("status");
                            // Only status 1 is treated as success; any other value reads error_msg
                            // instead.
                            if (status == 1){
                                message = object.getString("msg");
                                showToast(message);
                                // All user keys are read before any save, so a missing key throws
                                // before the session is partly written.
                                JSONObject userObject = object.getJSONObject("user");
                                String id = userObject.getString("id");
                                String name = userObject.getString("name");
                                String email = userObject.getString("email");
                                String phone = userObject.getString("mobile");
                                session.saveUserId(id);
                                session.saveUserName(name);
                                session.saveUserEmail(email);
                                session.saveUserPhone(phone);
                                session.saveUserLogin(true);
                                finish();
                                startActivity(new Intent(context,MainActivity.class));

                            }else {
                                message = object.getString("error_msg");
                                showErrorDialog(message);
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
                progressDialog.dismiss();
                showErrorDialog("Something went wrong. Please try again.");
            }
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> map = new HashMap<>();
                map.put("email",userEmail);
                map.put("password",userPassword);
                Log.e(logTag,"PARAMS : "+map.keySet());
                return map;
            }
        };

        // With zero retries and retry rethrowing the error, the first timeout or network failure
        // goes straight to onErrorResponse. The timeout is Volley's default.
        stringReq.setRetryPolicy(new RetryPolicy() {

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
        // Disabling the cache keeps a stored reply from being reused for a later login attempt.
        stringReq.setShouldCache(false);

        // Goes through the static instance, so it depends on Controller.onCreate having run.
        Controller.getInstance().addToRequestQueue(stringReq, "user_login");

    }

}
