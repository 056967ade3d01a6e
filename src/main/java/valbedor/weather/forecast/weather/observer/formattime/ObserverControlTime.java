/*
 * Contract for a publisher that notifies UpdateTime observers of time-format changes.
 */
package valbedor.weather.forecast.weather.observer.formattime;

public interface ObserverControlTime {
    
    void registerObserver(UpdateTime observer);
    void removeObserver(UpdateTime observer);
    void notifyObservers();
}
