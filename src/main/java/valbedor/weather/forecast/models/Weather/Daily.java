/*
 * Holds the daily list, handed out as held and not copied.
 */
package valbedor.weather.forecast.models.Weather;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The "daily" block of the forecast.
 */
public class Daily implements Serializable {

    private ArrayList<DataDay> data;

    public ArrayList<DataDay> getData() {
        return data;
    }
}
