/*
 * Stores each string it receives under the key thirdPartyAuthCallerId in the Bundle given at
 * construction. A later call overwrites the earlier value.
 */
package com.google.android.gms.internal.ads;

import android.os.Bundle;

final class Oo0 implements Uo0 {
    private final Bundle a;

    Oo0(Bundle bundle) {
        this.a = bundle;
    }

    @Override
    public final void b(String str) {
        int i = Vo0.e;
        this.a.putString("thirdPartyAuthCallerId", str);
    }
}
