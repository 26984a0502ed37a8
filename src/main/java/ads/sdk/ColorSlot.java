package ads.sdk;

/**
 * Video options of a native-ad request. NativeAdOptions (ads.nativead and
 * com.google.android.gms.ads.nativead) only stores and hands it back; no option is read.
 */
public final class ColorSlot {
}
