/*
 * Drives a home-screen weather widget that flips through saved locations, with the item views
 * supplied by WidgetService through a remote adapter. onUpdate builds each widget's layout and
 * wires the next, previous and refresh buttons to broadcasts back to this class; onReceive handles
 * those broadcasts and a separate update action. Both paths end in request(), which fetches
 * weather for the location at the static index Const.positionLocation. The network callbacks write
 * into the static Const.weatherEntity and call notifyAppWidgetViewDataChanged so the adapter
 * rebuilds its views from that shared entity. The callbacks have no context argument, so the
 * context field must be set before any answer arrives.
 */
package valbedor.weather.forecast.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import valbedor.weather.forecast.R;
import valbedor.weather.forecast.activities.Activity_Setting;
import valbedor.weather.forecast.database.Preference;
import valbedor.weather.forecast.database.PreferenceHelper;
import valbedor.weather.forecast.models.Location.Address;
import valbedor.weather.forecast.models.Weather.WeatherEntity;
import valbedor.weather.forecast.network.GetWeatherDataHelper;
import valbedor.weather.forecast.network.RequestCallback;
import valbedor.weather.forecast.network.TaskType;
import valbedor.weather.forecast.utility.UtilsLib;
import valbedor.weather.forecast.utils.Utils;
import valbedor.weather.forecast.weather.Const;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WidgetsProvider extends AppWidgetProvider implements RequestCallback, Response.ErrorListener {

    /**
     * The current location (only when its preference flag is on), followed by the saved addresses;
     * it is rebuilt on every read, so Const.positionLocation indexes into this order.
     */
    private List<Address> listAddress = new ArrayList<>();
    /**
     * The views being sent in the next update; it is replaced in onReceive and in each callback,
     * so changes made on an older instance are not re-sent.
     */
    private RemoteViews widget;
    /**
     * Set only in onUpdate; while it is true the offline and error fallbacks leave the widgets
     * unchanged.
     */
    private boolean isCreateWidget;
    private Address mAddress;
    /**
     * Label of the address last requested; the callbacks copy it into the shared weather entity.
     */
    private String addressFormatted;
    private Context context;
    int[] appWidgetIds;

    /**
     * The flagged current location is added even if nothing is stored under its key, so the list
     * can hold null; request() skips such an entry.
     */
    private void getListAddressFromApp(Context context) {
        listAddress.clear();
        Address currentLocation = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", new AddressTypeToken().getType(), context);
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context)) {
            listAddress.add(currentLocation);
        }
        if (Preference.getAndress(context) != null) {
            listAddress.addAll(Preference.getAndress(context));
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }


    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Stored but not read again below; the loop uses the parameter.
        this.appWidgetIds = appWidgetIds;
        // The weather callbacks read this field; an answer may come before onReceive sets it.
        this.context = context;
        isCreateWidget = true;
        for (int i = 0; i < appWidgetIds.length; i++) {
            getListAddressFromApp(context);
            // Set up the intent that starts the WidgetService, which will
            // provide the views for this collection.
            Intent intent = new Intent(context, WidgetService.class);
            // Add the appWidgetId to the intent
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            // Writing the intent as its own data URI makes intents for different widget ids differ
            // under Intent.filterEquals, so each widget is bound to its own adapter rather than
            // one shared one.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

            // Instantiate the RemoteViews object for the app widget layout.
            widget = new RemoteViews(context.getPackageName(), R.layout.widget_viewpager);

            // Set up the RemoteViews object to use a RemoteViews adapter.
            // This adapter connects to a RemoteViewsService  through the specified intent.
            // This is how you populate the data.
            widget.setRemoteAdapter(R.id.adapter_view_flipper, intent);

            // The button broadcasts carry no widget id, so a tap on any instance acts on the
            // shared position and updates every instance.
            PendingIntent pendingIntentNext = getPendingSelfIntent(context, WidgetUtils.WIDGET_UPDATE_ACTION_NEXT);
            PendingIntent pendingIntentPrevious = getPendingSelfIntent(context, WidgetUtils.WIDGET_UPDATE_ACTION_PREVIEW);
            PendingIntent pendingIntentRefresh = getPendingSelfIntent(context, WidgetUtils.WIDGET_REFRESH_ACTION);

            widget.setOnClickPendingIntent(R.id.iv_right, pendingIntentNext);
            widget.setOnClickPendingIntent(R.id.iv_left, pendingIntentPrevious);
            widget.setOnClickPendingIntent(R.id.iv_refresh, pendingIntentRefresh);

            /**
             * Individual items of a collection cannot set up their own pending
             * intents; instead the collection as a whole sets up a pending intent
             * template, which opens the settings screen.
             **/
            Intent settingsIntent = new Intent(context, Activity_Setting.class);
            // Opening settings from an item clears any existing task, so the settings screen
            // starts a fresh task.
            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The widget id is the request code, giving each widget its own pending intent.
            widget.setPendingIntentTemplate(R.id.adapter_view_flipper, PendingIntent.getActivity(context,
                    appWidgetIds[i], settingsIntent, 0));

            // Each pass resets the shared index to the first location, so an update restarts every
            // instance at entry 0.
            int size = listAddress.size();
            if (size > 0) {
                Const.positionLocation = 0;
                request(context, Const.positionLocation);
                widget.setViewVisibility(R.id.rl_widgets, View.VISIBLE);
                widget.setViewVisibility(R.id.rl_no_location_widget, View.GONE);
            } else {
                widget.setViewVisibility(R.id.rl_widgets, View.GONE);
                widget.setViewVisibility(R.id.rl_no_location_widget, View.VISIBLE);
                // "H:mm" is 24-hour with no leading zero on the hour, e.g. 9:05; this path does
                // not consult the 12-hour preference that updateWidgets uses.
                String time = new SimpleDateFormat("H:mm").format(Calendar.getInstance().getTime());
                widget.setTextViewText(R.id.tv_day_widgets_no_location, new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime()));
                widget.setTextViewText(R.id.tv_date_time_widgets_no_location, time);
            }

            // Arrows appear only when there is more than one location to move between.
            if (size > 1) {
                widget.setViewVisibility(R.id.iv_left, View.VISIBLE);
                widget.setViewVisibility(R.id.iv_right, View.VISIBLE);
            } else {
                widget.setViewVisibility(R.id.iv_left, View.GONE);
                widget.setViewVisibility(R.id.iv_right, View.GONE);
            }
            widget.setViewVisibility(R.id.iv_refresh, View.VISIBLE);
            widget.setImageViewResource(R.id.iv_refresh, R.drawable.ic_refresh);
            // A full update for this id, replacing any earlier layout with the adapter, templates
            // and buttons just set.
            appWidgetManager.updateAppWidget(appWidgetIds[i], widget);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Request code 0 and flags 0 mean every call with the same action returns the same pending
     * intent for this class.
     */
    private PendingIntent getPendingSelfIntent(Context context, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class routes the standard widget broadcasts to onUpdate, onDeleted and
        // onDisabled; onUpdate therefore runs here before the context field is assigned below.
        super.onReceive(context, intent);
        // The weather request callbacks have no context argument and read this field instead.
        this.context = context;
        getListAddressFromApp(context);

        // Built empty, so the partial updates below send only what each branch sets on it.
        widget = new RemoteViews(context.getPackageName(), R.layout.widget_viewpager);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        // The list must be non-empty: with no locations, previous would set the index to -1 and
        // next would have nowhere to go.
        if (intent.getAction().equals(WidgetUtils.WIDGET_UPDATE_ACTION_NEXT) && listAddress.size() > 0) {
            pushWidgetNext(context, widget);
        }

        if (intent.getAction().equals(WidgetUtils.WIDGET_UPDATE_ACTION_PREVIEW) && listAddress.size() > 0) {
            pushWidgetPrevious(context, widget);
        }

        if (intent.getAction().equals(WidgetUtils.WIDGET_REFRESH_ACTION)) {
            // The animated icon is restored to ic_refresh by onSuccess or by
            // upDateWidgetNetworkDisConnected once the request ends.
            widget.setImageViewResource(R.id.iv_refresh, R.drawable.ic_animation_refresh);
            ComponentName componentName = new ComponentName(context, WidgetsProvider.class);
            // Updating every id of the component applies to every instance of this widget, not
            // just the one that was tapped. Being partial, it keeps each one's adapter and buttons.
            appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), widget);
            refreshLocationWidget(context);
        }


        // Rebuilds the widgets from the current address list, e.g. after the locations change.
        if (intent.getAction().equals(WidgetUtils.WIDGET_ACTION_UPDATE)) {
            updateWidgets(context);
        }
    }

    /**
     * The preference is stored as a string. Boolean.parseBoolean gives true only for "true" in any
     * case, and a missing value gives false, meaning 24-hour time.
     */
    public boolean isStatusTimeFormat(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TIME_FORMAT", context));
    }

    /**
     * Uses the widget field that onReceive has just recreated, so onReceive must run first. It
     * always asks for location 0, and request() then moves the shared index there.
     */
    private void updateWidgets(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        ComponentName cn = new ComponentName(context, WidgetsProvider.class);
        // Unlike onUpdate, this intent carries no per-widget data URI.
        widget.setRemoteAdapter(R.id.adapter_view_flipper, new Intent(context,
                WidgetService.class));
        if (listAddress.size() > 0) {
            request(context, 0);
            widget.setViewVisibility(R.id.rl_widgets, View.VISIBLE);
            widget.setViewVisibility(R.id.rl_no_location_widget, View.GONE);
        } else {
            widget.setViewVisibility(R.id.rl_widgets, View.GONE);
            widget.setViewVisibility(R.id.rl_no_location_widget, View.VISIBLE);
            // "HH:mm" gives e.g. 09:05; with the 12-hour preference "hh:mm a" gives e.g. 09:05 PM.
            String time = UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm");
            if (isStatusTimeFormat(context)) {
                time = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a");
            }
            widget.setTextViewText(R.id.tv_day_widgets_no_location, new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime()));
            widget.setTextViewText(R.id.tv_date_time_widgets_no_location, time);
        }
        if (listAddress.size() > 1) {
            widget.setViewVisibility(R.id.iv_left, View.VISIBLE);
            widget.setViewVisibility(R.id.iv_right, View.VISIBLE);
        } else {
            widget.setViewVisibility(R.id.iv_left, View.GONE);
            widget.setViewVisibility(R.id.iv_right, View.GONE);
        }
        // Partial, so each instance keeps its button intents and template from onUpdate.
        mgr.partiallyUpdateAppWidget(mgr.getAppWidgetIds(cn), widget);
    }

    public void pushWidgetNext(Context context, RemoteViews widget) {
        ComponentName cn = new ComponentName(context, WidgetsProvider.class);
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int sizeListaddress = listAddress.size();
        // Cyclic advance: with 3 locations the index goes 0, 1, 2, 0. If the list shrank below the
        // index (e.g. index 4, size 3), neither branch runs and request() returns without
        // fetching.
        if (Const.positionLocation < sizeListaddress - 1) {
            Const.positionLocation += 1;
        } else if (Const.positionLocation == sizeListaddress - 1) {
            Const.positionLocation = 0;
        }
        request(context, Const.positionLocation);
        // The flipper moves on even if request() returned early.
        widget.showNext(R.id.adapter_view_flipper);
        // A partial update, so the widgets keep their adapter and buttons.
        mgr.partiallyUpdateAppWidget(mgr.getAppWidgetIds(cn), widget);
    }

    public void pushWidgetPrevious(Context context, RemoteViews widget) {
        ComponentName cn = new ComponentName(context, WidgetsProvider.class);
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        // Cyclic step back: with 3 locations the index goes 0, 2, 1, 0.
        if (Const.positionLocation > 0) {
            Const.positionLocation -= 1;
        } else if (Const.positionLocation == 0) {
            Const.positionLocation = listAddress.size() - 1;
        }
        request(context, Const.positionLocation);
        widget.showPrevious(R.id.adapter_view_flipper);
        // A partial update, so the widgets keep their adapter and buttons.
        mgr.partiallyUpdateAppWidget(mgr.getAppWidgetIds(cn), widget);
    }

    /**
     * Re-fetches the location already shown without moving the index.
     */
    private void refreshLocationWidget(final Context context) {
        request(context, Const.positionLocation);
    }

    private void request(Context context, int iCurrentLocation) {
        // Reloaded so the index is checked against the current preferences, not a list from an
        // earlier call.
        getListAddressFromApp(context);
        // No saved location at this position (e.g. refresh with no locations)
        if (iCurrentLocation < 0 || iCurrentLocation >= listAddress.size())
            return;
        // Recorded before the null checks, so an empty or unusable entry still becomes the current
        // position.
        Const.positionLocation = iCurrentLocation;
        mAddress = listAddress.get(iCurrentLocation);
        // The current-location entry can be null, or an address can lack coordinates; nothing is
        // fetched then, and the refresh icon keeps animating.
        if (mAddress == null || mAddress.getGeometry() == null || mAddress.getGeometry().getLocation() == null)
            return;

        addressFormatted = mAddress.getFormatted_address();

        final double longitude = mAddress.getGeometry().getLocation().getLng();
        final double latitude = mAddress.getGeometry().getLocation().getLat();
        if (Utils.isNetworkConnected(context)) {
            long updatedTime = 0;
            // The cached update time is passed on only when the shared entity holds the same
            // coordinates, compared as strings (e.g. "2.35" to "2.35"); a new place or no cache
            // sends 0.
            if (Const.weatherEntity != null && String.valueOf(longitude).equals(Const.weatherEntity.getLongitude()) && String.valueOf(latitude).equals(Const.weatherEntity.getLatitude())) {
                updatedTime = Const.weatherEntity.getUpdatedTime();
            }
            new GetWeatherDataHelper(TaskType.WIDGET_WEATHER, this).getWeatherDataOutsideApplication(latitude, longitude, updatedTime);
        } else {
            Toast.makeText(context, context.getString(R.string.network), Toast.LENGTH_LONG).show();
            // During onUpdate the offline toast is shown but the layout just built is left as is.
            if (!isCreateWidget)
                upDateWidgetNetworkDisConnected(context);
        }
    }

    /**
     * Keeps the address label but clears the current conditions in the shared entity, then has the
     * adapter rebuild from it and restores the static refresh icon.
     */
    private void upDateWidgetNetworkDisConnected(Context context) {
        if (Const.weatherEntity == null) {
            Const.weatherEntity = new WeatherEntity();
        }
        Const.weatherEntity.setAddressFormatted(addressFormatted);
        Const.weatherEntity.setCurrently(null);
        widget = new RemoteViews(context.getPackageName(), R.layout.widget_viewpager);

        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = mgr
                .getAppWidgetIds(new ComponentName(context,
                        WidgetsProvider.class));
        // Now update the widgets via the adapter
        mgr.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.adapter_view_flipper);

        widget.setImageViewResource(R.id.iv_refresh, R.drawable.ic_refresh);
        // A partial update, so the widgets keep their adapter and buttons.
        mgr.partiallyUpdateAppWidget(appWidgetIds, widget);
    }

    @Override
    public void onSuccess(TaskType taskType, String result) {
        if (taskType.equals(TaskType.WIDGET_WEATHER)) {
            // Uses the context field, which must have been set by onUpdate or onReceive before the
            // answer.
            widget = new RemoteViews(context.getPackageName(), R.layout.widget_viewpager);
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = mgr.getAppWidgetIds(new ComponentName(context, WidgetsProvider.class));
            WeatherEntity tmpWeatherObj = Utils.parseJsonData(result);
            // If parsing fails the entity is left unchanged, but the adapter is still notified and
            // the icon restored, so the refresh animation always stops here.
            if (tmpWeatherObj != null) {
                if (Const.weatherEntity == null) {
                    Const.weatherEntity = new WeatherEntity();
                }
                // Stamped with the local clock; request() passes this time back on the next fetch
                // for the same coordinates.
                Const.weatherEntity.setUpdatedTime(System.currentTimeMillis());
                Const.weatherEntity.setAddressFormatted(addressFormatted);
                Const.weatherEntity.setCurrently(tmpWeatherObj.getCurrently());
            }
            // Now update the widgets via the adapter
            mgr.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.adapter_view_flipper);

            widget.setImageViewResource(R.id.iv_refresh, R.drawable.ic_refresh);
            // A partial update, so the widgets keep their adapter and buttons.
            mgr.partiallyUpdateAppWidget(appWidgetIds, widget);
        }

    }

    @Override
    public void onProgress(TaskType taskType, long bytesWritten, int totalSize) {

    }

    /**
     * Failure, error and Volley error all share the offline fallback, which is skipped on the
     * onUpdate path.
     */
    @Override
    public void onFailure(TaskType taskType, int statusCode, String responseString) {
        if (taskType.equals(TaskType.WIDGET_WEATHER)) {
            if (!isCreateWidget)
                upDateWidgetNetworkDisConnected(context);
        }
    }

    @Override
    public void onError(TaskType taskType, int statusCode, String responseString) {
        if (taskType.equals(TaskType.WIDGET_WEATHER)) {
            if (!isCreateWidget)
                upDateWidgetNetworkDisConnected(context);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (!isCreateWidget)
            upDateWidgetNetworkDisConnected(context);
    }

    /**
     * Subclassing captures Address as a generic type for Gson, which getObjectSPR uses to rebuild
     * the stored object.
     */
    class AddressTypeToken extends TypeToken<Address> {
    }
}
