/*
 * Serializable set of six boolean settings flags, each false until assigned because none has an
 * initializer.
 */
package valbedor.weather.forecast.models;

import java.io.Serializable;

public class Settings implements Serializable {

    public boolean isTemperature;
    public boolean isDistance;
    public boolean isTimeFormat;
    public boolean isNotifi;
    public boolean isNotifiSecond;
    public boolean isLockScreen;
}
