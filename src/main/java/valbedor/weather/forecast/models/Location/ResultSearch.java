/*
 * The list is handed out as held, not copied, so a caller's changes alter this object.
 */
package valbedor.weather.forecast.models.Location;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A geocoding answer: its "results" read as Address objects. Null when the answer has none.
 */
public class ResultSearch implements Serializable {

    private ArrayList<Address> results;

    public ArrayList<Address> getResults() {
        return results;
    }
}
