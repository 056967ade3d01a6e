/*
 * Launches the app as the launcher does, through Activity_Setting into MainActivity, with places
 * saved beforehand, and checks what the weather pager, its detail lists and the unit toggles show.
 * Weather comes from stubs started in start and, for chosen places, from DataCache entries pushed
 * in advance. assertShowsCached compares a page with whatever DataCache holds for its place, so it
 * serves stub and cached weather alike. Everything the screen loads is asynchronous, so each check
 * goes through waitFor, which idles the main looper for up to 30 seconds until its condition
 * holds.
 */
package valbedor.weather.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import valbedor.weather.forecast.activities.Activity_Setting;
import valbedor.weather.forecast.adapters.AdapterPagerWeather;
import valbedor.weather.forecast.database.DataCache;
import valbedor.weather.forecast.database.Preference;
import valbedor.weather.forecast.database.PreferenceHelper;
import valbedor.weather.forecast.fragments.HomeFragment;
import valbedor.weather.forecast.models.Location.Address;
import valbedor.weather.forecast.models.Location.Geometry;
import valbedor.weather.forecast.models.Location.Location;
import valbedor.weather.forecast.models.Weather.WeatherEntity;
import valbedor.weather.forecast.models.WeatherUpdate;
import valbedor.weather.forecast.utils.Utils;

