/*
 * Wraps a context so callers can ask NotificationManagerCompat whether this app's notifications
 * are enabled; the context is kept for the object's whole life.
 */
package valbedor.weather.forecast.utils;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

public class NotificationUtils {

    private Context context;

    public NotificationUtils(Context context) {
        this.context = context;
    }

    /**
     * Whether the system lets this app post notifications (the user may block them in settings).
     */
    public boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
