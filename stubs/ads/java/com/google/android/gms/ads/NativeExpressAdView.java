// Stand-in for the Google Mobile Ads (AdMob) ad service (com.google.android.gms.ads); no ad ever loads.
// An empty view.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressAdView extends FrameLayout {
    public NativeExpressAdView(Context context) {
        super(context);
    }
}
