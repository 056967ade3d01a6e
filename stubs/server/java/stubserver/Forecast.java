// Stand-in server for the tests and the local start, not part of the app: a made-up forecast in the JSON of
// the forecast API the app reads (US units: °F, mph, miles, in/h, mb; times in Unix seconds), computed from
// latitude, longitude and time. Temperature follows latitude, season and local hour; cloud, rain and wind
// are a smooth pseudo-random function of the coordinates and the time, so places and hours differ.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.Map;

final class Forecast {

    /**
     * Channel ids for wave; each gives its own knot sequence, so cloud, rain, wind and the others
     * vary independently.
     */
    private static final int CLOUD = 1, RAIN = 2, WIND = 3, BEARING = 4, PRESSURE = 5, HUMIDITY = 6, TEMPERATURE = 7;

    private final double lat, lng;
    private final ZoneId zone;
    private final long seed;

    private Forecast(double lat, double lng, ZoneId zone) {
        this.lat = lat;
        this.lng = lng;
        this.zone = zone;
        // Rounded to hundredths of a degree, so nearby points share a seed: 51.507, -0.128 gives
        // 5151 * 100003 - 13 = 515115440.
        this.seed = Math.round(lat * 100) * 100_003L + Math.round(lng * 100);
    }

    /** The forecast for request https://api.forecast.io/forecast/KEY/lat,lng at time now, or null for no valid location. */
    static String json(String request, long now) {
        double lat, lng;
        try {
            // Keeps the text between the last '/' and any '?': .../KEY/37.8,-122.4?units=us gives
            // 37.8 and -122.4; a missing part, a bad number or a null request throws and yields
            // null.
            String[] ll = request.replaceFirst("\\?.*", "").replaceFirst(".*/", "").split(",");
            lat = Double.parseDouble(ll[0]);
            lng = Double.parseDouble(ll[1]);
        } catch (RuntimeException e) {
            return null;
        }
        // Negated so that NaN, which parses but fails every comparison, is rejected too.
        if (!(Math.abs(lat) <= 90 && Math.abs(lng) <= 180)) {
            return null;
        }
        // Zone of the nearest listed place; Places.load must have run first, or nearest throws on
        // the empty list.
        ZoneId zone = ZoneId.of(Places.nearest(lat, lng).zone());
        Forecast f = new Forecast(lat, lng, zone);

        JsonArray hours = new JsonArray();
        for (int i = 0; i < 48; i++) {
            // Start of the current UTC hour: now 1000000 gives 997200.
            hours.add(f.point(now - now % 3600 + i * 3600L));
        }
        JsonArray days = new JsonArray();
        // -Double.MAX_VALUE, not Double.MIN_VALUE, which is the smallest positive double.
        double weekMin = Double.MAX_VALUE, weekMax = -Double.MAX_VALUE;
        for (int i = 0; i < 8; i++) {
            JsonObject day = f.day(Instant.ofEpochSecond(now).atZone(zone).toLocalDate().plusDays(i));
            weekMin = Math.min(weekMin, day.get("temperatureMin").getAsDouble());
            weekMax = Math.max(weekMax, day.get("temperatureMax").getAsDouble());
            days.add(day);
        }

        JsonObject o = new JsonObject();
        o.addProperty("latitude", lat);
        o.addProperty("longitude", lng);
        o.addProperty("timezone", zone.getId());
        // Fractional hours at now, summer time included: +05:30 gives 19800 / 3600 = 5.5.
        o.addProperty("offset", zone.getRules().getOffset(Instant.ofEpochSecond(now)).getTotalSeconds() / 3600.0);
        o.add("currently", f.point(now));
        o.add("hourly", block(hours, " for the next two days."));
        o.add("daily", block(days, " this week, with temperatures between " + Math.round(weekMin) + "°F and "
                + Math.round(weekMax) + "°F."));
        JsonObject flags = new JsonObject();
        flags.addProperty("units", "us");
        o.add("flags", flags);
        return o.toString();
    }

    /** A data block: the most frequent summary and icon of its points, and the points. */
    private static JsonObject block(JsonArray data, String summaryEnd) {
        JsonObject block = new JsonObject();
        block.addProperty("summary", mostFrequent(data, "summary") + summaryEnd);
        block.addProperty("icon", mostFrequent(data, "icon"));
        block.add("data", data);
        return block;
    }

    private static String mostFrequent(JsonArray data, String field) {
        Map<String, Integer> counts = new HashMap<>();
        String best = null;
        for (JsonElement e : data) {
            String value = e.getAsJsonObject().get(field).getAsString();
            counts.merge(value, 1, Integer::sum);
            // Only a strictly higher count replaces best, so a tie goes to the value that reached
            // that count first: Rain, Clear, Clear, Rain gives Clear.
            if (best == null || counts.get(value) > counts.get(best)) {
                best = value;
            }
        }
        return best;
    }

