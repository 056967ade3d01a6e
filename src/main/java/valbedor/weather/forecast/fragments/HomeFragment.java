/*
 * Shows the weather for one saved address on a pull-to-refresh page, alongside banner,
 * interstitial and native ads. The host calls reLoadData with an address, which either draws a
 * recent DataCache entry through updateUI or calls request. request hands the coordinates to
 * GetWeatherDataHelper, whose result comes back through onSuccess, onError, onFailure or
 * onErrorResponse, and onSuccess caches the parsed entity before drawing it. updateUI keeps
 * mCurrently, dataDay, mTimezone and the hour and day lists, which the unit and time-format
 * handlers and the list screens reuse without a new request. onCreateView must run first, since
 * init binds every view these methods write to.
 */
package valbedor.weather.forecast.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import valbedor.weather.forecast.R;
import valbedor.weather.forecast.activities.APVA_const;
import valbedor.weather.forecast.adapters.AdapterWeatherDay;
import valbedor.weather.forecast.adapters.AdapterWeatherHour;
import valbedor.weather.forecast.database.DataCache;
import valbedor.weather.forecast.database.Preference;
import valbedor.weather.forecast.database.PreferenceHelper;
import valbedor.weather.forecast.models.Location.Address;
import valbedor.weather.forecast.models.Weather.Currently;
import valbedor.weather.forecast.models.Weather.DataDay;
import valbedor.weather.forecast.models.Weather.DataHour;
import valbedor.weather.forecast.models.Weather.WeatherEntity;
import valbedor.weather.forecast.models.WeatherUpdate;
import valbedor.weather.forecast.network.GetWeatherDataHelper;
import valbedor.weather.forecast.network.TaskType;
import valbedor.weather.forecast.utility.DebugLog;
import valbedor.weather.forecast.utility.UtilsLib;
import valbedor.weather.forecast.utils.Utils;
import valbedor.weather.forecast.weather.Const;
import valbedor.weather.forecast.weather.OnMenuClickListener;
import valbedor.weather.forecast.weather.OnMenuTouchListener;

