/*
 * Drags one handle of a styled label. The drag starts from the handle's current position, and each
 * move sets the handle offset to the raw pointer position and redraws. The view fit changes when
 * the drag starts and changes back when it is cancelled.
 */
package app.tools;

import annotation.PlanCanvas;
import app.collision.Level;
import app.collision.Point;
import app.collision.Project;
import app.label.StyledLabel;

/**
 * Drags only a label's handle.
 */
public final class DimensionEditTool extends DragAction {
    private final StyledLabel.Handle handle;

    public DimensionEditTool(StyledLabel.Handle handle, Point touch) {
        super(touch, handle.getHandleX(), handle.getHandleY());
        this.handle = handle;
    }

    @Override
    public boolean onDragStart(PlanController controller, Project project, Level level, PlanCanvas canvas) {
        // The owning label is attached to whatever lies near its current position before any drag
        // move changes the handle.
        LabelTool.selectAt(handle.getOwner(), level, canvas.getHalfCellPixels());
        canvas.fitView(false, true);
        return false;
    }

    @Override
    protected void onMoveCancelled(PlanCanvas canvas) {
        canvas.fitView(true, false);
    }

    @Override
    public void onDrag(Project project, Level level, PlanCanvas canvas, double xRaw, double yRaw) {
        handle.setHandleOffset(xRaw, yRaw);
        canvas.requestRedraw(false);
    }

    @Override public boolean isModal() { return true; }
}
