/*
 * Wraps an event payload in HI, or a string in GI, and passes the wrapper to the inherited r1.
 * Both calls are synchronized on this instance.
 */
package com.google.android.gms.internal.ads;

import java.util.Set;

import events.EventPayload;

public final class II extends hH {
    II(Set set) {
        super(set);
    }

    public final synchronized void s1(EventPayload payload) {
        r1(new HI(payload));
    }

    public final synchronized void v(String str) {
        r1(new GI(str));
    }
}
