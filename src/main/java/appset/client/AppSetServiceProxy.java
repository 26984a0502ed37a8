/*
 * Sends the app set ID request as binder transaction 1. After the inherited interface token it
 * writes the request and then the callback as a strong binder, so the service can call back on it
 * later.
 */
package appset.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.appset.zza;

public final class AppSetServiceProxy extends AbstractAppSetBinderProxy implements IInterface {
    AppSetServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.appset.internal.IAppSetService");
    }

    public final void fetchAppSetId(zza request, AppSetIdCallback appSetIdCallback) {
        Parcel parcel = obtainRequestParcel();
        ParcelHelper.writeParcelable(parcel, request);
        ParcelHelper.writeStrongInterface(parcel, appSetIdCallback);
        int i = 6 | 1;
        transact(1, parcel);
    }
}
