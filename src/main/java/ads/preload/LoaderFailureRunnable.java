/*
 * Runnable that reports failure code 1 to a ListenerHolder's listener when it runs, doing nothing
 * if no listener is set. A RemoteException from the listener is logged as a warning with the
 * message held in RkZFcjZwAyY.RccrSAyKjODJtZl.
 */
package ads.preload;

import N1.AdsLog;

import android.os.RemoteException;

import androidx.core.graphics.drawable.fx.RkZFcjZwAyY;

import java.util.Objects;

final class LoaderFailureRunnable implements Runnable {
    final ListenerHolder loader;

    LoaderFailureRunnable(ListenerHolder holder) {
        Objects.requireNonNull(holder);
        this.loader = holder;
    }

    @Override
    public final void run() {
        ListenerHolder holder = this.loader;
        // The listener is checked at run time, so it may have been set or cleared after this
        // runnable was created.
        if (holder.getListener() != null) {
            try {
                holder.getListener().onAdFailedToLoad(1);
            } catch (RemoteException e) {
                AdsLog.warn(RkZFcjZwAyY.RccrSAyKjODJtZl, e);
            }
        }
    }
}
