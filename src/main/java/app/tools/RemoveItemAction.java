/*
 * Deletes the wall held by this tool in a fixed order when the tool is selected: the wall leaves
 * its parent's pillar list and the wall layer's caches, loses its children and dependents, and
 * then the level is reset and notified of the change.
 */
package app.tools;

import app.collision.Level;
import app.collision.Project;
import app.collision.Wall;
import app.action.Action;
import annotation.PlanCanvas;

/**
 Deletes a wall.
 */
public final class RemoveItemAction extends BaseTool {

    private final Wall target;

    public RemoveItemAction(Wall target) {
        this.target = target;
    }

    @Override
    public boolean handleSelection(PlanController controller, Project project, Level level, PlanCanvas canvas, Action[] actions) {
        target.getParent().pillars.remove(target);
        level.wallLayer.invalidateFor(target);
        target.getChildren().clear();
        level.dependents.remove(target);
        // The level is reset only after every reference to the wall has been removed, so no part
        // of the rebuild still sees it.
        level.reset();
        // The wall is passed as both arguments of the change notification.
        level.notifyAfterChange(target, target);
        controller.selectAction(null, false);
        return true;
    }

    @Override
    public int getPriority() {
        return 2131230905;
    }

    @Override
    public int getLayer() {
        return 2131886232;
    }
}
