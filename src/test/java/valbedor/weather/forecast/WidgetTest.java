/*
 * Places a home-screen widget for WidgetsProvider through Robolectric's AppWidgetManager shadow,
 * extended by Host, and checks what the host's view shows. The places saved with
 * Preference.saveDataBase form the widget's list. placeWidget sends the update broadcast for a
 * fresh id; bindItems connects the flipper to WidgetService's factory over the IRemoteViewsFactory
 * binder; waitForItem redraws the current item until the stub's weather appears. tap and shown
 * always use the view the host holds right now, because a full update rebuilds that view and an
 * older reference would be stale.
 */
package valbedor.weather.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterViewFlipper;
import android.widget.BaseAdapter;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.internal.widget.IRemoteViewsFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import valbedor.weather.forecast.activities.Activity_Setting;
import valbedor.weather.forecast.database.Preference;
import valbedor.weather.forecast.database.PreferenceHelper;
import valbedor.weather.forecast.models.Location.Address;
import valbedor.weather.forecast.models.Location.Geometry;
import valbedor.weather.forecast.models.Location.Location;
import valbedor.weather.forecast.utils.Utils;
import valbedor.weather.forecast.weather.Const;
import valbedor.weather.forecast.widgets.WidgetService;
import valbedor.weather.forecast.widgets.WidgetsProvider;

