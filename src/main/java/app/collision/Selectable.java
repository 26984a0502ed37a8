package app.collision;

import annotation.ArrowRenderer;
import annotation.ViewTransform;
import app.dimension.Dimension;
import app.util.DoubleList;

import java.util.List;

/**
 * Something on the plan that can be picked and edited: it draws its handles, lists its outline
 * points, offers measuring lines, and has colour slots ({@link Polyline}).
 */
public interface Selectable extends Polyline {

	/**
	 * True when the given item owns this one, so that picking this selects within it.
	 */
	boolean canSelect(Selectable owner);

	/**
	 * Measuring lines shown while the item is selected; may be null.
	 */
	Dimension[] getPrimitives(Project project, Level level);

	/**
	 * Reacts to a change made to the plan.
	 */
	void apply(Level level, ActionType action);

	/**
	 * Adds the item's outline points, as x,y pairs.
	 */
	void collectPoints(Project project, Level level, ViewTransform transform, DoubleList out);

	/**
	 * The handles drawn while the item is selected; may be null.
	 */
	List getDrawables(Project project, Level level, double scale);

	/**
	 * Renderers of the item's length labels; may be null.
	 */
	ArrowRenderer[] getArrowRenderers();

	/**
	 * Changes made to the plan that items are told of.
	 */
	enum ActionType {
		DELETE_FURNITURE,
		CLONE_FURNITURE,
		CLONE_LEVEL,
		SET_COLOR,
		MIRROR,
		MOVE,
		MOVE_FURNITURE,
		MOVE_FURNITURE_EDGE,
		MODIFY_FURNITURE,
		ROTATE_FURNITURE,
		RESIZE,
		DRAG,
		UPDATE,
		HEATMAP_SET_RADIUS
	}

	/**
	 * An item that can be dragged: moveTo places it with the state taken when the drag began.
	 */
	interface PlanListener extends Selectable {
		void moveTo(Object state, double x, double y);
	}
}
