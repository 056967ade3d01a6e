// Stand-in for the Google Mobile Ads (AdMob) ad service (com.google.android.gms.ads); no ad ever loads.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            // No ad is ever requested, so test devices change nothing.
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
