/*
 * Applies a pending move on a wall joint and reports it to the level. The level's outline area is
 * captured as a bounding box before applyMove runs, and an EditorFactory that always returns that
 * box is passed with Sentinel.EMPTY to notifyAfterChange. The selected action is then cleared.
 */
package app.tools;

import annotation.BoundingBox;
import annotation.PlanCanvas;
import app.action.Action;
import app.collision.EditorFactory;
import app.collision.Level;
import app.collision.Project;
import app.collision.WallJoint;
import app.dimension.Sentinel;

public final class ModifyLabelAction extends BaseTool{
    private final WallJoint piece;

    public ModifyLabelAction(WallJoint piece) {
        this.piece = piece;
    }

    @Override
    public boolean handleSelection(PlanController ed, Project project, Level level, PlanCanvas canvas, Action[] action) {
        // The box is built before applyMove, so it holds the outline as it was prior to the move.
        final BoundingBox bounds = new BoundingBox(piece.getLevel().getOutlineArea());

        EditorFactory editor = new EditorFactory() {
            @Override
            public BoundingBox createEditor(Project project, Level level) {
                return bounds;
            }
        };

        piece.applyMove(false);
        level.notifyAfterChange(editor, Sentinel.EMPTY);
        ed.selectAction(null, false);
        return true;
    }
    @Override
    public int getPriority()
    {
        return R.id.item_placement;
    }
    @Override
    public int getLayer()
    {
        return 2131886218;
    }
}
