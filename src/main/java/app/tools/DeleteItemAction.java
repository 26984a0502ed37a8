/*
 * Deletes a wall opening. The connector is taken off its host shape, and the host and every wall
 * returned by computeSamples are reset. The level is then notified, and the wall layer is
 * invalidated only when the opening's name is not blank.
 */
package app.tools;

import annotation.PlanCanvas;
import app.action.Action;
import app.collision.Connector;
import app.collision.Level;
import app.collision.Project;
import app.collision.Shape;
import app.math.MathUtil;

public final class DeleteItemAction extends BaseTool
{
	private final Connector opening;

	public DeleteItemAction(Connector opening)
	{
		this.opening = opening;
	}

	@Override
	public boolean handleSelection(PlanController ed, Project project, Level level, PlanCanvas canvas, Action[] action)
	{
		opening.getShape().getChildren().remove(opening);
		opening.getShape().reset();

		// The walls from computeSamples are reset as well, in addition to the owning shape reset
		// just above.
		for(final Shape s : opening.computeSamples(project, level).getWalls()) s.reset();

		//Set for delete callbacks
		level.notifyAfterChange(opening, opening);

		//Update the attachment layer if referenced
		if(!MathUtil.isBlank(opening.getName())) level.wallLayer.invalidate();

		ed.selectAction(null, false);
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
		return 2131886221;
	}
}
