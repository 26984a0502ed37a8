package app.context;

import app.checks.ParameterChecks;

import android.content.Context;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ContextHolder {
    private volatile Context context;
    private final Set<Camera> listeners = new CopyOnWriteArraySet<>();

    public final void addListener(Camera listener) {
        ParameterChecks.checkParameterNotNull(listener, "listener");
        Context context = this.context;
        if (context != null) {
            listener.onAttach(context);
        }
        this.listeners.add(listener);
    }

    public final void clear() {
        this.context = null;
    }

    public final void attach(Context context) {
        ParameterChecks.checkParameterNotNull(context, "context");
        this.context = context;
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((Camera) it.next()).onAttach(context);
        }
    }

    public final Context getContext() {
        return this.context;
    }

    public final void removeListener(Camera listener) {
        ParameterChecks.checkParameterNotNull(listener, "listener");
        this.listeners.remove(listener);
    }
}
