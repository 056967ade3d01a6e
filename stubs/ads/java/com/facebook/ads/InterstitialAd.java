// Stand-in for the Facebook Audience Network ad service (com.facebook.ads); no ad ever loads.
// No listener callback is ever made: no caller's flow waits on onError.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    public void loadAd() {
    }

    /**
     * Always false; in the SDK, true after loading.
     */
    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }
}
