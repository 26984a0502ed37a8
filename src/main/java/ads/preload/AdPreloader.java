/*
 * Interface of an ad preloader. It can preload a batch of configs or a single config, query
 * availability, loading state and counts by format and string, fetch rewarded, interstitial and
 * native ads, and destroy preloads per format. AdPreloaderStub dispatches incoming binder
 * transactions to these methods.
 */
package ads.preload;

import android.os.Bundle;
import android.os.IInterface;

import com.google.android.gms.ads.internal.client.zzft;
import com.google.android.gms.internal.ads.Ym;
import com.google.android.gms.internal.ads.Zd;
import com.google.android.gms.internal.ads.pq;

import java.util.List;

public interface AdPreloader extends IInterface {
    PreloadedAd getAdInfo(String str);

    pq getInterstitialAd(String str);

    zzft getAdSizeFor(int format, String str);

    pq getRewardedAd(String str);

    Bundle getBundle(int format);

    boolean isAdPreloaded(int format, String str);

    Zd getNativeAd(String str);

    boolean isLoading(String str);

    boolean canPreload(int format, String str);

    boolean isAdAvailable(String str);

    /**
     * When called through the stub, the list holds zzft entries and the Triangulator is null if
     * the caller sent no callback binder.
     */
    void preloadAds(List list, Triangulator triangulator);

    Zd getCachedNativeAd(String str);

    int getAdCount(int format, String str);

    void destroyPreloads(int format);

    void setPreloadOptions(Ym options);

    /**
     * Through the stub, adLoaderBinder is null when no binder was sent, and the result travels
     * back as 1 or 0.
     */
    boolean preloadAd(String str, zzft config, AdLoaderBinder adLoaderBinder);

    PreloadedAd getInterstitialAdOrNull(String str);

    boolean hasAd(String str);
}
