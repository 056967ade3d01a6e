/*
 * Base for AppCompat activities that implements the network RequestCallback and Volley's error
 * listener with empty handlers for subclasses to override. It keeps a static reference to the
 * instance most recently created or resumed, and sends the back key through back(), which finishes
 * the activity at most once until onStop clears the transitting flag.
 */
package valbedor.weather.forecast.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import valbedor.weather.forecast.network.RequestCallback;
import valbedor.weather.forecast.network.TaskType;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class BaseActivity extends AppCompatActivity implements RequestCallback, Response.ErrorListener {
    private static BaseActivity instances;
    private boolean transitting = false;

    @Override
    protected void onCreate(Bundle bundle) {
        // Passing null instead of the bundle means the framework restores no saved instance state
        // here, even after recreation.
        super.onCreate(null);
        instances = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        instances = this;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the flag when the activity stops lets a later back press finish it again.
        this.transitting = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onFailure(TaskType taskType, int code, String msg) {

    }

    @Override
    public void onError(TaskType taskType, int code, String msg) {

    }

    @Override
    public void onProgress(TaskType taskType, long currentSize, int totSize) {

    }

    @Override
    public void onSuccess(TaskType taskType, String response) {
    }


    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // The back key goes to back() and returns false; every other key is passed to the
        // superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    public Context getContext() {
        return this;
    }

    /**
     * Synchronized, with the flag, so repeated back presses before finish takes effect call finish
     * only once.
     */
    protected synchronized void back() {
        if (!transitting) {
            this.transitting = true;
            super.finish();
        }
    }

    /**
     * Returns whichever instance last ran onCreate or onResume, or null before any has.
     */
    public static BaseActivity getInstances() {
        return instances;
    }

}
