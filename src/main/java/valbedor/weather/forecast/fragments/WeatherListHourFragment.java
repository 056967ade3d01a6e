/*
 * Shows hourly forecasts for one location from the fragment arguments. It mirrors the daily list
 * fragment: onCreateView sets Const.isHour, counts the visit and calls init, which reads
 * "KEY_HOURLY" and "KEY_TIMEZONE", copies the hours into an Object list and binds an adapter. Each
 * of the three setting observers rebuilds the adapter, so temperature, distance and time-format
 * changes all redraw the list with fresh flags.
 */
package valbedor.weather.forecast.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import valbedor.weather.forecast.R;
import valbedor.weather.forecast.adapters.AdapterWeatherRootList;
import valbedor.weather.forecast.models.Weather.DataHour;
import valbedor.weather.forecast.weather.Const;

import com.facebook.ads.AdView;

import java.util.ArrayList;

public class WeatherListHourFragment extends BaseFragment {

    private View view;
    private AdapterWeatherRootList adapter;
    private AdView adView;
    private LinearLayout llAdBannerHour;
    private LinearLayout llBannerBottom;
    private String mTimeZone;
    private ListView lvHourly;
    /**
     * Typed hourly data taken from the arguments; may be null if the arguments lack "KEY_HOURLY".
     */
    private ArrayList<DataHour> arrDataHour = new ArrayList<>();
    /**
     * Object-typed list the adapter actually displays; it is filled from arrDataHour.
     */
    private ArrayList<Object> arrHourly = new ArrayList<>();

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_list_hourly, container, false);
        // Global flags in Const: isHour marks the hourly screen as shown, and countAds increases
        // on every view creation.
        Const.isHour = true;
        Const.countAds++;
        init();
        return view;
    }

    /**
     * When arrDataHour is null, the previous contents are kept and nothing is copied, which avoids
     * a NullPointerException from addAll.
     */
    private void addAdsToList() {
        if (arrDataHour != null) {
            arrHourly.clear();
            arrHourly.addAll(arrDataHour);
        }
    }


    /**
     * The cast to ArrayList of DataHour is not checked at runtime, so wrong element types fail
     * only when the items are used.
     */
    @SuppressWarnings("unchecked")
    private void init() {
        lvHourly = (ListView) view.findViewById(R.id.lvHour);
        mainActivity.changeTitleToolbar(getResources().getString(R.string.title_hourly_weather));
        mainActivity.changeToobarIcon(getResources().getDrawable(R.drawable.ic_back));
        Bundle bundle = getArguments();
        arrDataHour = (ArrayList<DataHour>) bundle.getSerializable("KEY_HOURLY");
        addAdsToList();
        mTimeZone = bundle.getString("KEY_TIMEZONE");
        // The hourly list goes in the first slot and null in the daily slot, the reverse of the
        // daily fragment, so the adapter shows hours.
        adapter = new AdapterWeatherRootList(getActivity(),
                arrHourly, null, mTimeZone, Const.TAG_WeartherListHourFragment, isStatusTemperature(), isStatusDistance(), isStatusTimeFormat());
        lvHourly.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Hides the list and resets the activity background to bg1 when no hours were supplied,
        // for example with an empty or missing argument list.
        if (arrHourly.size() == 0) {
            lvHourly.setVisibility(View.GONE);
            mainActivity.setBackground(R.drawable.bg1);
        } else {
            lvHourly.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateTemperature() {
        super.updateTemperature();
        // A new adapter is created because the settings are read only when it is constructed; the
        // data list itself is reused unchanged.
        adapter = new AdapterWeatherRootList(getActivity(),
                arrHourly, null, mTimeZone, Const.TAG_WeartherListHourFragment, isStatusTemperature(), isStatusDistance(), isStatusTimeFormat());
        lvHourly.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateDistance() {
        super.updateDistance();
        adapter = new AdapterWeatherRootList(getActivity(),
                arrHourly, null, mTimeZone, Const.TAG_WeartherListHourFragment, isStatusTemperature(), isStatusDistance(), isStatusTimeFormat());
        lvHourly.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Unlike the daily fragment, this screen also responds to time-format changes, since hourly
     * rows show clock times.
     */
    @Override
    public void updateTimeFormat() {
        super.updateTimeFormat();
        adapter = new AdapterWeatherRootList(getActivity(),
                arrHourly, null, mTimeZone, Const.TAG_WeartherListHourFragment, isStatusTemperature(), isStatusDistance(), isStatusTimeFormat());
        lvHourly.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


}
