// Stand-in for the Facebook Audience Network ad service (com.facebook.ads); no ad ever loads.
// An empty view.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdScrollView extends FrameLayout {
    public NativeAdScrollView(Context context, NativeAdsManager manager, NativeAdView.Type type) {
        super(context);
    }
}
