package ipc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;
import androidx.core.os.BuildCompat;

import app.billing.BroadcastRegistrar;

/**
 * Helper that registers dynamic broadcast receivers, passing an export flag on
 * platforms that support one.
 */
public abstract class ReceiverRegistrar extends ContextCompat {

    /**
     * Registers a receiver, choosing the flags for the running platform version.
     */
    public static Intent registerReceiverCompat(
            Context context, BroadcastReceiver receiver, IntentFilter filter) {

        // Only Tiramisu and later take the flag argument; earlier versions use the two-argument
        // call below.
        if (BuildCompat.isAtLeastT()) {
            // The check always holds inside this branch, so 2 is always passed.
            int exporting = BuildCompat.isAtLeastT() ? 2 : 0;
            return BroadcastRegistrar.register(
                    context, receiver, filter, exporting);
        }

        // Older platforms take no flag.
        return context.registerReceiver(receiver, filter);
    }
}
