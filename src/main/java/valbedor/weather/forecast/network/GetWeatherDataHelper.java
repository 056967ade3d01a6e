/*
 * Guards weather downloads with two checks before handing the built URL to VolleyNetworkService.
 * The first check is a freshness window measured against the caller's last update time. The second
 * is a per-instance in-flight flag. The two public entry points differ only in the window
 * constant, and both end in getData. A skipped request is reported through onError with code -101
 * and this helper's task type. The requesting flag is set when a request starts and is cleared
 * only through setRequesting, so a caller reusing one helper must reset it after each response.
 */
package valbedor.weather.forecast.network;

import android.util.Log;

import valbedor.weather.forecast.utils.Utils;
import valbedor.weather.forecast.weather.Const;

public class GetWeatherDataHelper {

    private static final String REQUEST_TAG = "GET_WEATHER_DATA";
    /**
     * Set when getData starts a request and cleared only by setRequesting; while it is true,
     * further calls on this instance are refused through onError.
     */
    private boolean requesting = false;
    private RequestCallback requestCallback = null;
    /**
     * Used when the one-argument constructor is chosen; it goes into the request tag and into
     * every callback.
     */
    private TaskType taskType = TaskType.WEATHER_REQUEST;

    public GetWeatherDataHelper(RequestCallback requestCallback) {
        this.requestCallback = requestCallback;
    }

    public GetWeatherDataHelper(TaskType taskType, RequestCallback requestCallback) {
        this.requestCallback = requestCallback;
        this.taskType = taskType;
    }

    public void setRequesting(boolean requesting) {
        this.requesting = requesting;
    }

    /**
     * Entry point for in-app callers; lastUpdated is a millisecond timestamp compared against
     * System.currentTimeMillis.
     */
    public void getWeatherData(double latitude, double longitude, long lastUpdated) {
        // Skips when updated less than 5 minutes ago; a lastUpdated of 0 or less
        // always requests.
        if (lastUpdated > 0 && (System.currentTimeMillis() - lastUpdated) < Const.REFRESH_DATA_TIME) {
            Log.e(getClass().getSimpleName(), "\nRETURN WHEN request lower 5 minutes:: "
                    + "\nCurrent Time: " + Utils.getDateTime(System.currentTimeMillis(), "HH:mm:ss")
                    + "\nUpdated Time: " + Utils.getDateTime(lastUpdated, "HH:mm:ss"));
            if (requestCallback != null) {
                requestCallback.onError(taskType, -101, "");
            }
            return;
        }
        getData(latitude, longitude);
    }

    public void getWeatherDataOutsideApplication(double latitude, double longitude, long lastUpdated) {
        // Callers outside the app use a wider 30 minute window.
        if (lastUpdated > 0 && (System.currentTimeMillis() - lastUpdated) < Const.REFRESH_DATA_TIME_OUTSIDE_APPLICATION) {
            Log.e(getClass().getSimpleName(), "\nRETURN WHEN request lower 30 minutes:: "
                    + "\nCurrent Time: " + Utils.getDateTime(System.currentTimeMillis(), "HH:mm:ss")
                    + "\nUpdated Time: " + Utils.getDateTime(lastUpdated, "HH:mm:ss"));
            if (requestCallback != null) {
                requestCallback.onError(taskType, -101, "");
            }
            return;
        }
        getData(latitude, longitude);
    }

    /**
     * Second gate after the freshness check: it refuses overlapping requests from the same
     * instance, then builds the URL from the coordinates.
     */
    private void getData(double latitude, double longitude) {
        if (requesting) {
            if (requestCallback != null) {
                requestCallback.onError(taskType, -101, "");
            }
            return;
        } else {
            requesting = true;
        }
        // The tag joins REQUEST_TAG and the task type, e.g. NOTIFI_WEATHER gives
        // "GET_WEATHER_DATANOTIFI_WEATHER", so each task type gets its own tag.
        new VolleyNetworkService().getResponseFromRequestGet(NetworkServices.getWeatherData(latitude, longitude), REQUEST_TAG + taskType.toString(), true, requestCallback, taskType);
    }

}
