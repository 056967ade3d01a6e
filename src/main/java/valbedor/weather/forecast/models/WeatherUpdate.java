/*
 * Pairs a forecast with the time it was stored and a place name; every field starts null or zero
 * and is filled through its setter.
 */
package valbedor.weather.forecast.models;

import valbedor.weather.forecast.models.Weather.WeatherEntity;

/**
 * A cached forecast for one place: time is when it was stored (ms), location_name the place's
 * formatted address.
 */
public class WeatherUpdate {

    private WeatherEntity weatherData;
    /**
     * Milliseconds, while forecast times are seconds: compare it against Currently.getTime() ×
     * 1000.
     */
    private long time;
    private String location_name;

    public WeatherEntity getWeatherData() {
        return weatherData;
    }

    public void setWeatherData(WeatherEntity weatherData) {
        this.weatherData = weatherData;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setLocation_name(String location_name) {
        this.location_name = location_name;
    }
}
