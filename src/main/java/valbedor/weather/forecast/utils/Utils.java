/*
 * Static helpers for a weather app. They map condition keys such as "rain" to drawable and string
 * resources, and format epoch times in a named time zone; most of these take seconds, a few take
 * milliseconds. They also convert imperial units to metric, parse JSON into model objects with
 * Gson, and wrap Android system services for connectivity, keyboard, overlay permission, running
 * services, widgets and sharing. The only shared mutable state is one static progress dialog,
 * which showProgress replaces and dismissCurrentDialog clears. encodeBase64 and decodeBase64 are a
 * pair built on the private compress, extract and randomString helpers.
 */
package valbedor.weather.forecast.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import valbedor.weather.forecast.R;
import valbedor.weather.forecast.models.CurrentLocation.CurrentLocation;
import valbedor.weather.forecast.models.Weather.WeatherEntity;
import valbedor.weather.forecast.service.LockScreen;
import valbedor.weather.forecast.utility.DebugLog;
import valbedor.weather.forecast.widgets.WidgetsProvider;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

/**
 * Holds only static members, so no instance is needed, and every call works on the arguments plus
 * the single static dialog field.
 */
public class Utils {

    /**
     * Holds at most one dialog at a time; it keeps a reference to the Context it was built with
     * until dismissCurrentDialog sets it back to null.
     */
    private static ProgressDialog progressDialog;
    /**
     * Request code passed to startActivityForResult by requestOverlayPermission, so the calling
     * Activity can recognise the settings screen's result in onActivityResult.
     */
    public static final int REQUEST_CODE_GRANT_OVERLAY_PERMISSIONS = 1102;

    /**
     * Maps a condition key to a full-screen background drawable. The key "night" is handled here
     * and in the widget map but not in the icon maps. Any unknown key falls back to bg1, and a
     * null key throws NullPointerException because Java's switch on a String dereferences it.
     */
    public static int getBackground(String value) {
        int resid;
        switch (value) {
            case "clear-day" :
                resid = R.drawable.clear_day_bg;
                break;
            case "clear-night" :
                resid = R.drawable.clear_night_bg ;
                break;
            case "rain" :
                resid = R.drawable.rain_bg;
                break;
            case "snow":
                resid = R.drawable.snow_bg;
                break;
            case "sleet" :
                resid = R.drawable.sleet_bg;
                break;
            case "night" :
                resid = R.drawable.night_bg;
                break;
            case "fog" :
                resid = R.drawable.fog_bg;
                break;
            case "wind" :
                resid = R.drawable.wind_bg;
                break;
            case "cloudy" :
                resid = R.drawable.cloudy_bg;
                break;
            case "partly-cloudy-day" :
                resid = R.drawable.partly_cloudy_day_bg;
                break;
            case "partly-cloudy-night" :
                resid = R.drawable.partly_cloudy_night_bg;
                break;
            default:
                resid = R.drawable.bg1;
                break;
        }

        return resid;
    }

    /**
     * Same key set as getBackground but returns the widget-sized backgrounds, with
     * default_bg_widget for unknown keys.
     */
    public static int getBackGroundWidgetsWeather(String value) {
        int resid;
        switch (value) {
            case "clear-day" :
                resid = R.drawable.clear_day_widget_bg;
                break;
            case "clear-night" :
                resid = R.drawable.clear_night_widget_bg ;
                break;
            case "rain" :
                resid = R.drawable.rain_widget_bg;
                break;
            case "snow":
                resid = R.drawable.snow_widget_bg;
                break;
            case "sleet" :
                resid = R.drawable.sleet_widget_bg;
                break;
            case "night" :
                resid = R.drawable.night_widget_bg;
                break;
            case "fog" :
                resid = R.drawable.fog_widget_bg;
                break;
            case "wind" :
                resid = R.drawable.wind_widget_bg;
                break;
            case "cloudy" :
                resid = R.drawable.cloudy_widget_bg;
                break;
            case "partly-cloudy-day" :
                resid = R.drawable.partly_cloudy_day_widget_bg;
                break;
            case "partly-cloudy-night" :
                resid = R.drawable.partly_cloudy_night_widget_bg;
                break;
            default:
                resid = R.drawable.default_bg_widget;
                break;
        }

        return resid;
    }

