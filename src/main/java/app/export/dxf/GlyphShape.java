package app.export.dxf;

import java.io.IOException;

import app.collision.Level;
import app.collision.Project;
import app.drawing.GraphicsSurface;
import annotation.Painter;

public final class GlyphShape implements DxfElement {
	private final double originX;
	private final double originY;
	private final double spanX;
	private final double spanY;
	private final float strokeWidth;
	private final float[] dashes;
	private final DxfWriter.LineStyle sink;
	private final int colorIndex;
	/**
	 * @param x origin x
	 * @param y origin y
	 * @param width
	 * @param height
	 * @param coord stroke width; a negative value draws dashed segments
	 * @param style dash pattern
	 * @param cIndex a color index
	 * @param mask line style for DXF output
	 */
	public GlyphShape(double x, double y, double width, double height, double coord,
			float[] style, int cIndex, DxfWriter.LineStyle mask) {
		originX = x;
		originY = y;
		spanX = width;
		spanY = height;
		// The width is narrowed to float, and its sign selects the drawing mode in render.
		strokeWidth = (float) coord;
		dashes = style;
		sink = mask;
		colorIndex = cIndex;
	}
	@Override public boolean writeEntities(DxfWriter writer, Project.LayoutMode mode, Level level) throws IOException {
		// The stroke width goes to DXF with its sign.
		writer.writeStyledLine(GraphicsSurface.LayerKind.SYMBOLS, originX, originY, spanX, spanY, strokeWidth, sink);
		return false;
	}
	@Override public void render(GraphicsSurface surface, Painter painter) {
		float w = strokeWidth;
		// Example: -2 draws dashed segments of width 2. Zero draws a width-1 polyline with the
		// flag set, and a positive width is used as given.
		if (w < 0) surface.drawSegments(-w, true, dashes);
		else if (w == 0) surface.drawPolyline(1, true, false, dashes);
		else surface.drawPolyline(w, false, false, dashes);
		surface.setAlpha(colorIndex);
		surface.fillRect(originX, originY, spanX, spanY);
	}
}
