/*
 * Caches geocoded places in one preference string that holds a JSON object keyed by
 * "latitude,longitude". savePlace writes in the background on a single-thread executor, while
 * getPlace reads synchronously on the calling thread, so a lookup right after a save can miss the
 * place until that task finishes. Both methods build the key the same way: latitude 21.0285 and
 * longitude 105.8542 give "21.0285,105.8542".
 */
package valbedor.weather.forecast.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import valbedor.weather.forecast.models.GeoPlace;
import valbedor.weather.forecast.utility.DebugLog;
import valbedor.weather.forecast.utility.SharedPreference;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class PlaceUtils {

    public static final String GEO_PLACES = "GEO_PLACES";
    /**
     * Saves run one at a time, so two saves cannot both read the old map and the later write drop
     * the other's place.
     */
    private static final Executor SAVE_EXECUTOR = Executors.newSingleThreadExecutor();

    public static void savePlace(@NonNull final Context context, @NonNull final GeoPlace geoPlace) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // A missing preference falls back to "{}", an empty map; a corrupt string
                    // throws here, and the save is dropped after logging.
                    JSONObject placesMap = new JSONObject(SharedPreference.getString(context, GEO_PLACES, "{}"));
                    StringBuilder key = new StringBuilder();
                    key.append(geoPlace.latitude).append(",").append(geoPlace.longitude);

                    // An existing key is never overwritten, so the first place saved for a
                    // coordinate stays; trim removes only outer whitespace.
                    if (!placesMap.has(key.toString().trim())) {
                        JSONObject placeObj = new JSONObject(new Gson().toJson(geoPlace));
                        DebugLog.loge("Save Place:\n" + placeObj.toString());
                        placesMap.put(key.toString().trim(), placeObj);
                        SharedPreference.setString(context, GEO_PLACES, placesMap.toString());
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
                return null;
            }

        }.executeOnExecutor(SAVE_EXECUTOR);
    }

    public static GeoPlace getPlace(@NonNull Context context, String latitude, String longitude) {

        GeoPlace geoPlace = null;
        StringBuilder key = new StringBuilder();
        String mapPlaces = SharedPreference.getString(context, GEO_PLACES, "{}");
        key.append(latitude).append(",").append(longitude);

        try {
            JSONObject placesMap = new JSONObject(mapPlaces);

            // This hits only when the caller's strings equal the text savePlace appended from the
            // GeoPlace fields; a miss or any parse error yields null.
            if (placesMap.has(key.toString().trim())) {
                JSONObject placeObj = placesMap.getJSONObject(key.toString().trim());
                geoPlace = new Gson().fromJson(String.valueOf(placeObj), new TypeToken<GeoPlace>() {
                }.getType());
                DebugLog.loge("Get Place:\n" + placeObj);
                return geoPlace;
            }

        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return geoPlace;
    }
}
