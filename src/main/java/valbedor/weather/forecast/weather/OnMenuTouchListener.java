/*
 * Callback for a touch on a view, passing an integer action code.
 */
package valbedor.weather.forecast.weather;

import android.view.View;

public interface OnMenuTouchListener {
    void onTouch(View view , int action);
}
