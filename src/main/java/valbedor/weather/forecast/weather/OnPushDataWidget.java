/*
 * Callback that hands a list of WeatherEntity objects to its implementer.
 */
package valbedor.weather.forecast.weather;

import valbedor.weather.forecast.models.Weather.WeatherEntity;

import java.util.List;

public interface OnPushDataWidget {
    void onPush(List<WeatherEntity> list);
}