    /** The conditions at time t (seconds), as a "currently" or hourly data point. */
    private JsonObject point(long t) {
        // Wave values below about 0.115 clamp to clear and above about 0.885 to overcast; a wave
        // of 0.5 gives 0.5.
        double cloud = clamp(1.3 * wave(CLOUD, t) - 0.15);
        // Nonzero only for cloud above 0.6 and a rain wave above 0.45, each rescaled to 0..1:
        // cloud 0.8 and wave 0.725 give 0.5 * 0.5 = 0.25.
        double wet = Math.max(0, (cloud - 0.6) / 0.4) * Math.max(0, (wave(RAIN, t) - 0.45) / 0.55);
        // At most 0.12 in/h, squared so heavy rain is rare: wet 0.25 gives 0.0075, a drizzle.
        double intensity = round(0.12 * wet * wet, 4);
        double temperature = temperature(t);
        double wind = 2 + 18 * wave(WIND, t);
        // At least 0.35, so the logarithm in the dew point stays finite.
        double humidity = clamp(0.35 + 0.5 * cloud + 0.15 * wave(HUMIDITY, t));
        boolean fog = intensity < 0.002 && humidity > 0.9 && wind < 5;
        String type = temperature < 32 ? "snow" : temperature < 36 ? "sleet" : "rain";
        String summary, icon;
        String dayOrNight = isDay(t) ? "-day" : "-night";
        if (intensity >= 0.002) {
            icon = type;
            // "Rain and Breezy" needs 0.04 up to 0.08 in/h and wind above 15 mph.
            summary = type.equals("sleet") ? "Sleet" : type.equals("snow") ? (intensity < 0.03 ? "Light Snow" : "Snow")
                    : intensity < 0.01 ? "Drizzle" : intensity < 0.04 ? "Light Rain" : intensity >= 0.08 ? "Heavy Rain"
                    : wind > 15 ? "Rain and Breezy" : "Rain";
        } else if (fog) {
            icon = "fog";
            summary = "Foggy";
        } else if (wind > 18) {
            icon = "wind";
            summary = "Breezy";
        } else if (cloud < 0.2) {
            icon = "clear" + dayOrNight;
            summary = "Clear";
        } else if (cloud < 0.75) {
            icon = "partly-cloudy" + dayOrNight;
            summary = cloud < 0.5 ? "Partly Cloudy" : "Mostly Cloudy";
        } else {
            icon = "cloudy";
            summary = "Overcast";
        }
        // dew point by the Magnus formula, in °C
        double celsius = (temperature - 32) / 1.8;
        double g = Math.log(humidity) + 17.62 * celsius / (243.12 + celsius);
        double dewPoint = 243.12 * g / (17.62 - g);
        // At or below 50°F with wind above 3 mph the felt value falls with wind; from 80°F it
        // rises 15°F per unit of humidity above 0.4.
        double apparent = temperature <= 50 && wind > 3
                ? 35.74 + 0.6215 * temperature - 35.75 * Math.pow(wind, 0.16) + 0.4275 * temperature * Math.pow(wind, 0.16)
                : temperature >= 80 ? temperature + 15 * (humidity - 0.4) : temperature;

        JsonObject p = new JsonObject();
        p.addProperty("time", t);
        p.addProperty("summary", summary);
        p.addProperty("icon", icon);
        p.addProperty("precipIntensity", intensity);
        // wet 0.25 gives 0.75.
        p.addProperty("precipProbability", round(Math.min(1, 3 * wet), 2));
        // A trace below 0.002 still gets a type even though its icon and summary are not
        // precipitation.
        if (intensity > 0) {
            p.addProperty("precipType", type);
        }
        p.addProperty("temperature", round(temperature, 2));
        p.addProperty("apparentTemperature", round(apparent, 2));
        p.addProperty("dewPoint", round(dewPoint * 1.8 + 32, 2));
        p.addProperty("humidity", round(humidity, 2));
        p.addProperty("windSpeed", round(wind, 2));
        p.addProperty("windBearing", (int) (360 * wave(BEARING, t)));
        // Miles: 10 when dry, 4 at wet 1, times 0.3 in fog.
        p.addProperty("visibility", round(10 * (1 - 0.6 * wet) * (fog ? 0.3 : 1), 2));
        p.addProperty("cloudCover", round(cloud, 2));
        // Millibars, 1000 to 1025 from the wave, lowered by up to 8 under full cloud.
        p.addProperty("pressure", round(1000 + 25 * wave(PRESSURE, t) - 8 * cloud, 2));
        return p;
    }

