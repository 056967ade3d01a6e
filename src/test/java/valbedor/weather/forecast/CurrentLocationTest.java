/*
 * Runs the app through Robolectric from launcher to MainActivity and checks the current-location
 * behaviour. Each test first uses startFromLauncher, then drives GPS through the shadow
 * LocationManager and the started services through runLocationServices. Results are read from the
 * UI: the toolbar title, the text of the first pager page and the spinner dialog. The saved
 * current place is read from preferences under KEY_OBJECT_ADDRESS. waitForFirstPage polls until
 * both the place's title and its weather text show.
 */
package valbedor.weather.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import valbedor.weather.forecast.activities.Activity_Setting;
import valbedor.weather.forecast.adapters.AdapterPagerWeather;
import valbedor.weather.forecast.database.Preference;
import valbedor.weather.forecast.database.PreferenceHelper;
import valbedor.weather.forecast.models.Location.Address;
import valbedor.weather.forecast.models.Location.Geometry;
import valbedor.weather.forecast.service.FetchAddressIntentService;
import valbedor.weather.forecast.service.LocationService;

/**
 * "Current location": the user's place found by IP (at start) and by GPS (the toolbar's location
 * icon) becomes the first page, with its weather; a failed lookup closes the spinner and keeps the
 * saved places. The IP table of the stubs puts 127.0.0.1 in Paris (the IP way at start is also
 * StartAppTest's).
 */
@RunWith(RobolectricTestRunner.class)
public class CurrentLocationTest {

