/*
 * Removes one furniture item from a level and then clears both the controller action and the
 * canvas selection. The static deleteFurniture holds the removal steps, and DeleteUnselectedAction
 * reuses them.
 */
package app.tools;

import annotation.PlanCanvas;
import app.action.Action;
import app.collision.Selectable.ActionType;
import app.collision.Level;
import app.collision.Project;
import app.furniture.Furniture;

public class DeleteFurnitureAction extends BaseTool
{
	private final Furniture furniture;

	public DeleteFurnitureAction(Furniture furniture)
	{
		this.furniture = furniture;
	}

	/**
	 * Runs onRemove, then the parent's addTo, then apply, all with DELETE_FURNITURE in that order;
	 * getParent() must not return null or the call on it throws.
	 */
	public static void deleteFurniture(Furniture furniture, Level level)
	{
		furniture.onRemove(level, ActionType.DELETE_FURNITURE);
		furniture.getParent().addTo(furniture);
		furniture.apply(level, ActionType.DELETE_FURNITURE);
	}

	@Override
	public boolean handleSelection(PlanController ed, Project project, Level level, PlanCanvas canvas, Action[] action)
	{
		//Check state before
		final boolean inLayer = furniture.hasChildMatching();

		deleteFurniture(furniture, level);

		//Add models if needed
		if(inLayer) level.wallLayer.invalidate();

		// Both selections are cleared so neither the controller nor the canvas keeps pointing at
		// the removed item.
		ed.selectAction(null, false);
		canvas.selectItem(null, false);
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
		return R.string.action_item_delete;
	}
}
