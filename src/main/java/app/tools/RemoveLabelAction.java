/*
 * Removes a dimension line from its level and clears the selected action. Each remaining line is
 * then given updateOnHit with an empty box and the removed line, so any line referring to it can
 * drop that reference.
 */
package app.tools;

import annotation.BoundingBox;
import annotation.PlanCanvas;
import app.action.Action;
import app.collision.Level;
import app.collision.Project;
import app.dimension.Dimension;

public class RemoveLabelAction extends BaseTool
{
	private final Dimension dimensionLine;

	public RemoveLabelAction(Dimension dimensionLine)
	{
		this.dimensionLine = dimensionLine;
	}

	@Override
	public boolean handleSelection(PlanController context, Project project, Level level, PlanCanvas canvas, Action[] action)
	{
		level.dimensions.remove(dimensionLine);

		//Cancel references
		for(Dimension line : level.dimensions)
		{
			line.updateOnHit(BoundingBox.EMPTY, dimensionLine);
		}

		context.selectAction(null, false);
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
		return R.string.action_label_remove;
	}
}