    /**
     * main is set only by startFromLauncher, so every test calls that before touching views.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private MainActivity main;

    /**
     * Covers the whole GPS path: the settings prompt with GPS off, the return from settings, the
     * fix, and the saved and shown result.
     */
    @Test
    public void locationIconWithGpsFixNearAPlaceMakesItTheFirstPage() {
        startFromLauncher();
        waitForFirstPage("Paris,France");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Network location stays off in every test, so a fix can only come from GPS.
        setProviders(false);

        // GPS off: the icon asks to turn it on; Settings opens the location settings.
        main.findViewById(R.id.ivLocation).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.title_gps_settings), shadowOf(dialog).getTitle().toString());
        // The positive button starts the location-settings activity that the next assertion finds;
        // the services started so far are run with no fix.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runLocationServices(null);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        // The user turns GPS on and comes back; the fix is near Rome.
        setProviders(true);
        // Delivers the settings result back to MainActivity; the spinner assertion shows that this
        // starts the lookup again.
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        assertTrue(spinnerShowing());
        runLocationServices(fix(41.95, 12.45));
        waitForFirstPage("Rome, Italy");

        // The saved place holds the exact fix coordinates, checked to 1e-9.
        Address saved = savedCurrentLocation();
        assertEquals("Rome, Italy", saved.getFormatted_address());
        assertEquals(41.95, saved.getGeometry().getLocation().getLat(), 1e-9);
        assertEquals(12.45, saved.getGeometry().getLocation().getLng(), 1e-9);
        assertFalse(spinnerShowing());
    }

    /** The device's geocoder names the fix in a single address line (line 0): that line is the name. */
    @Test
    @Config(shadows = OneLineGeocoder.class)
    public void gpsFixNamedInOneLineByTheDeviceGeocoderTakesThatName() {
        startFromLauncher();
        waitForFirstPage("Paris,France");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        setProviders(true);
        main.findViewById(R.id.ivLocation).performClick();
        runLocationServices(fix(41.95, 12.45));
        waitForFirstPage("Via Roma 1, 00135 Rome RM, Italy");
    }

    @Implements(Geocoder.class)
    public static class OneLineGeocoder {
        @Implementation
        protected List<android.location.Address> getFromLocation(double lat, double lng, int max) {
            android.location.Address address = new android.location.Address(Locale.ITALY);
            address.setAddressLine(0, "Via Roma 1, 00135 Rome RM, Italy");
            return Collections.singletonList(address);
        }
    }

    /**
     * London is saved, and a key the IP service refuses is stored before launch, so the IP lookup
     * fails from the start.
     */
    @Test
    public void refusedIpKeyClosesTheSpinnerAndShowsOnlySavedPlaces() {
        saveLondon();
        PreferenceHelper.saveApiKeyFindLocation(app, "a-key-the-server-never-issued");

        startFromLauncher();
        // Waits up to 20000 for the spinner to close before checking the pages.
        TestSupport.idleUntil(() -> !spinnerShowing(), 20000);
        assertFalse(spinnerShowing());
        waitForFirstPage("London, United Kingdom");

        assertNull(savedCurrentLocation());
        // Two real pages: London and the ad page; no current place was added.
        assertEquals("London and the ad page", 2, pagerAdapter().getRealCount());
        assertFalse(TestSupport.shownTexts(main.findViewById(R.id.pager)).contains("Paris"));
    }

    /** An IP answer that is no place, on a fresh install: the spinner closes and the saved places show. */
    @Test
    public void unreadableIpAnswerShowsOnlySavedPlaces() {
        // Only the IP answer differs from the test above; the place is still never saved.
        startWithLondonSavedWhileIpAnswers("200 Service busy, try later");
        assertFalse(spinnerShowing());
        assertNull(savedCurrentLocation());
    }

    /**
     * A GPS fix with no name leaves the IP place saved and first.
     */
    @Test
    public void gpsFixThatNeitherGeocoderNorServerNamesKeepsTheIpPlace() throws Exception {
        startFromLauncher();
        waitForFirstPage("Paris,France");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        setProviders(true);

        locationIconWithAFixNothingNames();
        assertEquals("Paris,France", savedCurrentLocation().getFormatted_address());
        waitForFirstPage("Paris,France");
    }

    /**
     * The IP lookup failed, so no current place is saved; the GPS way then ends with no named place:
     * the saved places show. When the network comes back, the IP answer puts its place first.
     */
    @Test
    public void serviceEndingWithNoCurrentPlaceSavedShowsTheSavedPlaces() throws Exception {
        // The IP lookup fails, so the GPS path is the only source of a current place, and it names
        // nothing.
        startWithLondonSavedWhileIpAnswers("500 {\"error\":\"down\"}");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        setProviders(true);

        locationIconWithAFixNothingNames();
        assertNull(savedCurrentLocation());
        waitForFirstPage("London, United Kingdom");
        assertEquals("London and the ad page", 2, pagerAdapter().getRealCount());

        // The connectivity broadcast makes the app ask the IP service again.
        // startWithLondonSavedWhileIpAnswers cleared the failing answer, so this time Paris comes
        // back and becomes the first page.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitForFirstPage("Paris,France");
        assertEquals("Paris, London and the ad page", 3, pagerAdapter().getRealCount());
    }

    /** The location icon with a GPS fix that no one names: the spinner shows, then closes. */
    private void locationIconWithAFixNothingNames() throws Exception {
        main.findViewById(R.id.ivLocation).performClick();
        assertTrue(spinnerShowing());
        // Robolectric's geocoder names nothing; meanwhile TLS trusts no certificate, so the
        // weather server's geocoding cannot be reached.
        SSLContext trustsNothing = SSLContext.getInstance("TLS");
        trustsNothing.init(null, new TrustManager[0], null);
        SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(trustsNothing.getSocketFactory());
        try {
            runLocationServices(fix(41.95, 12.45));
            TestSupport.idleUntil(() -> !spinnerShowing(), 20000);
        } finally {
            // Restored in finally so later tests get the default socket factory back even if the
            // wait fails.
            HttpsURLConnection.setDefaultSSLSocketFactory(before);
        }
        assertFalse(spinnerShowing());
    }

    private void saveLondon() {
        Address london = new Address("London, United Kingdom", false);
        london.setGeometry(new Geometry(new valbedor.weather.forecast.models.Location.Location(51.5074, -0.1278)));
        Preference.addDataBase(app, london);
    }

    /** London saved, then the start from the launcher while the IP service gives the set answer. */
    private void startWithLondonSavedWhileIpAnswers(String answer) {
        saveLondon();
        // The property selects the IP service's answer for this launch only; the finally clears it
        // even if the wait fails.
        System.setProperty("stub.answer.ipfind.co/me", answer);
        try {
            startFromLauncher();
            waitForFirstPage("London, United Kingdom");
        } finally {
            System.clearProperty("stub.answer.ipfind.co/me");
        }
    }

    /** Launcher → settings → Done → the MainActivity that Done starts, on a fresh install. */
    private void startFromLauncher() {
        TestSupport.startStubsAtRealTime();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs the activity through create, start and resume, as a launch would.
        Activity setting = Robolectric.buildActivity(Activity_Setting.class, launch).setup().get();
        setting.findViewById(R.id.tvDone).performClick();
        // MainActivity is built from the exact Intent that Done started, so it receives the same
        // extras.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
    }

    /** Waits until the pager's first page is the place, titled with its name and showing its weather. */
    private void waitForFirstPage(String place) {
        final TextView title = (TextView) main.findViewById(R.id.tvTitle);
        // Polls until the title matches and the page shows a humidity line, which means the
        // weather has loaded.
        TestSupport.idleUntil(() -> place.contentEquals(title.getText()) && currentPage().matches(".*Humidity \\| \\d+%.*"), 20000);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // Pager page 1 is the first real page; page 0 is the circular adapter's copy of the last
        // page.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(place, title.getText().toString());
        assertTrue(currentPage(), currentPage().matches(".*Humidity \\| \\d+%.*"));
    }

    private String currentPage() {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // A page whose fragment has no view yet counts as empty text, so the wait keeps polling.
        View page = pagerAdapter().getItem(pager.getCurrentItem()).getView();
        return page == null ? "" : TestSupport.shownTexts(page);
    }

    private AdapterPagerWeather pagerAdapter() {
        return (AdapterPagerWeather) ((ViewPager) main.findViewById(R.id.pager)).getAdapter();
    }

    private Address savedCurrentLocation() {
        // The anonymous TypeToken subclass keeps the Address type at run time for the
        // stored-object lookup.
        return (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", new TypeToken<Address>() {
        }.getType(), app);
    }

    /** MainActivity's "Finding your location…" spinner is up. */
    private boolean spinnerShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The spinner is recognised by a view inside it rather than by its title, and only
            // while it is showing.
            if (dialog.isShowing() && dialog.findViewById(R.id.tv_Loadding_Location) != null) {
                return true;
            }
        }
        return false;
    }

    private void setProviders(boolean gps) {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    private static Location fix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // Accuracy and both timestamps are set, so the fix carries a current time on the wall
        // clock and on the elapsed-realtime clock.
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    /**
     * Runs the services the app has started, as Android would: LocationService (the GPS then gives
     * the fix, if any) and the FetchAddressIntentService it starts.
     */
    private void runLocationServices(Location gpsFix) {
        // Reads the started-service queue again on every pass, so FetchAddressIntentService,
        // started while LocationService runs, is handled in the same loop. Any other service is
        // taken off the queue and skipped.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String service = intent.getComponent().getClassName();
            if (service.equals(LocationService.class.getName())) {
                Robolectric.buildService(LocationService.class, intent).create().startCommand(0, 1);
                if (gpsFix != null) {
                    // The fix is given only after create and startCommand, once the service has
                    // had the chance to register for updates.
                    shadowOf(locationManager).simulateLocation(gpsFix);
                }
            } else if (service.equals(FetchAddressIntentService.class.getName())) {
                Robolectric.buildIntentService(FetchAddressIntentService.class, intent).create().handleIntent();
            }
            // Runs the main-thread work the service posted before the next started service is
            // taken.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
