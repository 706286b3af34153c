/* Stand-in for androidx.activity.result.ActivityResultLauncher (not served by Maven Central here). */
package androidx.activity.result;

/**
 * The library's launcher is an abstract class that also has unregister.
 */
public interface ActivityResultLauncher<I> {
    void launch(I input);
}
