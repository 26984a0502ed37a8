package app.export.dxf;

import app.collision.Level;
import app.collision.Project;
import app.drawing.GraphicsSurface;
import annotation.Painter;

/**
 * Sets a stroke with closed flag, width and dash pattern on the surface;
 * writes nothing to DXF.
 */
public class StrokeOp implements DxfElement {
	private final boolean closed;
	private final float width;
	private final float[] dashPattern;
	/**
	 * The dash pattern array is kept as passed, not copied, so later changes to it affect drawing.
	 */
	public StrokeOp(boolean closedPath, float w, float... pattern) {
		closed = closedPath;
		width = w;
		dashPattern = pattern;
	}
	/**
	 * Nothing goes to DXF; this element only sets on-screen stroke state.
	 */
	@Override public boolean writeEntities(DxfWriter writer, Project.LayoutMode mode, Level level) {
		return false;
	}
	@Override public void render(GraphicsSurface surface, Painter painter) {
		surface.drawPolyline(width, closed, false, dashPattern);
	}
}
