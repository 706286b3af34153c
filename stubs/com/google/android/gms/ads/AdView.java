/*
 * Plain stand-in for the mobile ads SDK's banner view (an ad service is not rebuilt): an empty view
 * group that takes the calls the app makes and shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Fetches nothing and calls no listener, unlike the SDK, which loads a banner.
     */
    public void loadAd(AdRequest request) {
    }

    public void destroy() {
    }
}
