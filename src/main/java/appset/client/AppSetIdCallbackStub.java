/*
 * Receiving end of AppSetIdCallback: for transaction code 1 it reads a Status and then a zzc, in
 * the order the sender wrote them, and hands both to onResult.
 */
package appset.client;

import android.os.Parcel;

import com.google.android.gms.appset.zzc;
import com.google.android.gms.common.api.Status;

public abstract class AppSetIdCallbackStub extends CallbackStub implements AppSetIdCallback {
    public AppSetIdCallbackStub() {
        super("com.google.android.gms.appset.internal.IAppSetIdCallback");
    }

    @Override // appset.client.CallbackStub
    protected final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) {
        // Any code other than 1 is declined with false.
        if (i != 1) {
            return false;
        }
        onResult((Status) ParcelHelper.readParcelable(parcel, Status.CREATOR), (zzc) ParcelHelper.readParcelable(parcel, zzc.CREATOR));
        return true;
    }
}
