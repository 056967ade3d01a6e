/*
 * Holds the hourly list, handed out as held and not copied.
 */
package valbedor.weather.forecast.models.Weather;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The "hourly" block of the forecast.
 */
public class Hourly implements Serializable {

    private ArrayList<DataHour> data;

    public ArrayList<DataHour> getData() {
        return data;
    }
}
