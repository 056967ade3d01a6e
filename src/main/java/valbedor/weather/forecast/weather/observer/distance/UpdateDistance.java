/*
 * Callback that a distance publisher calls when distance settings change.
 */
package valbedor.weather.forecast.weather.observer.distance;

public interface UpdateDistance {

    void updateDistance();
}
