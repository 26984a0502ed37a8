/*
 * Shared binder plumbing for proxies: newRequest starts a request parcel with the
 * IAdvertisingIdService interface token, and transact sends it and returns the reply for the
 * caller to read and recycle.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected RemoteProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    /**
     * The request is always recycled; the reply is recycled here only when a RuntimeException
     * escapes, such as one that readException rethrows for a remote failure, and is otherwise
     * owned by the caller.
     */
    protected final Parcel transact(int i, Parcel data) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            this.binder.transact(i, data, parcel, 0);
            parcel.readException();
            return parcel;
        } catch (RuntimeException runtimeException) {
            parcel.recycle();
            throw runtimeException;
        } finally {
            data.recycle();
        }
    }

    protected final Parcel newRequest() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(this.descriptor);
        return data;
    }
}
