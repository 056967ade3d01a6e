/*
 * Labels each request so shared callbacks and request tags can tell results apart.
 */
package valbedor.weather.forecast.network;

public enum TaskType {
    ADDRESS_DETAILS, WEATHER_REQUEST, LOCATION_REQUEST, CURRENT_LOCATION_IP, LOCK_WEATHER, NOTIFI_WEATHER, WIDGET_WEATHER, NOTIFI_TEMP_WEATHER,
}
