/*
 * Keeps a ViewPager's position away from its first and last pages and passes page events on to one
 * outside listener, with positions shifted down by one. onPageSelected does two things: it queues
 * a delayed jump that moves an edge page to its inner counterpart, and it reports the selection to
 * the listener at once. Scroll offsets go out with the same shift, and scroll-state changes go out
 * unchanged. The outside listener and the pager's adapter count are read when each event arrives,
 * not stored.
 */
package valbedor.weather.forecast.weather.customview;

import android.support.v4.view.ViewPager;

import valbedor.weather.forecast.adapters.AdapterPagerWeather;
import valbedor.weather.forecast.models.Location.Address;

import java.util.ArrayList;

public class CircularViewPagerHandler implements ViewPager.OnPageChangeListener {
    
    /**
     * Delay in milliseconds before an edge page is swapped for its inner counterpart.
     */
    public static final int SET_ITEM_DELAY = 300;
    private AdapterPagerWeather adapterPagerWeather;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    
    public CircularViewPagerHandler(ViewPager viewPager, AdapterPagerWeather adapterPagerWeather, ArrayList<Address> addressList) {
        mViewPager = viewPager;
        this.adapterPagerWeather = adapterPagerWeather;
    }
    
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }
    
    @Override
    public void onPageSelected(final int position) {
        handleSetCurrentItemWithDelay(position);
        invokeOnPageSelected(position);
    }
    
    private void handleSetCurrentItemWithDelay(final int position) {
        // The jump runs later on the pager's message queue, not inside the selection callback.
        mViewPager.postDelayed(new Runnable() { @Override public void run() { handleSetCurrentItem(position); } }, SET_ITEM_DELAY);
    }
    
    private void handleSetCurrentItem(final int position) {
        // Example with a count of 5 (indices 0 to 4): selecting 0 jumps to 3, selecting 4 jumps to
        // 1, and indices 1 to 3 stay put. The jump does not animate.
        final int lastPosition = mViewPager.getAdapter().getCount() - 1;
        if (position == 0) {
            mViewPager.setCurrentItem(lastPosition - 1, false);
        } else if (position == lastPosition) {
            mViewPager.setCurrentItem(1, false);
        }
        // Receives the index that was selected, even when that index is an edge page that was just
        // left.
        adapterPagerWeather.loadData(position);
    }
    
    //---- Pass through methods
    
    private void invokeOnPageSelected(final int position) {
        if (mListener != null) {
            // Subtracts one, so index 1 is reported as 0. Events are dropped when no listener is
            // set.
            mListener.onPageSelected(position - 1);
        }
    }
    
    @Override
    public void onPageScrollStateChanged(final int state) {
        invokeOnPageScrollStateChanged(state);
    }
    
    private void invokeOnPageScrollStateChanged(final int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
    
    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        invokeOnPageScrolled(position, positionOffset, positionOffsetPixels);
    }
    
    private void invokeOnPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        if (mListener != null) {
            // Uses the same one-lower shift as onPageSelected.
            mListener.onPageScrolled(position - 1, positionOffset, positionOffsetPixels);
        }
    }
    
}
