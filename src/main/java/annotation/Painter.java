package annotation;

import app.drawing.GraphicsSurface;
import app.drawing.PageLayout;

/**
 * How to paint: the render settings and style handed down every draw call, next to the surface
 * that says where to paint. One painter belongs to one PlanCanvas (the editor, an export, a
 * preview). It fits the view transform, maps colours for the output (colour or black and white),
 * and carries the per-frame state the plan view keeps (focus mode, grid spacing).
 */
public abstract class Painter {
	/** Colour of the box behind texts that need one (dimension labels). */
	public static final int BACKGROUND = 0xFFFFFF;

	private boolean focusMode;
	private double gridSpacing;

	/**
	 * Detail scale of curves and strokes: segments of arcs are laid out for this many output units
	 * per model unit. The screen and previews draw at 1.
	 */
	public double getScale() {
		return 1.0;
	}

	/** Base stroke width, in output units. */
	public float getStrokeWidth() {
		return 1.0f;
	}

	/** Base text size, in output units. */
	public int getTextSize() {
		return 20;
	}

	/** Black and white output: colours turn to grey levels and lines to black. */
	public boolean isMonochrome() {
		return false;
	}

	/** True when labels get a light outline (halo) so they stay readable over the plan. */
	public boolean hasOutline() {
		return !isMonochrome();
	}

	/** Small views (previews, thumbnails) keep their own fit and draw no wall dimensions. */
	public boolean isCompact() {
		return false;
	}

	/** Whether the level below the current one is drawn as a dashed outline. */
	public boolean drawsLowerLevel() {
		return true;
	}

	/** Whether dimensions are drawn and counted in the exported area. */
	public boolean showsDimensions() {
		return true;
	}

	/**
	 * Focus mode of the editor: only the marked polygons are worked on, and their outlines follow
	 * every change.
	 */
	public boolean isFocusMode() {
		return focusMode;
	}

	public void setFocusMode(boolean focusMode) {
		this.focusMode = focusMode;
	}

	/** Grid spacing of the last frame in model units, 0 when no grid was drawn. */
	public double getGridSpacing() {
		return gridSpacing;
	}

	public void setGridSpacing(double spacing) {
		gridSpacing = spacing;
	}

	/** Output offset of the drawing area (the page margin), in output units. */
	public double getOriginX() {
		return 0.0;
	}

	public double getOriginY() {
		return 0.0;
	}

	/** Fraction of the view the content takes when fitted; the rest is margin. */
	protected double getFitRatio() {
		return 0.9;
	}

	/**
	 * The colour of a shape drawn with the given colour. Monochrome output turns it into its grey
	 * level; other painters keep it.
	 */
	public int resolveColor(int color) {
		if (!isMonochrome() || color < 0 && color >= -3) return color;
		int a = color & 0xFF000000;
		int r = (color >> 16) & 0xFF, g = (color >> 8) & 0xFF, b = color & 0xFF;
		int grey = (r * 299 + g * 587 + b * 114) / 1000;
		return a | grey << 16 | grey << 8 | grey;
	}

	/** Colour of a filled area: as resolveColor, but light enough for lines to show on it. */
	public int fillColor(int color) {
		if (!isMonochrome()) return color;
		int grey = resolveColor(color) & 0xFF;
		// Keeps areas light on paper: the grey level is raised into the upper half.
		grey = 128 + grey / 2;
		return (color & 0xFF000000) | grey << 16 | grey << 8 | grey;
	}

	/** Colour of a line: black on monochrome output. */
	public int strokeColor(int color) {
		return isMonochrome() ? color & 0xFF000000 : color;
	}

	/**
	 * The text colour code labels get by default: -2 is black text on a white outline, 0 plain
	 * black.
	 */
	public int getAnchor() {
		return isMonochrome() ? 0 : -2;
	}

	/**
	 * The colour a text with the given colour code is drawn in. Negative codes (-1, -2, -3) are
	 * the outlined styles; monochrome output draws every text plain black.
	 */
	public int getOffset(int code) {
		if (isMonochrome()) return 0;
		return code;
	}

	/**
	 * The scale at which the bounds fit the canvas view.
	 */
	public double fitScale(PlanCanvas canvas, BoundingBox bounds) {
		return fitScale(canvas.view.getWidth(), canvas.view.getHeight(), bounds);
	}

