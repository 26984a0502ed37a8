/*
 * Rotates a furniture piece by dragging around its centre and draws the angle change as a degree
 * label. The constructor records the start angle and the offset between the pointer direction and
 * the piece angle. onDrag turns each pointer position into a new angle without a jump, quantized
 * to 5 degree steps when snapping is on. Static helpers capture and restore the piece's child
 * labels in world coordinates.
 */
package app.tools;

import annotation.AppSettings;
import annotation.Painter;
import annotation.PlanCanvas;
import annotation.TextLabel;
import annotation.ViewTransform;
import app.action.Action;
import app.collision.Selectable.ActionType;
import app.collision.Level;
import app.collision.Point;
import app.collision.Project;
import app.dimension.Dimension;
import app.drawing.GraphicsSurface;
import app.furniture.Furniture;
import app.label.StyledLabel;
import app.math.MathUtil;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class RotateAngleAction extends DragAction
{
	/**
	 * A scratch pair reused by restoreLabels for each mapped point, so no array is allocated per
	 * label.
	 */
	private static final double[] POINT_BUFFER = new double[2];
	private static final double SNAP_STEP = Math.toRadians(5);
	private static final double TWO_PI = 2 * Math.PI;

	private final TextLabel label = new TextLabel(false);
	private final DecimalFormat format = Project.LayoutMode.createFormat("#.#");

	private final Furniture piece;
	private final double startAngle;
	private final double angleOffset;
	private final List savedPoints;

	public RotateAngleAction(Furniture piece, Point start)
	{
		super(start, start.x, start.y);

		this.piece = piece;
		this.startAngle = piece.getAngle();
		// The offset is the pointer direction at press minus the piece angle; subtracting it in
		// onDrag keeps the piece at its start angle until the pointer moves.
		this.angleOffset = MathUtil.angleOf(start.x - piece.getCenterX(), start.y - piece.getCenterY()) - piece.getAngle();

		this.savedPoints = piece.collectChildLists();
	}

	/**
	 * 收集子标签的坐标快照，用于拖拽过程中重置子标签位置
	 */
	public static List snapshotPieces(Furniture item)
	{
		final List labels = new ArrayList<>();

		for(final StyledLabel child : item.getItems())
		{
			final double[] ent = child.getOriginPoint();
			item.transformPoint(ent);

			final double wx = ent[0];
			final double wy = ent[1];

			final double[] h = child.getHandlePosition();
			item.transformPoint(h);

			// Each entry is [origin x, origin y, handle x, handle y, label angle minus item
			// angle], matching the indices restoreLabels reads.
			labels.add(new double[]{wx, wy, h[0], h[1], child.getAngle() - item.getAngle()});
		}

		return labels;
	}

	/**
	 * 根据快照重置子标签位置，返回子标签数量
	 */
	public static int restoreLabels(Furniture piece, List prev)
	{
		// The loop runs over the current label count and reads prev by the same index, so prev
		// needs at least that many entries in the same order or get throws.
		final int n = piece.getItems().size();

		for(int i = 0; i < n; i++)
		{
			final StyledLabel l = piece.getItems().get(i);
			final double[] ent = (double[]) prev.get(i);

			//Set origin position
			POINT_BUFFER[0] = ent[0];
			POINT_BUFFER[1] = ent[1];
			piece.mapPoint(POINT_BUFFER);
			// After mapPoint, the origin is stored relative to the piece centre, and the handle
			// below is stored relative to the label position.
			l.setPosition(POINT_BUFFER[0] - piece.getCenterX(), POINT_BUFFER[1] - piece.getCenterY());

			if(l.getStyle().usesHandles)
			{
				//Set handle position
				POINT_BUFFER[0] = ent[2];
				POINT_BUFFER[1] = ent[3];
				piece.mapPoint(POINT_BUFFER);
				l.handle.setHandleOffset(POINT_BUFFER[0] - piece.getCenterX() - l.getX(), POINT_BUFFER[1] - piece.getCenterY() - l.getY());
			}

			// Primary labels keep their own angle; the others take the piece angle plus their
			// stored relative angle.
			if(!l.isPrimary()) l.setAngle(piece.getAngle() + ent[4]);
		}

		return n;
	}

	public static double snapAngle(double angle)
	{
		final double snapped = quantizeAngle(angle);

		//Use the snapped angle if it is very near
		if(Math.abs(angle - snapped) < 0.001) return snapped;
		return angle;
	}

	/**
	 * 将角度量化到 5° 的倍数
	 */
	public static double quantizeAngle(double angle)
	{
		// Rounds to the nearest step, so 0.1 rad divided by 0.08727 is about 1.15, which rounds to
		// 1 and gives 0.08727. Java's % keeps the sign, so negative angles stay negative.
		return Math.round(angle / SNAP_STEP) * SNAP_STEP % TWO_PI;
	}

	@Override
	public boolean handleSelection(PlanController context, Project project, Level level, PlanCanvas canvas, Action[] action)
	{
		label.setAnchor(AppSettings.defaultValue);
		return false;
	}

	@Override
	public boolean canStart(GraphicsSurface g, ViewTransform trans, Painter draw)
	{
		g.restore();

		//Get correct angle
		double f = -((piece.getAngle() - startAngle) % TWO_PI) + 0.0;

		// A half turn of exactly -π is shown as 180° rather than -180°.
		if(f == -Math.PI) f = Math.PI;

		String text = format.format(Math.toDegrees(f)) + "\u00B0";
		label.setText(text);

		// The label is drawn at the piece centre in screen space, shifted by half its text height
		// in y.
		final double offset = label.getTextHeight(g) * 0.5;
		final Point ent = trans.toScreenShared(piece.getCenterX(), piece.getCenterY());

		g.clearCanvas();
		g.moveOrigin(ent.x, ent.y + offset);
		label.draw(g, draw, 0);

		g.restore();
		return false;
	}

	@Override
	public boolean onDragStart(PlanController context, Project project, Level level, PlanCanvas canvas)
	{
		// ROTATE_FURNITURE is applied once when the drag starts, before any angle change.
		piece.apply(level, ActionType.ROTATE_FURNITURE);
		canvas.requestRedraw(true);
		return true;
	}

	@Override
	public void onDrag(Project project, Level level, PlanCanvas canvas, double px, double py)
	{
		final double a = MathUtil.angleOf(px - piece.getCenterX(), py - piece.getCenterY()) - angleOffset;

		//Rotate the piece
		piece.setAngle(project.isSnapEnabled() ? quantizeAngle(a) : a);

		piece.countMatching(savedPoints);

		//Update dimensions
		for(Dimension line : level.dimensions)
		{
			line.updateOnHit(piece.bounds, piece);
		}

		canvas.requestRedraw(false);
	}

	@Override
	public boolean isModal()
	{
		// Follows the piece's rotate lock.
		return piece.isRotateLocked();
	}
}
