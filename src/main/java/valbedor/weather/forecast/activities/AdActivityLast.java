/*
 * Runs an exit screen with a spinning image, a horizontal strip of Facebook native ads, an
 * interstitial shown on back, and a 4-column grid of promoted apps read from the static exit list
 * on AdData. If that list is empty when the views are set up, a background task posts the app's
 * package name to a remote endpoint, parses the JSON reply into AdData entries that go into the
 * shared list, and then calls showAd on the main thread to build the grid. Tapping a grid cell
 * opens that package's store page. The Yes button goes to the home screen and No reopens
 * MainActivity, and both finish this screen.
 */
package valbedor.weather.forecast.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import valbedor.weather.forecast.MainActivity;
import valbedor.weather.forecast.R;
import valbedor.weather.forecast.activities.MyLocalAdsService.AdData;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.squareup.picasso.Picasso;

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

public class AdActivityLast extends Activity implements View.OnClickListener {

    /**
     * Base address of the ad endpoint; getAdDataExit appends "getallads.php" to it.
     */
    public static final String HOST_URL = "http://ads.example/prank_adservice/";
    ListView listView;
    Button btnYes, btnNo;
    TextView txt_privacyPolicy, txt_nav;
    RecyclerView ad_exit_recycle_view;
    /**
     * Replaced in initViews by the list that AdData.getArrAdDataExit returns, so entries added
     * later go into that same shared list, not into this initial empty one.
     */
    ArrayList<AdData> arrAdData = new ArrayList<>();
    /**
     * Holds the "success" value from the last reply; only 1 leads to parsing the "data" array.
     */
    int success = 0;
    private Context mContext;
    private InterstitialAd interstitialAd;
    private NativeAdsManager manager;
    private NativeAdScrollView nativeAdScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.adview_layout_last);
        mContext = AdActivityLast.this;
        // The interstitial is always created, but it is loaded and given a listener only when
        // isActive_adMob is set; otherwise onBackPressed finds it not loaded and just finishes.
        interstitialAd = new InterstitialAd(AdActivityLast.this, APVA_const.FB_INTRESTITIAL_AD_PUB_ID);
        if (APVA_const.isActive_adMob) {
            interstitialAd.loadAd();
            try {
                interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Dismissing the interstitial closes this screen, so back leads to the ad
                        // and then straight out; a new ad is then requested.
                        finish();
                        interstitialAd.loadAd();
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }

                });
            } catch (Exception e) {

            }
        }
        // Asks for up to 5 native ads; the scroll view is built and appended to hscrollContainer
        // only once they arrive, and on error the container keeps whatever the layout gave it.
        manager = new NativeAdsManager(this, APVA_const.FB_NATIVE_PUB_ID, 5);
        manager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                nativeAdScrollView = new NativeAdScrollView(AdActivityLast.this, manager, NativeAdView.Type.HEIGHT_120);
                LinearLayout hscrollContainer = (LinearLayout) findViewById(R.id.hscrollContainer);
                hscrollContainer.addView(nativeAdScrollView);
            }
            @Override
            public void onAdError(AdError adError) {
            }
        });
        manager.loadAds(NativeAd.MediaCacheFlag.ALL);
        // Do animation
        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // The pivot is the view's centre (0.5 of its own size on both axes), and a linear
        // interpolator with a 3000 ms duration and infinite repeat gives one steady full turn
        // every 3 seconds.
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(3000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        findViewById(R.id.img1).startAnimation(rotateAnimation);
        // Must run after the layout is set because it looks up views in it.
        initViews();
    }

    private void initViews() {
        btnNo = (Button) findViewById(R.id.btn_no);
        btnNo.setOnClickListener(this);

        btnYes = (Button) findViewById(R.id.btn_yes);
        btnYes.setOnClickListener(this);

        // The getter hands back the static field itself, so arrAdData and AdData's exit list are
        // now one object.
        arrAdData = AdData.getArrAdDataExit();

        // A non-empty list, for example one filled earlier by MyLocalAdsService, is shown at once;
        // an empty one triggers the network fetch, which calls showAd when it ends.
        if (arrAdData.size() > 0) {
            showAd();
        }
        else {
            new AdDataExitFetch().execute();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_yes:
                // ACTION_MAIN with CATEGORY_HOME brings up the launcher, so Yes leaves the app
                // rather than only closing this screen.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
                finish();
                break;

            case R.id.btn_no:
                // No returns to MainActivity and finishes this exit screen so it is not left on
                // the back stack.
                intent = new Intent(AdActivityLast.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(intent);
                finish();
                break;

            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Shows the interstitial only when it has finished loading; with ads off, or before
        // loading completes, back simply closes the screen.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        } else {
            finish();
        }
    }

    private void callWhenAdNotVisible() {
    }

    private void showAd() {
        // Re-reads the static list because the background fetch may have filled it since
        // initViews.
        arrAdData = AdData.getArrAdDataExit();
        // Stays false when the fetch failed, the reply's success was not 1, or the data array was
        // empty; in that case nothing is bound and the grid stays empty.
        boolean isAdVisible = arrAdData.size() > 0;
        if (isAdVisible) {
            ad_exit_recycle_view = (RecyclerView) findViewById(R.id.ad_inter_recycle_view);
            ad_exit_recycle_view.setHasFixedSize(true);
            // Fixed size and a frozen layout stop the grid from re-running layout or scrolling
            // while frozen.
            ad_exit_recycle_view.setLayoutFrozen(true);
            // Four columns filled row by row: for example, 10 entries give rows of 4, 4 and 2.
            GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            ad_exit_recycle_view.setLayoutManager(layoutManager);
            AdViewAdapter adViewAdapter = new AdViewAdapter(mContext, arrAdData);
            ad_exit_recycle_view.setAdapter(adViewAdapter);
            // The click handler indexes the same arrAdData list the adapter shows, so position
            // maps straight to the tapped entry.
            ItemClickSupport.addTo(ad_exit_recycle_view).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                    gotoAppStore(arrAdData.get(position).getApp_name(), arrAdData.get(position).getPackage_name());
                }
            });
        } else {
            callWhenAdNotVisible();
        }
    }

    private void gotoAppStore(String appname, String packagename) {
        try {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packagename)));
        } catch (ActivityNotFoundException anfe) {
            mContext.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packagename)));
        }
    }

    /**
     * The HTTP call runs in doInBackground off the main thread, and showAd runs in onPostExecute
     * because it touches views, which must happen on the main thread.
     */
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
            showAd();
        }

    }

    /**
     * Binds each AdData entry to a cell inflated from adview_listitem, with the icon URL loaded by
     * Picasso and the app name shown at 12sp.
     */
    public class AdViewAdapter extends RecyclerView.Adapter<AdViewHolderView> {

        ArrayList<AdData> data = new ArrayList<>();
        Context context;
        int layoutResourceId;

        public AdViewAdapter() {
        }

        public AdViewAdapter(Context context, ArrayList<AdData> data) {
            // Keeps the caller's list reference, so it shows whatever the shared exit list holds.
            this.data = data;
            this.context = context;
        }

        @Override
        public AdViewHolderView onCreateViewHolder(ViewGroup parent, int viewType) {

            // attachToRoot is false because RecyclerView adds the cell to its parent itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adview_listitem, parent, false);
            return new AdViewHolderView(v);
        }

        @Override
        public void onBindViewHolder(AdViewHolderView holder, int position) {
            AdData adData = this.data.get(position);
            // Loads with the outer activity's mContext, not the adapter's context field.
            Picasso.with(mContext).load(adData.getApp_icon()).into(holder.appicon);
            holder.appname.setText(adData.getApp_name());
            holder.appname.setTextSize(12);


        }

        @Override
        public int getItemCount() {
            return data.size();
        }


    }

    // This method fetches ad data for the exit popup from the remote URL
    private void getAdDataExit() {
        // Runs on the AsyncTask worker thread. It posts one form field, packagename, and expects a
        // JSON object with an integer "success" and, when that is 1, a "data" array of objects
        // with string keys app_name, package_name and app_icon. Network and JSON errors are caught
        // and dropped, and entries appended before an error stay in the list.
        String adurl = HOST_URL + "getallads.php";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(adurl);

        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair("packagename", APVA_const.APP_PACKAGE));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            // Reads the whole response body as a string before parsing it.
            String result = EntityUtils.toString(response.getEntity());
            Log.i("Response AdPopup: ", "" + result);
            JSONObject oneObject = new JSONObject(result);
            // getInt throws JSONException when the key is missing or not a number, which lands in
            // the catch below and adds nothing.
            success = oneObject.getInt("success");

            if (success == 1) {
                JSONArray dataArray = oneObject.getJSONArray("data");
                // Appends in reply order: a data array of 3 objects adds 3 entries, with the first
                // at grid position 0.
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject eaxhObj = dataArray.getJSONObject(i);
                    String app_name = eaxhObj.getString("app_name");
                    String package_name = eaxhObj.getString("package_name");
                    String app_icon = eaxhObj.getString("app_icon");

                    AdData adData = new AdData();
                    adData.setApp_name(app_name);
                    adData.setPackage_name(package_name);
                    adData.setApp_icon(app_icon);
                    // arrAdData is the object read from AdData in initViews, so this fills
                    // the shared exit list in place. The setter then stores the same reference
                    // again.
                    arrAdData.add(adData);
                    AdData.setArrAdDataExit(arrAdData);

                }

            }
        } catch (ClientProtocolException e) {

        } catch (IOException | JSONException e) {

        }

    }


}
