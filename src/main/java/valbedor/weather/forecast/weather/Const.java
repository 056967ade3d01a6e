/*
 * Holds app-wide constants and mutable static state in one class: package names, refresh
 * intervals, notification ids and hours, ad sizes, adapter view types, preference key names and
 * error codes. The static fields that are not final act as process-wide shared state that any
 * class can read and write, with no synchronization here. The three publishers are created once
 * when Const is first loaded, so every caller shares the same instances.
 */
package valbedor.weather.forecast.weather;

import android.view.animation.AlphaAnimation;

import valbedor.weather.forecast.models.Weather.WeatherEntity;
import valbedor.weather.forecast.weather.observer.distance.PublisherDistance;
import valbedor.weather.forecast.weather.observer.formattime.PublisherTime;
import valbedor.weather.forecast.weather.observer.temp.PublisherTemPerature;

public class Const {
    /**
     * This is the same string as Constants.PACKAGE_NAME, but the two are separate fields, so a
     * change to one does not reach the other.
     */
    public static final String PACKAGE_NAME = "com.dailyforecast.weather";
    public static final String PACKAGE_NAME_PRO = "com.dailyforecast.forecastpro";
    public static final String PACKAGE_NAME_WEATHER_LIVE = "com.dailyforecast.weather.live";
    public static final String DATE_TO_DISPLAY_ADS = "20/12/2016";
    public static final String API_KEY = "API_KEY";
    public static final String LOCK_HOME = "LOCK_HOME";
    public static final String BROADCAST_ACTION_UNLOCK = "com.dailyforecast.weather.unlock";
    public static final String EXIT_APP_PREF = "com.dailyforecast.weather.EXIT_APP_PREF";
    public static final String EXIT_APP_SEL = "EXIT_APP_SEL";

    /**
     * Read as milliseconds, 1000*60*30 is 1,800,000 (30 minutes) and 1000*60*5 is 300,000 (5
     * minutes); both are computed in int, far below Integer.MAX_VALUE, then widened to long.
     */
    public static final long REFRESH_DATA_TIME_OUTSIDE_APPLICATION = 1000 * 60 * 30;
    public static final long REFRESH_DATA_TIME = 1000 * 60 * 5;

    /**
     * Android replaces a posted notification that reuses an id, so these three ids must stay
     * different.
     */
    public static final int NOTIF_ID_1 = 111;
    public static final int NOTIF_ID_2 = 112;
    public static final int NOTIF_ID_3 = 113;

    /**
     * These are hours on a 24-hour scale, six hours apart: 6, 12 and 18.
     */
    public static final int NOTIF_HOUR_1 = 6;
    public static final int NOTIF_HOUR_2 = 12;
    public static final int NOTIF_HOUR_3 = 18;

    /**
     * The two values must differ so that list items and ads can be told apart.
     */
    public static final int VIEW_TYPE_ITEM = 0;
    public static final int VIEW_TYPE_ADS = 1;
    public static final String SHARE_CONTENT = "http://play.google.com/store/apps/details?id=" + PACKAGE_NAME;
    public static final String SHARE_SUBJECT = "Android Weather app";

    /**
     * 30*60*1000 is 1,800,000, the same span as REFRESH_DATA_TIME_OUTSIDE_APPLICATION but typed as
     * int.
     */
    public static final int TIME_RELOAD_DATA_WEATHER = 30 * 60 * 1000;
    public static final int ADS_NATIVE_WIDTH_LOCK_SCREEN_LEFT = 338;
    public static final int ADS_NATIVE_HEIGHT_LOCK_SCREEN_LEFT = 140;
    public static final int ADS_NATIVE_WIDTH_IN_LIST_WEATHER = 360;
    public static final int ADS_NATIVE_HEIGHT_IN_LIST_WEATHER = 160;

    public static final int ADS_NATIVE_WIDTH_DIALOG_EXIT = 280;
    public static final int ADS_NATIVE_HEIGHT_DIALOG_EXIT = 250;

    public static final int ADS_NATIVE_WIDTH_IN_HOME = 335;
    public static final int ADS_NATIVE_HEIGHT_IN_HOME = 360;

    public static final int ADS_NATIVE_WIDTH_IN_LIST = 346;
    public static final int ADS_NATIVE_HEIGHT_IN_LIST = 110;

