/*
 * Ad loading callback whose loads always fail. Each loadAd or loadAds call logs an error saying
 * Google Play services is missing or outdated. It then posts a CallbackFailureRunnable that
 * reports the failure to the owning AdLoaderImpl's listener. The remaining methods report no
 * loader state.
 */
package ads.preload;

import N1.AdsLog;
import N1.MainThread;

import com.google.android.gms.ads.internal.client.zzm;

import java.util.Objects;

final class LightweightErrorCallback extends Measurable {
    final AdLoaderImpl owner;

    LightweightErrorCallback(AdLoaderImpl adLoaderImpl) {
        Objects.requireNonNull(adLoaderImpl);
        this.owner = adLoaderImpl;
    }

    @Override
    public final void loadAd(zzm request) {
        // A single load is treated as a batch of one, so it posts one failure.
        loadAds(request, 1);
    }

    @Override
    public final void loadAds(zzm request, int count) {
        // The count is ignored: loadAds with count 5 still logs once and posts one failure.
        AdsLog.error("This app is using a lightweight version of the Google Mobile Ads SDK that requires the latest Google Play services to be installed, but Google Play services is either missing or out of date.");
        // Posting delivers the listener callback later on the handler's thread, after loadAds has
        // returned.
        MainThread.handler.post(new CallbackFailureRunnable(this));
    }

    @Override
    public final String getMediationAdapterName() {
        // No ad is ever loaded, so there is no adapter name or response label, and isLoading is
        // always false.
        return null;
    }

    @Override
    public final boolean isLoading() {
        return false;
    }

    @Override
    public final String getResponseLabel() {
        return null;
    }
}
