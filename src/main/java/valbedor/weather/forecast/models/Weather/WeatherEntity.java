/*
 * Holds the parsed forecast: place, time zone, and the current, hourly and daily blocks, plus two
 * values the app sets. Only currently, addressFormatted and updatedTime can be changed after
 * parsing.
 */
package valbedor.weather.forecast.models.Weather;

import java.io.Serializable;

/**
 * One forecast answer as parsed by Gson (field names are the JSON's). latitude and longitude are
 * kept as the text the answer carried; addressFormatted and updatedTime are filled in by the app.
 */
public class WeatherEntity implements Serializable {

    /**
     * Text, so Double.parseDouble is needed before any arithmetic.
     */
    private String latitude;
    private String longitude;
    /**
     * The zone the adapters pass when formatting forecast times.
     */
    private String timezone;
    private Currently currently;
    private Hourly hourly;
    private Daily daily;
    private String addressFormatted;
    /**
     * Zero until the app sets it.
     */
    private long updatedTime;

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getTimezone() {
        return timezone;
    }

    public Currently getCurrently() {
        return currently;
    }

    /**
     * Replaces only the current block; hourly and daily stay as parsed.
     */
    public void setCurrently(Currently currently) {
        this.currently = currently;
    }

    public Hourly getHourly() {
        return hourly;
    }

    public Daily getDaily() {
        return daily;
    }

    public String getAddressFormatted() {
        return addressFormatted;
    }

    public void setAddressFormatted(String addressFormatted) {
        this.addressFormatted = addressFormatted;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }
}
