/* Plain stand-in for the ad-consent SDK's consent form: only its dismissed listener is used. */
package com.google.android.ump;

public class ConsentForm {

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
