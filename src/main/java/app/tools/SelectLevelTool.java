/*
 * Switches the canvas to the next or previous level from a given index, or from the current level
 * when the index is negative, then notifies the controller and redraws. isDraggable reports false
 * when there are no levels or when the start level is already last (next) or first (previous).
 */
package app.tools;

import annotation.PlanCanvas;
import app.action.Action;
import app.collision.Level;
import app.collision.Project;

import java.util.List;

public final class SelectLevelTool extends BaseTool {
    private final int levelIndex;
    private final boolean isNext;
    public SelectLevelTool(int levelIndex, boolean isNext) {
        this.levelIndex = levelIndex;
        this.isNext = isNext;
    }
    @Override
    public boolean handleSelection(PlanController controller, Project project, Level level,
        PlanCanvas canvas, Action[] carriedReading) {
        // A negative levelIndex means the move is relative to the current level's index.
        int index = levelIndex;
        canvas.setLayer(project.levelAtIndex(index < 0 ? level.getIndex() : index, isNext),
                false);
        controller.onUpdate(true);
        canvas.requestRedraw(true);
        return true;
    }

    @Override public boolean isSelectable() { return true; }
    @Override public int getPriority() {
        return isNext ? R.drawable.ic_navigation_down : R.drawable.ic_navigation_up;
    }
    @Override public int getLayer() {
        return isNext ? R.string.moveDown : R.string.moveUp;
    }

    @Override
    public boolean isDraggable(PlanController controller, Project project, Level level,
                               PlanCanvas canvas) {
        List<Level> ordered = project.getLevels();
        Level anchored = levelIndex >= 0 ? project.getLevel(levelIndex) : level;
        if (ordered.isEmpty()) return false;
        // With levels A, B and C, moving next from C, or previous from A, gives false.
        return isNext ? !ordered.get(ordered.size() - 1).equals(anchored)
                : !ordered.get(0).equals(anchored);
    }
}
