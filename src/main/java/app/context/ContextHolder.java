/*
 * Keeps the current Context and notifies registered listeners when a Context is attached. attach
 * stores the Context and then calls every listener. addListener calls a new listener at once if a
 * Context is already present, then registers it, so a listener sees the Context whichever of the
 * two calls comes first. clear forgets the Context but keeps the listeners, so a later attach
 * notifies them again.
 */
package app.context;

import androidx.activity.contextaware.OnContextAvailableListener;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ContextHolder {
    private volatile Context context;
    /**
     * The copy-on-write set lets attach iterate while listeners are being added or removed
     * elsewhere, and it ignores a listener that is added twice.
     */
    private final Set<OnContextAvailableListener> listeners = new CopyOnWriteArraySet<>();

    public final void addListener(OnContextAvailableListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        // The field is read once into a local, so the null check and the callback use the same
        // value even if attach or clear runs meanwhile.
        Context context = this.context;
        if (context != null) {
            listener.onContextAvailable(context);
        }
        this.listeners.add(listener);
    }

    public final void clear() {
        this.context = null;
    }

    public final void attach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((OnContextAvailableListener) it.next()).onContextAvailable(context);
        }
    }

    public final Context getContext() {
        return this.context;
    }

    public final void removeListener(OnContextAvailableListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.listeners.remove(listener);
    }
}
