/*
 * Switches the canvas to a level of the project chosen by index, where a negative index stands for
 * the current level's own index.
 */
package app.tools;

import app.collision.Level;
import app.collision.Project;
import app.action.Action;
import annotation.PlanCanvas;

/**
 * Action used to switch levels.
 */
public final class SelectByIndexAction extends BaseTool {

    private final int index;

    public SelectByIndexAction(int index) {
        this.index = index;
    }

    @Override
    public boolean handleSelection(PlanController controller, Project project, Level level, PlanCanvas canvas, Action[] actions) {
        // Nothing happens when there is no current level and the index is negative, because there
        // is then no index to fall back on; the method still returns true.
        if (level != null || index >= 0) {
            int setIndex = index;
            if (setIndex < 0)
                setIndex = level.getIndex();
            Level target = project.levelAt(setIndex);
            canvas.setLayer(target, true);
            controller.onUpdate(true);
            canvas.requestRedraw(true);
        }
        return true;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public int getPriority() {
        return 2131230905;
    }

    @Override
    public int getLayer() {
        return 2131886253;
    }

    @Override
    public boolean isDraggable(PlanController controller, Project project, Level level, PlanCanvas canvas) {
        // Dragging is offered only when there is more than one level to switch between.
        return project.getLevelCount() > 1;
    }
}
