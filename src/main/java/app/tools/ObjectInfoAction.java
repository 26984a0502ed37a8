/*
 * Shows information for one fixed label. On selection it stores the label's resolved text on the
 * project, shows the label-info message and selects the label; the remaining methods return its
 * icon and caption resources.
 */
package app.tools;

import app.action.Action;
import app.collision.Level;
import app.collision.Project;
import app.label.StyledLabel;
import annotation.AppSettings;
import annotation.PlanCanvas;

/**
 * Shows the resolved text of a label and selects it.
 */
public class ObjectInfoAction extends BaseTool {

    public ObjectInfoAction(StyledLabel target) {
        this.target = target;
    }

    private final StyledLabel target;

    public @Override boolean handleSelection(PlanController controller,
                                             Project project, Level sheet,
                                             PlanCanvas canvas, Action[] reference) {
        // The text is resolved for the current layout mode and level before the message appears.
        project.setLabelText(target.resolveText(AppSettings.layoutMode, sheet));
        controller.showMessage(R.string.msg_label_info, false);
        controller.selectAction(Action.forLabel(target, sheet), false);
        return true;
    }

    public @Override int getPriority() {
        return R.drawable.ic_modify_18dp;
    }

    public @Override int getLayer() {
        return R.string.link_alt_label_select;
    }

}
