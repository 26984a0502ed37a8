/*
 * Drags an edge element built from a line element and its model. The change log is made with the
 * tool and shared with the element. onDrag only shows resolved positions as the overlay. The
 * logged changes are applied once, in onDragStart, which then adjusts the view fit. The model's
 * handles are drawn each time canStart is called, and the tool is always modal.
 */
package app.tools;

import app.action.Action;
import annotation.Painter;
import annotation.PlanCanvas;
import annotation.ViewTransform;
import app.collision.Level;
import app.collision.Point;
import app.collision.Project;
import app.diagram.Element;
import app.diagram.Element.ChangeLog;
import app.diagram.ElementFactory;
import app.dimension.LineElement;
import app.drawing.GraphicsSurface;

public final class ShapeDrawTool extends DragAction {

    private final LineElement source;
    /**
     * One change log per tool. It is filled while dragging and read only in onDragStart.
     */
    private final ChangeLog     state = new ChangeLog();
    private Element             drawing;

    public ShapeDrawTool(LineElement source, Point point) {
        super(point, source.getX(), source.getY());
        this.source = source;
    }

    @Override
    public boolean handleSelection(PlanController ctx, Project project, Level gcl,
                                PlanCanvas canvas, Action[] actions) {
        drawing = ElementFactory.factory.createEdge(this.source, source.model);
        drawing.attach(project, state, ctx.activity);
        return false;
    }

    @Override
    public boolean canStart(GraphicsSurface g, ViewTransform xform, Painter p) {
        // canStart draws the model's handles as a side effect and always returns true.
        source.model.drawHandles(g);
        return true;
    }

    @Override
    protected boolean onDragStart(PlanController ctx, Project project, Level gcl,
                                PlanCanvas canvas) {
        // Unlike the other drag tools here, the changes are applied once at drag start rather than
        // on every step.
        state.applyChanges(project, gcl);
        canvas.fitView(false, true);
        return false;
    }

    @Override
    protected void onMoveCancelled(PlanCanvas canvas) {
        // A cancelled move calls fitView with its two flags swapped from those used at drag start.
        canvas.fitView(true, false);
    }

    @Override
    public void onDrag(Project project, Level gcl, PlanCanvas canvas,
            double dragX, double dragY) {
        Point pos = drawing.resolvePosition(dragX, dragY, canvas.viewBounds);
        canvas.setOverlay(pos);
        canvas.requestRedraw(false);
    }

    @Override
    public boolean isModal() {
        return true;
    }

}
