/*
 * Callback for a clicked view, along with an isCheckedDefault flag.
 */
package valbedor.weather.forecast.weather;

import android.view.View;

public interface OnMenuClickListener {
    void onClick(View view, boolean isCheckedDefault);
}
