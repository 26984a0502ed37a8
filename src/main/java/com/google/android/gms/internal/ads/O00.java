/*
 * Provider that builds a new L00 on every b() call from two other providers. The first is read
 * through b() and cast to Dependency; the second is read through QD.a().
 */
package com.google.android.gms.internal.ads;

import deps.Dependency;

public final class O00 implements kN0 {
    private final tN0 a;
    private final tN0 b;

    private O00(tN0 firstProvider, tN0 secondProvider) {
        this.a = firstProvider;
        this.b = secondProvider;
    }

    public static O00 a(tN0 firstProvider, tN0 secondProvider) {
        return new O00(firstProvider, secondProvider);
    }

    @Override
    public final Object b() {
        Dependency firstValue = (Dependency) this.a.b();
        // The second provider must actually be a QD instance; any other tN0 fails here with a
        // ClassCastException.
        z90 secondValue = ((QD) this.b).a();
        return new L00(firstValue, secondValue);
    }
}
