/*
 * Read-only holder: the fields are package-private, with getters and no setters, so values are
 * filled only by deserialization or by code in this package.
 */
package valbedor.weather.forecast.models.CurrentLocation;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One result of a reverse geocoding answer, names as in its JSON.
 */
public class AddressLocation implements Serializable {

    ArrayList<Components> address_components;
    String formatted_address;

    public ArrayList<Components> getAddress_components() {
        return address_components;
    }

    public String getFormatted_address() {
        return formatted_address;
    }
}
