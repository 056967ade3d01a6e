/*
 * Saves places with coordinates through Preference and sets the notification preferences. It then
 * starts AlarmService or NotificationService as their alarm would, and waits until the
 * NotificationManager shadow holds a notification under that service's id. Shown temperatures are
 * compared with TestSupport.stubFahrenheit for the same coordinates, converted with
 * Utils.convertFtoC when Celsius is chosen, and allowed one degree of difference. The ongoing
 * notification's text is read by inflating its RemoteViews content view. setUp turns the
 * current-location preference off, so the tests expect the services to use the first saved place.
 */
package valbedor.weather.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import valbedor.weather.forecast.database.Preference;
import valbedor.weather.forecast.database.PreferenceHelper;
import valbedor.weather.forecast.models.Location.Address;
import valbedor.weather.forecast.models.Location.Geometry;
import valbedor.weather.forecast.models.Location.Location;
import valbedor.weather.forecast.service.AlarmService;
import valbedor.weather.forecast.service.NotificationService;
import valbedor.weather.forecast.utils.Utils;

/**
 * The daily weather notification (AlarmService, 1100) and the ongoing temperature notification
 * (NotificationService, 1122), each run as its alarm starts it, with the weather from the stubs.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * Group 1 is the whole degrees, possibly negative, and group 2 the text in parentheses; for
     * example, "-3°C (x)" gives "-3" and "x".
     */
    private static final Pattern CELSIUS = Pattern.compile("(-?\\d+)°C \\((.+)\\)");

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() {
        TestSupport.startStubsAtRealTime();
        // With current location off, the weather comes from the saved places that each test
        // stores.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, app);
    }

    @Test
    public void dailyAlarmPostsWeatherOfFirstSavedPlace() {
        // Two places are saved so that the title proves the daily notification takes the first one
        // in the list.
        savePlaces(place("London, United Kingdom", 51.5074, -0.1278), place("Paris, France", 48.8566, 2.3522));
        Notification n = runUntilPosted(AlarmService.class, AlarmService.NOTIFICATION_ID_ALARM);

        assertEquals("London, United Kingdom", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Matcher text = CELSIUS.matcher(n.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertTrue(text.matches());
        // The expected value is the stub's Fahrenheit converted to Celsius and rounded with
        // Math.round, so 10.5 becomes 11, then compared within one degree.
        assertNear(Math.round(Utils.convertFtoC(TestSupport.stubFahrenheit(51.5074, -0.1278))), Integer.parseInt(text.group(1)));
        // Tapping the notification must start MainActivity through its PendingIntent.
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void ongoingNotificationShowsWeatherInChosenUnitAndTimeFormat() {
        // Cairo stays above 0 °C, where the icon level is the temperature itself.
        savePlaces(place("Cairo, Egypt", 30.0444, 31.2357));
        // KEY_NOTIFICATION_SECOND enables the ongoing notification. Unit and time format are
        // stored as the strings "false" or "true", not as booleans.
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_SECOND", true, app);
        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", "false", app);
        PreferenceHelper.saveStringSPR("KEY_TIME_FORMAT", "false", app);
        Notification n = runUntilPosted(NotificationService.class, NotificationService.NOTIFICATION_ID);
        String shown = shownTexts(n);
        System.out.println("Ongoing notification (°C, 24 h): " + shown);
        // The shown text is temperature with unit, text in parentheses, place and a two-digit
        // hh:mm time, joined by " | ".
        assertTrue(shown, shown.matches("-?\\d+°C \\(.+\\) \\| Cairo, Egypt \\| \\d\\d:\\d\\d"));
        // Everything before the degree sign is the number; for example, "24°C (x) | ..." gives 24.
        int celsius = Integer.parseInt(shown.substring(0, shown.indexOf('°')));
        double fahrenheit = TestSupport.stubFahrenheit(30.0444, 31.2357);
        assertNear(Math.round(Utils.convertFtoC(fahrenheit)), celsius);
        assertEquals(R.drawable.temp_image_c, n.getSmallIcon().getResId());
        // Above 0 °C the icon level equals the shown Celsius value, so the level icon can display
        // the number.
        assertEquals(celsius, n.iconLevel);
        assertTrue((n.flags & Notification.FLAG_NO_CLEAR) != 0);

        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", "true", app);
        PreferenceHelper.saveStringSPR("KEY_TIME_FORMAT", "true", app);
        // All notifications are cancelled so that runUntilPosted waits for a new post instead of
        // finding the Celsius one.
        manager.cancelAll();
        n = runUntilPosted(NotificationService.class, NotificationService.NOTIFICATION_ID);
        shown = shownTexts(n);
        System.out.println("Ongoing notification (°F, 12 h): " + shown);
        // With both preferences "true", the text switches to °F and a 12-hour time ending in AM or
        // PM.
        assertTrue(shown, shown.matches("-?\\d+°F \\(.+\\) \\| Cairo, Egypt \\| \\d\\d:\\d\\d [AP]M"));
        int shownF = Integer.parseInt(shown.substring(0, shown.indexOf('°')));
        assertNear(Math.round(fahrenheit), shownF);
        assertEquals(R.drawable.temp_image_f, n.getSmallIcon().getResId());
        assertEquals(shownF, n.iconLevel);
    }

    @Test
    public void settingOffCancelsOngoingAndNoPlaceCancelsBoth() {
        savePlaces(place("Paris, France", 48.8566, 2.3522));
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_SECOND", true, app);
        runUntilPosted(NotificationService.class, NotificationService.NOTIFICATION_ID);
        runUntilPosted(AlarmService.class, AlarmService.NOTIFICATION_ID_ALARM);

        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_SECOND", false, app);
        // Started with the setting off, the service must remove its own notification within 20 s,
        // while the daily notification stays posted.
        start(NotificationService.class);
        assertTrue(TestSupport.idleUntil(
                () -> shadowOf(manager).getNotification(NotificationService.NOTIFICATION_ID) == null, 20000));
        assertNotNull(shadowOf(manager).getNotification(AlarmService.NOTIFICATION_ID_ALARM));

        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_SECOND", true, app);
        runUntilPosted(NotificationService.class, NotificationService.NOTIFICATION_ID);
        // No arguments stores an empty list, so both services find no place on their next start.
        savePlaces();
        start(AlarmService.class);
        start(NotificationService.class);
        // The result of this wait is not asserted; the two asserts below decide whether both ids
        // were cancelled.
        TestSupport.idleUntil(() -> shadowOf(manager).size() == 0, 5000);
        assertNull(shadowOf(manager).getNotification(AlarmService.NOTIFICATION_ID_ALARM));
        assertNull(shadowOf(manager).getNotification(NotificationService.NOTIFICATION_ID));
    }

    @Test
    public void negativeCelsiusMapsToLevelAboveSixty() {
        // Near the pole the stub's temperature is below 0 °C in every season.
        savePlaces(place("North Pole", 89.9, 0.0));
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_SECOND", true, app);
        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", "false", app);
        Notification n = runUntilPosted(NotificationService.class, NotificationService.NOTIFICATION_ID);
        String shown = shownTexts(n);
        int celsius = Integer.parseInt(shown.substring(0, shown.indexOf('°')));
        assertTrue(shown, celsius < 0);
        // Below zero the level is 60 minus the temperature; for example, -25 °C gives 85, so
        // negative values land above 60.
        assertEquals(60 - celsius, n.iconLevel);
    }

    /**
     * An Address that carries only a name and coordinates, which is what the services need to
     * fetch weather for it.
     */
    private static Address place(String name, double lat, double lng) {
        Address address = new Address(name, false);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    private void savePlaces(Address... places) {
        List<Address> list = new ArrayList<>();
        for (Address a : places) {
            list.add(a);
        }
        Preference.saveDataBase(app, list);
    }

    /** Starts the service as its alarm's PendingIntent does: a start command with the service intent. */
    private void start(Class<? extends IntentService> service) {
        // startCommand with flags 0 and start id 1 hands the Intent to the service the way a
        // started service receives it.
        Robolectric.buildService(service, new Intent(app, service)).create().startCommand(0, 1);
    }

    private Notification runUntilPosted(Class<? extends IntentService> service, int id) {
        start(service);
        // Fails when nothing is posted under the id within 20 s; otherwise returns the posted
        // notification.
        assertTrue(TestSupport.idleUntil(() -> shadowOf(manager).getNotification(id) != null, 20000));
        return shadowOf(manager).getNotification(id);
    }

    /** The texts of the notification's custom view, as the status bar shows them. */
    private String shownTexts(Notification n) {
        // The RemoteViews is inflated into a throwaway FrameLayout parent, then all its TextViews
        // are read in order.
        View view = n.contentView.apply(app, new FrameLayout(app));
        return TestSupport.shownTexts(view);
    }


    /** The stub's temperature moves slowly with the time of day: one degree of rounding is allowed. */
    private static void assertNear(long expected, long shown) {
        assertTrue(shown + " vs " + expected, Math.abs(expected - shown) <= 1);
    }
}
