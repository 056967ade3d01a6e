/*
 * Static helpers for a process-wide uncaught-error handler, short toasts and date formatting.
 * preventCrashError wraps whatever default handler is installed in a CrashHandler that keeps it as
 * previous. Every error then goes to DebugLog first, and only main-thread errors travel on to the
 * earlier handler.
 */
package valbedor.weather.forecast.utility;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import java.text.SimpleDateFormat;

public class UtilsLib {

    /**
     * Installs, once per process, a default handler for uncaught errors: the error is logged, and
     * an error on a worker thread ends only that thread instead of the app. The main thread cannot
     * go on after one, so that case is passed to the handler that was there before.
     */
    public static void preventCrashError(Activity activity) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // The instanceof check makes repeat calls, such as one per activity, install nothing new
        // instead of wrapping one CrashHandler inside another.
        if (!(current instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(current));
        }
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * millis is formatted in the device default zone.
     */
    public static String getDateTime(long millis, String pattern) {
        // A new SimpleDateFormat on each call, so no formatter is shared between threads; format
        // takes the long as a number of milliseconds since the epoch.
        return new SimpleDateFormat(pattern).format(millis);
    }

    private static class CrashHandler implements Thread.UncaughtExceptionHandler {

        private final Thread.UncaughtExceptionHandler previous;

        CrashHandler(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            DebugLog.loge(throwable);
            // When there was no earlier handler, a main-thread error is only logged.
            if (thread == Looper.getMainLooper().getThread() && previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        }
    }
}
