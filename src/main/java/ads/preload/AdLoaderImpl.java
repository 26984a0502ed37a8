/*
 * Ad loader configuration whose only kept setting is the ad listener; every other setter ignores
 * its argument. build and createCallback each return a new LightweightErrorCallback bound to this
 * loader. That callback fails every load and reports the failure through this loader's listener,
 * which it reads via getListener when the failure runs.
 */
package ads.preload;

import com.google.android.gms.ads.formats.AdManagerAdViewOptions;
import com.google.android.gms.ads.formats.PublisherAdViewOptions;
import com.google.android.gms.ads.internal.client.zzr;
import com.google.android.gms.internal.ads.Cl;
import com.google.android.gms.internal.ads.bj;
import com.google.android.gms.internal.ads.ej;
import com.google.android.gms.internal.ads.hj;
import com.google.android.gms.internal.ads.kj;
import com.google.android.gms.internal.ads.oj;
import com.google.android.gms.internal.ads.rj;
import com.google.android.gms.internal.ads.zzbhx;
import com.google.android.gms.internal.ads.zzboi;

public final class AdLoaderImpl extends Sized {
    /**
     * Set by setAdListener and read by CallbackFailureRunnable at failure time; while null, a
     * failed load notifies no one.
     */
    private QuadPainter listener;

    @Override
    public final void addContentAdListener(ej adListener) {
    }

    @Override
    public final void setCustomFormatOptions(Cl handler) {
    }

    /**
     * Returns a fresh callback on each call, like build; several callbacks can share this loader
     * and its one listener.
     */
    public final Constants createCallback() {
        return new LightweightErrorCallback(this);
    }

    /**
     * Package-private so the failure runnable can read the listener when it runs rather than when
     * the callback was built.
     */
    final QuadPainter getListener() {
        return this.listener;
    }

    @Override
    public final void setNativeAdOptions(zzbhx options) {
    }

    @Override
    public final void addUnifiedNativeAdListener(rj adListener) {
    }

    @Override
    public final void addCustomTemplateListeners(String str, kj loadedListener, hj clickListener) {
    }

    @Override
    public final Constants build() {
        // The listener is not captured here, so a setAdListener call made after build still takes
        // effect if it happens before the posted failure runs.
        return new LightweightErrorCallback(this);
    }

    @Override
    public final void setAdListener(QuadPainter quadPainter) {
        this.listener = quadPainter;
    }

    @Override
    public final void addAppInstallAdListener(bj adListener) {
    }

    @Override
    public final void setFormatOptions(zzboi options) {
    }

    @Override
    public final void setAdManagerAdViewOptions(AdManagerAdViewOptions adManagerAdViewOptions) {
    }

    @Override
    public final void addAdViewListener(oj adListener, zzr adSize) {
    }

    @Override
    public final void setPublisherAdViewOptions(PublisherAdViewOptions publisherAdViewOptions) {}

    @Override
    public final void setLoaderExtension(LoaderExtension extension) {}
}
