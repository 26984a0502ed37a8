/*
 * Shows one ColorPad. The pad fills this view's bitmap through the PixelSurface calls, and onDraw
 * scales that bitmap to the view and draws the pad's marker lines over it. Touches go to the pad
 * with the view size; nothing draws or reacts until setBox attaches a pad.
 */
package com.ml.planik.view.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class PaletteView extends View implements ColorPad.PixelSurface {
    private final Paint bitmapPaint = new Paint();
    private final Paint outlinePaint = new Paint();
    private final Paint innerLinePaint = new Paint();
    private final Rect srcRect = new Rect();
    private final RectF dstRect = new RectF();
    private Bitmap bitmap;
    private ColorPad pad;

    public PaletteView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Filtering smooths the bitmap when it is scaled to the view.
        bitmapPaint.setFilterBitmap(true);

        outlinePaint.setColor(Color.BLACK);
        outlinePaint.setStrokeWidth(6F);
        innerLinePaint.setColor(Color.WHITE);
        innerLinePaint.setStrokeWidth(2F);
    }

    @Override
    public void setPixel(int x, int y, int color) {

        // ensureBitmap must run first, since the bitmap starts null.
        bitmap.setPixel(x, y, color);
    }

    @Override
    public void ensureBitmap(int width, int height) {
        // A new bitmap is made only on first use or a size change; otherwise the old pixels are
        // kept.
        if(bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
    }

    @Override
    public boolean hasBitmap() {
        return bitmap != null;
    }

    @Override
    public void onDraw(Canvas canvas) {

        if(pad == null || canvas == null)
            return;

        final ColorPad padRef = pad;
        final int width = getWidth();
        final int height = getHeight();
        if(width <= 0 || height <= 0)
            return;
        // Lets the pad redraw the bitmap for the current size before it is shown.
        padRef.updateBitmap(width, height);

        if(bitmap != null) {
            srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            dstRect.set(0, 0, width, height);
            canvas.drawBitmap(bitmap, srcRect, dstRect, bitmapPaint);
        }

        float[] lines = padRef.getMarkerLines(width, height);
        // Thick black under thin white keeps the marker visible over light and dark colors.
        canvas.drawLines(lines, outlinePaint);
        canvas.drawLines(lines, innerLinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:
                final int width = getWidth();
                final int height = getHeight();

                final ColorPad ref = pad;
                if (ref != null && width != 0 && height != 0) {
                    ref.onTouch(event.getX(), event.getY(), width, height);
                }
                break;
        }
        // Returning true keeps later move events of the gesture coming to this view; up and other
        // actions are consumed but ignored.
        return true;
    }

    void setBox(final ColorPad box) {
        pad = box;
        // The pad gets this view as its drawing surface.
        pad.setSurface(this);
    }
}
