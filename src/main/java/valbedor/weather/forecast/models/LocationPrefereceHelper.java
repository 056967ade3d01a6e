/*
 * Saves and reads one int position through PreferenceHelper; both methods use the same "POSITION"
 * key, so a read returns the last value written by setLocationPosition.
 */
package valbedor.weather.forecast.models;

import android.content.Context;

import valbedor.weather.forecast.database.PreferenceHelper;

public class LocationPrefereceHelper {

    public void setLocationPosition(int position, Context context) {
        PreferenceHelper.saveIntSPR("POSITION", position, context);
    }

    public int getLocationPosition(Context context) {
        return PreferenceHelper.getIntSPR("POSITION", context);
    }
}
