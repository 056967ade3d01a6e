/*
 * Result codes and keys shared across the app: the three keys are namespaced by prefixing
 * PACKAGE_NAME, and "#.####" keeps up to four decimals.
 */
package valbedor.weather.forecast.utils;

public interface Constants {

    int SUCCESS_RESULT = 0;
    int FAILURE_RESULT = 1;
    String PACKAGE_NAME = "com.dailyforecast.weather";
    String RECEIVER = PACKAGE_NAME + ".RECEIVER";
    String RESULT_DATA_KEY = PACKAGE_NAME + ".RESULT_DATA_KEY";
    String LOCATION_DATA_EXTRA = PACKAGE_NAME + ".LOCATION_DATA_EXTRA";
    String DECIMAL_FORMAT_LAT_LNG = "#.####";
}
