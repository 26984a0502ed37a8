/*
 * Action that dissolves a SymbolGroup and clears the controller's selection. The static helper is
 * also used by GroupingMode.
 */
package app.tools;

import app.action.Action;
import app.collision.Level;
import app.collision.Project;
import annotation.PlanCanvas;
import app.furniture.SymbolGroup;

public final class ItemDeleteAction extends BaseTool {
  private final SymbolGroup item;

  public ItemDeleteAction(SymbolGroup parent) {
    this.item = parent;
  }

    /**
     * The children are moved into the level first, then the group is passed to its parent's addTo.
     */
    public static void deleteItem(Level level, SymbolGroup item) {
        item.reparentChildren(level);
        item.getParent().addTo(item);
    }

    @Override
  public int getPriority() {
    return R.drawable.ic_trash;
  }

  @Override
  public int getLayer() {
    return R.string.item_delete_group;
  }

  @Override
  public boolean handleSelection(
      PlanController controller, Project settings, Level level, PlanCanvas canvas, Action[] zoomDelta) {
    deleteItem(level, item);
    controller.selectAction(null, false);
    return true;
  }
}
