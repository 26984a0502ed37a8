/*
 * Base for client-side binder proxies of the app set service. A call runs obtainRequestParcel,
 * which writes the fixed interface token, then the subclass writes its arguments, then transact
 * sends the parcel and waits. Because transact recycles the request parcel, callers must not touch
 * it afterwards.
 */
package appset.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class AbstractAppSetBinderProxy implements IInterface {
    private final IBinder binder;
    private final String interfaceDescriptor = "com.google.android.gms.appset.internal.IAppSetService";

    protected AbstractAppSetBinderProxy(IBinder binder, String str) {
        this.binder = binder;
    }

    protected final void transact(int i, Parcel parcel) {
        try {
            Parcel reply = Parcel.obtain();
            try {
                // The given transaction code with flags 0 is a blocking call that waits for the reply.
                binder.transact(i, parcel, reply, 0);
                // Rethrows any exception the remote side recorded in the reply, so a remote
                // failure surfaces to the caller here.
                reply.readException();
            } finally {
                // Both parcels go back to the pool even when transact or readException throws.
                parcel.recycle();
                reply.recycle();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    protected final Parcel obtainRequestParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(interfaceDescriptor);
        return parcel;
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return binder;
    }

    // Rethrows checked exceptions such as RemoteException without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
