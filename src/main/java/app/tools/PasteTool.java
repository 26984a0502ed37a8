/*
 * Adds a new level based on the target level, or on the current level when there is no target. The
 * level is named by AddLevelTool.levelName, then the canvas switches to it, redraws, and the
 * controller is notified.
 */
package app.tools;

import annotation.PlanCanvas;
import app.action.Action;
import app.collision.Bounds;
import app.collision.Level;
import app.collision.Project;

public final class PasteTool extends BaseTool {
    private final Level target;

    public PasteTool(Level target) { this.target = target; }

    @Override
    public boolean handleSelection(PlanController controller, Project project, Level level, PlanCanvas canvas, Action[] carriedReading) {
        Level anchor = target != null ? target : level;
        String name = AddLevelTool.levelName(project, anchor);
        // The level returned by addLevel becomes the canvas layer.
        canvas.setLayer(project.addLevel(
                new Level(anchor, anchor.building, name, Bounds.DEFAULT), true), true);
        canvas.requestRedraw(true);
        controller.onUpdate(true);
        return true;
    }

    @Override public boolean isSelectable() { return true; }
    @Override public int getPriority() { return R.drawable.ic_devices_other; }
    @Override public int getLayer() { return R.string.objectCopy; }
}
