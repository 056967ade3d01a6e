/*
 * Stores the user's saved addresses as one JSON array under a single key in a private
 * SharedPreferences file. Every change is a read-modify-write: getAndress decodes the whole array
 * into a mutable list, addDataBase or removeDataBase edits it, and saveDataBase serializes the
 * whole list back. A missing key means no list was ever saved and is reported as null, not as an
 * empty list.
 */
package valbedor.weather.forecast.database;

import android.content.Context;
import android.content.SharedPreferences;

import valbedor.weather.forecast.models.Location.Address;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Preference {

    /**
     * Name of the preferences file that holds the address list; it is separate from the file used
     * by PreferenceHelper.
     */
    public final static String PREFS_NAME = "com.droidteam.weather.WEATHER_APP";
    public final static String WEATHER_LIST = "WEATHER_LIST";


    /**
     * Replaces the stored list in full, so passing an empty list stores "[]" rather than removing
     * the key; commit writes synchronously before returning.
     */
    public static void saveDataBase(Context context, List<Address> arrayAddres) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        Gson gson = new Gson();
        String json = gson.toJson(arrayAddres);
        editor.putString(WEATHER_LIST, json);
        editor.commit();
    }

    /**
     * Appends to the end of the stored list, so positions used by removeDataBase follow insertion
     * order; a first call creates the list.
     */
    public static void addDataBase(Context context, Address addressMode) {
        List<Address> arrAndress = getAndress(context);
        if (arrAndress == null) {
            arrAndress = new ArrayList<>();
        }
        arrAndress.add(addressMode);
        saveDataBase(context, arrAndress);
    }

    /**
     * Does nothing when no list was ever saved; an index outside the stored list makes List.remove
     * throw before anything is written.
     */
    public static void removeDataBase(Context context, int position) {
        List<Address> arrAndres = getAndress(context);
        if (arrAndres != null) {
            arrAndres.remove(position);
            saveDataBase(context, arrAndres);
        }
    }

    public static ArrayList<Address> getAndress(Context context) {
        SharedPreferences settings;
        List<Address> arrAddress;
        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Checking contains first lets callers tell "never saved" (null) from a saved empty array
        // (an empty list).
        if (settings.contains(WEATHER_LIST)) {
            String json = settings.getString(WEATHER_LIST, null);
            Gson gson = new Gson();
            Address[] favoriteItems = gson.fromJson(json, Address[].class);
            arrAddress = Arrays.asList(favoriteItems);
            // Arrays.asList returns a fixed-size view, so it is copied into an ArrayList to let
            // callers add and remove items.
            arrAddress = new ArrayList<Address>(arrAddress);
        } else
            return null;
        return (ArrayList<Address>) arrAddress;
    }
}