    /**
     * Large icon for a condition key; "sleet" and "night" have no case here, so they and any
     * unknown key get the cloudy icon.
     */
    public static int getIconWeatherDay(String value) {
        int resIcon;
        switch (value) {
            case "clear-day" :
                resIcon = R.drawable.ic_sun_max;
                break;
            case "clear-night" :
                resIcon = R.drawable.ic_sleep_max ;
                break;
            case "rain" :
                resIcon = R.drawable.ic_rain_max;
                break;
            case "snow":
                resIcon = R.drawable.ic_snow_max;
                break;
            case "cloudy" :
                resIcon = R.drawable.ic_cloudy_max;
                break;
            case "fog" :
                resIcon = R.drawable.ic_fog_max;
                break;
            case "wind" :
                resIcon = R.drawable.ic_wind_max;
                break;
            case "partly-cloudy-day" :
                resIcon = R.drawable.ic_partly_cloudy_day_max;
                break;
            case "partly-cloudy-night" :
                resIcon = R.drawable.ic_partly_cloudy_night_max;
                break;
            default:
                resIcon = R.drawable.ic_cloudy_max;
                break;
        }

        return resIcon;
    }

    /**
     * Small-icon counterpart of getIconWeatherDay, with the same cases and the same cloudy
     * fallback.
     */
    public static int getIconWeatherMin(String value) {
        int resIcon;
        switch (value) {
            case "clear-day" :
                resIcon = R.drawable.ic_sun_min;
                break;
            case "clear-night" :
                resIcon = R.drawable.sleep_min;
                break;
            case "rain" :
                resIcon = R.drawable.rain_min;
                break;
            case "snow":
                resIcon = R.drawable.snow_min;
                break;
            case "cloudy" :
                resIcon = R.drawable.ic_cloudy_min;
                break;
            case "fog" :
                resIcon = R.drawable.ic_fog_min;
                break;
            case "wind" :
                resIcon = R.drawable.wind_min;
                break;
            case "partly-cloudy-day" :
                resIcon = R.drawable.partly_day_min;
                break;
            case "partly-cloudy-night" :
                resIcon = R.drawable.partly_night_min;
                break;
            default:
                resIcon = R.drawable.ic_cloudy_min;
                break;
        }

        return resIcon;
    }

    //Get Wind direction.
    public static String windDirectionFromDegress(double degress, Context context) {
        // Index order must run clockwise from north in 22.5-degree steps, because the lookup below
        // picks an entry purely by position.
        String[] directions = new String[] {
                context.getString(R.string.direction_north),
                context.getString(R.string.direction_north_north_east),
                context.getString(R.string.direction_north_east),
                context.getString(R.string.direction_east_north_east),
                context.getString(R.string.direction_east),
                context.getString(R.string.direction_east_south_east),
                context.getString(R.string.direction_south_east),
                context.getString(R.string.direction_south_south_east),
                context.getString(R.string.direction_south),
                context.getString(R.string.direction_south_south_west),
                context.getString(R.string.direction_south_west),
                context.getString(R.string.direction_west_south_west),
                context.getString(R.string.direction_west),
                context.getString(R.string.direction_west_north_west),
                context.getString(R.string.direction_north_west),
                context.getString(R.string.direction_north_norh_west)
        };
        // 16 sectors of 22.5 degrees, each centred on its direction
        return directions[(int) ((11.25 + degress) / 22.5) % 16];
    }

