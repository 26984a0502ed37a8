/*
 * Keeps a text label's anchor, angle and length, and draws it on a surface or writes its resolved
 * text to DXF; the render shifts and scales the surface around the label, then undoes both.
 */
package app.export.dxf;

import java.io.IOException;

import app.collision.Level;
import app.collision.Project;
import app.drawing.GraphicsSurface;
import app.label.PlanUtils;
import app.label.StyledLabel;
import annotation.Painter;

/**
 * A text label drawn through a StyledLabel instance and written to DXF as text.
 */
public final class TextLabel implements DxfElement {
	private double anchorX;
	private double anchorY;
	private double totalLength;
	private double angle;
	private final StyledLabel layout = new StyledLabel(PlanUtils.EMPTY_LAYER, false, false, false, null);
	public TextLabel() {
		layout.setStyle(StyledLabel.Style.TRANSPARENT);
	}
	public void clear() {
		layout.resetLayout();
	}
	@Override public boolean writeEntities(DxfWriter writer, Project.LayoutMode mode, Level level) throws IOException {
		String text = layout.resolveText(mode, level);
		// A squared sign becomes a plain 2 in the DXF text, so "m²" is written as "m2".
		text = text.replace('²', '2');
		writer.writeText(text, anchorX, anchorY, angle, layout.getIndex(),
				layout.getPointIndex(0));
		return false;
	}
	public void setText(String text, double x, double y, double length, double scale, int gray) {
		layout.setText(text);
		layout.setPoint(0, gray);
		anchorX = x;
		anchorY = y;
		totalLength = length;
		angle = scale;
	}
	@Override public void render(GraphicsSurface surface, Painter painter) {
		surface.moveOrigin(anchorX, anchorY);
		surface.setScale(angle);
		// The length is truncated to a whole count of at least 1, and spacing is the remainder
		// ratio: 4.5 gives 4 and 1.125, while 0.3 gives 1 and 0.3.
		int off = (int) totalLength;
		if (off < 1) off = 1;
		double d = totalLength / off;
		surface.setSpacing(d);
		layout.setIndex(off);
		layout.renderLabel(surface, painter, null, null);
		// Spacing, scale and origin are undone in reverse order, spacing by its reciprocal, so the
		// surface is left as it was found.
		surface.setSpacing(1 / d);
		surface.setScale(-angle);
		surface.moveOrigin(-anchorX, -anchorY);
		surface.drawSegments(1, false);
	}
}
