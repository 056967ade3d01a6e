// Stand-in for the Facebook Audience Network ad service (com.facebook.ads); no ad ever loads.
// An empty view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
