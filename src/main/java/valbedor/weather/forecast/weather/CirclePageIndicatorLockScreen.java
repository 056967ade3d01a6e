/*
 * Lock-screen variant of CirclePageIndicator that adds only the two constructors; all measuring,
 * drawing and pager handling is inherited unchanged.
 */
package valbedor.weather.forecast.weather;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The page dots of the lock screen pager. It draws like CirclePageIndicator; the lock screen
 * consumes its touches, so it never changes pages itself.
 */
public class CirclePageIndicatorLockScreen extends CirclePageIndicator {

    public CirclePageIndicatorLockScreen(Context context) {
        super(context);
    }

    /**
     * The constructor with AttributeSet is the one Android uses when the view is inflated from a
     * layout.
     */
    public CirclePageIndicatorLockScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
