/*
 * Casts each object it receives to ed and calls S on it, passing the dd held since construction.
 */
package com.google.android.gms.internal.ads;

final class lI implements gH {
    private final dd a;

    lI(dd target) {
        this.a = target;
    }

    @Override
    public final void d(Object obj) {
        ((ed) obj).S(this.a);
    }
}
