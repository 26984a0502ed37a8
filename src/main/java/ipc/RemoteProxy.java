package ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base class for service proxies that talk to a remote implementation via a
 * raw binder handle.
 *
 * <p>Subclasses supply the binder and its interface descriptor token; this
 * provides the common transaction plumbing used by subclasses.
 */
public abstract class RemoteProxy implements IInterface {

    private final IBinder binder;
    private final String descriptor;

    protected RemoteProxy(IBinder remote, String descriptor) {
        this.binder = remote;
        this.descriptor = descriptor;
    }

    /**
     * Performs a synchronous transaction and checks for a remote exception.
     */
    protected final void transactAndCheck(int code, Parcel request) throws RemoteException {
        // The reply parcel is obtained here, and the finally block recycles it together with the
        // caller's request, so the caller must not reuse or recycle the request after this call.
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(code, request, reply, 0);
            // Rethrows any exception the remote side wrote into the reply; without this a remote
            // failure would return as if it had succeeded.
            reply.readException();
        } finally {
            request.recycle();
            reply.recycle();
        }
    }

    /**
     * Begins a new request parcel pre-populated with the interface token.
     */
    protected final Parcel newRequestParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    /**
     * Fires a transaction without waiting for a reply. The given transaction
     * code is sent; a {@link RemoteException} is rethrown unchecked.
     */
    protected final void transactOneway(int code, Parcel request) {
        try {
            try {
                // Flag 1 is Binder's one-way flag: no reply parcel is passed and the call does not
                // wait for the remote side.
                binder.transact(code, request, null, 1);
            } finally {
                request.recycle();
            }
        } catch (Throwable thrown) {
            // A checked RemoteException from transact reaches callers unchanged, although this
            // method declares none.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates as is; the return type
        // lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
