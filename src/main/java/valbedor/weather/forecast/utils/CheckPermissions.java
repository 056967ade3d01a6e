/*
 * Checks and requests READ_PHONE_STATE through one lazily created shared instance. A request is
 * answered asynchronously, in the Activity's onRequestPermissionsResult with REQUEST_PHONE_STATE.
 * After that answer, checkAccessPhoneStatePermission reports the user's choice.
 */
package valbedor.weather.forecast.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class CheckPermissions {

    /**
     * MainActivity.onRequestPermissionsResult answers this request code.
     */
    public static final int REQUEST_PHONE_STATE = 1010;
    private static CheckPermissions instance;

    /**
     * Synchronized so that two threads calling at the same moment cannot each create an instance.
     */
    public static synchronized CheckPermissions getInstant() {
        if (instance == null) {
            instance = new CheckPermissions();
        }
        return instance;
    }

    public boolean checkAccessPhoneStatePermission(Context context) {
        // True only while the permission is granted to this app at the moment of the call.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only an Activity can ask; any other context is ignored.
     */
    public void requestPhoneStatePermission(Context context) {
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PHONE_STATE);
        }
    }
}
