/*
 * Callback pair: onTouchSeach takes a click flag, and searchLocation reports success.
 */
package valbedor.weather.forecast.weather;

public interface ListenerSearch {
    void onTouchSeach(boolean isClick);
    void searchLocation(boolean success);
}