    public static final int ADS_FREQUENCY_LIST = 2;
    public static final long DELAYED_BEFORE_LOAD_ADS = 500;
    public static final boolean SHOW_ADS = true;
    /**
     * A single AlphaAnimation instance, from opacity 1.0 to 0.2, is shared by every caller; no
     * duration is set here, and settings applied by one caller carry over to every other use.
     */
    public static final AlphaAnimation ANIM_BTN_CLICKED = new AlphaAnimation(1.0f, 0.2f);
    /**
     * The mutable globals below are plain static fields: they start from these values each time
     * the process starts and are not persisted.
     */
    public static boolean isCheckTgLockScreen = false;
    public static WeatherEntity weatherEntity = null;
    public static int positionLocation = 0;
    public static int countAds = 0;

    public static String FEEDBACK_MAIL = "feedback@weatherstudio.example";

    public static boolean HOME_NATIVE_TOP = false;
    public static boolean HOME_NATIVE_BANNER = false;
    public static boolean HOME_NATIVE_HOME = false;
    public static boolean HOME_NATIVE_BOTTOM = false;
    public static boolean HOME_NATIVE_IN_LIST = false;

    public static boolean isHour = false;
    public static boolean isDay = false;
    public static String TAG_WeatherListDayFragment = "WeatherListDayFragment";
    public static String TAG_WeartherListHourFragment = "WeatherListHourFragment";

    /**
     * These are built at class load and never reassigned here, though the fields are not final.
     */
    public static PublisherTemPerature publisherTemPerature = new PublisherTemPerature();
    public static PublisherDistance publisherDistance = new PublisherDistance();
    public static PublisherTime publisherTimeFormat = new PublisherTime();

    /**
     * ErrorCode is a non-static inner class, but its compile-time constants can still be read as
     * Const.ErrorCode.NAME without an instance.
     */
    public class ErrorCode {
        public static final int NETWORKERROR = 102;
        public static final int SERVERERROR = 100;
        public static final int AUTHFAILUREERROR = 401;
        public static final int NOCONNECTIONERROR = 201;
        public static final int PARSEERROR = 103;
        public static final int TIMEOUTERROR = 408;
    }

    /**
     * Spr holds preference key names; the stored key is the string value, not the field name.
     */
    public class Spr {
        public static final String KEY_CURRENT_LOCATION = "KEY_CURRENT_LOCATION";
        public static final String KEY_FIRT_SETTINGS = "KEY_FIRT_SETTINGS";
        public static final String KEY_ADDRESS_LIST_BE_CHANGED = "KEY_ADDRESS_LIST_BE_CHANGED";
        public static final String KEY_TIME_FORMAT = "KEY_TIME_FORMAT";
        public static final String KEY_TEMPERATURE = "KEY_TEMPERATURE";
        public static final String KEY_DISTANCE = "KEY_DISTANCE";
        public static final String KEY_LOCK_SCREEN = "KEY_LOCK_SCREEN";
        public static final String KEY_REMEMBER = "KEY_REMEMBER";
        public static final String KEY_NOTIFICATION = "KEY_NOTIFICATION";
        public static final String KEY_NOTIFICATION_SECOND = "KEY_NOTIFICATION_SECOND";

        public static final String KEY_HAS_WIDGET = "KEY_HAS_WIDGET";
        /**
         * The field name and the stored key differ: data is saved under "KEY_LOCATION_WIDGET", so
         * changing the string would lose existing values.
         */
        public static final String KEY_POSITION_WIDGET = "KEY_LOCATION_WIDGET";

        public static final String KEY_ADD_ADDRESS_SEARCH = "KEY_ADD_ADDRESS_SEARCH";
        public static final String KEY_ADD_DATABASE_WEATHER = "KEY_ADD_DATABASE_WEATHER";

        public static final String KEY_TIMEZONE = "KEY_TIMEZONE";
        public static final String KEY_FORMATTED_ADDRESS = "KEY_FORMATTED_ADDRESS";
        public static final String KEY_SETTINGS = "KEY_SETTINGS";
        public static final String KEY_OBJECT_ADDRESS = "KEY_OBJECT_ADDRESS";
        public static final String KEY_DAY = "KEY_DAY";
        public static final String KEY_HOURLY = "KEY_HOURLY";
    }
}
