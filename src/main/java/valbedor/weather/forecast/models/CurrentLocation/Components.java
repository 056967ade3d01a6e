/*
 * Holds one address component's long and short names and its type strings, all non-null by
 * default.
 */
package valbedor.weather.forecast.models.CurrentLocation;

import java.util.ArrayList;

public class Components {

    public String long_name = "";
    public String short_name = "";
    public ArrayList<String> types = new ArrayList<>();
}
