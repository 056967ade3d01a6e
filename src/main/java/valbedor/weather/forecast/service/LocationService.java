/*
 * Runs one location lookup per start as a small state machine on the service's thread.
 * onStartCommand sets isWorking and calls requestLocation, which either hands a last known fix
 * straight to onLocationChanged or registers for updates with a timeout. onLocationChanged keeps
 * the first fix and starts FetchAddressIntentService, whose answer reaches AddressResultReceiver.
 * A failure there moves on to the geocoding request, whose answer reaches onSuccess or onFailure.
 * Every ending goes through finish, which clears isWorking, drops updates and the timer,
 * broadcasts and stops.
 */
package valbedor.weather.forecast.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;

import valbedor.weather.forecast.database.PreferenceHelper;
import valbedor.weather.forecast.models.CurrentLocation.CurrentLocation;
import valbedor.weather.forecast.models.Location.Address;
import valbedor.weather.forecast.models.Location.Geometry;
import valbedor.weather.forecast.models.Location.Location;
import valbedor.weather.forecast.network.NetworkServices;
import valbedor.weather.forecast.network.RequestCallback;
import valbedor.weather.forecast.network.TaskType;
import valbedor.weather.forecast.network.VolleyNetworkService;
import valbedor.weather.forecast.utility.DebugLog;
import valbedor.weather.forecast.utils.Constants;
import valbedor.weather.forecast.utils.Utils;

/**
 * Finds the device's place once: a fix from the GPS provider (the network provider when GPS is
 * off; a last known fix is used at once), its name from FetchAddressIntentService or, failing
 * that, from the geocoding request of NetworkServices. The named place is saved as the current
 * location under KEY_OBJECT_ADDRESS. Whatever happened, the service then broadcasts
 * "com.droidteam.weather.location.service" and stops.
 */
public class LocationService extends Service implements LocationListener, RequestCallback {

    /**
     * The broadcast action sent when a lookup ends; receivers must register for this exact string.
     */
    private static final String ACTION_LOCATION_SERVICE = "com.droidteam.weather.location.service";
    private static final String REQUEST_TAG = "LOCATION_SERVICE";
    /**
     * Longest wait for a fix, 30 s.
     */
    private static final long FIX_TIMEOUT = 30 * 1000;

    private LocationManager locationManager;
    private android.location.Location mLocation;
    /**
     * True from the start of a lookup until finish; it guards against a second start, late fixes
     * and a second finish.
     */
    private boolean isWorking = false;
    /**
     * Made on the thread that creates the service, so the timeout and the address receiver both
     * run there.
     */
    private final Handler handler = new Handler();
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // No fix within the wait ends the lookup without saving anything.
            finish();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start while a lookup runs joins that lookup.
        if (!isWorking) {
            isWorking = true;
            requestLocation();
        }
        // If the system kills the service, it is not restarted and the lookup is simply lost.
        return START_NOT_STICKY;
    }

    private void requestLocation() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // GPS is tried first, then the network provider; whichever has a stored fix wins,
            // however old that fix is.
            android.location.Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last == null) {
                last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (last != null) {
                // With a stored fix, no updates are registered and no timeout is posted.
                onLocationChanged(last);
                return;
            }
            String provider = null;
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            }
            if (provider == null) {
                // Neither provider is on, so nothing can give a fix and the lookup ends at once.
                finish();
                return;
            }
            // Zero time and distance ask for updates as often as the provider can give them; only
            // the first one is used.
            locationManager.requestLocationUpdates(provider, 0, 0, this);
            handler.postDelayed(timeoutRunnable, FIX_TIMEOUT);
        } catch (SecurityException e) {
            // Location permission was taken away.
            DebugLog.loge(e);
            finish();
        }
    }

    @Override
    public void onLocationChanged(android.location.Location location) {
        // Only the first fix counts.
        if (mLocation != null || !isWorking) {
            return;
        }
        mLocation = location;
        // From here no timer runs; the lookup ends only when the naming steps report back.
        handler.removeCallbacks(timeoutRunnable);
        locationManager.removeUpdates(this);
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        // The receiver posts its result to this service's handler, so onReceiveResult runs on the
        // same thread as the rest of the state.
        intent.putExtra(Constants.RECEIVER, new AddressResultReceiver(handler));
        intent.putExtra(Constants.LOCATION_DATA_EXTRA, location);
        startService(intent);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Asks the geocoding service for the fix's name; the answer comes to onSuccess or onFailure.
     */
    private void requestAddressFromNetwork() {
        new VolleyNetworkService().getResponseFromRequestGet(
                NetworkServices.getAddressFromLocation(mLocation.getLatitude(), mLocation.getLongitude()),
                REQUEST_TAG, true, this, TaskType.ADDRESS_DETAILS);
    }

    /**
     * Saves the place as the current location, the way MainActivity saves the one found by IP.
     */
    private void saveAddress(String name) {
        Address address = new Address();
        address.setFormatted_address(name);
        // The saved coordinates are the fix's own, not any that the geocoder returned.
        address.setGeometry(new Geometry(new Location(mLocation.getLatitude(), mLocation.getLongitude())));
        PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", this);
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, this);
    }

    private void finish() {
        // A second call, such as the one from onDestroy after stopSelf, returns here, so the
        // broadcast goes out once.
        if (!isWorking) {
            return;
        }
        isWorking = false;
        handler.removeCallbacks(timeoutRunnable);
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        // Sent on every ending: saved name, no name, timeout, no provider, lost permission.
        sendBroadcast(new Intent(ACTION_LOCATION_SERVICE));
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // If the system destroys the service mid-lookup, listeners still get the broadcast.
        finish();
        super.onDestroy();
    }

    @Override
    public void onSuccess(TaskType taskType, String response) {
        // A missing or empty name saves nothing, but the lookup still ends.
        CurrentLocation currentLocation = Utils.parseJson(response);
        if (currentLocation != null && currentLocation.getResults() != null && !currentLocation.getResults().isEmpty()) {
            String name = currentLocation.getResults().get(0).getFormatted_address();
            if (name != null && !name.isEmpty()) {
                saveAddress(name);
            }
        }
        finish();
    }

    @Override
    public void onFailure(TaskType taskType, int code, String description) {
        // No further fallback follows the geocoding request; the lookup ends without saving.
        finish();
    }

    @Override
    public void onError(TaskType taskType, int code, String description) {
        finish();
    }

    @Override
    public void onProgress(TaskType taskType, long progress, int maxProgress) {
    }

    /**
     * Takes FetchAddressIntentService's answer: a name is saved, a failure or an empty name goes
     * on to the geocoding request.
     */
    class AddressResultReceiver extends ResultReceiver {

        AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            String name = resultData.getString(Constants.RESULT_DATA_KEY);
            // A success code with an empty name is treated like a failure.
            if (resultCode == Constants.SUCCESS_RESULT && name != null && !name.isEmpty()) {
                saveAddress(name);
                finish();
            } else {
                // The geocoding callbacks call finish, so this path ends the service too.
                requestAddressFromNetwork();
            }
        }
    }
}
