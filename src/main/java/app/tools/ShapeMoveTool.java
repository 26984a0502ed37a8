/*
 * A drag tool that moves one side of a wall from a chosen endpoint. handleSelection attaches a
 * wall-side element, and each drag step resolves the pointer through it and writes the changes
 * into the project. Cancelling the move resets the canvas tools to the wall's segments and fits
 * the view again.
 */
package app.tools;

import app.action.Action;
import annotation.PlanCanvas;
import app.collision.Level;
import app.collision.Point;
import app.collision.Project;
import app.collision.Wall;
import app.diagram.ElementFactory;
import app.diagram.Element;
import app.math.MathUtil;

public final class ShapeMoveTool extends DragAction {

   private final Wall.WallEndpoint shapeCorner;
   private final Wall shape;
   private Element animator;
   private Element.ChangeLog animatorEffect;

   public ShapeMoveTool(Wall shape, Wall.WallEndpoint corner, Point point) {
      // The drag both starts and ends at the picked point.
      super(point, point.x, point.y);
      this.shape = shape;
      this.shapeCorner = corner;
   }

   @Override
   public boolean handleSelection(PlanController context, Project project, Level building, PlanCanvas plan, Action[] action) {
      this.animatorEffect = new Element.ChangeLog();
      // Must run before onDragStart and onDrag, which use animator and animatorEffect.
      this.animator = ElementFactory.factory.createWallSide(this.shape, this.shapeCorner).attach(project, this.animatorEffect, context.activity);
      return false;
   }

   @Override
   public boolean onDragStart(PlanController context, Project project, Level level, PlanCanvas plan) {
      this.animator.update(level);
      plan.fitView(false, true);
      // Returns false after updating the element and fitting the view with the arguments false and
      // true.
      return false;
   }

   @Override
   protected void onMoveCancelled(PlanCanvas plan) {
      // Cancelling puts the wall's segments back as the canvas tools and calls fitView with the
      // arguments reversed from onDragStart.
      plan.setTools(MathUtil.wrapSegments(this.shape));
      plan.fitView(true, false);
   }

   @Override
   public void onDrag(Project project, Level level, PlanCanvas plan, double x, double y) {
      // Each step shows the resolved overlay and writes the pending changes before the canvas
      // redraws.
      plan.setOverlay(this.animator.resolvePosition(x, y, plan.viewBounds));
      this.animatorEffect.applyChanges(project, level);
      plan.requestRedraw(false);
   }
}
