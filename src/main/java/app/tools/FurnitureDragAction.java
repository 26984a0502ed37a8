/*
 * Drags one point handle of a PolygonItem. Selection saves the item's points and builds a Solver
 * that moves the handle and may snap it. Starting the drag applies DRAG to the item, records the
 * move against the saved points and adjusts the view. Each later pointer move sets the Solver's
 * result as the canvas overlay.
 */
package app.tools;

import annotation.PlanCanvas;
import app.collision.Level;
import app.collision.PointUtil;
import app.collision.Project;
import app.collision.Selectable;
import app.collision.Solver;
import app.diagram.RayTracer;
import app.furniture.PolygonItem;
import app.outline.Outline;
import app.action.Action;

public final class FurnitureDragAction extends DragAction {
  private final PolygonItem wall;
  private final PolygonItem.PointHandle endpoint;
  private Solver shape;
  private double[] points;

  public FurnitureDragAction(final PolygonItem.PointHandle piece, PolygonItem wall, double worldX, double worldY) {
    // The handle's current position is the end point, so DragAction reports pointer motion to
    // onDrag as handle position plus pointer offset.
    super(worldX, worldY, piece.getX(), piece.getY());
    this.endpoint = piece;
    this.wall = wall;
  }

  private static Solver createUpdater(
          final PolygonItem.PointHandle handle, RayTracer ray, final Outline stepper) {
    // The Solver writes each solved position back through handle.dragTo, casting the edge object
    // to Void. It always uses the outline given here.
    return new Solver(null, ray) {
      @Override
      protected void applyPosition(Object edge, double x, double y) {
        handle.dragTo((Void) edge, x, y);
      }

      @Override
      public Outline createStepper() {
        return stepper;
      }
    };
  }

  @Override
  public boolean handleSelection(
      PlanController controller, Project settings, Level level, PlanCanvas canvas, Action[] zoomDelta) {
    // The point snapshot is taken before any movement so that onDragStart can pass the old points
    // to wallLayer.applyMove.
    points = PointUtil.toPoint(this.wall);
    shape = createUpdater(endpoint,
        settings.isSnapEnabled() ? wall.createPlanBehavior(
            settings, level, endpoint) : null,
        wall.getHandleStyle(endpoint.index));
    return false;
  }

  @Override
  public boolean onDragStart(
      PlanController controller, Project settings, Level level, PlanCanvas canvas) {
    wall.apply(level, Selectable.ActionType.DRAG);
    canvas.clearTools();
    endpoint.shiftToOrigin();
    // The move is recorded only if a snapshot exists; points is null when toPoint returned null or
    // handleSelection never ran.
    if (points != null) level.wallLayer.applyMove(wall, points);
    canvas.fitView(false, true);
    return false;
  }

  @Override
  protected void onMoveCancelled(PlanCanvas canvas) {
    // Runs when the pointer first leaves the tolerance; it puts the handle's parts back as canvas
    // tools and fits the view with flags opposite to onDragStart.
    canvas.setTools(wall.getHandleParts(endpoint));
    canvas.fitView(true, false);
  }

  @Override
  public void onDrag(Project settings, Level stack, PlanCanvas canvas, double worldX, double worldY) {
    canvas.setOverlay(shape.solveAt(worldX, worldY, canvas.viewBounds));
    canvas.requestRedraw(false);
  }

  @Override
  public boolean isModal() {
    return wall.isAllChildrenReady();
  }
}
