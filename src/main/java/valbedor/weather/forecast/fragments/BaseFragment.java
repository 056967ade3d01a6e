/*
 * Common base for the app's fragments. It subscribes each fragment to the shared temperature,
 * distance and time-format publishers in Const for as long as the fragment exists, and it gives
 * empty defaults for network and setting-change callbacks so subclasses override only what they
 * use. It also reads the three unit settings from default preferences and passes back presses to a
 * BackPressListener. onCreate must run before onBackPressed, because that is where the listener is
 * created.
 */
package valbedor.weather.forecast.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import valbedor.weather.forecast.MainActivity;
import valbedor.weather.forecast.activities.BaseActivity;
import valbedor.weather.forecast.database.PreferenceHelper;
import valbedor.weather.forecast.network.RequestCallback;
import valbedor.weather.forecast.network.TaskType;
import valbedor.weather.forecast.weather.BackPressListener;
import valbedor.weather.forecast.weather.Const;
import valbedor.weather.forecast.weather.OnBackPressListener;
import valbedor.weather.forecast.weather.observer.distance.UpdateDistance;
import valbedor.weather.forecast.weather.observer.formattime.UpdateTime;
import valbedor.weather.forecast.weather.observer.temp.UpdateTemperature;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class BaseFragment extends Fragment implements OnBackPressListener,
        RequestCallback, Response.ErrorListener,
        UpdateTemperature, UpdateDistance, UpdateTime {

    private BackPressListener backPressListener;
    /**
     * Taken from the MainActivity singleton when the fragment object is constructed, not when it
     * is attached.
     */
    public MainActivity mainActivity = MainActivity.getIntances();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and removing in onDestroy keeps each fragment subscribed exactly
        // between creation and destruction; skipping the removal would leave destroyed fragments
        // receiving updates.
        backPressListener = new BackPressListener(this);
        Const.publisherTemPerature.registerObserver(this);
        Const.publisherDistance.registerObserver(this);
        Const.publisherTimeFormat.registerObserver(this);

    }

    @Override
    public void onDestroy() {
        Const.publisherTemPerature.removeObserver(this);
        Const.publisherDistance.removeObserver(this);
        Const.publisherTimeFormat.removeObserver(this);
        super.onDestroy();
    }

    /**
     * Returns the BaseActivity singleton instead of the host activity, so the preference reads
     * below work even when the fragment is not attached.
     */
    @Override
    public Context getContext() {
        return BaseActivity.getInstances();
    }


    /**
     * Empty defaults: subclasses override only the callbacks they need.
     */
    @Override
    public void onSuccess(TaskType taskType, String respones) {

    }

    @Override
    public void onProgress(TaskType taskType, long transfered, int progress) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onFailure(TaskType taskType, int code, String msg) {

    }

    @Override
    public void onError(TaskType taskType, int code, String msg) {

    }

    @Override
    public void updateTemperature() {

    }

    @Override
    public void updateDistance() {

    }

    @Override
    public void updateTimeFormat() {

    }

    /**
     * The setting is stored as a string. "true" in any letter case gives true; any other value,
     * including the "fail" returned for a missing key, gives false.
     */
    public boolean isStatusTimeFormat() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TIME_FORMAT", getContext()));
    }

    public boolean isStatusTemperature() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", getContext()));
    }

    public boolean isStatusDistance() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DISTANCE", getContext()));
    }


    @Override
    public boolean onBackPressed() {
        return backPressListener.onBackPressed();
    }


    /**
     * Prefixing "" turns a null message into the text "null" instead of passing null to the toast.
     */
    public void showToast(String message) {
        Toast.makeText(MainActivity.getIntances(), "" + message, Toast.LENGTH_LONG).show();
    }
}
