/*
 * Drags a wall corner while showing the angles at that corner and at its two neighbouring corners.
 * handleSelection attaches a helper element for the corner. Each onDrag moves that helper, then
 * rebuilds a five-point window of distinct corner positions around the anchor. It also marks
 * corners whose angle is a multiple of 45° with arcs and hands them to the canvas overlay.
 * canStart paints the three degree labels from the same window, while onDragStart and
 * onMoveCancelled reset the canvas tools and refit the view.
 */
package app.tools;

import annotation.AppSettings;
import annotation.Painter;
import annotation.PlanCanvas;
import annotation.Sector;
import annotation.TextLabel;
import annotation.ViewTransform;
import app.action.Action;
import app.collision.Level;
import app.collision.Point;
import app.collision.Project;
import app.collision.WallJoint;
import app.diagram.Element;
import app.diagram.ElementFactory;
import app.drawing.GraphicsSurface;
import app.math.MathUtil;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class AngleTool extends DragAction {
	private final DecimalFormat degreeFormat = Project.LayoutMode.createFormat("#.#");
	/**
	 * Holds five x,y pairs. Slots 0-1 and 2-3 are the two distinct corners before the anchor, 4-5
	 * the anchor, and 6-7 and 8-9 the two corners after it. addArc and drawAngleLabel read a
	 * corner at an even index together with the pairs on either side of it.
	 */
	private final double[] points = new double[10];
	private final TextLabel label = new TextLabel(false);
	/**
	 * Static, so every instance shares one arc list; onDrag clears and refills it before attaching
	 * it to the overlay.
	 */
	private static final List arcs = new ArrayList();
	private Element helper;
	private Element.ChangeLog helperState;
	private final WallJoint anchor;

	private static boolean isNearZero(double value) {
		return Math.abs(value) < 1.0E-6D;
	}

	private void addArc(int index) {
		double prevX = this.points[index - 2];
		double prevY = this.points[index - 1];
		double cornerX = this.points[index];
		double cornerY = this.points[index + 1];
		double nextX = this.points[index + 2];
		double nextY = this.points[index + 3];
		double angle = MathUtil.cosAngle(prevX, prevY, cornerX, cornerY, nextX, nextY);
		// The cosine is clamped to [-1, 1] because rounding can push it slightly outside that
		// range, and Math.acos would then return NaN.
		if (angle > 1.0D) {
			angle = 1.0D;
		}

		if (angle < -1.0D) {
			angle = -1.0D;
		}

		angle = Math.acos(angle);
		// 0.785398... is π/4, so the remainder is near 0 or near π/4 only when the angle is a
		// multiple of 45°. For 90° (π/2) the remainder is 0 and an arc is added; for 60° (π/3) it
		// is π/12, about 0.26, and no arc is added.
		angle %= 0.78539816339744831D;
		if (isNearZero(angle) || isNearZero(0.78539816339744831D - angle)) {
			arcs.add(new Sector(this.points[index], this.points[index + 1], this.points[index - 2], this.points[index - 1], this.points[index + 2], this.points[index + 3]));
		}

	}

	private void drawAngleLabel(int index, ViewTransform transform, GraphicsSurface surface, Painter painter) {
		Point corner = transform.toScreen(this.points[index], this.points[index + 1]);
		double angle = WallJoint.angleBetween(this.points[index - 2], this.points[index - 1], this.points[index], this.points[index + 1], this.points[index + 2], this.points[index + 3]);
		// The direction is the angle of the ray from the corner toward the following point, turned
		// by half the corner angle. The label sits 1.5 text heights out along it and is lowered by
		// half a text height.
		double direction = MathUtil.angleOf(this.points[index + 2] - this.points[index], this.points[index + 3] - this.points[index + 1]) + angle / 2.0D;
		String text = this.degreeFormat.format(Math.toDegrees(angle)) + "°";
		this.label.setText(text);
		double distance = this.label.getTextHeight(surface) * 1.5D;
		double offsetX = Math.cos(direction) * distance;
		double offsetY = Math.sin(direction) * distance;
		double x = corner.x + offsetX;
		double y = corner.y + this.label.getTextHeight(surface) / 2.0F + offsetY;
		// The origin shift is undone right after drawing so that later painting is not offset.
		surface.moveOrigin(x, y);
		this.label.draw(surface, painter, 0);
		surface.moveOrigin(-x, -y);
	}

	private void collectPoints(WallJoint joint, boolean forward, int index) {
		WallJoint last = joint;
		// Caps the walk at twice the corner count, so it ends even when the chain loops back
		// without yielding enough distinct points.
		int remaining = joint.start.getPlan().corners.size() * 2;

		while(remaining-- > 0) {
			if (forward) {
				joint = joint.getNext();
			} else {
				joint = joint.getPrev();
			}

			// Joints within 1e-8 of the last stored one are skipped, so coincident corners do not
			// produce a zero-length side.
			if (MathUtil.length(joint.posX - last.posX, joint.posY - last.posY) > 1.0E-8D) {
				last = joint;
				double[] points = this.points;
				points[index] = joint.posX;
				points[index + 1] = joint.posY;
				index += forward ? 2 : -2;
				// Walking forward from 6 fills 6 and 8 and stops at 10; walking backward from 2
				// fills 2 and 0 and stops at -2.
				if (index >= this.points.length || index < 0) {
					break;
				}
			}
		}

	}

	public AngleTool(WallJoint anchor, Point start) {
		super(start, anchor.posX, anchor.posY);
		this.anchor = anchor;
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public boolean handleSelection(PlanController controller, Project project, Level level, PlanCanvas canvas, Action[] actions) {
		// The helper is created for anchor.end and attached with a fresh change log, which onDrag
		// applies after each move.
		this.helper = ElementFactory.factory.createFrame(this.anchor.end).attach(project, this.helperState = new Element.ChangeLog(), controller.activity);
		this.label.setAnchor(AppSettings.defaultValue);
		return false;
	}

	@Override
	public boolean canStart(GraphicsSurface surface, ViewTransform transform, Painter painter) {
		surface.restore();
		// Labels go on the corners at slots 2, 4 and 6: the previous corner, the anchor and the
		// next corner.
		this.drawAngleLabel(2, transform, surface, painter);
		this.drawAngleLabel(4, transform, surface, painter);
		this.drawAngleLabel(6, transform, surface, painter);
		return false;
	}

	@Override
	public boolean onDragStart(PlanController controller, Project project, Level level, PlanCanvas canvas) {
		canvas.clearTools();
		this.helper.update(level);
		WallJoint match = null;
		boolean found = false;

		// Scans the corners up to the anchor, and match ends as the last corner within 1e-4 of the
		// anchor on both axes. A joint is selected only when the anchor is not in the list, in
		// which case the whole list was scanned.
		for (WallJoint joint : (List<WallJoint>) this.anchor.getLevel().corners) {
			if ((found = joint == this.anchor)) {
				break;
			}

			if (Math.abs(joint.posX - this.anchor.posX) < 1.0E-4D && Math.abs(joint.posY - this.anchor.posY) < 1.0E-4D) {
				match = joint;
			}
		}

		if (!found && match != null) {
			controller.selectAction(Action.forJoint(match, 0.0D), false);
		}

		canvas.fitView(false, true);
		return false;
	}

	@Override
	protected void onMoveCancelled(PlanCanvas canvas) {
		canvas.setTools(MathUtil.wrapSegments(this.anchor.getEnds()));
		canvas.fitView(true, false);
	}

	@Override
	public void onDrag(Project project, Level level, PlanCanvas canvas, double x, double y) {
		// resolvePosition may return null; a fresh origin point is then made only when arcs have
		// to be attached to it.
		Point overlay = this.helper.resolvePosition(x, y, canvas.viewBounds);
		this.helperState.applyChanges(project, level);
		arcs.clear();
		this.points[4] = this.anchor.posX;
		this.points[5] = this.anchor.posY;
		// The anchor is written first, then the two walks fill the slots after and before it; the
		// three arcs need all five pairs.
		this.collectPoints(this.anchor, true, 6);
		this.collectPoints(this.anchor, false, 2);
		this.addArc(2);
		this.addArc(4);
		this.addArc(6);
		if (!arcs.isEmpty()) {
			if (overlay == null) {
				overlay = new Point(0.0D, 0.0D);
			}

			overlay.list = arcs;
		}

		canvas.setOverlay(overlay);
		// Skips the redraw while the view is animating.
		if (!canvas.viewState.isAnimating()) {
			canvas.requestRedraw(false);
		}

	}
}
