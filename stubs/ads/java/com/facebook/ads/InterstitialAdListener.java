// Stand-in for the Facebook Audience Network ad service (com.facebook.ads); no ad ever loads.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
