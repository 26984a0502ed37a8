package app.view;

import annotation.BoundingBox;
import annotation.Painter;
import annotation.PlanCanvas;

import app.collision.Project;
import app.dimension.Dimension;
import app.dimension.VertexHandle;
import app.drawing.GraphicsSurface;
import app.furniture.ModelItem;

/**
 * The view of the scale calibration: fitted to the sheet (a background image), with the
 * reference line selected so its ends can be picked and dragged. The end being dragged is marked.
 */
public class SelectionView extends AnimatedView {
	/** The end of the reference line that is being dragged. */
	public enum Side {
		LEFT, RIGHT
	}

	private final ModelItem sheet;
	private final Dimension line;
	private Side side;

	public SelectionView(Project project, PlanCanvas canvas, ModelItem sheet, Dimension line, Painter painter) {
		super(canvas, project, painter);
		this.sheet = sheet;
		this.line = line;
		setModel(line);
	}

	public void setSide(Side side) {
		this.side = side;
	}

	public void clearSide() {
		side = null;
	}

	@Override
	public int getPriority() {
		return 1;
	}

	@Override
	public BoundingBox beginFrame(boolean withWallDimensions) {
		return sheet.bounds.isEmpty() ? super.beginFrame(false) : new BoundingBox(sheet.bounds);
	}

	@Override
	protected void drawPlan(GraphicsSurface g) {
		super.drawPlan(g);
		if (side != null) drawSide(g);
	}

	private void drawSide(GraphicsSurface g) {
		VertexHandle end = side == Side.LEFT ? line.markerB : line.markerC;
		if (end == null) return;
		// A ring around the grabbed end, 12 output pixels wide.
		double r = 12.0 / getTransform().scale;
		g.setAlpha(painter.strokeColor(0xFF4CB4DD));
		g.drawSegments(2.0f, true);
		g.drawEllipse(end.getX1(), end.getY1(), r, r, false);
		g.drawSegments(1.0f, true);
	}
}
