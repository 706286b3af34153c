/*
 * Plain stand-in for the ad-consent SDK's entry point: one consent information per app, and a consent
 * form that is never needed, so the dismissed listener is called at once with no error.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {

    private static ConsentInformation information;

    /**
     * The context is not used in this stub.
     */
    public static ConsentInformation getConsentInformation(Context context) {
        if (information == null) {
            information = new ConsentInformation();
        }
        return information;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }
}
