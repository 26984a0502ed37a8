/*
 * Three-state toggle stored in the order value of a StyledLabel. Each selection advances the
 * value, and the returned drawable follows the current value.
 */
package app.tools;

import app.action.Action;
import annotation.PlanCanvas;
import app.collision.Level;
import app.collision.Project;
import app.label.StyledLabel;

public class CycleStateAction extends BaseTool {
  private final StyledLabel stateHolder;

  public CycleStateAction(StyledLabel parent) {
    this.stateHolder = parent;
  }

  @Override
  public int getPriority() {
    // Orders 1 and 2 have their own drawables; 0 and any out-of-range value fall back to the
    // default case.
    switch (stateHolder.getOrder()) {
      case 1:
        return R.drawable.ic_yesno_medium;
      case 2:
        return R.drawable.ic_yesno_none;
      default:
        return R.drawable.ic_yesno_large;
    }
  }

  @Override
  public int getLayer() {
    return R.string.angled_walls;
  }

  @Override
  public boolean handleSelection(PlanController controller, Project settings,
                                 Level level, PlanCanvas canvas, Action[] zoomDelta) {
    // The order wraps through 0, 1 and 2, so 2 becomes 0. An out-of-range value such as 5 becomes
    // 6, then 0, which pulls the value back into range.
    int s = 1 + stateHolder.getOrder();
    if (s > 2) s = 0;
    stateHolder.setOrder(s);
    canvas.requestRedraw(true);
    return true;
  }
}
