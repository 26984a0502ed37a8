/*
 * A tool that puts a node on the shared clipboard and confirms this with a message. It also offers
 * a static helper that decides whether a selected item may be moved.
 */
package app.tools;

import app.action.Action;
import annotation.PlanCanvas;
import app.collision.Level;
import app.collision.Project;
import app.collision.Room;
import app.collision.Selectable;
import app.collision.XmlNode;
import app.drawing.Resources2;
import app.furniture.Furniture;
import app.label.StyledLabel;

public class ActionTool extends BaseTool {

   /**
    * The node to copy; when null, handleSelection copies the current level instead.
    */
   private final XmlNode target;

   public ActionTool(XmlNode target) {
      this.target = target;
   }

   /**
    * Null gives false, and Furniture is movable only when not move-locked. StyledLabel and Room
    * are always movable, and every other type gives false.
    */
   public static boolean isMovable(Selectable item) {
      boolean isMovable = false;

      if (item == null) {
         return false;
      } else if (item instanceof Furniture) {
         return !((Furniture)item).isMoveLocked();
      } else {
         return item instanceof StyledLabel || item instanceof Room ? true : isMovable;
      }
   }

   @Override
   public boolean handleSelection(PlanController context, Project project, Level building, PlanCanvas plan, Action[] action) {
      Resources2.Clipboard validator = Resources2.clipboard;
      XmlNode target = this.target;
      // The message appears only when copy returns true; the method returns true either way.
      if (validator.copy(target != null ? target : building)) {
         context.showMessage(2131886157, false);
      }

      return true;
   }

   @Override
   public boolean isSelectable() {
      return true;
   }

   @Override
   public int getPriority() {
      return 2131230899;
   }

   @Override
   public int getLayer() {
      return 2131886156;
   }
}
