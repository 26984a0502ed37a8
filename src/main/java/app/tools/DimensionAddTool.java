/*
 * Adds a copy of a prototype label to the current level, placed just right of the prototype's
 * drawn extent. The copy is then attached to whatever lies under it and selected. handleSelection
 * does all of this in one call and always returns true.
 */
package app.tools;

import annotation.AppSettings;
import annotation.BoundingBox;
import annotation.PlanCanvas;
import app.action.Action;
import app.collision.Bounds;
import app.collision.Level;
import app.collision.Project;
import app.label.StyledLabel;

public class DimensionAddTool extends BaseTool {
    private final StyledLabel prototype;

    public DimensionAddTool(StyledLabel prototype) {
        this.prototype = prototype;
    }

    @Override
    public boolean handleSelection(PlanController controller, Project project, Level level,
                                   PlanCanvas canvas, Action[] carriedReading) {
        // The prototype is drawn into this box only to measure its extent in the current layout
        // mode.
        BoundingBox reach = new BoundingBox();
        prototype.drawAt(reach, AppSettings.layoutMode, level);
        StyledLabel fresh = new StyledLabel(level.labels, prototype, project, Bounds.DEFAULT);
        level.labels.getItems().add(fresh);
        // Centre x plus half the width is the right edge, and the copy sits 20 units past it at
        // the prototype's centre height. For example, centre 100 and width 40 give x = 140.
        fresh.setPosition(reach.getCenterX() + reach.getWidth() / 2 + 20,
                reach.getCenterY());
        // Attachment runs after positioning because selectAt tests the label's handle or origin
        // point against nearby items.
        LabelTool.selectAt(fresh, level, canvas.getHalfCellPixels());
        controller.selectAction(Action.forLabel(fresh, level), false);
        return true;
    }

    @Override public int getPriority() { return R.drawable.ic_devices_other; }
    @Override public int getLayer() { return R.string.objectCopy; }
}
