/*
 * Stand-in for androidx.activity.result.contract.ActivityResultContract (not served by Maven Central
 * here), reduced to runtime-permission requests, the only kind the app makes.
 */
package androidx.activity.result.contract;

/**
 * The library's contract builds an Intent and parses a result code and an Intent; this stub works
 * on permission arrays only.
 */
public abstract class ActivityResultContract<I, O> {
    /** The permissions to ask the system for. */
    public abstract String[] permissions(I input);

    /** Turns the system's answer into the contract's result. */
    public abstract O parseResult(String[] permissions, int[] grantResults);
}
