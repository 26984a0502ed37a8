/*
 * Deletes every attachment on the level except those that are move-locked or are children of any
 * SymbolGroup attachment. It then invalidates the wall layer, clears both selections and redraws.
 */
package app.tools;

import annotation.PlanCanvas;
import app.action.Action;
import app.collision.Level;
import app.collision.Project;
import app.furniture.Furniture;
import app.furniture.SymbolGroup;
import java.util.HashSet;
import java.util.Set;

public class DeleteUnselectedAction extends BaseTool
{
	@Override
	public boolean handleSelection(PlanController ed, Project project, Level level, PlanCanvas canvas, Action[] ext)
	{
		// A first pass collects the children of each SymbolGroup, so any of them found in the
		// attachment list is skipped by the delete loop below.
		Set<Furniture> protectedItems = new HashSet<>();

		for(final Furniture furniture : level.attachments.getItems())
		{
			if(furniture instanceof SymbolGroup)
			{
				final SymbolGroup group = (SymbolGroup) furniture;
				protectedItems.addAll(group.getChildren());
			}
		}

		// The items are copied to an array first, so the loop does not walk the live collection
		// while deleteFurniture changes the level.
		final Furniture[] attachments = level.attachments.getItems().toArray(Furniture[]::new);

		for(Furniture att : attachments)
		{
			if(att.isMoveLocked()) continue;
			if(protectedItems.contains(att)) continue;
			DeleteFurnitureAction.deleteFurniture(att, level);
		}

		level.wallLayer.invalidate();
		ed.selectAction(null, false);
		canvas.selectItem(null, false);
		canvas.requestRedraw(true);

		return true;
	}
}
