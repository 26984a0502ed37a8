package com.ml.planik.android.activity.plan;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import app.collision.Level;
import app.collision.Point;
import app.drawing.GraphicsSurface;
import app.furniture.HeatMapPlaceholder;
import app.furniture.HeatmapMarker;
import app.math.MathUtil;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Renders heat maps off the drawing path: each cell of a placeholder's pixel buffer takes the
 * strongest heat of the points that reach it, a point's value falling to nothing at its radius.
 * The pixels are set and the listener told on the main thread.
 */
final class HeatMapRenderer implements app.math.RenderQueue {
	private static final ExecutorService worker = Executors.newSingleThreadExecutor();
	private final Handler main = new Handler(Looper.getMainLooper());
	private final HeatMapPlaceholder.PlaceholderListener listener;

	HeatMapRenderer(HeatMapPlaceholder.PlaceholderListener listener) {
		this.listener = listener;
	}

	@Override
	public void render(final HeatMapPlaceholder placeholder, Level level, final GraphicsSurface.PixelBuffer target) {
		// The plan is read here, on the caller's thread; the worker gets copies only.
		List<?> markers = placeholder.findHeatedFurniture(level);
		final double[] points = new double[markers.size() * 4];
		for (int i = 0; i < markers.size(); i++) {
			HeatmapMarker marker = (HeatmapMarker) markers.get(i);
			Point p = marker.createAnchor().toPoint();
			points[i * 4] = p.x;
			points[i * 4 + 1] = p.y;
			points[i * 4 + 2] = marker.getSize();
			points[i * 4 + 3] = marker.getValue();
		}
		final int columns = target.getWidth(), rows = target.getHeight();
		// the placeholder draws its image mirrored (HeatMapPlaceholder.layoutContent), so the first column is the right edge
		final double right = placeholder.bounds.getMinX() + placeholder.bounds.getWidth(), top = placeholder.bounds.getMinY();
		final double cellWidth = placeholder.bounds.getWidth() / columns, cellHeight = placeholder.bounds.getHeight() / rows;
		worker.execute(new Runnable() {
			@Override
			public void run() {
				final int[] pixels = new int[columns * rows];
				for (int r = 0; r < rows; r++) {
					for (int c = 0; c < columns; c++) {
						double x = right - (c + 0.5) * cellWidth, y = top + (r + 0.5) * cellHeight;
						double heat = 0;
						for (int i = 0; i < points.length; i += 4) {
							double d = MathUtil.distance(x, y, points[i], points[i + 1]);
							if (d < points[i + 2]) {
								heat = Math.max(heat, points[i + 3] * (1 - d / points[i + 2]));
							}
						}
						pixels[r * columns + c] = colorOf(Math.min(1, heat));
					}
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						target.setPixels(pixels);
						listener.onReady(placeholder);
					}
				});
			}
		});
	}

	/** No heat is clear; more heat runs from faint blue through green and yellow to solid red. */
	private static int colorOf(double heat) {
		if (heat <= 0) {
			return Color.TRANSPARENT;
		}
		return Color.HSVToColor((int) Math.round(255 * heat), new float[] { (float) (240 * (1 - heat)), 1f, 1f });
	}
}
