/*
 * Renders the current plan into an Android bitmap and compresses it as JPEG or PNG to the output
 * stream. The constructor turns the scheme string into either a preset index or explicit pixel
 * dimensions. exportDocument then picks the size and format and sends each attempt through
 * tryRenderBitmap, which calls renderBitmap and turns any thrown error into a failed attempt.
 * renderBitmap builds a new callback and canvas on every call, so one exporter can try several
 * sizes in turn.
 */
package export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.Paint;

import annotation.Painter;

import app.collision.Level;
import app.collision.Project;
import app.drawing.GraphicsSurface;
import app.furniture.Furniture;
import app.helpers.Sized;

import java.io.OutputStream;

public class BitmapExporter extends Exporter {
	/**
	 * Long-side pixel sizes, largest first; a preset index starts here and falls back to later,
	 * smaller entries.
	 */
	private static final int[] presetSizes = new int[] {2048, 1600, 1024, 800, 640, 320};
	private final int width;
	private int height;
	private final int presetIndex;
	private final ImageRenderer.ExportFormat exportFormat;
	private boolean failed;

	public BitmapExporter(final Context context, final OutputStream output, final Project plan, final ImageRenderer.ExportFormat exportFormat, final Painter settings, String scheme) {
		super(context, output, plan, settings);
		this.exportFormat = exportFormat;
		// A single digit is a preset index, e.g. "3" starts at 800. Anything else is "WxH" or just
		// "W", e.g. "1024x768", or "800" with height 0, which is derived from the aspect ratio at
		// export.
		int idx = scheme.length() == 1 && Character.isDigit(scheme.charAt(0)) ? Integer.valueOf(scheme) : -1;
		presetIndex = idx;
		if (presetIndex >= 0) {
			width = 0;
			height = 0;
		} else {
			String[] dims = scheme.split("x");
			width = Integer.valueOf(dims[0]);
			height = dims.length > 1 ? Integer.valueOf(dims[1]).intValue() : 0;
		}
	}
	
	private boolean tryRenderBitmap(int width, int height, CompressFormat format, int quality) {
		try {
			renderBitmap(width, height, format, quality, null, false);
			plan.getCurrentLevel().refreshObjects();
			complete = true;
			return true;
		} catch (Throwable t) {
			failed = true;
		}
		return false;
	}

	@Override
	Exporter exportDocument() {
		boolean landscape = view.getWidth() > view.getHeight();
		failed = false;
		complete = false;
		CompressFormat f = (exportFormat == ImageRenderer.ExportFormat.IMAGE_JPEG ? CompressFormat.JPEG : CompressFormat.PNG);
		int quality = (exportFormat == ImageRenderer.ExportFormat.IMAGE_JPEG ? 85 : 100);
		if (presetIndex >= 0) {
			double aspectRatio = aspectRatio();
			for (int i = presetIndex; i < presetSizes.length; i++) {
				// The long side takes the preset. A landscape plan with aspect 1.5 at 1024 gives
				// 1024x682; a portrait plan with aspect 0.5 gives 512x1024.
				int w = landscape ? presetSizes[i] : (int) (presetSizes[i] * aspectRatio);
				int h = landscape ? (int) (presetSizes[i] / aspectRatio) : presetSizes[i];
				if (tryRenderBitmap(w, h, f, quality)) break;
			}
		} else {
			int h = height;
			if (h == 0) {
				// Height 0 keeps the plan's proportions, e.g. width 800 at aspect 1.6 gives 500.
				h = (int) (width / aspectRatio());
			}
			tryRenderBitmap(width, h, f, quality);
		}
		return this;
	}

	/** Width over height of the plan's bounds; 1 for an empty plan. */
	private double aspectRatio() {
		return view.isEmpty() ? 1.0 : view.padIfDegenerate().getAspectRatio();
	}

	public void renderBitmap(
			final int width, final int height, final CompressFormat format, final int quality, Bitmap[] outputHolder,
			final boolean debug) {
		createCallback(width, height);
		canvas.markFitNeeded();
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		GraphicsSurface c = new Sized(debug ? new Paint() : new Paint(Paint.ANTI_ALIAS_FLAG), new Canvas(b), context, fontSize);
		if (!debug) {
			c.setStrokeWidth(1f);
			c.setAlpha(0xffffff);
			c.drawArc(0d, 0d, width, height, true);
		}
		Level level = canvas.model.getCurrentLevel();
		level.refreshObjects();
		// debugEnabled is a static flag, so it is set only around the paint and then cleared for
		// later renders.
		Furniture.debugEnabled = debug;
		canvas.paint(c);
		Furniture.debugEnabled = false;
		level.refreshObjects();
		if (debug) {
			// Debug output is halved, e.g. 800x600 becomes 400x300, and the full-size bitmap is
			// recycled.
			Bitmap scaled = Bitmap.createScaledBitmap(b, width / 2, height / 2, true);
			b.recycle();
			b = scaled;
		}
		// compressed only when a format is given; handed back instead of
		// recycled when a holder is given
		if (format != null)
			b.compress(format, quality, output);
		if (outputHolder == null) {
			b.recycle();
		} else {
			outputHolder[0] = b;
		}
	}

	/**
	 * True if any attempt in the last exportDocument threw, even if a later, smaller preset then
	 * succeeded.
	 */
	boolean hasFailed() {
		return failed;
	}
	
}
