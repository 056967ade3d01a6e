/*
 * Drives the lock screen feature end to end under Robolectric, with weather coming from stubs
 * started through TestSupport. Tests start ServiceLockScreen or LockScreen as services, send
 * broadcasts through the application, and read back what the shadows recorded: started and stopped
 * services, started activities, views added to the WindowManager, dialogs and alarms. Preferences
 * saved through PreferenceHelper steer the receivers and the window, so each test saves the ones
 * it relies on before acting. The helpers at the end find the lock window among the added views,
 * read texts, and drag an UnlockBar with synthetic touch events.
 */
package valbedor.weather.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import valbedor.weather.forecast.database.Preference;
import valbedor.weather.forecast.database.PreferenceHelper;
import valbedor.weather.forecast.models.Location.Address;
import valbedor.weather.forecast.models.Location.Geometry;
import valbedor.weather.forecast.models.Location.Location;
import valbedor.weather.forecast.models.Weather.WeatherEntity;
import valbedor.weather.forecast.network.BaseApplication;
import valbedor.weather.forecast.service.LockScreen;
import valbedor.weather.forecast.service.PhoneStateReceiver;
import valbedor.weather.forecast.service.ReceiverLockScreen;
import valbedor.weather.forecast.service.ServiceLockScreen;
import valbedor.weather.forecast.weather.UnlockBar;

