/*
 * Read-only hour entry filled by deserialization; AdapterWeatherRootList shows its time, icon,
 * summary, wind and temperature.
 */
package valbedor.weather.forecast.models.Weather;

import java.io.Serializable;

/**
 * One hour of the hourly forecast; time is in seconds, units as in Currently.
 */
public class DataHour implements Serializable {

    /**
     * The hour row formats it in the forecast's time zone.
     */
    private long time;
    private String summary;
    private String icon;
    private double temperature;
    private double windSpeed;
    private double humidity;
    /**
     * A fraction of 1, like humidity: 0.8 means an 80 % chance.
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

    public double getTemperature() {
        return temperature;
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
