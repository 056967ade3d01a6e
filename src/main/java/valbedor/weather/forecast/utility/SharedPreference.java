/*
 * Reads and writes strings in the default shared preferences; setString uses commit, so the value
 * is written before it returns and the caller waits for the disk.
 */
package valbedor.weather.forecast.utility;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Strings in the app's default shared preferences.
 */
public class SharedPreference {

    public static String getString(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public static void setString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }
}
