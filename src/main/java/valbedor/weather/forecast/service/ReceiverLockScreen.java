/*
 * Decides on each broadcast whether the lock screen service should run. It records the current
 * call state in two flags. It starts LockScreen only for screen-on or boot-completed broadcasts
 * with the network connected, no call ringing or off hook, and KEY_LOCK_SCREEN on. In every other
 * case it stops the service.
 */
package valbedor.weather.forecast.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import valbedor.weather.forecast.database.PreferenceHelper;
import valbedor.weather.forecast.utility.DebugLog;
import valbedor.weather.forecast.utils.Utils;

/**
 * Checks to see the state of the device and starts the Lock Screen if idle
 **/
public class ReceiverLockScreen extends BroadcastReceiver {

    /**
     * Set from the call state at the top of every onReceive: idle clears both, off hook sets only
     * wasDialing, and ringing sets wasRinging and leaves wasDialing as it was.
     */
    public volatile boolean wasRinging = false;
    public volatile boolean wasDialing = false;

    public ReceiverLockScreen() {

    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Get the broadcast action
        String action = intent.getAction();
        // Get the phone service
        TelephonyManager telephony = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        int state = telephony.getCallState();
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                DebugLog.loge("CALL_STATE_IDLE");
                wasRinging = false;
                wasDialing = false;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                DebugLog.loge("CALL_STATE_OFFHOOK");
                wasDialing = true;
                wasRinging = false;
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                DebugLog.loge("CALL_STATE_RINGING");
                wasRinging = true;
                break;
        }
        if (Utils.isNetworkConnected(context)) {
            // only on screen on or boot, and not during a call
            if ((action.equals(Intent.ACTION_SCREEN_ON) || action.equals(Intent
                    .ACTION_BOOT_COMPLETED)) && !wasDialing && !wasRinging) {
                if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
                    try {
                        // Initialize intent on LockScreen
                        Intent lockScreen = new Intent(context, LockScreen.class);
                        // Stopping first makes the start create the service anew, so onCreate,
                        // which builds and adds the windows, runs again.
                        context.stopService(lockScreen);
                        // Open lock screen
                        lockScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                                .FLAG_ACTIVITY_CLEAR_TASK);
                        context.startService(lockScreen);
                    } catch (Exception e) {
                        // A failure here is logged, and the service is left in whatever state the
                        // calls reached.
                        DebugLog.loge(e);
                    }
                } else {
                    Utils.stopLockScreenService(context);
                }
            } else {
                Utils.stopLockScreenService(context);
            }
        } else {
            Utils.stopLockScreenService(context);
        }
    }
}
