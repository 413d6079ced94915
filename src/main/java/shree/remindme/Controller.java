/*
 * Holds one process-wide instance of the app's Application class, set in onCreate and returned by
 * getInstance, which gives null before onCreate has run. Through that instance it lazily builds
 * and reuses a single Volley request queue and a single analytics tracker. Activities queue
 * network requests with addToRequestQueue, which tags each request before adding it to the shared
 * queue.
 */
package shree.remindme;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class Controller extends Application {
    public static final String tag = Controller.class.getSimpleName();
    private Tracker defaultTracker;
    /**
     * Assigned only in onCreate and never cleared.
     */
    private static Controller instance;
    private RequestQueue requestQueue;
    public static synchronized Controller getInstance() {
        return instance;
    }
    public <T> void addToRequestQueue(Request<T> request,
                                      String requestTag) {
        
        // A null or empty tag falls back to the class's simple name, so every queued request
        // carries a tag Volley can match against.
        if (TextUtils.isEmpty(requestTag)) {

            requestTag = tag;
        }
        request.setTag(requestTag);
        getRequestQueue().add(request);
    }
    /**
     * Synchronized so that two concurrent first calls cannot each build a tracker.
     */
    public synchronized Tracker getDefaultTracker() {
        if (defaultTracker == null) {
            defaultTracker = GoogleAnalytics.
                    getInstance(this).
                    newTracker(R.xml.globle_tracker);
        }
        return defaultTracker;
    }
    public RequestQueue getRequestQueue() {

        // Built on first use with the application context, so the queue is not bound to any one
        // activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(
                    getApplicationContext()
            );
        }
        return requestQueue;
    }
    @Override
    public void onCreate () {
        super.onCreate();
        instance=this;
    }

}
