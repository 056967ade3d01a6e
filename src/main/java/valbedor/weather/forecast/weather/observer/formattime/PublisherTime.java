/*
 * Publishes time-format changes to UpdateTime observers, which are held in a list and called in
 * the order they registered.
 */
package valbedor.weather.forecast.weather.observer.formattime;

import java.util.ArrayList;
import java.util.List;

public class PublisherTime implements ObserverControlTime {
    
    /**
     * Allows duplicates, so an observer registered twice is called twice. remove takes out only
     * the first equal entry.
     */
    private List<UpdateTime> _observers = new ArrayList<>();
    
    @Override
    public void registerObserver(UpdateTime observer) {
        _observers.add(observer);
    }
    
    @Override
    public void removeObserver(UpdateTime observer) {
        _observers.remove(observer);
    }
    
    @Override
    public void notifyObservers() {
        // Changing the list during this loop makes the iterator throw
        // ConcurrentModificationException.
        for (UpdateTime observer : _observers) {
            observer.updateTimeFormat();
        }
    }
}
