// Stand-in server for the tests and the local start, not part of the app: the place list of
// stubs/server/data/places.csv (geocoding answers, forecast time zones) and the IP table of ip-ranges.csv.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Places {

    /**
     * One row of places.csv; code is the short country name in geocoding answers, zone the time
     * zone id Forecast uses.
     */
    record Place(String name, String country, String code, double lat, double lng, String zone) {
    }

    /**
     * base has the host bits already cleared, so an address matches when (address & mask) == base.
     */
    private record Range(long base, long mask, Place place) {
    }

    /**
     * Filled only by load, which appends and never clears; before load every lookup finds nothing
     * and nearest throws.
     */
    private static final List<Place> PLACES = new ArrayList<>();
    private static final List<Range> RANGES = new ArrayList<>();

    private Places() {
    }

    static void load(Path dataDir) {
        try {
            // Columns name, country, code, lat, lng, zone; lines are split on every comma with no
            // quoting, so no field may hold one.
            for (String[] f : rows(dataDir.resolve("places.csv"))) {
                PLACES.add(new Place(f[0], f[1], f[2], Double.parseDouble(f[3]), Double.parseDouble(f[4]), f[5]));
            }
            for (String[] f : rows(dataDir.resolve("ip-ranges.csv"))) {
                String[] cidr = f[0].split("/");
                // /24 gives 0xFFFFFF00; /0 shifts the long by 32, leaving only high bits that the
                // & removes, so mask 0 matches every address.
                long mask = (0xFFFFFFFFL << (32 - Integer.parseInt(cidr[1]))) & 0xFFFFFFFFL;
                // The place named must already be in places.csv, which is why places load first;
                // an unknown name throws NoSuchElementException.
                Place place = PLACES.stream().filter(p -> p.name().equals(f[1])).findFirst().orElseThrow();
                RANGES.add(new Range(ipv4(InetAddress.getByName(cidr[0])) & mask, mask, place));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The comma-separated fields of each line, without '#' comments and the header line. */
    private static List<String[]> rows(Path file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                rows.add(line.split(","));
            }
        }
        // The first remaining line is taken as the header; a file with no such line makes subList
        // throw.
        return rows.subList(1, rows.size());
    }

    private static long ipv4(InetAddress address) {
        long value = 0;
        for (byte b : address.getAddress()) {
            value = value << 8 | (b & 0xFF);
        }
        return value;
    }

    /** The place of the first range holding this IPv4 address, or null. */
    static Place forIp(String ip) {
        try {
            // A literal is parsed and a host name looked up; failure throws UnknownHostException,
            // caught below.
            InetAddress address = InetAddress.getByName(ip);
            for (Range r : RANGES) {
                // Only 4-byte addresses match, so IPv6 always gives null; ranges are tried in file
                // order, so a narrower range must precede a wider one holding it.
                if (address.getAddress().length == 4 && (ipv4(address) & r.mask()) == r.base()) {
                    return r.place();
                }
            }
        } catch (IOException e) {
            // not an address: no place
        }
        return null;
    }

    static Place nearest(double lat, double lng) {
        // Smallest great-circle angle; with no places loaded, orElseThrow throws.
        return PLACES.stream().min(Comparator.comparingDouble(p -> distance(lat, lng, p.lat(), p.lng()))).orElseThrow();
    }

    /** Central angle between two points (great circle), in radians. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.toRadians(lat1), b = Math.toRadians(lat2);
        double cos = Math.sin(a) * Math.sin(b) + Math.cos(a) * Math.cos(b) * Math.cos(Math.toRadians(lng2 - lng1));
        // Clamped because rounding can push the cosine just past ±1, as for two identical points,
        // where acos would give NaN.
        return Math.acos(Math.max(-1, Math.min(1, cos)));
    }

    /**
     * Google geocoding JSON for the query of .../geocode/json?..: latlng=lat,lng gives the nearest place,
     * address=A every place whose "name, country" contains A (case-insensitive, names starting with A first).
     */
    static String geocode(Map<String, String> query) {
        List<Place> found = new ArrayList<>();
        // latlng wins when both parameters are present; a malformed latlng throws to the caller.
        String latlng = query.get("latlng");
        if (latlng != null) {
            String[] ll = latlng.split(",");
            found.add(nearest(Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim())));
        } else {
            // A missing or blank address matches nothing and yields ZERO_RESULTS.
            String a = query.getOrDefault("address", "").trim().toLowerCase(Locale.ROOT);
            for (Place p : PLACES) {
                if (!a.isEmpty() && (p.name() + ", " + p.country()).toLowerCase(Locale.ROOT).contains(a)) {
                    found.add(p);
                }
            }
            // false sorts before true, so names starting with the query come first; the sort is
            // stable, so file order holds within each group.
            found.sort(Comparator.comparing(p -> !p.name().toLowerCase(Locale.ROOT).startsWith(a)));
        }
        JsonArray results = new JsonArray();
        for (Place p : found) {
            JsonArray components = new JsonArray();
            // The locality uses the name as both long and short form, the country its code as
            // short form.
            components.add(component(p.name(), p.name(), "locality"));
            components.add(component(p.country(), p.code(), "country"));
            JsonObject location = new JsonObject();
            location.addProperty("lat", p.lat());
            location.addProperty("lng", p.lng());
            JsonObject geometry = new JsonObject();
            geometry.add("location", location);
            geometry.addProperty("location_type", "APPROXIMATE");
            JsonObject result = new JsonObject();
            result.add("address_components", components);
            result.addProperty("formatted_address", p.name() + ", " + p.country());
            result.add("geometry", geometry);
            result.add("types", types("locality"));
            results.add(result);
        }
        JsonObject o = new JsonObject();
        o.add("results", results);
        o.addProperty("status", found.isEmpty() ? "ZERO_RESULTS" : "OK");
        return o.toString();
    }

    private static JsonObject component(String longName, String shortName, String type) {
        JsonObject c = new JsonObject();
        c.addProperty("long_name", longName);
        c.addProperty("short_name", shortName);
        c.add("types", types(type));
        return c;
    }

    private static JsonArray types(String type) {
        JsonArray types = new JsonArray();
        types.add(type);
        types.add("political");
        return types;
    }
}
