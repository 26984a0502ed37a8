/*
 * Action that moves a Room to the level origin. It steps a ChainSolver from the room's origin X,
 * notifies the level, then tries placeAt(0, 0). The work runs inside an ElementBatch that is
 * released before the changes and refreshed after them; the wall filter visitor and a full redraw
 * follow.
 */
package app.tools;

import app.action.Action;
import annotation.BoundingBox;
import annotation.PlanCanvas;
import app.collision.Level;
import app.collision.Project;
import app.collision.Room;
import app.collision.XmlNode;
import app.diagram.ElementBatch;
import app.dimension.Sentinel;
import layout.ChainSolver;

public class ItemDimensionAction extends BaseTool {
  private final Room item;

  public ItemDimensionAction(Room parent) {
    this.item = parent;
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
                                 Level level, PlanCanvas canvas, Action[] out) {
    ElementBatch batch = new ElementBatch(item.getLayer().building, item);
    batch.release();
    // getOrigin fills the two-element array, and only its X value drives the ChainSolver step.
    final double[] origi = new double[2];
    item.getOrigin(origi);
    ChainSolver step = new ChainSolver(this.item, settings, level);
    step.step(origi[0]);
    level.notifyAfterChange(this.item, Sentinel.EMPTY);
    // Only a successful placeAt shows the message and centres the canvas on the bounds of the
    // room's editor.
    if (MovePieceTool.placeAt(this.item, settings, level, canvas, 0, 0)) {
      controller.showMessage(R.string.move_to_origin, true);
      BoundingBox bb = this.item.createEditor(settings, level);
      canvas.centerOn(bb.getCenterX(), bb.getCenterY());
    }
    batch.refresh();
    XmlNode.acceptVisitor(level.wallFilter);
    canvas.requestRedraw(true);
    return true;
  }
}
