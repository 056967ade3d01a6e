/*
 * Shows a list of daily forecasts passed in through the fragment arguments. onCreateView inflates
 * the layout, marks the daily view in the shared Const flags and runs init. init reads the
 * "KEY_DAY" list and "KEY_TIMEZONE", builds the adapter and hides the list when there is no data.
 * When a temperature or distance setting changes, a new adapter is built with the current flags.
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
import valbedor.weather.forecast.models.Weather.DataDay;
import valbedor.weather.forecast.weather.Const;

import java.util.ArrayList;

public class WeatherListDayFragment extends BaseFragment {

    private View view;
    private ListView lvDay;
    private LinearLayout llBannerBottom;

    private AdapterWeatherRootList adapter;

    /**
     * Object-typed copy of the daily data that the adapter displays; refilled from
     * arrDataDayWeather by addAdsToList.
     */
    private ArrayList<Object> arrDataDay = new ArrayList<>();
    private ArrayList<DataDay> arrDataDayWeather = new ArrayList<>();
    private String mTimeZone;


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_list_day, container, false);
        // Sets global flags in Const that other code reads; countAds grows by one on every view
        // creation, including recreation after returning to this screen.
        Const.isDay = true;
        Const.countAds++;
        init();
        return view;
    }

    /**
     * Clears before copying, so running init again does not add the same days twice.
     */
    private void addAdsToList() {
        arrDataDay.clear();
        arrDataDay.addAll(arrDataDayWeather);
    }

    /**
     * Needs arguments holding a serializable ArrayList of DataDay under "KEY_DAY"; the unchecked
     * cast is not checked at runtime.
     */
    @SuppressWarnings("unchecked")
    private void init() {
        lvDay = (ListView) view.findViewById(R.id.lvDay);

        mainActivity.changeTitleToolbar(getResources().getString(R.string.title_daily_weather));
        mainActivity.changeToobarIcon(getResources().getDrawable(R.drawable.ic_back));
        Bundle bundle = getArguments();
        arrDataDayWeather = (ArrayList<DataDay>) bundle.getSerializable("KEY_DAY");
        addAdsToList();
        mTimeZone = bundle.getString("KEY_TIMEZONE");
        // The hourly slot is null and the daily list is passed, so the adapter presents days; the
        // three setting flags are fixed when the adapter is built.
        adapter = new AdapterWeatherRootList(getActivity(),
                null, arrDataDay, mTimeZone, Const.TAG_WeatherListDayFragment, isStatusTemperature(), isStatusDistance(), isStatusTimeFormat());
        lvDay.setAdapter(adapter);
        // With no days, the empty list is hidden and the activity background is reset to bg1.
        if (arrDataDay.size() == 0) {
            lvDay.setVisibility(View.GONE);
            mainActivity.setBackground(R.drawable.bg1);
        } else {
            lvDay.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateTemperature() {
        super.updateTemperature();
        // The flags are read only when an adapter is built, so a new adapter is needed for the
        // changed setting to be shown.
        adapter = new AdapterWeatherRootList(getActivity(),
                null, arrDataDay, mTimeZone, Const.TAG_WeatherListDayFragment, isStatusTemperature(), isStatusDistance(), isStatusTimeFormat());
        lvDay.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateDistance() {
        super.updateDistance();
       adapter = new AdapterWeatherRootList(getActivity(),
                null, arrDataDay, mTimeZone, Const.TAG_WeatherListDayFragment, isStatusTemperature(), isStatusDistance(), isStatusTimeFormat());
        lvDay.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
