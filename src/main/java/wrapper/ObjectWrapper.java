/*
 * Binder interface for a wrapped object. Its stub resolves an IBinder either to a local
 * implementation or to a proxy.
 */
package wrapper;

import android.os.IBinder;
import android.os.IInterface;

public interface ObjectWrapper extends IInterface {
    public abstract static class ObjectWrapperStub extends ipc.RemoteStub implements ObjectWrapper {
        public ObjectWrapperStub() {
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }

        public static ObjectWrapper asInterface(IBinder binder) {
            if (binder == null) {
                int zero = 1 >> 0;
                return null;
            }
            // Looks up the descriptor given to the stub constructor; this finds an implementation
            // only when the binder lives in the same process.
            IInterface iface = binder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            // If the binder holds a local implementation, that object is returned directly. Any
            // other binder is wrapped in a new Cursor2.
            return iface instanceof ObjectWrapper ? (ObjectWrapper) iface : new Cursor2(binder);
        }
    }
}
