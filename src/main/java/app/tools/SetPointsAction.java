/*
 * Removes the vertex at a fixed index from a polygon item. PointUtil.toPoint is read before the
 * removal, and when it is not null it is passed with the item to the wall layer's applyMove
 * afterwards.
 */
package app.tools;

import annotation.PlanCanvas;
import app.action.Action;
import app.collision.Level;
import app.collision.PointUtil;
import app.collision.Project;
import app.furniture.PolygonItem;

public class SetPointsAction extends BaseTool
{
	private final int index;
	private final PolygonItem item;

	public SetPointsAction(int index, PolygonItem item)
	{
		this.index = index;
		this.item = item;
	}

	@Override
	public boolean handleSelection(PlanController context, Project project, Level level, PlanCanvas canvas, Action[] action)
	{
		final double[] p = PointUtil.toPoint(item);
		item.removePoint(index);

		//Update the attachment layer if possible
		if(p != null) level.wallLayer.applyMove(item, p);

		// The item stays selected through a fresh furniture action, with true as the second
		// argument, where the delete tools pass null.
		context.selectAction(Action.forFurniture(item, 0.0), true);
		return true;
	}

	@Override
	public int getPriority()
	{
		return R.id.item_placement;
	}

	@Override
	public int getLayer()
	{
		return R.string.action_item_del_point;
	}
}
