/*
 * Drags an element built from a wall. It comes from the wall handle's layout when fromCatalog is
 * set, or from the wall's own element factory call otherwise. handleSelection attaches the element
 * with a fresh change log. onDrag resolves pointer positions, shows them as the overlay and
 * applies the logged changes. onDragStart ends the first pass, updates the element and shows the
 * wall's arrow renderers. A cancelled move shows the wall chain's segments instead.
 */
package app.tools;

import app.action.Action;
import annotation.PlanCanvas;
import app.collision.Level;
import app.collision.Point;
import app.collision.Project;
import app.collision.Wall2;
import app.diagram.Element;
import app.diagram.Element.ChangeLog;
import app.diagram.ElementFactory;
import app.math.MathUtil;

public final class SelectionTool extends DragAction {

    private final Wall2                      source;
    private final boolean                    fromCatalog;
    /**
     * Set to true at construction and false in onDragStart. isActive reports it.
     */
    private boolean                          firstPass = true;
    private Element                          renderer;
    private ChangeLog                        renderState;

    public SelectionTool(Wall2 source, boolean fromCatalog, Point point) {
        // The base gets the point together with the wall start's coordinates.
        super(point, source.start.posX, source.start.posY);
        this.source = source;
        this.fromCatalog = fromCatalog;
    }

    @Override
    public boolean isActive() {
        return this.firstPass;
    }

    @Override
    public boolean handleSelection(PlanController ctx, Project project, Level gcl,
                                   PlanCanvas canvas, Action[] actions) {
        this.renderer = this.fromCatalog
                ? this.source.handle.buildLayout(project)
                : this.source.createElement(null, true, null, null, ElementFactory.factory);
        // Without an element, selection finishes at once and no change log is created. The drag
        // methods rely on handleSelection having returned false.
        if (this.renderer == null) {
            return true;
        }
        this.renderState = new ChangeLog();
        this.renderer.attach(project, this.renderState, ctx.activity);
        return false;
    }

    @Override
    protected boolean onDragStart(PlanController ctx, Project project, Level gcl,
                                PlanCanvas canvas) {
        this.firstPass = false;
        this.renderer.update(gcl);
        canvas.setTools(this.source.getArrowRenderers());
        canvas.requestRedraw(true);
        return true;
    }

    @Override
    protected void onMoveCancelled(PlanCanvas canvas) {
        // On cancel, the canvas tools become the wall chain wrapped as segments, in place of the
        // arrow renderers set at drag start.
        canvas.setTools(MathUtil.wrapSegments(this.source.getChain()));
    }

    @Override
    public void onDrag(Project project, Level gcl, PlanCanvas canvas,
                       double dragX, double dragY) {
        Point pos = this.renderer.resolvePosition(dragX, dragY, canvas.viewBounds);
        canvas.setOverlay(pos);
        this.renderState.applyChanges(project, gcl);
        canvas.requestRedraw(false);
    }

}
