/*
 * A drag tool that places a pillar wall into a room. It either takes an existing wall or creates a
 * new one centred on the press point in the level's first room. A wall-end element follows the
 * drag, and each drag step writes its changes into the project.
 */
package app.tools;

import app.action.Action;
import annotation.PlanCanvas;
import app.collision.Level;
import app.collision.Point;
import app.collision.Project;
import app.collision.Room;
import app.collision.Wall;
import app.diagram.ElementFactory;
import app.diagram.Element;

public final class ShapeInsertTool extends DragAction {
   private Wall pendingShape;
   private Element animator;
   private Element.ChangeLog animatorEffect;

   /**
    * No wall yet; handleSelection creates one at these coordinates.
    */
   public ShapeInsertTool(double x, double y) {
      super(x, y);
      this.pendingShape = null;
   }

   public ShapeInsertTool(Wall shape, Point point) {
      // Starts at the given point and ends at the wall's X3 and Y3 coordinates.
      super(point, shape.getX3(), shape.getY3());
      this.pendingShape = shape;
   }

   @Override
   public boolean handleSelection(PlanController context, Project project, Level level, PlanCanvas plan, Action[] action) {
      if (this.pendingShape == null) {
         // A level without rooms has nowhere to put the pillar, so the tool shows a message and
         // finishes.
         if (level.getRoomCount() == 0) {
            context.showMessage(2131887038, true);
            return true;
         }

         Room room = (Room)level.rooms.get(0);
         this.pendingShape = new Wall(room, 0.0D, 0.0D, context.activity);
         // Centres the new wall on the start point, relative to the room's position. For example,
         // a start X of 500, a room X3 of 100 and a wall length of 40 give an offset X of 380.
         this.pendingShape.setOffset(this.getStartX() - room.getX3() - this.pendingShape.getLength() / 2.0D, this.getStartY() - room.getY3() - this.pendingShape.getThickness() / 2.0D);
         room.addPillar(this.pendingShape);
         this.setEnd(this.pendingShape.getX3(), this.pendingShape.getY3());
      }

      this.animatorEffect = new Element.ChangeLog();
      // Created after the branch above, so it works both on a wall passed in and on one just
      // created.
      this.animator = ElementFactory.factory.createWallEnd(this.pendingShape, null).attach(project, this.animatorEffect, context.activity);
      return false;
   }

   @Override
   public boolean onDragStart(PlanController context, Project project, Level level, PlanCanvas plan) {
      this.animator.update(level);
      // If the canvas is not showing the pending wall as selected, the tool selects it and drops
      // its own reference.
      if (plan.getSelectedItem() != this.pendingShape) {
         context.selectAction(Action.forWall(this.pendingShape), false);
         this.pendingShape = null;
      }

      plan.requestRedraw(true);
      return true;
   }

   @Override
   public void onDrag(Project project, Level level, PlanCanvas plan, double x, double y) {
      // The overlay comes from the element's resolved position, and the change log is then written
      // into the project.
      plan.setOverlay(this.animator.resolvePosition(x, y, plan.viewBounds));
      this.animatorEffect.applyChanges(project, level);
      plan.requestRedraw(false);
   }
}
