/*
 * Toggles a room's balcony state. Each selection applies the current open flag to both setBalcony
 * and setIgnoreArea, showing a message only when the ignore-area state actually changes. open is
 * then flipped so the next selection does the reverse and getPriority returns the matching id.
 */
package app.tools;

import annotation.PlanCanvas;
import app.action.Action;
import app.collision.Level;
import app.collision.Project;
import app.collision.Room;

public final class ToggleOpenAction extends BaseTool
{
	private final Room group;
	private boolean open;

	public ToggleOpenAction(Room group, boolean open)
	{
		this.group = group;
		this.open = open;
	}

	@Override
	public boolean handleSelection(PlanController ed, Project project, Level level, PlanCanvas canvas, Action[] action)
	{
		//Notify the user
		if(open && !group.isIgnoreArea()) ed.showMessage(R.string.message_room_is_balcony, false);
		else if(!open && group.isIgnoreArea()) ed.showMessage(R.string.message_room_is_no_balcony, false);

		group.setBalcony(open);
		group.setIgnoreArea(open);

		open = !open;
		canvas.requestRedraw(true);
		return true;
	}

	@Override
	public int getPriority()
	{
		return open ? R.id.balcony : R.id.balcony_disabled;
	}

	@Override
	public int getLayer()
	{
		return R.string.action_room_balcony;
	}
}
