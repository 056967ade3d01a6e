/*
 * Static helpers that read and write single values in SharedPreferences, encoding objects as JSON
 * with Gson. Most methods use the app's default preferences file, so keys written here are shared
 * with anything else that uses that file. Boolean values are different: each key gets its own
 * private file named after the key. Every write commits synchronously, and each getter returns a
 * fixed fallback when the key is absent.
 */
package valbedor.weather.forecast.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class PreferenceHelper {

    private static String TAG = PreferenceHelper.class.getSimpleName();
    private static Context context;

    private static final String PREFERENCE_NAME = "preference";


    /**
     * Private constructor: the class is only used through its static methods.
     */
    private PreferenceHelper() {
    }

    /**************************************
     * Get Shared Preference
     **************************************/
    private static SharedPreferences getPreference() {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The key also names the preferences file, so each boolean lives alone in its own file; it
     * must be read back with getBooleanSPR, not from the default file.
     */
    public static void saveBooleanSPR(String key, boolean isValue, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, isValue);
        editor.commit();
    }

    /**
     * Returns false when the key was never saved.
     */
    public static boolean getBooleanSPR(String key, Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, false);
    }

    public static void saveStringSPR(String key, String value, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.
                getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Stores the object's Gson JSON as a string; read it back with getObjectSPR and a Type
     * matching the saved object's class.
     */
    public static void saveObjectSPR(Object object, String key, Context context) {
        SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        Gson gson = new Gson();
        String json = gson.toJson(object);
        prefsEditor.putString(key, json);
        prefsEditor.commit();
    }

    /**
     * When the key is absent, the empty string is handed to Gson instead of stored JSON.
     */
    public static Object getObjectSPR(String key, Type type, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = prefs.getString(key, "");
        return gson.fromJson(json, type);
    }

    /**
     * Returns the literal "fail" when the key is missing, so callers must treat that value as "not
     * set"; BaseFragment parses it as false.
     */
    public static String getStringKey(String key, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(key, "fail");
    }

    public static void saveIntSPR(String key, int value, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Returns 0 when the key is missing, so a stored 0 cannot be told apart from no value.
     */
    public static int getIntSPR(String key, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(key, 0);
    }

    public static void saveApiKeyFindLocation(Context context,String api) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("API_KEY", api);
        editor.commit();
    }

    /**
     * Returns an empty string until saveApiKeyFindLocation has stored a value under "API_KEY".
     */
    public static String getApiKeyFindLocation(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("API_KEY","");
    }




}