/**
 * The weather lock screen as Android runs it: ServiceLockScreen keeps the screen-on receiver, which
 * starts LockScreen; its window shows the weather, has a settings dialog, unlocks and opens the app.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    /**
     * The Robolectric application; every service, broadcast and preference in these tests goes
     * through it, so the shadows queried later see all of them.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void screenOnShowsWeatherWindowThatUnlocksAndOpensApp() {
        TestSupport.startStubsAtRealTime();
        // Granted so LockScreen keeps running; the permission test shows that without it
        // LockScreen stops itself and asks for it.
        ShadowSettings.setCanDrawOverlays(true);
        // The setting must be on and a place saved before the screen-on broadcast; the address
        // line on the lock window is this place's formatted address.
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        Address london = new Address();
        london.setFormatted_address("London, United Kingdom");
        london.setGeometry(new Geometry(new Location(51.5074, -0.1278)));
        Preference.addDataBase(app, london);

        // Starting this service comes first because it holds the screen-on receiver, so the
        // broadcast below only has an effect after it.
        Robolectric.buildService(ServiceLockScreen.class).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Broadcasts are delivered on the main looper, so it must run before the started service
        // can be read from the shadow.
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(LockScreen.class.getName(), start.getComponent().getClassName());
        // The receiver stops LockScreen before it starts it, so a new one is built.
        assertEquals(LockScreen.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Builds LockScreen from the very intent the receiver sent, as the system would; creating
        // and starting it adds its window.
        Robolectric.buildService(LockScreen.class, start).create().startCommand(0, 1);
        final View window = lockWindow();
        assertNotNull("LockScreen added no window", window);
        // The shown values are compared with the weather saved under this key, so no text is read
        // until it exists, waiting up to 20 seconds.
        assertTrue(TestSupport.idleUntil(() -> PreferenceHelper.getObjectSPR("KEY_ADD_DATABASE_WEATHER",
                WeatherEntity.class, app) != null, 20000));
        System.out.println("Lock screen: " + TestSupport.shownTexts(window));
        assertEquals("London, United Kingdom", text(window, R.id.tv_address_lock));
        WeatherEntity saved = (WeatherEntity) PreferenceHelper.getObjectSPR("KEY_ADD_DATABASE_WEATHER", WeatherEntity.class, app);
        // The saved weather is in Fahrenheit and the window shows rounded Celsius: 50 °F gives (50
        // - 32) / 1.8 = 10.
        long celsius = Math.round((saved.getCurrently().getTemperature() - 32) / 1.8);
        assertEquals(celsius, Long.parseLong(text(window, R.id.tv_temperature_lock)));
        assertEquals(Math.round((saved.getCurrently().getDewPoint() - 32) / 1.8), Long.parseLong(text(window, R.id.tvDewPointLock)));

        // Settings: the dialog's toggles switch the lock screen off and on, and daily notifications on.
        window.findViewById(R.id.iv_setting_lock).performClick();
        // The settings icon opens a Dialog, and ShadowDialog hands back the latest one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tg_lock_screen_menu).performClick();
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        // Turning the toggle off stops ServiceLockScreen and turning it on starts it again, so the
        // screen-on receiver follows the setting.
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        dialog.findViewById(R.id.tg_lock_screen_menu).performClick();
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        dialog.findViewById(R.id.tg_notifi_screen_menu).performClick();
        // The notification setting is kept as the string "true", not a boolean, and switching it
        // on leaves three alarms scheduled.
        assertEquals("true", PreferenceHelper.getStringKey("KEY_NOTIFICATION", app));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(3, shadowOf(alarms).getScheduledAlarms().size());
        dialog.findViewById(R.id.tvDoneLock).performClick();
        assertFalse(dialog.isShowing());

        // Slide to unlock: the windows are gone.
        slide((UnlockBar) window.findViewById(R.id.iv_unlock), 1f);
        // A full slide unlocks: no view holds the lock pager any more and no added window is left.
        assertNull(lockWindow());
        assertEquals(Collections.emptyList(), windows());

        // Again, then the camera opens the app (none of its screens is in front).
        BaseApplication.activityPaused();
        // Only create() this time: the window is already there after creation, without a start
        // command.
        Robolectric.buildService(LockScreen.class, start).create();
        View again = lockWindow();
        assertNotNull(again);
        // The camera view may not be in the window at once, so the main looper idles up to 5
        // seconds for it.
        TestSupport.idleUntil(() -> again.findViewById(R.id.iv_camera_lock) != null, 5000);
        again.findViewById(R.id.iv_camera_lock).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull("the camera opened nothing", opened);
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertNull(lockWindow());
    }

    @Test
    public void withoutOverlayPermissionLockScreenStopsAndAsksForIt() {
        ShadowSettings.setCanDrawOverlays(false);
        LockScreen lock = Robolectric.buildService(LockScreen.class).create().get();
        // Without overlay permission LockScreen stops itself during create, adds no window, and
        // starts the system screen that grants the permission for this package.
        assertTrue(shadowOf(lock).isStoppedBySelf());
        assertNull(lockWindow());
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertEquals("package:" + app.getPackageName(), asked.getDataString());
    }

    @Test
    public void receiverStartsLockScreenOnlyOnlineOutsideCallsWithSettingOn() {
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, LockScreen.class);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The activity manager reports LockScreen as running for the rest of the test; every
        // screen-on below is expected to stop it before anything else.
        shadowOf(am).setServices(Collections.singletonList(running));
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        // At boot the manifest's receiver starts it (stopping a shown one first).
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LockScreen.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(LockScreen.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // A receiver built directly, so each onReceive runs at once with the call state and
        // settings set just before it.
        ReceiverLockScreen receiver = new ReceiverLockScreen();
        assertTrue(screenOnStartsLockScreen(receiver));
        // Ringing or in a call, screen-on still stops a shown lock screen but starts nothing.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(screenOnStartsLockScreen(receiver));
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(screenOnStartsLockScreen(receiver));
        // PhoneStateReceiver closes a shown lock screen during the call.
        new PhoneStateReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        assertEquals(LockScreen.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // After the call the same receiver starts it again.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(screenOnStartsLockScreen(receiver));

        // With the setting off nothing starts; with it back on, no active network also keeps it
        // from starting.
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, app);
        assertFalse(screenOnStartsLockScreen(receiver));
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for being offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(screenOnStartsLockScreen(receiver));
    }

    @Test
    public void unlockBarUnlocksOnlyPastItsThreshold() {
        // Laid out 1000 px wide and 100 px high inside a parent, so slide has real sizes to
        // compute its drag from.
        UnlockBar bar = new UnlockBar(app);
        new FrameLayout(app).addView(bar);
        bar.layout(0, 0, 1000, 100);
        // A one-element array so the lambda can count how often the listener fires.
        final int[] unlocks = {0};
        bar.setOnUnlockListener(() -> unlocks[0]++);
        // A drag to 85 % of the track stays short of the unlock point.
        slide(bar, 0.85f);
        assertEquals(0, unlocks[0]);
        // Advances the main looper by a second so work the first drag posted has run before the
        // second drag starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // 95 % passes the unlock point and fires the listener exactly once.
        slide(bar, 0.95f);
        assertEquals(1, unlocks[0]);
    }

    /** Screen-on through the receiver: whether it starts LockScreen; every branch closes a shown one first. */
    private boolean screenOnStartsLockScreen(ReceiverLockScreen receiver) {
        // Cleared so the next started service can only come from this broadcast.
        shadowOf(app).clearStartedServices();
        receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(LockScreen.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Intent started = shadowOf(app).getNextStartedService();
        // Null means the receiver started nothing; a started service of any other class also
        // counts as not starting the lock screen.
        return started != null && started.getComponent().getClassName().equals(LockScreen.class.getName());
    }

    /**
     * Every view added through the WindowManager and not yet removed, as the Robolectric shadow
     * records them.
     */
    private List<View> windows() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) shadowOf(wm)).getViews();
    }

    /**
     * The lock window is the added view holding the lock screen's pager; null when none is shown,
     * which the tests use to check that it closed.
     */
    private View lockWindow() {
        for (View v : windows()) {
            if (v.findViewById(R.id.viewpager_lock_screen) != null) {
                return v;
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Drags the bar's slider from its left end to the given fraction of the track and lets go. */
    private static void slide(UnlockBar bar, float fraction) {
        // The thumb is taken as a square as tall as the bar's inner height, so its centre can
        // travel the inner width less one thumb. On the 1000 by 100 bar with no padding, thumb is
        // 100 and max 900, the drag starts at x = 50, and a fraction of 0.85 ends at 50 + 765 =
        // 815.
        float thumb = bar.getHeight() - bar.getPaddingTop() - bar.getPaddingBottom();
        float max = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight() - thumb;
        float y = bar.getHeight() / 2f;
        float x = bar.getPaddingLeft() + thumb / 2;
        // Down, move and up share one down time so the bar sees a single gesture; move and up land
        // at the same x, so the release happens where the drag ended.
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + fraction * max, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + fraction * max, y, 0));
    }
}
