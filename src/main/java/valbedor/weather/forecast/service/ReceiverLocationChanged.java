/*
 * Accepts broadcasts but takes no action: onReceive is empty.
 */
package valbedor.weather.forecast.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiverLocationChanged extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
