/*
 * Draws one dot per page and fills the one for the current page. The dot count and the mapping
 * from pager page to dot both come from the adapter. With the circular adapter, the count is
 * getRealCount and getDot shifts the page by one. mCurrentPage is updated by onPageSelected and
 * setCurrentItem, and every pager event is then passed to the outside listener. Measurement and
 * drawing share one layout rule: dots two radii wide with one radius between them.
 */
package valbedor.weather.forecast.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import valbedor.weather.forecast.adapters.AdapterPagerWeather;

/**
 * A row of dots, one per page of the ViewPager, the current page filled. It listens to the pager
 * itself and passes every pager event on to the listener set with setOnPageChangeListener.
 * For the circular AdapterPagerWeather only the real pages get a dot: pager page 0 and the last
 * page are the copies of the last and first address.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 3 dp in pixels; at density 2 the radius is 6 px.
        mRadius = 3 * getResources().getDisplayMetrics().density;
        mPaintPage.setStyle(Paint.Style.FILL);
        // The other dots are translucent white; the current one, painted with mPaintFill, is
        // opaque white.
        mPaintPage.setColor(Color.argb(0x66, 0xFF, 0xFF, 0xFF));
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(Color.WHITE);
    }

    public void setRadius(float radius) {
        mRadius = radius;
        // requestLayout is needed because the measured width and height both depend on the radius.
        requestLayout();
        invalidate();
    }

    /**
     * Number of dots: the real count for the circular adapter, the page count otherwise.
     */
    private int getDotCount() {
        // Zero until a pager with an adapter is set, so measuring and drawing before setViewPager
        // produce an empty view.
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter instanceof AdapterPagerWeather) {
            return ((AdapterPagerWeather) adapter).getRealCount();
        }
        return adapter.getCount();
    }

    /**
     * Dot of a pager page. With the circular adapter and more than one address, page 0 is the
     * last dot and page count + 1 the first.
     */
    private int getDot(int page) {
        int count = getDotCount();
        if (mViewPager.getAdapter() instanceof AdapterPagerWeather && count > 1) {
            // Example with 3 real pages: page 0 gives (0 - 1 + 3) % 3 = 2, the last dot; page 1
            // gives dot 0; page 4, the copy of the first page, gives (4 - 1 + 3) % 3 = 0.
            return (page - 1 + count) % count;
        }
        return page;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getDotCount();
        if (count == 0) {
            return;
        }
        // Dots are 2 radii wide with one radius between them, centred in the view.
        float step = 3 * mRadius;
        // Example with 3 dots and a 6 px radius: width 36 + 12 = 48 px and a step of 18 px between
        // centres.
        float width = count * 2 * mRadius + (count - 1) * mRadius;
        // Left padding plus half the free space gives the first dot's left edge; adding one radius
        // moves to its centre.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - width) / 2f + mRadius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Converts the pager page into a dot index here, so the stored page is always the pager's
        // own index.
        int current = getDot(mCurrentPage);
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, mRadius, i == current ? mPaintFill : mPaintPage);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getDotCount();
        // Example with 3 dots, a 6 px radius and no padding: ceil(36 + 12) + 1 = 49 px wide and
        // ceil(12) + 1 = 13 px high; resolveSize then applies the parent's limits.
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
                + Math.max(0, count - 1) * mRadius) + 1;
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * mRadius) + 1;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Detaches from the previous pager so its page events stop moving these dots.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        // Starts from the pager's current page, so the right dot is filled before any event
        // arrives.
        mCurrentPage = mViewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // The dot count may have changed, and that changes the measured width, so both layout and
        // drawing are redone.
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Scrolling only passes the event on; the dots change only when a page is selected.
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Stores the pager index and redraws before the outside listener hears of the change.
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
