/*
 * A tool that, when chosen, flips a toggleable document, asks the canvas for a full redraw and
 * reports that it is done.
 */
package app.tools;

import app.action.Action;
import annotation.PlanCanvas;
import app.collision.Level;
import app.collision.Project;
import app.collision.Toggleable;

public final class RefreshAction extends BaseTool {

   private final Toggleable document;

   public RefreshAction(Toggleable document) {
      this.document = document;
   }

   @Override
   public boolean handleSelection(PlanController context, Project project, Level building, PlanCanvas plan, Action[] action) {
      this.document.toggle();
      // Passes true, where other tools in this package pass false for overlay-only refreshes.
      plan.requestRedraw(true);
      return true;
   }

   @Override
   public int getPriority() {
      return 2131230973;
   }

   @Override
   public int getLayer() {
      return 2131886288;
   }
}
