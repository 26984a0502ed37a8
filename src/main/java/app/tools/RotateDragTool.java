/*
 * Rotates a styled label about its origin point while dragging, keeping the angle between the
 * pointer and the label constant so the label does not jump when the drag begins.
 */
package app.tools;

import app.collision.Point;
import app.collision.Project;
import app.collision.Level;
import app.label.StyledLabel;
import annotation.PlanCanvas;
import app.math.MathUtil;

/**
 Rotates an item based on drag direction.
 */
public class RotateDragTool extends DragAction {

    private final StyledLabel shape;

    /**
     * For example, a pointer at 90° around the origin with the label at 30° gives 60°; dragging
     * the pointer to 120° then sets the label to 60°.
     */
    private final double startAngle;

    public RotateDragTool(StyledLabel shape, Point rawPoint) {
        super(rawPoint, rawPoint.x, rawPoint.y);
        this.shape = shape;

        double[] origin = shape.getOriginPoint();
        startAngle = MathUtil.angleOf(rawPoint.x-origin[0], rawPoint.y-origin[1]) - shape.getAngle();
    }

    @Override
    protected boolean onDragStart(PlanController controller, Project project, Level level, PlanCanvas canvas) {
        canvas.requestRedraw(true);
        return true;
    }

    @Override
    public void onDrag(Project project, Level level, PlanCanvas canvas, double worldX, double worldY) {
        // The origin is read again on every drag step instead of being cached.
        double[] origin = shape.getOriginPoint();

        double dragAngle = MathUtil.angleOf(worldX-origin[0], worldY-origin[1]);
        double newAngle = dragAngle - startAngle;
        // With snapping on, the angle is passed through the shared quantizer before it is applied.
        if (project.isSnapEnabled())
            newAngle = RotateAngleAction.quantizeAngle(newAngle);
        shape.setAngle(newAngle);
        canvas.requestRedraw(false);
    }

    @Override
    public boolean isModal() {
        return true;
    }
}
