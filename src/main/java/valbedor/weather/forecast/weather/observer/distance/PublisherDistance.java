package valbedor.weather.forecast.weather.observer.distance;

import java.util.ArrayList;
import java.util.List;

public class PublisherDistance implements ObserverControlDistance {
    
    /**
     * Duplicates are allowed. An observer registered twice is notified twice, and remove drops
     * only one occurrence.
     */
    private List<UpdateDistance> _observer = new ArrayList<>();
    
    @Override
    public void registerObserver(UpdateDistance observer) {
        _observer.add(observer);
    }
    
    @Override
    public void removeObserver(UpdateDistance observer) {
        _observer.remove(observer);
    }
    
    @Override
    public void notifyObservers() {
        for (UpdateDistance observer : _observer) {
            observer.updateDistance();
        }
    }
}
