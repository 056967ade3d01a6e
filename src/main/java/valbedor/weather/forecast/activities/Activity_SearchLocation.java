/*
 * Lets the user search for a place while typing, then save a chosen result. Each non-empty edit
 * sends a location request through VolleyNetworkService. The reply reaches onSuccess, which parses
 * it with Gson and swaps in a new list and adapter. Tapping a row stores that address through
 * Preference, unless one with the same formatted address is already stored, and then closes the
 * screen. The close icon clears the query first, and closes the screen only once the query is
 * already empty.
 */
package valbedor.weather.forecast.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import valbedor.weather.forecast.R;
import valbedor.weather.forecast.adapters.AdapterSearch;
import valbedor.weather.forecast.database.Preference;
import valbedor.weather.forecast.models.Location.Address;
import valbedor.weather.forecast.models.Location.ResultSearch;
import valbedor.weather.forecast.network.NetworkServices;
import valbedor.weather.forecast.network.TaskType;
import valbedor.weather.forecast.network.VolleyNetworkService;
import valbedor.weather.forecast.utils.Utils;
import valbedor.weather.forecast.weather.ItemClickListener;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class Activity_SearchLocation extends BaseActivity implements ItemClickListener{
    private EditText etSearch;
    private ImageView ivClose;
    private ListView lvSearchLocation;
    /**
     * Current results, shown by the adapter and indexed by row position in onClick; onSuccess
     * replaces the whole list.
     */
    private ArrayList<Address> arrSearchLocation = new ArrayList<>();
    private AdapterSearch adapterSearch;
    private static final String REQUEST_TAG = "SEARCH_ADDRESS";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved state is not handed on to BaseActivity.onCreate.
        super.onCreate(null);
        setContentView(R.layout.activity_search_location);
        init();
    }

    private void init() {
        ivClose = (ImageView) findViewById(R.id.iv_close);
        etSearch = (EditText) findViewById(R.id.et_search_location);
        lvSearchLocation = (ListView) findViewById(R.id.lv_search_location);
        // The activity is passed both as context and as the ItemClickListener, so row taps arrive
        // in onClick below.
        adapterSearch = new AdapterSearch(this, arrSearchLocation, this);
        lvSearchLocation.setAdapter(adapterSearch);
        adapterSearch.notifyDataSetChanged();
        ivClose.setOnClickListener(new CloseClickListener());
        etSearch.addTextChangedListener(new SearchTextWatcher());

    }

    class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Every non-empty change sends a new request, so each keystroke sends one; emptying
            // the field sends nothing and leaves the last results on screen.
            if (!charSequence.toString().isEmpty())
                autocompleteLocationRequest(charSequence.toString());
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }


    private void autocompleteLocationRequest(String address) {
        // When offline, only a toast is shown and the list keeps its previous results.
        if(Utils.isNetworkConnected(this)){
            // This activity is passed as the callback, and onSuccess acts only when the task type
            // is LOCATION_REQUEST.
            new VolleyNetworkService().getResponseFromRequestGet(NetworkServices.searchAddress(address), REQUEST_TAG , true, this, TaskType.LOCATION_REQUEST);
        }else{
            Toast.makeText(getContext(), getString(R.string.network), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public synchronized void back() {
        onBack();
    }
    private void onBack() {
        finish();
    }
    class CloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Two-step close: a tap on a non-empty field clears it, and a tap on an empty field
            // finishes the screen.
            if (etSearch.getText().toString().isEmpty()) {
                finish();
            } else {
                etSearch.setText("");
            }
        }
    }
    @Override
    public void onSuccess(TaskType taskType, String response) {
        super.onSuccess(taskType, response);
        if(taskType.equals(TaskType.LOCATION_REQUEST)){
            // A reply that cannot be parsed yields null, and the list stays as it was.
            ResultSearch resultSearch = parseJsonResult(response);
            if(resultSearch != null){
                arrSearchLocation = resultSearch.getResults();
                // A fresh adapter is built because arrSearchLocation now refers to a different
                // list object from the one the old adapter was given.
                adapterSearch = new AdapterSearch(this, arrSearchLocation, this);
                lvSearchLocation.setAdapter(adapterSearch);
                adapterSearch.notifyDataSetChanged();
            }
        }
    }

    private ResultSearch parseJsonResult(String result) {
        ResultSearch resultSearch = null;
        try {
            Gson gson = new Gson();

            // The text is parsed into a JsonObject first and then mapped onto ResultSearch; any
            // exception, such as malformed JSON, is printed and null is returned.
            JsonObject jsonObject = gson.fromJson(result, JsonObject.class);
            resultSearch = gson.fromJson(jsonObject, new ResultSearchType().getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultSearch;
    }

    @Override
    public void onFailure(TaskType taskType, int code, String errorMessage) {
        super.onFailure(taskType, code, errorMessage);
    }

    /**
     * Subclassing TypeToken captures ResultSearch as a Type that Gson can map onto.
     */
    class ResultSearchType extends TypeToken<ResultSearch> {
        ResultSearchType() {

        }
    }


    @Override
    public void onClick(View view, int position, boolean isLongClick) {
        switch (view.getId()){
            case R.id.ll_item_search:
                // An address counts as already stored when its formatted address matches a stored
                // one ignoring case, so "Paris, France" and "paris, france" count as the same.
                boolean isExistAddress = false;
                if(Preference.getAndress(this) != null){
                    // The loop does not stop at the first match; the flag can only change from
                    // false to true.
                    for(int i = 0 ; i < Preference.getAndress(this).size() ; i++){
                        Address tempAdress = Preference.getAndress(this).get(i);
                        if(arrSearchLocation.get(position).getFormatted_address().equalsIgnoreCase(tempAdress.getFormatted_address()) && tempAdress.getFormatted_address() != null){
                            isExistAddress = true;
                        }
                    }
                }

                // Only a new address is stored and returned with RESULT_OK under
                // KEY_ADD_ADDRESS_SEARCH; for a duplicate, the screen closes with no result set.
                if(!isExistAddress){
                    Preference.addDataBase(this, arrSearchLocation.get(position));
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    intent.putExtra("KEY_ADD_ADDRESS_SEARCH", arrSearchLocation.get(position));
                }
                finish();
                break;
        }
    }
}
