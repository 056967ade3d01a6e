/*
 * Read-only snapshot of the current conditions, filled by deserialization since there are only
 * getters.
 */
package valbedor.weather.forecast.models.Weather;

import java.io.Serializable;

/**
 * The current conditions. time is in seconds; temperatures in °F, speeds in mph, visibility in
 * miles, precipitation in in/h; humidity and cloudCover are fractions of 1.
 */
public class Currently implements Serializable {

    /**
     * Seconds, not the milliseconds that Java's Date and System.currentTimeMillis use:
     * 1,500,000,000 here is 1,500,000,000,000 ms.
     */
    private long time;
    private String summary;
    private String icon;
    private double temperature;
    private double apparentTemperature;
    private double dewPoint;
    /**
     * A fraction: 0.65 means 65 %, so multiply by 100 to show a percent.
     */
    private double humidity;
    private double pressure;
    private double windSpeed;
    private double windBearing;
    /**
     * Same scale as humidity: 0.4 is 40 % of the sky.
     */
    private double cloudCover;
    private double visibility;
    /**
     * A rate, not a total: 0.1 in/h over three hours is 0.3 in.
     */
    private double precipIntensity;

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

    public double getApparentTemperature() {
        return apparentTemperature;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getPressure() {
        return pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindBearing() {
        return windBearing;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public double getVisibility() {
        return visibility;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }
}
