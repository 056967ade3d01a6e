/*
 * Finds the device's address from its public IP, fetching and storing the lookup key first when
 * none is saved. getAddressFromNetwork either starts the IP lookup with the stored key or, once
 * per instance, requests a new key. The key callback saves the new key and calls
 * getAddressFromNetwork again, which then goes straight to the lookup. Results and failures reach
 * the caller's RequestCallback tagged CURRENT_LOCATION_IP.
 */
package valbedor.weather.forecast.network;

import android.content.Context;
import android.os.AsyncTask;

import valbedor.weather.forecast.database.PreferenceHelper;

public class LocationHelper {

    private static final String REQUEST_TAG = "GET_ADDRESS_FROM_NETWORK";
    private RequestCallback requestCallback;
    private TaskType taskType = TaskType.CURRENT_LOCATION_IP;
    /**
     * Set before the key request is sent and never cleared, so one instance asks for a new key at
     * most once; a later call with no stored key proceeds to the lookup.
     */
    private boolean apiKeyRequested = false;

    public LocationHelper(RequestCallback requestCallback) {
        this.requestCallback = requestCallback;
    }

    public void getAddressFromNetwork(Context context) {
        String apiKey = PreferenceHelper.getApiKeyFindLocation(context);

        if (apiKey.isEmpty() && !apiKeyRequested) {
            getNewApiKey(context);
        } else {
            new VolleyNetworkService().getResponseNoDecodeFromRequestGet(NetworkServices.getAddressFromNetwork(apiKey), REQUEST_TAG, true, requestCallback, taskType);
        }
    }

    private void getNewApiKey(final Context context) {
        apiKeyRequested = true;

        new VolleyNetworkService().getResponseFromRequestGet(NetworkServices.getApiKey(), REQUEST_TAG, true, new AsyncTask<Object, Object, Object[]>() {
            @Override
            protected Object[] doInBackground(Object... params) {
                try {
                    String stringKey = String.valueOf(params[0]);
                    // An empty reply, or one equal to the key already stored, is reported as a
                    // failure instead of being saved and retried.
                    if (stringKey.isEmpty() || stringKey.equals(PreferenceHelper.getApiKeyFindLocation(context))) {
                        if (requestCallback != null) {
                            requestCallback.onError(taskType, -101, "Detect current location failed.");
                        }
                    } else {
                        PreferenceHelper.saveApiKeyFindLocation(context, stringKey);
                        // Re-enters with the freshly saved key, so the key branch is skipped and
                        // the IP lookup runs.
                        getAddressFromNetwork(context);
                    }
                } catch (Exception ex) {

                }
                return new Object[0];
            }
        });
    }
}
