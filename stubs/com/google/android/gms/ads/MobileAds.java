/* Plain stand-in for the mobile ads SDK (an ad service is not rebuilt): initialisation completes at once. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public interface InitializationListener {
        void onInitializationComplete(Object status);
    }

    public static void initialize(Context context, InitializationListener listener) {
        // Called at once with null here; the SDK calls it later with an initialization status.
        listener.onInitializationComplete(null);
    }
}
