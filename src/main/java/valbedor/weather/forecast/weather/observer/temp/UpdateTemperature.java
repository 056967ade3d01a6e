/*
 * Callback that a temperature publisher calls when the display unit changes.
 */
package valbedor.weather.forecast.weather.observer.temp;

public interface UpdateTemperature {
    
    void updateTemperature();
}
