/*
 * Rotates a model item about its own center by extending RotateTool, with pivot, start angle and
 * angle updates all read from or written to the item. Selecting the tool puts a context menu for
 * the item into the first action slot and turns snapping off; updateSelection restores the saved
 * snap setting before handing off to the parent.
 */
package app.tools;

import app.collision.Level;
import app.collision.Project;
import app.furniture.ModelItem;
import app.drawing.Resources2;
import app.action.Action;
import annotation.PlanCanvas;

/**
 * Rotates an item based on a pivot point.
 */
public class PivotRotateTool extends RotateTool {

    private final ModelItem shape;

    /**
     * Holds the snap setting from before selection so updateSelection can restore it.
     */
    private boolean wasLocked;

    public PivotRotateTool(ModelItem shape) {
        this.shape = shape;
    }

    @Override
    public boolean handleSelection(PlanController controller, Project project, Level level, PlanCanvas canvas, Action[] actions) {
        super.handleSelection(controller, project, level, canvas, actions);

        // The menu's single entry registers the controller with the shared strings resource and
        // reports the selection as handled.
        actions[0] = new Action(0, Action.ActionMode.BACKGROUND, shape, new ActionItem() {
            @Override
            public boolean handleSelection(PlanController controller, Project project, Level level, PlanCanvas canvas, Action[] actions) {
                Resources2.strings.register(controller);
                return true;
            }
        });

        wasLocked = project.isSnapEnabled();
        // Snapping stays off for the whole rotation, whatever the project setting was.
        project.setSnapEnabled(false);
        canvas.requestRedraw(false);

        return false;
    }

    @Override
    public int getPriority() {
        return 2131230916;
    }

    @Override
    protected double computeTargetAngle(double newAngle, double x, double y, double worldX, double worldY) {
        // The item is moved to x and y and given the new angle, which is returned unchanged, so no
        // extra snapping is applied here.
        shape.setPosition(x, y);
        shape.setAngle(newAngle);
        return newAngle;
    }

    @Override
    public int getLayer() {
        return 2131886196;
    }

    @Override
    protected double getStartAngle() {
        return shape.getAngle();
    }

    @Override
    protected void fillPivot(double[] pivot, boolean snap) {
        // The pivot is always the item's current center; the snap flag has no effect.
        pivot[0] = shape.getCenterX();
        pivot[1] = shape.getCenterY();
    }

    @Override
    protected void drawAngleGuide(double startX, double startY, double worldX, double worldY) {
        shape.setPosition(worldX, worldY);
    }

    @Override
    public void updateSelection(Level level, PlanController controller) {
        // Restoring the snap state before the parent's update means later tools see the user's
        // original setting.
        level.building.setSnapEnabled(wasLocked);
        super.updateSelection(level, controller);
    }
}
