// Stand-in for the Facebook Audience Network ad service (com.facebook.ads); no ad ever loads.
// No listener callback is ever made, so the ad content getters return null.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {
    public static class Image {
    }

    public enum MediaCacheFlag {
        ALL
    }

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd() {
    }

    /**
     * Always false; in the SDK, true after loading.
     */
    public boolean isAdLoaded() {
        return false;
    }

    public void unregisterView() {
    }

    public void destroy() {
        // No ad ever loads, so there is nothing to release.
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        // There is never an ad image to show.
    }
}
