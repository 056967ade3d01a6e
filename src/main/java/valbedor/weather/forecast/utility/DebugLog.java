/*
 * Sends messages and throwables to Log.e under one tag; String.valueOf turns a null argument into
 * the text null.
 */
package valbedor.weather.forecast.utility;

import android.util.Log;

/**
 * Error-level logging under one tag.
 */
public class DebugLog {

    private static final String TAG = "DebugLog";

    public static void loge(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void loge(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }
}
