package ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base class for local implementations of service interfaces.
 *
 * <p>It verifies the interface descriptor for transactions handled by this
 * stub and hands off to subclass-specific dispatch logic.
 */
public abstract class RemoteStub extends Binder implements IInterface {

    protected RemoteStub(String descriptor) {
        // Lets queryLocalInterface hand back this object for the descriptor, so callers in the
        // same process get it directly.
        attachInterface(this, descriptor);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    /**
     * Handles the transaction after the standard descriptor check passes.
     */
    protected abstract boolean dispatchTransact(int code, Parcel data, Parcel reply, int flags);

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {

        // Codes beyond the developer range are reserved for the system, and
        // they may legitimately arrive without our interface descriptor.
        if (code > 0xFFFFFF) {
            // Reserved codes that the base Binder does not handle fall through to dispatchTransact
            // without a descriptor check.
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            // Throws when the parcel's leading token, as written by newRequestParcel, differs from
            // this stub's descriptor.
            data.enforceInterface(getInterfaceDescriptor());
        }

        return dispatchTransact(code, data, reply, flags);
    }
}
