/*
 * Runs the app's side navigation drawer. It inflates the drawer layout, turns row clicks into
 * navigation through selectItem and NavigationDrawerCallbacks, and binds toggles for temperature,
 * distance, time format, lock screen and two kinds of notification to stored preferences. Toggle
 * changes write preferences, notify the publishers held in Const, refresh widgets, and schedule or
 * cancel AlarmManager alarms for AlarmService and NotificationService. Lock-screen state is kept
 * in step with MainActivity through OnStateLockScreenListener in both directions and through an
 * unlock broadcast. Two interstitial ads, one from Google Mobile Ads and one from the Facebook
 * Audience Network SDK, are loaded in onCreate and shown from many handlers, but only when already
 * loaded.
 */
package valbedor.weather.forecast.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import valbedor.weather.forecast.MainActivity;
import valbedor.weather.forecast.R;
import valbedor.weather.forecast.activities.APVA_const;
import valbedor.weather.forecast.activities.NewsActivity;
import valbedor.weather.forecast.database.PreferenceHelper;
import valbedor.weather.forecast.models.Settings;
import valbedor.weather.forecast.service.AlarmService;
import valbedor.weather.forecast.service.NotificationService;
import valbedor.weather.forecast.service.ServiceLockScreen;
import valbedor.weather.forecast.utils.CheckPermissions;
import valbedor.weather.forecast.utils.NotificationUtils;
import valbedor.weather.forecast.utils.Utils;
import valbedor.weather.forecast.weather.Const;
import valbedor.weather.forecast.weather.OnStateLockScreenListener;
import valbedor.weather.forecast.widgets.WidgetsProvider;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Calendar;

public class NavigationDrawerFragment extends BaseFragment implements View.OnClickListener, OnStateLockScreenListener {
    /**
     * Bundle key under which onSaveInstanceState stores mCurrentSelectedPosition and onCreate
     * reads it back.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    /**
     * Default SharedPreferences key that records that the drawer has been opened at least once.
     * onDrawerOpened sets it and onCreate reads it.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    /**
     * Tag sent with every onStateLock call that starts from this drawer's own lock-screen toggle
     * or its confirm dialog.
     */
    private static final String LOCK_SETTINGS = "LOCK_SETTINGS";

    /**
     * Created along with the fragment so that onCreate registers, and onDestroy unregisters, the
     * same receiver instance on the same activity.
     */
    private BroadcastReceiver broadcastReceiverUnLock = new UnlockReceiver();
    /**
     * Facebook interstitial. Its listener starts a new load after each dismissal, so a later
     * isAdLoaded check can succeed again.
     */
    private InterstitialAd interstitialAd;
    private ToggleButton tgNotifi;
    /**
     * Reports whether the system lets the app post notifications. Both notification toggle
     * listeners refuse to schedule anything while it reports false.
     */
    private NotificationUtils notificationsUtils;
    private ToggleButton tgNotifiSecond;
    /**
     * Gets onStateLock calls when the user changes lock-screen state here. It is set only through
     * addListenerSateLockScreen and is called without a null check, so it must be set before the
     * lock toggle or its dialog is used.
     */
    private OnStateLockScreenListener onStateLockScreenListener;
    /**
     * Google Mobile Ads interstitial. onAdClosed calls requestNewInterstitial, so a fresh ad
     * starts loading after each one is shown.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    /**
     * Static and set by setUpNavigationDrawer, so it is shared by every instance of this fragment.
     * closeDraw and selectItem check it for null, and the location row in onClick does not.
     */
    public static DrawerLayout mDrawerLayout;
    /**
     * The drawer child view that closeDrawer is given. It is looked up by id in
     * setUpNavigationDrawer.
     */
    public static View mFragmentContainerView;
    private static ActionBarDrawerToggle mDrawerToggle;

