/*
 * Wraps the Executor overload of Context.bindService in a static call and returns its result
 * unchanged: true when binding has started.
 */
package app.binding;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import java.util.concurrent.Executor;

public abstract class ServiceBinder {
  public static boolean bindServiceWith(Context context, Intent intent, int i, Executor executor, ServiceConnection serviceConnection) {
    return context.bindService(intent, i, executor, serviceConnection);
  }
}
