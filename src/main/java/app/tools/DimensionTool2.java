/*
 * Duplicates a dimension onto the current level beside the original. A bounding box over the
 * source's end points at indices 3 and 0 sets how far the copy is shifted. The level's existing
 * dimensions are updated against the copy's editor bounds before the copy is added and selected.
 */
package app.tools;

import app.action.Action;
import annotation.BoundingBox;
import annotation.PlanCanvas;
import app.collision.Bounds;
import app.collision.Level;
import app.collision.Project;
import app.dimension.Dimension;
import app.dimension.ValueFormatter;
import java.util.List;

public final class DimensionTool2 extends BaseTool {

    private final Dimension source;

    public DimensionTool2(Dimension source) {
        this.source = source;
    }

    @Override
    public boolean handleSelection(PlanController ctx, Project project, Level gcl,
                                   PlanCanvas canvas, Action[] actions) {
        // Start and end points for both indices 3 and 0 go into the box, so its width covers the
        // widest extent of the source.
        BoundingBox box = new BoundingBox();
        box.include(this.source.getStartX(3), this.source.getStartY(3));
        box.include(this.source.getEndX(3), this.source.getEndY(3));
        box.include(this.source.getStartX(0), this.source.getStartY(0));
        box.include(this.source.getEndX(0), this.source.getEndY(0));
        Dimension dim = new Dimension(this.source, gcl, ValueFormatter.instance, Bounds.DEFAULT,
                false);
        // The copy restores its own saved state with box width plus 10.0 as the first offset and
        // 0.0 as the second. A box 200 wide gives 210.0.
        dim.restoreState(dim.saveState(), box.getWidth()+10.0, 0.0);
        BoundingBox db = dim.createEditor(project, gcl);
        // The existing dimensions are updated before the copy joins the list, so the copy is never
        // passed against itself.
        for (Dimension od : (List<Dimension>) gcl.dimensions) {
            od.updateOnHit(db, dim);
        }
        gcl.dimensions.add(dim);
        ctx.selectAction(Action.forDimension(dim, 0.0), false);
        return true;
    }

    @Override
    public int getPriority() {
        return 2131230899;
    }

    @Override
    public int getLayer() {
        return 2131886339;
    }

}
