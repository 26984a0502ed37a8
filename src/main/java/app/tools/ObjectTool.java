/*
 * Drags a connector graph as a doorway element. handleSelection builds the element, attaches it
 * with a fresh change log and copies the graph's offsets. onDrag resolves each pointer position
 * through the element, shows it as the overlay and applies the logged changes. onDragStart writes
 * the copied offsets back through the level's wall layer and redraws.
 */
package app.tools;

import app.action.Action;
import annotation.PlanCanvas;
import app.collision.Connector;
import app.collision.Level;
import app.collision.Point;
import app.collision.PointUtil;
import app.collision.Project;
import app.diagram.Element;
import app.diagram.Element.ChangeLog;
import app.diagram.ElementFactory;

public final class ObjectTool extends DragAction {

    private final Connector.Graph        source;
    private       Element                  renderer;
    private       ChangeLog                renderState;
    /**
     * A snapshot taken in handleSelection. While it is null, onDragStart skips the restore.
     */
    private       double[]                 savedOffsets;

    public ObjectTool(Connector.Graph source, Point point) {
        // The base gets the point together with the graph's width and depth.
        super(point, source.getWidth(), source.getDepth());
        this.source = source;
    }

    @Override
    public boolean isActive() {
        // This tool always reports itself inactive.
        return false;
    }

    @Override
    public boolean handleSelection(PlanController ctx, Project project, Level gcl, PlanCanvas canvas, Action[] actions) {
        this.renderState = new ChangeLog();
        this.renderer = ElementFactory.factory.createDoorway(this.source, null, null);
        // The element returned by attach replaces the one just created. Later calls use the
        // returned one.
        this.renderer = this.renderer.attach(project, this.renderState, ctx.activity);
        this.savedOffsets = PointUtil.toPoint(this.source.getOffsets());
        return false;
    }

    @Override
    protected boolean onDragStart(PlanController ctx, Project project, Level gcl,
                                    PlanCanvas canvas) {
        if (this.savedOffsets != null) {
            gcl.wallLayer.restoreOffsets(this.source.getOffsets(), this.savedOffsets);
        }
        canvas.requestRedraw(true);
        return true;
    }

    @Override
    public void onDrag(Project project, Level gcl, PlanCanvas canvas, double dragX, double dragY) {
        Point pos = this.renderer.resolvePosition(dragX, dragY, canvas.viewBounds);
        canvas.setOverlay(pos);
        // The logged changes are applied after the overlay is set, and the highlight is cleared on
        // every step.
        this.renderState.applyChanges(project, gcl);
        canvas.setHighlight(null);
        canvas.requestRedraw(false);
    }

}
