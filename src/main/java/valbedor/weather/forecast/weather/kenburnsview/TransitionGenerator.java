package valbedor.weather.forecast.weather.kenburnsview;

import android.graphics.RectF;

/*
 * Transition generators must implement this interface
 */
public interface TransitionGenerator {


  /**
   * A generator must override this method.
   *
   * @param drawableBounds: the current area of the drawable in screen.
   * @param viewport:  the area of the current screen.
   * @return the new transition to be applied.
   */
Transition generateNextTransition(RectF drawableBounds, RectF viewport);

}
