/*
 * Covers the promoted-apps path from both ends. MyLocalAdsService fetches a list of apps, and
 * AdData holds it statically for AdActivityLast, the screen the main screen's back key opens. Each
 * test empties that static list first, and canned answers come through the CANNED system property
 * as status then JSON body. Service starts are run by hand with Robolectric.buildService.
 * awaitAppTasks then waits until the serial AsyncTask executor has drained and the main looper has
 * run the posted results, so AdData is read only after onPostExecute. The expected names come from
 * the app data file, minus this app's own package.
 */
package valbedor.weather.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import valbedor.weather.forecast.activities.Activity_Setting;
import valbedor.weather.forecast.activities.AdActivityLast;
import valbedor.weather.forecast.activities.MyLocalAdsService;
import valbedor.weather.forecast.activities.MyLocalAdsService.AdData;
import valbedor.weather.forecast.adapters.AdapterPagerWeather;

/**
 * Promoted apps: the main screen starts MyLocalAdsService, which caches the stub's apps; the main
 * screen's back key opens AdActivityLast, which shows them as a 4-column grid whose cells open the
 * store page, and its buttons leave the screen; the parsing's success-0 and missing-field branches.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotedAppsTest {

    /**
     * Key of the system property that carries a canned status and body for the apps request.
     */
    private static final String CANNED = "stub.answer.ads.example/prank_adservice/getallads.php";

    @Before
    public void startStubsWithAnEmptyCache() {
        TestSupport.startStubsAtRealTime();
        // AdData's list is static and outlives a test, so it is reset; the exit screen test relies
        // on starting with an empty cache.
        AdData.setArrAdDataExit(new ArrayList<AdData>());
    }

    @After
    public void dropCannedAnswer() {
        // Cleared after every test so the data file's answer is used again by the next one.
        System.clearProperty(CANNED);
    }

    @Test
    public void mainScreenFetchesTheAppsAheadAndItsBackKeyOpensTheExitScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity setting = Robolectric.buildActivity(Activity_Setting.class, launch).setup().get();
        setting.findViewById(R.id.tvDone).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(setting).getNextStartedActivity())
                .setup().get();
        shadowOf(app).clearNextStartedActivities(); // the main screen's location permission request
        // Started services come back in start order; the loop skips those started before
        // MyLocalAdsService.
        Intent fetch = shadowOf(app).getNextStartedService();
        while (!fetch.getComponent().getClassName().equals(MyLocalAdsService.class.getName())) {
            fetch = shadowOf(app).getNextStartedService();
        }
        // The main screen only requested the start; the service is built and run here with the
        // Intent it was given.
        Robolectric.buildService(MyLocalAdsService.class, fetch).create().startCommand(0, 1);
        awaitAppTasks();

        // The stub's apps in file order, without the asking package (this app).
        List<String> expected = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        // Apps whose package_name is this app's package are left out of the expected names and
        // packages.
        for (JsonElement e : JsonParser.parseString(Files.readString(Paths.get("stubs/server/data/apps.json")))
                .getAsJsonObject().getAsJsonArray("apps")) {
            String pkg = e.getAsJsonObject().get("package_name").getAsString();
            if (!pkg.equals(app.getPackageName())) {
                expected.add(e.getAsJsonObject().get("app_name").getAsString());
                packages.add(pkg);
            }
        }
        assertEquals(expected, names(AdData.getArrAdDataExit()));
        // Up to 170 entries the service only caches the list and opens no screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Back with the daily list open returns to the pager.
        TextView title = (TextView) main.findViewById(R.id.tvTitle);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // Waits until the first page shows Paris and its daily RecyclerView has rows, because the
        // first row is clicked next.
        assertTrue(TestSupport.idleUntil(() -> "Paris,France".contentEquals(title.getText())
                && dayRows(pager) != null && dayRows(pager).getChildCount() > 0, 20000));
        dayRows(pager).getChildAt(0).performClick();
        assertTrue(TestSupport.idleUntil(() -> main.findViewById(R.id.lvDay) != null, 5000));
        // The first back closes the daily list only: the pager returns, the title is unchanged,
        // and no activity starts.
        TestSupport.pressBack(main);
        assertTrue(TestSupport.idleUntil(() -> main.findViewById(R.id.lvDay) == null, 5000));
        assertEquals("Paris,France", title.getText().toString());
        assertFalse(main.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The second back finishes the main screen and starts AdActivityLast, which is built from
        // that started Intent.
        TestSupport.pressBack(main);
        assertTrue(main.isFinishing());
        Activity exit = Robolectric.buildActivity(AdActivityLast.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        RecyclerView grid = (RecyclerView) exit.findViewById(R.id.ad_inter_recycle_view);
        System.out.println("Exit screen: " + TestSupport.shownTexts(exit.getWindow().getDecorView()));
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Every expected name appears in the grid in file order, joined by " | ".
        assertEquals(String.join(" | ", expected), TestSupport.shownTexts(grid));

        // Cell 1 is the second app, so the store link must carry packages.get(1).
        grid.getChildAt(1).performClick();
        Intent store = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + packages.get(1), store.getDataString());

        // The no button returns to MainActivity and finishes the exit screen.
        exit.findViewById(R.id.btn_no).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(exit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(exit.isFinishing());
    }

    @Test
    public void successZeroLeavesTheListEmptyAndAMissingFieldEndsIt() {
        // success 0 with a valid entry must still leave the cached list empty.
        System.setProperty(CANNED, "200 {\"success\":0,\"data\":[" + app("One", "a.one", true) + "]}");
        Robolectric.buildService(MyLocalAdsService.class).create().startCommand(0, 1);
        awaitAppTasks();
        assertEquals(new ArrayList<String>(), names(AdData.getArrAdDataExit()));

        // The entry without app_icon ends the list: the ones before it stay, the ones after are dropped.
        System.setProperty(CANNED, "200 {\"success\":1,\"data\":[" + app("One", "a.one", true) + ","
                + app("Two", "a.two", false) + "," + app("Three", "a.three", true) + "]}");
        Robolectric.buildService(MyLocalAdsService.class).create().startCommand(0, 1);
        awaitAppTasks();
        assertEquals(List.of("One"), names(AdData.getArrAdDataExit()));
    }

    @Test
    public void exitScreenFetchesAnEmptyCacheOpensTheWebPageWithoutAStoreAndLeaves() {
        Application app = RuntimeEnvironment.getApplication();
        // Built with an empty cache, the exit screen runs its own fetch; awaitAppTasks lets it
        // finish before the grid is read.
        Activity exit = Robolectric.buildActivity(AdActivityLast.class).setup().get();
        awaitAppTasks();
        RecyclerView grid = (RecyclerView) exit.findViewById(R.id.ad_inter_recycle_view);
        List<String> fetched = names(AdData.getArrAdDataExit());
        // Seven apps are expected from this fetch, and the grid must show exactly those names in
        // the same order.
        assertEquals(7, fetched.size());
        assertEquals(String.join(" | ", fetched), TestSupport.shownTexts(grid));

        // No app handles market: links, a browser handles the web page.
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("example.browser", "example.browser.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        grid.getChildAt(1).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=" + AdData.getArrAdDataExit().get(1).getPackage_name(),
                shadowOf(exit).getNextStartedActivity().getDataString());
        // Turned off again so later starts in this test are recorded without needing a resolving
        // activity.
        shadowOf(app).checkActivities(false);

        // The yes button sends an ACTION_MAIN Intent with CATEGORY_HOME and finishes the exit
        // screen.
        exit.findViewById(R.id.btn_yes).performClick();
        Intent home = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(exit.isFinishing());

        Activity second = Robolectric.buildActivity(AdActivityLast.class).setup().get();
        // Back on a second exit screen finishes it too.
        second.onBackPressed();
        assertTrue(second.isFinishing());
    }

    /** The daily rows of the pager's current page, once it is drawn. */
    private static RecyclerView dayRows(ViewPager pager) {
        // The current page's fragment has no view until it is drawn, so null is returned instead
        // of a RecyclerView.
        View page = ((AdapterPagerWeather) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        return page == null ? null : (RecyclerView) page.findViewById(R.id.rvDay);
    }

    /**
     * When withIcon is false, the app_icon field is left out, which is the entry the parsing
     * treats as the list's end.
     */
    private static String app(String name, String pkg, boolean withIcon) {
        return "{\"app_name\":\"" + name + "\",\"package_name\":\"" + pkg + "\""
                + (withIcon ? ",\"app_icon\":\"http://ads.example/prank_adservice/icons/x.png\"}" : "}");
    }

    private static List<String> names(List<AdData> list) {
        List<String> names = new ArrayList<>();
        for (AdData d : list) {
            names.add(d.getApp_name());
        }
        return names;
    }

    /**
     * Waits until the AsyncTasks started so far have run: AsyncTask.execute runs them one by one, so a
     * marker queued after them ends after theirs, and their onPostExecute is then on the main looper.
     */
    private static void awaitAppTasks() {
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        // Fails when the marker has not run within 20 s; the looper idle below then runs the
        // tasks' posted results.
        assertTrue("the fetch never ended", TestSupport.idleUntil(marker::isDone, 20000));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
