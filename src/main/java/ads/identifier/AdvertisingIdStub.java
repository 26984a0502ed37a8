/*
 * Server-side base for the advertising-ID service, registered under the descriptor
 * GrQSrpWLMxzMGW.RFofDr, with a helper that turns a binder into a usable interface.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.common.internal.uPd.GrQSrpWLMxzMGW;

import ipc.RemoteStub;

public abstract class AdvertisingIdStub extends RemoteStub implements AdvertisingIdInterface {
    protected AdvertisingIdStub() {
        super(GrQSrpWLMxzMGW.RFofDr);
    }

    public static AdvertisingIdInterface asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        // A binder from the same process yields its local object and skips marshalling; any other
        // binder is wrapped in a proxy.
        IInterface queryLocalInterface = iBinder.queryLocalInterface(GrQSrpWLMxzMGW.RFofDr);
        if (queryLocalInterface instanceof AdvertisingIdInterface) {
            return (AdvertisingIdInterface) queryLocalInterface;
        }
        return new AdvertisingIdProxy(iBinder);
    }

}
