/*
 * Runs as a started service that fetches exit-popup ad entries in the background, publishes them
 * through AdData's static exit list, and then stops itself. Each start launches a new fetch task,
 * and START_NOT_STICKY means the system does not restart the service after killing it. AdData is
 * both a record with name, package and icon, and the holder of three static lists. Only the exit
 * list is written here, and AdActivityLast reads it.
 */
package valbedor.weather.forecast.activities;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLocalAdsService extends Service {

    public static final String ACTION_CLOSE = "ACTION_CLOSE";
    public static final String HOST_URL = "http://ads.example/prank_adservice/";
    /**
     * Filled by getAdDataExit on the worker thread and read in onPostExecute to decide whether to
     * open the exit screen.
     */
    ArrayList<AdData> arrAdDataExit = new ArrayList<>();
    int success = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new AdDataExitFetch().execute();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // This method fetches ad data for the exit popup from the remote URL
    private void getAdDataExit() {
        String adurl = HOST_URL + "getallads.php";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(adurl);
        // Each fetch fills a new list, so a second start does not add its entries to the first's.
        arrAdDataExit = new ArrayList<>();
        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            // Sends a single form field, packagename, as a URL-encoded POST body.
            nameValuePairs.add(new BasicNameValuePair("packagename", APVA_const.APP_PACKAGE));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            String result = EntityUtils.toString(response.getEntity());
            Log.i("Response : ", "" + result);
            JSONObject oneObject = new JSONObject(result);
            success = oneObject.getInt("success");

            // Only a success of 1 is parsed; any other value leaves the new list empty and
            // AdData's exit list as it was.
            if (success == 1) {
                JSONArray dataArray = oneObject.getJSONArray("data");
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject eaxhObj = dataArray.getJSONObject(i);
                    String app_name = eaxhObj.getString("app_name");
                    String package_name = eaxhObj.getString("package_name");
                    String app_icon = eaxhObj.getString("app_icon");

                    AdData adData = new AdData();
                    adData.setApp_name(app_name);
                    adData.setPackage_name(package_name);
                    adData.setApp_icon(app_icon);
                    arrAdDataExit.add(adData);
                    // From the first entry on, AdData points to this same list, so a reader sees
                    // it grow as the loop runs. With zero entries, or on an error before the first
                    // one, the static list is not replaced.
                    AdData.setArrAdDataExit(arrAdDataExit);
                }
            }
        } catch (ClientProtocolException e) {
        } catch (IOException | JSONException e) {
        }

    }

    /**
     * A plain record for one promoted app, plus static lists shared across the app; the start and
     * interstitial lists are not written in this file.
     */
    public static class AdData {
        // start ad data
        public static ArrayList<AdData> arrAdDataStart = new ArrayList<>();

        // Interstitial data
        public static ArrayList<AdData> arrAdDataInterstitial = new ArrayList<>();

        // Exit Popup data
        public static ArrayList<AdData> arrAdDataExit = new ArrayList<>();
        /**
         * Defaults to empty strings, so a blank AdData returns "" rather than null from its
         * getters.
         */
        String app_name = "";
        String package_name = "";
        String app_icon = "";
        public static ArrayList<AdData> getArrAdDataInterstitial() {
            return arrAdDataInterstitial;
        }

        public static void setArrAdDataInterstitial(ArrayList<AdData> arrAdDataInterstitial) {
            AdData.arrAdDataInterstitial = arrAdDataInterstitial;
        }

        public static ArrayList<AdData> getArrAdDataStart() {
            return arrAdDataStart;
        }

        public static void setArrAdDataStart(ArrayList<AdData> arrAdDataStart) {
            AdData.arrAdDataStart = arrAdDataStart;
        }

        public String getApp_name() {
            return app_name;
        }

        public void setApp_name(String app_name) {
            this.app_name = app_name;
        }

        public String getPackage_name() {
            return package_name;
        }

        public void setPackage_name(String package_name) {
            this.package_name = package_name;
        }

        public String getApp_icon() {
            return app_icon;
        }

        public void setApp_icon(String app_icon) {
            this.app_icon = app_icon;
        }

        public static ArrayList<AdData> getArrAdDataExit() {
            return arrAdDataExit;
        }

        public static void setArrAdDataExit(ArrayList<AdData> arrAdDataExit) {
            AdData.arrAdDataExit = arrAdDataExit;
        }
    }

    private class AdDataExitFetch extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            getAdDataExit();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Opens AdActivityLast only when more than 170 entries were fetched;
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context,
                // and any exception from the launch is dropped.
                if (arrAdDataExit != null && arrAdDataExit.size() > 170) {
                    Intent intent = new Intent(MyLocalAdsService.this, AdActivityLast.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } catch (Exception e){
            }
            // The fetch is done, so the service stops itself.
            stopSelf();
        }

    }

}
