// Stand-in for the Facebook Audience Network ad service (com.facebook.ads); no ad ever loads.
// The banner is an empty view.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }

    public void destroy() {
        // No ad ever loads, so there is nothing to release.
    }
}
