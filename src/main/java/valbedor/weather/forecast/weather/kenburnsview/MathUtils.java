package valbedor.weather.forecast.weather.kenburnsview;

import android.graphics.RectF;

/*
 * Contains utility functions
 */
public final class MathUtils {

    /**
     * Rounds a float to the given number of decimals.
     *
     * @param number    number to be rounded
     * @param precision number of decimals to be kept
     * @return rounded float
     */
    protected static float truncate(float number, int precision) {
        // This rounds half up rather than truncating. For 1.77777 with precision 3, 1777.77 rounds
        // to 1778, giving 1.778.
        float prec = (float) Math.pow(10d, precision);
        return (float) Math.round(number * prec) / prec;
    }

    /**
     * Returns true if both input rects have the same aspect ratio, false otherwise.
     * <p> To deal with possible floating point errors, the ratios are rounded to 3
     * decimals. If the rounded ratios of both rectangles differ by at most 0.01 then the
     * function returns true.
     *
     * @param rect1 first rectangle
     * @param rect2 second rectangle
     * @return true if both rects have same aspect ratio, false otherwise
     */
    protected static boolean haveSameAspectRatio(RectF rect1, RectF rect2) {
        // 16:9 rounds to 1.778. A ratio of 1.770 differs by 0.008 and still matches.
        return Math.abs(truncate(getRectRatio(rect1), 3)
                - truncate(getRectRatio(rect2), 3)) <= 0.01f;
    }

    /**
     * Returns the aspect ratio of a rectangle.
     *
     * @param rect rectangle
     * @return aspect ratio of given rectangle
     */
    protected static float getRectRatio(RectF rect) {
        // This is float division, so a zero height gives Infinity, or NaN when the width is also
        // zero. No exception is thrown.
        return rect.width() / rect.height();
    }
}