	protected double fitScale(int width, int height, BoundingBox bounds) {
		if (bounds == null || bounds.isEmpty() || width <= 0 || height <= 0) return 1.0;
		double w = Math.max(bounds.getWidth(), 1e-6);
		double h = Math.max(bounds.getHeight(), 1e-6);
		return Math.min(width / w, height / h) * getFitRatio();
	}

	/**
	 * Lays out the transform: the content is centred in the width x height view at the given scale
	 * (a scale of 0 or less fits it), shifted by the offset. The part of the model that is visible
	 * afterwards goes to visible.
	 */
	public void updateTransform(ViewTransform t, int width, int height, double offsetX, double offsetY, BoundingBox content, double scale, BoundingBox visible) {
		if (!(scale > 0)) scale = fitScale(width, height, content);
		scale = t.setScale(scale, true);
		if (content == null || content.isEmpty()) {
			content = new BoundingBox();
			content.include(0, 0);
		}
		t.setup(offsetX + (width - content.getWidth() * scale) / 2 + getOriginX(),
				offsetY + (height - content.getHeight() * scale) / 2 + getOriginY(), width, height, content);
		if (visible != null) {
			visible.reset();
			visible.includePoint(t.toWorld(getOriginX(), getOriginY()));
			visible.includePoint(t.toWorld(getOriginX() + width, getOriginY() + height));
		}
	}

	/**
	 * A straight line in the current colour, dashed when asked.
	 */
	public void drawLine(GraphicsSurface g, double x1, double y1, double x2, double y2, boolean dashed) {
		if (dashed) g.drawSegments(1.0f, true, 4.0f, 4.0f);
		g.fillRect(x1, y1, x2, y2);
		if (dashed) g.drawSegments(1.0f, true);
	}

