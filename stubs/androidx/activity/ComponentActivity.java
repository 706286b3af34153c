/*
 * Stand-in for androidx.activity.ComponentActivity, which Maven Central does not serve here.
 * Only what the app calls: an Activity with registerForActivityResult for runtime permissions.
 */
package androidx.activity;

import android.app.Activity;
import android.util.SparseArray;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;

public class ComponentActivity extends Activity {

    private final SparseArray<Registration<?, ?>> registrations = new SparseArray<>();

    private static final class Registration<I, O> {
        final ActivityResultContract<I, O> contract;
        final ActivityResultCallback<O> callback;

        Registration(ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
            this.contract = contract;
            this.callback = callback;
        }

        void deliver(String[] permissions, int[] grantResults) {
            callback.onActivityResult(contract.parseResult(permissions, grantResults));
        }
    }

    /** The launcher asks this activity for the contract's permissions; the answer goes to callback. */
    public <I, O> ActivityResultLauncher<I> registerForActivityResult(
            ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
        // Request codes count up from 1 in order of registration; the library throws when
        // registering after the activity has started, but this stub never does.
        int requestCode = registrations.size() + 1;
        registrations.put(requestCode, new Registration<>(contract, callback));
        return input -> requestPermissions(contract.permissions(input), requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Registration<?, ?> registration = registrations.get(requestCode);
        if (registration != null) {
            registration.deliver(permissions, grantResults);
        }
    }
}
