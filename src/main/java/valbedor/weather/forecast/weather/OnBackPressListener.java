/*
 * Returns true when the back press was consumed, as BackPressListener treats it.
 */
package valbedor.weather.forecast.weather;

public interface OnBackPressListener {
    public boolean onBackPressed();
}
