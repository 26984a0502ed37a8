/*
 * Rotates the wall run next to a wall joint about that joint, by an angle taken from a measure.
 * rotateSelection finds the open walls on either side of the pivot and sets a length ratio. It
 * attaches a frame element to the path and picks a handle outline. canSnapTo turns each measure
 * into a target point and pushes it through that element. The turning direction is kept in a
 * static field shared by all instances. A pick on the pivot reverses it, and paintOverlay draws a
 * dot and an arrow showing the current direction.
 */
package app.tools;

import app.action.Action;
import annotation.Painter;
import annotation.PlanCanvas;
import annotation.Sector;
import annotation.ViewTransform;
import app.collision.Level;
import app.collision.NullRenderer;
import app.collision.Point;
import app.collision.Project;
import app.collision.Wall2;
import app.collision.WallJoint;
import app.outline.Cursor2;
import app.outline.Outline;
import app.outline.LineOutline;
import app.diagram.ElementFactory;
import app.diagram.Element;
import app.diagram.PathConnector;
import app.drawing.GraphicsSurface;
import app.math.MathUtil;

public class RotateTool2 extends PointerTool {
   /**
    * Static, so a new instance starts in whatever direction was last used.
    */
   private static boolean clockwise;
   private final WallJoint pivotShape;
   private final double[] pointBuffer = new double[2];
   private final Point pivotPoint = new Point(0.0D, 0.0D);
   /**
    * Holds the length ratio of endWall to startWall, which scales the rotated offset in canSnapTo.
    */
   private double startAngle;
   /**
    * Built again from the pivot the first time paintOverlay runs after canSnapTo sets it to null.
    */
   private Sector guide;
   private Element animator;
   private Element.ChangeLog animatorEffect;
   private Outline rotationHandle;
   private WallJoint startShape;

   public RotateTool2(WallJoint shape) {
      this.pivotShape = shape;
   }

   /**
    * Walks forward from the pivot's end wall while walls are closed. The walk is capped at the
    * level's edge count, so a ring of all-closed walls still ends and returns the last wall
    * reached.
    */
   private Wall2 getFirstEndpoint() {
      Wall2 result = this.pivotShape.end;
      int iterations = this.pivotShape.getLevel().edges.size();

      while(result.isClosed() && iterations-- > 0) {
         result = result.getNextWall();
      }

      return result;
   }

   /**
    * Mirrors getFirstEndpoint by walking backward from the pivot's start wall.
    */
   private Wall2 getLastEndpoint() {
      Wall2 result = this.pivotShape.start;
      int iterations = this.pivotShape.getLevel().edges.size();

      while(result.isClosed() && iterations-- > 0) {
         result = result.getPrevWall();
      }

      return result;
   }

   /**
    * Must run before canSnapTo, which reads startShape, startAngle, animator and rotationHandle. A
    * second call first updates the old element with the level and then replaces it. The direction
    * decides which open end wall is the moving side and where the rotated path starts.
    */
   private void rotateSelection(boolean clockwiseIn, Project project, Level level, PlanController context, PlanCanvas canvas) {
      if (this.animator != null) {
         this.animator.update(level);
      }

      Wall2 startWall;
      Wall2 endWall;
      Wall2 rotationPath;

      clockwise = clockwiseIn;
      if (clockwiseIn) {
         startWall = this.getFirstEndpoint();
         this.startShape = startWall.end;
         endWall = this.getLastEndpoint();
         rotationPath = endWall;
      } else {
         startWall = this.getLastEndpoint();
         this.startShape = startWall.start;
         endWall = this.getFirstEndpoint();
         rotationPath = endWall.getNextWall();
      }

      // For example, a startWall of length 4 and an endWall of length 2 give a ratio of 0.5, so
      // the rotated points sit at half the start distance from the pivot.
      this.startAngle = endWall.getLength() / startWall.getLength();
      this.animatorEffect = new Element.ChangeLog();
      this.animator = ElementFactory.factory.createFrame(rotationPath).attach(project, this.animatorEffect, context.activity);
      this.animator.setState(6, false);
      this.rotationHandle = ((PathConnector)this.animator).getShape();
      // A Cursor2 handle is replaced by a straight line along the wall next to endWall, but only
      // when that wall is open.
      if (this.rotationHandle instanceof Cursor2) {
         Wall2 handleWall = null;
         if (clockwiseIn) {
            handleWall = endWall.getPrevWall();
         } else {
            handleWall = endWall.getNextWall();
         }

         if (!handleWall.isClosed()) {
            this.rotationHandle = new LineOutline(
               handleWall.start.posX, handleWall.start.posY,
               handleWall.end.posX, handleWall.end.posY
            );
         }
      }

      canvas.requestRedraw(false);
   }

   @Override
   public boolean handleSelection(PlanController context, Project project, Level building, PlanCanvas plan, Action[] action) {
      // The toolbar's only item returns to plain joint selection of the pivot.
      action[0] = Action.create(Action.ActionMode.ONLY_TOOLBAR, new NullRenderer(),
      new ActionItem() {
         @Override
         public boolean handleSelection(PlanController context, Project project, Level level, PlanCanvas plan, Action[] action) {
            context.selectAction(Action.forJoint(RotateTool2.this.pivotShape, 0.0D), true);
            return true;
         }
      });
      // Starts in the direction last used by any instance; it returns false so the tool stays
      // active.
      this.rotateSelection(clockwise, project, building, context, plan);
      return false;
   }