/** The main screen: a pager page per saved place with the stub's weather, the lists, the units, the cache. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * A system property key: the cache test sets it to a status and body so the weather stub
     * answers with a server error, and it has to be cleared again so later requests get normal
     * answers.
     */
    private static final String WEATHER_API = "stub.answer.weatherapi.example/public/api.php";

    @Test
    public void pagesShowEachPlaceThenListsOpenAndUnitsRedraw() {
        MainActivity main = start(place("London, United Kingdom", 51.5074, -0.1278),
                place("Madrid, Spain", 40.4168, -3.7038));
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        TextView title = (TextView) main.findViewById(R.id.tvTitle);
        assertEquals(5, pager.getAdapter().getCount()); // copy of the ad page, London, Madrid, ad page, copy of London

        // Page 1 is London's; a page counts as loaded once the title names its place and its
        // pressure text is filled in.
        waitFor(() -> loaded(pager, 1, "London, United Kingdom"));
        View london = page(pager, 1);
        assertShowsCached(london, "London, United Kingdom", "Europe/London");
        pager.setCurrentItem(2);
        waitFor(() -> loaded(pager, 2, "Madrid, Spain"));
        View madrid = page(pager, 2);
        assertShowsCached(madrid, "Madrid, Spain", "Europe/Madrid");
        // The two pages must differ, so each shows its own place's weather rather than one shared
        // answer.
        assertNotEquals(TestSupport.shownTexts(london), TestSupport.shownTexts(madrid));

        // The ad page puts "Advertisement" in the title and shows its ad view.
        pager.setCurrentItem(3);
        waitFor(() -> title.getText().toString().equals("Advertisement"));
        assertEquals(View.VISIBLE, page(pager, 3).findViewById(R.id.ll_adsview).getVisibility());
        pager.setCurrentItem(4); // past the last page: the first place again
        // Waits until the pager has jumped back to item 1 and its day list has rows to click.
        waitFor(() -> pager.getCurrentItem() == 1 && title.getText().toString().equals("London, United Kingdom")
                && ((RecyclerView) page(pager, 1).findViewById(R.id.rvDay)).getChildCount() > 0);
        ((RecyclerView) page(pager, 1).findViewById(R.id.rvDay)).getChildAt(0).performClick();
        waitFor(() -> main.findViewById(R.id.lvDay) != null);
        ListView days = (ListView) main.findViewById(R.id.lvDay);
        assertEquals("Daily forecast", title.getText().toString());
        assertEquals(8, days.getCount());
        waitFor(() -> TestSupport.shownTexts(days).contains("°C"));
        // The temperature toggle redraws the open list in °F with no °C left; back on the page the
        // unit label reads F, so the change holds after the list closes.
        main.findViewById(R.id.tgTemperature).performClick();
        waitFor(() -> TestSupport.shownTexts(days).contains("°F") && !TestSupport.shownTexts(days).contains("°C"));
        back(main);
        waitFor(() -> main.findViewById(R.id.lvDay) == null);
        assertEquals("London, United Kingdom", title.getText().toString());
        assertEquals("F", text(page(pager, 1), R.id.tvTypeTemperature));

        // More hours opens the hourly list with 48 rows.
        page(pager, 1).findViewById(R.id.llMoreHour).performClick();
        waitFor(() -> main.findViewById(R.id.lvHour) != null);
        ListView hours = (ListView) main.findViewById(R.id.lvHour);
        assertEquals(48, hours.getCount());
        // After both toggles the rows must show 12-hour times and km/h: the pattern wants hh:mm, a
        // space, AM or PM, and km/h later in the text.
        main.findViewById(R.id.tgDistance).performClick();
        main.findViewById(R.id.tg_time_format_menu).performClick();
        waitFor(() -> TestSupport.shownTexts(hours).matches(".*\\d\\d:\\d\\d [AP]M.* km/h.*"));
        back(main);
        waitFor(() -> main.findViewById(R.id.lvHour) == null);
        assertEquals("km/h", text(page(pager, 1), R.id.tvSpeed));
        assertTrue(text(page(pager, 1), R.id.tv_type_time).matches("[AP]M"));
    }

    /**
     * Paris is cached 29 minutes ago (drawn as cached, 41 °F = 5 °C shown "05", a 0 °C day "00", dew point
     * 50 °F = 10 °C), Rome 31 minutes ago (asked again). Rome's first answer is a server error: toast, bg1 and no weather; a pull to refresh then
     * loads it (the failure must free the helper for the next request).
     */
    @Test
    public void cacheWindowUnitsAndRefreshAfterFailedAnswer() {
        TestSupport.startStubsAtRealTime();
        long now = System.currentTimeMillis();
        // Both ages are counted from a now taken before the activity starts, so they grow a little
        // by the time the pages check them.
        cache("Paris, France", now - 29 * 60_000L);
        cache("Rome, Italy", now - 31 * 60_000L);
        System.setProperty(WEATHER_API, "500 {\"error\":\"down\"}");
        // The property is cleared in finally even if an assertion fails, so the failing answer
        // cannot reach other tests.
        try {
            MainActivity main = start(place("Paris, France", 48.8566, 2.3522), place("Rome, Italy", 41.9028, 12.4964));
            ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
            waitFor(() -> loaded(pager, 1, "Paris, France"));
            View paris = page(pager, 1);
            // 1234 mbar and these temperatures exist only in the cached entity, which shows Paris
            // was drawn from the cache.
            assertEquals("1234 mbar", text(paris, R.id.tvPressure));
            assertEquals("05", text(paris, R.id.tvTemperature));
            assertEquals("C", text(paris, R.id.tvTypeTemperature));
            assertEquals("10", text(paris, R.id.tvDewPoint));
            // This field shows the apparent temperature: 23 °F gives (23 - 32) / 1.8 = -5.
            assertEquals("-5", text(paris, R.id.tvWillHome));
            waitFor(() -> ((RecyclerView) paris.findViewById(R.id.rvDay)).getChildCount() > 0);
            View row = ((RecyclerView) paris.findViewById(R.id.rvDay)).getChildAt(0);
            // The day row shows max and min in Celsius: 50 °F is 10 and 32 °F is 0, padded to two
            // digits like the current temperature.
            assertEquals("10 | 00", text(row, R.id.tvMaxTemperature) + " | " + text(row, R.id.tvMinTemperature));
            // The toggle redraws the page in Fahrenheit at once, showing the raw cached values;
            // the day list is rebuilt, so its row is looked up again.
            main.findViewById(R.id.tgTemperature).performClick();
            assertEquals("41", text(paris, R.id.tvTemperature));
            assertEquals("50", text(paris, R.id.tvDewPoint));
            RecyclerView daysOfParis = (RecyclerView) paris.findViewById(R.id.rvDay);
            waitFor(() -> daysOfParis.getChildCount() > 0);
            row = daysOfParis.getChildAt(0);
            assertEquals("50 | 32", text(row, R.id.tvMaxTemperature) + " | " + text(row, R.id.tvMinTemperature));

            pager.setCurrentItem(2);
            // Rome's request reaches the failing stub, and the toast is the sign the failure was
            // handled.
            waitFor(() -> "The server failed to answer.".equals(ShadowToast.getTextOfLatestToast()));
            View rome = page(pager, 2);
            // After the failure the page holds no weather, its pressure empty, and the activity
            // background falls back to bg1.
            assertEquals("", text(rome, R.id.tvPressure));
            ImageView background = (ImageView) main.findViewById(R.id.ivHome);
            assertEquals(R.drawable.bg1, shadowOf(background.getDrawable()).getCreatedFromResId());

            System.clearProperty(WEATHER_API);
            ((HomeFragment) ((AdapterPagerWeather) pager.getAdapter()).getItem(2)).onRefresh();
            waitFor(() -> !text(rome, R.id.tvPressure).isEmpty());
            assertShowsCached(rome, "Rome, Italy", "Europe/Rome");
            // Rome's page now shows fetched data, not the cached 1234.
            assertNotEquals("1234 mbar", text(rome, R.id.tvPressure));
        } finally {
            System.clearProperty(WEATHER_API);
        }
    }

    /** KEY_REMEMBER saved, current location off, the places saved as the app saves them; then the launcher. */
    private static MainActivity start(Address... places) {
        TestSupport.startStubsAtRealTime();
        Context app = RuntimeEnvironment.getApplication();
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", app);
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, app);
        for (Address place : places) {
            Preference.addDataBase(app, place);
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Activity_Setting is set up from the launch intent, and the intent it starts next is used
        // to build MainActivity, so MainActivity gets whatever Activity_Setting passed on.
        Intent next = shadowOf(Robolectric.buildActivity(Activity_Setting.class, launch).setup().get()).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    private static Address place(String name, double lat, double lng) {
        Address address = new Address(name, false);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    /** A cache entry as HomeFragment.onSuccess leaves it, with values no stub answer has. */
    private static void cache(String name, long time) {
        // JSON times are in seconds, while the updated time and the WeatherUpdate time stay in
        // milliseconds.
        long s = time / 1000;
        // Both entries carry Europe/Paris, so Rome later passing assertShowsCached with
        // Europe/Rome shows its cache entry was replaced by a fetched answer.
        WeatherEntity entity = Utils.parseJsonData("{\"timezone\":\"Europe/Paris\",\"currently\":{\"time\":" + s
                + ",\"summary\":\"Clear\",\"icon\":\"clear-day\",\"temperature\":41,\"apparentTemperature\":23,"
                + "\"pressure\":1234,\"dewPoint\":50},\"hourly\":{\"data\":[{\"time\":" + s + ",\"icon\":\"clear-day\",\"temperature\":41}]},"
                + "\"daily\":{\"data\":[{\"time\":" + s + ",\"icon\":\"clear-day\",\"temperatureMin\":32,\"temperatureMax\":50}]}}");
        entity.setUpdatedTime(time);
        WeatherUpdate update = new WeatherUpdate();
        update.setWeatherData(entity);
        update.setTime(time);
        // Pushed under the place's name, the same key assertShowsCached reads.
        DataCache.getInstance().push(name, update);
    }

    private static View page(ViewPager pager, int position) {
        // getItem gives the fragment for the position; its view stays null until the pager has
        // created it, which loaded checks first.
        return ((AdapterPagerWeather) pager.getAdapter()).getItem(position).getView();
    }

    private static boolean loaded(ViewPager pager, int position, String name) {
        TextView title = (TextView) pager.getRootView().findViewById(R.id.tvTitle);
        View page = page(pager, position);
        // The pressure text stays empty until weather is drawn, so a non-empty value marks the
        // page as loaded.
        return page != null && name.equals(title.getText().toString()) && !text(page, R.id.tvPressure).isEmpty();
    }

    private static void waitFor(BooleanSupplier condition) {
        assertTrue(TestSupport.idleUntil(condition, 30000));
    }

    private static void assertShowsCached(View page, String place, String timezone) {
        WeatherEntity shown = ((WeatherUpdate) DataCache.getInstance().get(place)).getWeatherData();
        assertEquals(timezone, shown.getTimezone());
        assertEquals(Math.round(shown.getCurrently().getPressure()) + " mbar", text(page, R.id.tvPressure));
        // Humidity is stored as a fraction and shown as a percent: 0.81 gives 81%.
        assertEquals(Math.round(shown.getCurrently().getHumidity() * 100) + "%", text(page, R.id.tvHumidity));
        // Every place gets 48 hours and 8 days.
        assertEquals(48, ((RecyclerView) page.findViewById(R.id.rvHour)).getAdapter().getItemCount());
        assertEquals(8, ((RecyclerView) page.findViewById(R.id.rvDay)).getAdapter().getItemCount());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The toolbar's navigation icon (back while a list is shown). */
    private static void back(MainActivity main) {
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        // The navigation icon has no id to look up, so every ImageButton child of the toolbar is
        // clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }
}
