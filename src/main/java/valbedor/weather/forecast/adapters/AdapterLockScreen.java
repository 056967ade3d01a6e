/*
 * Fills the two pages of a weather lock screen that runs from a Service. Page 0 shows a clock, the
 * current conditions, an hourly list and an unlock bar. Page 1 shows detailed current readings
 * with hourly and daily lists. Both pages read the shared WeatherEntity and three string
 * preferences that pick the temperature unit, the distance unit and the clock pattern. The
 * constructor registers the adapter with three Const publishers and a minute-tick receiver; each
 * tick rewrites the clock views that page 0 keeps in fields, and the owner must call
 * unregisterReceiverClock when it is done. Taps, unlocks and ad opens go to the listeners handed
 * to the constructor, and a settings dialog switches the lock-screen service and the daily
 * repeating alarms.
 */
package valbedor.weather.forecast.adapters;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import valbedor.weather.forecast.R;
import valbedor.weather.forecast.database.PreferenceHelper;
import valbedor.weather.forecast.models.Weather.Currently;
import valbedor.weather.forecast.models.Weather.DataDay;
import valbedor.weather.forecast.models.Weather.DataHour;
import valbedor.weather.forecast.models.Weather.WeatherEntity;
import valbedor.weather.forecast.service.AlarmService;
import valbedor.weather.forecast.service.ServiceLockScreen;
import valbedor.weather.forecast.utility.DebugLog;
import valbedor.weather.forecast.utility.UtilsLib;
import valbedor.weather.forecast.utils.NotificationUtils;
import valbedor.weather.forecast.utils.Utils;
import valbedor.weather.forecast.weather.Const;
import valbedor.weather.forecast.weather.OnMenuClickListener;
import valbedor.weather.forecast.weather.OnMenuTouchListener;
import valbedor.weather.forecast.weather.OnTouchEventLockScreen;
import valbedor.weather.forecast.weather.UnlockBar;
import valbedor.weather.forecast.weather.observer.distance.UpdateDistance;
import valbedor.weather.forecast.weather.observer.formattime.UpdateTime;
import valbedor.weather.forecast.weather.observer.temp.UpdateTemperature;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.NativeExpressAdView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class AdapterLockScreen extends PagerAdapter implements
        UpdateTemperature, UpdateDistance, UpdateTime, OnMenuTouchListener {
    /**
     * Source of every value on both pages and may be null. When it is null, the details page stays
     * exactly as inflated, and the home page only gets its buttons, unlock bar and clock views
     * wired.
     */
    private WeatherEntity weatherEntity;
    /**
     * Holds the Service passed to the constructor. It inflates layouts, reads and writes
     * preferences, starts and stops services, schedules alarms and hosts the system-alert dialog.
     */
    private Context context;
    /**
     * Receives taps from the settings, camera, share and rate buttons with true as the second
     * argument, and the dialog's Done tap with false.
     */
    private OnMenuClickListener onMenuClickListener;
    private OpenListener onOpenListener;
    /**
     * Told about each touch on the unlock bar and about a completed unlock.
     */
    private OnTouchEventLockScreen onTouchEventLockScreen;
    /**
     * Asked whether the system allows notifications, both when the dialog opens and again when the
     * notification toggle changes.
     */
    private NotificationUtils notificationUtils;
    /**
     * The pager that hosts both pages. It is used only to stop it from intercepting a touch
     * gesture.
     */
    private ViewPager viewPager;
    /**
     * Location label shown on both pages, in tvNameLock and tvAddressLock.
     */
    private String textLocation;

    public AdapterLockScreen(Service context, WeatherEntity weatherEntity,String textLocation, OnMenuClickListener onMenuClickListener,
                             OpenListener onOpenListener, OnTouchEventLockScreen onTouchEventLockScreen, NotificationUtils notificationUtils, ViewPager viewPager) {

        this.context = context;
        this.weatherEntity = weatherEntity;
        this.onMenuClickListener = onMenuClickListener;
        this.onOpenListener = onOpenListener;
        this.onTouchEventLockScreen = onTouchEventLockScreen;
        this.textLocation = textLocation;
        // The removeObserver calls in destroyItem are the only removals that match these three
        // registrations in this code.
        Const.publisherTemPerature.registerObserver(this);
        Const.publisherDistance.registerObserver(this);
        Const.publisherTimeFormat.registerObserver(this);
        this.notificationUtils = notificationUtils;
        this.viewPager = viewPager;
        // ACTION_TIME_TICK is sent by the system once a minute and reaches only receivers
        // registered in code like this one. receiverClock is already non-null here because field
        // initializers run before the constructor body, even though the field is declared below.
        context.registerReceiver(receiverClock,new IntentFilter(Intent.ACTION_TIME_TICK));
        initNativeLockScreenLeft();
        initBannerLockScreen();
    }
    private BroadcastReceiver receiverClock = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on every minute tick. It returns at once until page 0 has been built and has
            // stored its clock views.
            setTimeClock();
        }
    };
    /**
     * Balances the registration made in the constructor and has to be called by the owner. A
     * second call makes unregisterReceiver throw IllegalArgumentException, which is caught and
     * only logged.
     */
    public void unregisterReceiverClock(){
        try {
            context.unregisterReceiver(receiverClock);
        }catch (Exception ex){
            DebugLog.loge(ex);
        }
    }
    private void initBannerLockScreen() {

    }

    private void initNativeLockScreenLeft() {

    }

    /**
     * Fixed at two pages, so instantiateItem sees only positions 0 and 1 and its default branch is
     * never reached from the pager.
     */
    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public void updateDistance() {

    }

    @Override
    public void updateTemperature() {

    }

    @Override
    public void updateTimeFormat() {

    }

    /**
     * requestDisallowInterceptTouchEvent(true) stops the ViewPager from intercepting the rest of
     * the current gesture. A drag that reached this callback therefore stays with the touched view
     * and does not turn into a page swipe. The flag is cleared again on the next down event.
     */
    @Override
    public void onTouch(View v, int resId) {
        viewPager.requestDisallowInterceptTouchEvent(true);
    }

    /**
     * Position 0 inflates fragment_lock_screen_banner and fills it through updateUILockHome.
     * Position 1 inflates fragment_lock_screen_home and fills it through updateUILockDetails. Each
     * call gets a fresh Viewholder. The returned view serves as the page key, which
     * isViewFromObject matches and destroyItem removes.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View convertview = new View(context);
        // The layouts are inflated with a null parent, so layout_ attributes on their root are not
        // applied and each view has to be added to the container explicitly.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (position) {
            case 0:
                convertview = inflater.inflate(
                        R.layout.fragment_lock_screen_banner, null);
                assert convertview != null;
                container.addView(convertview, 0);
                updateUILockHome(convertview, new Viewholder());
                break;

            case 1:
                convertview = inflater.inflate(
                        R.layout.fragment_lock_screen_home, null);
                assert convertview != null;
                // Adding at index 1 requires the container to hold one child already, which is the
                // case when page 0 was added first. ViewGroup throws IndexOutOfBoundsException for
                // an index past its child count.
                container.addView(convertview, 1);
                updateUILockDetails(convertview, new Viewholder());
                break;
            default:
                break;
        }

        return convertview;
    }
    /**
     * Clock views of the most recently built home page, kept outside the Viewholder so the
     * minute-tick receiver can reach them. Both stay null until updateUILockHome runs, and
     * setTimeClock checks for that.
     */
    private TextView tvTimeCLock;
    private TextView tvTimeType;
    /**
     * Binds the detail views, then writes the current readings, the first daily entry's sunrise,
     * sunset, minimum and maximum, and two lists. Every value is formatted according to the three
     * unit preferences read at the top. Nothing at all happens when weatherEntity is null.
     */
    private void updateUILockDetails(View convertview, final Viewholder viewholder) {
        if(weatherEntity!= null){
            // Boolean.parseBoolean gives true only for the text true in any letter case. A missing
            // key (null) or any other text therefore falls back to the false branch below.
            boolean isTemperature = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", context));
            boolean isDistance = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DISTANCE", context));
            boolean isTimeFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TIME_FORMAT", context));
            viewholder.llAdBannerLockScreen = (LinearLayout)convertview.findViewById(R.id.ll_ads_banner_lock_screen);
            viewholder.llAdViewLockTop = (LinearLayout) convertview.findViewById(R.id.ll_native_adview_lock_top);
            viewholder.llAdViewLockBotton = (LinearLayout)convertview.findViewById(R.id.ll_native_adview_lock_botton);
            viewholder.tvTemperrature = (TextView) convertview.findViewById(R.id.tv_temperature_lock_details);
            viewholder.tvTypeTemperrature = (TextView) convertview.findViewById(R.id.tv_type_temperature_details);
            viewholder.tvMaxTemperature = (TextView) convertview.findViewById(R.id.tv_temperature_max_lock_details);
            viewholder.tvMinTemperature = (TextView) convertview.findViewById(R.id.tv_temperature_min_lock_details);
            viewholder.tvWind = (TextView) convertview.findViewById(R.id.tv_wind_details);
            viewholder.tvSpeed = (TextView) convertview.findViewById(R.id.tv_wind_speed_details);
            viewholder.tvSummary = (TextView) convertview.findViewById(R.id.tv_summary_details);
            viewholder.ivPrecipType = (ImageView) convertview.findViewById(R.id.iv_precip_type_lock_details);
            viewholder.recyclerViewDay = (RecyclerView) convertview.findViewById(R.id.rv_day_lock_details);
            viewholder.recyclerViewHour = (RecyclerView) convertview.findViewById(R.id.rv_hour_lock_details);
            viewholder.tvNameLock = (TextView) convertview.findViewById(R.id.tv_name_lock);
            viewholder.tvHumidityLock = (TextView) convertview.findViewById(R.id.tvHumidityLock);
            viewholder.tvPrecipitationLock = (TextView) convertview.findViewById(R.id.tvPrecipitationLock);
            viewholder.tvWindChillLock = (TextView)convertview.findViewById(R.id.tvWindChillLock);
            viewholder.tvSunriseLock = (TextView)convertview.findViewById(R.id.tvSunriseLock);
            viewholder.tvDewPointLock = (TextView)convertview.findViewById(R.id.tvDewPointLock);
            viewholder.tvCloudCoverLock = (TextView)convertview.findViewById(R.id.tvCloudCoverLock);
            viewholder.tvPressureLock = (TextView) convertview.findViewById(R.id.tvPressureLock);
            viewholder.tvSunsetLock = (TextView)convertview.findViewById(R.id.tvSunsetLock);
            viewholder.ivWeatherLock = (ImageView)convertview.findViewById(R.id.iv_weather_details_lock);
            viewholder.ivShareLock = (ImageView)convertview.findViewById(R.id.iv_share_details_lock);
            viewholder.ivRateLock = (ImageView)convertview.findViewById(R.id.iv_rate_details_lock);

            Calendar calendar = Calendar.getInstance();
            Currently mCurrently = weatherEntity.getCurrently();
            ArrayList<DataDay> arrDataDay = weatherEntity.getDaily().getData();
            ArrayList<DataHour> arrDataHour = weatherEntity.getHourly().getData();
            // Needs at least one daily entry, since get(0) throws on an empty list. The same first
            // entry supplies sunrise, sunset and the minimum and maximum temperatures.
            DataDay dataDay = weatherEntity.getDaily().getData().get(0);
            String mTimezone = weatherEntity.getTimezone();
            Utils.getDayOfWeekStringForDetailWeather(calendar.getTimeInMillis(), mTimezone);

            viewholder.tvNameLock.setText(textLocation);
            // Selecting the TextView is what allows a marquee-ellipsized label to scroll, if its
            // layout sets marquee.
            viewholder.tvNameLock.setSelected(true);
            viewholder.ivShareLock.setOnClickListener(new ShareClickListener());
            viewholder.ivRateLock.setOnClickListener(new RateClickListener());
            // The fraction is scaled and rounded. A cloud cover of 0.734 gives Math.round(73.4) =
            // 73, shown as "73 %". Humidity below uses the same steps.
            viewholder.tvCloudCoverLock.setText(Math.round(mCurrently.getCloudCover()*100.0)+" %");
            viewholder.ivPrecipType.setImageResource(Utils.getIconWeatherDay(mCurrently.getIcon()));
            viewholder.ivWeatherLock.setImageResource(Utils.getIconWeatherDay(mCurrently.getIcon()));
            viewholder.tvHumidityLock.setText(Math.round(mCurrently.getHumidity()*100.0)+" %");
            viewholder.tvPressureLock.setText(Math.round(mCurrently.getPressure())+" mbar");
            viewholder.tvSummary.setText(Utils.getTextWeather(mCurrently.getSummary(),context));
            viewholder.tvWind.setText(Utils.windDirectionFromDegress(mCurrently.getWindBearing(),context));

            // In the true branch, a second string from formatTimeHour is appended after a space to
            // each time. In the false branch, only getHourAndMutine is shown.
            if(isTimeFormat){
                String typeFormatSunrise = Utils.formatTimeHour(arrDataDay.get(0).getSunriseTime(),mTimezone);
                String typeFormatSunset = Utils.formatTimeHour(arrDataDay.get(0).getSunsetTime(),mTimezone);
                viewholder.tvSunriseLock.setText(Utils.getHourAndMutineFormat(weatherEntity.getDaily().getData().get(0).getSunriseTime(), mTimezone)+" "+typeFormatSunrise);
                viewholder.tvSunsetLock.setText(Utils.getHourAndMutineFormat(weatherEntity.getDaily().getData().get(0).getSunsetTime(), mTimezone)+" "+typeFormatSunset);
            }else {
                viewholder.tvSunriseLock.setText(""+Utils.getHourAndMutine(weatherEntity.getDaily().getData().get(0).getSunriseTime(), mTimezone));
                viewholder.tvSunsetLock.setText(""+Utils.getHourAndMutine(weatherEntity.getDaily().getData().get(0).getSunsetTime(), mTimezone));
            }

            // True converts through Utils and labels the values mm and km/h. False shows the
            // stored values labelled in and mi/h; for example, a wind speed of 10.4 shows as "10
            // mi/h".
            if(isDistance){
                // The pattern keeps up to six fraction digits and drops trailing zeros, so 2.5
                // prints as 2.5 and 3.0 prints as 3.
                viewholder.tvPrecipitationLock.setText(new DecimalFormat("#.######").format(Utils.convertInToMillimet(mCurrently.getPrecipIntensity())) + " mm");
                viewholder.tvSpeed.setText(Math.round(Utils.convertMitoKm(mCurrently.getWindSpeed())) + " km/h");
            }else {
                viewholder.tvPrecipitationLock.setText(mCurrently.getPrecipIntensity() + " in");
                viewholder.tvSpeed.setText(Math.round(mCurrently.getWindSpeed()) + " mi/h");
            }

            // True shows the stored values unconverted with the unit letter f. False passes each
            // one through convertFtoC and uses c.
            if(isTemperature){
                //fahrenheit
                viewholder.tvDewPointLock.setText(""+Math.round(mCurrently.getDewPoint()));
                viewholder.tvWindChillLock.setText(""+Math.round(mCurrently.getApparentTemperature()));
                viewholder.tvTypeTemperrature.setText("f");
                viewholder.tvTemperrature.setText(""+Math.round(mCurrently.getTemperature()));
                viewholder.tvMinTemperature.setText(""+Math.round(dataDay.getTemperatureMin()));
                viewholder.tvMaxTemperature.setText(""+Math.round(dataDay.getTemperatureMax()));
            }else {
                viewholder.tvDewPointLock.setText(""+Math.round(Utils.convertFtoC(mCurrently.getDewPoint())));
                viewholder.tvWindChillLock.setText(""+Math.round(Utils.convertFtoC(mCurrently.getApparentTemperature())));
                viewholder.tvTypeTemperrature.setText("c");
                // Both comparisons test the same rounded Celsius value, so only 1 to 9 get a
                // leading zero. For example, 7 becomes "07", while 0, 10 and negatives such as -3
                // are shown as they are.
                if(Math.round(Utils.convertFtoC(mCurrently.getTemperature())) < 10 & Math.round(Utils.convertFtoC(mCurrently.getTemperature())) > 0){
                    viewholder.tvTemperrature.setText("0"+Math.round(Utils.convertFtoC(mCurrently.getTemperature())));
                }else {
                    viewholder.tvTemperrature.setText(""+Math.round(Utils.convertFtoC(mCurrently.getTemperature())));
                }
                viewholder.tvMinTemperature.setText(""+Math.round(Utils.convertFtoC(dataDay.getTemperatureMin())));
                viewholder.tvMaxTemperature.setText(""+Math.round(Utils.convertFtoC(dataDay.getTemperatureMax())));
            }

            //add adapter hour and day
            AdapterWeatherHour hourAdapter = new AdapterWeatherHour(context, arrDataHour,mTimezone, isTemperature, isTimeFormat,null,this);
            // Horizontal layout, so the hourly entries scroll sideways inside the page.
            viewholder.recyclerViewHour.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            viewholder.recyclerViewHour.setItemAnimator(new DefaultItemAnimator());
            viewholder.recyclerViewHour.setAdapter(hourAdapter);
            hourAdapter.notifyDataSetChanged();


            // The daily list gets the temperature flag but not the time-format flag. Both list
            // adapters receive this adapter as their last argument.
            AdapterWeatherDay dayAdapter = new AdapterWeatherDay(context, arrDataDay, mTimezone,isTemperature, null,this);
            viewholder.recyclerViewDay.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            viewholder.recyclerViewDay.setItemAnimator(new DefaultItemAnimator());
            // With nested scrolling off, this list does not scroll together with a scrolling
            // ancestor through nested scrolling.
            viewholder.recyclerViewDay.setNestedScrollingEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The minimum height is given in pixels and is set only on API 23 and later. Older
                // releases keep the height from the layout.
                viewholder.recyclerViewDay.setMinimumHeight(600);
            }
            viewholder.recyclerViewDay.setAdapter(dayAdapter);
            dayAdapter.notifyDataSetChanged();
        }


    }

    /**
     * Wires the unlock bar, the settings and camera buttons and the clock views before it checks
     * weatherEntity. The clock can therefore tick and the buttons respond even without weather
     * data. The weather values, the date and the hourly list are filled only when data exists.
     */
    private void updateUILockHome(View view, final Viewholder viewholder) {
        boolean isTemperature = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", context));
        boolean isDistance = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DISTANCE", context));
        boolean isTimeFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TIME_FORMAT", context));

        viewholder.llLockScreenLeft = (LinearLayout)view.findViewById(R.id.ll_native_lock_left);
        viewholder.tvSumaryLock = (TextView)view.findViewById(R.id.tv_summary_lock);
        viewholder.tvTypeTemperratureLock = (TextView) view.findViewById(R.id.tv_type_temperate_lock);
        viewholder.tvTimeHourLock = (TextView) view.findViewById(R.id.tv_time_hour_lock);
        viewholder.tvTypeTime = (TextView)view.findViewById(R.id.tv_type_time_lock_home);
        viewholder.tvTimeDayLock = (TextView)view.findViewById(R.id.tv_time_day_lock);
        viewholder.tvTempratureLock = (TextView)view.findViewById(R.id.tv_temperature_lock);
        viewholder.tvTempratureMaxLock = (TextView)view.findViewById(R.id.tv_temperature_max_lock);
        viewholder.tvTempratureMinLock = (TextView)view.findViewById(R.id.tv_temperature_min_lock);
        viewholder.tvWinSpeedLock = (TextView)view.findViewById(R.id.tv_wind_speed);
        viewholder.ivThumbnailLock = (ImageView)view.findViewById(R.id.iv_thumbnail_weather);
        viewholder.rvHourWeatherLock = (RecyclerView)view.findViewById(R.id.rv_hour_weather);
        viewholder.ivSettingLock = (ImageView)view.findViewById(R.id.iv_setting_lock);
        viewholder.ivCameraLock = (ImageView)view.findViewById(R.id.iv_camera_lock);
        viewholder.tvAddressLock = (TextView)view.findViewById(R.id.tv_address_lock);
        viewholder.ivUnLock = (UnlockBar)view.findViewById(R.id.iv_unlock);
        //time
        tvTimeCLock = viewholder.tvTimeHourLock;
        tvTimeType = viewholder.tvTypeTime;
        viewholder.ivUnLock.setAnimationImage();
        // A completed unlock and any touch on the bar are both forwarded to onTouchEventLockScreen
        // through the inner listener classes below.
        viewholder.ivUnLock.setOnUnlockListener(new UnlockListener());
        viewholder.ivUnLock.setOnTouchListener(new TouchListener());
        // The callback is notified before the dialog opens, and it receives the settings view
        // itself.
        viewholder.ivSettingLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuClickListener.onClick(v, true);
                showMenuSettings(viewholder, v);
            }
        });
        viewholder.ivCameraLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuClickListener.onClick(v, true);
            }
        });

        if(weatherEntity != null){
            Currently mCurrently = weatherEntity.getCurrently();
            DataDay dataDay = weatherEntity.getDaily().getData().get(0);
            String mTimezone = weatherEntity.getTimezone();

            viewholder.ivUnLock.setContentDescription("Gif");
            viewholder.tvAddressLock.setText(textLocation);
            // The date comes from the device's current time zone and default locale, not from
            // mTimezone. The pattern gives the short weekday name, a dot, then month/day/year.
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE.MM/dd/yyyy");
            viewholder.tvTimeDayLock.setText(dateFormat.format(Calendar.getInstance().getTime()));
            viewholder.tvSumaryLock.setText(Utils.getTextWeather(mCurrently.getSummary(),context));
            viewholder.ivThumbnailLock.setImageResource(Utils.getIconWeatherDay(mCurrently.getIcon()));
            // Called once here so the clock is filled at once instead of waiting up to a minute
            // for the next tick.
            setTimeClock();
            if(isDistance){
                viewholder.tvWinSpeedLock.setText(Math.round(Utils.convertMitoKm(mCurrently.getWindSpeed())) + " km/h");
            }else {
                viewholder.tvWinSpeedLock.setText(Math.round(mCurrently.getWindSpeed()) + " mi/h");
            }

            if(isTemperature){
                //fahrenheit
                viewholder.tvTempratureLock.setText(""+Math.round(mCurrently.getTemperature()));
                // As written, tvTempratureMinLock shows the max_temperature label with the day's
                // maximum, and tvTempratureMaxLock shows the min_temperature label with the
                // minimum. The Celsius branch below does the same.
                viewholder.tvTempratureMinLock.setText(context.getString(R.string.max_temperature)+Math.round(dataDay.getTemperatureMax()));
                viewholder.tvTempratureMaxLock.setText(context.getString(R.string.min_temperature)+Math.round(dataDay.getTemperatureMin()));
                viewholder.tvTypeTemperratureLock.setText("f");
            }else {
                viewholder.tvTypeTemperratureLock.setText("c");
                if(Math.round(Utils.convertFtoC(mCurrently.getTemperature())) < 10 & Math.round(Utils.convertFtoC(mCurrently.getTemperature())) > 0){
                    viewholder.tvTempratureLock.setText("0"+Math.round(Utils.convertFtoC(mCurrently.getTemperature())));
                }else {
                    viewholder.tvTempratureLock.setText(""+Math.round(Utils.convertFtoC(mCurrently.getTemperature())));
                }
                viewholder.tvTempratureMinLock.setText(context.getString(R.string.max_temperature)+Math.round(Utils.convertFtoC(dataDay.getTemperatureMax())));
                viewholder.tvTempratureMaxLock.setText(context.getString(R.string.min_temperature)+Math.round(Utils.convertFtoC(dataDay.getTemperatureMin())));
            }
            //add adapter hour
            AdapterWeatherHour hourAdapter = new AdapterWeatherHour(context, weatherEntity.getHourly().getData(),mTimezone, isTemperature, isTimeFormat,null,this);
            viewholder.rvHourWeatherLock.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            viewholder.rvHourWeatherLock.setItemAnimator(new DefaultItemAnimator());
            viewholder.rvHourWeatherLock.setAdapter(hourAdapter);
            hourAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the dialog once per Viewholder and reuses it when the button is pressed again. Each
     * opening looks the toggles up again, loads them from the stored preferences and sets their
     * listeners. The lock toggle starts or stops ServiceLockScreen, the notification toggle
     * schedules or cancels the three daily alarms, and Done closes the dialog and sends the unlock
     * broadcast.
     */
    private void showMenuSettings(final Viewholder viewholder,View v) {
        if (viewholder.dialog == null) {
            viewholder.dialog = new Dialog(context);
            viewholder.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layoutView = inflater.inflate(R.layout.dialog_rename, null);
            // set attributes
            viewholder.dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // The context is a Service with no window token, so the dialog is given a system-alert
            // window type to be able to show. That type depends on the app holding the overlay
            // permission. requestFeature must come before setContentView, and the order here keeps
            // that.
            viewholder.dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            viewholder.dialog.setContentView(layoutView);
            viewholder.dialog.setCancelable(true);
            Utils.setAutoWidthHeight(context, layoutView, 90, -1);
        }
        final ToggleButton tgLockScreenMenu = (ToggleButton) viewholder.dialog.findViewById(R.id.tg_lock_screen_menu);
        final ToggleButton tgNotifiScreenMenu = (ToggleButton) viewholder.dialog.findViewById(R.id.tg_notifi_screen_menu);
        TextView tvDoneLock = (TextView) viewholder.dialog.findViewById(R.id.tvDoneLock);

        // The two keys are stored in different ways. KEY_NOTIFICATION is a string read through
        // parseBoolean and written as "true" or "false", while KEY_LOCK_SCREEN is a boolean.
        // Writers elsewhere must keep to the same format for each key.
        tgNotifiScreenMenu.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", context)));
        tgLockScreenMenu.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
        // When system notifications are off, the toggle cannot be tapped but still shows the
        // stored value.
        if (notificationUtils.isNotificationEnabled()) {
            tgNotifiScreenMenu.setClickable(true);
        } else {
            tgNotifiScreenMenu.setClickable(false);
        }
        tgLockScreenMenu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The service is started or stopped first, and then the choice is saved.
                if (isChecked) {
                    startLockScreenOn();
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, context);
                } else {
                    stopLockScreenOff();
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
                }
            }
        });
        tgNotifiScreenMenu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked again when the toggle changes. If system notifications are off, only a
                // toast appears, and no alarm or preference is changed.
                if (!notificationUtils.isNotificationEnabled()) {
                    Toast.makeText(context, R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                } else {
                    if (isChecked) {
                        startNotification();
                        PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "true", context);
                    } else {
                        cancelNotification();
                        PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "false", context);
                    }
                }
            }
        });

        // The callback is told with false before the dialog closes. The
        // Const.BROADCAST_ACTION_UNLOCK broadcast is then sent to any receivers registered for
        // that action.
        tvDoneLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuClickListener.onClick(v, false);
                viewholder.dialog.dismiss();
                sendBroadcastNotifi();
            }
        });
        viewholder.dialog.show();

    }

    private void startLockScreenOn() {
        // Calling startService on a running service only delivers another start command to it.
        // Calling stopService on a stopped one does nothing.
        context.startService(new Intent(context, ServiceLockScreen.class));
    }

    private void stopLockScreenOff() {
        context.stopService(new Intent(context, ServiceLockScreen.class));
    }
    private void sendBroadcastNotifi(){
        context.sendBroadcast(new Intent(Const.BROADCAST_ACTION_UNLOCK));
    }
    /**
     * Besides removing the page view, this detaches the adapter from all three publishers each
     * time any page is destroyed.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        Const.publisherTemPerature.removeObserver(this);
        Const.publisherDistance.removeObserver(this);
        Const.publisherTimeFormat.removeObserver(this);
    }

    /**
     * Pages are matched by identity, since instantiateItem returns the view itself as the key.
     */
    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        return view == object;
    }

    class ClickMenuListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            onMenuClickListener.onClick(v, true);
        }
    }
    /**
     * The share and rate taps reach the same callback as every other button. The view passed in is
     * the only thing that tells them apart.
     */
    class RateClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            onMenuClickListener.onClick(v, true);
        }
    }
    class ShareClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            onMenuClickListener.onClick(v,true);
        }
    }
    /**
     * Forwards a completed unlock gesture from the UnlockBar to the lock-screen owner.
     */
    class UnlockListener implements UnlockBar.OnUnlockListener {

        @Override
        public void onUnlock() {
          onTouchEventLockScreen.onUnLock();
        }
    }
    /**
     * Holds the views of one page. Each page fills only the fields that its own layout contains,
     * and the rest stay null.
     */
    private class Viewholder {
        LinearLayout llLockScreenLeft;
        NativeExpressAdView nativeAdViewLock;
        TextView tvAddressLock;
        TextView tvTimeHourLock;
        TextView tvTypeTime;
        TextView tvTimeDayLock;
        TextView tvTempratureLock;
        TextView tvTypeTemperratureLock;
        TextView tvTempratureMinLock;
        TextView tvTempratureMaxLock;
        TextView tvSumaryLock;
        TextView tvWinSpeedLock;
        ImageView ivThumbnailLock;
        ImageView ivWeatherLock;
        RecyclerView rvHourWeatherLock;
        RecyclerView recyclerViewDay;
        RecyclerView recyclerViewHour;
        ImageView ivSettingLock;
        ImageView ivCameraLock;
        LinearLayout llAdBannerLockScreen;
        LinearLayout llAdViewLockTop;
        LinearLayout llAdViewLockBotton;
        UnlockBar ivUnLock;
        /**
         * Created lazily by showMenuSettings and kept for later openings from the same page.
         */
        private Dialog dialog;
        TextView tvTemperrature;
        TextView tvTypeTemperrature;
        TextView tvMinTemperature;
        TextView tvMaxTemperature;
        TextView tvTypeTimeDetails;
        TextView tvHour;
        TextView tvDate;
        TextView tvWind;
        TextView tvSpeed;
        TextView tvWindSpeed;
        TextView tvNameLock;
        TextView tvSummary;
        ImageView ivPrecipType;
        TextView tvHumidityLock;
        TextView tvPrecipitationLock;
        TextView tvWindChillLock;
        TextView tvSunriseLock;
        TextView tvDewPointLock;
        TextView tvCloudCoverLock;
        TextView tvPressureLock;
        TextView tvSunsetLock;
        ImageView ivShareLock;
        ImageView ivRateLock;
    }
    /**
     * Returning false leaves the event unconsumed, so the UnlockBar's own touch handling still
     * runs after the owner has been told.
     */
    class TouchListener implements View.OnTouchListener{

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            onTouchEventLockScreen.onTouch();
            return false;
        }
    }
    /**
     * Called when an ad on the lock screen is opened, through AdOpenedListener or AdOpenedTracker.
     */
    public interface OpenListener {
        void clickAds();
    }
    class AdOpenedListener extends AdListener {
        @Override
        public void onAdOpened() {
            super.onAdOpened();
            onOpenListener.clickAds();
        }
    }
    class AdLoadListener extends AdListener {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
        }
    }

    class AdLoadTracker extends AdListener {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
        }
    }

    class AdOpenedTracker extends AdListener {
        @Override
        public void onAdOpened() {
            super.onAdOpened();
            onOpenListener.clickAds();
        }
    }
    /**
     * Schedules one alarm that starts AlarmService every day at the given time.
     * FLAG_CANCEL_CURRENT replaces any pending intent with the same request code, so calling this
     * again for an id moves the alarm instead of adding a second one. For example, at 14:30 a call
     * with hours 12 first gives today 12:00, which has passed, so the first trigger is tomorrow at
     * 12:00. RTC_WAKEUP fires on wall-clock time and can wake the device.
     */
    private void startANotif(int id, int hours, int minutes, int seconds) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(context, id, new Intent(context, AlarmService.class),
                PendingIntent.FLAG_CANCEL_CURRENT);
        // The trigger is today at that time. If that time has already passed today, it is
        // tomorrow, so the alarm does not fire at once; then it repeats every INTERVAL_DAY.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, seconds);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * The three alarms differ only in their request codes. Equal codes would collapse them into
     * one PendingIntent, and cancelNotification relies on these same three codes.
     */
    private void startNotification() {
        // Notification at 6 AM
        startANotif(Const.NOTIF_ID_1, Const.NOTIF_HOUR_1, 0, 0);
        // Notification at 12 PM
        startANotif(Const.NOTIF_ID_2, Const.NOTIF_HOUR_2, 0, 0);
        // Notification at 6 PM
        startANotif(Const.NOTIF_ID_3, Const.NOTIF_HOUR_3, 0, 0);
    }

    private void cancelNotification() {
        // Each cancel must rebuild the PendingIntent with the same request code and an Intent for
        // the same service as startANotif, because the alarm manager matches alarms on those. The
        // codes NOTIF_ID_1 to NOTIF_ID_3 here must stay in step with startNotification.
        Intent intent = new Intent(context, AlarmService.class);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(PendingIntent.getService(context, Const.NOTIF_ID_1, intent, PendingIntent.FLAG_CANCEL_CURRENT)); // Здесь передаем то же самое значение, которое использовали для установки уведомления
        am.cancel(PendingIntent.getService(context, Const.NOTIF_ID_2, intent, PendingIntent.FLAG_CANCEL_CURRENT)); // Здесь передаем то же самое значение, которое использовали для установки уведомления
        am.cancel(PendingIntent.getService(context, Const.NOTIF_ID_3, intent, PendingIntent.FLAG_CANCEL_CURRENT)); // Здесь передаем то же самое значение, которое использовали для установки уведомления
    }
    /**
     * Writes the current time into the clock views that page 0 stored. It runs from
     * updateUILockHome and from every minute tick. Any exception from formatting or from the
     * preference read is only logged.
     */
    private void setTimeClock(){
        if(tvTimeCLock == null || tvTimeType == null) return;
        try {
            boolean isTimeFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TIME_FORMAT", context));
            // True uses the hh:mm pattern and puts the a marker in its own view. False uses HH:mm
            // and clears the marker view, so no stale marker remains after the setting changes.
            if (isTimeFormat) {
                // time format
                String timeHour = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm");
                String timeType = UtilsLib.getDateTime(System.currentTimeMillis(), "a");
                tvTimeCLock.setText(timeHour);
                tvTimeType.setText(timeType);
            } else {
                tvTimeCLock.setText(UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                tvTimeType.setText("");
            }
        }catch (Exception ex){
            DebugLog.loge(ex);
        }
    }

}
