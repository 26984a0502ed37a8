/*
 * Pastes the clipboard content at the centre of the visible canvas. A label or furniture item is
 * positioned there and selected. A room is shifted there by an offset and may be zoomed to. A
 * level is swapped in as the canvas layer. isDraggable ties availability to whether the clipboard
 * holds anything.
 */
package app.tools;

import annotation.PlanCanvas;
import app.action.Action;
import app.collision.Selectable.ActionType;
import app.collision.Bounds;
import app.collision.Level;
import app.collision.Point;
import app.collision.Project;
import app.collision.Room;
import app.collision.XmlNode;
import app.dimension.Dimension;
import app.drawing.Resources2;
import app.furniture.Furniture;
import app.label.StyledLabel;

public class ItemClickAction extends BaseTool
{
	@Override
	public boolean handleSelection(PlanController ed, Project project, Level level, PlanCanvas canvas, Action[] action)
	{
		// The view's pixel centre is mapped to plan coordinates. For example, a 1080 by 1920 view
		// gives (540, 960) before the transform.
		final Point center = canvas.getTransform().toWorldShared(canvas.view.getWidth()/2.0, canvas.view.getHeight()/2.0);
		final double x = center.x;
		final double y = center.y;

		XmlNode att = Resources2.clipboard.paste(project, new Bounds.Loader());

		if(att instanceof StyledLabel)
		{
			StyledLabel label = (StyledLabel) att;
			label.setPosition(x, y);
			LabelTool.selectAt(label, level, canvas.getHalfCellPixels());
			ed.selectAction(Action.forLabel(label, level), false);
		}
		else if(att instanceof Furniture)
		{
			Furniture item = (Furniture) att;
			item.setPosition(x, y);
			item.refresh();
			ItemPlacementTool.attach(item, level);

			//Update the item
			item.apply(level, ActionType.CLONE_FURNITURE);

			// The wall layer is invalidated only when the pasted item reports hasChildMatching.
			if(item.hasChildMatching()) level.wallLayer.invalidate();

			ed.selectAction(Action.forFurniture(item, 0.0), false);
		}
		else if(att instanceof Room)
		{
			Room group = (Room) att;

			for(Furniture i : group.furniture)
			{
				//Update the furniture
				i.apply(level, ActionType.CLONE_FURNITURE);
			}

			if(group.hasContent()) level.wallLayer.invalidate();

			//Zoom to the group on a hit
			if(MovePieceTool.placeAt(group, project, level, canvas, x - group.getX3(), y - group.getY3()))
			{
				canvas.zoomToBounds(group.createEditor(project, level), 0.5);
			}

			ed.selectAction(Action.forRoom(group), false);
		}
		else if(att instanceof Level)
		{
			Level newLevel = (Level) att;
			newLevel.setIndex(Integer.MAX_VALUE);

			// Each pasted dimension is reset before the canvas switches to the layer built for the
			// new level, and only after that are the controller updated and the host notified.
			for(Dimension i : newLevel.dimensions) i.reset();

			//Swap level layers
			canvas.setLayer(project.layerFor(newLevel, true), true);

			ed.onUpdate(true);
			ed.notifyHost();

		}

		// Any other node type, or a null paste, matches no instanceof test and only gets this
		// redraw.
		canvas.requestRedraw(true);
		return true;
	}

	@Override
	public int getPriority()
	{
		return 2131230900;
	}

	@Override
	public int getLayer()
	{
		return R.string.action_item_click;
	}

	@Override
	public boolean isDraggable(PlanController ed, Project project, Level level, PlanCanvas canvas)
	{
		return Resources2.clipboard.hasContent();
	}
}