	/**
	 * The box from (x1, y1) to (x2, y2) that clears the plan behind a text, framed when asked.
	 */
	public void drawSegment(GraphicsSurface g, double x1, double y1, double x2, double y2, boolean framed) {
		g.setAlpha(BACKGROUND);
		g.drawArc(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1), true);
		g.setAlpha(strokeColor(0));
		if (framed) g.drawArc(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1), false);
	}

	/**
	 * Drawn in screen coordinates after the plan, once a frame (page titles, scale notes).
	 */
	public void drawOverlay(GraphicsSurface g, PlanCanvas canvas) {
	}

	/** Called when a frame is complete. */
	public void finishFrame() {
	}

	/**
	 * Export options, from the export style setting (see StyleParser).
	 */
	public static class Options {
		/** Black and white output. */
		public boolean monochrome;
		/** Draw the level below dashed. */
		public boolean lowerLevel = true;
		/** Draw dimensions. */
		public boolean dimensions = true;
		/** Draw the title (project and level name) on pages. */
		public boolean title = true;
		/** Extra margin around the plan, in model units. */
		public double margin;

		public Options() {
		}

		public Options(Options other) {
			if (other == null) return;
			monochrome = other.monochrome;
			lowerLevel = other.lowerLevel;
			dimensions = other.dimensions;
			title = other.title;
			margin = other.margin;
		}

		@Override
		public String toString() {
			return StyleParser.formatStyle(this);
		}
	}

	/**
	 * Reads and writes Options as a comma separated list: "bw" (monochrome), "nolower",
	 * "nodims", "notitle" and "margin=&lt;number&gt;". Unknown entries are skipped.
	 */
	public static final class StyleParser {
		private StyleParser() {
		}

		public static Options parseStyle(String style) {
			Options options = new Options();
			if (style == null) return options;
			for (String entry : style.split(",")) {
				String e = entry.trim();
				if (e.equals("bw")) options.monochrome = true;
				else if (e.equals("nolower")) options.lowerLevel = false;
				else if (e.equals("nodims")) options.dimensions = false;
				else if (e.equals("notitle")) options.title = false;
				else if (e.startsWith("margin=")) {
					try {
						options.margin = Double.parseDouble(e.substring(7));
					} catch (NumberFormatException x) {
						// keeps the default margin
					}
				}
			}
			return options;
		}

		public static String formatStyle(Options options) {
			StringBuilder sb = new StringBuilder();
			if (options.monochrome) sb.append("bw,");
			if (!options.lowerLevel) sb.append("nolower,");
			if (!options.dimensions) sb.append("nodims,");
			if (!options.title) sb.append("notitle,");
			if (options.margin != 0) sb.append("margin=").append(options.margin).append(',');
			if (sb.length() > 0) sb.setLength(sb.length() - 1);
			return sb.toString();
		}
	}

	/**
	 * The editor's painter: colour output on the screen.
	 */
	public static class Settings extends Painter {
	}

	/**
	 * Painter of the small preview images (symbols, doors, labels in the catalog): colour, compact,
	 * fitted with a wide margin.
	 */
	public static class SizingPainter extends Painter {
		@Override
		public boolean isCompact() {
			return true;
		}

		@Override
		public boolean drawsLowerLevel() {
			return false;
		}

		@Override
		protected double getFitRatio() {
			return 1.0;
		}
	}

	/**
	 * Painter of exports at a set detail scale (SVG, sketches), following export Options.
	 */
	public static class ScaledPainter extends Painter {
		private double scale;
		protected final Options options;

		public ScaledPainter(double scale) {
			this(scale, null);
		}

		public ScaledPainter(double scale, Options options) {
			this.scale = scale;
			this.options = options == null ? new Options() : options;
		}

		public void setScale(double scale) {
			this.scale = scale;
		}

		@Override
		public double getScale() {
			return scale > 0 ? scale : 1.0;
		}

		@Override
		public boolean isMonochrome() {
			return options.monochrome;
		}

		@Override
		public boolean isCompact() {
			return true;
		}

		@Override
		public boolean drawsLowerLevel() {
			return options.lowerLevel;
		}

		@Override
		public boolean showsDimensions() {
			return options.dimensions;
		}

		public double getMargin() {
			return options.margin;
		}

		public Options getOptions() {
			return options;
		}
	}

	/**
	 * Painter of PDF pages and prints: draws at a fixed page scale when one is set (the plan at
	 * 1:n, in points per model unit) and writes the scale note under the plan.
	 */
	public static class PdfPainter extends ScaledPainter {
		private PageLayout layout;
		private double pageScale;
		private String scaleLabel;

		public PdfPainter(Options options) {
			super(1.0, options);
		}

		/**
		 * Sets the page and the fixed scale (0: fit the page) with its note ("1 : 100"), or null.
		 */
		public void setPageScale(PageLayout layout, double pageScale, String scaleLabel) {
			this.layout = layout;
			this.pageScale = pageScale;
			this.scaleLabel = scaleLabel;
		}

		public double getPageScale() {
			return pageScale;
		}

		public String getScaleLabel() {
			return scaleLabel;
		}

		@Override
		public double getScale() {
			// pages are drawn at print resolution: finer arcs than on the screen
			return 4.0;
		}

		@Override
		public double fitScale(PlanCanvas canvas, BoundingBox bounds) {
			return pageScale > 0 ? pageScale : super.fitScale(canvas, bounds);
		}

		@Override
		public double getOriginX() {
			return layout == null ? 0 : layout.marginLeft;
		}

		@Override
		public double getOriginY() {
			return layout == null ? 0 : layout.marginTop;
		}

		@Override
		protected double getFitRatio() {
			return 0.95;
		}

		@Override
		public void drawOverlay(GraphicsSurface g, PlanCanvas canvas) {
			if (scaleLabel == null || layout == null || !options.title) return;
			g.setAlpha(strokeColor(0));
			GraphicsSurface.SizeProvider text = g.createFont(scaleLabel, 10);
			g.clearCanvas();
			g.moveOrigin(layout.marginLeft + text.getWidth() / 2, layout.pageHeight - layout.marginBottom / 2.0 + text.getHeight() / 2);
			g.drawSizedElement(text, 0, 0);
			g.restore();
		}
	}

	/**
	 * Painter of the DXF export: lines, no fills.
	 */
	public static class DxfPainter extends Painter {
		@Override
		public boolean isCompact() {
			return true;
		}

		/** Drawn at model scale: one drawing unit per centimetre (DxfWriter turns it into inches for imperial units). */
		@Override
		protected double fitScale(int width, int height, BoundingBox bounds) {
			return 1.0;
		}
	}
}
