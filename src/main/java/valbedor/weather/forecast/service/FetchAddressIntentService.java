/*
 * Turns a Location into an address string and sends it back through a ResultReceiver.
 * onHandleIntent asks the platform Geocoder for one address. When that yields nothing, it falls
 * back to a place cached by PlaceUtils under the same formatted coordinates. When the Geocoder
 * succeeds, it stores the result there for later. Either path reports SUCCESS_RESULT with the full
 * or short name, chosen by Utils.isLocationEnable, or FAILURE_RESULT with a message. The location
 * and receiver come from the intent extras, so the caller must supply both.
 */
package valbedor.weather.forecast.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import valbedor.weather.forecast.models.GeoPlace;
import valbedor.weather.forecast.utils.Constants;
import valbedor.weather.forecast.utils.PlaceUtils;
import valbedor.weather.forecast.utils.Utils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {
    private static final String TAG = "FetchAddressIntentService";
    /**
     * Set from the intent on each call, before deliverResultToReceiver uses it.
     */
    protected ResultReceiver mReceiver;

    public FetchAddressIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        // Stays empty unless the Geocoder throws; the fallback branch supplies a generic message
        // when nothing else is set.
        String errorMessage = "";

        Location location = intent.getParcelableExtra(Constants.LOCATION_DATA_EXTRA);
        mReceiver = intent.getParcelableExtra(Constants.RECEIVER);

        List<Address> addresses = null;

        try {
            addresses = geocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    1);
        } catch (IOException ioException) {
            // Catch network or other I/O problems.
            errorMessage = "Service not available";
        } catch (IllegalArgumentException illegalArgumentException) {
            // Catch invalid latitude or longitude values.
            errorMessage = "Invalid latitude longitude";
        }

        // The cache lookup and the save both format coordinates with this pattern, so a saved
        // place is found again only when both coordinates format to the same strings.
        DecimalFormat df = new DecimalFormat(Constants.DECIMAL_FORMAT_LAT_LNG);

        // Handle case where no address was found.
        if (addresses == null || addresses.size() == 0) {
            // Reached after an exception or an empty result; a cached place for these coordinates
            // still counts as success.
            GeoPlace findPlace = PlaceUtils.getPlace(this, df.format(location.getLatitude()), df.format(location.getLongitude()));

            if (findPlace == null) {
                // A message recorded from an exception takes precedence over the generic one.
                if (errorMessage.isEmpty()) {
                    errorMessage = "No address found";
                }
                deliverResultToReceiver(Constants.FAILURE_RESULT, errorMessage);
            } else {
                if (Utils.isLocationEnable(this)) {
                    deliverResultToReceiver(Constants.SUCCESS_RESULT, findPlace.full_address_name);
                } else {
                    deliverResultToReceiver(Constants.SUCCESS_RESULT, findPlace.short_address_name);
                }
            }
        } else {
            Address address = addresses.get(0);
            ArrayList<String> fullAddressName = new ArrayList<>();
            ArrayList<String> shortAddresName = new ArrayList<>();
            // getMaxAddressLineIndex is -1 when the address has no lines, so the loop then adds
            // nothing and both names end up empty.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); ) {
                try {
                    fullAddressName.add(address.getAddressLine(i));
                    i++;
                } catch (Exception ex) {

                }
            }

            // The short name is the last two lines, e.g. ["12 Main St", "Springfield", "USA"]
            // gives "Springfield, USA"; with two or fewer lines it stays empty.
            if (fullAddressName.size() > 2) {
                shortAddresName.add(fullAddressName.get(fullAddressName.size() - 2));
                shortAddresName.add(fullAddressName.get(fullAddressName.size() - 1));
            }

            String fullName = TextUtils.join(", ", fullAddressName);
            String shortName = TextUtils.join(", ", shortAddresName);

            if (Utils.isLocationEnable(this)) {
                deliverResultToReceiver(Constants.SUCCESS_RESULT, fullName);
            } else {
                deliverResultToReceiver(Constants.SUCCESS_RESULT, shortName);
            }

            // Cached only after the result is delivered, so a later Geocoder miss at the same
            // formatted coordinates can reuse these names.
            GeoPlace geoPlace = new GeoPlace();
            geoPlace.latitude = df.format(location.getLatitude());
            geoPlace.longitude = df.format(location.getLongitude());
            geoPlace.full_address_name = fullName;
            geoPlace.short_address_name = shortName;
            PlaceUtils.savePlace(this, geoPlace);
        }
    }

    private void deliverResultToReceiver(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString(Constants.RESULT_DATA_KEY, message);
        // Relies on mReceiver, which onHandleIntent sets from the intent before any delivery.
        mReceiver.send(resultCode, bundle);
    }
}
