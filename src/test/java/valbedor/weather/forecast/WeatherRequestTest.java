/*
 * Sends forecast requests through GetWeatherDataHelper to the stub and records each
 * RequestCallback call as a string in Calls, so a test can compare the exact callbacks in order.
 * The first test checks that two requests running together each get their own answer, decoded and
 * parsed. The second covers the three refusals: an error answer from the server, a request too
 * soon after the last update, and a second request on the same helper while the first is still
 * running.
 */
package valbedor.weather.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import valbedor.weather.forecast.models.Weather.WeatherEntity;
import valbedor.weather.forecast.network.GetWeatherDataHelper;
import valbedor.weather.forecast.network.RequestCallback;
import valbedor.weather.forecast.network.TaskType;
import valbedor.weather.forecast.utils.Utils;
import valbedor.weather.forecast.weather.Const;

/**
 * The app's forecast request: GetWeatherDataHelper → VolleyNetworkService (the request encoded with
 * Utils.encodeBase64, the answer decoded with Utils.decodeBase64) → Utils.parseJsonData, against the stub.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherRequestTest {

    /** Records each callback as "success <text>", "failure <code> <message>" or "error <code>". */
    private static class Calls implements RequestCallback {
        /**
         * Appended in order of delivery; the throttle refusal is added during the getWeatherData
         * call itself, without waiting.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void onProgress(TaskType taskType, long progress, int maxProgress) {
        }

        @Override
        public void onSuccess(TaskType taskType, String response) {
            calls.add("success " + response);
        }

        @Override
        public void onFailure(TaskType taskType, int code, String description) {
            calls.add("failure " + code + " " + description);
        }

        @Override
        public void onError(TaskType taskType, int code, String description) {
            calls.add("error " + code);
        }

        /**
         * Waits up to 20 seconds for a first call, then requires it to be the only one, so a
         * request answered twice fails.
         */
        String waitForOne() {
            assertTrue(TestSupport.idleUntil(() -> !calls.isEmpty(), 20000));
            assertEquals(1, calls.size());
            return calls.get(0);
        }
    }

    @Test
    public void forecastsOfTwoPlacesArriveDecodedAndDiffer() {
        TestSupport.startStubsAtRealTime();
        // One helper per place, and both requests are started before either is awaited, so they
        // run together.
        Calls london = new Calls(), sydney = new Calls();
        new GetWeatherDataHelper(london).getWeatherData(51.5074, -0.1278, 0);
        new GetWeatherDataHelper(sydney).getWeatherData(-33.8688, 151.2093, 0);
        // Stripping the "success " prefix leaves the raw body.
        String answer = london.waitForOne().substring("success ".length());
        WeatherEntity a = Utils.parseJsonData(answer);
        WeatherEntity b = Utils.parseJsonData(sydney.waitForOne().substring("success ".length()));

        assertEquals("51.5074,-0.1278", a.getLatitude() + "," + a.getLongitude());
        assertEquals("Europe/London", a.getTimezone());
        assertEquals("Australia/Sydney", b.getTimezone());
        assertTrue(answer, answer.contains("°F")); // non-ASCII text survives gzip, Base64 and URL encoding
        // The stub returns 48 hourly and 8 daily entries.
        assertEquals(48, a.getHourly().getData().size());
        assertEquals(8, a.getDaily().getData().size());
        // The two places must differ in temperature and sunrise, so a test where one answer
        // reached both callbacks would fail.
        assertNotEquals(a.getCurrently().getTemperature(), b.getCurrently().getTemperature(), 0.01);
        assertNotEquals(a.getDaily().getData().get(0).getSunriseTime(), b.getDaily().getData().get(0).getSunriseTime());
    }

    /** An error answer goes to onFailure; a request within 5 minutes of the last update, or one still running, to onError -101. */
    @Test
    public void errorAnswerFailsAndThrottledOrOverlappingRequestsAreRefused() {
        TestSupport.startStubsAtRealTime();
        Calls invalid = new Calls();
        new GetWeatherDataHelper(invalid).getWeatherData(123, 0, 0); // the stub refuses latitude 123
        // An error answer reaches onFailure with SERVERERROR and the server's message, not
        // onError.
        assertEquals("failure " + Const.ErrorCode.SERVERERROR + " The server failed to answer.", invalid.waitForOne());

        long now = System.currentTimeMillis();
        Calls recent = new Calls();
        // An update 4 minutes ago is inside the 5-minute limit, so onError -101 is recorded at
        // once and can be compared without waiting.
        new GetWeatherDataHelper(recent).getWeatherData(48.8566, 2.3522, now - 4 * 60_000L);
        assertEquals("[error -101]", recent.calls.toString());

        Calls older = new Calls();
        GetWeatherDataHelper helper = new GetWeatherDataHelper(older);
        // An update 6 minutes ago is past the limit, so this request starts. The next call on the
        // same helper is refused at once with -101, even with a last update of 0, because the
        // first request is still running.
        helper.getWeatherData(48.8566, 2.3522, now - 6 * 60_000L);
        helper.getWeatherData(48.8566, 2.3522, 0);
        assertEquals("[error -101]", older.calls.toString());
        // The first request's success then arrives as the second entry.
        assertTrue(TestSupport.idleUntil(() -> older.calls.size() == 2, 20000));
        assertTrue(older.calls.get(1).startsWith("success {"));
    }
}
