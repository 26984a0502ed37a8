/*
 * Client-side proxy that turns AdLoaderBinder calls into binder transactions. Each method obtains
 * a parcel from the base class and writes the string argument first, then any extra object. It
 * then sends the parcel with a fixed transaction code: 1 for registerListener, 2 for stopLoading
 * and 3 for requestAd.
 */
package ads.preload;

import Q0.CkE.ltTlNd;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.ads.internal.client.zze;
import com.google.android.gms.internal.ads.Vc;
import com.google.android.gms.internal.ads.Xc;

public final class AdLoaderBinderProxy extends Vc implements AdLoaderBinder {
    AdLoaderBinderProxy(IBinder iBinder) {
        // The second argument is the interface descriptor handed to the base proxy.
        super(iBinder, ltTlNd.Ihbynat);
    }

    @Override
    public final void requestAd(String str, zze details) {
        Parcel data = a();
        data.writeString(str);
        Xc.c(data, details);
        // The code must match the one the remote side dispatches to requestAd; writing order must
        // match its read order.
        a0(3, data);
    }

    @Override
    public final void registerListener(String str, AdLoadCallback callback) {
        Parcel data = a();
        data.writeString(str);
        Xc.e(data, callback);
        a0(1, data);
    }

    @Override
    public final void stopLoading(String str) {
        Parcel data = a();
        data.writeString(str);
        a0(2, data);
    }
}
