/*
 * Extends qm with methods that take a string, an Hl listener or nothing, plus methods returning a
 * boolean and an rm.
 */
package com.google.android.gms.internal.ads;

public interface Il extends qm {
    void O(String str);

    void X(String str);

    void c1(Hl listener);

    void h();

    boolean i();

    rm j();

    void s(String str);
}
