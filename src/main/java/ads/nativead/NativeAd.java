package ads.nativead;

/**
 * A loaded native ad, as handed to NativeAdListener.onNativeAdLoaded; its users read nothing of
 * it.
 */
public abstract class NativeAd {
}
