/*
 * Filters taps by time using SystemClock.elapsedRealtime, which keeps counting through changes to
 * the wall clock.
 */
package valbedor.weather.forecast.weather;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that passes a tap on to onSingleClick only when the previous accepted tap is at
 * least MIN_CLICK_INTERVAL ms old, so a quick double tap opens a screen once.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 1000;
    private long mLastClickTime;

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // A zero mLastClickTime means no tap has been accepted yet. Example: taps at 5000 ms and
        // 5600 ms, so the second is dropped; a tap at 6000 ms is exactly 1000 ms later and is
        // accepted. A dropped tap never moves the window.
        if (mLastClickTime != 0 && now - mLastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        mLastClickTime = now;
        onSingleClick(v);
    }
}
