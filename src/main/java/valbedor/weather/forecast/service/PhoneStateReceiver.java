/*
 * Stops the lock screen service when a broadcast arrives while a call is ringing or off hook; an
 * idle state is only logged.
 */
package valbedor.weather.forecast.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import valbedor.weather.forecast.utility.DebugLog;
import valbedor.weather.forecast.utils.Utils;

/**
 * Stops the Lock Screen while a call is ringing or in progress
 */
public class PhoneStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.loge("PhoneStateReceiver");
        // get the phone service
        TelephonyManager telephony;
        telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The state comes from TelephonyManager at receive time, not from the intent's extras, so
        // the broadcast's own contents are not read.
        int state = telephony.getCallState();
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                DebugLog.loge("CALL_STATE_IDLE");
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                DebugLog.loge("CALL_STATE_OFFHOOK");
                Utils.stopLockScreenService(context);
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                DebugLog.loge("CALL_STATE_RINGING");
                Utils.stopLockScreenService(context);
                break;
        }
    }
}
