/*
 * Callback that a time-format publisher calls when the clock format changes.
 */
package valbedor.weather.forecast.weather.observer.formattime;

public interface UpdateTime {

    void updateTimeFormat();

}