    private ToggleButton tgLockScreen;
    private View view;
    private NavigationDrawerCallbacks mCallbacks;
    private boolean mUserLearnedDrawer;
    /**
     * Starts at 1, the position that the home row sends. After recreation it is replaced by the
     * saved value.
     */
    private int mCurrentSelectedPosition = 1;
    private String tag;
    /**
     * The host cast in onCreate. The cast throws ClassCastException if the host is not
     * MainActivity.
     */
    private MainActivity home;

    /**
     * Starts a load of the Google interstitial. It is called once from onCreate and again each
     * time an ad closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Shows the Facebook interstitial if one is ready, then stores the listener. interstitialAd is
     * only created in onCreate, so this must be called after onCreate.
     */
    public void addListenerSateLockScreen(OnStateLockScreenListener onStateLockScreenListener) {
        if(interstitialAd.isAdLoaded()){
            interstitialAd.show();
        }
        this.onStateLockScreenListener = onStateLockScreenListener;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Re-reads preferences each time the fragment resumes. A setChecked that changes a
        // toggle's state fires the listener attached in initDrawer, so restoring tgNotifi here
        // also schedules or cancels its alarms. The lock toggle's listener acts only after a
        // touch, so restoring it here only shows an ad.
        tgLockScreen.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION", getActivity()));
        // KEY_NOTIFICATION is stored as the string "true" or "false", so it is parsed here. A
        // missing or other value parses as false.
        tgNotifi.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", getActivity())));
        tgNotifiSecond.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_SECOND", getActivity()));
        tgLockScreen.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both ad objects are created even when ads are off. Later isLoaded and isAdLoaded checks
        // then find an object that simply reports not loaded, instead of null.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getContext());
        // APVA_const.isActive_adMob gates loading for both ad objects. Any exception during ad
        // setup is swallowed, so an ad failure does not stop the fragment from being created.
        if (APVA_const.isActive_adMob) {
            try {
                mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_1));
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        requestNewInterstitial();
                    }
                });
                requestNewInterstitial();
            } catch (Exception e){}
        }

        // The Facebook placement id comes from APVA_const, and its load is gated by the same
        // isActive_adMob flag used above.
        interstitialAd = new InterstitialAd(getContext(), APVA_const.FB_INTRESTITIAL_AD_PUB_ID);
        if (APVA_const.isActive_adMob) {
            try {
                interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        // Interstitial ad displayed callback
                    }

                    // Dismissal starts the next load at once, so each shown ad is followed by a
                    // fresh one.
                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Interstitial dismissed callback
                        interstitialAd.loadAd();
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Ad error callback
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Interstitial ad is loaded and ready to be displayed
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Ad clicked callback
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Ad impression logged callback
                    }
                });

                // First load. Until it completes, isAdLoaded is false and every show call in this
                // class is skipped.
                interstitialAd.loadAd();
            } catch (Exception e){}
        }

        notificationsUtils = new NotificationUtils(getContext());
        // Stays false until the first onDrawerOpened writes true.
        mUserLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean(PREF_USER_LEARNED_DRAWER, false);
        // On recreation this restores the saved position. On first creation the field keeps its
        // initial value of 1.
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        }
        home = (MainActivity) getActivity();
        // Registered on the activity rather than on the fragment, so it must be unregistered from
        // the same activity in onDestroy.
        home.registerReceiver(broadcastReceiverUnLock, new IntentFilter(Const.BROADCAST_ACTION_UNLOCK));
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        // Uses the same home reference and receiver instance that onCreate registered.
        home.unregisterReceiver(broadcastReceiverUnLock);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initDrawer needs view to be set first. It also relies on notificationsUtils and home,
        // which onCreate sets, so onCreate must run before this method.
        view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        setHasOptionsMenu(true);
        initDrawer();
        // Lets lock-screen changes made on the activity side reach onStateLock, which updates
        // tgLockScreen.
        home.addLockHomeListener(this);
        return view;
    }

    /**
     * Finds the rows and toggles and sets the toggles' first states. The change listeners are
     * attached only after that, so the setChecked calls made during setup write no preferences and
     * schedule no alarms.
     */
    public void initDrawer() {
        TextView tvVersion = ((TextView) view.findViewById(R.id.tv_version));
        // If the package lookup fails, the exception is swallowed and the label keeps the text
        // from the layout.
        try {
            tvVersion.setText(getResources().getString(R.string.app_version) + " " +
                    getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName);
        } catch (Exception e){}

        LinearLayout llNavigation = (LinearLayout) view.findViewById(R.id.llNavigation);
        LinearLayout llHome = (LinearLayout) view.findViewById(R.id.llHome);
        LinearLayout llShare = (LinearLayout) view.findViewById(R.id.llShare);
        LinearLayout llRate = (LinearLayout) view.findViewById(R.id.llRate);
        LinearLayout llMoreApp = (LinearLayout) view.findViewById(R.id.llMoreApp);
        LinearLayout llNews = (LinearLayout) view.findViewById(R.id.llNews);
        // The rate, more-apps, remove-ads and live-weather rows are hidden. Their onClick branches
        // run only if something makes those rows visible again.
        llRate.setVisibility(View.GONE);
        llMoreApp.setVisibility(View.GONE);
        LinearLayout llLocation = (LinearLayout) view.findViewById(R.id.llLocation);
        LinearLayout llRemoveAds = (LinearLayout) view.findViewById(R.id.llRemoveAds);
        LinearLayout llWeatherLive = (LinearLayout) view.findViewById(R.id.llWeatherLive);
        llRemoveAds.setVisibility(View.GONE);
        llWeatherLive.setVisibility(View.GONE);

        final ToggleButton tgTemperature = (ToggleButton) view.findViewById(R.id.tgTemperature);
        final ToggleButton tgDistance = (ToggleButton) view.findViewById(R.id.tgDistance);
        final ToggleButton tgTimeFormat = (ToggleButton) view.findViewById(R.id.tg_time_format_menu);
        // These three toggles are fields because onResume, onStateLock and UnlockReceiver update
        // them after setup.
        tgLockScreen = (ToggleButton) view.findViewById(R.id.tg_lock_screen);
        tgNotifi = (ToggleButton) view.findViewById(R.id.tg_alarm);
        tgNotifiSecond = (ToggleButton) view.findViewById(R.id.tg_notifi_second);

        llLocation.setOnClickListener(this);
        llNavigation.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llRate.setOnClickListener(this);
        llMoreApp.setOnClickListener(this);
        llRemoveAds.setOnClickListener(this);
        llWeatherLive.setOnClickListener(this);
        llNews.setOnClickListener(this);

        // A TypeToken subclass keeps the generic type Settings at runtime, which type erasure
        // would otherwise lose. getObjectSPR is given that type so it can rebuild a Settings
        // object from the stored value.
        final Type type = new SettingsTypeToken().getType();
        final Settings settings = (Settings) PreferenceHelper.getObjectSPR("KEY_SETTINGS", type, getContext());

        // KEY_REMEMBER, stored as a string, picks where the first toggle states come from. If it
        // is "true" they come from the separate preference keys, otherwise from the saved Settings
        // object. It also decides whether later toggle changes are saved and published.
        final boolean isSettings = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", getActivity()));

        // Without system notification permission, tgNotifi cannot be clicked. tgNotifiSecond
        // follows the permission here, but both branches below overwrite it.
        if (notificationsUtils.isNotificationEnabled()){
            tgNotifi.setClickable(true);
            tgNotifiSecond.setChecked(true);
        } else {
            tgNotifi.setClickable(false);
            tgNotifiSecond.setChecked(false);
        }
        if (isSettings) {
            tgTimeFormat.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TIME_FORMAT", getActivity())));
            tgTemperature.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", getActivity())));
            tgDistance.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DISTANCE", getActivity())));
            tgNotifi.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", getActivity())));
            tgNotifiSecond.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_SECOND", getActivity()));
            tgLockScreen.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        } else {
            // When KEY_REMEMBER is not "true", the stored Settings object must exist, because
            // these field reads fail on null.
            tgTimeFormat.setChecked(settings.isTimeFormat);
            tgTemperature.setChecked(settings.isTemperature);
            tgDistance.setChecked(settings.isDistance);
            tgNotifi.setChecked(settings.isNotifi);
            tgNotifiSecond.setChecked(settings.isNotifiSecond);
            tgLockScreen.setChecked(settings.isLockScreen);
        }
        tgTemperature.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changes are saved and published only when isSettings is true. Otherwise the
                // toggle moves but nothing is stored, and the ad check below still runs.
                if (isSettings) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", "true", getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", "false", getActivity());
                    }
                    // When the second notification is on, its alarm and posted notification are
                    // cleared and then started again after the unit change.
                    if (tgNotifiSecond.isChecked()) {
                        cancelNotificationSecond();
                        startNotificationSecond();
                    }
                    // Observers are notified after the preference write, so anything they read
                    // from preferences already holds the new value.
                    Const.publisherTemPerature.notifyObservers();
                }
                if (mInterstitialAd.isLoaded())
                    mInterstitialAd.show();
            }
        });

        // Same pattern as temperature, but it shows the Facebook interstitial and does not restart
        // the second notification.
        tgDistance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isSettings) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_DISTANCE", "true", getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR("KEY_DISTANCE", "false", getActivity());
                    }
                    Const.publisherDistance.notifyObservers();
                }
                if (interstitialAd.isAdLoaded()){
                    interstitialAd.show();
                }
            }
        });
        // Besides saving and publishing, this refreshes home-screen widgets.
        // startNotificationSecond alone is enough to restart the notification, because
        // FLAG_CANCEL_CURRENT with the same request code replaces the existing alarm.
        tgTimeFormat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isSettings) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_TIME_FORMAT", "true", getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR("KEY_TIME_FORMAT", "false", getActivity());
                    }
                    Const.publisherTimeFormat.notifyObservers();
                    updateWidget();
                    if (tgNotifiSecond.isChecked()) {
                        startNotificationSecond();
                    }
                }
                if (mInterstitialAd.isLoaded())
                    mInterstitialAd.show();
            }
        });
        // The touch listener raises Const.isCheckTgLockScreen before the tap toggles the button.
        // That flag lets LockScreenCheckedListener tell a user tap from a programmatic setChecked
        // call.
        tgLockScreen.setOnTouchListener(new LockScreenTouchListener());
        tgLockScreen.setOnCheckedChangeListener(new LockScreenCheckedListener());
        tgNotifi.setOnCheckedChangeListener(new NotificationCheckedListener());
        tgNotifiSecond.setOnCheckedChangeListener(new SecondNotificationCheckedListener());
    }
    /**
     * The service starts whether or not phone-state permission is granted. The permission is
     * requested only when it is missing.
     */
    private void startLockScreen() {
        Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        getActivity().startService(new Intent(getActivity(), ServiceLockScreen.class));
        if (!CheckPermissions.getInstant().checkAccessPhoneStatePermission(getContext())) {
            CheckPermissions.getInstant().requestPhoneStatePermission(getContext());
        }
    }
    /**
     * Opens after the user unchecks the lock toggle, and setCancelable(false) means one of the two
     * buttons must be chosen. "Keep" checks the toggle again. isCheckTgLockScreen was already
     * cleared, so that setChecked does not reopen the dialog.
     */
    private void showMenuKeepLock() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setMessage(R.string.txt_off_lock_screen);
        alertDialog.setPositiveButton(getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stops the service, stores false, and tells the listener, in that order, so the
                // activity sees the stored state.
                getActivity().stopService(new Intent(getActivity(), ServiceLockScreen.class));
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
                onStateLockScreenListener.onStateLock(false, LOCK_SETTINGS);

                tgLockScreen.setChecked(false);
            }
        });
        alertDialog.setNegativeButton(getString(R.string.txt_keep), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tgLockScreen.setChecked(true);
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
    /**
     * Does nothing if setUpNavigationDrawer has not yet supplied a drawer.
     */
    private void closeDraw() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }
    /**
     * Asks every WidgetsProvider instance to refresh the collection bound to adapter_view_flipper,
     * which makes each widget's RemoteViewsFactory reload its data. If no widgets are placed, the
     * id array is empty and nothing happens.
     */
    private void updateWidget() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getContext());
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(new ComponentName(getContext(), WidgetsProvider.class)), R.id.adapter_view_flipper);
    }
    @Override
    public void onClick(View view) {
        // Each row id maps to one action. Only the location and home rows go through selectItem,
        // with positions 0 and 1.
        switch (view.getId()) {

            // Closes the drawer, locks it closed so a swipe cannot reopen it, then selects
            // position 0. mDrawerLayout is used here without a null check, so
            // setUpNavigationDrawer must have run first.
            case R.id.llLocation:
                closeDraw();
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                selectItem(0, true);
                if (interstitialAd.isAdLoaded()){
                    interstitialAd.show();
                }
                break;
            // Position 1 matches the default mCurrentSelectedPosition.
            case R.id.llHome:
                selectItem(1, true);
                closeDraw();
                if (mInterstitialAd.isLoaded())
                    mInterstitialAd.show();
                break;
            // Opens a separate activity instead of switching the position, so
            // mCurrentSelectedPosition is left as it was.
            case R.id.llNews:
                closeDraw();
                startActivity(new Intent(getContext(), NewsActivity.class));
                if (mInterstitialAd.isLoaded())
                    mInterstitialAd.show();
                break;
            case R.id.llWeatherLive:
                closeDraw();
                getWeatherLiveApps();
                break;
            case R.id.llRemoveAds:
                closeDraw();
                getFullVersionApps();
                break;
            case R.id.llRate:
                closeDraw();
                rateApps();
                break;
            case R.id.llMoreApp:
                closeDraw();
                moreApps();
                break;
            case R.id.llShare:
                closeDraw();
                Utils.shareApps(getActivity());
                break;
            default:
                break;
        }
    }

    /**
     * Tries the market: scheme first. If no app handles it, ActivityNotFoundException falls
     * through to the https page on Google Play.
     */
    private void getFullVersionApps() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.dailyforecast.forecastpro")));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.dailyforecast.forecastpro")));
        }
    }
    /**
     * Same store-link pattern as getFullVersionApps, with another package id.
     */
    private void getWeatherLiveApps() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.dailyforecast.weather.live")));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.dailyforecast.weather.live")));
        }
    }
    /**
     * Same store-link pattern, pointing at this app's own store listing.
     */
    private void rateApps() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.dailyforecast.weather")));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.dailyforecast.weather")));
        }
    }
    /**
     * Same fallback pattern, but it opens a developer page instead of an app listing.
     */
    private void moreApps() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://developer?id=example+studio")));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/developer?id=example+studio")));
        }
    }
    /**
     * Stores the drawer and its content view in the static fields, builds an ActionBarDrawerToggle
     * linked to the toolbar, and registers it as a drawer listener. closeDraw, selectItem and the
     * location row depend on this call.
     */
    public void setUpNavigationDrawer(final int fragmentId, final DrawerLayout drawerLayout, Toolbar toolbar) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(), drawerLayout, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer callbacks can arrive after the fragment is detached, when getActivity()
                // would return null. The isAdded check returns early in that case.
                if (!isAdded()) {
                    return;
                }
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }
                // Only the first open writes the flag. apply() saves it asynchronously.
                if (!mUserLearnedDrawer) {
                    mUserLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }
                getActivity().supportInvalidateOptionsMenu();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Posted so that it runs after the drawer has been laid out. The indicator icon is hidden,
        // and syncState aligns the toggle with whether the drawer is open.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.setDrawerIndicatorEnabled(false);
                mDrawerToggle.syncState();
            }
        });
    }
    /**
     * Fails at attach time with a clear message if the host does not implement
     * NavigationDrawerCallbacks.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that selectItem skips the callback after detach.
        mCallbacks = null;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first chance at the item. Only items it does not handle go to
        // the default handling.
        return mDrawerToggle.onOptionsItemSelected(item)
                || super.onOptionsItemSelected(item);
    }
    /**
     * Records the position that onSaveInstanceState will save, optionally closes the drawer, and
     * tells the host. For example, the home row calls selectItem(1, true), which closes the drawer
     * and calls onNavigationDrawerItemSelected(1).
     */
    public void selectItem(int position, boolean closeDraw) {
        mCurrentSelectedPosition = position;
        if (mDrawerLayout != null) {
            if (closeDraw) {
                mDrawerLayout.closeDrawer(mFragmentContainerView);
            }
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }
    @Override
    public void onStateLock(boolean isState, String tag) {
        // The setChecked here is programmatic. Unless a touch has just raised
        // Const.isCheckTgLockScreen, LockScreenCheckedListener only shows an ad and starts no
        // service or dialog.
        tgLockScreen.setChecked(isState);
        this.tag = tag;
    }

    /**
     * Implemented by the host activity. It receives positions 0 and 1 from onClick, plus any
     * position passed to selectItem from elsewhere.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * Returns false, so the toggle still handles the tap normally after the flag is raised.
     */
    class LockScreenTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if(interstitialAd.isAdLoaded()){
                interstitialAd.show();
            }
            Const.isCheckTgLockScreen = true;
            return false;
        }
    }
    /**
     * On the unlock broadcast, the lock and notification toggles are reloaded from preferences. A
     * changed tgNotifi fires NotificationCheckedListener, which schedules or cancels the daily
     * alarms to match.
     */
    class UnlockReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context);
            tgLockScreen.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
            tgNotifi.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", getActivity())));
        }
    }

    /**
     * Acts only when a touch raised Const.isCheckTgLockScreen, and clears the flag at once, so one
     * tap is handled once. Unchecking asks for confirmation. Checking needs overlay permission:
     * with it, the state is stored, the listener is notified and the service starts. Without it,
     * permission is requested and the preference is left unchanged.
     */
    class LockScreenCheckedListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if(interstitialAd.isAdLoaded()){
                interstitialAd.show();
            }
            if (Const.isCheckTgLockScreen) {
                Const.isCheckTgLockScreen = false;
                if (!isChecked) {
                    showMenuKeepLock();
                } else {
                    if (Utils.checkOverlayPermission(getActivity())) {
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                        onStateLockScreenListener.onStateLock(true, LOCK_SETTINGS);
                        startLockScreen();
                    } else {
                        Utils.requestOverlayPermission(getActivity());
                    }
                }
            }
        }
    }

    /**
     * If the system blocks notifications, only a toast is shown and nothing is saved or scheduled.
     * Otherwise checking schedules the three daily alarms and stores "true", and unchecking
     * cancels them and stores "false". This value is a string, unlike the boolean
     * KEY_NOTIFICATION_SECOND.
     */
    class NotificationCheckedListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(mInterstitialAd.isLoaded())
                mInterstitialAd.show();
            if (!notificationsUtils.isNotificationEnabled()) {
                Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
            } else if (isChecked) {
                startNotification();
                PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "true", getActivity());
            } else {
                cancelNotification();
                PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "false", getActivity());
            }
        }
    }
    /**
     * Same permission gate as NotificationCheckedListener. It drives the half-hourly
     * NotificationService alarm and stores a real boolean.
     */
    class SecondNotificationCheckedListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(mInterstitialAd.isLoaded()){
                mInterstitialAd.show();
            }
            if (!notificationsUtils.isNotificationEnabled()) {
                Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
            } else if (isChecked) {
                startNotificationSecond();
                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_SECOND", true, getActivity());
            } else {
                cancelNotificationSecond();
                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_SECOND", false, getActivity());
            }
        }
    }


    /**
     * Request code 0 and the NotificationService target must match cancelNotificationSecond. The
     * alarm starts now and repeats every half hour. An existing alarm with a
     * matching PendingIntent is replaced, not duplicated.
     */
    private void startNotificationSecond() {
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent
                .getService(getActivity(), 0, new Intent(getActivity(), NotificationService.class),
                        PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(),
                AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
        // On API 19 and later, setRepeating is inexact and the first alarm may be delayed.
        // Starting the service directly runs it once without waiting.
        getActivity().startService(new Intent(getActivity(), NotificationService.class));
    }
    /**
     * Builds an equal PendingIntent, with request code 0 and the NotificationService component,
     * because AlarmManager.cancel matches alarms by intent equality and request code.
     */
    private void cancelNotificationSecond() {
        AlarmManager am = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent
                .getService(getActivity(), 0, new Intent(getActivity(), NotificationService.class),
                        PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(pi);
        // NOTIFICATION_ID is the id of the posted second notification. Clearing it with the alarm keeps a
        // stale one from staying on screen.
        NotificationManagerCompat.from(getContext()).cancel(NotificationService.NOTIFICATION_ID);
    }

    /**
     * Schedules three daily alarms, one at each of NOTIF_HOUR_1 to NOTIF_HOUR_3, exactly on the
     * hour.
     */
    private void startNotification(){
        startANotif(Const.NOTIF_ID_1, Const.NOTIF_HOUR_1, 0, 0);
        startANotif(Const.NOTIF_ID_2, Const.NOTIF_HOUR_2, 0, 0);
        startANotif(Const.NOTIF_ID_3, Const.NOTIF_HOUR_3, 0, 0);
    }

    /**
     * Request codes NOTIF_ID_1 to NOTIF_ID_3 keep the three daily alarms apart, since they share one
     * AlarmService intent. cancelNotification must use the same codes and target, or the alarms
     * keep firing.
     */
    private void startANotif(int id, int hour, int min, int sec){
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), id,
                new Intent(getActivity(), AlarmService.class), PendingIntent.FLAG_CANCEL_CURRENT);
        // The first trigger is today at that time, or tomorrow if it has already passed, so
        // AlarmManager does not deliver it right away. The interval is one day.
        Calendar calendar = Calendar.getInstance();
        // HOUR_OF_DAY takes 0 to 23, so hour is read on a 24-hour clock.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, sec);
        calendar.set(Calendar.MILLISECOND, 0);
        // Example: hour 8 requested at 09:30 gives today 08:00, which is not after now, so the
        // first trigger moves to tomorrow 08:00. An equal time counts as passed as well.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                pendingIntent);
    }

    /**
     * One Intent is reused for all three, because each request code already selects a different
     * PendingIntent. The codes must match the ones passed to startANotif.
     */
    private void cancelNotification() {
        Intent notificationIntent = new Intent(getActivity(), AlarmService.class);
        AlarmManager am = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        am.cancel(PendingIntent.getService(getActivity(), Const.NOTIF_ID_1, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT));
        am.cancel(PendingIntent.getService(getActivity(), Const.NOTIF_ID_2, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT));
        am.cancel(PendingIntent.getService(getActivity(), Const.NOTIF_ID_3, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT));
    }

    /**
     * Subclassed so that getType() returns the full generic type Settings at runtime.
     */
    class SettingsTypeToken extends TypeToken<Settings> {
    }
}
