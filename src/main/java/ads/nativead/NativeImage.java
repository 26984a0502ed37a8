/*
 * Abstract image description: subclasses supply the scale factor, a Drawable, the pixel width and
 * height, and a Uri.
 */
package ads.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public abstract class NativeImage {
    public abstract double getScale();
    public abstract Drawable getIcon();
    public abstract int getWidth();
    public abstract int getHeight();
    public abstract Uri getUri();
}
