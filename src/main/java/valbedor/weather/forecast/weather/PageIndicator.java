/*
 * Contract for a pager indicator that is itself a page-change listener, binds to a ViewPager,
 * optionally at a starting page, and accepts a separate listener.
 */
package valbedor.weather.forecast.weather;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    public void setViewPager(ViewPager view);
    public void setViewPager(ViewPager view, int initialPosition);
    public void setCurrentItem(int item);
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
    public void notifyDataSetChanged();
}
