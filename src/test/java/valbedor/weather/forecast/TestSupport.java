/*
 * Holds helpers shared by the tests: starting the stubs at real time, pumping the main looper
 * while waiting on other threads, reading what a view shows as one string, and fetching the stub's
 * temperature through the app's own request. idleUntil is how every test waits. Stub answers
 * arrive on other threads and are posted to the main looper, which Robolectric only runs when told
 * to. The class has no state and cannot be instantiated.
 */
package valbedor.weather.forecast;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.StubServers;
import valbedor.weather.forecast.network.GetWeatherDataHelper;
import valbedor.weather.forecast.network.RequestCallback;
import valbedor.weather.forecast.network.TaskType;
import valbedor.weather.forecast.utils.Utils;

/** Shared by the tests: the server stubs, a real clock and waiting for answers from them. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the server stubs and moves the app's clock to the real time, as the stubs use it. */
    public static void startStubsAtRealTime() {
        StubServers.start();
        // Robolectric's clock otherwise starts at a fixed time; setting it to now makes the app's
        // time checks agree with the stubs' times.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
    }

    /** Runs the main looper until the condition holds (answers of the stubs come on other threads). */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) {
        // The deadline is in real nanoseconds, independent of the Robolectric clock that idleFor
        // advances.
        long end = System.nanoTime() + timeoutMillis * 1_000_000L;
        while (true) {
            // Advances Robolectric's clock by 10 ms and runs everything due, including callbacks
            // posted from network threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // The condition is checked before the deadline, so it always gets at least one chance,
            // even with a timeout of 0.
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.nanoTime() > end) {
                return false;
            }
            try {
                // A real sleep gives stub and network threads time to answer.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait with an unchecked exception.
                throw new IllegalStateException(e);
            }
        }
    }

    /** The back key, as a user presses it. */
    public static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** The texts of the shown TextViews below a view, as a user reads them, joined by " | ". */
    public static String shownTexts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden view hides its whole branch, so INVISIBLE and GONE views are both skipped along
        // with their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so separators never double up; subclasses such as Button count
        // as TextViews. For example, children "Paris", "" and "12" give "Paris | 12".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(out.length() == 0 ? "" : " | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The stub's current temperature of the place (°F), fetched through the app's own request. */
    public static double stubFahrenheit(double lat, double lng) {
        AtomicReference<String> body = new AtomicReference<>();
        // Only onSuccess is recorded, so a failed request shows up only as the 20-second wait
        // failing.
        new GetWeatherDataHelper(TaskType.WEATHER_REQUEST, new RequestCallback() {
            public void onProgress(TaskType t, long p, int m) {
            }

            public void onSuccess(TaskType t, String response) {
                body.set(response);
            }

            public void onFailure(TaskType t, int code, String description) {
            }

            public void onError(TaskType t, int code, String description) {
            }
        }).getWeatherData(lat, lng, 0);
        assertTrue(idleUntil(() -> body.get() != null, 20000));
        // The body is parsed as the app parses it; the temperature is in °F, as the stub answers.
        return Utils.parseJsonData(body.get()).getCurrently().getTemperature();
    }
}
