/*
 * Builds the RemoteViews pages shown by a home-screen widget's adapter_view_flipper, and
 * WidgetService hands them out. The constructor reads the widget id, loads the address list from
 * preferences and registers a receiver that fires once a minute. onCreate subscribes to the shared
 * temperature and time-format publishers in Const, and onDestroy undoes both. getViewAt fills a
 * new page from the clock, the stored unit and time-format settings and the shared
 * Const.weatherEntity, and keeps that page in remoteViews. The publisher callbacks and the clock
 * receiver edit the kept page in place, then ask AppWidgetManager to refresh the collection.
 */
package valbedor.weather.forecast.widgets;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import valbedor.weather.forecast.R;
import valbedor.weather.forecast.database.Preference;
import valbedor.weather.forecast.database.PreferenceHelper;
import valbedor.weather.forecast.models.Location.Address;
import valbedor.weather.forecast.utils.Utils;
import valbedor.weather.forecast.weather.Const;
import valbedor.weather.forecast.weather.observer.formattime.UpdateTime;
import valbedor.weather.forecast.weather.observer.temp.UpdateTemperature;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ViewsFactory implements RemoteViewsService.RemoteViewsFactory, UpdateTemperature, UpdateTime {
    /**
     * Last page built by getViewAt. The update callbacks edit it and getLoadingView returns it, so
     * it stays null until the first getViewAt, and every editing method checks for that.
     */
    private RemoteViews remoteViews;
    
    private Context context;
    /**
     * Holds AppWidgetManager.INVALID_APPWIDGET_ID when the creating intent has no widget id extra.
     */
    private int appWidgetId;
    /**
     * Its size is the page count that getCount reports. getListAddressFromDatabase rebuilds it.
     */
    private List<Address> listAddress = new ArrayList<>();
    
    /**
     * The system broadcasts ACTION_TIME_TICK every minute to receivers registered in code, so the
     * clock text advances without a full data reload.
     */
    private BroadcastReceiver receiverClock = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setTimeClock();
        }
    };
    
    public ViewsFactory(Context applicationContext, Intent intent) {
        this.context = applicationContext;
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // Loaded before the host can call getCount.
        getListAddressFromDatabase();
        // Registered on the application context and unregistered in onDestroy.
        context.registerReceiver(this.receiverClock, new IntentFilter(Intent.ACTION_TIME_TICK));
    }
    
    private void getListAddressFromDatabase() {
        // Cleared first, because getViewAt reloads the list on every call and it would otherwise
        // grow with repeats.
        listAddress.clear();
        // Gives the preference reader the generic type it needs to rebuild the stored Address.
        Type type = new TypeToken<Address>() { }.getType();
        Address currentLocation = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, context);
        boolean isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context);
        // The stored current location goes first, and only when its flag is set. Example: flag on
        // plus two saved addresses gives a count of 3.
        if (isCurrentLocation) {
            listAddress.add(currentLocation);
        }
        // The saved-address list is read twice here, once to test for null and once to copy it.
        if (Preference.getAndress(context) != null) {
            listAddress.addAll(Preference.getAndress(context));
        }
    }
    
    public boolean isStatusTimeFormat() {
        // Boolean.parseBoolean gives true only for the text "true", in any letter case; null or
        // any other text gives false.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TIME_FORMAT", context));
    }
    
    private void updateWidget() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Notifies every instance of WidgetsProvider, not only appWidgetId.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetsProvider.class));
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.adapter_view_flipper);
    }
    
    @Override
    public void onCreate() {
        // After this, a change of temperature unit or time format reaches updateTemperature or
        // updateTimeFormat.
        Const.publisherTemPerature.registerObserver(this);
        Const.publisherTimeFormat.registerObserver(this);
    }
    
    @Override
    public void onDataSetChanged() {
    }
    
    @Override
    public void onDestroy() {
        Const.publisherTemPerature.removeObserver(this);
        Const.publisherTimeFormat.removeObserver(this);
        // unregisterReceiver throws if the receiver is not registered. The exception is ignored so
        // teardown still completes.
        try {
            context.unregisterReceiver(receiverClock);
        } catch (Exception e) {
            
        }
    }
    
    @Override
    public int getCount() {
        return listAddress.size();
    }
    
    @Override
    public RemoteViews getViewAt(int position) {
    
        // A new page on every call, which replaces the one kept for the update callbacks.
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.item_view_widget);
        
        // Shown only in 12-hour mode, next to the time.
        String typeTime = Utils.formatTimeHourWidgets(System.currentTimeMillis());
        // Abbreviated weekday, day of month and full month name, in the default locale.
        String fullDateTime = new SimpleDateFormat("EEE, d MMMM").format(Calendar.getInstance().getTime());
    
        boolean isTemperature = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", context));
        boolean isTimeFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TIME_FORMAT", context));
        
        // The 12-hour setting uses "hh:mm" and shows the typeTime label, for example 14:05 reads
        // "02:05". The 24-hour setting uses "H:mm", giving "14:05", and hides the label.
        if (isTimeFormat) {
            remoteViews.setTextViewText(R.id.tv_date_time, new SimpleDateFormat("hh:mm").format(Calendar.getInstance().getTime()));
            remoteViews.setViewVisibility(R.id.tv_type_time_widget, View.VISIBLE);
            remoteViews.setTextViewText(R.id.tv_type_time_widget, typeTime);
        } else {
            remoteViews.setTextViewText(R.id.tv_date_time, new SimpleDateFormat("H:mm").format(Calendar.getInstance().getTime()));
            remoteViews.setViewVisibility(R.id.tv_type_time_widget, View.GONE);
        }
        remoteViews.setTextViewText(R.id.tv_day_widgets, fullDateTime);
        
        // Without weather data only the clock and date are filled in.
        if (Const.weatherEntity != null) {
    
            // Carries the formatted address and a flag. Android merges these extras into the
            // collection's click template when ll_widgets is tapped.
            final Intent fillInIntent = new Intent();
            fillInIntent.putExtra("KEY_LOCATION_WIDGET", Const.weatherEntity.getAddressFormatted());
            fillInIntent.putExtra("KEY_HAS_WIDGET", true);
            remoteViews.setOnClickFillInIntent(R.id.ll_widgets, fillInIntent);
    
            remoteViews.setTextViewText(R.id.tv_address_widgets_2, Const.weatherEntity.getAddressFormatted());
            if(Const.weatherEntity.getCurrently() != null){
                remoteViews.setTextViewText(R.id.tv_summary_widget, Utils.getTextWeather(Const.weatherEntity.getCurrently().getSummary(), context));
                // When the setting is true the stored value is shown as is, with the "O F" label.
                // Otherwise it is passed through convertFtoC and labelled "O C". Math.round rounds
                // halves up, so 71.5 is shown as "72".
                if (isTemperature) {
                    remoteViews.setTextViewText(R.id.tv_temperature, Math.round(Const.weatherEntity.getCurrently().getTemperature()) + "");
                    remoteViews.setTextViewText(R.id.tv_type_temperature_widget, "O F");
                } else {
                    remoteViews.setTextViewText(R.id.tv_temperature, Math.round(Utils.convertFtoC(Const.weatherEntity.getCurrently().getTemperature())) + "");
                    remoteViews.setTextViewText(R.id.tv_type_temperature_widget, "O C");
                }
                remoteViews.setImageViewResource(R.id.iv_background_widgets, Utils.getBackGroundWidgetsWeather(Const.weatherEntity.getCurrently().getIcon()));
                remoteViews.setImageViewResource(R.id.iv_weather_status_widgets, Utils.getIconWeatherMin(Const.weatherEntity.getCurrently().getIcon()));
            }else {
                // Placeholders when the entity has no current conditions. An empty icon key goes
                // to the resource lookups.
                remoteViews.setTextViewText(R.id.tv_summary_widget, "--");
                remoteViews.setTextViewText(R.id.tv_temperature, "--");
                remoteViews.setImageViewResource(R.id.iv_background_widgets, Utils.getBackGroundWidgetsWeather(""));
                remoteViews.setImageViewResource(R.id.iv_weather_status_widgets, Utils.getIconWeatherMin(""));
            }
    
        }
        // Reloaded after each build, so the next getCount reflects address changes made in
        // preferences.
        getListAddressFromDatabase();
        return remoteViews;
    }
    
    @Override
    public RemoteViews getLoadingView() {
        // Null until a page has been built, and the host then falls back to its default loading
        // view.
        return remoteViews;
    }
    
    @Override
    public int getViewTypeCount() {
        return 1;
    }
    
    @Override
    public long getItemId(int position) {
        // Positions serve as ids, which hasStableIds declares stable.
        return position;
    }
    
    @Override
    public boolean hasStableIds() {
        return true;
    }
    
    @Override
    public void updateTemperature() {
        // change temperature
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        boolean isTemperature = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", context));
        // Skipped until a page exists and current conditions are known. The unit rules match those
        // in getViewAt.
        if(remoteViews != null && Const.weatherEntity != null && Const.weatherEntity.getCurrently() != null) {
            if (isTemperature) {
                remoteViews.setTextViewText(R.id.tv_temperature, Math.round(Const.weatherEntity.getCurrently().getTemperature()) + "");
                remoteViews.setTextViewText(R.id.tv_type_temperature_widget, "O F");
                
            } else {
                remoteViews.setTextViewText(R.id.tv_temperature, Math.round(Utils.convertFtoC(Const.weatherEntity.getCurrently().getTemperature())) + "");
                remoteViews.setTextViewText(R.id.tv_type_temperature_widget, "O C");
            }
            // Only this factory's widget is notified. The host then calls onDataSetChanged and
            // fetches pages again through getViewAt.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.adapter_view_flipper);
        }
    }
    
    @Override
    public void updateTimeFormat() {
        
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        
        boolean isTimeFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TIME_FORMAT", context));
        // When no page is built the text edits are skipped, but the notification below is still
        // sent.
        if(remoteViews != null) {
            if (isTimeFormat) {
                String typeTime = Utils.formatTimeHourWidgets(System.currentTimeMillis());
                remoteViews.setTextViewText(R.id.tv_date_time, new SimpleDateFormat("hh:mm").format(Calendar.getInstance().getTime()));
                remoteViews.setViewVisibility(R.id.tv_type_time_widget, View.VISIBLE);
                remoteViews.setTextViewText(R.id.tv_type_time_widget, typeTime);
            } else {
                remoteViews.setTextViewText(R.id.tv_date_time, new SimpleDateFormat("H:mm").format(Calendar.getInstance().getTime()));
                remoteViews.setViewVisibility(R.id.tv_type_time_widget, View.GONE);
            }
        }
    
        // Unlike setTimeClock, this notification is outside the null check.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.adapter_view_flipper);
    }
    
    /**
     * Runs once a minute from receiverClock and applies the same 12-hour or 24-hour rules as
     * getViewAt, notifying only when a page exists.
     */
    private void setTimeClock() {
        
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        boolean isTimeFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TIME_FORMAT", context));
        if(remoteViews != null) {
            if (isTimeFormat) {
                String typeTime = Utils.formatTimeHourWidgets(System.currentTimeMillis());
                remoteViews.setTextViewText(R.id.tv_date_time, new SimpleDateFormat("hh:mm").format(Calendar.getInstance().getTime()));
                remoteViews.setViewVisibility(R.id.tv_type_time_widget, View.VISIBLE);
                remoteViews.setTextViewText(R.id.tv_type_time_widget, typeTime);
            } else {
                remoteViews.setTextViewText(R.id.tv_date_time, new SimpleDateFormat("H:mm").format(Calendar.getInstance().getTime()));
                remoteViews.setViewVisibility(R.id.tv_type_time_widget, View.GONE);
            }
    
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.adapter_view_flipper);
        }
    }
    
}
