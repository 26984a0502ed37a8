/*
 * Action that adjusts one point of a CurveShape through the Extent it holds. It records the change
 * in the wall layer and selects the piece.
 */
package app.tools;

import app.action.Action;
import annotation.Extent;
import app.collision.PointUtil;
import app.collision.Level;
import app.collision.Project;
import annotation.PlanCanvas;
import app.furniture.CurveShape;

public class ItemAlignAction extends BaseTool {
  private final Extent controller;
  private final CurveShape piece;

  public ItemAlignAction(CurveShape parent, Extent controller) {
    this.piece = parent;
    this.controller = controller;
  }

  @Override
  public int getPriority() {
    return R.drawable.ic_magnet;
  }

  @Override
  public int getLayer() {
    return R.string.snap_to_item;
  }

  @Override
  public boolean handleSelection(PlanController controller, Project settings,
      Level level, PlanCanvas canvas, Action[] zoomDelta) {
    // The points are saved before adjustPoint so applyMove gets the old positions; if toPoint
    // returns null, no move is recorded.
    double[] points = PointUtil.toPoint(piece);
    piece.adjustPoint(this.controller);
    if (points != null) level.wallLayer.applyMove(piece, points);
    controller.selectAction(Action.forFurniture(piece, 0), true);
    return true;
  }
}
