/*
 * Shows a web page in a WebView, together with a Facebook banner ad. onCreate first builds and
 * loads the banner, then loads the page whose address arrives in the "url" extra. When the intent
 * has no extras at all, the WebView is left empty. onDestroy releases the banner.
 */
package valbedor.weather.forecast.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.webkit.WebView;
import android.widget.LinearLayout;

import valbedor.weather.forecast.R;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class Activity_NewsPage extends Activity {

    WebView mWebview;
    private AdView adView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_news);


        // The banner uses the placement id from APVA_const at the 50 dp banner height.
        adView = new AdView(this, APVA_const.FB_BANNER_PUB_ID, AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();



        mWebview = (WebView) findViewById(R.id.newswebview);

        Log.e("Url: ", "Hello");

        Intent intent = getIntent();
        Bundle bd = intent.getExtras();
        // Only a missing extras bundle is checked here; the "url" entry itself is read without a
        // check.
        if (bd != null) {
            String url = (String) bd.get("url");
            Log.e("Url: ", url);
            mWebview.loadUrl(url);
        }


    }

    @Override
    protected void onDestroy() {
        // The banner is released with the screen.
        adView.destroy();
        super.onDestroy();
    }
}
