/*
 * Turns a wall into one opening. handleSelection empties the wall's children and adds a single
 * HOLE connector sized from the wall length and from the level height minus the plan rotation. It
 * then resets the wall and hands back an action selecting the new connector.
 */
package app.tools;

import annotation.PlanCanvas;
import app.action.Action;
import app.collision.Connector;
import app.collision.Connector.Kind;
import app.collision.Bounds;
import app.collision.Level;
import app.collision.Project;
import app.collision.Wall2;

public class CreateHoleAction extends BaseTool
{
	private final Wall2 wall;

	public CreateHoleAction(Wall2 wall)
	{
		this.wall = wall;
	}

	@Override
	public boolean handleSelection(PlanController context, Project project, Level level, PlanCanvas canvas, Action[] action)
	{
		//Replace the wall children
		wall.getChildren().clear();

		//Hole over the full length of the wall
		final Connector frame = new Connector(Bounds.DEFAULT.nextId(), Kind.HOLE, wall, wall.getLength(), 0.0, level.getHeight() - wall.getPlan().getRotation(), 0.0, 2);

		wall.getChildren().add(frame, wall);
		wall.reset();

		// The new action goes out through slot 0 of the array argument, so the caller must pass an
		// array with at least one element.
		action[0] = Action.forConnector(frame, 0.0);

		canvas.requestRedraw(true);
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
		return R.string.action_wall_make_window;
	}
}
