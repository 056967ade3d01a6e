package valbedor.weather.forecast.weather;

import android.view.View;

/**
 * One callback covers both taps and long presses, told apart by isLongPress.
 */
public interface ItemClickListener {

    /**
     * @param view         View
     * @param position     position
     * @param isLongPress true if long presses
     */
    public void onClick(View view, int position, boolean isLongPress);
}
