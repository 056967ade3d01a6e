/*
 * Callback reporting a shown or hidden state together with a string tag.
 */
package valbedor.weather.forecast.weather;

public interface OnStateLockScreenListener {
    void onStateLock(boolean isShow , String tag);
}
