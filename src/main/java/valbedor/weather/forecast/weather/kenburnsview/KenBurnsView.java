/*
 * Moves a matrix-scaled ImageView through a chain of Transitions over its drawable. mViewportRect
 * follows the view size minus padding, and mDrawableRect follows the drawable's intrinsic size.
 * Any change to either calls restart, which drops the current Transition. onDraw builds the image
 * matrix from the current Transition's rect at the elapsed time. When that Transition ends, it
 * fetches the next one and keeps invalidating, so the animation runs only while both rects are
 * non-empty.
 */
package valbedor.weather.forecast.weather.kenburnsview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import java.util.Random;

/**
 * ImageView that slowly pans and zooms over its drawable. Each Transition comes from the
 * TransitionGenerator and starts where the previous one ended.
 */
public class KenBurnsView extends ImageView {

    private final Matrix mMatrix = new Matrix();
    private final RectF mViewportRect = new RectF();
    private final RectF mDrawableRect = new RectF();
    /**
     * RandomTransitionGenerator remembers its last Transition, so each new one can start where the
     * previous one stopped.
     */
    private TransitionGenerator mTransitionGenerator = new RandomTransitionGenerator();
    private Transition mCurrentTrans;
    /**
     * mElapsedTime adds up the frame-to-frame differences in uptimeMillis measured from
     * mLastFrameTime, so it counts only time spent drawing frames.
     */
    private long mElapsedTime;
    private long mLastFrameTime;

    public KenBurnsView(Context context) {
        this(context, null);
    }

    public KenBurnsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type lets setImageMatrix in onDraw decide the whole placement of the image.
        super.setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        handleImageChange();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        handleImageChange();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The viewport starts at the origin and has only the content size; padding is subtracted
        // from each side.
        mViewportRect.set(0, 0, w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        restart();
    }

    /**
     * A new drawable starts the movement over from its own bounds.
     */
    private void handleImageChange() {
        // ImageView's constructor sets android:src before this class's fields exist.
        if (mDrawableRect == null) {
            return;
        }
        Drawable d = getDrawable();
        // A drawable with no intrinsic size, such as a colour, leaves the rect empty, and then no
        // Transition is started.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            mDrawableRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        } else {
            mDrawableRect.setEmpty();
        }
        restart();
    }

    private void restart() {
        // Clearing the Transition even when none can start keeps onDraw from using one built for
        // an old size or drawable.
        mCurrentTrans = null;
        if (!mViewportRect.isEmpty() && !mDrawableRect.isEmpty()) {
            startNewTransition();
        }
    }

    private void startNewTransition() {
        mCurrentTrans = mTransitionGenerator.generateNextTransition(mDrawableRect, mViewportRect);
        mElapsedTime = 0;
        mLastFrameTime = SystemClock.uptimeMillis();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // If any condition fails, no invalidation is posted, so the frame loop stops until a new
        // size or drawable restarts it.
        if (getDrawable() != null && !mViewportRect.isEmpty() && !mDrawableRect.isEmpty()) {
            if (mCurrentTrans == null) {
                startNewTransition();
            }
            long now = SystemClock.uptimeMillis();
            mElapsedTime += now - mLastFrameTime;
            mLastFrameTime = now;
            RectF rect = mCurrentTrans.getInterpolatedRect(mElapsedTime);
            // Scale so the rect fills the viewport, then move the rect's corner to the origin.
            float scale = Math.max(mViewportRect.width() / rect.width(), mViewportRect.height() / rect.height());
            // Translating before scaling means the rect's top-left corner lands at the view's
            // origin.
            mMatrix.setTranslate(-rect.left, -rect.top);
            mMatrix.postScale(scale, scale);
            setImageMatrix(mMatrix);
            // The next Transition starts from this one's destiny rect, so the motion goes on
            // without a jump.
            if (mElapsedTime >= mCurrentTrans.getDuration()) {
                startNewTransition();
            }
            // Asks for the next frame at display rate; onDraw is what keeps the animation running.
            postInvalidateOnAnimation();
        }
        super.onDraw(canvas);
    }

    /**
     * Picks random crops of the drawable with the viewport's aspect ratio, between 75% and 100%
     * of the largest such crop, each reached in TRANSITION_DURATION ms.
     */
    private static class RandomTransitionGenerator implements TransitionGenerator {

        private static final long TRANSITION_DURATION = 10000;
        private static final float MIN_RECT_FACTOR = 0.75f;
        private final Random mRandom = new Random();
        private Transition mLastGenTrans;
        private RectF mLastDrawableBounds;

        /**
         * Builds each Transition from a source rect and a new random destiny rect of the
         * viewport's shape, and remembers the drawable bounds it used.
         */
        @Override
        public Transition generateNextTransition(RectF drawableBounds, RectF viewport) {
            RectF srcRect;
            // A new drawable, or a viewport of another shape, starts from a fresh rect.
            if (mLastGenTrans == null || !drawableBounds.equals(mLastDrawableBounds)
                    || !MathUtils.haveSameAspectRatio(mLastGenTrans.getDestinyRect(), viewport)) {
                srcRect = generateRandomRect(drawableBounds, viewport);
            } else {
                // The previous destiny rect object becomes the new source as it is, with no copy.
                srcRect = mLastGenTrans.getDestinyRect();
            }
            RectF dstRect = generateRandomRect(drawableBounds, viewport);
            mLastGenTrans = new Transition(srcRect, dstRect, TRANSITION_DURATION, new AccelerateDecelerateInterpolator());
            // Kept as a copy, so a later change to the caller's rect is still seen as a new
            // drawable.
            mLastDrawableBounds = new RectF(drawableBounds);
            return mLastGenTrans;
        }

        private RectF generateRandomRect(RectF drawableBounds, RectF viewport) {
            float drawableRatio = MathUtils.getRectRatio(drawableBounds);
            float viewportRatio = MathUtils.getRectRatio(viewport);
            RectF maxCrop;
            // The largest crop with the viewport's ratio. Example: a 2000 x 1000 drawable with a
            // viewport ratio of 0.5625 gives a 562.5 x 1000 crop; a narrower drawable keeps its
            // full width instead.
            if (drawableRatio > viewportRatio) {
                float w = drawableBounds.height() * viewportRatio;
                maxCrop = new RectF(0, 0, w, drawableBounds.height());
            } else {
                float h = drawableBounds.width() / viewportRatio;
                maxCrop = new RectF(0, 0, drawableBounds.width(), h);
            }
            // The random factor lies between 0.75 and 1 and is passed through MathUtils.truncate
            // with 2, so one crop varies from about three quarters of the largest size to nearly
            // all of it.
            float factor = MathUtils.truncate(MIN_RECT_FACTOR + mRandom.nextFloat() * (1 - MIN_RECT_FACTOR), 2);
            float width = factor * maxCrop.width();
            float height = factor * maxCrop.height();
            // A random position that keeps the crop inside the drawable. In the example above, a
            // factor of 0.83 gives a 466.875 px wide crop whose left edge falls anywhere from 0 up
            // to 1533.125.
            float left = mRandom.nextFloat() * (drawableBounds.width() - width);
            float top = mRandom.nextFloat() * (drawableBounds.height() - height);
            return new RectF(left, top, left + width, top + height);
        }
    }
}
