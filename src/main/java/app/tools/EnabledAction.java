/*
 * A tool labelled with the redo string. Selecting it only requests a redraw, and isDraggable
 * mirrors whether the controller can currently redo.
 */
package app.tools;

import annotation.PlanCanvas;
import app.action.Action;
import app.collision.Level;
import app.collision.Project;

public final class EnabledAction extends BaseTool{
    public EnabledAction() {
    }

    @Override
    public boolean handleSelection(PlanController context, Project project, Level level, PlanCanvas canvas, Action[] action) {
        canvas.requestRedraw(true);
        return true;
    }

    @Override
    public int getPriority()
    {
        return R.drawable.ic_next;
    }

    @Override
    public int getLayer()
    {
        return R.string.action_redo_action;
    }

    @Override
    public boolean isDraggable(PlanController ed, Project project, Level level, PlanCanvas canvas)
    {
        return ed.canRedo();
    }
}
