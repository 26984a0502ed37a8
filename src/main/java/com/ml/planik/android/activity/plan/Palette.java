/*
 * Shows a palette drawn by a PaletteRenderer and passes touch input to it. Each draw wraps the
 * supplied canvas in a DrawingContext that is cached until the canvas changes. Presses and moves
 * ask the renderer whether to redraw, and releases or cancels tell it the touch ended.
 */
package com.ml.planik.android.activity.plan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ml.planik.android.DrawingContext;
import com.ml.planik.view.PaletteRenderer;

import pl.planmieszkania.android.R;

public final class Palette extends View {
	/**
	 * Static, so every Palette instance shares this one Paint.
	 */
	private static final Paint paint = new Paint();
	private final Context context;
	private DrawingContext drawingContext;
	private Canvas drawingCanvas;
	private PaletteRenderer renderer;
	private final int tileSize;
	
	@SuppressLint("NewApi")
	public Palette(Context aContext, AttributeSet attrs) {
		super(aContext, attrs);
		context = aContext;
		tileSize = getResources().getDimensionPixelSize(R.dimen.paletteTile);
		// From API 11, this view is drawn in a software layer rather than with hardware
		// acceleration.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (renderer == null) {
			return;
		}
		if (drawingContext == null || drawingCanvas != canvas) {
			// Rebuilt whenever a draw supplies a different canvas; otherwise the context is
			// reused.
			drawingCanvas = canvas;
			drawingContext = new DrawingContext(paint, canvas, context, null);
		}
		renderer.draw(drawingContext);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking removes the pointer-index bits, so a second finger lifting still matches
		// ACTION_POINTER_UP.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_POINTER_UP:
				renderer.onRelease();
				break;
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// Coordinates are cut to whole pixels, and the view repaints only when the
				// renderer returns true.
				if (renderer.onTouch((int)event.getX(), (int)event.getY())) {
					invalidate();
				}
				break;
		}
		// Every event is consumed, so the gesture's later moves and releases keep arriving after
		// ACTION_DOWN.
		return true;
	}
	
}
