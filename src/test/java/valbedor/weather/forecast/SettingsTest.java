/*
 * Drives the settings screen and the main screen through Robolectric against the stub servers.
 * Each test then checks the three places where a user's choice shows up: the saved preferences,
 * the alarms scheduled with AlarmManager, and the views (pages, drawer toggles, toolbar lock
 * icon). Every test starts fresh through doneWith, which switches the given toggles, presses Done
 * and opens the MainActivity that Done started. open records each main screen in mains so the
 * @After method can tear them all down. alarms() and assertLock gather scattered state into one
 * string or one check, so a failed assertion shows all of it at once.
 */
package valbedor.weather.forecast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ToggleButton;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import valbedor.weather.forecast.activities.Activity_Setting;
import valbedor.weather.forecast.database.PreferenceHelper;
import valbedor.weather.forecast.service.NotificationService;
import valbedor.weather.forecast.service.ServiceLockScreen;

/** The settings screen, the drawer and the toolbar's lock icon: the user's choices saved, applied, scheduled. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The Robolectric application; preferences and system services are read through it, so values
     * saved by any activity show up here.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Every main screen built by open, kept so closeMainScreens can destroy them; otherwise
     * fragments from one test would keep receiving updates in the next.
     */
    private final List<ActivityController<MainActivity>> mains = new ArrayList<>();

    @Before
    public void startStubs() {
        // Stubs must be running and the clock real before any activity starts, because pages wait
        // for stub answers and the alarms' first trigger hours are read in the system zone.
        TestSupport.startStubsAtRealTime();
    }

    @After
    public void closeMainScreens() {
        // Takes this test's fragments off the static observer publishers.
        for (ActivityController<MainActivity> main : mains) {
            // Pause, stop, destroy in lifecycle order, so each teardown callback of the activity
            // runs.
            main.pause().stop().destroy();
        }
    }

    @Test
    public void settingsDoneSavesChoicesSchedulesDailyAlarmsAndMainScreenShowsThem() {
        // Fahrenheit, distance, time format and notifications switched on; the expected F, km/h
        // and AM/PM hour on the page all follow from these toggles.
        MainActivity main = doneWith(R.id.tgTemperature_setting, R.id.tgDistance_setting, R.id.tg_format_time_setting,
                R.id.tgNotifi_settings);

        // Three daily AlarmService alarms (1440 minutes apart) under request codes 111 to 113,
        // first firing at 6, 12 and 18 h in the system zone.
        assertEquals("{111=AlarmService 1440 min from 6 h, 112=AlarmService 1440 min from 12 h, "
                + "113=AlarmService 1440 min from 18 h}", alarms());
        // Blocks up to 30 seconds until a page shows "Sunset | " followed by a digit, meaning the
        // stub's forecast has been drawn.
        String page = waitForPage(main);
        // The pattern needs a whole hour such as "| 06:00 AM |", which only the 12-hour format
        // produces.
        assertTrue(page, page.contains(" | F | ") && page.contains(" | km/h | ")
                && Pattern.compile("\\| \\d\\d:00 [AP]M \\|").matcher(page).find());
        assertTrue(checked(main, R.id.tg_alarm));

        // Later launches (here from a widget) go straight to the main screen with the widget's place.
        Activity again = Robolectric.buildActivity(Activity_Setting.class,
                new Intent(app, Activity_Setting.class).putExtra("KEY_LOCATION_WIDGET", "Paris, France")).setup().get();
        // With the settings saved once, a second Activity_Setting starts MainActivity at once and
        // passes the widget's place on with KEY_HAS_WIDGET true.
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(".MainActivity Paris, France true", next.getComponent().getShortClassName() + " "
                + next.getStringExtra("KEY_LOCATION_WIDGET") + " " + next.getBooleanExtra("KEY_HAS_WIDGET", false));
        assertTrue(again.isFinishing());
    }

    @Test
    public void drawerTogglesSaveRedrawScheduleAndItsEntriesOpenTheirScreens() {
        // Overlay permission granted up front, so the lock toggle switches on directly instead of
        // opening the system screen.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = doneWith(R.id.tgTemperature_setting, R.id.tgNotifi_settings);
        waitForPage(main);

        // Switching temperature off stores the string "false" and redraws the open page in Celsius
        // without a restart.
        click(main, R.id.tgTemperature);
        assertEquals("false", PreferenceHelper.getStringKey("KEY_TEMPERATURE", app));
        String page = TestSupport.shownTexts(main.findViewById(R.id.pager));
        assertTrue(page, page.contains(" | C | ") && !page.contains(" | F | "));

        // Daily alerts off and the second kind on: the three daily alarms are replaced by one
        // NotificationService alarm every 30 minutes under request code 0. The regex leaves its
        // first hour open because it depends on the current time.
        click(main, R.id.tg_alarm);
        click(main, R.id.tg_notifi_second);
        assertEquals("false", PreferenceHelper.getStringKey("KEY_NOTIFICATION", app));
        assertTrue(on("KEY_NOTIFICATION_SECOND"));
        assertTrue(alarms(), alarms().matches("\\{0=NotificationService 30 min from \\d+ h}"));
        assertEquals(NotificationService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

        // A tap rather than performClick, so the toggle's touch listener sees the gesture as well
        // as the click.
        tap(main.findViewById(R.id.tg_lock_screen));
        assertLock(main, true);
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        // The lock screen asks for a runtime permission with request code 1010; a denial only
        // shows a toast and leaves the lock screen on.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(1010, asked.requestCode);
        main.onRequestPermissionsResult(1010, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.lbl_alert_phone_state_permission_denied), ShadowToast.getTextOfLatestToast());
        // Turning it off asks "keep or turn off"; Keep leaves it on.
        tap(main.findViewById(R.id.tg_lock_screen));
        // BUTTON_NEGATIVE is the Keep answer.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertLock(main, true);

        // These drawer entries must be GONE, not merely invisible.
        for (int hidden : new int[]{R.id.llRate, R.id.llMoreApp, R.id.llRemoveAds, R.id.llWeatherLive}) {
            assertEquals(View.GONE, main.findViewById(hidden).getVisibility());
        }
        // A mail app registered for ACTION_SEND of any type gives the share entry a target. What
        // starts is the chooser wrapping that intent, so its action is compared instead of a
        // component.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = mail.activityInfo.name = "com.example.gmail";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("*/*"), mail);
        StringBuilder opened = new StringBuilder();
        // Each click is read back with getNextStartedActivity; an intent without a component is
        // recorded by its action.
        for (int entry : new int[]{R.id.llNews, R.id.llLocation, R.id.llShare}) {
            main.findViewById(R.id.navigation_drawer).findViewById(entry).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            opened.append(next.getComponent() != null ? next.getComponent().getShortClassName() : next.getAction()).append(' ');
        }
        assertEquals(".activities.NewsActivity .activities.MyLocationActivity android.intent.action.CHOOSER ", opened.toString());
    }

    @Test
    public void lockIconTurnsLockScreenOnAndAsksBeforeTurningItOff() {
        ShadowSettings.setCanDrawOverlays(true);
        // No toggles switched, so the lock screen starts off.
        MainActivity main = doneWith();
        assertLock(main, false);

        click(main, R.id.ll_lock_home);
        assertLock(main, true);
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

        click(main, R.id.ll_lock_home);
        // BUTTON_POSITIVE confirms turning it off: the key, the toggle and the icon all switch
        // off, and ServiceLockScreen is stopped.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertLock(main, false);
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void withNotificationsBlockedNothingIsScheduledAndTheUserIsTold() {
        // Notifications are blocked at the system level before any screen is built, so the
        // settings screen sees this from its first onCreate.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        String blocked = app.getString(R.string.txt_enable_notification);

        Activity setting = Robolectric.buildActivity(Activity_Setting.class).setup().get();
        // Both alert toggles stay unclickable while notifications are blocked.
        assertFalse(setting.findViewById(R.id.tgNotifi_settings).isClickable()
                || setting.findViewById(R.id.tg_notifi_second_settings).isClickable());
        // Done with notifications blocked shows the enable-notification toast and schedules no
        // alarm.
        click(setting, R.id.tvDone);
        assertEquals(blocked, ShadowToast.getTextOfLatestToast());
        assertEquals("{}", alarms());

        // Alerts turned on in the drawer while allowed: shown on, without a toast.
        PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "true", app);
        // Cleared so the next assertions only see toasts raised by the main screen.
        ShadowToast.reset();
        MainActivity main = open(shadowOf(setting).getNextStartedActivity());
        // The saved "true" is shown as checked, but the toggle stays unclickable.
        assertTrue(checked(main, R.id.tg_alarm) && !main.findViewById(R.id.tg_alarm).isClickable());
        assertFalse(blocked.equals(ShadowToast.getTextOfLatestToast()));
        // Switching on the second kind of alert while blocked shows the toast; it neither saves
        // the key nor schedules anything.
        click(main, R.id.tg_notifi_second);
        assertEquals(blocked, ShadowToast.getTextOfLatestToast());
        assertFalse(on("KEY_NOTIFICATION_SECOND"));
        assertEquals("{}", alarms());
    }

    @Test
    public void withoutOverlayPermissionTheLockScreenStaysOffUntilGranted() {
        Activity setting = Robolectric.buildActivity(Activity_Setting.class).setup().get();
        // Without overlay permission, the lock toggle opens the system's overlay settings for a
        // result instead of switching on.
        click(setting, R.id.tgLock_settings);
        Intent asked = shadowOf(setting).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        // Returning with RESULT_CANCELED while canDrawOverlays is still false leaves the toggle
        // unchecked.
        shadowOf(setting).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertFalse(checked(setting, R.id.tgLock_settings));
        click(setting, R.id.tvDone);
        MainActivity main = open(shadowOf(setting).getNextStartedActivity());

        click(main, R.id.ll_lock_home);
        // The main screen's lock icon makes the same request, with request code 1102.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1102, request.requestCode);
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertLock(main, false);

        // The user granted it on the system screen: coming back turns the lock screen on.
        ShadowSettings.setCanDrawOverlays(true);
        // The result code is RESULT_CANCELED in both returns; only the overlay permission, checked
        // again on return, differs, and that decides the outcome.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertLock(main, true);
    }

    /** Fresh start: these toggles switched on the settings screen, Done, then the main screen it opens. */
    private MainActivity doneWith(int... toggles) {
        // A new settings screen every call; the toggles are clicked in the given order, each
        // flipping from its fresh default.
        Activity setting = Robolectric.buildActivity(Activity_Setting.class).setup().get();
        for (int toggle : toggles) {
            setting.findViewById(toggle).performClick();
        }
        click(setting, R.id.tvDone);
        return open(shadowOf(setting).getNextStartedActivity());
    }

    private MainActivity open(Intent intent) {
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start, resume and makes the window visible, so the screen is fully
        // shown before it is returned.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        mains.add(main);
        shadowOf(main.get()).clearStartedServices(); // the start's own (the promoted-apps fetch): not these tests' concern
        return main.get();
    }

    private static String waitForPage(MainActivity main) {
        View pager = main.findViewById(R.id.pager);
        assertTrue(TestSupport.idleUntil(() -> TestSupport.shownTexts(pager).matches("(?s).*Sunset \\| \\d.*"), 30000));
        return TestSupport.shownTexts(pager);
    }

    /** A finger's tap: the touch listener sees it, then the click follows. */
    private static void tap(View view) {
        // Down and up share a down time, with the up 50 ms later. The view posts its click from
        // ACTION_UP, so the idle that follows is what actually runs it.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void answer(int button) {
        // The button of the most recently shown dialog, tapped like any other view.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(button));
    }

    private boolean on(String key) {
        return PreferenceHelper.getBooleanSPR(key, app);
    }

    private static void click(Activity activity, int view) {
        activity.findViewById(view).performClick();
    }

    private static boolean checked(Activity activity, int toggle) {
        return ((ToggleButton) activity.findViewById(toggle)).isChecked();
    }

    /** KEY_LOCK_SCREEN, the drawer's toggle and the toolbar's lock icon must agree. */
    private void assertLock(MainActivity main, boolean on) {
        assertEquals(on, on("KEY_LOCK_SCREEN"));
        assertEquals(on, checked(main, R.id.tg_lock_screen));
        ImageView icon = (ImageView) main.findViewById(R.id.iv_lock_home);
        // getCreatedFromResId tells which drawable resource the icon was set from, locked or
        // unlocked.
        assertEquals(on ? R.drawable.ic_lock_home : R.drawable.ic_unlock_home, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** The scheduled alarms: request code = service, interval, hour of the first trigger. */
    private String alarms() {
        // The TreeMap sorts by request code, so the string does not depend on scheduling order; a
        // second alarm under the same code replaces the earlier entry.
        Map<Integer, String> shown = new TreeMap<>();
        for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // The interval in ms divided by 60000 gives minutes: 86400000 ms becomes 1440 min. The
            // hour is the trigger time in the system default zone.
            shown.put(shadowOf(a.operation).getRequestCode(), shadowOf(a.operation).getSavedIntent().getComponent()
                    .getShortClassName().replace(".service.", "") + " " + a.getIntervalMs() / 60000 + " min from "
                    + Instant.ofEpochMilli(a.getTriggerAtMs()).atZone(ZoneId.systemDefault()).getHour() + " h");
        }
        return shown.toString();
    }
}
