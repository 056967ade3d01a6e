/*
 * Pages weather fragments for the saved addresses in a looping pager. With more than one address
 * it puts a copy of the last address before the first and a copy of the first address after the
 * last, so getCount is size + 2. registeredFragments caches one HomeFragment per page. getItem
 * creates each fragment lazily, and loadData reloads only fragments that are already cached.
 */
package valbedor.weather.forecast.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import valbedor.weather.forecast.fragments.HomeFragment;
import valbedor.weather.forecast.models.Location.Address;

import java.util.ArrayList;

public class AdapterPagerWeather extends FragmentStatePagerAdapter {

    private ArrayList<Address> arrAddress = new ArrayList<>();
    private boolean reloadAd = true;

    /**
     * Keyed by pager position, not by address index. initPagerFragments fills every page slot with
     * null so that getItem can tell which pages still need a fragment.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public AdapterPagerWeather(FragmentManager fm, ArrayList<Address> arrAddress) {
        super(fm);
        this.arrAddress = arrAddress;
        if (this.arrAddress == null) {
            this.arrAddress = new ArrayList<>();
        }
        initPagerFragments();
    }

    private void initPagerFragments() {
        registeredFragments.clear();
        int itemsSize = this.arrAddress.size();
        for (int i = 0; i < (itemsSize > 1 ? itemsSize + 2 : itemsSize); i++)
            registeredFragments.put(i, null);
    }

    @Override
    public Fragment getItem(int position) {
        // Maps a page to an address. With three addresses, page 0 shows address 2, pages 1 to 3
        // show addresses 0 to 2, and page 4 shows address 0. With one address getCount is 1, and
        // page 0 maps to address 0.
        int positionItem = -1;
        int itemSize = arrAddress.size();
        if (position == 0) {
            positionItem = itemSize - 1;
        } else if (position == itemSize + 1) {
            positionItem = 0;
        } else {
            positionItem = position - 1;
        }
        if (registeredFragments.get(position) == null) {
            // Only page 1 is created with false; every other page, including both end copies, gets
            // true.
            registeredFragments.put(position, HomeFragment.newIntances(arrAddress.get(positionItem), position == 1 ? false : true));

        }
        return registeredFragments.get(position);
    }

    @Override
    public int getCount() {
        int itemsSize = arrAddress.size();
        return itemsSize > 1 ? itemsSize + 2:itemsSize ;
    }

    /**
     * Reloads only real pages whose fragment already exists; the two end copies are skipped. With
     * one address, page 0 is its only page and is reloaded. Only the first address passes true.
     */
    public void loadData(int position) {
        int positionItem = -1;
        int itemSize = arrAddress.size();
        boolean reLoadData = true;
        if (position == 0) {
            positionItem = itemSize - 1;
            reLoadData = itemSize == 1;
        } else if (position == itemSize + 1) {
            positionItem = 0;
            reLoadData = false;
        } else {
            positionItem = position - 1;
            reLoadData = true;
        }
        if (registeredFragments.get(position) != null && reLoadData) {
            HomeFragment homeFragment = ((HomeFragment) registeredFragments.get(position));
             if(positionItem == 0){
                homeFragment.reLoadData(arrAddress.get(positionItem), true);
            }else {
                 homeFragment.reLoadData(arrAddress.get(positionItem), false);
            }
        }
    }

    /**
     * Counts the addresses without the two extra end pages.
     */
    public int getRealCount(){
        return arrAddress == null? 0 : arrAddress.size();
    }
}
