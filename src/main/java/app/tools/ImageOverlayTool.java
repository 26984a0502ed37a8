/*
 * Drags a guide overlay built from a furniture piece view. handleSelection creates the guide
 * together with its change log, and it must run first because the drag methods use both.
 * onDragStart clears the canvas tools and updates the guide for the level, and each drag move
 * resolves the overlay position and applies the logged changes. Cancelling restores an arrow
 * renderer for the piece as the canvas tool.
 */
package app.tools;

import annotation.ConnectorArrowRenderer;
import annotation.PlanCanvas;
import app.action.Action;
import app.collision.Level;
import app.collision.Point;
import app.collision.Project;
import app.diagram.Element;
import app.diagram.ElementFactory;
import app.furniture.Furniture;

/** A transient diagram overlay tool for moving an overlay. */
public final class ImageOverlayTool extends DragAction {
    private final Furniture.PieceView source;
    private Element overlay;
    private Element.ChangeLog overlayState;

    public ImageOverlayTool(Furniture.PieceView source, Point touch) {
        super(touch, source.getX1(), source.getY1());
        this.source = source;
    }

    @Override
    public boolean handleSelection(PlanController controller, Project project, Level level,
                                PlanCanvas canvas, Action[] carriedReading) {
        // A fresh change log per selection, so changes from an earlier use of the tool are not
        // applied again.
        overlayState = new Element.ChangeLog();
        overlay = ElementFactory.factory.createGuide(source, null, null)
                .attach(project, overlayState, controller.activity);
        return false;
    }

    @Override
    public boolean onDragStart(PlanController controller, Project project, Level level,
                                    PlanCanvas canvas) {
        canvas.clearTools();
        overlay.update(level);
        canvas.requestRedraw(true);
        return true;
    }

    @Override
    protected void onMoveCancelled(PlanCanvas canvas) {
        canvas.setTool(new ConnectorArrowRenderer(source));
    }

    @Override
    public void onDrag(Project project, Level level, PlanCanvas canvas, double xRaw, double yRaw) {
        // The resolved position becomes the canvas overlay before the log is applied and the
        // canvas redraws.
        canvas.setOverlay(overlay.resolvePosition(xRaw, yRaw, canvas.viewBounds));
        overlayState.applyChanges(project, level);
        canvas.requestRedraw(false);
    }

    @Override
    public boolean isModal() { return source.getOwner().isAllChildrenReady(); }
}
