/*
 * On selection, marks the label as primary and selects that label's action on the current level;
 * everything else comes from BaseTool.
 */
package app.tools;

import app.action.Action;
import annotation.PlanCanvas;
import app.collision.Level;
import app.collision.Project;
import app.label.StyledLabel;

public final class LockTool extends BaseTool {
    private final StyledLabel target;
    public LockTool(StyledLabel label) {target = label;}
    @Override
    public boolean handleSelection(PlanController controller, Project s, Level p, PlanCanvas v, Action[] selected) {
        target.setPrimary(true);
        controller.selectAction(Action.forLabel(target, p), false);
        return true;
    }
    @Override public int getPriority() {return 2131230860;}
    @Override public int getLayer() {return 2131886295;}
}
