/*
 * Registers a receiver through the context overload that also takes a permission string, a Handler
 * for callbacks and an int flags value, returning its Intent result.
 */
package app.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

public abstract class ExportedReceiverRegistrar {
    public static Intent register(Context context, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, String str, Handler handler, int i) {
        return context.registerReceiver(broadcastReceiver, intentFilter, str, handler, i);
    }
}
