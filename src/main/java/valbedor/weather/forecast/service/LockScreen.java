/*
 * Shows a weather lock screen as a full-screen system window drawn over other apps, from a started
 * service. onCreate inflates the layout, checks the draw-over-apps permission and adds the
 * windows. It then shows the weather cached under KEY_ADD_DATABASE_WEATHER and calls request for
 * fresh data. The network helper answers through the RequestCallback methods: onSuccess parses,
 * saves and redraws, and the other callbacks only hide the refresh spinner. Adapter clicks that
 * open the app, share, rate or unlock stop the service and call onDestroy, which removes both
 * windows.
 */
package valbedor.weather.forecast.service;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import valbedor.weather.forecast.MainActivity;
import valbedor.weather.forecast.R;
import valbedor.weather.forecast.adapters.AdapterLockScreen;
import valbedor.weather.forecast.database.Preference;
import valbedor.weather.forecast.database.PreferenceHelper;
import valbedor.weather.forecast.models.Location.Address;
import valbedor.weather.forecast.models.Weather.WeatherEntity;
import valbedor.weather.forecast.network.BaseApplication;
import valbedor.weather.forecast.network.GetWeatherDataHelper;
import valbedor.weather.forecast.network.RequestCallback;
import valbedor.weather.forecast.network.TaskType;
import valbedor.weather.forecast.utility.DebugLog;
import valbedor.weather.forecast.utils.NotificationUtils;
import valbedor.weather.forecast.utils.Utils;
import valbedor.weather.forecast.weather.CirclePageIndicatorLockScreen;
import valbedor.weather.forecast.weather.Const;
import valbedor.weather.forecast.weather.OnMenuClickListener;
import valbedor.weather.forecast.weather.OnTouchEventLockScreen;
import valbedor.weather.forecast.weather.kenburnsview.KenBurnsView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Serves as its own listener for network results, adapter clicks and pager touch requests, so the
 * adapter and request helper call back into this instance.
 */
