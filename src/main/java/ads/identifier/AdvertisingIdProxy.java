/*
 * Client side of the advertising-ID service: each call builds a request with newRequest, sends it
 * with its own fixed code through transact, reads one value from the reply and recycles the reply.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdProxy extends RemoteProxy implements AdvertisingIdInterface {
    /**
     * Package-private, so instances come from AdvertisingIdStub.asInterface.
     */
    AdvertisingIdProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final String getId() throws RemoteException {
        Parcel data = newRequest();
        // The reply holds one string; transact hands the reply to its caller, so it is recycled
        // here after reading.
        Parcel reply = transact(1, data);
        String adIdentifier = reply.readString();
        reply.recycle();
        return adIdentifier;
    }

    @Override
    public final boolean isLimitAdTrackingEnabled() throws RemoteException {
        Parcel data = newRequest();
        Parcel reply = transact(6, data);
        boolean isLimited = ParcelUtils.readBoolean(reply);
        reply.recycle();
        return isLimited;
    }

    @Override
    public final boolean setLimitAdTracking(boolean isLimitAdTrackingEnabled) throws RemoteException {
        Parcel data = newRequest();
        ParcelUtils.writeBoolean(data, isLimitAdTrackingEnabled);
        Parcel reply = transact(2, data);
        boolean result = ParcelUtils.readBoolean(reply);
        reply.recycle();
        return result;
    }
}
