/*
 * Implements B_2 and gP0 while ignoring its constructor bytes and every g callback. Any call to l
 * ends with a NullPointerException from throw null.
 */
package com.google.android.gms.internal.ads;

import android.media.MediaFormat;

final class oO0 implements B_2, gP0 {
    oO0(byte[] bytes) {
    }

    @Override
    public final void g(long firstTime, long secondTime, YV0 frameFormat, MediaFormat mediaFormat) {
    }

    @Override
    public final void l(int type, Object payload) {
        throw null;
    }
}
