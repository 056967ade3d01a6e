/*
 * Fixed once built: the constructor sets both coordinates and there are no setters. Serializable,
 * like the Geometry and Address that hold it.
 */
package valbedor.weather.forecast.models.Location;

import java.io.Serializable;

/**
 * A coordinate pair in degrees, named as in geocoding JSON (lat, lng).
 */
public class Location implements Serializable {

    private double lat;
    private double lng;

    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
