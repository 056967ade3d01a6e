/*
 * Handles a horizontal drag and draws a pill-shaped track with a round slider. The slider's height
 * is the content height, and its position is mOffset plus the temporary mHint from the hint
 * animation. onTouchEvent moves mOffset only during a drag that began on the slider. On release,
 * springBack animates mOffset back to zero whether or not the threshold was passed. onUnlock is
 * called only for an ACTION_UP at or beyond the threshold.
 */
package valbedor.weather.forecast.weather;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import valbedor.weather.forecast.R;

/**
 * Slide to unlock: a round slider at the left end of a track. Dragging it past UNLOCK_THRESHOLD
 * of the way to the right end and letting go calls OnUnlockListener.onUnlock; letting go earlier
 * springs it back to the start.
 */
public class UnlockBar extends View {

    private static final float UNLOCK_THRESHOLD = 0.9f;

    public interface OnUnlockListener {
        void onUnlock();
    }

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mTrack = new RectF();
    private OnUnlockListener mListener;
    private Drawable mThumbImage;
    /** Slider offset from the left end, 0 to getMaxOffset(). */
    private float mOffset;
    /** Adds a little to the offset while the hint animation runs. */
    private float mHint;
    /**
     * mDownX and mDownOffset record the finger and slider positions at touch-down, so a drag moves
     * the slider by the finger's distance from there.
     */
    private float mDownX;
    private float mDownOffset;
    private boolean mDragging;
    /**
     * mHintAnimator drives mHint; mBackAnimator drives mOffset back to zero after a release.
     */
    private ValueAnimator mHintAnimator;
    private ValueAnimator mBackAnimator;

    public UnlockBar(Context context) {
        this(context, null);
    }

    public UnlockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setColor(Color.argb(0x44, 0xFF, 0xFF, 0xFF));
        mThumbPaint.setColor(Color.WHITE);
    }

    public void setOnUnlockListener(OnUnlockListener listener) {
        mListener = listener;
    }

    /**
     * Puts the lock image on the slider and nudges it right and back three times as a hint.
     */
    public void setAnimationImage() {
        mThumbImage = ContextCompat.getDrawable(getContext(), R.drawable.ic_unlock_home);
        // Cancelling the running hint first stops two animators from writing mHint at once.
        if (mHintAnimator != null) {
            mHintAnimator.cancel();
        }
        // Each run goes 0 to 1 and back to 0; repeatCount 2 gives three nudges in all, starting
        // after half a second.
        mHintAnimator = ValueAnimator.ofFloat(0f, 1f, 0f);
        mHintAnimator.setDuration(1500);
        mHintAnimator.setStartDelay(500);
        mHintAnimator.setRepeatCount(2);
        mHintAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The nudge reaches up to half the slider size, for example 30 px for a 60 px
                // slider. During a drag it is held at zero so the slider follows only the finger.
                mHint = mDragging ? 0 : (Float) animation.getAnimatedValue() * getThumbSize() / 2;
                invalidate();
            }
        });
        mHintAnimator.start();
        invalidate();
    }

    private float getThumbSize() {
        // The slider is a circle as tall as the content area, so its diameter equals the content
        // height.
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private float getMaxOffset() {
        // Example: a 300 px wide, 60 px high view with no padding gives 240 px of travel. A view
        // narrower than the slider gives 0 instead of a negative value.
        return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight() - getThumbSize());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = getThumbSize();
        float radius = size / 2;
        // A corner radius of half the height makes the track's ends round.
        mTrack.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        canvas.drawRoundRect(mTrack, radius, radius, mTrackPaint);
        // Clamping keeps the hint from pushing the slider past the right end.
        float left = getPaddingLeft() + Math.min(mOffset + mHint, getMaxOffset());
        float top = getPaddingTop();
        canvas.drawCircle(left + radius, top + radius, radius, mThumbPaint);
        if (mThumbImage != null) {
            // The image sits inset by a quarter of the size on each side; a 60 px slider gets a 30
            // px image in its centre.
            int inset = (int) (size / 4);
            mThumbImage.setBounds((int) left + inset, (int) top + inset, (int) (left + size) - inset, (int) (top + size) - inset);
            mThumbImage.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the slider starts a drag.
                if (event.getX() > getPaddingLeft() + mOffset + getThumbSize()) {
                    return false;
                }
                // A touch during the spring-back stops that animation, so it cannot overwrite
                // mOffset while the finger drags.
                if (mBackAnimator != null) {
                    mBackAnimator.cancel();
                }
                mDragging = true;
                mHint = 0;
                mDownX = event.getX();
                mDownOffset = mOffset;
                // Stops a parent, such as a pager, from taking over the horizontal drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    // Example with 240 px of travel: a drag from offset 0 moved 300 px to the
                    // right stops at 240, and a drag to the left stops at 0.
                    mOffset = Math.max(0, Math.min(getMaxOffset(), mDownOffset + event.getX() - mDownX));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mDragging) {
                    return false;
                }
                mDragging = false;
                // Only ACTION_UP counts, so a cancelled gesture never unlocks. With 240 px of
                // travel the threshold is 216 px. The maxOffset check stops a zero-width track
                // from unlocking, since 0 >= 0.9 * 0 would hold.
                boolean unlocked = event.getActionMasked() == MotionEvent.ACTION_UP
                        && getMaxOffset() > 0 && mOffset >= UNLOCK_THRESHOLD * getMaxOffset();
                // The spring-back starts before the listener runs, so the slider returns to the
                // start even after an unlock.
                springBack();
                if (unlocked && mListener != null) {
                    mListener.onUnlock();
                }
                return true;
            default:
                return false;
        }
    }

    private void springBack() {
        mBackAnimator = ValueAnimator.ofFloat(mOffset, 0f);
        mBackAnimator.setDuration(250);
        mBackAnimator.setInterpolator(new DecelerateInterpolator());
        mBackAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mOffset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mBackAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the hint from redrawing a view that has left the window.
        if (mHintAnimator != null) {
            mHintAnimator.cancel();
        }
    }
}
