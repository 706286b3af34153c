/*
 * Plain stand-in for the ad-consent SDK's entry point: one consent information per app, and a consent
 * form that is never needed, so the dismissed listener is called at once with no error.
 */
package c.a.a.b;

import android.app.Activity;
import android.content.Context;

public class f {

    public interface DismissedListener {
        void onDismissed(e error);
    }

    private static c_2 information;

    public static c_2 a(Context context) {
        if (information == null) {
            information = new c_2();
        }
        return information;
    }

    public static void a(Activity activity, DismissedListener listener) {
        listener.onDismissed(null);
    }
}
