/*
 * Keeps a ReceiverLockScreen registered for screen-on broadcasts for exactly as long as the
 * service lives: onCreate registers it, onDestroy unregisters that same instance, and
 * onStartCommand only asks the system to restart the service after a kill.
 */
package valbedor.weather.forecast.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Keeps a ReceiverLockScreen registered for ACTION_SCREEN_ON while it runs: that broadcast only
 * reaches receivers registered at run time, not ones declared in the manifest.
 */
public class ServiceLockScreen extends Service {

    private ReceiverLockScreen receiverLockScreen;

    @Override
    public IBinder onBind(Intent intent) {
        // Started, never bound: the null binder gives binding clients no interface.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        receiverLockScreen = new ReceiverLockScreen();
        registerReceiver(receiverLockScreen, new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Restarted by the system after being killed, so the receiver comes back too.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Removes the receiver that onCreate registered; onCreate always runs before this, so the
        // field is set.
        unregisterReceiver(receiverLockScreen);
        super.onDestroy();
    }
}