    /**
     * time is in seconds, hence the multiplication by 1000. The 24-hour pattern gives for example
     * "15:30" for half past three in the afternoon in the given zone. An unrecognised zone ID
     * makes TimeZone.getTimeZone fall back to GMT.
     */
    public static String getHourAndMutine(long time, String timeZone) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
        return sdf.format(time*1000);
    }

    /**
     * 12-hour variant with no AM/PM marker, so 15:30 becomes "03:30"; formatTimeHour supplies the
     * matching suffix for the same seconds value and zone.
     */
    public static String getHourAndMutineFormat(long time, String timeZone) {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");
        sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
        return sdf.format(time*1000);
    }
    /**
     * Unlike formatTimeHour, time here is taken as milliseconds and the hour is read in the
     * device's default time zone. Hours 0 to 11 give "AM" and hours 12 to 23 give "PM".
     */
    public static String formatTimeHourWidgets(long time) {
        String result = "";

        SimpleDateFormat sdf = new SimpleDateFormat("H");
        int hour = Integer.parseInt(sdf.format(time));
        if (hour >= 12) {
            result = "PM";
        } else {
            result = "AM";
        }
        return result;
    }

    public static String formatTimeHour(long time, String timeZone) {
        String result = "";

        // Pattern "H" yields the bare 0–23 hour, so parseInt cannot fail. For example, 13:05 in
        // the zone gives 13, which is at least 12, so the result is "PM".
        SimpleDateFormat sdf = new SimpleDateFormat("H");
        sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
        int hour = Integer.parseInt(sdf.format(time*1000));
        if (hour >= 12) {
            result = "PM";
        } else {
            result = "AM";
        }
        return result;
    }

    /**
     * Parses in two steps: first into a generic JsonObject, then into WeatherEntity through a
     * TypeToken. Any exception is printed and the method returns null, so callers must check for
     * null.
     */
    public static WeatherEntity parseJsonData(String resReponse) {
        WeatherEntity forecastByGps = null;
        try {
            Gson gson = new Gson();
            JsonObject json = gson.fromJson(resReponse, JsonObject.class);
            forecastByGps  = gson.fromJson(json,
                    new WeatherEntityTypeToken().getType());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return forecastByGps;
    }

    /**
     * Translates known English summary phrases into localized strings. Matching is exact and
     * case-sensitive, and any phrase without a case is returned unchanged.
     */
    public static String getTextWeather(String val, Context context) {
        String result = val;
        switch (result) {
            case "Partly Cloudy" :
                result = context.getString(R.string.txt_partly_cloudy);
                break;
            case "Overcast" :
                result = context.getString(R.string.txt_overcast);
                break;
            case "Clear" :
                result = context.getString(R.string.txt_clear);
                break;
            case "Mostly Cloudy" :
                result = context.getString(R.string.txt_mostly_cloudy);
                break;
            case "Light Rain" :
                result = context.getString(R.string.txt_light_rain);
                break;
            case "Drizzle" :
                result = context.getString(R.string.txt_dizzle);
                break;
            case "Heavy Rain" :
                result = context.getString(R.string.heavy_rain);
                break;
            case "Rain and Breezy" :
                result = context.getString(R.string.txt_rain_breezy);
                break;
            case "Rain" :
                result = context.getString(R.string.txt_rain);
                break;

        }
        return result;
    }

    /**
     * For example, 212 °F gives 180 / 1.8 = 100 °C.
     */
    public static double convertFtoC(double f) {
        return (f - 32.0) / 1.8;
    }
    /**
     * Divides by inches per millimetre, so 1 inch gives about 25.4 mm.
     */
    public static double convertInToMillimet(double i) {
        return i / 0.03937;
    }
    /**
     * Divides by miles per kilometre, so 1 mile gives about 1.609 km.
     */
    public static double convertMitoKm(double mi) {
        return mi / 0.62137;
    }

    /**
     * time is in seconds; the result is month/day in the given zone, such as "07/04".
     */
    public static String getDayAndMonth(long time, String timeZone) {

        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
        sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
        return sdf.format(time*1000);
    }

    /**
     * Formats time directly as milliseconds, with no ×1000 as in the neighbouring seconds-based
     * methods. The pattern gives a short weekday, a dot and then the full date.
     */
    public static String getDayOfWeekStringForDetailWeather(long time, String timeZone) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE.MM/dd/yyyy");
        sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
        return sdf.format(time);
    }

    /**
     * Converts seconds to milliseconds and reads the weekday in the given zone, so the same
     * instant can give different days in different zones. All seven Calendar weekdays have a case,
     * so the empty initial value is returned only if the switch matches nothing.
     */
    public static String getDayOfWeekString(long time, String timeZone, Context mContext) {
        String value = "";

        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone(timeZone));
        calendar.setTimeInMillis(time*1000);

        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                value = mContext.getString(R.string.day_monday);
                break;
            case Calendar.TUESDAY:
                value = mContext.getString(R.string.day_tuesday);
                break;
            case Calendar.WEDNESDAY:
                value = mContext.getString(R.string.day_wednesday);
                break;
            case Calendar.THURSDAY:
                value = mContext.getString(R.string.day_thursday);
                break;
            case Calendar.FRIDAY:
                value = mContext.getString(R.string.day_friday);
                break;
            case Calendar.SATURDAY:
                value = mContext.getString(R.string.day_saturday);
                break;
            case Calendar.SUNDAY:
                value = mContext.getString(R.string.day_sunday);
                break;
        }

        return value;
    }

    /**
     * Applies the platform's built-in sans-serif typeface; no asset file is read.
     */
    public static void setFontsFromAsset(TextView textView) {
        textView.setTypeface(Typeface.SANS_SERIF);
    }

    /**
     * Same two-step Gson parse as parseJsonData but into CurrentLocation; it returns null after
     * printing the stack trace on any failure.
     */
    public static CurrentLocation parseJson(String json) {
        CurrentLocation currentLocation = null;
        try {
            Gson gson = new Gson();
            JsonObject object = gson.fromJson(json, JsonObject.class);
            currentLocation = gson.fromJson(object,
                    new CurrentLocationTypeToken().getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentLocation;
    }

    /**
     * Subclassing TypeToken keeps the generic type at runtime, so getType() hands Gson the
     * concrete target class.
     */
    static class CurrentLocationTypeToken extends TypeToken<CurrentLocation> {
    }

    static class WeatherEntityTypeToken extends TypeToken<WeatherEntity> {
    }

    /**
     * width and height are percentages of the screen size in pixels, and -1 leaves that dimension
     * untouched. For example, height 25 on a 1920-pixel-high display sets 1920 * 25 / 100 = 480.
     * The view must already have layout params, since they are changed in place.
     */
    public static void setAutoWidthHeight(Context context, View view, int width, int height) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(displaymetrics);
        int screenHeight = displaymetrics.heightPixels;
        int screenWidth = displaymetrics.widthPixels;
        if (height != -1) {
            view.getLayoutParams().height = ((screenHeight * height) / 100);
        }
        if (width != -1) {
            view.getLayoutParams().width = ((screenWidth * width) / 100);
        }
    }

    /**
     * Reports true only when an active network exists and reports itself connected. Any exception,
     * such as a missing service, yields false.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean isNet = false;
        try {

            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected()) {
                isNet = true;
            }
        } catch (Exception ex) {
        }
        return isNet;
    }


    /**
     * Does nothing when the activity has no focused view. Showing toggles the soft input, while
     * hiding uses the focused view's window token.
     */
    public static void showOrHideKeyboard(Activity activity, boolean isShow) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null) {
            if (isShow) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            } else {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }
    /**
     * For lists longer than 2 the counter marks every third position starting at 2. For example,
     * with mSize 7 the loop adds 2 and 5, so only those indices return true. For mSize 2 or less,
     * only the last index (mSize - 1) returns true.
     */
    public static boolean isNativeAds(int index, int mSize) {
        boolean result = false;
        if (mSize > 2) {
            int numLastAds = 0;
            List<Integer> listPositionWillShowAds = new ArrayList<>();
            for (int i = 0; i < mSize; i++) {
                // The counter climbs 1, 2; when it reaches an even value above zero, that position
                // is recorded and the counter resets, which skips two slots between marks.
                if (numLastAds > 0 && numLastAds%2 == 0) {
                    listPositionWillShowAds.add(i);
                    numLastAds = 0;
                } else {
                    numLastAds += 1;
                }
            }

            for (Integer v : listPositionWillShowAds) {
                if (index == v) {
                    result = true;
                }
            }
        } else {
            if (index == (mSize - 1)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Parses a day/month/year string as midnight in the device's default time zone and returns
     * true once the current time has reached it. A string that cannot be parsed prints its stack
     * trace and yields false.
     */
    public static boolean willDisplayAds(String timeDoShowAds) {
        boolean result = false;
        try {
            Date date = new SimpleDateFormat("dd/MM/yyyy").parse(timeDoShowAds);
            if (System.currentTimeMillis() >= date.getTime()) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds one targeted send intent per name fragment that resolves. If none resolve, nothing is
     * started.
     */
    public static void shareApps(Context context) {
        if (context != null) {
            String[] appsToShare = new String[] {
                    "facebook",
                    "twitter",
                    "plus",
                    "line",
                    "zalo",
                    "gmail"
            };
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            for(String anAppsToShare: appsToShare) {
                Intent share = getShareIntent(context, anAppsToShare);
                if (share != null) {
                    targetedShareIntents.add(share);
                }
            }
            if (!targetedShareIntents.isEmpty()) {
                // The first targeted intent becomes the chooser's main entry and the rest are
                // added as EXTRA_INITIAL_INTENTS. FLAG_ACTIVITY_NEW_TASK is needed because the
                // context may not be an Activity.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Share app");
                chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
                context.startActivity(chooserIntent);
            }
        }
    }

    /**
     * Returns null when no activity handles ACTION_SEND for the chosen MIME type, or when no
     * handler's package or activity name contains the fragment. The last entry in shareApps's list
     * is the only one given the wildcard type.
     */
    public static Intent getShareIntent(Context context, String shareAppName) {
        boolean found = false;
        Intent share = new Intent(Intent.ACTION_SEND);
        if(shareAppName.equals("gmail")){
            share.setType("*/*");
        } else{
            share.setType("text/plain");
        }

        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(share, 0);
        if(resInfo.isEmpty()) {
            return null;
        }

        // Matching compares lowercased names against the fragment as given, so fragments must be
        // lowercase. When several handlers match, each overwrites the target package, so the last
        // match wins.
        for (ResolveInfo info : resInfo) {
            if (info.activityInfo.packageName.toLowerCase().contains(shareAppName) ||
                    info.activityInfo.name.toLowerCase().contains(shareAppName)) {
                share.putExtra(Intent.EXTRA_SUBJECT,  "Android Weather app");
                share.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=com.example.weatherapp");
                share.setPackage(info.activityInfo.packageName);
                found = true;
            }
        }
        if (!found)
            return null;

        return share;
    }


    /**
     * Before API 23 overlay drawing needs no runtime grant, so the method returns true; from API
     * 23 on it reflects Settings.canDrawOverlays.
     */
    @TargetApi(23)
    public static boolean checkOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * Opens the system overlay-permission screen for this package, but only when the context is an
     * Activity, because startActivityForResult exists only there. For other contexts it does
     * nothing.
     */
    public static void requestOverlayPermission(Context context) {
        if (context instanceof Activity) {
            ((Activity)context).startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName())), REQUEST_CODE_GRANT_OVERLAY_PERMISSIONS);
        }
    }

    /**
     * Matches a process whose name equals packageName exactly, so a process named with an extra
     * suffix does not count.
     */
    public static boolean isAppRunning(final Context context, final String packageName) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        boolean result = false;
        for (int i = 0; i < procInfos.size(); i++) {
            if (procInfos.get(i).processName.equals(packageName)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * A null input is returned as null, and if encoding throws, the original string is returned
     * unchanged. URLEncoder turns spaces into "+" and escapes the Base64 characters "+", "/" and
     * "=".
     */
    public static String urlEncodeString(String input) {
        String output = input;
        try {
            if (output != null) {
                output = URLEncoder.encode(output, "utf-8");
            }
        } catch (Exception ex) {
            output = input;
        }
        return output;
    }

    /**
     * Inverse of urlEncodeString, with the same null and failure handling.
     */
    public static String urlDecodeString(String input) {
        String output = input;
        try {
            if (output != null) {
                output = URLDecoder.decode(output, "utf-8");
            }
        } catch (Exception ex) {
            output = input;
        }
        return output;
    }

    // check whether the given service is running.
    public static boolean isMyServiceRunning(Context mContext, Class<?> serviceClass) {
        // Compares fully qualified class names across every running service reported, since the
        // cap is Integer.MAX_VALUE. It logs and returns on the first match.
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                DebugLog.loge(service.service.getClassName() + " is running");
                return true;
            }
        }
        return false;
    }

    /**
     * Stops the LockScreen service only if isMyServiceRunning finds it; any exception is ignored.
     */
    public static void stopLockScreenService(Context context){
        try {
            if (Utils.isMyServiceRunning(context, LockScreen.class)) {
                context.stopService(new Intent(context, LockScreen.class));
            }
        } catch (Exception ex) {
        }
    }

    // gzip + base64, with 5 random characters added at the start, after the 10th character and at the end
    public static String encodeBase64(String input) {
        // Base64.DEFAULT wraps lines and ends with a newline. The insertion point is therefore
        // taken from the raw encoding, and all newlines are removed afterwards.
        String orgStr = Base64.encodeToString(compress(input), Base64.DEFAULT);
        // Layout: 5 random characters, the first 10 encoded characters, 5 random characters, the
        // remaining encoded characters, then 5 random characters. For example, encoded
        // "ABCDEFGHIJKLMN" becomes rrrrrABCDEFGHIJsssssKLMNttttt.
        String newStr = randomString(5) + orgStr.substring(0, 10) + randomString(5) + orgStr.substring(10) + randomString(5);
        newStr = newStr.replace("\n", "");
        return Utils.urlEncodeString(newStr);
    }

    /**
     * Reverses the fixed layout by offsets: it drops the last 5 and the first 5 characters, then
     * removes characters 10 to 14. Percent-escapes must already be removed from the input, because
     * they would shift those offsets. On any failure it returns null, and for null or empty input
     * it also returns null.
     */
    public static String decodeBase64(String input) {
        String org = null;
        try {
            if (input != null && !input.isEmpty()) {
                String tmpStr = input.substring(0, input.length() - 5);
                tmpStr = tmpStr.substring(5);

                // Continuing the example, ABCDEFGHIJsssssKLMN keeps indices 0 to 9 and 15 onward,
                // which gives ABCDEFGHIJKLMN.
                org = tmpStr.substring(0, 10) + tmpStr.substring(15);
                // After Base64 decoding and gzip extraction, the text is URL-decoded as the last
                // step.
                org = extract(Base64.decode(org, Base64.DEFAULT));
                org = Utils.urlDecodeString(org);
            }
        } catch (Exception ex) {
        }
        return org;
    }

    /**
     * Gzips the UTF-8 bytes of str. Closing the GZIP stream before toByteArray flushes the
     * trailer; without it the output would be truncated. Returns null if any step throws.
     */
    private static byte[] compress(String str) {
        byte[] bOuput = null;
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream(str.length());
            GZIPOutputStream gos = new GZIPOutputStream(byteStream);
            gos.write(str.getBytes("UTF-8"));
            gos.close();
            bOuput = byteStream.toByteArray();
            byteStream.close();
        } catch (Exception ex) {
        }
        return bOuput;
    }

    /**
     * Gzip data is inflated and read line by line; readLine drops line separators, so multi-line
     * text comes back joined without newlines. Data without the gzip header is turned into a
     * String with the platform charset. Null, empty or failing input gives "".
     */
    private static String extract(byte[] blob) {
        String strOuput = "";
        try {
            if (blob != null && blob.length != 0) {
                if (isCompressed(blob)) {
                    BufferedReader bf = new BufferedReader(new InputStreamReader(new GZIPInputStream(new ByteArrayInputStream(blob)), "UTF-8"));
                    StringBuffer sb = new StringBuffer();
                    String line;
                    while ((line = bf.readLine()) != null) {
                        sb.append(line);
                    }
                    strOuput = sb.toString();
                } else {
                    strOuput = new String(blob);
                }
            }
        } catch (Exception ex) {
        }
        return strOuput;
    }

    /**
     * Checks the two gzip magic bytes, 0x1f then 0x8b, which are the low and high bytes of
     * GZIP_MAGIC. The blob needs at least 2 bytes; a shorter one throws, and extract catches that.
     */
    private static boolean isCompressed(byte[] compressed) {
        return (compressed[0] == (byte) (GZIPInputStream.GZIP_MAGIC)) && (compressed[1] == (byte) (GZIPInputStream.GZIP_MAGIC >> 8));
    }

    /**
     * Draws len characters uniformly from a 62-character alphanumeric set, so the padding added by
     * encodeBase64 never contains newlines or "+", "/" or "=".
     */
    private static String randomString(int len)
    {
        String AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        SecureRandom rnd = new SecureRandom();

        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < len; i++)
            sb.append(AB.charAt(rnd.nextInt(AB.length())));
        return sb.toString();
    }

    /**
     * milliSeconds is formatted in the device's default time zone and locale with whatever pattern
     * the caller passes.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getDateTime(long milliSeconds, String dateFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        return formatter.format(milliSeconds);
    }

    /**
     * Dismisses any previous dialog first, so the static field holds at most one. If creating or
     * showing the new dialog throws, the failure is ignored and no dialog appears.
     */
    public static void showProgress(Context context, String message) {
        dismissCurrentDialog();
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(message);
            progressDialog.show();
        } catch (Exception ex) {

        }
    }

    /**
     * Sets the field to null even when the dialog is already hidden, so the Context it holds is
     * released.
     */
    public static void dismissCurrentDialog() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Checks only the GPS provider, so a device with only network location enabled reports false.
     */
    public static boolean isLocationEnable(Context context) {
        LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static void refreshWidgetProvider(Context context) {
        try {
            // Sends the standard widget-update broadcast to WidgetsProvider with every widget ID
            // currently placed for it, which makes the provider redraw all of them; any exception
            // is logged.
            Intent intent = new Intent(context, WidgetsProvider.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetsProvider.class));
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(intent);
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    /**
     * drawableId is a drawable resource ID, not an address. A null context skips loading.
     */
    public static void loadImageWithGlide(Context context, int drawableId, ImageView imageView) {
        if(context != null) {
            try {
                // Any exception thrown while starting the load is logged instead of propagated.
                Glide.with(context)
                    .load(drawableId).into(imageView);
            } catch (Exception ex) {
                DebugLog.loge(ex);
            }
        }
    }

    /**
     * Uses Joda-Time to format the current instant in the named zone. DateTimeZone.forID throws
     * IllegalArgumentException for an unknown ID, which is not caught here.
     */
    public static String getDateTime(String timeZone, String dateFormat) {
        return new DateTime().withZone(DateTimeZone.forID (timeZone)).toString(DateTimeFormat.forPattern(dateFormat));
    }
}
