/*
 * Plain stand-in for the ad-consent SDK's consent information (a sign-in/ads service is not rebuilt).
 * No consent is ever required here: an update succeeds at once and ads may be requested.
 */
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {

    public static class ConsentStatus {
        public static final int NOT_REQUIRED = 1;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    /** Updates the consent information; the success listener is called at once. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
            OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
        // The parameters and the failure listener are ignored; the SDK answers through one of the
        // listeners only after a network request.
        success.onConsentInfoUpdateSuccess();
    }

    /** Whether ads may be requested. */
    public boolean canRequestAds() {
        return true;
    }

    public int getConsentStatus() {
        return ConsentStatus.NOT_REQUIRED;
    }
}
