/*
 * Detaches a styled label by clearing its parent when the tool is selected, then clears the active
 * action and requests a full redraw so the label no longer appears where it was.
 */
package app.tools;

import app.collision.Level;
import app.collision.Project;
import app.label.StyledLabel;
import app.action.Action;
import annotation.PlanCanvas;

public final class ResetAction extends BaseTool {

    private final StyledLabel item;

    public ResetAction(StyledLabel item) {
        this.item = item;
    }

    @Override
    public boolean handleSelection(PlanController controller, Project project, Level level, PlanCanvas canvas, Action[] actions) {
        item.setParent(null);
        controller.selectAction(null, false);
        canvas.requestRedraw(true);
        return true;
    }

    @Override
    public int getPriority() {
        return 2131230905;
    }

    @Override
    public int getLayer() {
        return 2131886229;
    }
}
