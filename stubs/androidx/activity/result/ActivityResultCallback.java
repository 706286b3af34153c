/* Stand-in for androidx.activity.result.ActivityResultCallback (not served by Maven Central here). */
package androidx.activity.result;

public interface ActivityResultCallback<O> {
    void onActivityResult(O result);
}
