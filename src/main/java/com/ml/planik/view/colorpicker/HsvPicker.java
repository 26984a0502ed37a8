/*
 * Keeps the current hue, saturation and value and drives two ColorPads: a hue pad sampled by angle
 * around its centre, and a saturation/value pad for the current hue. A touch on either pad updates
 * the state, refreshes the pads and reports the new RGB to the SelectionListener, then to the
 * PadBinder. The PadBinder also converts HSV to RGB and attaches the pads to views.
 */
package com.ml.planik.view.colorpicker;

public class HsvPicker {

    private final ColorPad huePad;
    private final ColorPad svPad;

    private float hue;
    private float saturation;
    private float value;

    /**
     * Shared scratch array for every HSV to RGB conversion and for getHsv.
     */
    private final float[] hsvBuffer = new float[3];

    HsvPicker(final PadBinder binder, int padSize, final SelectionListener listener) {

        huePad = new ColorPad(new ColorPad.PadModel() {

            @Override
            public void onTouch(float x, float y) {
                hue = angleOf(x, y);
                // The sv pad's colors depend on hue, so its bitmap must be rebuilt.
                svPad.bitmapDirty = true;
                huePad.refresh();
                svPad.refresh();
                // A near-grey or near-black color would hide the new hue, so saturation is raised
                // to 0.15 below 0.03 and value to 0.15 below 0.15.
                if(saturation < 0.03)
                    saturation = 0.15f;
                if(value < 0.15)
                    value = 0.15f;
                hsvBuffer[0] = hue;
                hsvBuffer[1] = saturation;
                hsvBuffer[2] = value;
                int rgb = binder.toRgb(hsvBuffer);
                listener.onColorSelected(rgb);
                binder.onColorChanged(rgb);
            }

            // Angle from the pad centre in degrees within [0, 360); e.g. (0.5, 0) gives -90° from
            // atan2, shifted to 270.
            private float angleOf(float x, float y) {
                final double dx = x  - 0.5;
                final double dy = y - 0.5;
                final double a = Math.atan2(dy, dx) % (2 * Math.PI);
                return (float)Math.toDegrees(a < 0 ? a + 2 * Math.PI : a);
            }

            @Override
            public int colorAt(float x, float y) {
                hsvBuffer[0] = angleOf(x, y);
                hsvBuffer[1] = 1f;
                hsvBuffer[2] = 1f;

                return binder.toRgb(hsvBuffer);
            }

            @Override
            public float markerX() {
                // By the identities used here, markerX is 0.5 + 0.7071·cos(hue) and markerY is 0.5
                // + 0.7071·sin(hue), the same angle angleOf measures.
                return (float) -Math.sin(Math.toRadians(hue - 90)) * 0.7071f + 0.5f;
            }

            @Override
            public float markerY() {
                return (float) Math.cos(Math.toRadians(hue - 90)) * 0.7071f + 0.5f;
            }
        }, padSize/3, true);

        svPad = new ColorPad(new ColorPad.PadModel() {
            @Override
            public void onTouch(float x, float y) {
                // Top maps to full saturation and left to full value, e.g. a touch at (0.25, 0.1)
                // gives value 0.75 and saturation 0.9.
                saturation = 1 - y;
                value = 1 - x;
                svPad.refresh();
                hsvBuffer[0] = hue;
                hsvBuffer[1] = saturation;
                hsvBuffer[2] = value;
                int rgb = binder.toRgb(hsvBuffer);
                listener.onColorSelected(rgb);
                binder.onColorChanged(rgb);
            }

            @Override
            public int colorAt(float x, float y) {
                hsvBuffer[0] = hue;
                hsvBuffer[1] = 1 - y;
                hsvBuffer[2] = 1 - x;
                return binder.toRgb(hsvBuffer);
            }

            @Override
            public float markerX() {
                return 1 - value;
            }

            @Override
            public float markerY() {
                return 1 - saturation;
            }
        }, padSize*2, false);

        binder.bindPads(huePad, svPad);
    }

    /**
     * Returns the shared buffer itself, which the next conversion overwrites, so copy it if it
     * must be kept.
     */
    float[] getHsv() {
        hsvBuffer[0] = hue;
        hsvBuffer[1] = saturation;
        hsvBuffer[2] = value;
        return hsvBuffer;
    }

    /**
     * Sets state without notifying anyone; only the sv pad is marked dirty, since hue pad colors
     * ignore the state.
     */
    void setHsv(float hue, float s, float v) {
        this.hue = hue;
        this.saturation = s;
        this.value = v;

        huePad.refresh();
        svPad.bitmapDirty = true;
        svPad.refresh();
    }

    public interface SelectionListener {
        void onColorSelected(int rgb);

        void onDismissed();
    }

    interface PadBinder {
        void bindPads(ColorPad huePad, ColorPad svPad);

        int toRgb(float[] hsv);

        void onColorChanged(int color);
    }
}
