/*
 * Builds request URLs. The IP lookup URL is the lookup base plus the key. Every other builder
 * writes a plain query of version, a numeric type, an app id and the target request URL. It then
 * Base64-encodes that query through Utils.encodeBase64 and appends it after ENDPOINT's "param=",
 * so the endpoint receives the whole target in one parameter. Each of those builders logs the
 * unencoded query through DebugLog first.
 */
package valbedor.weather.forecast.network;

import valbedor.weather.forecast.utility.DebugLog;
import valbedor.weather.forecast.utils.Utils;

public class NetworkServices {

    private static final String ENDPOINT = "https://weatherapi.example/public/api.php?param=";
    private static final String IP_FIND = "https://ipfind.co/me?auth=";
    private static final String API_VERSION = "version=1&";

    public static String getAddressFromNetwork(String apiKey) {
        return IP_FIND + apiKey;
    }

    public static String getApiKey() {
        StringBuilder url = new StringBuilder(API_VERSION);
        url.append("type=").append(1);
        url.append("&app_id=").append("YOUR_APP_ID");
        url.append("&request=").append(NetworkServices.IP_FIND + "TOH_KEY");

        String param = Utils.encodeBase64(url.toString());
        DebugLog.loge("URL: " + url.toString());

        // trim strips any surrounding whitespace from the joined URL before it is handed to the
        // network layer.
        return (ENDPOINT + param).trim();
    }

    public static String getAddressFromLocation(double latitude, double longitude) {
        StringBuilder url = new StringBuilder(API_VERSION);
        url.append("type=").append(4);
        url.append("&app_id=").append("YOUR_APP_ID");
        url.append("&request=").append("https://maps.googleapis.com/maps/api/geocode/json?");
        // Coordinates use StringBuilder's double formatting, e.g. 10.5 and 106.7 give
        // "latlng=10.5,106.7" before encoding.
        url.append("latlng=").append(latitude).append(",").append(longitude);
        url.append("&key=").append("TOH_KEY");

        String param = Utils.encodeBase64(url.toString());
        DebugLog.loge("URL: " + url.toString());

        return (ENDPOINT + param).trim();
    }

    public static String searchAddress(String address) {
        StringBuilder url = new StringBuilder(API_VERSION);
        url.append("type=").append(4);
        url.append("&app_id=").append("YOUR_APP_ID");
        url.append("&request=").append("https://maps.googleapis.com/maps/api/geocode/json?");
        // The address is URL-encoded first so characters such as spaces or '&' don't break the
        // embedded target query.
        url.append("address=").append(Utils.urlEncodeString(address));
        url.append("&key=").append("TOH_KEY");

        String param = Utils.encodeBase64(url.toString());
        DebugLog.loge("URL: " + url.toString());

        return (ENDPOINT + param).trim();
    }

    public static String getWeatherData(double latitude, double longitude) {
        StringBuilder url = new StringBuilder(API_VERSION);
        url.append("type=").append(2);
        url.append("&app_id=").append("YOUR_APP_ID");
        url.append("&request=").append("https://api.forecast.io/forecast/TOH_KEY/");
        // Coordinates follow the path as latitude,longitude, e.g. 48.85 and 2.35 append
        // "48.85,2.35" before the whole query is encoded.
        url.append(latitude).append(",").append(longitude);

        String param = Utils.encodeBase64(url.toString());
        DebugLog.loge("URL: " + url.toString());

        return (ENDPOINT + param).trim();
    }
}
