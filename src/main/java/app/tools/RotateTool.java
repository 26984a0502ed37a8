/*
 * Drives a rotate interaction through two on-screen handles, one at the view center and one three
 * quarters of the way down. A press near the center handle enters mode 1, which passes the pivot
 * shifted by the drag to drawAngleGuide. A press near the lower handle enters mode 2, which turns
 * the pivot around the center and shows the angle in a label. canStretch updates the drag for the
 * current mode, while paintOverlay draws the handles when idle or the label while rotating.
 * Subclasses supply the pivot, the guide drawing, the start angle and the displayed angle.
 */
package app.tools;

import app.action.Action;
import annotation.MarkerIcons;
import annotation.PlanCanvas;
import annotation.TextLabel;
import annotation.ViewTransform;
import annotation.Painter;
import app.collision.Level;
import app.collision.Point;
import app.collision.Project;
import app.drawing.GraphicsSurface;
import app.math.MathUtil;
import java.text.DecimalFormat;

public abstract class RotateTool extends PointerTool {
    private final TextLabel angleLabel = new TextLabel(false);
    private DecimalFormat angleFormat;
    /**
     * In mode 1, anchorX/Y hold the pivot minus the press point; in mode 2 they hold the world
     * point under the center handle. savedX/Y is the pivot captured when rotation starts.
     */
    private double anchorX, anchorY, savedX, savedY, startAngle, angleOffset;
    /**
     * mode 0 is idle, 1 is a drag from the center handle and 2 is a rotation from the lower
     * handle; isHitAt sets it and checkRoomHit resets it to 0.
     */
    private int mode = 0, centerX, centerY, bottomY;
    private boolean refreshOnFinish;
    private GraphicsSurface.PixelBuffer centerImage, bottomImage;
    /**
     * Static, so every instance shares this array for fillPivot and rotatePoint.
     */
    protected static final double[] scratch = new double[2];

    protected RotateTool() {
        angleFormat = Project.LayoutMode.createFormat("#.#");
    }

    @Override public final Action.ActionMode[] getFilter() {return new Action.ActionMode[] {Action.ActionMode.NOTHING};}
    protected boolean isAngleSnapEnabled(Project settings) {return settings.isSnapEnabled();}
    protected void onAngleChanged(double angle, double distance) {}
    protected void onRotateBegin() {}
    @Override public void updateSelection(Level plan, PlanController controller) {
        // refreshOnFinish was captured from canTriggerAction when the tool was selected.
        if (refreshOnFinish) controller.triggerAction();
    }
    @Override public FinishState finishStep(Project settings, Level plan, PlanCanvas view, PlanController controller, Action selection) {
        return FinishState.NOTFINISHED_HANDLED;
    }
    @Override public boolean checkRoomHit(PlanController controller, Project settings, Level plan, PlanCanvas view, double x, double y) {
        mode = 0;
        return super.checkRoomHit(controller, settings, plan, view, x, y);
    }
    @Override public boolean handleSelection(PlanController controller, Project settings, Level plan,
                                             PlanCanvas view, Action[] actions) {
        centerX = view.view.getWidth() / 2;
        centerY = view.view.getHeight() / 2;
        bottomY = view.view.getHeight() * 3 / 4;
        centerImage = MarkerIcons.getDefaultIcon(false);
        bottomImage = MarkerIcons.getRotatedIcon(false);
        refreshOnFinish = controller.canTriggerAction();
        return false;
    }