   @Override
   public boolean acceptsButton(int button) {
      return button == 0;
   }

   @Override
   public Action.ActionMode[] getFilter() {
      return new Action.ActionMode[]{Action.ActionMode.CORNER};
   }

   @Override
   public void updateSelection(Level level, PlanController context) {
      // Assumes handleSelection has already created animator.
      this.animator.update(level);
   }

   @Override
   public EditorTool.FinishState finishStep(Project project, Level level, PlanCanvas plan, PlanController context, Action action) {
      if (action == null) {
         return EditorTool.FinishState.NOTFINISHED_HANDLED;
      } else {
            // A pick on the pivot flips the direction and rebuilds the rotation; picks elsewhere
            // are ignored, and the tool never finishes here.
            if (this.pivotShape.equals(action.target)) {
               boolean reversed = !clockwise;
               this.rotateSelection(reversed, project, level, context, plan);
            }

            return EditorTool.FinishState.NOTFINISHED_HANDLED;
      }
   }

   @Override
   public boolean canSnapTo(Project project, Level level, PlanCanvas plan, PlanController context, Measure measure) {
      double[] buffer = this.pointBuffer;
      // Works on startShape's offset from the pivot so that rotatePoint can turn it about the
      // origin.
      buffer[0] = this.startShape.posX - this.pivotShape.posX;
      buffer[1] = this.startShape.posY - this.pivotShape.posY;
      // The measure is read as degrees, and its sign is flipped when the direction is
      // counterclockwise.
      MathUtil.rotatePoint(buffer, 0.0D, 0.0D, Math.toRadians(measure.toDouble()) * (clockwise ? 1 : -1));
      // Scales the rotated offset by the length ratio and moves it back to the pivot. For example,
      // a rotated offset of (0, 10) with a ratio of 0.5 lands at the pivot plus (0, 5).
      this.pivotPoint.setXY(buffer[0] * this.startAngle + this.pivotShape.posX, buffer[1] * this.startAngle + this.pivotShape.posY);
      Point point = this.pivotPoint;
      // Lets the handle outline adjust the point in place, passing the pivot coordinates as well.
      this.rotationHandle.find(point, point.x, point.y, point.x, point.y, this.pivotShape.posX, this.pivotShape.posY);
      this.animator.resolvePosition(point.x, point.y, plan.viewBounds);
      // Clearing guide makes paintOverlay rebuild it from the pivot after the change.
      this.guide = null;
      plan.requestRedraw(false);
      this.animatorEffect.applyChanges(project, level);
      return false;
   }

   @Override
   public boolean paintOverlay(GraphicsSurface surface, ViewTransform transform, Painter painter) {
      surface.setAlpha(0xff0000);
      surface.drawPolyline(2.0F, true, false);
      if (this.guide == null) {
         this.guide = new Sector(this.pivotShape);
      }

      // All marker sizes follow from size. For example, a size of 50 gives a guide radius of 25, a
      // dot of 2, an arrow head 10 long and side offsets of 3.
      double size = transform.toModel(surface.getColor());
      double radius = size / 2.0D;
      // The dot goes on the arc end the rotation moves away from; the arrow goes on the other end.
      double angle = clockwise ? this.guide.endAngle : this.guide.startAngle;
      double dotX = this.guide.offsetX(angle, radius);
      double dotY = this.guide.offsetY(angle, radius);
      double dotSize = size / 25.0D;
      surface.drawEllipse(dotX, dotY, dotSize, dotSize, true);
      GraphicsSurface.PathBuilder path = surface.getPath();
      angle = clockwise ? this.guide.startAngle : this.guide.endAngle;
      double tipX = this.guide.offsetX(angle, radius);
      double tipY = this.guide.offsetY(angle, radius);
      // A second arc point 20 units of angle back toward the arc gives the direction in which the
      // arrow tip points.
      double backX = this.guide.offsetX(angle + (clockwise ? 20 : -20), radius);
      double backY = this.guide.offsetY(angle + (clockwise ? 20 : -20), radius);
      double dirX = tipX - backX;
      double dirY = tipY - backY;
      double length = Math.sqrt(dirX * dirX + dirY * dirY);
      path.moveTo(tipX, tipY);
      // arrow head pointing along the arc direction
      double headLength = size / 5.0D;
      // Scales the unit direction to the head length; the base point sits that far behind the tip.
      double headX = dirX / length * headLength;
      double baseX = tipX - headX;
      double headY = dirY / length * headLength;
      // Swapping the components gives a vector at right angles to the direction; base plus and
      // minus this vector make the two back corners of the triangle.
      double sideX = headY * 0.3D;
      double baseY = tipY - headY;
      double sideY = headX * 0.3D;
      path.lineTo(baseX - sideX, baseY + sideY);
      path.lineTo(baseX + sideX, baseY - sideY);
      path.close();
      surface.applyPath(path);
      surface.drawShape(this.guide, radius);
      return true;
   }
}
