/*
 * Removes the room held by this tool from the level when the tool is selected, together with
 * matching entries in the wall layer when the room is tagged, then clears the active action and
 * refreshes the controller.
 */
package app.tools;

import app.collision.Level;
import app.collision.Project;
import app.collision.Room;
import app.action.Action;
import annotation.PlanCanvas;

/**
 Removes a room from the level.
 */
public final class AddItemAction extends BaseTool {

    private final Room item;

    public AddItemAction(Room item) {
        this.item = item;
    }

    @Override
    public boolean handleSelection(PlanController controller, Project project, Level level, PlanCanvas canvas, Action[] actions) {
        level.removeRoom(item);
        // Only a tagged room has wall-layer entries keyed by its name, so untagged rooms skip this
        // cleanup.
        if (item.hasTag())
            level.wallLayer.removeMatching(item.getName());
        // Clearing the selected action makes this a one-shot tool; returning true reports the
        // selection as handled.
        controller.selectAction(null, false);
        controller.onUpdate(true);
        return true;
    }

    @Override
    public int getPriority() {
        return 2131230905;
    }

    @Override
    public int getLayer() {
        return 2131886230;
    }
}
