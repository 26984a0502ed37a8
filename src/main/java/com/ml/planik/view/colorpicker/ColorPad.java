package com.ml.planik.view.colorpicker;

/**
 * One touch pad of the colour picker: a low resolution bitmap of the colours its model gives for each point
 * (coordinates 0..1 across the pad), drawn scaled on a {@link PixelSurface}, and a marker for the current value.
 * A radial pad (the hue pad) marks its value with a line from the centre; the others with a cross.
 */
public class ColorPad {

    private final PadModel model;
    private final int resolution;
    private final boolean radial;
    private PixelSurface surface;
    private int bitmapWidth;
    private int bitmapHeight;

    /** Set when the colours of the pad changed (e.g. a new hue for the saturation/value pad). */
    boolean bitmapDirty = true;

    public ColorPad(PadModel model, int resolution, boolean radial) {
        this.model = model;
        this.resolution = Math.max(1, resolution);
        this.radial = radial;
    }

    void setSurface(PixelSurface surface) {
        this.surface = surface;
        bitmapDirty = true;
        surface.invalidate();
    }

    /** Repaints the bitmap when the view size or the colours changed. */
    void updateBitmap(int width, int height) {
        if (surface == null || width <= 0 || height <= 0)
            return;
        int w, h;
        if (width >= height) {
            w = resolution;
            h = Math.max(1, Math.round(resolution * (float) height / width));
        } else {
            h = resolution;
            w = Math.max(1, Math.round(resolution * (float) width / height));
        }
        if (!bitmapDirty && surface.hasBitmap() && w == bitmapWidth && h == bitmapHeight)
            return;
        surface.ensureBitmap(w, h);
        bitmapWidth = w;
        bitmapHeight = h;
        for (int y = 0; y < h; y++) {
            float fy = (y + 0.5f) / h;
            for (int x = 0; x < w; x++) {
                surface.setPixel(x, y, 0xff000000 | model.colorAt((x + 0.5f) / w, fy));
            }
        }
        bitmapDirty = false;
    }

    /** Marker as line segments (x0, y0, x1, y1, ...) in view pixels, for Canvas.drawLines. */
    float[] getMarkerLines(int width, int height) {
        float mx = model.markerX() * width;
        float my = model.markerY() * height;
        if (radial) {
            return new float[]{width / 2f, height / 2f, mx, my};
        }
        return new float[]{0, my, width, my, mx, 0, mx, height};
    }

    /** A touch at view pixel (x, y) of a view of the given size. */
    void onTouch(float x, float y, int width, int height) {
        model.onTouch(clamp(x / width), clamp(y / height));
    }

    /** Redraws the pad (marker and, when dirty, the colours). */
    void refresh() {
        if (surface != null)
            surface.invalidate();
    }

    private static float clamp(float v) {
        return v < 0 ? 0 : (v > 1 ? 1 : v);
    }

    /** Colours and value of a pad; coordinates run 0..1 across the pad. */
    public interface PadModel {
        void onTouch(float x, float y);

        int colorAt(float x, float y);

        float markerX();

        float markerY();
    }

    /** The view a pad paints into. */
    public interface PixelSurface {
        void setPixel(int x, int y, int color);

        void ensureBitmap(int width, int height);

        boolean hasBitmap();

        void invalidate();
    }
}
