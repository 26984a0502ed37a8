/*
 * Toolbar action that clears the selection of the layer it was built with. It then passes that
 * layer's style to the controller's selectAction with the flag false and asks the canvas for a
 * full redraw.
 */
package app.tools;

import app.action.Action;
import annotation.PlanCanvas;
import app.collision.Level;
import app.collision.Project;
import app.label.PlanLayer;

public final class ClearAction extends BaseTool {
  private final PlanLayer source;

  public ClearAction(PlanLayer source) {
    this.source = source;
  }

  @Override
  public boolean handleSelection(PlanController controller, Project settings,
                                 Level stack, PlanCanvas canvas, Action[] zoomDelta) {
    // The selection is cleared before selectAction, so the controller gets the style of a layer
    // that no longer has a selection.
    source.clearSelection();
    controller.selectAction(source.getStyle(), false);
    canvas.requestRedraw(true);
    return true;
  }

  @Override
  public int getPriority() {
    return R.drawable.clear;
  }

  @Override
  public int getLayer() {
    return R.string.clear;
  }
}
