/*
 * Runs the main weather screen: a pager of saved addresses, led by the current location when that
 * option is on and ending in an ad entry, plus the toolbar, navigation drawer, lock-screen toggle
 * and two interstitial ads. onCreate registers the broadcast receivers, may start the location and
 * lock-screen services, and calls init, which builds arrAddress and gives it to
 * AdapterPagerWeather. The list is rebuilt from preferences whenever a location result arrives,
 * whether from the LocationService broadcast, the IP lookup callbacks, a connectivity change or
 * onActivityResult. Settings screens, permission requests and MyLocationActivity are launched with
 * request codes that onActivityResult and onRequestPermissionsResult branch on. Fragments pushed
 * on the back stack are popped by onNavigationDrawClick, which shows the pager again.
 */
package valbedor.weather.forecast;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.DrawerLayout.DrawerListener;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import valbedor.weather.forecast.activities.APVA_const;
import valbedor.weather.forecast.activities.AdActivityLast;
import valbedor.weather.forecast.activities.BaseActivity;
import valbedor.weather.forecast.activities.MyLocalAdsService;
import valbedor.weather.forecast.activities.MyLocationActivity;
import valbedor.weather.forecast.adapters.AdapterPagerWeather;
import valbedor.weather.forecast.database.Preference;
import valbedor.weather.forecast.database.PreferenceHelper;
import valbedor.weather.forecast.fragments.HomeFragment;
import valbedor.weather.forecast.fragments.NavigationDrawerFragment;
import valbedor.weather.forecast.fragments.WeatherListDayFragment;
import valbedor.weather.forecast.fragments.WeatherListHourFragment;
import valbedor.weather.forecast.models.Location.Address;
import valbedor.weather.forecast.models.Location.Geometry;
import valbedor.weather.forecast.models.Location.Location;
import valbedor.weather.forecast.models.LocationNetwork;
import valbedor.weather.forecast.network.BaseApplication;
import valbedor.weather.forecast.network.LocationHelper;
import valbedor.weather.forecast.network.TaskType;
import valbedor.weather.forecast.service.LocationService;
import valbedor.weather.forecast.service.PhoneStateReceiver;
import valbedor.weather.forecast.service.ServiceLockScreen;
import valbedor.weather.forecast.tohsoft.lib.CoreService;
import valbedor.weather.forecast.utility.DebugLog;
import valbedor.weather.forecast.utility.UtilsLib;
import valbedor.weather.forecast.utils.CheckPermissions;
import valbedor.weather.forecast.utils.Utils;
import valbedor.weather.forecast.weather.CirclePageIndicator;
import valbedor.weather.forecast.weather.Const;
import valbedor.weather.forecast.weather.OnSingleClickListener;
import valbedor.weather.forecast.weather.OnStateLockScreenListener;
import valbedor.weather.forecast.weather.customview.CircularViewPagerHandler;
import valbedor.weather.forecast.widgets.WidgetUtils;
import valbedor.weather.forecast.widgets.WidgetsProvider;

