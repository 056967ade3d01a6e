/*
 * Holds a source rect, a destiny rect, a duration and an interpolator. getInterpolatedRect moves
 * each edge linearly between the two rects by the interpolated progress. The result is written
 * into one reused rect, so each call overwrites the result of the call before.
 */
package valbedor.weather.forecast.weather.kenburnsview;

import android.graphics.RectF;
import android.view.animation.Interpolator;

/**
 * One pan-and-zoom step: the visible part of the drawable moves from a source rect to a destiny
 * rect of the same aspect ratio over the given duration.
 */
public class Transition {

    private final RectF mSrcRect;
    private final RectF mDstRect;
    private final RectF mCurrentRect = new RectF();
    private final long mDuration;
    private final Interpolator mInterpolator;

    public Transition(RectF srcRect, RectF dstRect, long duration, Interpolator interpolator) {
        // Source and destiny must share an aspect ratio, or the rects in between would distort the
        // image.
        if (!MathUtils.haveSameAspectRatio(srcRect, dstRect)) {
            throw new IllegalArgumentException("Source and destiny rects must have the same aspect ratio.");
        }
        // The rects are stored as given, not copied, so a change to them later also changes this
        // Transition.
        mSrcRect = srcRect;
        mDstRect = dstRect;
        mDuration = duration;
        mInterpolator = interpolator;
    }

    public RectF getDestinyRect() {
        return mDstRect;
    }

    public long getDuration() {
        return mDuration;
    }

    /**
     * The rect shown elapsedTime ms after the start; past the duration it is the destiny rect.
     */
    public RectF getInterpolatedRect(long elapsedTime) {
        // Progress is capped at 1, so any time past the duration gives the destiny rect.
        float progress = Math.min((float) elapsedTime / mDuration, 1f);
        // Example: halfway through, an accelerate-decelerate interpolator gives 0.5, so a left
        // edge going from 0 to 100 is at 50.
        float p = mInterpolator.getInterpolation(progress);
        mCurrentRect.set(mSrcRect.left + p * (mDstRect.left - mSrcRect.left),
                mSrcRect.top + p * (mDstRect.top - mSrcRect.top),
                mSrcRect.right + p * (mDstRect.right - mSrcRect.right),
                mSrcRect.bottom + p * (mDstRect.bottom - mSrcRect.bottom));
        // The same object comes back on every call; a caller that needs to keep a rect must copy
        // it.
        return mCurrentRect;
    }
}
