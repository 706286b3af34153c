/* Stand-in for androidx.activity.result.contract.ActivityResultContracts (not served by Maven Central here). */
package androidx.activity.result.contract;

import android.content.pm.PackageManager;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ActivityResultContracts {

    /** Asks for several permissions; the result maps each permission to whether it was granted. */
    public static final class RequestMultiplePermissions
            extends ActivityResultContract<String[], Map<String, Boolean>> {
        /**
         * This stub always asks the system, while the library returns at once when every
         * permission is already granted.
         */
        @Override
        public String[] permissions(String[] input) {
            return input;
        }

        @Override
        public Map<String, Boolean> parseResult(String[] permissions, int[] grantResults) {
            Map<String, Boolean> result = new LinkedHashMap<>();
            for (int i = 0; i < permissions.length; i++) {
                result.put(permissions[i], i < grantResults.length
                        && grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }
            return result;
        }
    }
}
