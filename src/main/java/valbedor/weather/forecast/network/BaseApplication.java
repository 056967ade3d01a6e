/*
 * Becomes reachable through getInstance once onCreate runs, and builds the shared request queue
 * only when first asked. The visibility flag is a plain static that callers set and read directly.
 */
package valbedor.weather.forecast.network;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's Application. It keeps whether the main screen is in the foreground (MainActivity
 * reports onResume/onPause) and the one Volley queue every request goes through.
 */
public class BaseApplication extends Application {

    /**
     * Null until onCreate; Android creates the Application before any activity or service, so
     * those can call getInstance.
     */
    private static BaseApplication instance;
    private static boolean activityVisible;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * Made on first use, on the application context.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // The application context keeps the queue from holding on to any activity.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // The tag lets all requests that share it be cancelled together through the queue.
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