public class LockScreen extends Service implements Response.ErrorListener, RequestCallback,
        OnMenuClickListener, AdapterLockScreen.OpenListener, OnTouchEventLockScreen {

    /**
     * view is the inflated lock screen layout shown full screen; view2 is an empty View added as a
     * zero-sized overlay window. onDestroy removes both, so both must exist before displayOverdraw
     * runs.
     */
    private View view,view2;

    private Context context;

    /**
     * Entity on screen: the cached copy read in onCreate, then each parsed response. Its updated
     * time is sent with the next request.
     */
    private WeatherEntity weatherEntity;

    private SwipeRefreshLayout swipeRefreshLayout;

    private ViewPager viewPager;

    private CirclePageIndicatorLockScreen circleIndicatorLockScreen;

    private KenBurnsView ivBackgroundLock;

    private AdapterLockScreen adapterLockScreen;

    /**
     * Address used by the latest request; onSuccess copies its formatted address into the new
     * entity.
     */
    private Address mAddress = new Address();

    /**
     * Set in onCreate before checkOverlayPermission, because displayOverdraw adds the main view
     * through it; onDestroy removes both views through it.
     */
    private WindowManager windowManager;

    private NotificationUtils notificationsUtils;

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind; the service runs only when started.
        return null;
    }

    /**
     * Returns true when the windows were added. Below Android M overlays need no runtime grant, so
     * it draws at once. From M on, without the grant it opens the settings page for this package
     * and returns false without drawing; onCreate then stops the service, so the lock screen
     * appears only on a later start once granted.
     */
    public boolean checkOverlayPermission() {
        boolean isDisPlay = true;
        //  If the android version is lower than marshmallow, draw directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            displayOverdraw();
            //  If Above Android Version Marshmallow.
        } else {
            //  If Draw over other apps Permission not enabled.
            if (!Settings.canDrawOverlays(this)) {
                isDisPlay = false;
                //Open Setting Screen to Enable to Permission.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                displayOverdraw();
            }
        }
        return isDisPlay;
    }

    /**
     * Adds two windows: view2 first as a zero-by-zero system overlay that cannot take focus, then
     * view covering the whole screen as a system alert window. NOT_TOUCH_MODAL lets touches
     * outside a window go to windows behind it.
     */
    public void displayOverdraw() {
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        wm.addView(view2, new WindowManager.LayoutParams(0, 0, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT));
        windowManager.addView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        //initial notification
        notificationsUtils = new NotificationUtils(context);
        // Both views are created before checkOverlayPermission, which may add them to the window
        // manager straight away.
        view2 = new View(this);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        //inflate lock screen layout
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.activity_lock_screen, null);
        //check overlay permission
        boolean isDisPlay = checkOverlayPermission();
        if (isDisPlay) {
            // Must run before upDateUI and request, which use the views it looks up.
            init();
            //update ui from saved data
            weatherEntity = (WeatherEntity) PreferenceHelper.getObjectSPR("KEY_ADD_DATABASE_WEATHER",
                    new WeatherTypeToken().getType(), context);
            upDateUI(weatherEntity);
            //get data again
            request();

            // API 11 to 13 get STATUS_BAR_HIDDEN; from API 14 the layout is set to draw under the
            // bars with navigation hidden in sticky immersive mode.
            int currentApiVersion = android.os.Build.VERSION.SDK_INT;
            if (currentApiVersion >= Build.VERSION_CODES.HONEYCOMB && currentApiVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                view.setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
            } else if (currentApiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        } else {
            stopSelf();
        }
    }

    /**
     * Init Callback interface and initial views and variable
     */
    private void init() {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_lock_screen);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager_lock_screen);
        ivBackgroundLock = (KenBurnsView) view.findViewById(R.id.iv_bg_lock_screen);
        circleIndicatorLockScreen = (CirclePageIndicatorLockScreen) view.findViewById(R.id.indicator_lock);

        // Five density-independent pixels converted to pixels, e.g. 10 px at density 2.0.
        circleIndicatorLockScreen.setRadius(5 * getResources().getDisplayMetrics().density);

        // Disabled so the pull gesture does not start a refresh; setRefreshing still shows and
        // hides the spinner from code.
        swipeRefreshLayout.setEnabled(false);
        //get weather data
        swipeRefreshLayout.setOnRefreshListener(new RefreshListener());

        //on touch listener
        circleIndicatorLockScreen.setOnTouchListener(new IndicatorTouchListener());
    }

    /**
     * Request get weather data
     */
    private void request() {
        // The spinner is turned off on each exit path below and by each network callback.
        swipeRefreshLayout.setRefreshing(true);
        //type of the saved address
        Type type = new AddressTypeToken().getType();
        //check state current location
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context)) {
            //get "current address"
            mAddress = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, this);
        } else {
            // get "current address"
            if (Preference.getAndress(context) != null && Preference.getAndress(context).size() != 0) {
                mAddress = Preference.getAndress(context).get(0);
            } else {
                mAddress = new Address();
            }
        }

        // Without coordinates there is nothing to fetch, so the spinner goes off and the cached
        // data stays on screen.
        if (mAddress == null || mAddress.getGeometry() == null || mAddress.getGeometry().getLocation() == null) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        double longitude, latitude;
        longitude = mAddress.getGeometry().getLocation().getLng();
        latitude = mAddress.getGeometry().getLocation().getLat();
        if (Utils.isNetworkConnected(this)) {
            // last is 0 when nothing is cached, otherwise the cached entity's updated time.
            // LOCK_WEATHER tags the response so onSuccess can pick it out.
            long last = 0;
            if (weatherEntity != null) last = weatherEntity.getUpdatedTime();
            GetWeatherDataHelper weatherDataHelper = new GetWeatherDataHelper(
                    TaskType.LOCK_WEATHER, this);
            weatherDataHelper.getWeatherDataOutsideApplication(latitude, longitude, last);
        } else {
            // Offline: a long toast is shown and the cached data stays on screen.
            Toast.makeText(this, getString(R.string.network), Toast.LENGTH_LONG).show();
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Adapter clicks. Branches that leave the lock screen call onDestroy right after stopSelf, so
     * the overlay windows are removed at once.
     */
    @Override
    public void onClick(View v, boolean longClick) {
        switch (v.getId()) {
            case R.id.tvDoneLock:
                // The done button unlocks only when KEY_LOCK_SCREEN is off; with it on the click
                // does nothing. The unlock broadcast goes out after the windows are removed.
                boolean isLockScreen = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context);
                if (!isLockScreen) {
                    stopSelf();
                    onDestroy();
                    sendBroadcast(new Intent(Const.BROADCAST_ACTION_UNLOCK));
                }
                break;
            case R.id.iv_camera_lock:
                // Three cases. If the app is not running, its launcher activity starts. If it runs
                // with no visible activity, the MainActivity instance is finished and MainActivity
                // is started again in a new task. If an activity is visible, nothing opens. The
                // service stops in every case.
                boolean isAppRunning = Utils.isAppRunning(context, getPackageName());
                if (!isAppRunning) {
                    //open only app
                    Intent intent = getPackageManager().getLaunchIntentForPackage(
                            getPackageName());
                    if (intent != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                } else if (!BaseApplication.isActivityVisible()) {
                    MainActivity.getIntances().finish();
                    Intent i = new Intent(LockScreen.this, MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
                stopSelf();
                onDestroy();
                break;
            case R.id.iv_unlock:
                stopSelf();
                onDestroy();
                break;
            case R.id.iv_share_details_lock:
                stopSelf();
                onDestroy();
                Utils.shareApps(context);
                break;
            case R.id.iv_rate_details_lock:
                stopSelf();
                onDestroy();
                rateApps();
                break;
            default:
                break;
        }
    }

    /**
     * Go to google play store applications selected
     */
    private void rateApps() {
        // Tries the store app through the market scheme first. startActivity throws
        // ActivityNotFoundException when nothing handles it, and the catch opens the same details
        // page as an https link.
        try {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +
                    getPackageName()));
            rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google" +
                    ".com/store/apps/details?id=" + getPackageName()));
            rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(rateIntent);
        }
    }

    /**
     * Runs more than once: it is called directly after stopSelf and again by the system. Each
     * cleanup step is therefore wrapped. removeView throws when a window (view or view2) is not
     * attached, and adapterLockScreen is null if no UI was built.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (view != null && windowManager != null) windowManager.removeView(view);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (view2 != null && windowManager != null) windowManager.removeView(view2);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            adapterLockScreen.unregisterReceiverClock();
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    @Override
    public void onSuccess(TaskType type, String response) {
        // Only LOCK_WEATHER responses are handled; other task types leave the spinner as it is.
        if (type.equals(TaskType.LOCK_WEATHER)) {
            // parseJsonData may return null. Then nothing is saved and the earlier adapter stays
            // shown, but weatherEntity is now null, so the next request sends last as 0.
            weatherEntity = Utils.parseJsonData(response);
            if (weatherEntity != null) {
                weatherEntity.setAddressFormatted(mAddress.getFormatted_address());
                // The updated time is the time of receipt. It is saved under the key onCreate
                // reads, so the next start shows this data at once.
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                //for lock screen
                PreferenceHelper.saveObjectSPR(weatherEntity, "KEY_ADD_DATABASE_WEATHER", context);
                upDateUI(weatherEntity);
            }
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Builds a new adapter on every call, replacing the old one in the field and the pager, and
     * rebinds the indicator. The background comes from the current-conditions icon. A null entity
     * still gets an adapter, with null weather and address, so the pager always has an adapter
     * afterwards.
     */
    private void upDateUI(WeatherEntity weather) {
        if (weather != null) {
            //set background
            ivBackgroundLock.setImageResource(Utils.getBackground(weather.getCurrently().getIcon()));
            //set adapter
            adapterLockScreen = new AdapterLockScreen(LockScreen.this, weather, weather
                    .getAddressFormatted(), LockScreen.this, this, this, notificationsUtils,
                    viewPager);
            viewPager.setAdapter(adapterLockScreen);
            circleIndicatorLockScreen.setViewPager(viewPager);
        } else {
            adapterLockScreen = new AdapterLockScreen(LockScreen.this, null, null, LockScreen.this,
                    this, this, notificationsUtils, viewPager);
            viewPager.setAdapter(adapterLockScreen);
            circleIndicatorLockScreen.setViewPager(viewPager);
        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onProgress(TaskType type, long fileSize, int per) {
        // A progress report also hides the spinner, before any result arrives.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onFailure(TaskType type, int errorCode, String errorMsg) {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onError(TaskType type, int errorCode, String errorMsg) {
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Same open-app logic as the camera button. It then stops the service and removes the overlay
     * through onDestroy.
     */
    @Override
    public void clickAds() {
        boolean isAppRunning = Utils.isAppRunning(context, getPackageName());
        if (!isAppRunning) {
            //open only app
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        } else if (!BaseApplication.isActivityVisible()) {
            MainActivity.getIntances().finish();
            Intent i = new Intent(LockScreen.this, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
        stopSelf();
        this.onDestroy();
    }

    @Override
    public void onTouch() {
        // Asks the pager's parent views not to intercept the current touch gesture.
        viewPager.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onUnLock() {
        // Unlock requested by the adapter: stop and remove the windows at once.
        stopSelf();
        onDestroy();
    }

    private class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            request();
        }
    }

    /**
     * The subclass captures the generic type so Gson can read the saved JSON back as an Address.
     */
    private class AddressTypeToken extends TypeToken<Address> {
    }

    /**
     * Same for the cached WeatherEntity read in onCreate.
     */
    private class WeatherTypeToken extends TypeToken<WeatherEntity> {
    }

    /**
     * Returns true for every event, so the indicator consumes all touches and its own touch
     * handling never runs.
     */
    private class IndicatorTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    }

}