    /** The daily point of a local date: the weather of its wettest hour if it rains, else of 2 pm; extremes and sun times. */
    private JsonObject day(LocalDate date) {
        // Local midnight to the next local midnight, so a day when clocks change has 23 or 25
        // hourly steps.
        long midnight = date.atStartOfDay(zone).toEpochSecond();
        long end = date.plusDays(1).atStartOfDay(zone).toEpochSecond();
        long wettest = midnight, min = midnight, max = midnight;
        double maxIntensity = 0;
        for (long t = midnight; t < end; t += 3600) {
            double intensity = point(t).get("precipIntensity").getAsDouble();
            // Strict, so the earliest of equally wet hours is kept; a dry day leaves midnight
            // here, unused.
            if (intensity > maxIntensity) {
                maxIntensity = intensity;
                wettest = t;
            }
            min = temperature(t) < temperature(min) ? t : min;
            max = temperature(t) > temperature(max) ? t : max;
        }
        // Wettest hour if it rains, else 14 hours after local midnight; time is then reset to
        // midnight.
        JsonObject d = point(maxIntensity >= 0.002 ? wettest : midnight + 14 * 3600);
        d.addProperty("time", midnight);
        long[] sun = sun(date);
        d.addProperty("sunriseTime", sun[0]);
        d.addProperty("sunsetTime", sun[1]);
        // days since a known new moon (2000-01-06 18:14 UTC) in synodic months
        d.addProperty("moonPhase", round(((midnight - 947182440L) / 86400.0 / 29.530589) % 1, 2));
        d.addProperty("precipIntensityMax", maxIntensity);
        d.addProperty("temperatureMin", round(temperature(min), 2));
        d.addProperty("temperatureMinTime", min);
        d.addProperty("temperatureMax", round(temperature(max), 2));
        d.addProperty("temperatureMaxTime", max);
        // Daily points keep only the min and max.
        d.remove("temperature");
        d.remove("apparentTemperature");
        return d;
    }

    /** °F: yearly mean by latitude, season by hemisphere, warmest at 3 pm local, cooler under clouds. */
    private double temperature(long t) {
        ZonedDateTime local = Instant.ofEpochSecond(t).atZone(zone);
        double a = Math.abs(lat);
        // 0.15 °C per degree of latitude, ±7.5 °C at 50°; the cosine peaks on day 200, and the
        // sign makes that summer in the north and winter in the south.
        double season = 0.15 * a * Math.signum(lat) * Math.cos(2 * Math.PI * (local.getDayOfYear() - 200) / 365.25);
        double hour = local.getHour() + local.getMinute() / 60.0;
        // At 50°N on day 200 at 15:00 with both waves 0.5: 27.5 - 16.25 + 7.5 + 4.5 = 23.25 °C,
        // i.e. 73.85°F. The raw cloud wave, not the clamped cover, shifts it by up to ±1.5 °C.
        double celsius = 27.5 - 0.0065 * a * a + season + 4.5 * Math.cos(2 * Math.PI * (hour - 15) / 24)
                - 3 * (wave(CLOUD, t) - 0.5) + 4 * (wave(TEMPERATURE, t) - 0.5);
        return celsius * 1.8 + 32;
    }

    /** Sunrise and sunset (seconds) of a local date; equal in polar night, 24 h apart in midnight sun. */
    private long[] sun(LocalDate date) {
        double declination = Math.toRadians(-23.44 * Math.cos(2 * Math.PI * (date.getDayOfYear() + 10) / 365.0));
        // Cosine of the sunrise hour angle; above 1 the sun stays down all day, below -1 it stays
        // up.
        double cos = -Math.tan(Math.toRadians(lat)) * Math.tan(declination);
        // Clamping gives 0 or 180°, a half day of 0 or 12 h; at cos 0, 90° / 15 = 6 h = 21600 s.
        double halfDay = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos)))) / 15 * 3600;
        // Solar noon from longitude only, on the date's UTC day: longitude -122.4 gives 12 + 8.16
        // = 20.16 h UTC.
        double noon = date.atStartOfDay(ZoneOffset.UTC).toEpochSecond() + (12 - lng / 15) * 3600;
        return new long[] {Math.round(noon - halfDay), Math.round(noon + halfDay)};
    }

    private boolean isDay(long t) {
        long[] sun = sun(Instant.ofEpochSecond(t).atZone(zone).toLocalDate());
        return t >= sun[0] && t < sun[1];
    }

    /** Smooth pseudo-random value in [0, 1) for this place, channel and time: random knots every 6 hours, eased between. */
    private double wave(int channel, long t) {
        // Six-hour knots; floorDiv keeps times before 1970 on the knot below, where / would round
        // toward zero.
        long knot = Math.floorDiv(t, 21600);
        double f = (t - knot * 21600) / 21600.0;
        // Eased with 3f² - 2f³ so there is no kink at knots; f 0.25 becomes 0.15625, and the blend
        // stays between the two knot values, in [0, 1).
        f = f * f * (3 - 2 * f);
        return noise(channel, knot) * (1 - f) + noise(channel, knot + 1) * f;
    }

    private double noise(int channel, long knot) {
        // Mixes seed, channel and knot with shifts and multiplies so that neighbouring knots get
        // unrelated values.
        long h = (seed * 31 + channel) * 1_000_003L + knot;
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        // The top 53 bits times 2^-53: a double in [0, 1).
        return ((h ^ (h >>> 31)) >>> 11) * 0x1.0p-53;
    }

    private static double clamp(double v) {
        return Math.max(0, Math.min(1, v));
    }

    private static double round(double v, int digits) {
        double scale = Math.pow(10, digits);
        return Math.round(v * scale) / scale;
    }
}
