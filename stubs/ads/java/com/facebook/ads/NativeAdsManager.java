// Stand-in for the Facebook Audience Network ad service (com.facebook.ads); no ad ever loads.
// No listener callback is ever made: no caller's flow waits on onAdError.
package com.facebook.ads;

import android.content.Context;

public class NativeAdsManager {
    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
    }

    public void setListener(Listener listener) {
    }

    public void loadAds(NativeAd.MediaCacheFlag mediaCacheFlag) {
    }
}
