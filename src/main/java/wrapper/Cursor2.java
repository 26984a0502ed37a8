package wrapper;

import android.os.IBinder;

import ipc.RemoteProxy;

/**
 * Proxy of an ObjectWrapper living in another process, as ObjectWrapperStub.asInterface hands it
 * out for a remote binder; it carries no calls of its own.
 */
final class Cursor2 extends RemoteProxy implements ObjectWrapper {
    Cursor2(IBinder binder) {
        super(binder, "com.google.android.gms.dynamic.IObjectWrapper");
    }
}
