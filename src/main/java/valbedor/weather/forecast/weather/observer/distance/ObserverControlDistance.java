/*
 * Contract for a publisher that notifies UpdateDistance observers when distance settings change.
 */
package valbedor.weather.forecast.weather.observer.distance;

public interface ObserverControlDistance {
    
    void registerObserver(UpdateDistance observer);
    void removeObserver(UpdateDistance observer);
    void notifyObservers();
}
