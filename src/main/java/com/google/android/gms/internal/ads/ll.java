/*
 * Binder proxy for the IAdapterInitializationCallback descriptor. c() sends transaction code 2
 * with the parcel obtained from a(), and s() sends code 3 after writing its string into that
 * parcel.
 */
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.Parcel;

public final class ll extends Vc implements nl {
    ll(IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.initialization.IAdapterInitializationCallback");
    }

    @Override
    public final void c() {
        a0(2, a());
    }

    @Override
    public final void s(String str) {
        Parcel parcel = a();
        parcel.writeString(str);
        a0(3, parcel);
    }
}
