/*
 * The base for pointer tools that take over pointer handling without reporting hits. A hit test
 * only records where the pointer sits relative to the view offset. Room-hit and stretch checks run
 * the inherited logic for its side effects but always report false. The tool is never selectable,
 * accepts ANY and VALUE pointer actions, and subclasses can never turn off rotation.
 */
package app.tools;

import annotation.PlanCanvas;
import app.collision.Level;
import app.collision.Project;

public abstract class PointerTool extends PanTool {
   public PointerTool() {
      // Starts with an origin of (0, 0) until isHitAt calls setOffset.
      super(0, 0);
   }

   @Override
   public boolean isHitAt(Project project, Level building, PlanCanvas plan, double x, double y, int screenX, int screenY) {
      // Records the position for later use and reports no hit, so the press is never taken as a
      // hit on this tool.
      this.setOffset(screenX, screenY, plan);
      return false;
   }

   @Override
   public boolean isSelectable() {
      return false;
   }

   @Override
   public boolean acceptsAction(EditorTool.PointerAction action) {
      return action == EditorTool.PointerAction.ANY ? true : action == EditorTool.PointerAction.VALUE;
   }

   @Override
   public boolean checkRoomHit(PlanController context, Project project, Level level, PlanCanvas plan, double x, double y) {
      super.checkRoomHit(context, project, level, plan, x, y);
      return false;
   }

   /**
    * Stores the screen point relative to the view offset; the (int) cast drops the fraction. For
    * example, screenX 300 with an offset of 120.7 gives an originX of 180.
    */
   public void setOffset(int screenX, int screenY, PlanCanvas plan) {
      this.originX = screenX - (int)plan.viewState.getOffsetX();
      this.originY = screenY - (int)plan.viewState.getOffsetY();
   }

   @Override
   public boolean canStretch(Project project, Level level, PlanCanvas plan, double x, double y, int screenX, int screenY) {
      super.canStretch(project, level, plan, x, y, screenX, screenY);
      return false;
   }

   @Override
   public final boolean isRotatable() {
      return true;
   }
}
