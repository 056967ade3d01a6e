/*
 * Filled only by deserialization, as there are no setters. Latitude and longitude stay 0.0 if
 * never set, which the getters cannot tell apart from a real zero.
 */
package valbedor.weather.forecast.models;

/**
 * The caller's place as told by the IP lookup (JSON city, country, latitude, longitude).
 */
public class LocationNetwork {

    private String city;
    private String country;
    private double latitude;
    private double longitude;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
