// Stand-in for the Google Mobile Ads (AdMob) ad service (com.google.android.gms.ads); no ad ever loads.
// No listener callback is ever made: no caller's flow waits on onAdFailedToLoad.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    /**
     * Always false; in the SDK, true after loading.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
