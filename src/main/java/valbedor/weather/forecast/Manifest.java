/*
 * Holds the app's custom permission name as one string constant.
 */
package valbedor.weather.forecast;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "valbedor.weather.forecast.permission.C2D_MESSAGE";
    }
}
