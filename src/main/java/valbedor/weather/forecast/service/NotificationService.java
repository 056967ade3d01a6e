/*
 * Keeps a custom ongoing notification with the current temperature for the chosen address. Each
 * start intent runs request on the IntentService worker thread. It picks the address the same way
 * as the lock screen and asks the weather helper for data tagged NOTIFI_TEMP_WEATHER. onSuccess
 * parses the response into weatherEntity and calls customNotification, which reads the mTitle and
 * weatherEntity those steps set. Posts and cancels all use NOTIFICATION_ID, so each post replaces
 * the previous one.
 */
package valbedor.weather.forecast.service;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.RemoteViews;

import valbedor.weather.forecast.MainActivity;
import valbedor.weather.forecast.R;
import valbedor.weather.forecast.database.Preference;
import valbedor.weather.forecast.database.PreferenceHelper;
import valbedor.weather.forecast.models.Location.Address;
import valbedor.weather.forecast.models.Weather.Currently;
import valbedor.weather.forecast.models.Weather.WeatherEntity;
import valbedor.weather.forecast.network.GetWeatherDataHelper;
import valbedor.weather.forecast.network.RequestCallback;
import valbedor.weather.forecast.network.TaskType;
import valbedor.weather.forecast.utility.UtilsLib;
import valbedor.weather.forecast.utils.Utils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class NotificationService extends IntentService implements Response.ErrorListener, RequestCallback {

    public static final int NOTIFICATION_ID = 1122;

    private WeatherEntity weatherEntity;

    private Address mAddress = new Address();

    private String mTitle;

    /**
     * IntentService needs a no-argument constructor; the name labels its worker thread.
     */
    public NotificationService() {
        super("NotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        request();
    }

    /**
     * Request get weather data
     */
    public void request() {
        // read config from database if use current location
        boolean isStateCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        Type type = new AddressTypeToken().getType();
        // Reset on every run, so an address from an earlier run is never reused when none is
        // stored now.
        mAddress = null;
        if (isStateCurrentLocation) {
            mAddress = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, this);
        } else {
            // get "current address" for first location on database
            if (Preference.getAndress(this) != null && Preference.getAndress(this).size() > 0) {
                mAddress = Preference.getAndress(this).get(0);
            }
        }
        // Cancels only when no address exists; an address without coordinates returns below and
        // leaves a posted notification in place.
        if (mAddress == null) {
            NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID);
        }
        if (mAddress == null || mAddress.getGeometry() == null || mAddress.getGeometry().getLocation() == null) {
            return;
        }
        //get address to show title
        mTitle = mAddress.getFormatted_address();
        double longitude, latitude;
        longitude = mAddress.getGeometry().getLocation().getLng();
        latitude = mAddress.getGeometry().getLocation().getLat();
        if (Utils.isNetworkConnected(this)) {
            GetWeatherDataHelper weatherDataHelper = new GetWeatherDataHelper(
                    TaskType.NOTIFI_TEMP_WEATHER, this);
            // Passes -1L where the lock screen passes its cached update time. Offline, nothing is
            // requested and the current notification stays.
            weatherDataHelper.getWeatherData(latitude, longitude, -1L);
        }
    }

    /**
     * Add data for custom the notification when using second
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void customNotification() {
        // get states second notification config from the database
        boolean isSecondNotificationOn = PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_SECOND", this);
        // With the second-notification setting off, the notification is removed even after a good
        // response. With it on but no parsed entity, nothing is posted or cancelled.
        if (!isSecondNotificationOn) {
            NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID);
        } else {
            if (weatherEntity != null) {
                Currently currently = weatherEntity.getCurrently();
                // check to see if the weather is celsius or fahrenheit
                boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey(
                        "KEY_TEMPERATURE", this));
                int temp;
                String vWeatherSummary;

                if (isFahrenheit) {
                    // temperature is in fahrenheit
                    temp = (int) Math.round(currently.getTemperature());
                    vWeatherSummary = temp + "\u00b0F (" + Utils
                            .getTextWeather(currently.getSummary(), this) + ")";
                    //set max & min temperature for icon notification's range
                    if (-130 <= temp && temp <= -1) {
                        temp = 140 - temp;
                    }

                } else {
                    // temperature is in celsius
                    temp = (int) Math.round(Utils.convertFtoC(currently.getTemperature()));
                    vWeatherSummary = temp + "\u00b0C (" + Utils.getTextWeather(
                            currently.getSummary
                                    (), this) + ")";
                    //set max & min temperature for icon notification's range
                    if (-60 <= temp && temp <= -1) {
                        temp = 60 - temp;
                    }

                }
                //init RemoteView instance
                RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout
                        .custom_layout_notification);

                //init intent
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                //init pendingIntent
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

                //init builder
                Notification.Builder builder = new Notification.Builder(this);
                if (isFahrenheit) {
                    // The second argument is the drawable level, taken from temp as adjusted
                    // above.
                    builder.setSmallIcon(R.drawable.temp_image_f, temp);
                } else {
                    builder.setSmallIcon(R.drawable.temp_image_c, temp);
                }
                // Tapping opens MainActivity and auto-cancel then removes the notification;
                // ongoing here and FLAG_NO_CLEAR below keep it from being swiped away or cleared
                // with clear-all.
                builder.setAutoCancel(true);

                builder.setContentIntent(pendingIntent);

                // add RemoteView to notification
                builder.setContent(remoteViews);

                builder.setOngoing(true);

                // Time of posting, 24-hour by default; with KEY_TIME_FORMAT true it is 12-hour
                // with a marker, e.g. 15:07 becomes 03:07 PM.
                String vTime = UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm");
                if (isStatusTimeFormat()) vTime = UtilsLib.getDateTime(System
                        .currentTimeMillis(), "hh:mm a");

                // set title, content, time, etc.
                remoteViews.setTextViewText(R.id.tv_temperature_second, vWeatherSummary);
                remoteViews.setTextViewText(R.id.tv_address_second, mTitle);
                remoteViews.setImageViewResource(R.id.iv_large_weather, Utils.getIconWeatherDay(
                        currently.getIcon()));
                remoteViews.setImageViewResource(R.id.iv_small_weather, Utils.getIconWeatherMin
                        (currently.getIcon()));
                remoteViews.setTextViewText(R.id.tv_time_system, vTime);

                Notification notification = builder.build();
                // FLAG_NO_CLEAR is added to the flags the builder set.
                notification.flags |= Notification.FLAG_NO_CLEAR;
                NotificationManager manager = (NotificationManager) getSystemService
                        (Context
                                .NOTIFICATION_SERVICE);
                //show notification
                manager.notify(NOTIFICATION_ID, notification);
            }
        }
    }

    /**
     * True only when the stored KEY_TIME_FORMAT string parses as true; it selects the 12-hour
     * pattern.
     */
    public boolean isStatusTimeFormat() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TIME_FORMAT", this));

    }

    @Override
    public void onSuccess(TaskType taskType, String result) {
        if (taskType.equals(TaskType.NOTIFI_TEMP_WEATHER)) {
            // With a null parse result, customNotification posts nothing, or cancels when the
            // setting is off.
            weatherEntity = Utils.parseJsonData(result);
            customNotification();
        }
    }

    /**
     * Failures leave any posted notification unchanged.
     */
    @Override
    public void onFailure(TaskType taskType, int errorCode, String errorMsg) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onProgress(TaskType type, long fileSize, int per) {

    }

    @Override
    public void onError(TaskType type, int errorCode, String errorMsg) {

    }

    /**
     * Lets Gson read the stored address JSON back as an Address.
     */
    private class AddressTypeToken extends TypeToken<Address> {
    }
}
