package app.export.dxf;

import app.math.ContourBase;

import java.io.IOException;

import app.collision.HatchStyle;
import app.collision.Level;
import app.collision.Project;
import app.drawing.GraphicsSurface;
import annotation.Painter;
import app.util.DoubleList;
import app.util.IdSet;

/**
 * A path built from move, line and curve segments that is drawn onto a
 * surface or written to DXF as polylines.
 */
public final class OutlinePath implements DxfElement, ContourBase.Listener {
	private String styleName;
	public GraphicsSurface.PathBuilder output;
	private String textureName;
	private HatchStyle fillPattern;
	private double patternOffset;
	private final PathBuffer buffer = new PathBuffer();
	private boolean needsReset = true;
	private boolean firstPoint = true;
	private final GraphicsSurface.LayerKind layer;
	private DxfWriter.LineStyle geometrySink;
	/**
	 * This path is filled as opposed to being stroked.
	 */
	public boolean filled;
	private final int colorIndex;
	private final boolean useFixedColor;
	/**
	 * Constructs a path with the specified color index, filled flag and layer.
	 *
	 * @param cIndex a color index
	 * @param fillMode whether the path is filled
	 * @param layerCode the layer used for DXF output
	 */
	public OutlinePath(GraphicsSurface surface, int cIndex, boolean fillMode, GraphicsSurface.LayerKind layerCode) {
		this(surface, cIndex, fillMode, layerCode, false);
	}
	/**
	 * Constructs a path with the specified color index, filled flag and layer.
	 *
	 * @param cIndex a color index
	 * @param fillMode whether the path is filled
	 * @param layer the layer used for DXF output
	 * @param fixed if the color index is used as is
	 */
	public OutlinePath(GraphicsSurface surface, int cIndex, boolean fillMode, GraphicsSurface.LayerKind layer, boolean fixed) {
		this.layer = layer;
		filled = fillMode;
		colorIndex = cIndex;
		useFixedColor = fixed;
		updateSource(surface);
	}
	/**
	 * Past the last breakpoint this returns Integer.MAX_VALUE, which no point index or its
	 * negation matches, so no further split happens.
	 */
	private int breakpointAt(int i) {
		return i >= buffer.commands.size() ? Integer.MAX_VALUE : buffer.commands.get(i);
	}
	/**
	 * When the surface name still matches, the existing surface path is kept and only reset.
	 * Otherwise a new path is taken or the path is dropped, and the buffered points and breakpoints are cleared.
	 * Either way the next point starts a new subpath.
	 */
	private void updateSource(GraphicsSurface surface) {
		if (output == null || surface == null || !surface.getName().equals(styleName)) {
			if (output == null && surface == null) buffer.points.clear();
			else if (surface == null) {
				output = null;
				buffer.points.clear();
				styleName = null;
			} else {
				output = surface.getPath();
				buffer.points.clear();
				styleName = surface.getName();
			}
			buffer.commands.clear();
		} else output.reset();
		needsReset = true;
		firstPoint = true;
	}
	/**
	 * The first point after a reset or close becomes a moveTo. Clearing needsReset here is what
	 * later lets matchesSource report a match.
	 */
	@Override public boolean lineTo(double x, double y) {
		if (firstPoint) {
			if (output != null) output.moveTo(x, y);
			firstPoint = false;
		} else if (output != null) output.lineTo(x, y);
		needsReset = false;
		// The return value tells whether a surface path received the segment.
		return output != null;
	}
	@Override public boolean writeEntities(DxfWriter writer, Project.LayoutMode mode, Level level) throws IOException {
		// Mode and level are ignored. The line style comes from setGeometrySink and is null until
		// that has been called.
		return flushSegments(writer, geometrySink);
	}
	@Override public boolean quadTo(double cx, double cy, double x, double y) {
		if (output != null) output.quadTo(cx, cy, x, y);
		return output != null;
	}
	@Override public void render(GraphicsSurface surface, Painter painter) {
		// With useFixedColor the color index goes to setAlpha unchanged; otherwise the painter
		// maps it as a fill or stroke color.
		surface.setAlpha(useFixedColor ? colorIndex
				: filled ? painter.fillColor(colorIndex) : painter.strokeColor(colorIndex));
		if (filled) {
			HatchStyle hc = fillPattern;
			// A pattern takes precedence over any texture name, and a pattern whose filled flag is
			// false draws nothing.
			if (hc != null) {
				if (hc.filled) {
					if (hc.bordered) {
						// The bordered marker is cleared right after the fill so it does not carry
						// over to later drawing.
						surface.placeMarker(surface.createSymbolMarker(hc.imageFile, colorIndex),
								patternOffset);
						surface.applyPath(output);
						surface.placeMarker(null, 1);
					} else surface.applyPath(output);
				}
			} else {
				String texture = textureName;
				if (texture != null) {
					surface.placeMarker(surface.createMarker(texture), 1);
					surface.applyPath(output);
					surface.placeMarker(null, 1);
				} else surface.applyPath(output);
			}
		} else surface.setPath(output);
	}
	@Override public boolean cubicTo(double cx, double cy, double sx, double sy,
			double x, double y) {
		if (output != null) output.cubicTo(cx, cy, sx, sy, x, y);
		return output != null;
	}
	public void moveTo(double x, double y) {
		buffer.moveTo(x, y, this);
	}
	/**
	 * Quad-to.
	 *
	 * @param cx control point x
	 * @param cy control point y
	 * @param x endpoint x
	 * @param y endpoint y
	 */
	public final void addQuad(double cx, double cy, double x, double y) {
		buffer.quadTo(cx, cy, x, y, this);
	}
	/**
	 * Adds a conic arc.
	 * @param cx control point x
	 * @param cy control point y
	 * @param x endpoint x
	 * @param y endpoint y
	 * @param w weight
	 */
	public final void addConic(double cx, double cy, double x, double y, double w) {
		buffer.conicTo(cx, cy, x, y, w, this);
	}
	/**
	 * Adds a cubic.
	 * @param cx control point x
	 * @param cy control point y
	 * @param sx control point x
	 * @param sy control point y
	 * @param x endpoint x
	 * @param y endpoint y
	 */
	public final void addCubic(double cx, double cy, double sx, double sy, double x, double y) {
		buffer.cubicTo(cx, cy, sx, sy, x, y, this);
	}
	public void reset() {
		if (output != null) output.reset();
		buffer.points.clear();
		buffer.commands.clear();
		needsReset = true;
		firstPoint = true;
	}
	/**
	 * The close is recorded in the buffer only when there is no surface path, so only those closes
	 * become closed DXF polylines.
	 */
	public void close() {
		if (output != null) output.close();
		else buffer.trimTail();
		firstPoint = true;
	}
	public void addPoint(double x, double y) {
		buffer.lineTo(x, y, this);
	}
	public void addArcSegment(double cx, double cy, double sx, double sy,
			double startAngle, double sweepAngle, double xaxis) {
		buffer.arcTo(cx, cy, sx, sy, startAngle, sweepAngle, xaxis, this);
	}
	public void setWidth(double w) {
		buffer.setWidth(w, this);
	}
	/**
	 * Writes the buffered points as polylines; nothing is written for filled paths.
	 *
	 * @param writer the writer
	 * @param style the line style
	 * @return true
	 * @throws IOException on output error
	 */
	public boolean flushSegments(DxfWriter writer, DxfWriter.LineStyle style) throws IOException {
		// Filled paths produce no DXF entities but still return true.
		if (filled) return true;
		DoubleList elements = new DoubleList();
		// Breakpoints are consumed in order and must appear in the same order as the points they
		// mark. An entry lower than the current index is never matched, and it blocks every later
		// entry.
		int j, nextNode = breakpointAt(0), indexPlus1 = 1;
		for (int i = 0; i < buffer.points.size(); i += 2) {
			elements.add(buffer.points.get(i));
			elements.add(buffer.points.get(i + 1));
			// a negated breakpoint ends a closed subpath
			if (-nextNode == i) {
				writer.writePolyline(layer, elements, true, -1, style);
				elements.clear();
			}
			// A positive breakpoint only advances to the next entry without splitting the
			// polyline.
			if (nextNode == i || -nextNode == i) {
				j = indexPlus1++;
				nextNode = breakpointAt(j);
			}
		}
		// Points after the last closing breakpoint form one open polyline.
		if (!elements.isEmpty()) writer.writePolyline(layer, elements, false, -1, style);
		return true;
	}
	/**
	 * Returns true if this path was created with the same source, also
	 * updating the source if changed.
	 *
	 * @param surface
	 * @return true if matching
	 */
	public boolean matchesSource(GraphicsSurface surface) {
		// A path that has not received a point since its last reset never matches, even for the
		// same surface. On a mismatch the source is updated and the geometry reset, so the caller
		// must rebuild the path.
		boolean match = !needsReset && (output == null && surface == null
				|| output != null && surface != null && surface.getName().equals(styleName));
		if (!match) updateSource(surface);
		return match;
	}
	public void setGeometrySink(DxfWriter.LineStyle style) {
		geometrySink = style;
	}
	public void setPattern(HatchStyle hc, double offset) {
		fillPattern = hc;
		patternOffset = offset;
	}
	public void setTextureName(String marker) {
		textureName = marker;
	}
	public void setOffset(double dx, double dy) {
		buffer.setOffset(dx, dy);
	}
	private static final class PathBuffer extends ContourBase {
		private final DoubleList points = new DoubleList();
		private final IdSet commands = new IdSet();
		/** Marks the current subpath as closed by storing the negated index of its last point. */
		private void trimTail() {
			// Example: with three points the list holds six values and -4 is stored, which matches
			// i = 4 in flushSegments.
			commands.add(-(points.size() - 2));
		}
		/**
		 * Requires at least one buffered point.
		 */
		@Override protected double getLastX() {
			return points.get(points.size() - 2);
		}
		@Override protected double getLastY() {
			return points.get(points.size() - 1);
		}
		@Override protected void addPoint(double x, double y) {
			points.add(x);
			points.add(y);
		}
	}
}
