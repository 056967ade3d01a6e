/*
 * Serializable saved address whose formatted text and nested Geometry carry what other code reads:
 * AlarmService uses the text as a notification title and takes latitude and longitude from the
 * geometry. Geometry starts null, so callers check it before use. The two-argument constructor
 * builds an entry with only the text and the ad-view flag, leaving id at 0 and geometry unset.
 */
package valbedor.weather.forecast.models.Location;

import java.io.Serializable;

public class Address implements Serializable {

    public String city = "";
    public String country = "";

    private int id;
    private boolean isAdView = false;
    private String formatted_address;
    private Geometry geometry;

    public Address() {

    }

    public Address(String formatted_address, boolean isAdView) {
        this.formatted_address = formatted_address;
        this.isAdView = isAdView;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isAdView() {
        return isAdView;
    }

    public void setAdView(boolean adView) {
        isAdView = adView;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }
}
