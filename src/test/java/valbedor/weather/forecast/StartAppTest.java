/*
 * Runs one complete start from a fresh install against the stub servers. It resolves the launcher
 * intent from the manifest, builds the settings screen, presses Done, then builds the main screen
 * from the intent Done started. It waits until the toolbar title and the current page show stub
 * data. The printed lines are for a person reading the test output; the assertions after them
 * recheck that state, plus the address saved in preferences.
 */
package valbedor.weather.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import valbedor.weather.forecast.activities.Activity_Setting;
import valbedor.weather.forecast.adapters.AdapterPagerWeather;
import valbedor.weather.forecast.database.PreferenceHelper;
import valbedor.weather.forecast.models.Location.Address;

/**
 * The app's start as a user meets it on a fresh install: the launcher opens the settings screen,
 * Done opens the main screen with its toolbar, drawer and pager, whose first page is the user's
 * place found by IP (127.0.0.1 is Paris in the stubs' table) with its weather. Also the README's
 * start command: it prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void launcherShowsSettingsThenDoneOpensMainScreenOnThePlaceOfTheIp() {
        TestSupport.startStubsAtRealTime();
        // The launch intent comes from the manifest's launcher entry and must name
        // Activity_Setting.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("valbedor.weather.forecast");
        assertEquals(Activity_Setting.class.getName(), launch.getComponent().getClassName());

        Activity setting = Robolectric.buildActivity(Activity_Setting.class, launch).setup().get();
        System.out.println("Settings screen: " + TestSupport.shownTexts(setting.getWindow().getDecorView()));
        setting.findViewById(R.id.tvDone).performClick();

        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TextView title = (TextView) main.findViewById(R.id.tvTitle);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // Waits up to 20 seconds without asserting the result, so a timeout shows up in the
        // assertions below with the text that was actually shown.
        TestSupport.idleUntil(() -> "Paris,France".contentEquals(title.getText())
                && currentPage(pager).matches(".*Humidity \\| \\d+%.*"), 20000);
        System.out.println("Main screen, toolbar: " + title.getText());
        System.out.println("Main screen, page " + pager.getCurrentItem() + ": " + currentPage(pager));

        assertNotNull(main.findViewById(R.id.toolbar));
        assertNotNull(main.findViewById(R.id.navigation_drawer));
        assertEquals("Paris,France", title.getText().toString());
        // The place found by IP is pager item 1, not 0.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(currentPage(pager), currentPage(pager).matches(".*Humidity \\| \\d+%.*"));
        // The found address is stored as JSON under KEY_OBJECT_ADDRESS; the TypeToken gives Gson
        // the target type.
        Address saved = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS",
                new TypeToken<Address>() {}.getType(), main);
        assertEquals(48.8566, saved.getGeometry().getLocation().getLat(), 1e-6);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ivLocation).getVisibility());
    }

    private static String currentPage(ViewPager pager) {
        // getView is null until the fragment's view exists; "" then fails the match, and idleUntil
        // keeps waiting.
        View page = ((AdapterPagerWeather) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        return page == null ? "" : TestSupport.shownTexts(page);
    }
}
