/*
 * Fetches a GCM registration token on a worker thread and reports the outcome through a local
 * broadcast. onHandleIntent runs registerWithGcm, which asks InstanceID for a token tied to the
 * gcm_defaultSenderId string resource. It then sends either a "RegistrationSuccess" intent with
 * the token under the "token" extra, or a "RegistrationError" intent if any exception is thrown.
 */
package shree.remindme.supports;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import shree.remindme.R;

public class GCMRegistrationIntentService extends IntentService {


    public GCMRegistrationIntentService() {
        super("");
    }

    private void registerWithGcm() {

        // Get the GCM registration token
        Log.e("registerGCM ", "****registerGCM****");

        Intent registrationComplete = null;

                try {
            InstanceID instanceID = InstanceID.getInstance(getApplicationContext());
                    // getToken blocks on network work, which is acceptable here because
                    // IntentService calls onHandleIntent off the main thread.
                    String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

                    // notify to UI that registration complete success
                    registrationComplete = new Intent("RegistrationSuccess");
                    registrationComplete.putExtra("token", token);

        } catch (Exception e) {

            // Fetching the token failed; report the error instead
                    Log.w("GCMRegIntentService", "Registration error");
                    registrationComplete = new Intent("RegistrationError");
                }
        // Notify UI of the registration result.
                LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        registerWithGcm();

    }
}
