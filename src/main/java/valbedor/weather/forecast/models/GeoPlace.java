/*
 * Serializable place record holding full and short address text plus latitude and longitude kept
 * as strings, which default to "0".
 */
package valbedor.weather.forecast.models;

import java.io.Serializable;

public class GeoPlace implements Serializable {

    public String full_address_name = "";
    public String short_address_name = "";
    public String latitude = "0";
    public String longitude = "0";
}
