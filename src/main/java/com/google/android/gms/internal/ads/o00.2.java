/*
 * Provider that builds a new n00 on each b() call from nine other providers. Eight of them are
 * read through b() and cast to the type n00 expects. The version-info provider is instead cast to
 * Gw and read through Gw.a(), so it must be a Gw instance.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;

import com.google.android.gms.ads.internal.client.zzr;
import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;

public final class o00 implements kN0 {
    private final tN0 a;
    private final tN0 b;
    private final tN0 c;
    private final tN0 d;
    private final tN0 e;
    private final tN0 f;
    private final tN0 g;
    private final tN0 h;
    private final tN0 i;

    /**
     * Each field stores one provider, in the same order as the arguments to n00's constructor in
     * b().
     */
    private o00(tN0 contextProvider, tN0 requestParcelProvider, tN0 adStringProvider, tN0 adSizeProvider, tN0 settingsProvider, tN0 adRequestProvider, tN0 versionInfoProvider, tN0 eventProvider, tN0 webViewProvider) {
        this.a = contextProvider;
        this.b = requestParcelProvider;
        this.c = adStringProvider;
        this.d = adSizeProvider;
        this.e = settingsProvider;
        this.f = adRequestProvider;
        this.g = versionInfoProvider;
        this.h = eventProvider;
        this.i = webViewProvider;
    }

    public static o00 a(tN0 contextProvider, tN0 requestParcelProvider, tN0 adStringProvider, tN0 adSizeProvider, tN0 settingsProvider, tN0 adRequestProvider, tN0 versionInfoProvider, tN0 eventProvider, tN0 webViewProvider) {
        return new o00(contextProvider, requestParcelProvider, adStringProvider, adSizeProvider, settingsProvider, adRequestProvider, versionInfoProvider, eventProvider, webViewProvider);
    }

    @Override
    public final Object b() {
        // Every b() call asks each provider again, so whether values are shared or fresh depends
        // on those providers.
        Context context = (Context) this.a.b();
        zzr requestParcel = (zzr) this.b.b();
        String str = (String) this.c.b();
        h80 adSize = (h80) this.d.b();
        e00 settings = (e00) this.e.b();
        I80 adRequest = (I80) this.f.b();
        // Unlike the others, this provider is not read through b(); passing any tN0 that is not a
        // Gw makes this cast throw ClassCastException.
        VersionInfoParcel versionInfo = ((Gw) this.g).a();
        eb event = (eb) this.h.b();
        UP up = (UP) this.i.b();
        // The argument order here must match n00's constructor; swapping two arguments of the same
        // type would compile but pass the wrong values.
        return new n00(context, requestParcel, str, adSize, settings, adRequest, versionInfo, event, up);
    }
}
