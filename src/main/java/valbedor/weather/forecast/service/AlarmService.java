/*
 * Background job that posts a weather notification for the user's chosen address. request picks
 * the address: the saved current-location object when the KEY_CURRENT_LOCATION flag is set,
 * otherwise the first saved address. If that address has coordinates and the network is up, it
 * asks GetWeatherDataHelper for data under NOTIFI_WEATHER. The service is its own RequestCallback,
 * so onSuccess parses the JSON into weatherEntity and setupNotification posts it. mTitle and
 * weatherEntity are shared between those steps, so request must set the title before the reply
 * arrives.
 */
package valbedor.weather.forecast.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.NotificationCompat;

import valbedor.weather.forecast.MainActivity;
import valbedor.weather.forecast.database.Preference;
import valbedor.weather.forecast.database.PreferenceHelper;
import valbedor.weather.forecast.models.Location.Address;
import valbedor.weather.forecast.models.Weather.Currently;
import valbedor.weather.forecast.models.Weather.WeatherEntity;
import valbedor.weather.forecast.network.GetWeatherDataHelper;
import valbedor.weather.forecast.network.RequestCallback;
import valbedor.weather.forecast.network.TaskType;
import valbedor.weather.forecast.utils.Utils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class AlarmService extends IntentService implements Response.ErrorListener, RequestCallback {

    /**
     * One fixed id means each new notification replaces the previous one, and request can cancel
     * it with the same id.
     */
    public static final int NOTIFICATION_ID_ALARM = 1100;
    private WeatherEntity weatherEntity;
    private String mTitle;
    private Address mAddress = new Address();

    public AlarmService() {
        super("AlarmService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        request();
    }

    private void setupNotification() {
        // Tapping opens MainActivity; CLEAR_TOP clears any activities above an existing
        // MainActivity instead of stacking another.
        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (weatherEntity != null) {
            Currently currently = weatherEntity.getCurrently();
            // Rounds after conversion, e.g. a converted 21.6 becomes "22°C (" plus the text from
            // Utils.getTextWeather and ")".
            String content = Math.round(Utils.convertFtoC(currently.getTemperature())) + "°C (" + Utils.getTextWeather(currently.getSummary(), this) + ")";

            NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // FLAG_CANCEL_CURRENT drops any earlier PendingIntent for request code 0 before this
            // one is created, so the tap always carries the current intent.
            Notification notification = new NotificationCompat.Builder(this)
                    .setContentIntent(PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT))
                    .setContentTitle(mTitle).setContentText(content)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(Utils.getIconWeatherDay(currently.getIcon())).build();
            mNotifyMgr.notify(NOTIFICATION_ID_ALARM, notification);
        }
    }

    private void request() {
        boolean isStateCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        Type type = new AddressTypeToken().getType();
        // Cleared first so a failed read below leaves it null rather than the default empty
        // Address.
        mAddress = null;
        if (isStateCurrentLocation) {
            mAddress = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, this);
        } else {
            if (Preference.getAndress(this) != null && Preference.getAndress(this).size() != 0) {
                mAddress = Preference.getAndress(this).get(0);
            }
        }
        // Having no address at all removes any notification already shown, so a stale forecast is
        // not left behind.
        if (mAddress == null) {
            NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID_ALARM);
        }

        // An address without geometry or location is skipped without cancelling, which leaves any
        // existing notification in place.
        if (mAddress == null || mAddress.getGeometry() == null || mAddress.getGeometry().getLocation() == null) {
            return;
        }
        mTitle = mAddress.getFormatted_address();
        double longitude = mAddress.getGeometry().getLocation().getLng();
        double latitude = mAddress.getGeometry().getLocation().getLat();
        if (Utils.isNetworkConnected(this)) {
            GetWeatherDataHelper helper = new GetWeatherDataHelper(TaskType.NOTIFI_WEATHER, this);
            // Passing 0 as lastUpdated skips the freshness check, and the helper is new on each
            // run, so neither gate stops this request.
            helper.getWeatherData(latitude, longitude, 0);
        }
    }

    @Override
    public void onProgress(TaskType taskType, long progress, int maxProgress) {
    }

    @Override
    public void onSuccess(TaskType taskType, String response) {
        // Only replies tagged NOTIFI_WEATHER are used; other task types are ignored.
        if (taskType.equals(TaskType.NOTIFI_WEATHER)) {
            weatherEntity = Utils.parseJsonData(response);
            setupNotification();
        }
    }

    @Override
    public void onFailure(TaskType taskType, int code, String description) {
    }

    @Override
    public void onError(TaskType taskType, int code, String description) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    /**
     * Subclassing TypeToken captures Address as a reflective Type that getObjectSPR receives for
     * deserializing the stored object.
     */
    class AddressTypeToken extends TypeToken<Address> {
    }
}
