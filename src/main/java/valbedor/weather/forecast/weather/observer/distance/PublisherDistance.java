/*
 * Publishes distance changes to UpdateDistance observers, which are held in a list and called in
 * the order they registered.
 */
package valbedor.weather.forecast.weather.observer.distance;

import java.util.ArrayList;
import java.util.List;

public class PublisherDistance implements ObserverControlDistance {
    
    /**
     * Allows duplicates, so an observer registered twice is called twice. remove takes out only
     * the first equal entry.
     */
    private List<UpdateDistance> _observers = new ArrayList<>();
    
    @Override
    public void registerObserver(UpdateDistance observer) {
        _observers.add(observer);
    }
    
    @Override
    public void removeObserver(UpdateDistance observer) {
        _observers.remove(observer);
    }
    
    @Override
    public void notifyObservers() {
        // An observer that registers or removes during this loop makes the list iterator throw
        // ConcurrentModificationException.
        for (UpdateDistance observer : _observers) {
            observer.updateDistance();
        }
    }
}
