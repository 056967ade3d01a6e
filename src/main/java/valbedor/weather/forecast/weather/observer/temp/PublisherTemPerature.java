/*
 * Publishes temperature-unit changes to UpdateTemperature observers, which are held in a list and
 * called in the order they registered.
 */
package valbedor.weather.forecast.weather.observer.temp;

import java.util.ArrayList;
import java.util.List;

public class PublisherTemPerature implements ObserverControlTemPerature {
    /**
     * Allows duplicates, so an observer registered twice is called twice. remove takes out only
     * the first equal entry.
     */
    private List<UpdateTemperature> _observers = new ArrayList<>();

    public PublisherTemPerature() {
    }

    @Override
    public void registerObserver(UpdateTemperature observer) {
        _observers.add(observer);
    }

    @Override
    public void removeObserver(UpdateTemperature observer) {
        _observers.remove(observer);
    }

    @Override
    public void notifyObservers() {
        // An observer that registers or removes during this loop makes the list iterator throw
        // ConcurrentModificationException.
        for (UpdateTemperature observer : _observers) {
            observer.updateTemperature();
        }

    }
}
