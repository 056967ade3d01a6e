// Stand-in for the Facebook Audience Network ad service (com.facebook.ads); no ad ever loads.
package com.facebook.ads;

public class AdSettings {
    public static void addTestDevice(String deviceIdHash) {
        // No ad is ever requested, so test devices change nothing.
    }
}
