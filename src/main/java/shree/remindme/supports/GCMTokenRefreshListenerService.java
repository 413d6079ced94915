/*
 * When the Instance ID system asks for a token refresh, starts GCMRegistrationIntentService so a
 * new token is fetched and broadcast the same way as the first registration.
 */
package shree.remindme.supports;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GCMTokenRefreshListenerService  extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        Log.e("onTokenRefresh ", "****onTokenRefresh****");

            // Fetch updated Instance ID token.
            Intent intent = new Intent(this,GCMRegistrationIntentService.class);
            startService(intent);
    }
}
