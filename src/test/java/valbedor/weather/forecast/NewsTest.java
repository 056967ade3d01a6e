/*
 * Reaches the News screen from the main screen's drawer, waits for its fetch to hand an adapter to
 * the ListView, and reads each row's shown texts. The rows are compared with the article data
 * file, or with answers set through the CANNED system property as a status code followed by a JSON
 * body. The first test also holds the serial AsyncTask executor while the screen is recreated, to
 * check that the first instance's loading dialog closes. Every test restarts the stubs, and the
 * property is cleared after each test so one answer never reaches the next.
 */
package valbedor.weather.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import valbedor.weather.forecast.activities.Activity_NewsPage;
import valbedor.weather.forecast.activities.Activity_Setting;
import valbedor.weather.forecast.activities.NewsActivity;

/**
 * The drawer's News entry lists the stub's top articles (also after the screen is turned while
 * loading) and opens one in the page's WebView;
 * an error status or an article without a field leaves what the parsing rules say.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * System property key whose value is a status code, a space and a JSON body, for the articles
     * request.
     */
    private static final String CANNED = "stub.answer.newsapi.org/v1/articles";

    @Before
    public void startStubs() {
        TestSupport.startStubsAtRealTime();
    }

    @After
    public void dropCannedAnswer() {
        // Runs after every test, even a failing one, so later tests get the data file's answer
        // again.
        System.clearProperty(CANNED);
    }

    @Test
    public void drawerNewsListsTopArticlesAndOpensTheSecond() throws Exception {
        // The main screen as a fresh install reaches it: the settings screen's Done starts it.
        Activity setting = Robolectric.buildActivity(Activity_Setting.class).setup().get();
        setting.findViewById(R.id.tvDone).performClick();
        Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
        // Drops the activities started while the main screen was set up, so the next started
        // activity is the one the News entry opens.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.llNews).performClick();
        Intent toNews = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), toNews.getComponent().getClassName());

        // The screen is turned while its fetch is held: the destroyed screen's dialog closes with it.
        CompletableFuture<Void> fetchHeld = new CompletableFuture<>();
        // A task that blocks on fetchHeld is queued first, so AsyncTasks queued on the serial
        // executor after it cannot run until the future completes.
        AsyncTask.SERIAL_EXECUTOR.execute(fetchHeld::join);
        ActivityController<NewsActivity> shown = Robolectric.buildActivity(NewsActivity.class, toNews).setup();
        // The loading dialog of the first instance, kept so it can be checked after that instance
        // is destroyed by recreate.
        Dialog loading = ShadowDialog.getLatestDialog();
        try {
            shown.recreate();
        } finally {
            // Completed in a finally block, so the executor is released even if recreate throws;
            // otherwise every later AsyncTask would wait forever.
            fetchHeld.complete(null);
        }
        assertFalse("the turned screen's dialog is still open", loading.isShowing());
        Activity news = shown.get();
        ListView lv = (ListView) news.findViewById(R.id.lv);
        List<String> rows = rowsWhenLoaded(lv);
        System.out.println("News screen: " + rows);

        // sortBy=top is the data file's order; each row shows title | publishedAt | description.
        List<String> expected = new ArrayList<>();
        List<String> urls = new ArrayList<>();
        // Read relative to the working directory. Each expected row is title, publishedAt and
        // description joined by " | ", in array order.
        for (JsonElement e : JsonParser.parseString(Files.readString(Paths.get("stubs/server/data/news/google-news.json")))
                .getAsJsonObject().getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject();
            expected.add(a.get("title").getAsString() + " | " + a.get("publishedAt").getAsString() + " | "
                    + a.get("description").getAsString());
            urls.add(a.get("url").getAsString());
        }
        assertEquals(expected, rows);

        // getView with a null convertView builds row 1 afresh; clicking it must open the article
        // whose URL is urls.get(1).
        lv.getAdapter().getView(1, null, lv).performClick();
        Intent toPage = shadowOf(news).getNextStartedActivity();
        assertEquals(Activity_NewsPage.class.getName(), toPage.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(Activity_NewsPage.class, toPage).setup().get();
        WebView web = (WebView) page.findViewById(R.id.newswebview);
        assertEquals(urls.get(1), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void errorStatusGivesAnEmptyListAndAMissingFieldEndsTheList() {
        // A 401 answer with an error status still gives an adapter, just an empty one;
        // rowsWhenLoaded waits only for the adapter.
        System.setProperty(CANNED, "401 {\"status\":\"error\",\"code\":\"apiKeyInvalid\",\"message\":\"Your API key is invalid.\"}");
        assertEquals(new ArrayList<String>(), openNews());

        // The article without a description ends the list: the ones before it stay, the ones after are dropped.
        System.setProperty(CANNED, "200 {\"status\":\"ok\",\"articles\":["
                + article("First", "\"description\":\"One.\",") + "," + article("Second", "") + ","
                + article("Third", "\"description\":\"Three.\",") + "]}");
        assertEquals(List.of("First | 2024-09-14T07:30:00Z | One."), openNews());
    }

    /**
     * The description comes as a ready JSON fragment ending in a comma, or as an empty string to
     * leave that field out of the article.
     */
    private static String article(String title, String description) {
        return "{\"author\":\"A\",\"title\":\"" + title + "\"," + description + "\"url\":\"https://newsapi.org/stub/x\","
                + "\"urlToImage\":\"https://newsapi.org/stub/x.jpg\",\"publishedAt\":\"2024-09-14T07:30:00Z\"}";
    }

    private static List<String> openNews() {
        Activity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        return rowsWhenLoaded((ListView) news.findViewById(R.id.lv));
    }

    /** Waits for the fetch to hand its list to the ListView, then reads what each row shows. */
    private static List<String> rowsWhenLoaded(ListView lv) {
        // Waits for an adapter rather than for rows, so an empty result still passes this point
        // and compares as an empty list.
        assertTrue("the news list never came", TestSupport.idleUntil(() -> lv.getAdapter() != null, 20000));
        ListAdapter adapter = lv.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each position's view is built with a null convertView, so rows not on screen are
            // read too.
            rows.add(TestSupport.shownTexts(adapter.getView(i, null, lv)));
        }
        return rows;
    }
}
