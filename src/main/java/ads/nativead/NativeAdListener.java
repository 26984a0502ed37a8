/*
 * Single-method callback through which a loaded NativeAd is handed to the listener.
 */
package ads.nativead;

public interface NativeAdListener {
    void onNativeAdLoaded(NativeAd nativeAd);
}
