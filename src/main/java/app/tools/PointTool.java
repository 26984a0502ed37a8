/*
 * On selection, splits the wall using the bounds of the anchor extent and the project settings,
 * notifies the level that the wall's plan has changed, and then selects the wall's end joint.
 */
package app.tools;

import app.action.Action;
import annotation.Extent;
import annotation.PlanCanvas;
import app.collision.Level;
import app.collision.Project;
import app.collision.Wall2;
import app.dimension.Sentinel;

public class PointTool extends BaseTool {
    private final Wall2 point;
    private final Extent anchor;
    public PointTool(Wall2 move, Extent anchor) {
        point = move;
        this.anchor = anchor;
    }

    @Override
    public boolean handleSelection(PlanController controller, Project s, Level f, PlanCanvas v, Action[] selected) {
        double[] bounds = anchor.getBounds();
        point.split(bounds, s);
        f.notifyAfterChange(point.getPlan(), Sentinel.EMPTY);
        controller.selectAction(Action.forJoint(point.end, 0.0), false);
        return true;
    }

    @Override
    public int getPriority() {
        return 2131230902;
    }

    @Override
    public int getLayer() {
        return 2131886299;
    }
}