import com.android.volley.VolleyError;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MainActivity extends BaseActivity
		implements NavigationDrawerFragment.NavigationDrawerCallbacks, ActivityCompat.OnRequestPermissionsResultCallback,OnStateLockScreenListener {

	/**
	 * Result code for MyLocationActivity. The drawer is locked closed while that screen is open
	 * and unlocked when its result comes back.
	 */
	private static final int REQUEST_MY_LOCATION = 110;
	/**
	 * Shared by the wifi settings screen (onActivityResult) and the location permission request
	 * (onRequestPermissionsResult). These are separate callbacks, so the shared value does not
	 * clash.
	 */
	private static final int REQUEST_WIFI_SETTINGS = 115;
	public static NavigationDrawerFragment mNavigationDrawerFragment;
	/**
	 * Result code for the system location settings screen. When it returns with GPS on, detection
	 * starts again.
	 */
	private static final int REQUEST_CURRENT_LOCATION_SERVICE = 116;
	public WeatherListDayFragment weatherListDayFragment;
	public WeatherListHourFragment weatherListHourFragment;
	/**
	 * Resource id set by setBackGroundHomeWeather. Zero means none has been set, and
	 * chageUIToolbar then falls back to bg1.
	 */
	private int backGroundHome;
	private ViewPager viewPager;
	private AdapterPagerWeather adapterPagerWeather;
	private CirclePageIndicator indicatorHome;
	private LinearLayout llTitleToolbar;
	private TextView tvTitle;
	private LinearLayout llLocation;
	private ConnectivityManager mConnectivityManager;
	private Address address = new Address();
	private ProgressDialog progressDialog;
	/**
	 * Backing list for the pager. Every rebuild path keeps an ad entry at the end via
	 * addAdsToListAddress. When the current location is shown, it sits at index 0.
	 */
	private ArrayList<Address> arrAddress = new ArrayList<Address>();
	private ImageView ivBackGroundHome,ivLockHome,ivGiftHome;
	private ImageView ivLocation;
	private AlertDialog alertDialogNetwork;
	private CircularViewPagerHandler viewPagerHandler;
	private Toolbar mToolbar;
	private String mTitle;
	private BroadcastReceiver broadcastReceiver = new LocationServiceReceiver();
	private BroadcastReceiver broadcastReceiverConnection = new ConnectionReceiver();
	private BroadcastReceiver broadcastReceiverLocateChanged = new LocaleChangedReceiver();
	private BroadcastReceiver broadcastReceiverUnLock = new UnlockReceiver();
	private PhoneStateReceiver phoneStateReceiver;
	/**
	 * Set to false in onDestroy, so network callbacks that arrive after that stop touching the
	 * views.
	 */
	public volatile boolean activityRunning = true;
	private boolean isLockScreenOn=false;
	private LinearLayout llLockHome;
	private RelativeLayout rlOptionHome;
	/**
	 * Comes from the launch intent (KEY_HAS_WIDGET). While true, each list rebuild jumps to the
	 * page whose formatted address equals addressWidgets. Tapping the location icon clears it.
	 */
	private boolean isHasWidget;
	private String addressWidgets;
	private  boolean isStateCurrentLocation;
	/**
	 * Loaded from KEY_FIRT_SETTINGS in onCreate. The GPS prompt at startup or after a permission
	 * grant appears only while this is true, and the preference is saved false before the prompt
	 * shows.
	 */
	private boolean isFirtSettingsGPS = false;
	public static MainActivity instances;
	private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
	private InterstitialAd interstitialAd;

	/**
	 * Loads the next AdMob interstitial. It is called once at setup and again from onAdClosed, so
	 * another ad is ready for the next location-icon tap.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
				.build();

		mInterstitialAd.loadAd(adRequest);
	}

	private OnStateLockScreenListener onStateLockScreenListener;

	/**
	 * The listener set here gets onStateLock calls from the lock toggle paths in init,
	 * showMenuKeepLock and onActivityResult.
	 */
	public void addLockHomeListener(OnStateLockScreenListener onStateLockScreenListener) {
		this.onStateLockScreenListener = onStateLockScreenListener;
	}

	public static MainActivity getIntances(){
		if(instances==null){
			instances=new MainActivity();
		}
		return instances;
	}
	
	@Override
	protected void onResume() {
		// The icon is read from the preference on each resume, so a change made elsewhere while
		// this screen was hidden shows up here.
		super.onResume();
		BaseApplication.activityResumed();
		stateIconLockHome();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		BaseApplication.activityPaused();
	}
	
	@Override
	protected void onStop() {
		Utils.showOrHideKeyboard(this, false);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Cleared before the receivers are unregistered. Late CURRENT_LOCATION_IP callbacks check
		// this flag and skip all UI work.
		activityRunning = false;
		// Each receiver registered in onCreate is unregistered here to pair with that
		// registration.
		unregisterReceiver(broadcastReceiver);
		unregisterReceiver(broadcastReceiverLocateChanged);
		unregisterReceiver(broadcastReceiverConnection);
		unregisterReceiver(broadcastReceiverUnLock);
		unregisterReceiver(phoneStateReceiver);
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);
		setContentView(R.layout.activity_home);
		//Util check crash error
		UtilsLib.preventCrashError(this);
		// Both interstitials are set up only when APVA_const.isActive_adMob is set. Any exception
		// during setup is swallowed, so a failed ad setup lets the rest of onCreate run.
		mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
		if (APVA_const.isActive_adMob){
			try {
				mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_2));
				mInterstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
					}

					@Override
					public void onAdClosed() {
						requestNewInterstitial();
					}
				});
				requestNewInterstitial();
			}catch (Exception e){
			}
		}

		interstitialAd = new InterstitialAd(getContext(), APVA_const.FB_INTRESTITIAL_AD_PUB_ID);
		if (APVA_const.isActive_adMob){
			try {
				interstitialAd.setAdListener(new InterstitialAdListener() {
					@Override
					public void onInterstitialDisplayed(Ad ad) {

					}

					@Override
					public void onInterstitialDismissed(Ad ad) {
						// Starts the next load as soon as an ad is dismissed, so the lock-icon tap
						// can show one again later.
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
			}catch (Exception f){
			}
		}

		// The receivers are registered before init runs, so connectivity, location and unlock
		// broadcasts that arrive during setup reach this activity.
		isFirtSettingsGPS=PreferenceHelper.getBooleanSPR("KEY_FIRT_SETTINGS", this);
		registerReceiver(broadcastReceiverConnection,
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		registerReceiver(broadcastReceiverLocateChanged,
				new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
		registerReceiver(broadcastReceiver,
				new IntentFilter("com.droidteam.weather.location.service"));
		registerReceiver(broadcastReceiverUnLock,
				new IntentFilter(Const.BROADCAST_ACTION_UNLOCK));
		registerPhoneStateReceiver();
		// With a network and fine-location permission, LocationService starts at once. Without the
		// permission, the request result in onRequestPermissionsResult starts it instead.
		if (Utils.isNetworkConnected(this)) {
			if (checkPermisstion()) {
				startService(new Intent(this, LocationService.class));
				if (!isLocationEnable()&&isFirtSettingsGPS) {
					PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getContext());
					showSettingsAlertGPS();
				}
			}else{
				setPermissions();
			}
		}
		lockScreen();
		// The exit screen's app list is fetched ahead, so AdActivityLast finds it filled.
		startService(new Intent(this, MyLocalAdsService.class));
		// Stored before init so code that reads the static instance during setup finds this
		// activity.
		instances=this;
		// Must be set before goToWifiSettingsIfDisconnected runs, because that method queries it
		// for the active network.
		mConnectivityManager = (ConnectivityManager) getSystemService(
				CONNECTIVITY_SERVICE);
		init();
		if (Utils.isNetworkConnected(this)) {
			initRateLib();
		}
		//load background for first open weather screen
		Utils.loadImageWithGlide(this,R.drawable.bg1,ivBackGroundHome);
	}

	private void registerPhoneStateReceiver() {
		// Registration failures are only logged, so a missing phone-state receiver does not stop
		// onCreate.
		try {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
			phoneStateReceiver = new PhoneStateReceiver();
			registerReceiver(phoneStateReceiver, intentFilter);
		} catch (Exception e) {
			DebugLog.loge(e);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// locateChanged is set by LocaleChangedReceiver. When it is true, the activity relaunches
		// itself in a cleared task and finishes, so the screen is rebuilt with the new locale's
		// resources.
		if (locateChanged) {
			Intent intant=new Intent(MainActivity.this, MainActivity.class);
			intant.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intant);
			finish();
		}
	}
	
	public boolean isLocationEnable(){
		LocationManager locationManager = (LocationManager) 
				getSystemService(Context.LOCATION_SERVICE);

				// Only the GPS provider is checked, so network-based location alone counts as
				// disabled here.
				return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);	
	}
	
	private void showSettingsAlertGPS(){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(R.string.title_gps_settings);
		alertDialog.setMessage(R.string.msg_gps_settings);
		alertDialog.setPositiveButton(R.string.button_settings, new GpsSettingsClickListener());
		alertDialog.setNegativeButton(R.string.button_cancel, new DismissClickListener());
		// Not cancelable: the user must pick Settings, which opens the location settings for
		// REQUEST_CURRENT_LOCATION_SERVICE, or Cancel.
		alertDialog.setCancelable(false);
		alertDialog.show(); 
	}
	
	private boolean checkPermisstion(){
		return ContextCompat.checkSelfPermission(this,
		        Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED;
	}

	private void setPermissions() {
		ActivityCompat.requestPermissions(this,
				new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
				REQUEST_WIFI_SETTINGS);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_WIFI_SETTINGS:
				// An empty grantResults array means the request was interrupted, and it is treated
				// as a denial.
				boolean granted = (grantResults.length>0)&&(grantResults[0]== PackageManager.PERMISSION_GRANTED);
				if (granted) {
					if (!isLocationEnable()&&isFirtSettingsGPS) {
						PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getContext());
						showSettingsAlertGPS();
					}else{
						showLoadingView(getString(R.string.alert_detecting_data));
					}
					// The service is started whichever dialog was shown. LocationServiceReceiver
					// later closes the loading view and rebuilds the list.
					startService(new Intent(this, LocationService.class));
				}
				break;
			// For the phone-state request, only a denial gets feedback.
			case CheckPermissions.REQUEST_PHONE_STATE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				} else {
					UtilsLib.showToast(this, getString(R.string.lbl_alert_phone_state_permission_denied));
				}
				break;
		}
	}

	public boolean goToWifiSettingsIfDisconnected() {
		boolean settingsOpened = true;
		// Returns false when an active network is connected. Otherwise it opens the wifi settings
		// with REQUEST_WIFI_SETTINGS and returns true, and onActivityResult checks the network
		// again on return.
		NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();

		if (activeNetwork != null && activeNetwork.isConnected()) {
			settingsOpened = false;
		} else {

			Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
			startActivityForResult(intent, REQUEST_WIFI_SETTINGS);
			settingsOpened = true;
		}
		return settingsOpened;
	}

	private void lockScreen(){
		// Syncs the lock-screen service with the stored KEY_LOCK_SCREEN value at every startup: on
		// starts it, off stops it.
		if(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", this)){
			startLockScreenOn();
		}else{
			stopLockScreenOff();
		}
	}

	private void startLockScreenOn(){
		Intent intent=new Intent(this, ServiceLockScreen.class);
		startService(intent);
		// The lock-screen service is started before the phone-state permission check. The result
		// of that request is handled in onRequestPermissionsResult under REQUEST_PHONE_STATE.
		if(!CheckPermissions.getInstant().checkAccessPhoneStatePermission(getContext())) {
			CheckPermissions.getInstant().requestPhoneStatePermission(getContext());
		}
	}

	private void stopLockScreenOff(){
		Intent intent=new Intent(this, ServiceLockScreen.class);
		stopService(intent);
	}
	
	private void initRateLib(){
		//Load data
		try {
			// Any exception from the core library setup is only printed, so startup goes on
			// without it.
			CoreService.initPackageName(this);
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public ViewPager getViewpager(){
		return viewPager;
	}
	
	private void showLoadingView(String txt) {
		try {
			// A new dialog is built only when none is showing, so repeated calls while detection
			// runs never stack dialogs. The existing dialog also keeps its old text.
			if (progressDialog == null || !progressDialog.isShowing()) {
				progressDialog =  ProgressDialog.show(this, "", txt);
				// The default progress layout is replaced by dialog_location, and the text is set
				// on that layout's own TextView. Being non-cancelable, it is closed only through
				// closeLoadingView.
				progressDialog.setContentView(R.layout.dialog_location);
				TextView tvLoaddingLocation=(TextView)progressDialog.findViewById(R.id.tv_Loadding_Location);
				tvLoaddingLocation.setText(txt);
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setListAddressLocation(){
		// Runs inside init before the pager exists, so this only fills arrAddress. init then
		// passes the list to the adapter through initViewPager.
		arrAddress.clear();
		isStateCurrentLocation=PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
		if (Preference.getAndress(this)!=null&&Preference.getAndress(this).size()!=0) {
			arrAddress.addAll(Preference.getAndress(this));
			addAdsToListAddress(arrAddress);
		}else{
			addAdsToListAddress(arrAddress);
		}

		// Offline, a network settings dialog is shown. Online with the current-location option on,
		// an IP lookup starts behind a loading view, and onSuccess or the failure callbacks finish
		// it.
		if (!Utils.isNetworkConnected(this)) {
			showSettingsNetwork();
		}else{
			if (isStateCurrentLocation) {
				requestLocationIP(true);
			}
		}

	}

	private void requestLocationIP(boolean isShowLoadding){
		if(isShowLoadding){
			showLoadingView(getString(R.string.alert_detecting_data));
		}
		// If the network dropped between the check and this call, the loading view just shown is
		// closed again, so it never waits for a response that will not come.
		if (Utils.isNetworkConnected(this)) {
			LocationHelper locationHelper=new LocationHelper(this);
			locationHelper.getAddressFromNetwork(getContext());
		}else{
			closeLoadingView();
		}
	}

	private void showSettingsNetwork(){
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(R.string.network);
		alertDialog.setMessage(R.string.msg_network_setttings);
		alertDialog.setPositiveButton(R.string.button_settings, new NetworkSettingsClickListener());
		alertDialog.setNegativeButton(R.string.button_cancel, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();		
			}
		});
		alertDialog.setCancelable(false);
		// The dialog is kept in a field so ConnectionReceiver and onActivityResult can dismiss it
		// once a connection appears.
		alertDialogNetwork=alertDialog.create();
		alertDialogNetwork.show();
	}

	class ConnectionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isConnect = false;
			try {
				// Any exception from the network check counts as disconnected.
				isConnect = Utils.isNetworkConnected(MainActivity.this);
			} catch (Exception e) {
				isConnect = false;
			}

			if (isConnect) {
				try {
					if (alertDialogNetwork != null && alertDialogNetwork.isShowing()) {
						alertDialogNetwork.dismiss();
					}
					Type addressType=new TypeToken<Address>(){}.getType();
					boolean isCurrebtLocation=PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);
					Address address=(Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", addressType, MainActivity.this);
					// With no saved current address and the option on, an IP lookup fills one in.
					// Otherwise the pager is rebuilt from what is already stored.
					if(address==null&&isCurrebtLocation) {
						requestLocationIP(true);
					}else{
						updateUILocationService();
					}
				} catch (Exception e) {
				}
			}else{
				closeLoadingView();
				// Offline, any pending detection dialog is closed, since no response can come
				// back.
				Toast.makeText(getContext(), getContext().getString(R.string.network), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	class GpsSettingsClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivityForResult(intent, REQUEST_CURRENT_LOCATION_SERVICE);
		}
	}
	
	class NetworkSettingsClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			goToWifiSettingsIfDisconnected();
			dialog.dismiss();		
		}
	}
	
	class DismissClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();		
		}
	}


	private void initViewPager() {
		try {
			// A new adapter is built each time over the current arrAddress, and the page handler
			// gets the same list. Exceptions are swallowed, so a failure here leaves the old pager
			// in place.
			adapterPagerWeather = new AdapterPagerWeather(getSupportFragmentManager(), arrAddress);
			viewPager.setAdapter(adapterPagerWeather);
			indicatorHome.setViewPager(viewPager);
			// The indicator radius is 5 dp converted to pixels. At density 3.0 that is 15 px.
			final float density = getResources().getDisplayMetrics().density;
			indicatorHome.setRadius(5 * density);
			viewPagerHandler=new CircularViewPagerHandler(viewPager, adapterPagerWeather, arrAddress);
			indicatorHome.setOnPageChangeListener(viewPagerHandler);
			// With two or more entries (for example current address plus ad), page 1 is selected.
			// setCurrentPage uses the same offset of one.
			if (arrAddress.size()>=2) {
				viewPager.setCurrentItem(1);
			}
		} catch (Exception e) {
		}
	}

	private void setCurrentPage(String location) {
		if(viewPager!=null) {
			for (int i = 0; i < arrAddress.size(); i++) {
				// Matches without regard to case and selects page i + 1. A match at list index 0
				// selects page 1. With no match, or before viewPager exists, the page stays as it
				// is.
				if (arrAddress.get(i).getFormatted_address().equalsIgnoreCase(location)) {
					viewPager.setCurrentItem(i + 1);
					return;
				}
			}
		}
	}

	/**
	 * Builds a new list in this order: the current-location address (only when
	 * KEY_CURRENT_LOCATION is set and one is saved under KEY_OBJECT_ADDRESS), then the saved
	 * addresses, then the ad entry last. The list replaces arrAddress, and initViewPager gives it
	 * to a new adapter.
	 */
	public void updateUILocationService(){
		ArrayList<Address> listAddress= new ArrayList<Address>();
		Type addressType=new TypeToken<Address>(){}.getType();
		Address address=(Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", addressType, getContext());
		isStateCurrentLocation=PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
		if (isStateCurrentLocation && address != null) {
			listAddress.add(address);
		}

		if (Preference.getAndress(this) != null&&Preference.getAndress(this).size()!=0) {
			listAddress.addAll(Preference.getAndress(this));
			if(listAddress==null){
				listAddress=new ArrayList<Address>();
			}
			addAdsToListAddress(listAddress);
		}else{
			if(listAddress==null){
				listAddress=new ArrayList<Address>();
			}
			addAdsToListAddress(listAddress);
		}

		// Each entry's formatted address, the ad entry included, is passed to
		// HomeFragment.setRemoveLocation before the adapter is rebuilt.
		for (int i = 0; i < listAddress.size(); i++) {
			HomeFragment.setRemoveLocation(listAddress.get(i).getFormatted_address());
		}
		if (listAddress != null) {
			arrAddress = listAddress;
			initViewPager();
			// A launch from a widget keeps jumping to that widget's address on every rebuild until
			// the location icon clears isHasWidget.
			if (isHasWidget) {
				setCurrentPage(addressWidgets);
			}
		}
	}
	
	private void init() {
		// Both extras come from the launching intent. Without them the page stays at the default
		// chosen by initViewPager.
		addressWidgets=getIntent().getStringExtra("KEY_LOCATION_WIDGET");
		isHasWidget=getIntent().getBooleanExtra("KEY_HAS_WIDGET", false);
		// The address list is built before the views are looked up, so initViewPager below already
		// has data for the adapter.
		setListAddressLocation();
		boolean isCurrentLocation=PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
		viewPager = (ViewPager)findViewById(R.id.pager);
		indicatorHome = (CirclePageIndicator) findViewById(R.id.indicatorHome);
		initViewPager();
		if (isHasWidget) {
			setCurrentPage(addressWidgets);
		}

		llLocation = (LinearLayout) findViewById(R.id.llLocation);
		
		DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		final View navigationDrawer=findViewById(R.id.navigation_drawer);
		rlOptionHome=(RelativeLayout)findViewById(R.id.rl_option_home);
		llTitleToolbar =(LinearLayout)findViewById(R.id.llTitleToolbar);
		ivBackGroundHome=(ImageView)findViewById(R.id.ivHome);
		ivLocation=(ImageView)findViewById(R.id.ivLocation);
		ivGiftHome =(ImageView)findViewById(R.id.iv_gift_home);
		ivLockHome=(ImageView)findViewById(R.id.iv_lock_home);
		llLockHome=(LinearLayout)findViewById(R.id.ll_lock_home);
		tvLockHome=(TextView)findViewById(R.id.tv_lock_home);
		// find toolbar
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		assert mToolbar != null;
		mToolbar.setNavigationIcon(R.drawable.ic_menu);
		tvTitle = (TextView) mToolbar.findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.txt_advertisement));
		tvTitle.setSelected(true);

		// Gift icon home is hidden
		ivGiftHome.setVisibility(View.GONE);

		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		mNavigationDrawerFragment.addListenerSateLockScreen(this);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int widthPixels=metrics.widthPixels;

		assert navigationDrawer != null;
		// The drawer takes 80% of the screen width in whole pixels. A 1080 px wide screen gives
		// 1080 * 8 / 10 = 864 px.
		navigationDrawer.getLayoutParams().width=widthPixels*8/10;

		if (isCurrentLocation) {
			ivLocation.setVisibility(View.VISIBLE);
		}else{
			ivLocation.setVisibility(View.GONE);
		}
		// add slide menu
		mNavigationDrawerFragment.setUpNavigationDrawer(R.id.navigation_drawer,mDrawerLayout, mToolbar);
		
		setSupportActionBar(mToolbar);

		assert getSupportActionBar() != null;
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);		

		mDrawerLayout.addDrawerListener(new DrawerListener() {	
			@Override
			public void onDrawerStateChanged(int newState) {				
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {				
			}

			@Override
			public void onDrawerOpened(View drawerView) {			
				// The pager is made unclickable while the drawer is open and clickable again when
				// it closes.
				viewPager.setClickable(false);
			}
			
			@Override
			public void onDrawerClosed(View drawerView) {	
				viewPager.setClickable(true);			
			}
		});

		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNavigationDrawClick();
			}
		});

		llTitleToolbar.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				// Taps are ignored while the drawer is open. Otherwise MyLocationActivity opens
				// and the drawer locks closed until onActivityResult unlocks it for
				// REQUEST_MY_LOCATION.
				if (!NavigationDrawerFragment.mDrawerLayout.isDrawerOpen(Gravity.START)) {
					if (Utils.isNetworkConnected(MainActivity.this)) {
						startActivityForResult(new Intent(MainActivity.this, MyLocationActivity.class),
								REQUEST_MY_LOCATION);
						NavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
					} else {
						showSettingsNetwork();
					}
				}
			}
		});

		assert llLocation != null;
		ivLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the widget flag stops later rebuilds from jumping back to the widget's
				// address after the user asks for the current location.
				isHasWidget=false;
				if (!Utils.isNetworkConnected(MainActivity.this)) {
					showSettingsNetwork();
				} else{
					// With permission and GPS on, the loading view shows until
					// LocationServiceReceiver closes it. With GPS off, the settings prompt is
					// shown. Without permission, the request is made and its result starts the
					// service.
					if (checkPermisstion()) {
						startService(new Intent(MainActivity.this, LocationService.class));
						if (isLocationEnable()) {
							showLoadingView(getString(R.string.alert_detecting_data));
						}else{
							showSettingsAlertGPS();
						}
					}else{
						setPermissions();
					}
				}
				// The AdMob interstitial is shown after any of the branches above, whenever one
				// has finished loading.
				if (mInterstitialAd.isLoaded()) {
					mInterstitialAd.show();
				}
			}
		});
		ivGiftHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utils.isNetworkConnected(getContext())) {
					goToWifiSettingsIfDisconnected();
				}
			}
		});

		llLockHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored preference decides the action, not the icon. When on, a confirmation
				// dialog offers to turn it off. When off, enabling needs the overlay permission
				// first.
				isLockScreenOn=PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", MainActivity.this.getContext());
				Const.isCheckTgLockScreen=false;
				if(isLockScreenOn){
					showMenuKeepLock();
				}else{
					boolean hasOverlayPermission=Utils.checkOverlayPermission(MainActivity.this);
					if(hasOverlayPermission){
						PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true,MainActivity.this.getContext());
						ivLockHome.setImageResource(R.drawable.ic_lock_home);
						onStateLockScreenListener.onStateLock(true, "LOCK_HOME");
						Toast.makeText(MainActivity.this.getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
						startLockScreenOn();
					}else{
						// When the permission is missing, the request's result comes back in
						// onActivityResult under REQUEST_CODE_GRANT_OVERLAY_PERMISSIONS, which
						// finishes the enable steps.
						Utils.requestOverlayPermission(MainActivity.this);
					}
				}
				if(interstitialAd.isAdLoaded()){
					interstitialAd.show();
				}
			}
		});
		// Sets the lock icon from the stored preference once all views are found.
		stateIconLockHome();
	}
	private TextView tvLockHome;
	public TextView getTvLockHome(){
		return tvLockHome;
	}
	private void showMenuKeepLock(){
		AlertDialog.Builder alertDialog=new AlertDialog.Builder(this);
		alertDialog.setMessage(R.string.txt_off_lock_screen);
		alertDialog.setPositiveButton(getString(R.string.txt_turn_off), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Turning off saves the preference, swaps the icon, notifies the listener and
				// stops ServiceLockScreen, the reverse of the enable steps.
				PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false,MainActivity.this.getContext());
				ivLockHome.setImageResource(R.drawable.ic_unlock_home);
				onStateLockScreenListener.onStateLock(false, "LOCK_HOME");
				stopLockScreenOff();
			}
		});
		alertDialog.setNegativeButton(getString(R.string.txt_keep), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	private void stateIconLockHome(){
		// The icon follows KEY_LOCK_SCREEN: locked when true, unlocked otherwise. It is called
		// from onResume, from the end of init and after the overlay request returns.
		isLockScreenOn=PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getContext());
		if(isLockScreenOn){
			ivLockHome.setImageResource(R.drawable.ic_lock_home);
		}else{
			ivLockHome.setImageResource(R.drawable.ic_unlock_home);
		}
	}
	
	//fragment home ****************************************************************************************************
	public void clickLocation(boolean enable) {
		// Sets clickability only; enabled state is left unchanged.
		llLocation.setClickable(enable);
		llTitleToolbar.setClickable(enable);
	}
		
	public void changeToobarIcon(Drawable icon) {
		mToolbar.setNavigationIcon(icon);
	}

	public void setTitleToolbar(String txt) {
		tvTitle.setText(txt);
		// The title is remembered so onNavigationDrawClick can restore it after the last
		// back-stack entry is popped.
		mTitle=txt;
	}
	
	public void changeTitleToolbar(String title) {
		tvTitle.setText(title);
		ivLocation.setVisibility(View.GONE);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setBackground(int id) {
		// Hides the location icon, pager and option row. onNavigationDrawClick shows the pager and
		// row again when it pops the back stack.
		ivBackGroundHome.setBackgroundResource(id);
		ivLocation.setVisibility(View.GONE);
		viewPager.setVisibility(View.GONE);
		rlOptionHome.setVisibility(View.GONE);
	}

	public void chageUIToolbar(boolean isExistDrawLayout) {
		// true always gives bg1. false gives the last id recorded by setBackGroundHomeWeather, or
		// bg1 when none was recorded (backGroundHome is 0).
		if (isExistDrawLayout) {
			ivBackGroundHome.setBackgroundResource(R.drawable.bg1);
		}else{
			if(backGroundHome!=0){
				ivBackGroundHome.setBackgroundResource(backGroundHome);
			}else{
				ivBackGroundHome.setBackgroundResource(R.drawable.bg1);
			}
		}
	}

	public void setBackGroundHomeWeather(int id){
		// The id is kept so the back-navigation path can set it again as the background.
		backGroundHome=id;
		ivBackGroundHome.setImageResource(id);
	}
//********************************************************************************************************************
	
	public volatile boolean locateChanged = false;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Read once up front and used by both the wifi and MyLocationActivity branches.
		boolean isCurrentLocation=PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
		if (requestCode == REQUEST_WIFI_SETTINGS) {
			address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS",
					new TypeToken<Address>() {
					}.getType(), MainActivity.this);
			if (Utils.isNetworkConnected(this)) {
				if(alertDialogNetwork!=null&&alertDialogNetwork.isShowing()){
					alertDialogNetwork.dismiss();
				}
				// Back from wifi settings with a network, the permission is asked for first. Only
				// once it is granted, and GPS is off, is the GPS prompt shown (again only while
				// isFirtSettingsGPS holds).
				if (!checkPermisstion()) {
					setPermissions();
				}else if (!isLocationEnable()&&isFirtSettingsGPS) {
					showSettingsAlertGPS();
				}
				if (address == null&& isCurrentLocation) {
					requestLocationIP(true);
				}else{
					updateUILocationService();
				}
			} else {
				showSettingsNetwork();
			}
		}
		if (requestCode == REQUEST_MY_LOCATION) {
			// MyLocationActivity is no longer in front: the drawer locked closed for it opens again.
			NavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			if (resultCode == RESULT_OK) {
				// The list extra is checked first. With the current-location option on and a
				// network, a saved address leads the list, or a missing one starts an IP lookup.
				// Otherwise the list holds only saved addresses and the ad.
				if(data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")){
					if(isCurrentLocation&&Utils.isNetworkConnected(this)){
						ivLocation.setVisibility(View.VISIBLE);
						address=(Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS",new TypeToken<Address>() {}.getType(), MainActivity.this);
						if(address==null){
							requestLocationIP(true);
						}else{
							arrAddress.clear();
							arrAddress.add(address);
							setListAddressResult();
						}
					}else{
						ivLocation.setVisibility(View.GONE);
						arrAddress.clear();
						setListAddressResult();
					}
					// Widgets are told to refresh, and the pager is rebuilt from the updated
					// arrAddress.
					updateWidget();
					initViewPager();
				}
				// Read after the rebuild above, so the page chosen here is not reset by
				// initViewPager.
				if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
					setCurrentPage(data.getStringExtra("KEY_FORMATTED_ADDRESS"));
				}
			}
		}
		if (requestCode==REQUEST_CURRENT_LOCATION_SERVICE) {
			// When the user returns from location settings with GPS still off, nothing happens.
			// When it is on, detection restarts behind the loading view.
			if (isLocationEnable()) {
				showLoadingView(getString(R.string.alert_detecting_data));
				startService(new Intent(this, LocationService.class));
			}
		}
		// The overlay request repeats the lock-screen enable steps used in the lock-icon click
		// handler once the overlay check passes. Either way, the icon is then resynced from the
		// preference.
		if(requestCode==Utils.REQUEST_CODE_GRANT_OVERLAY_PERMISSIONS){
			boolean hasOverlayPermission=Utils.checkOverlayPermission(this);
			if(hasOverlayPermission){
				PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getContext());
				ivLockHome.setImageResource(R.drawable.ic_lock_home);
				onStateLockScreenListener.onStateLock(true,"LOCK_HOME");
				Toast.makeText(MainActivity.this.getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
				startLockScreenOn();
			}else{
				onStateLockScreenListener.onStateLock(false,"LOCK_HOME");
			}
			stateIconLockHome();
		}
		// Every result is also passed to each attached fragment. Entries in the fragment list can
		// be null, so each one is checked first.
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			if(fragment!=null)
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	
	private void setListAddressResult(){
		// Appends to arrAddress rather than clearing it, so callers clear it or seed the current
		// address first. A null saved list leaves just the seeded entries plus the ad.
		if (Preference.getAndress(this) != null) {
			arrAddress.addAll(Preference.getAndress(this));
		}
		for (int i = 0; i < arrAddress.size(); i++) {
			HomeFragment.setRemoveLocation(arrAddress.get(i).getFormatted_address());
		}
		addAdsToListAddress(arrAddress);
	}

	private void updateWidget() {
		// An explicit broadcast to WidgetsProvider with WIDGET_ACTION_UPDATE.
		Intent intent = new Intent(this, WidgetsProvider.class);
		intent.setAction(WidgetUtils.WIDGET_ACTION_UPDATE);
		sendBroadcast(intent);
	}

	private void closeLoadingView() {
		try {
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// The reference is dropped so the next showLoadingView builds a new dialog.
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showSreenHomeCurrentLocationIPOff(){
		try {
			closeLoadingView();
			// Fallback when the IP lookup fails: the list is rebuilt without a current-location
			// entry, from saved addresses plus the ad.
			arrAddress.clear();
			if (Preference.getAndress(this)!= null) {
				arrAddress.addAll(Preference.getAndress(this));	
			}
			for (int i = 0; i < arrAddress.size(); i++) {
				HomeFragment.setRemoveLocation(arrAddress.get(i).getFormatted_address());
			}
			addAdsToListAddress(arrAddress);
			initViewPager();
		} catch (Exception e) {
		}		
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {	
		// Any request error from the network layer closes the loading view. The IP-specific
		// fallback is handled in onFailure and onError.
		super.onErrorResponse(error);
		closeLoadingView();
	}
	
	@Override
	public void onFailure(TaskType taskType, int statusCode, String message) {
		super.onFailure(taskType, statusCode, message);
		// Only the IP lookup reacts, and only while the activity is alive. Other task types are
		// left to the base class.
		if(taskType.equals(TaskType.CURRENT_LOCATION_IP)&&activityRunning){
			showSreenHomeCurrentLocationIPOff();
		}
	}

	@Override
	public void onError(TaskType taskType, int statusCode, String message) {
		super.onError(taskType, statusCode, message);
		if(taskType.equals(TaskType.CURRENT_LOCATION_IP)&&activityRunning){
			closeLoadingView();
			showSreenHomeCurrentLocationIPOff();
		}
	}
	
	@Override
	public void onSuccess(TaskType taskType, String response) {
		super.onSuccess(taskType, response);
		if(taskType.equals(TaskType.CURRENT_LOCATION_IP)&&activityRunning){
			ivLocation.setVisibility(View.VISIBLE);
			LocationNetwork locationNetwork=parseJsonLocationNetwork(response);
			Address currentAddress=(Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", new TypeToken<Address>(){}.getType(), getContext());
			// The network result is used only when no address is saved yet. After that, the saved
			// address wins and the response is ignored. Example name: city "Paris", country
			// "France" gives "Paris,France". An answer that cannot be read, with no address saved,
			// is handled as a failed lookup.
			if(currentAddress==null&&locationNetwork==null){
				showSreenHomeCurrentLocationIPOff();
				return;
			}
			if(currentAddress==null){
				currentAddress=new Address();
				currentAddress.setFormatted_address(locationNetwork.getCity()+","+locationNetwork.getCountry());
				Geometry geometry=new Geometry(new Location(locationNetwork.getLatitude(), locationNetwork.getLongitude()));
				currentAddress.setGeometry(geometry);
				PreferenceHelper.saveObjectSPR(currentAddress, "KEY_OBJECT_ADDRESS", getContext());
				PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, this);
			}

			// Rebuilt in order: current address at index 0, then saved addresses, then the ad
			// entry moved or added last by addAdsToListAddress.
			arrAddress.clear();
			arrAddress.add(0, currentAddress);
			if (Preference.getAndress(this) != null) {
				arrAddress.addAll(Preference.getAndress(this));	
			}
			for (int i = 0; i < arrAddress.size(); i++) {
				HomeFragment.setRemoveLocation(arrAddress.get(i).getFormatted_address());
			}
			addAdsToListAddress(arrAddress);
			closeLoadingView();
			initViewPager();
			if (isHasWidget) {
				setCurrentPage(addressWidgets);
			}
		}
	}
	
	private LocationNetwork parseJsonLocationNetwork(String response) {
		LocationNetwork locationNetwork = null;
		try {

			Gson gson = new Gson();
			// Parses in two steps, text to JsonObject and then to LocationNetwork. Any parse
			// exception is printed and yields null, which onSuccess handles as a failed lookup
			// when nothing is saved.
			JsonObject jsonObject = gson.fromJson(response,
					JsonObject.class);
			locationNetwork = gson.fromJson(jsonObject,
					new TypeToken<LocationNetwork>() {
					}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return locationNetwork;	
	}
	
	public void addFragment(Fragment fragment, Boolean addToBackStack) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// add stacks the fragment over whatever is in the container. pushFragment below replaces
		// it instead.
		ft.add(R.id.container, fragment);
		if (addToBackStack)
			ft.addToBackStack(null);
		else
			clearBackStack();
		ft.commit();
	}

	public void pushFragment(Fragment fragment, Boolean addToBackStack) {
		// Any exception, such as the one commit throws once the activity state is saved, is
		// ignored and leaves the container unchanged.
		try {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.container, fragment);
			if (addToBackStack)
				ft.addToBackStack(null);
			else
				clearBackStack();
			ft.commit();
		} catch (Exception e) {

		}
	}

	private void clearBackStack() {
		FragmentManager manager = getSupportFragmentManager();
		if (manager.getBackStackEntryCount() > 0) {
			FragmentManager.BackStackEntry first = manager.getBackStackEntryAt(0);
			// Popping inclusively from the first entry's id removes every entry on the stack. An
			// empty stack is left alone.
			manager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}
	
	@Override
	public synchronized void back() {
		onBack();
	}

	/**
	 * Offline with an empty saved address list, only a toast is shown. While an hourly or daily
	 * list is open, back returns to the pager as the toolbar's back icon does. Otherwise the exit
	 * screen opens and the main screen closes.
	 */
	public void onBack() {
		try {
			if (!Utils.isNetworkConnected(this)) {
				// The offline check needs a non-null saved list of size zero. A null list does not
				// block back.
				if (Preference.getAndress(getContext()) != null && Preference.getAndress(getContext()).size() == 0) {
					Toast.makeText(getContext(), R.string.txt_detele_back, Toast.LENGTH_LONG).show();
					return;
				}
			}
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				onNavigationDrawClick();
				return;
			}
			startActivity(new Intent(this, AdActivityLast.class));
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void checkEnableButtonLocation(){
		llTitleToolbar.setEnabled(true);
		if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this)) {
			ivLocation.setEnabled(true);
			ivLocation.setVisibility(View.VISIBLE);
		}else{
			ivLocation.setVisibility(View.GONE);
		}		
	}
	
	private AlertDialog dialogExitApp;

	private void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.msg_exit_app);

		View exitAppView = getLayoutInflater().inflate(
				R.layout.dialog_exit_app_2, null);
		((CheckBox) exitAppView.findViewById(R.id.cb_never_show_again))
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						SharedPreferences.Editor editor = getSharedPreferences(
								"com.dailyforecast.weather.EXIT_APP_PREF", 0).edit();
						editor.putBoolean("EXIT_APP_SEL", isChecked);
						editor.apply();
					}
				});
		builder.setView(exitAppView);

		builder.setPositiveButton(R.string.btn_yes, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogExitApp.dismiss();
				finishApplication();
			}
		});

		builder.setNegativeButton(R.string.btn_no, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		dialogExitApp = builder.create();
		dialogExitApp.show();
	}

	private void finishApplication() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 150);
	}	

	/**
	 * Offline with an empty saved list, only a toast appears. Otherwise both network branches act
	 * the same way: with back-stack entries, the top one is popped and the home views come back;
	 * with none, the drawer toggles.
	 */
	public void onNavigationDrawClick() {
		try {
			if (!Utils.isNetworkConnected(this)) {
				if (Preference.getAndress(getContext()) != null && Preference.getAndress(getContext()).size() == 0) {
					Toast.makeText(getContext(), R.string.txt_detele_back, Toast.LENGTH_LONG).show();
				} else {
					if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
						// && binds tighter than ||, so the flag clears when countAds is 1, 5, 9,
						// 13 and so on. With countAds 9: 9 > 4 and 9 % 4 == 1, so isDay is
						// cleared. With 6 it stays set.
						if (Const.isDay && (Const.countAds > 4 && Const.countAds % 4 == 1 || Const.countAds == 1 || Const.countAds == 5)) {
							Const.isDay = false;
						}
						if (Const.isHour && (Const.countAds > 4 && Const.countAds % 4 == 1 || Const.countAds == 1 || Const.countAds == 5)) {
							Const.isHour = false;
						}
						getSupportFragmentManager().popBackStack();
						viewPager.setVisibility(View.VISIBLE);
						rlOptionHome.setVisibility(View.VISIBLE);
						ivBackGroundHome.setBackgroundResource(backGroundHome);
						Utils.showOrHideKeyboard(this, false);
						// popBackStack is asynchronous, so this count still includes the entry
						// being popped. Above 1 means an entry remains and the back icon stays.
						// Otherwise the drawer, menu icon, title and location button come back.
						if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
							changeToobarIcon(getResources().getDrawable(R.drawable.ic_back));
						} else {
							NavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
							chageUIToolbar(false);
							changeToobarIcon(getResources().getDrawable(R.drawable.ic_menu));
							checkEnableButtonLocation();
							setTitleToolbar(mTitle);
							enableTextTitle(false);
							rlOptionHome.setVisibility(View.VISIBLE);
						}
					} else {
						if (NavigationDrawerFragment.mDrawerLayout.isDrawerOpen(
								Gravity.START)) {
							NavigationDrawerFragment.mDrawerLayout.closeDrawer(NavigationDrawerFragment.mFragmentContainerView);
						} else {
							NavigationDrawerFragment.mDrawerLayout.openDrawer(NavigationDrawerFragment.mFragmentContainerView);
						}
					}
				}
			} else {
				if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
					// Same rule as the offline branch: cleared for countAds 1, 5, 9, 13 and so on.
					if (Const.isDay && (Const.countAds > 4 && Const.countAds % 4 == 1 || Const.countAds == 1 || Const.countAds == 5)) {
						Const.isDay = false;
					}
					if (Const.isHour && (Const.countAds > 4 && Const.countAds % 4 == 1 || Const.countAds == 1 || Const.countAds == 5)) {
						Const.isHour = false;
					}
					getSupportFragmentManager().popBackStack();
					viewPager.setVisibility(View.VISIBLE);
					rlOptionHome.setVisibility(View.VISIBLE);
					ivBackGroundHome.setBackgroundResource(backGroundHome);
					Utils.showOrHideKeyboard(this, false);
					// The count still includes the pending pop, as in the offline branch.
					if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
						changeToobarIcon(getResources().getDrawable(R.drawable.ic_back));
					} else {
						NavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
						chageUIToolbar(false);
						changeToobarIcon(getResources().getDrawable(R.drawable.ic_menu));
						checkEnableButtonLocation();
						setTitleToolbar(mTitle);
						enableTextTitle(false);
						rlOptionHome.setVisibility(View.VISIBLE);
					}
				} else {
					if (NavigationDrawerFragment.mDrawerLayout.isDrawerOpen(
							Gravity.START)) {
						NavigationDrawerFragment.mDrawerLayout.closeDrawer(NavigationDrawerFragment.mFragmentContainerView);
					} else {
						NavigationDrawerFragment.mDrawerLayout.openDrawer(NavigationDrawerFragment.mFragmentContainerView);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// Position 0 opens MyLocationActivity when online and shows the network dialog when
		// offline. Position 1 jumps to pager page 1, the first list entry given the offset used by
		// setCurrentPage. Other positions do nothing.
		switch (position) {
		case 0:
			if (Utils.isNetworkConnected(this)) {
				startActivityForResult(new Intent(MainActivity.this,
						MyLocationActivity.class), REQUEST_MY_LOCATION);
				NavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			} else {
				showSettingsNetwork();
			}	
			break;
		case 1:
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	public void startMyLocationActivity() {
		// Unlike the drawer and title paths, this one skips the network check and always opens the
		// screen.
		startActivityForResult(new Intent(MainActivity.this,
				MyLocationActivity.class), REQUEST_MY_LOCATION);
		NavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	/**
	 * true makes the title areas unclickable and false makes them clickable. Enabled state is left
	 * unchanged.
	 */
	public void enableTextTitle(boolean disable) {
		if(disable){
			llLocation.setClickable(false);
			llTitleToolbar.setClickable(false);
		}else{
			llLocation.setClickable(true);
			llTitleToolbar.setClickable(true);
		}
	}

	class LocationServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// The loading view is closed and page 1 selected before the rebuild.
			// updateUILocationService then builds a new adapter and selects page 1 again when
			// there are two or more entries.
			closeLoadingView();
			if(viewPager!=null&&arrAddress.size()>=2){
				viewPager.setCurrentItem(1);
			}
			updateUILocationService();
		}
	}

	class LocaleChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only sets a flag. The restart happens in onRestoreInstanceState.
			locateChanged = true;
		}
	}

	class UnlockReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The icon is synced from the preference, and the drawer fragment's onResume is called
			// so it refreshes its own state.
			if(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)){
				ivLockHome.setImageResource(R.drawable.ic_lock_home);
			}else{
				ivLockHome.setImageResource(R.drawable.ic_unlock_home);
			}
			if(mNavigationDrawerFragment!=null)
			mNavigationDrawerFragment.onResume();
		}
	}
	
	private void addAdsToListAddress(ArrayList<Address> listAddress) {
		if (listAddress==null) {
			try {
				listAddress= new ArrayList<Address>();
			} catch (Exception e) {
				DebugLog.loge(e);
				return;
			}
		}
		Address addressAds = null;
		// Only the first ad entry found is moved to the end. For example, [A, Ad, B] becomes [A,
		// B, Ad]. With no ad entry, a new one titled txt_advertisement is appended.
		for (int i = 0; i < listAddress.size(); i++) {
			Address address = listAddress.get(i);
			if (address.isAdView()) {
				addressAds = address;
				listAddress.remove(i);
				break;
			}
		}
		if (addressAds != null) {
			listAddress.add(addressAds);
		} else {
			listAddress.add(new Address(getString(R.string.txt_advertisement), true));
		}	
	}

	@Override
	public void onStateLock(boolean isState,String tag) {
		if(isState){
			ivLockHome.setImageResource(R.drawable.ic_lock_home);
		}else{
			ivLockHome.setImageResource(R.drawable.ic_unlock_home);
		}
	}
}