import com.android.volley.VolleyError;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnMenuClickListener, OnMenuTouchListener {
    /**
     * Static, so every HomeFragment shares this list and it outlives each instance.
     * setRemoveLocation adds formatted addresses to it, and reLoadData drops one occurrence of an
     * address when it draws that address from cache.
     */
    private static List<String> locationToRefresh = new ArrayList<>();

    private ImageView ivPrecipType, ivWeatherHome, ivShareHome, ivRateHome;
    private LinearLayout  llNativeHome, llHomeWeather;
    private TextView tvTemperrature, tvTypeTemperrature, tvSummary, tvHumidityHome, tvPrecipitationHome, tvPressureHome;

    private TextView tvWind, tvSpeed, tvWindSpeed, tvMaxTemperature, tvMinTemperature, tvSunsetHome;
    private TextView tvDate, tvSunriseHome, tvHour, tvTypeTime, tvWindchillHome, tvCloudCoverHome, tvDewPointHome;
    private AdapterWeatherDay dayAdapter;
    private AdapterWeatherHour hourAdapter;
    private AdView banner_adView;
    private InterstitialAd interstitialAd;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    private NativeAd nativeAd, nativeAd1;
    private LinearLayout llNativeAdView, llAdBannerBottom,llNativeBottom, llNativeAdTwo;
    private LinearLayout ll_fb_native, llAddToLocation;
    private ScrollView scrollWeather, scrollPageAds;
    private RecyclerView recyclerViewDay, recyclerViewHour;
    /**
     * Starts empty, so the size checks in onClick refuse to open a list screen until updateUI
     * replaces this with the entity's daily list.
     */
    private ArrayList<DataDay> arrDataDay = new ArrayList<>();
    private ArrayList<DataHour> arrDataHour = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    private Calendar calendar = Calendar.getInstance();
    private Context mContext;
    private View view;
    /**
     * Null until the first updateUI; updateTimeFormat relies on this to do nothing before any data
     * has been drawn.
     */
    private String mTimezone;
    private RelativeLayout llAdview;

    private LinearLayout nativeAdContainer;
    private LinearLayout nativeAdContainer1;

    /**
     * Today's entry, index 0 of the daily list, kept so updateTemperature can redraw the min and
     * max without the entity.
     */
    private DataDay dataDay = new DataDay();
    /**
     * Set to the current time in reLoadData and compared there with the cached entry's time to
     * decide whether to reload.
     */
    private long longInMillis = 0;
    private Address mAddress = new Address();
    private Currently mCurrently = new Currently();
    private ProgressDialog progressDialog;
    /**
     * Set by reLoadData on every page switch; when true, updateUI also saves the drawn entity to
     * shared preferences.
     */
    private boolean isPageFirst;
    /**
     * Registered in onCreateView for the once-a-minute time tick and unregistered in onDestroy, so
     * the clock text follows real time.
     */
    private BroadcastReceiver receiverClock = new ClockReceiver();
    private WeatherEntity weatherEntity = new WeatherEntity();
    private GetWeatherDataHelper getWeatherDataHelper;
    /**
     * Kept as a single instance so updateUI can remove it before adding it again, and repeated
     * draws never stack copies on the view tree observer.
     */
    private ScrollRefreshToggleLater scrollRefreshToggleLater = new ScrollRefreshToggleLater();

    /**
     * Starts loading the next AdMob interstitial; it runs once at setup and again from onAdClosed,
     * so after each close a fresh ad begins loading.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Puts the load flag and the address into the arguments, which Android keeps when it
     * re-creates the fragment. onCreateView reads the address back under the same key, so the two
     * keys must match, and the address must be Serializable for putSerializable.
     */
    public static HomeFragment newIntances(Address address, boolean isLoadData) {
        HomeFragment f = new HomeFragment();
        Bundle b = new Bundle();
        b.putBoolean("Load", isLoadData);
        b.putSerializable("Address", address);
        f.setArguments(b);
        return f;
    }

    /**
     * Dismisses the dialog only while it is showing and then drops the reference, so the several
     * result callbacks can all call this and only the first has any effect.
     */
    private void closeLoadingView() {

        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in view, because init and the native ad callbacks search it
        // for their views.
        view = inflater.inflate(R.layout.fragment_home, container, false);

        // The banner comes from the Facebook SDK but is gated by the same isActive_adMob flag as
        // the AdMob interstitial; with the flag off, the banner container stays empty.
        if (APVA_const.isActive_adMob) {
            banner_adView = new AdView(getContext(), APVA_const.FB_BANNER_PUB_ID, AdSize.BANNER_HEIGHT_50);
            // Find the Ad Container
            LinearLayout adContainer = (LinearLayout) view.findViewById(R.id.banner_container);
            // Add the ad view to the layout
            adContainer.addView(banner_adView);
            banner_adView.loadAd();
        }

        // The AdMob interstitial object is created even when the flag is off, so onClick and
        // onTouch can call isLoaded on it without a null check; with the flag off it never loads
        // and is never shown.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getContext());
        if (APVA_const.isActive_adMob) {
            try {
                mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_2));
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        requestNewInterstitial();
                    }
                });
                // The first load starts here; the listener above keeps one loading after each
                // close, so a tap on the hour list usually finds an ad ready.
                requestNewInterstitial();
            } catch (Exception e) {
            }
        }

        // Same pattern for the Facebook interstitial: always created, loaded only with the flag
        // set, and reloaded after each dismissal so the day-list taps can find a loaded ad.
        interstitialAd = new InterstitialAd(getContext(), APVA_const.FB_INTRESTITIAL_AD_PUB_ID);
        if (APVA_const.isActive_adMob) {
            try {
                // Set listeners for the Interstitial Ad
                interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Load the next ad once this one is dismissed
                        interstitialAd.loadAd();
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                });
                interstitialAd.loadAd();
            } catch (Exception e) {
            }

            // Both native ads are requested here; each fills its own container later,
            // asynchronously, in its onAdLoaded callback.
            if (APVA_const.isActive_adMob) {
                showFBNativeAd();
                showFBNativeAd1();
            }
        }

        // init has to run before the lock-view check below and before reLoadData is ever called,
        // because it binds the views and installs the swipe and scroll listeners those methods
        // use.
        init();

        // The host's lock view is hidden only when more than three addresses are saved; with
        // exactly three, fewer, or none stored it is shown. reLoadData repeats this check on every
        // page switch.
        if (Preference.getAndress(getContext()) != null && Preference.getAndress(getContext()).size() > 3) {
            mainActivity.getTvLockHome().setVisibility(View.GONE);
        } else {
            mainActivity.getTvLockHome().setVisibility(View.VISIBLE);
        }
        // This address is the page's default until reLoadData replaces it.
        mAddress = (Address) getArguments().getSerializable("Address");
        getWeatherDataHelper = new GetWeatherDataHelper(this);
        // The receiver is registered on the context, not on the view, so it has to be paired with
        // the unregister call in onDestroy.
        getContext().registerReceiver(receiverClock, new IntentFilter(Intent.ACTION_TIME_TICK));

        return view;

    }



    /**
     * Adds each given address to the shared list and keeps duplicates; an address added twice
     * needs two cache draws in reLoadData before it leaves the list.
     */
    public static void setRemoveLocation(String... location) {
        for (String add : location) {
            locationToRefresh.add(add);
        }
    }

    /**
     * Switches this page to a new address. An address flagged as an ad page shows only the ad
     * layout and draws no weather. Any other address shows cached data when it is recent enough,
     * or else the result of a new request.
     */
    @SuppressLint("WrongConstant")
    public void reLoadData(Address address, boolean isPageFirst) {
        mAddress = address;
        this.isPageFirst = isPageFirst;
        boolean isAddView = mAddress.isAdView();
        assert mainActivity != null;
        if (Preference.getAndress(getContext()) != null && Preference.getAndress(getContext()).size() > 3) {
            mainActivity.getTvLockHome().setVisibility(View.GONE);
        } else {
            mainActivity.getTvLockHome().setVisibility(View.VISIBLE);
        }

        mainActivity.setTitleToolbar(mAddress.getFormatted_address());
        if (isAddView) {
            llHomeWeather.setVisibility(View.GONE);
            llAdview.setVisibility(View.VISIBLE);
            // Each branch resets its own scroll view to the top, so a page switch never opens
            // halfway down.
            scrollPageAds.fullScroll(ScrollView.FOCUS_UP);


        } else {
            llHomeWeather.setVisibility(View.VISIBLE);
            llAdview.setVisibility(View.GONE);

            scrollWeather.fullScroll(ScrollView.FOCUS_UP);
            // Stays null when the lookup throws or the cached value is of another type, and that
            // case falls through to a fresh request below.
            WeatherUpdate weatherInDb = null;
            try {
                weatherInDb = (WeatherUpdate) DataCache.getInstance().get(mAddress.getFormatted_address());
            } catch (Exception e) {

            }

            longInMillis = System.currentTimeMillis();
            // A cached entry is drawn without a network request unless it is more than 30 minutes
            // old; because the test is strict, an entry exactly 30 minutes old
            // is still used. A missing entry always triggers a request.
            if (weatherInDb != null) {
                // cached data older than 30 minutes is requested again
                if ((longInMillis - weatherInDb.getTime()) > Const.TIME_RELOAD_DATA_WEATHER) {
                    // reloadData
                    request();
                } else {

                    // The background is set from the cached icon here, and updateUI sets it once
                    // more from the same icon.
                    mainActivity.setBackGroundHomeWeather(Utils.getBackground(weatherInDb.getWeatherData().getCurrently().getIcon()));
                    updateUI(weatherInDb.getWeatherData());

                    // List.remove drops only the first occurrence; the contains check guards the
                    // call and does not change the result.
                    if (locationToRefresh.contains(mAddress.getFormatted_address())) {
                        locationToRefresh.remove(mAddress.getFormatted_address());
                    }
                }
            } else {
                request();
            }
        }
    }

    /**
     * This starts a weather download for mAddress. Without coordinates it only switches the
     * refresh spinner off and returns.
     */
    private void request() {
        if (mAddress == null || mAddress.getGeometry() == null || mAddress.getGeometry().getLocation() == null) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        // The coordinates are read once and passed to the helper latitude first.
        double longitude = mAddress.getGeometry().getLocation().getLng();
        double latitude = mAddress.getGeometry().getLocation().getLat();

        try {
            if (Utils.isNetworkConnected(getContext())) {

                // Stays 0 when nothing is cached for this address or the lookup throws. Otherwise
                // it carries the updated time that onSuccess stamped on the stored entity.
                long lastUpdated = 0;
                try {
                    lastUpdated = ((WeatherUpdate) DataCache.getInstance().get(mAddress.getFormatted_address())).getWeatherData().getUpdatedTime();
                } catch (Exception e) {

                }

                // The dialog opened here is closed by Utils.dismissCurrentDialog in onSuccess,
                // onError and onFailure.
                Utils.showProgress(getContext(), getContext().getString(R.string.alert_loading_data));
                getWeatherDataHelper.getWeatherData(latitude, longitude, lastUpdated);
            } else {
                // When offline, the generic background replaces the weather one and the spinner
                // stops, so the toast is shown instead of an endless refresh.
                mainActivity.setBackGroundHomeWeather(R.drawable.bg1);
                swipeRefreshLayout.setRefreshing(false);
                UtilsLib.showToast(getContext(), getContext().getString(R.string.network));
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void onRefresh() {
        // The spinner is switched on before request is called, because request itself only ever
        // switches it off, on its early-return and offline paths, or later through the result
        // callbacks.
        swipeRefreshLayout.setRefreshing(true);
        request();
        mainActivity.clickLocation(true);
    }

    /**
     * Requests the first native ad. When it loads, onAdLoaded inflates the ad_unit layout into
     * ll_native_ad_container and fills the title, social text, body, button, icon and media. It
     * then adds the AdChoices icon and registers the title and button as clickable. Errors are
     * ignored, so the container simply stays empty.
     */
    public void showFBNativeAd() {
        nativeAd = new NativeAd(getContext(), APVA_const.FB_NATIVE_PUB_ID);
        // Set a listener to get notified when the ad was loaded.
        nativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Clears any earlier registration before the ad is bound again. The container is
                // looked up on the fragment root only at load time, and each load appends a new
                // ad_unit rather than replacing the old one.
                if (nativeAd.isAdLoaded()) {
                    nativeAd.unregisterView();
                }
                // populate the Native Ad Template with the data
                nativeAdContainer = (LinearLayout) view.findViewById(R.id.ll_native_ad_container);
                LayoutInflater inflater = LayoutInflater.from(getContext());

                // Add the Native Ad View to the ad container
                LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.ad_unit, nativeAdContainer, false);
                nativeAdContainer.addView(adView);

                // Set the Text.
                ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

                // Setting the Text
                nativeAdTitle.setText(nativeAd.getAdTitle());

                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdBody.setText(nativeAd.getAdBody());
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

                // Download and display the ad icon.
                NativeAd.Image adIcon = nativeAd.getAdIcon();
                NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

                // Download and display the cover image.
                nativeAdMedia.setNativeAd(nativeAd);

                // Add the AdChoices icon
                LinearLayout adChoicesContainer = (LinearLayout) view.findViewById(R.id.ad_choices_container);
                // The AdChoices container is looked up on the whole fragment view, not inside the
                // inflated ad_unit.
                AdChoicesView adChoicesView = new AdChoicesView(getContext(), nativeAd, true);
                adChoicesContainer.addView(adChoicesView);

                // Register the Title and CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                // Registering the container with this list limits ad clicks to the title and the
                // call-to-action button.
                nativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        // Request an ad
        nativeAd.loadAd();
    }

    /**
     * Same flow as showFBNativeAd for the second native ad, but bound to native_ad_container and
     * to its own NativeAd field, so the two ads keep separate state.
     */
    public void showFBNativeAd1() {
        nativeAd1 = new NativeAd(getContext(), APVA_const.FB_NATIVE_PUB_ID);
        // Set a listener to get notified when the ad was loaded.
        nativeAd1.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (nativeAd1.isAdLoaded()) {
                    nativeAd1.unregisterView();
                }
                // populate the Native Ad Template with the data
                nativeAdContainer1 = (LinearLayout) view.findViewById(R.id.native_ad_container);
                LayoutInflater inflater = LayoutInflater.from(getContext());

                // Add the Native Ad View to the ad container
                LinearLayout adView1 = (LinearLayout) inflater.inflate(R.layout.ad_unit, nativeAdContainer1, false);
                nativeAdContainer1.addView(adView1);

                // Set the Text.
                ImageView nativeAdIcon = (ImageView) adView1.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) adView1.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = (MediaView) adView1.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = (TextView) adView1.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = (TextView) adView1.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = (Button) adView1.findViewById(R.id.native_ad_call_to_action);

                // Setting the Text
                nativeAdTitle.setText(nativeAd1.getAdTitle());

                nativeAdSocialContext.setText(nativeAd1.getAdSocialContext());
                nativeAdBody.setText(nativeAd1.getAdBody());
                nativeAdCallToAction.setText(nativeAd1.getAdCallToAction());

                // Download and display the ad icon.
                NativeAd.Image adIcon = nativeAd1.getAdIcon();
                NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

                // Download and display the cover image.
                nativeAdMedia.setNativeAd(nativeAd1);

                // Add the AdChoices icon
                LinearLayout adChoicesContainer = (LinearLayout) view.findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(getContext(), nativeAd1, true);
                adChoicesContainer.addView(adChoicesView);

                // Register the Title and CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                nativeAd1.registerViewForInteraction(nativeAdContainer1, clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        // Request an ad
        nativeAd1.loadAd();
    }

    /*
     * Init view and add listener in any views on here
     * */
    public void init() {
        // Binds the views that the rest of the class writes to and attaches their listeners. It
        // searches the view field, so onCreateView must inflate the layout before calling this.
        llAddToLocation = (LinearLayout) view.findViewById(R.id.ll_click_location);
        llAddToLocation.setOnClickListener(new LocationClickListener());
        /**
         * Native ad add in LinearLayout*/
        llNativeHome = (LinearLayout) view.findViewById(R.id.ll_native_home_page);
        llHomeWeather = (LinearLayout) view.findViewById(R.id.ll_home_weather);
        llAdview = (RelativeLayout) view.findViewById(R.id.ll_adsview);

        // The weather layout starts out visible; reLoadData later swaps it with the ad layout for
        // ad pages.
        llHomeWeather.setVisibility(View.VISIBLE);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        // A pull on this layout calls back into onRefresh.
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.red_strip);
        scrollWeather = (ScrollView) view.findViewById(R.id.scrollWeather);
        scrollPageAds = (ScrollView) view.findViewById(R.id.scroll_page_ads);
        assert mainActivity != null;
        tvTypeTime = (TextView) view.findViewById(R.id.tv_type_time);
        tvDate = (TextView) view.findViewById(R.id.tvDate);
        tvHour = (TextView) view.findViewById(R.id.tvHour);

        tvTemperrature = (TextView) view.findViewById(R.id.tvTemperature);
        tvTypeTemperrature = (TextView) view.findViewById(R.id.tvTypeTemperature);//Unit temperature C or F
        tvMaxTemperature = (TextView) view.findViewById(R.id.tvMaxTemperature);
        tvMinTemperature = (TextView) view.findViewById(R.id.tvMinTemperature);
        tvWindSpeed = (TextView) view.findViewById(R.id.tvWindSpeed);
        tvWind = (TextView) view.findViewById(R.id.tvWind);

        tvSpeed = (TextView) view.findViewById(R.id.tvSpeed);//Unit distance km or mi
        tvSummary = (TextView) view.findViewById(R.id.tvSummary);

        ivPrecipType = (ImageView) view.findViewById(R.id.ivPrecipType);
        tvHumidityHome = (TextView) view.findViewById(R.id.tvHumidity);
        tvPrecipitationHome = (TextView) view.findViewById(R.id.tvPrecipitation);
        tvWindchillHome = (TextView) view.findViewById(R.id.tvWillHome);
        tvSunriseHome = (TextView) view.findViewById(R.id.tvSunrise);
        tvDewPointHome = (TextView) view.findViewById(R.id.tvDewPoint);
        tvCloudCoverHome = (TextView) view.findViewById(R.id.tvCloudCover);
        tvPressureHome = (TextView) view.findViewById(R.id.tvPressure);
        tvSunsetHome = (TextView) view.findViewById(R.id.tvSunset);

        ivWeatherHome = (ImageView) view.findViewById(R.id.ivWeatherHome);

        recyclerViewDay = (RecyclerView) view.findViewById(R.id.rvDay);
        recyclerViewHour = (RecyclerView) view.findViewById(R.id.rvHour);

        TextView tvMoreHour = (TextView) view.findViewById(R.id.llMoreHour);
        TextView tvMoreDay = (TextView) view.findViewById(R.id.llMoreDay);
        // Both "more" links and both lists send their clicks to onClick(View), but only the two
        // link ids have cases there.
        tvMoreHour.setOnClickListener(this);
        tvMoreDay.setOnClickListener(this);

        recyclerViewHour.setOnClickListener(this);
        recyclerViewDay.setOnClickListener(this);
        scrollWeather.fullScroll(ScrollView.FOCUS_UP);
        // Until the first draw, this touch listener and ScrollRefreshToggle control the swipe
        // gesture; updateUI later replaces the touch listener.
        scrollWeather.setOnTouchListener(new ScrollTouchListener());
        // Pull-to-refresh stays enabled only while the weather scroll is at its very top, so
        // dragging down in the middle of the page scrolls the content instead of refreshing.
        scrollWeather.getViewTreeObserver().addOnScrollChangedListener(new ScrollRefreshToggle());
    }

    /**
     *Open app in Play store
     * Go to app if it install
     * */
    private void rateApps() {
        // Tries the store app's URI scheme first. When no activity can handle it,
        // ActivityNotFoundException sends the request to the store's web page in a browser
        // instead.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.dailyforecast.weather")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://play.google.com/store/apps/details?id=com.dailyforecast.weather")));

        }
    }

    /**
     * Handles every successful task, but only the weather request is parsed and cached here; for
     * other task types it just closes the loading UI and passes the result to the base class.
     */
    @Override
    public void onSuccess(TaskType taskType, String respones) {
        Log.e(getClass().getSimpleName(), "onSuccess: " + mAddress.getFormatted_address());
        // The loading UI is closed first, so it goes away even when parsing yields nothing.
        closeLoadingView();
        Utils.dismissCurrentDialog();
        swipeRefreshLayout.setRefreshing(false);
        if (taskType.equals(TaskType.WEATHER_REQUEST)) {
            // Clears the helper's requesting flag for every weather result, whether or not it
            // parses.
            getWeatherDataHelper.setRequesting(false);
            weatherEntity = Utils.parseJsonData(respones);
            // A null parse result caches nothing and leaves the page as it was.
            if (weatherEntity != null) {
                weatherEntity.setAddressFormatted(mAddress.getFormatted_address());
                // Two timestamps are kept. The entity's updated time is sent as lastUpdated by the
                // next request, and the wrapper's time drives the staleness check in reLoadData.
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                WeatherUpdate weatherUpdate = new WeatherUpdate();
                weatherUpdate.setWeatherData(weatherEntity);
                weatherUpdate.setTime(System.currentTimeMillis());
                weatherUpdate.setLocation_name(mAddress.getFormatted_address());
                // The cache key is the formatted address, the same key reLoadData and request read
                // with, so a differently formatted address misses this entry.
                DataCache.getInstance().push(mAddress.getFormatted_address(), weatherUpdate);
                updateUI(weatherEntity);


            }
            swipeRefreshLayout.setRefreshing(false);
            mainActivity.clickLocation(true);
        }

        // The base class sees each success only after the local handling has finished.
        super.onSuccess(taskType, respones);
    }

    /**
     * Update all UI in weather Entity
     */
    private void updateUI(WeatherEntity weatherEntity) {
        // Only the first page's entity is saved to shared preferences, under this fixed key.
        if (isPageFirst) {
            PreferenceHelper.saveObjectSPR(weatherEntity, "KEY_ADD_DATABASE_WEATHER", getContext());
        }
        // Both scroll views are reset to the top, so a redraw always opens at the start of the
        // page.
        scrollWeather.fullScroll(ScrollView.FOCUS_UP);
        scrollPageAds.fullScroll(ScrollView.FOCUS_UP);
        mCurrently = weatherEntity.getCurrently();
        mTimezone = weatherEntity.getTimezone();
        // The date shown is today's, expressed in the location's timezone.
        calendar.setTimeInMillis(System.currentTimeMillis());
        tvDate.setText(Utils.getDayOfWeekStringForDetailWeather(calendar.getTimeInMillis(), mTimezone));
        // This text is overwritten a few lines later by setTimeClock, which shows the current
        // local time rather than the time of the data.
        tvHour.setText(Utils.getHourAndMutine(mCurrently.getTime(), mTimezone));
        tvSummary.setText(Utils.getTextWeather(mCurrently.getSummary(), getContext()));

        arrDataHour = weatherEntity.getHourly().getData();
        arrDataDay = weatherEntity.getDaily().getData();
        // Precondition: the daily list needs at least one entry. Index 0 supplies the min, max,
        // sunrise and sunset; an empty list throws here, before anything below it is drawn.
        dataDay = arrDataDay.get(0);

        // In 12-hour mode the marker from formatTimeHour is appended after a space. In 24-hour
        // mode only the hour and minutes are shown.
        if (isStatusTimeFormat()) {
            String typeFormatSunrise = Utils.formatTimeHour(arrDataDay.get(0).getSunriseTime(), mTimezone);
            String typeFormatSunset = Utils.formatTimeHour(arrDataDay.get(0).getSunsetTime(), mTimezone);
            tvSunriseHome.setText(Utils.getHourAndMutineFormat(weatherEntity.getDaily().getData().get(0).getSunriseTime(), mTimezone) + " " + typeFormatSunrise);
            tvSunsetHome.setText(Utils.getHourAndMutineFormat(weatherEntity.getDaily().getData().get(0).getSunsetTime(), mTimezone) + " " + typeFormatSunset);
        } else {
            tvSunriseHome.setText("" + Utils.getHourAndMutine(weatherEntity.getDaily().getData().get(0).getSunriseTime(), mTimezone));
            tvSunsetHome.setText("" + Utils.getHourAndMutine(weatherEntity.getDaily().getData().get(0).getSunsetTime(), mTimezone));
        }
        setTimeClock();
        // With the temperature flag set, values are shown as received and labelled F. Otherwise
        // each value goes through convertFtoC, is rounded and is labelled C.
        if (isStatusTemperature()) {
            tvTemperrature.setText("" + Math.round(mCurrently.getTemperature()));
            tvMinTemperature.setText("" + Math.round(dataDay.getTemperatureMin()));
            tvMaxTemperature.setText("" + Math.round(dataDay.getTemperatureMax()));
            tvTypeTemperrature.setText("F");

        } else {

            // A rounded Celsius value from 1 to 9 gets a leading zero, so a rounded 5 shows as 05.
            // Values of 0 and 10, and negatives such as -3, are shown unpadded.
            if ((Math.round(Utils.convertFtoC(mCurrently.getTemperature())) < 10) & (Math.round(Utils.convertFtoC(mCurrently.getTemperature())) > 0)) {
                tvTemperrature.setText("0" + Math.round(Utils.convertFtoC(mCurrently.getTemperature())));
            } else {
                tvTemperrature.setText("" + Math.round(Utils.convertFtoC(mCurrently.getTemperature())));
            }

            tvMinTemperature.setText("" + Math.round(Utils.convertFtoC(dataDay.getTemperatureMin())));
            tvMaxTemperature.setText("" + Math.round(Utils.convertFtoC(dataDay.getTemperatureMax())));

            tvTypeTemperrature.setText("C");
        }
        // With the distance flag set, the wind speed goes through convertMitoKm and is labelled
        // km; otherwise the raw value is labelled mi. Both branches round to a whole number.
        if (isStatusDistance()) {
            tvWindSpeed.setText("" + Math.round(Utils.convertMitoKm(mCurrently.getWindSpeed())));
            tvSpeed.setText(R.string.distance_km);
        } else {
            tvWindSpeed.setText("" + Math.round(mCurrently.getWindSpeed()));
            tvSpeed.setText(R.string.distance_mi);

        }

        // Cloud cover and humidity arrive as fractions: 0.37 times 100 rounds to 37 and is shown
        // as 37%.
        tvCloudCoverHome.setText(Math.round(mCurrently.getCloudCover() * 100.0) + "%");
        ivWeatherHome.setImageResource(Utils.getIconWeatherDay(mCurrently.getIcon()));
        tvHumidityHome.setText(Math.round(mCurrently.getHumidity() * 100.0) + "%");
        tvPressureHome.setText(Math.round(mCurrently.getPressure()) + " mbar");
        if (isStatusTemperature()) {
            tvDewPointHome.setText("" + Math.round(mCurrently.getDewPoint()));
            tvWindchillHome.setText("" + Math.round(mCurrently.getApparentTemperature()));
        } else {
            tvDewPointHome.setText("" + Math.round(Utils.convertFtoC(mCurrently.getDewPoint())));
            tvWindchillHome.setText("" + Math.round(Utils.convertFtoC(mCurrently.getApparentTemperature())));
        }

        if (isStatusDistance()) {
            // The metric pattern keeps up to six decimals and drops trailing zeros, so 0.254 shows
            // as 0.254 mm and 1.0 as 1 mm. The imperial branch prints the raw double with no
            // formatting.
            tvPrecipitationHome.setText(new DecimalFormat("#.######").format(Utils.convertInToMillimet(mCurrently.getPrecipIntensity())) + " mm");
        } else {
            tvPrecipitationHome.setText(mCurrently.getPrecipIntensity() + " in");
        }


        // The adapters take the unit and time-format flags when they are built, so a change to
        // either flag needs a new adapter; updateTemperature and updateTimeFormat rebuild them for
        // that reason.
        hourAdapter = new AdapterWeatherHour(getContext(), arrDataHour, mTimezone, isStatusTemperature(), isStatusTimeFormat(), this, this);
        recyclerViewHour.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerViewHour.setItemAnimator(new DefaultItemAnimator());
        recyclerViewHour.setAdapter(hourAdapter);
        hourAdapter.notifyDataSetChanged();

        dayAdapter = new AdapterWeatherDay(getContext(), arrDataDay, mTimezone, isStatusTemperature(), this, this);
        recyclerViewDay.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerViewDay.setItemAnimator(new DefaultItemAnimator());
        // Nested scrolling is turned off so the day list moves with the outer ScrollView instead
        // of scrolling on its own.
        recyclerViewDay.setNestedScrollingEnabled(false);
        // The 600-pixel minimum height is applied only from API 23 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            recyclerViewDay.setMinimumHeight(600);
        }
        recyclerViewDay.setAdapter(dayAdapter);
        dayAdapter.notifyDataSetChanged();
        tvWind.setText(Utils.windDirectionFromDegress(mCurrently.getWindBearing(), getContext()));

        ivPrecipType.setImageResource(Utils.getIconWeatherDay(mCurrently.getIcon()));
        mainActivity.setBackGroundHomeWeather(Utils.getBackground(mCurrently.getIcon()));

        scrollWeather.setOnTouchListener(new AllowInterceptOnTouch());
        scrollWeather.setOnTouchListener(new DisallowInterceptOnTouch());
        // One listener per page: the one added by an earlier draw is removed first.
        scrollWeather.getViewTreeObserver().removeOnScrollChangedListener(scrollRefreshToggleLater);
        scrollWeather.getViewTreeObserver().addOnScrollChangedListener(scrollRefreshToggleLater);
    }

    /**
     * Redraws only the temperature fields and both lists from the values kept by the last
     * updateUI, with no new request. It follows the same F/C and zero-padding rules as updateUI.
     */
    @Override
    public void updateTemperature() {
        super.updateTemperature();

        if (isStatusTemperature()) {
            tvDewPointHome.setText("" + Math.round(mCurrently.getDewPoint()));
            tvWindchillHome.setText("" + Math.round(mCurrently.getApparentTemperature()));
            tvTemperrature.setText("" + Math.round(mCurrently.getTemperature()));
            tvMinTemperature.setText("" + Math.round(dataDay.getTemperatureMin()));
            tvMaxTemperature.setText("" + Math.round(dataDay.getTemperatureMax()));
            tvTypeTemperrature.setText("F");

        } else {
            tvDewPointHome.setText("" + Math.round(Utils.convertFtoC(mCurrently.getDewPoint())));
            tvWindchillHome.setText("" + Math.round(Utils.convertFtoC(mCurrently.getApparentTemperature())));
            tvMinTemperature.setText("" + Math.round(Utils.convertFtoC(dataDay.getTemperatureMin())));
            tvMaxTemperature.setText("" + Math.round(Utils.convertFtoC(dataDay.getTemperatureMax())));
            tvTypeTemperrature.setText("C");

            if ((Math.round(Utils.convertFtoC(mCurrently.getTemperature())) < 10) & (Math.round(Utils.convertFtoC(mCurrently.getTemperature())) > 0)) {
                tvTemperrature.setText("0" + Math.round(Utils.convertFtoC(mCurrently.getTemperature())));
            } else {
                tvTemperrature.setText("" + Math.round(Utils.convertFtoC(mCurrently.getTemperature())));
            }
        }
        // Both adapters are rebuilt because each one holds the temperature flag it was given when
        // it was built.
        hourAdapter = new AdapterWeatherHour(getContext(), arrDataHour, mTimezone, isStatusTemperature(), isStatusTimeFormat(), this, this);
        dayAdapter = new AdapterWeatherDay(getContext(), arrDataDay, mTimezone, isStatusTemperature(), this, this);
        recyclerViewHour.setAdapter(hourAdapter);
        recyclerViewDay.setAdapter(dayAdapter);
        hourAdapter.notifyDataSetChanged();
        dayAdapter.notifyDataSetChanged();
    }

    /**
     * Redraws only the wind speed and the precipitation from mCurrently, with the same unit rules
     * and formats as updateUI.
     */
    @Override
    public void updateDistance() {
        super.updateDistance();
        if (isStatusDistance()) {
            tvPrecipitationHome.setText(new DecimalFormat("#.######").format(Utils.convertInToMillimet(mCurrently.getPrecipIntensity())) + " mm");
            tvWindSpeed.setText(String.valueOf(Math.round(Utils.convertMitoKm(mCurrently.getWindSpeed()))));
            tvSpeed.setText(R.string.distance_km);
        } else {
            tvPrecipitationHome.setText(mCurrently.getPrecipIntensity() + " in");
            tvWindSpeed.setText(String.valueOf(Math.round(mCurrently.getWindSpeed())));
            tvSpeed.setText(R.string.distance_mi);
        }

    }

    /**
     * Only sunrise, sunset, the clock and the hour list depend on the time format, so the day
     * adapter is kept as it is.
     */
    @Override
    public void updateTimeFormat() {
        super.updateTimeFormat();
        if (mTimezone != null) {
            if (isStatusTimeFormat()) {
                String typeFormatSunrise = Utils.formatTimeHour(arrDataDay.get(0).getSunriseTime(), mTimezone);
                String typeFormatSunset = Utils.formatTimeHour(arrDataDay.get(0).getSunsetTime(), mTimezone);
                tvSunriseHome.setText(Utils.getHourAndMutineFormat(arrDataDay.get(0).getSunriseTime(), mTimezone) + " " + typeFormatSunrise);
                tvSunsetHome.setText(Utils.getHourAndMutineFormat(arrDataDay.get(0).getSunsetTime(), mTimezone) + " " + typeFormatSunset);
            } else {
                tvSunriseHome.setText("" + Utils.getHourAndMutine(arrDataDay.get(0).getSunriseTime(), mTimezone));
                tvSunsetHome.setText("" + Utils.getHourAndMutine(arrDataDay.get(0).getSunsetTime(), mTimezone));
            }
            setTimeClock();
            hourAdapter = new AdapterWeatherHour(getContext(), arrDataHour, mTimezone, isStatusTemperature(), isStatusTimeFormat(), this, this);
            recyclerViewHour.setAdapter(hourAdapter);
            hourAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Unlike onError, this always resets the background and always shows the message, even an
     * empty one, and it calls the base handler first.
     */
    @Override
    public void onFailure(TaskType taskType, int code, String msg) {
        super.onFailure(taskType, code, msg);
        getWeatherDataHelper.setRequesting(false);
        closeLoadingView();
        Utils.dismissCurrentDialog();
        mainActivity.clickLocation(true);
        mainActivity.setBackGroundHomeWeather(R.drawable.bg1);
        swipeRefreshLayout.setRefreshing(false);
        showToast(msg);
    }

    /**
     * The loading UI closes for every task type, but the weather-specific reset runs only for the
     * weather request. Code -101 keeps the current background, and an empty message shows no
     * toast.
     */
    @Override
    public void onError(TaskType taskType, int code, String msg) {
        closeLoadingView();
        Utils.dismissCurrentDialog();
        swipeRefreshLayout.setRefreshing(false);
        Log.e(getClass().getSimpleName(), "onError: " + mAddress.getFormatted_address());
        if (taskType.equals(TaskType.WEATHER_REQUEST)) {
            getWeatherDataHelper.setRequesting(false);
            mainActivity.clickLocation(true);
            if (code != -101) {
                mainActivity.setBackGroundHomeWeather(R.drawable.bg1);
            }
            swipeRefreshLayout.setRefreshing(false);
            if (!msg.isEmpty()) {
                showToast(msg);
            }
        }
        // The base handler runs last here, after the local cleanup.
        super.onError(taskType, code, msg);
    }

    /**
     * Handles Volley errors with only local cleanup: the dialog field, the generic background and
     * the spinner.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        closeLoadingView();
        mainActivity.setBackGroundHomeWeather(R.drawable.bg1);
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * The "more" links open a list screen only when its list holds data. They pass the list under
     * KEY_HOURLY or KEY_DAY, plus KEY_TIMEZONE, and lock the drawer closed. The hour link then
     * shows the AdMob interstitial and the day link the Facebook one, each only if it has already
     * loaded.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llMoreHour:
                if (arrDataHour.size() != 0) {
                    mainActivity.weatherListHourFragment = new WeatherListHourFragment();
                    Bundle bundleHour = new Bundle();
                    bundleHour.putSerializable("KEY_HOURLY", arrDataHour);
                    bundleHour.putString("KEY_TIMEZONE", mTimezone);
                    mainActivity.weatherListHourFragment.setArguments(bundleHour);
                    mainActivity.enableTextTitle(true);
                    NavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.pushFragment(mainActivity.weatherListHourFragment, true);
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }

                }
                break;

            case R.id.llMoreDay:
                if (arrDataDay.size() != 0) {
                    mainActivity.weatherListDayFragment = new WeatherListDayFragment();
                    Bundle bundleDay = new Bundle();
                    bundleDay.putSerializable("KEY_DAY", arrDataDay);
                    bundleDay.putString("KEY_TIMEZONE", mTimezone);
                    mainActivity.weatherListDayFragment.setArguments(bundleDay);
                    mainActivity.enableTextTitle(true);
                    NavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.pushFragment(mainActivity.weatherListDayFragment, true);
                    if (interstitialAd.isAdLoaded()) {
                        interstitialAd.show();
                    }
                }
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Called with a row view from the adapters, which receive this fragment as their listener. It
     * opens the same list screens with the same arguments and the same interstitial choice as
     * onClick.
     */
    @Override
    public void onClick(View view, boolean isLongClick) {
        switch (view.getId()) {
            case R.id.rl_day:
                mainActivity.weatherListDayFragment = new WeatherListDayFragment();
                Bundle bundleDay = new Bundle();
                bundleDay.putSerializable("KEY_DAY", arrDataDay);
                bundleDay.putString("KEY_TIMEZONE", mTimezone);
                mainActivity.weatherListDayFragment.setArguments(bundleDay);
                mainActivity.enableTextTitle(true);
                NavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.pushFragment(mainActivity.weatherListDayFragment, true);
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                }

                break;

            case R.id.ll_hour:
                mainActivity.weatherListHourFragment = new WeatherListHourFragment();
                Bundle bundleHour = new Bundle();
                bundleHour.putSerializable("KEY_HOURLY", arrDataHour);
                bundleHour.putString("KEY_TIMEZONE", mTimezone);
                mainActivity.weatherListHourFragment.setArguments(bundleHour);
                mainActivity.enableTextTitle(true);
                NavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.pushFragment(mainActivity.weatherListHourFragment, true);
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }

                break;
        }
    }

    /**
     * Also called from the adapters. Asking the host ViewPager not to intercept keeps a drag on a
     * day or hour row from turning the page, and a loaded interstitial from the matching network
     * is shown on the touch.
     */
    @Override
    public void onTouch(View view, int position) {
        switch (view.getId()) {
            case R.id.rl_day:
                mainActivity.getViewpager().requestDisallowInterceptTouchEvent(true);
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                }
                break;

            case R.id.ll_hour:
                mainActivity.getViewpager().requestDisallowInterceptTouchEvent(true);
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }

                break;
        }
    }

    /**
     * Unregisters the receiver registered in onCreateView; if it is not registered, the exception
     * is caught and logged so destruction still completes.
     */
    @Override
    public void onDestroy() {
        try {
            getContext().unregisterReceiver(receiverClock);

        } catch (Exception e) {
            DebugLog.loge(e);
        }
        super.onDestroy();
    }

    /**
     * Shows the current time of the location in the chosen time format
     */
    private void setTimeClock() {
        // The clock shows the current time in the location's timezone, with the AM/PM marker in
        // its own view in 12-hour mode. Any exception is logged and leaves both views as they
        // were.
        try {
            if (isStatusTimeFormat()) {
                tvHour.setText(Utils.getDateTime(mTimezone, "hh:mm"));
                tvTypeTime.setText(Utils.getDateTime(mTimezone, "a"));
                tvTypeTime.setVisibility(View.VISIBLE);
            } else {
                tvHour.setText(Utils.getDateTime(mTimezone, "HH:mm"));
                tvTypeTime.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Updates the clock on every minute tick
     */
    class ClockReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on each minute tick, so the clock stays current between weather downloads.
            setTimeClock();
        }

    }

    /**
     * Works like ScrollRefreshToggle, but updateUI removes and re-adds it on each draw.
     */
    class ScrollRefreshToggleLater implements ViewTreeObserver.OnScrollChangedListener {
        @Override
        public void onScrollChanged() {
            if (scrollWeather.getScrollY() == 0)
                swipeRefreshLayout.setEnabled(true);
            else
                swipeRefreshLayout.setEnabled(false);
        }
    }

    /**
     * Stops the swipe layout from intercepting a touch that starts on the scroll view; returning
     * false leaves the event to the scroll view.
     */
    class DisallowInterceptOnTouch implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            swipeRefreshLayout.requestDisallowInterceptTouchEvent(true);
            return false;
        }
    }

    /**
     * Makes the opposite request and lets the swipe layout intercept again. It also returns false,
     * so the touch is not consumed here.
     */
    class AllowInterceptOnTouch implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            swipeRefreshLayout.requestDisallowInterceptTouchEvent(false);
            return false;
        }
    }

    /**
     * Routes a click to rateApps.
     */
    class RateAppsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            rateApps();
        }
    }

    /**
     * Passes the hosting activity to Utils.shareApps on a click.
     */
    class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Utils.shareApps(getActivity());
        }
    }

    /**
     * Installed once by init; it enables the swipe layout only while the weather scroll is at
     * position 0.
     */
    class ScrollRefreshToggle implements ViewTreeObserver.OnScrollChangedListener {
        @Override
        public void onScrollChanged() {
            if (scrollWeather.getScrollY() == 0)
                swipeRefreshLayout.setEnabled(true);
            else
                swipeRefreshLayout.setEnabled(false);
        }
    }

    /**
     * Lets the swipe layout intercept again on each touch, so a pull at the top of the page can
     * start a refresh.
     */
    class ScrollTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            swipeRefreshLayout.requestDisallowInterceptTouchEvent(false);
            return false;
        }
    }

    /**
     * Opens the host's location screen when the add-location row bound in init is clicked.
     */
    class LocationClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mainActivity.startMyLocationActivity();
        }
    }
}
