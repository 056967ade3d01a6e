/*
 * Read-only day entry filled by deserialization; AdapterWeatherRootList shows its time, icon,
 * summary, wind and both temperatures.
 */
package valbedor.weather.forecast.models.Weather;

import java.io.Serializable;

/**
 * One day of the daily forecast; time, sunriseTime and sunsetTime are in seconds, units as in
 * Currently.
 */
public class DataDay implements Serializable {

    private long time;
    private String summary;
    private String icon;
    /**
     * Shown as the row's low, with temperatureMax as its high.
     */
    private double temperatureMin;
    private double temperatureMax;
    /**
     * Day length is sunsetTime minus sunriseTime: a difference of 43,200 is 12 hours.
     */
    private long sunriseTime;
    private long sunsetTime;
    private double windSpeed;
    private double humidity;
    /**
     * A fraction of 1: 0.3 means a 30 % chance.
     */
    private double precipProbability;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getPrecipProbability() {
        return precipProbability;
    }
}
