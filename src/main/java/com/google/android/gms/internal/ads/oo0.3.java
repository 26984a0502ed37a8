/*
 * Base for the ILmdOverlayService descriptor. J5 turns a binder into a po0 and returns null when
 * the binder is null.
 */
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;

public abstract class oo0 extends Wc implements po0 {
    public static po0 J5(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // A same-process implementation is returned directly; otherwise the binder is wrapped in
        // an no0 proxy.
        IInterface localInterface = binder.queryLocalInterface("com.google.android.play.core.lmd.protocol.ILmdOverlayService");
        if (localInterface instanceof po0) {
            return (po0) localInterface;
        }
        return new no0(binder);
    }

    protected oo0() {
        super(null);
    }
}
