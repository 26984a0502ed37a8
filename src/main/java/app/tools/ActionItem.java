/*
 * A tool item that does nothing when chosen and reports success; its selectability is fixed at
 * construction, and it supplies fixed priority and layer values.
 */
package app.tools;

import app.action.Action;
import annotation.PlanCanvas;
import app.collision.Level;
import app.collision.Project;

public class ActionItem extends BaseTool {

   /**
    * Set once by the constructor and returned unchanged by isSelectable.
    */
   private final boolean enabled;

   public ActionItem() {
      // The no-argument form builds an item that is not selectable.
      this(false);
   }

   public ActionItem(boolean enabled) {
      this.enabled = enabled;
   }

   @Override
   public boolean handleSelection(PlanController context, Project project, Level building, PlanCanvas plan, Action[] action) {
      // Performs no work and always returns true; subclasses that act on selection override this.
      return true;
   }

   @Override
   public boolean isSelectable() {
      return this.enabled;
   }

   @Override
   public int getPriority() {
      return 2131230869;
   }

   @Override
   public int getLayer() {
      return 2131886269;
   }
}
