/* Stand-in for androidx.core's ContextCompat permission check, not served by Maven Central here. */
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {
    /** Whether the permission is granted to this app: PERMISSION_GRANTED or PERMISSION_DENIED. */
    public static int checkSelfPermission(Context context, String permission) {
        // A null permission is passed on unchecked here; the library throws for it.
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
