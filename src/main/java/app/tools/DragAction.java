/*
 * Base for pointer drags that hold back the real drag until the pointer has moved far enough or
 * enough time has passed. Subclasses give a start point (the pointer) and an end point (the thing
 * being dragged). canStretch then reports each pointer position to onDrag as the end point shifted
 * by how far the pointer moved from the start. The first call to canStretch that passes the
 * threshold resets the start to the current pointer and calls onMoveCancelled before any onDrag.
 */
package app.tools;

import annotation.Painter;
import annotation.PlanCanvas;
import annotation.ViewTransform;
import app.collision.Level;
import app.collision.Point;
import app.collision.Project;
import app.drawing.GraphicsSurface;
import app.math.MathUtil;

public abstract class DragAction extends Lyric {
  private final long createdAt = System.currentTimeMillis();
  private double startX, startY, endX, endY;
  private boolean dragStarted = false;
  /**
   * Starts as twice Project.touchTolerance and drops to -1 once the hold-back is over or a
   * subclass moves the start or end; at -1 every pointer move goes straight to dragTo.
   */
  private double threshold;

  protected DragAction(double firstX, double firstY) {
    this(firstX, firstY, 0, 0);
  }

  protected DragAction(double fromX, double fromY, double toX, double toY) {
    this.startX = fromX;
    this.startY = fromY;
    this.endX = toX;
    this.endY = toY;
    this.threshold = Project.touchTolerance * 2;
  }

  protected DragAction(Point first, double toX, double toY) {
    this(first.x, first.y, toX, toY);
  }

  @Override public boolean acceptsAction(EditorTool.PointerAction frame) {
    return super.acceptsAction(frame);
  }

  @Override
  public final boolean checkRoomHit(PlanController controller, Project settings,
                                    Level stack, PlanCanvas canvas, double worldX, double worldY) {
    dragStarted = true;
    canvas.setFocusMode(true);
    // While the threshold is still positive this returns true without calling onDragStart.
    // onDragStart runs here only when the threshold is zero or has already been reset.
    return threshold > 0 || onDragStart(controller, settings, stack, canvas);
  }

  protected boolean canStart(GraphicsSurface surface, ViewTransform transform, Painter canvas) {
    return true;
  }

  protected abstract boolean onDragStart(PlanController controller, Project settings,
                                         Level stack, PlanCanvas canvas);

  protected void setStart(double firstX, double firstY) {
    this.startX = firstX;
    this.startY = firstY;
    resetThreshold();
  }

  protected void setEnd(double secondX, double secondY) {
    this.endX = secondX;
    this.endY = secondY;
    resetThreshold();
  }

  /**
   * setStart and setEnd call this, so moving either point turns off the tolerance hold-back.
   */
  protected DragAction resetThreshold() {
    threshold = -1;
    return this;
  }

  protected double getStartX() {
    return startX;
  }

  protected double getStartY() {
    return startY;
  }

  protected void onMoveCancelled(PlanCanvas canvas) {
  }

  protected void onDrag(Project settings, Level stack, PlanCanvas canvas, double worldX, double worldY) {
  }

  protected void dragTo(Project settings, Level stack, PlanCanvas canvas,
                        double transition, double stepSize, double deltaX, double deltaY) {
    // The pointer position is added to the end-minus-start offset. With end (100,50), start
    // (10,10) and pointer (15,12), onDrag gets (105,52).
    onDrag(settings, stack, canvas, deltaX + transition, deltaY + stepSize);
  }

  @Override
  public final boolean canStretch(Project settings, Level stack,
                                  PlanCanvas canvas, double worldX, double worldY, int x, int y) {
    // until the pointer leaves the tolerance radius (or a second has passed), the drag has not started
    if (threshold >= 0) {
      // The timer counts from construction, not from the press. With a touchTolerance of 5 the
      // threshold is 10: a 6-unit move within the first second is ignored, while after one second
      // any move starts the drag.
      if (MathUtil.length(worldX - startX, worldY - startY) < threshold &&
          System.currentTimeMillis() - createdAt < 1000) return false;
      threshold = -1;
      // The start is reset to the pointer here, so the drag begins with the dragged point exactly
      // at its end position and does not jump.
      startX = worldX;
      startY = worldY;
      onMoveCancelled(canvas);
    }
    dragTo(settings, stack, canvas, worldX, worldY,
        endX - startX, endY - startY);
    return false;
  }

  @Override
  public final boolean paintOverlay(GraphicsSurface surface, ViewTransform transform, Painter canvas) {
    // Once checkRoomHit has marked the drag as started, the overlay result no longer depends on
    // canStart.
    return dragStarted || canStart(surface, transform, canvas);
  }
}
