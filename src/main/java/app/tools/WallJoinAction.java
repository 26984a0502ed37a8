/*
 * Action that steps every room, the furniture, the labels and the dimensions of a level about the
 * centre X of the level's bounds. collectBounds is called with all three flags true and the
 * current layout mode. A level with empty bounds is not changed, but the wall filter visitor and a
 * full redraw still run.
 */
package app.tools;

import app.action.Action;
import annotation.AppSettings;
import annotation.BoundingBox;
import annotation.PlanCanvas;
import app.collision.Level;
import app.collision.Project;
import app.collision.Room;
import app.collision.XmlNode;
import app.dimension.Dimension;
import app.dimension.LineElement;
import layout.ChainSolver;

public class WallJoinAction extends BaseTool {
  @Override
  public boolean isSelectable() {
    return true;
  }

  @Override
  public int getPriority() {
    return R.drawable.ic_shape_join;
  }

  @Override
  public int getLayer() {
    return R.string.action_join_segments;
  }

  @Override
  public boolean handleSelection(PlanController controller, Project settings,
                                 Level level, PlanCanvas canvas, Action[] zoomDelta) {
    BoundingBox result = level.collectBounds(
        true, true, true, AppSettings.layoutMode);
    if (!result.isEmpty()) {
      // Each room gets its own ChainSolver, and each one is stepped with the same centre X.
      for (Room room : level.rooms) {
        ChainSolver step = new ChainSolver(room, settings, level);
        step.step(result.getCenterX());
      }
      ChainSolver.finishStep(level.furniture, result.getCenterX(), level);
      ChainSolver.updateLimits(level.labels, result.getCenterX());
      for (Dimension dimension : level.dimensions) {
        LineElement h = dimension.horizontalSide, v = dimension.verticalSide;
        // The coordinates are read before either side moves, so both endpoints start from the old
        // layout.
        double sx = h.getX(), sy = h.getY(), ex = v.getX(), ey = v.getY();
        LineElement.EndpointSolver solver = new LineElement.EndpointSolver(h, result.getCenterX());
        // Both sides share one solver, and only the X values pass through extrapolate, so each Y
        // stays the same. The last flag is false for the horizontal side and true for the vertical
        // one.
        h.setEndpoint(solver, ChainSolver.extrapolate(result.getCenterX(), sx), sy, false);
        v.setEndpoint(solver, ChainSolver.extrapolate(result.getCenterX(), ex), ey, true);
      }
    }
    XmlNode.acceptVisitor(level.wallFilter);
    canvas.requestRedraw(true);
    return true;
  }
}
