package ads.sdk;

/**
 * Media (image or video) of a native ad, as handed to ads.nativead.MediaView; MediaView reads
 * nothing of it.
 */
public interface MediaContent {
}