    @Override public boolean canStretch(Project settings, Level plan, PlanCanvas view,
                                         double x, double y, int viewX, int viewY) {
        if (mode == 1) {
            drawAngleGuide(anchorX, anchorY, x + anchorX, y + anchorY);
        } else if (mode == 2) {
            // The angle turned since the press is the pointer angle minus angleOffset; adding
            // startAngle gives the absolute angle, which is then wrapped into [0, 2π).
            double target = MathUtil.angleOf(x - anchorX, y - anchorY);
            double delta = angleOffset;
            double relative = startAngle + target - delta;
            relative = relative % (Math.PI * 2.0);
            if (relative < 0) relative += Math.PI * 2.0;
            double base = 0;
            // snap to a multiple of 90 degrees when within 5 degrees of it
            if (isAngleSnapEnabled(settings)) for (int limit = 0; limit <= 4; limit++) {
                // Checking up to 4·π/2 catches values just below 2π. base keeps the correction so
                // the rotated point matches the snapped angle; for example, 88° lies 2° from 90°,
                // so base becomes +2° and relative becomes 90°.
                double snapped = limit * Math.PI / 2.0;
                if (Math.abs(relative - snapped) < Math.PI / 36.0) {
                    base = snapped - relative;
                    relative = snapped;
                }
            }
            // The saved pivot is turned around the center by the pointer's angle change plus any
            // snap correction.
            target -= delta;
            scratch[0] = savedX;
            scratch[1] = savedY;
            MathUtil.rotatePoint(scratch, anchorX, anchorY, target + base);
            // The subclass maps the snapped angle and the rotated point to the shown angle, which
            // is wrapped again into [0, 2π) and printed in degrees with one decimal.
            relative = computeTargetAngle(relative, scratch[0], scratch[1], anchorX, anchorY)
                    % (Math.PI * 2.0);
            if (relative < 0) relative += Math.PI * 2.0;
            angleLabel.setText(angleFormat.format(Math.toDegrees(relative)) + '\u00B0');
        }
        // In either active mode the drag is consumed and a redraw is requested; only mode 0 falls
        // through to the pointer behavior.
        if (mode == 0) return super.canStretch(settings, plan, view, x, y, viewX, viewY);
        view.requestRedraw(false);
        return false;
    }

    @Override public boolean paintOverlay(GraphicsSurface g, ViewTransform rawView,
                                           Painter renderer) {
        g.restore();
        if (mode == 2) {
            // The label is drawn at the view center, shifted down by half its text height.
            double labelHeight = angleLabel.getTextHeight(g) * 0.5;
            g.clearCanvas();
            g.moveOrigin(centerX, centerY + labelHeight);
            angleLabel.draw(g, renderer, 0);
            g.restore();
        }
        // The handles and the line between them are drawn only while idle.
        if (mode != 0) return false;
        g.drawPolyline(1.0f, true, false, 5.0f, 5.0f);
        g.setAlpha(0);
        g.fillRect(centerX, centerY, centerX, bottomY);
        g.drawPoint(centerImage, centerX - centerImage.getWidth() / 2, centerY - centerImage.getHeight() / 2);
        g.drawPoint(bottomImage, centerX - bottomImage.getWidth() / 2, bottomY - bottomImage.getHeight() / 2);
        return false;
    }

    protected abstract void fillPivot(double[] out, boolean orientation);
    protected abstract void drawAngleGuide(double cx, double cy, double tx, double ty);
    protected abstract double computeTargetAngle(double base, double mouseX, double mouseY, double cx, double cy);

    @Override
    public boolean isHitAt(Project settings, Level plan, PlanCanvas view,
                           double x, double y, int viewX, int viewY) {
        // The test compares squared distances, so the half-cell radius is squared once here; a
        // press within that radius of a handle's center selects the handle.
        double halfCell = Math.pow(view.getHalfCell(), 2);
        mode = 0;
        if (MathUtil.squaredDistance(centerX, centerY, viewX, viewY) < halfCell) {
            mode = 1;
            fillPivot(scratch, true);
            // Storing pivot minus press point means x + anchorX in canStretch is the pivot moved
            // by the drag.
            anchorX = scratch[0] - x;
            anchorY = scratch[1] - y;
            onAngleChanged(anchorX, anchorY);
        } else if (MathUtil.squaredDistance(centerX, bottomY, viewX, viewY) < halfCell) {
            mode = 2;
            // angleOffset is the press angle around the center, so the rotation starts with zero
            // change.
            Point pt = view.getTransform().toWorldShared(centerX, centerY);
            anchorX = pt.x;
            anchorY = pt.y;
            fillPivot(scratch, false);
            savedX = scratch[0];
            savedY = scratch[1];
            startAngle = getStartAngle();
            angleOffset = MathUtil.angleOf(x - anchorX, y - anchorY);
            onRotateBegin();
        }
        // A press on either handle is consumed; anywhere else the pointer behavior decides.
        if (mode != 0) return false;
        return super.isHitAt(settings, plan, view, x, y, viewX, viewY);
    }

    protected abstract double getStartAngle();
}
