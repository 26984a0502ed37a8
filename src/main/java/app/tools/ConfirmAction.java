/*
 * Action whose selection only requests a full redraw and reports success. It counts as draggable
 * exactly when the controller can undo.
 */
package app.tools;

import app.action.Action;
import annotation.PlanCanvas;
import app.collision.Level;
import app.collision.Project;

public final class ConfirmAction extends BaseTool {
  @Override
  public int getPriority() {
    return R.drawable.yes;
  }

  @Override
  public int getLayer() {
    return R.string.confirmation_dialog;
  }

  @Override
  public boolean isDraggable(PlanController controller, Project settings, Level level, PlanCanvas canvas) {
    return controller.canUndo();
  }

  @Override
  public boolean handleSelection(PlanController controller, Project settings,
                                 Level level, PlanCanvas canvas, Action[] zoomDelta) {
    // Nothing is changed here; the true flag asks the canvas for a full redraw.
    canvas.requestRedraw(true);
    return true;
  }
}
