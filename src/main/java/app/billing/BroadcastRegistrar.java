/*
 * Registers a broadcast receiver on the given context with a filter and an int flags value,
 * returning the context's Intent result unchanged.
 */
package app.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class BroadcastRegistrar {
    public static Intent register(Context context, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int i) {
        return context.registerReceiver(broadcastReceiver, intentFilter, i);
    }
}
