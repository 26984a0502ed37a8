/*
 * FrameLayout subclass built from a Context alone, exposing setters for media content and for the
 * image scale type.
 */
package ads.nativead;

import ads.sdk.MediaContent;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public void setMediaContent(MediaContent mediaContent) {

    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {

    }
}
