/* Stand-in for the support library's permission check (ContextCompat shape), not served by Maven Central here. */
package b.d.b;

import android.content.Context;
import android.os.Process;

public class a_2 {
    /** Whether the permission is granted to this app: PERMISSION_GRANTED or PERMISSION_DENIED. */
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
