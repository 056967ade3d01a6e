/*
 * Two callbacks without arguments, one on touch and one on unlock.
 */
package valbedor.weather.forecast.weather;

public interface OnTouchEventLockScreen {
    void onTouch();
    void onUnLock();
}
