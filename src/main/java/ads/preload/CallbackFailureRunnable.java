/*
 * Runnable that LightweightErrorCallback posts to the main-thread handler. When it runs, it
 * reports failure code 1 to the owning AdLoaderImpl's listener if one is set. A RemoteException
 * from the listener is logged as a warning and not rethrown.
 */
package ads.preload;

import N1.AdsLog;

import android.os.RemoteException;

import java.util.Objects;

final class CallbackFailureRunnable implements Runnable {
    final LightweightErrorCallback callback;

    CallbackFailureRunnable(LightweightErrorCallback lightweightErrorCallback) {
        Objects.requireNonNull(lightweightErrorCallback);
        this.callback = lightweightErrorCallback;
    }

    @Override
    public final void run() {
        AdLoaderImpl adLoaderImpl = this.callback.owner;
        // The listener is read when the runnable executes, so a listener set after the load
        // started is still notified.
        if (adLoaderImpl.getListener() != null) {
            try {
                // The failure code is always 1, whatever request triggered the load.
                adLoaderImpl.getListener().onAdFailedToLoad(1);
            } catch (RemoteException e) {
                AdsLog.warn("Could not notify onAdFailedToLoad event.", e);
            }
        }
    }
}