/**
 * The home-screen widget as a launcher drives it: AppWidgetManager binds an id to the provider and
 * Android sends it APPWIDGET_UPDATE; the flipper's items come from WidgetService bound with the
 * widget's adapter intent; next, previous and refresh are the PendingIntents of the widget's
 * buttons, and tapping an item sends the template PendingIntent filled in by the item. The host
 * builds a widget's view anew from each full update, and applies a partial one onto it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.Host.class)
public class WidgetTest {

    /**
     * Test places with fixed coordinates, each answered by the stub with its own forecast.
     */
    private static final Address LONDON = place("London, United Kingdom", 51.5074, -0.1278);
    private static final Address PARIS = place("Paris, France", 48.8566, 2.3522);
    private static final Address ROME = place("Rome, Italy", 41.9028, 12.4964);

    /** WidgetService keeps one factory per adapter intent for the whole run: each test its own widget id. */
    private static int nextWidgetId = 1;

    /**
     * The factory's binder interface, set by bindItems and read by the flipper's adapter and by
     * waitForItem.
     */
    private IRemoteViewsFactory items;
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    private final ComponentName provider = new ComponentName(app, WidgetsProvider.class);

    @Before
    public void setUp() {
        TestSupport.startStubsAtRealTime();
        // Both keys are set before each test, so no earlier state decides the widget's behaviour.
        // KEY_REMEMBER holds what a first Done would leave, so tapping an item goes through
        // Activity_Setting straight on to MainActivity.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, app);
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", app);
        // Clears the shared static forecast, so one from an earlier test is never shown.
        Const.weatherEntity = null;
        // The host rebuilds the view on every full update, as a launcher does; partial updates go
        // through Host instead.
        shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(true);
    }

    @Test
    public void placedWidgetShowsFirstPlaceFlipsAndOpensThatPlace() throws RemoteException {
        savePlaces(LONDON, PARIS);
        // With two places, the next arrow is visible.
        View widget = placeWidget();
        assertEquals(View.VISIBLE, widget.findViewById(R.id.rl_widgets).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.iv_right).getVisibility());
        AdapterViewFlipper flipper = bindItems(widget);
        assertEquals(2, flipper.getAdapter().getCount());

        String item = waitForItem(flipper, "London, United Kingdom");
        System.out.println("Widget item: " + item);
        // The stub's temperature, converted as the app converts it and rounded; the shown value
        // may differ from it by one degree.
        long celsius = Math.round(Utils.convertFtoC(TestSupport.stubFahrenheit(51.5074, -0.1278)));
        // The regex takes the number between the place name and the "O C" unit; for example "...
        // London, United Kingdom | 12 | O C | ..." gives 12.
        long shown = Long.parseLong(item.replaceFirst(".*London, United Kingdom \\| (-?\\d+) \\| O C \\| .+", "$1"));
        assertTrue(shown + " vs " + celsius, Math.abs(shown - celsius) <= 1);

        // Clicks fire the buttons' PendingIntents, which reach the provider; waitForItem then
        // redraws the displayed child.
        widget.findViewById(R.id.iv_right).performClick();
        waitForItem(flipper, "Paris, France");
        widget.findViewById(R.id.iv_left).performClick();
        waitForItem(flipper, "London, United Kingdom");
        widget.findViewById(R.id.iv_right).performClick();
        waitForItem(flipper, "Paris, France");

        // Tapping the item: Android fills the template PendingIntent (Activity_Setting) in with
        // the item's extras; the settings screen forwards to the main screen on that place's page.
        flipper.getCurrentView().findViewById(R.id.ll_widgets).performClick();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(Activity_Setting.class.getName(), tapped.getComponent().getClassName());
        Activity setting = Robolectric.buildActivity(Activity_Setting.class, tapped).setup().get();
        Intent forwarded = shadowOf(setting).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), forwarded.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, forwarded).setup().get();
        TextView title = (TextView) main.findViewById(R.id.tvTitle);
        assertTrue(TestSupport.idleUntil(() -> title.getText().toString().equals("Paris, France"), 30000));
        // Paris, the second saved place, opens at pager index 2.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void nextAndPreviousWrapAroundAndRefreshRereadsThePlace() throws RemoteException {
        savePlaces(LONDON, PARIS, ROME);
        AdapterViewFlipper flipper = bindItems(placeWidget());
        waitForItem(flipper, "London, United Kingdom");

        // Each tap is on the widget as the host shows it after the provider's updates.
        tap(R.id.iv_left);
        // Previous from the first of three places wraps around to the last.
        waitForItem(flipper, "Rome, Italy");
        // Next from the last wraps around to the first.
        tap(R.id.iv_right);
        waitForItem(flipper, "London, United Kingdom");

        // The first saved place changes (edited in the app): refresh fetches the place now at the
        // shown position.
        savePlaces(PARIS, ROME);
        // Refresh reads the list again, so position 0 now shows Paris.
        tap(R.id.iv_refresh);
        waitForItem(flipper, "Paris, France");
        tap(R.id.iv_right);
        waitForItem(flipper, "Rome, Italy");
        // The adapter set by bindItems is still on the host's view, so the button and refresh
        // updates were all partial and none rebuilt the view.
        assertNotNull(((AdapterViewFlipper) shown().findViewById(R.id.adapter_view_flipper)).getAdapter());
    }

    @Test
    public void noPlaceShowsNoLocationViewWithDateAndTime() {
        savePlaces(LONDON);
        // A first widget with one place, then the list is emptied and a second widget is placed;
        // only that second widget is checked.
        placeWidget();
        savePlaces();
        View widget = placeWidget();
        assertEquals(View.GONE, widget.findViewById(R.id.rl_widgets).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.iv_right).getVisibility());
        View noLocation = widget.findViewById(R.id.rl_no_location_widget);
        assertEquals(View.VISIBLE, noLocation.getVisibility());
        Date now = new Date();
        String shown = TestSupport.shownTexts(noLocation);
        System.out.println("Widget without a place: " + shown);
        // Expects a time such as 9:05 or 14:05, today's date as dd-MM-yyyy, then any further text.
        assertTrue(shown, shown.matches("\\d{1,2}:\\d\\d \\| " + new SimpleDateFormat("dd-MM-yyyy").format(now) + " \\| .+"));
    }

    private static Address place(String name, double lat, double lng) {
        Address address = new Address(name, false);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    private void savePlaces(Address... places) {
        // Saves a mutable copy of the places; with no arguments it saves an empty list.
        Preference.saveDataBase(app, new ArrayList<>(Arrays.asList(places)));
    }

    /** Binds a new widget id to the provider, sends the update Android sends, returns the host's view. */
    private View placeWidget() {
        // A new id for every widget placed in the run, so no two tests share a factory.
        int id = nextWidgetId++;
        shadowOf(manager).bindAppWidgetId(id, provider);
        // The broadcast Android sends for a new widget, addressed to the provider and carrying
        // only this id.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        // Runs the provider's receiver, and with it its updateAppWidget calls, before the host's
        // view is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(manager).getViewFor(id);
    }

    /** The host's view of the last placed widget now. */
    private View shown() {
        // nextWidgetId - 1 is the id that placeWidget gave out last.
        return shadowOf(manager).getViewFor(nextWidgetId - 1);
    }

    private void tap(int button) {
        shown().findViewById(button).performClick();
    }

    /**
     * Fills the widget's flipper as the launcher does: it binds WidgetService with the adapter
     * intent the provider set (the widget id in extra and data) and shows the factory's items.
     */
    private AdapterViewFlipper bindItems(View widget) throws RemoteException {
        int id = nextWidgetId - 1;
        Intent intent = new Intent(app, WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // Setting the intent's own URI as its data makes intents for different ids unequal under
        // filterEquals, which ignores extras.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        items = IRemoteViewsFactory.Stub.asInterface(
                Robolectric.buildService(WidgetService.class, intent).create().get().onBind(intent));
        AdapterViewFlipper flipper = (AdapterViewFlipper) widget.findViewById(R.id.adapter_view_flipper);
        flipper.setAdapter(new BaseAdapter() {
            public int getCount() {
                // The count is asked from the factory every time, so changes to the list show up.
                return call(items::getCount);
            }

            public Object getItem(int position) {
                return null;
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                // Each item is the factory's RemoteViews applied to a new view.
                return call(() -> items.getViewAt(position)).apply(app, parent);
            }
        });
        return flipper;
    }

    /** Redraws the shown item from the factory, as the host does on a data change, until it shows the place. */
    private String waitForItem(AdapterViewFlipper flipper, String place) {
        AtomicReference<String> shown = new AtomicReference<>();
        boolean found = TestSupport.idleUntil(() -> {
            // The flipper's current child is a frame; each pass replaces its content with a fresh
            // view from the factory, whose data changes as forecasts arrive.
            ViewGroup frame = (ViewGroup) flipper.getCurrentView();
            frame.removeAllViews();
            // getDisplayedChild is the position that next and previous moved.
            frame.addView(call(() -> items.getViewAt(flipper.getDisplayedChild())).apply(app, frame));
            shown.set(TestSupport.shownTexts(frame));
            return shown.get().contains(place);
        }, 20000);
        // On a timeout, the message shows the text last displayed.
        assertTrue(place + " not in " + shown.get(), found);
        return shown.get();
    }

    /** The system's side of updates by component and of partial updates, which Robolectric leaves out. */
    @Implements(AppWidgetManager.class)
    public static class Host extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // An update by component is forwarded to the per-id update for every id bound to that
            // provider.
            updateAppWidget(getAppWidgetIds(provider), views);
        }

        @Implementation
        protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
            for (int id : ids) {
                // Reapplying onto the existing view keeps the views and adapter already set,
                // whereas a full update rebuilds the view.
                views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
            }
        }
    }

    private interface RemoteCall<T> {
        T run() throws RemoteException;
    }

    /**
     * Lets lambdas make binder calls; a RemoteException is rethrown unchecked, so the test fails
     * with it.
     */
    private static <T> T call(RemoteCall<T> remote) {
        try {
            return remote.run();
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
}
