package valbedor.weather.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import valbedor.weather.forecast.activities.Activity_Setting;

/**
 * The app's start as a user meets it on a fresh install: the launcher opens the settings screen,
 * Done opens the main screen with its toolbar, drawer and pager of places. Also the README's start
 * command: it prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void launcherShowsSettingsThenDoneOpensMainScreen() {
        TestSupport.startStubsAtRealTime();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("valbedor.weather.forecast");
        assertNotNull(launch);
        assertEquals(Activity_Setting.class.getName(), launch.getComponent().getClassName());

        Activity setting = Robolectric.buildActivity(Activity_Setting.class, launch).setup().get();
        System.out.println("Settings screen: " + TestSupport.shownTexts(setting.getWindow().getDecorView()));
        setting.findViewById(R.id.tvDone).performClick();

        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        final Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        final TextView title = (TextView) main.findViewById(R.id.tvTitle);
        TestSupport.idleUntil(() -> !TestSupport.shownTexts(main.findViewById(R.id.pager)).isEmpty(), 20000);
        System.out.println("Main screen, title: " + title.getText());
        System.out.println("Main screen, page: " + TestSupport.shownTexts(main.findViewById(R.id.pager)));
        System.out.println("Main screen, drawer: " + TestSupport.shownTexts(main.findViewById(R.id.navigation_drawer)));

        assertNotNull(main.findViewById(R.id.toolbar));
        assertNotNull(main.findViewById(R.id.navigation_drawer));
        assertTrue(((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount() > 0);
    }
}
