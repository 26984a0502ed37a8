/*
 * Pans the canvas while the pointer moves. Each move sets the view offset to the pointer's view
 * coordinates minus the stored origin and redraws. The tool refuses pointer actions through
 * acceptsAction and is modal.
 */
package app.tools;

import annotation.PlanCanvas;
import app.collision.Level;
import app.collision.Project;

// Pans the view by the pointer's offset from the drag origin.
public class PanTool extends Lyric {
    /**
     * Origin in view pixels, subtracted from each pointer position; for example, origin (10,20)
     * and pointer (50,70) give offset (40,50).
     */
    protected int originX, originY;

    public PanTool(int originX, int originY) {
        this.originX = originX;
        this.originY = originY;
    }

    @Override public boolean isSelectable() { return true; }
    @Override public boolean acceptsAction(EditorTool.PointerAction action) { return false; }
    @Override
    public boolean checkRoomHit(PlanController controller, Project project, Level level,
                                PlanCanvas canvas, double xRaw, double yRaw) {
        // A room hit only triggers a full redraw and reports true.
        canvas.requestRedraw(true);
        return true;
    }

    @Override public boolean isModal() { return true; }

    @Override
    public boolean canStretch(Project project, Level level, PlanCanvas canvas, double xRaw,
                              double yRaw, int xView, int yView) {
        canvas.viewState.setOffset(xView - originX, yView - originY);
        canvas.requestRedraw(false);
        return false;
    }
}
