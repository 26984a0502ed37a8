/*
 * Moves a numbered label one step up or down by swapping its index with the same-group numbered
 * label at the neighbouring index on the current level. isDraggable defers to the label's canShift
 * check, and the icon and text resources are chosen by direction.
 */
package app.tools;

import annotation.PlanCanvas;
import app.action.Action;
import app.collision.Level;
import app.collision.Project;
import app.furniture.Furniture;
import app.furniture.NumberedLabel;

public class LevelMoveTool extends BaseTool {
    private final NumberedLabel level;
    private final boolean up;

    public LevelMoveTool(NumberedLabel level, boolean up) {
        this.level = level;
        this.up = up;
    }

    @Override
    public boolean handleSelection(PlanController controller, Project project, Level current,
                                   PlanCanvas canvas, Action[] carriedReading) {
        int index = level.getIndex();
        // For example, index 3 moving up looks for the same-group label with index 4, and the two
        // swap to 4 and 3.
        int next = index + (up ? 1 : -1);
        // Only the first matching neighbour is swapped. With no match the indices stay unchanged,
        // but the canvas still redraws.
        for (Furniture item : current.attachments.getItems()) {
            if (!(item instanceof NumberedLabel)) continue;
            NumberedLabel other = (NumberedLabel) item;
            if (other.getIndex() != next || !level.isSameGroup(other)) continue;
            level.setIndex(next);
            other.setIndex(index);
            break;
        }
        canvas.requestRedraw(true);
        return true;
    }

    @Override public int getPriority() {
        return up ? R.drawable.ic_navigation_down : R.drawable.ic_navigation_up;
    }
    @Override public int getLayer() {
        return up ? R.string.moveDown : R.string.moveUp;
    }
    @Override public boolean isDraggable(PlanController controller, Project project,
                                         Level current, PlanCanvas canvas) {
        return level.canShift(up, current);
    }
}
