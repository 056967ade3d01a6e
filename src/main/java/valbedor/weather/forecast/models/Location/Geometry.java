/*
 * Wraps one Location; the constructor lets app code build a geometry itself, as LocationService
 * does when it saves a device fix as an Address.
 */
package valbedor.weather.forecast.models.Location;

import java.io.Serializable;

/**
 * The "geometry" of a geocoding result; only its location is kept.
 */
public class Geometry implements Serializable {

    private Location location;

    public Geometry(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
