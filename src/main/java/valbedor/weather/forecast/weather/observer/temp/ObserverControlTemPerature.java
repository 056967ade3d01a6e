/*
 * Contract for a publisher that notifies UpdateTemperature observers of temperature-unit changes.
 */
package valbedor.weather.forecast.weather.observer.temp;

public interface ObserverControlTemPerature {
    
    void registerObserver(UpdateTemperature observer);
    void removeObserver(UpdateTemperature observer);
    void notifyObservers();
    
}
