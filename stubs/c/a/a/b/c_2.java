/*
 * Plain stand-in for the ad-consent SDK's consent information (a sign-in/ads service is not rebuilt).
 * No consent is ever required here: an update succeeds at once and ads may be requested.
 */
package c.a.a.b;

import android.app.Activity;

public class c_2 {

    /** Consent status: not required. */
    static final int NOT_REQUIRED = 1;

    public interface SuccessListener {
        void onSuccess();
    }

    public interface FailureListener {
        void onFailure(e error);
    }

    /** Updates the consent information; the success listener is called at once. */
    public void a(Activity activity, d_2 parameters, SuccessListener success, FailureListener failure) {
        success.onSuccess();
    }

    /** Whether ads may be requested. */
    public boolean a() {
        return true;
    }

    /** The consent status. */
    public int b() {
        return NOT_REQUIRED;
    }
}
