/*
 * On selection, locks the label and selects the action returned by the label's getOwnerBounds;
 * everything else comes from BaseTool.
 */
package app.tools;

import app.action.Action;
import annotation.PlanCanvas;
import app.collision.Level;
import app.collision.Project;
import app.label.StyledLabel;

public final class GroupTool extends BaseTool {
    private final StyledLabel target;
    public GroupTool(StyledLabel label) {target = label;}
    @Override
    public boolean handleSelection(PlanController controller, Project s, Level p, PlanCanvas v, Action[] selected) {
        target.setLabelLocked(true);
        controller.selectAction(target.getOwnerBounds(), false);
        return true;
    }
    @Override public int getPriority() {return 2131230977;}
    @Override public int getLayer() {return 2131886257;}
}
