/*
 * Tool for building a furniture group around one item. On selection it wraps the item in a
 * SymbolGroup unless it already is one. It then fills the action bar with a group action, a
 * rubber-band toggle and, if any items qualify, a select-matching dialog. Tapping furniture in
 * normal mode moves it into or out of the group. In rubber-band mode a press records one corner,
 * moves update the other and release reparents the furniture inside the rectangle. updateSelection
 * dissolves groups left with fewer than two symbols and clears selectedGroup if it was one of
 * them.
 */
package app.tools;

import android.graphics.Color;
import app.action.Action;
import app.action.Action.ActionMode;
import app.action.Action.ToolFilterBase;
import annotation.BoundingBox;
import annotation.Painter;
import annotation.PlanCanvas;
import annotation.ViewTransform;
import app.collision.Level;
import app.collision.NullRenderer;
import app.collision.PositionedItem;
import app.collision.Project;
import app.collision.ReparentHelper;
import app.collision.Selectable;
import app.drawing.GraphicsSurface;
import app.drawing.GameListener;
import app.drawing.Resources2;
import app.furniture.Furniture;
import app.furniture.SymbolGroup;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class GroupingMode extends PointerTool {
  /**
   * The filter lets the tool hit furniture and furniture edges normally and nothing while the
   * rubber band is active.
   */
  private static final ActionMode[]
      FURNITURE_FILTER = new ActionMode[]{ActionMode.FURNITURE, ActionMode.FURNITURE_EDGE},
      EMPTY_FILTER = new ActionMode[]{ActionMode.NOTHING};
  static final ToolFilterBase IDENTITY_TRANSFORM =
      new ToolFilterBase() {
        @Override public Furniture transform(Furniture original) {
          return original;
        }
      };
  private final Furniture originalItem;
  /**
   * These are screen pixel coordinates from the pointer callbacks; applySelectionMove turns them
   * into world coordinates.
   */
  private int startX, startY, endX, endY;
  private SymbolGroup selectedGroup;
  private final EditorTool
      groupAction = new ActionItem() {
    @Override
    public boolean handleSelection(PlanController controller, Project settings,
        Level level, PlanCanvas canvas, Action[] zoomDelta) {
      controller.selectAction(
          selectedGroup == null ? null : Action.forFurniture(selectedGroup, 0), true);
      return true;
    }
  },
      groupToggle = new ActionItem() {

        @Override public boolean isFinished() {
          return grouping;
        }

        @Override
        public int getPriority() {
          return R.drawable.ic_square_stretched;
        }

        @Override
        public boolean applyFilters(PlanController controller, Action[] zoomDelta) {
          // Turning the band on sets both X corners to Integer.MAX_VALUE, so no rectangle from an
          // earlier drag is drawn before a new press. The bar is rebuilt without the
          // select-matching item.
          grouping = !grouping;
          if (grouping) startX = endX = Integer.MAX_VALUE;
          zoomDelta[0] = Action.create(ActionMode.GROUPING,
              new NullRenderer(), groupAction, groupToggle);
          return false;
        }

        @Override
        public int getLayer() {
          return R.string.item_select_group;
        }
      };
  private boolean grouping = false;

  public GroupingMode(Furniture sibling) {
    this.originalItem = sibling;
  }

  /**
   * The world-space area spans the two band corners; items are gathered first and reparented after
   * the scan.
   */
  private void applySelectionMove(ViewTransform transform, Level level) {
    BoundingBox area = new BoundingBox();
    area.includePoint(transform.toWorldShared(startX, startY));
    area.includePoint(transform.toWorldShared(endX, endY));
    // The drag direction picks the test: a right-to-left band (startX > endX) takes items whose
    // bounds intersect the area; otherwise an item is taken when its bounds strictly contain the
    // area.
    boolean reverse = startX > endX;
    List<Furniture> reparenting = new ArrayList<>();
    for (Furniture ff : level.attachments.getItems()) {
      if (ff.isGroup() || !ff.isMovable()) continue;
      if (selectedGroup.containsSymbol(ff)) continue;
      if (reverse ? area.intersects(ff.bounds) : ff.bounds.strictlyContains(area))
        reparenting.add(ff);
    }
    // The selected group and each former parent group have layout suspended during the moves and
    // are refreshed once at the end. A parent that loses several items is listed, and refreshed,
    // once per item.
    List<SymbolGroup> modifiedGroups = new ArrayList<>();
    modifiedGroups.add(selectedGroup);
    selectedGroup.suspendLayout();
    for (Furniture ff : reparenting) {
      PositionedItem parent = ff.getParent();
      if (parent != selectedGroup && parent instanceof SymbolGroup) {
        SymbolGroup group = (SymbolGroup) parent;
        modifiedGroups.add(group);
        group.suspendLayout();
      }
      ReparentHelper.reparent(ff, selectedGroup);
    }
    for (SymbolGroup sg : modifiedGroups) sg.refresh(true);
  }

  @Override
  public boolean isHitAt(Project settings, Level level, PlanCanvas canvas,
                         double mx, double my, int mouseX, int mouseY) {
    // In band mode a press only records the first corner and does not reach the normal hit test.
    if (grouping) {
      startX = mouseX;
      startY = mouseY;
      return false;
    }
    return super.isHitAt(settings, level, canvas, mx, my, mouseX, mouseY);
  }

  @Override
  public boolean handleSelection(
      PlanController controller, Project settings, Level level, PlanCanvas canvas, Action[] zoomDelta) {
    // A non-group item is wrapped in a new SymbolGroup and added to it as its first symbol.
    selectedGroup = originalItem instanceof SymbolGroup ?
        (SymbolGroup) originalItem : new SymbolGroup(originalItem, level);
    if (!(originalItem instanceof SymbolGroup))
      selectedGroup.addSymbols(Collections.singleton(originalItem));
    // Only non-group items with hasChildMatching add their common name; if none do, selectMatching
    // stays null and no dialog item is shown.
    Set<String> commonNames = new HashSet<>();
    for (Furniture f : level.attachments.getItems())
      if (!f.isGroup() && f.hasChildMatching()) commonNames.add(f.getCommonName());
    ActionItem selectMatching = commonNames.isEmpty() ? null : new ActionItem() {
      final List<String> sorted = new ArrayList<>(commonNames);

      {
        Collections.sort(sorted);
      }

      @Override
      public int getPriority() {
        return R.drawable.ic_group_add;
      }

      @Override
      public boolean applyFilters(PlanController controller, Action[] zoomDelta) {
        Resources2.dialogs.showMultiChoice(
            Resources2.strings.getString(R.string.title_select_matching), sorted, new GameListener.Callback() {
              @Override public void onCancel() {
              }

              @Override public void onResult(Object item) {
                // The dialog's result is cast unchecked to a Set of the chosen names.
                selectMatching((Set<String>) item);
              }

              public void selectMatching(Set<String> keys) {
                // Nothing happens if updateSelection has already dissolved the group or no name
                // was picked.
                if (selectedGroup == null || keys.isEmpty()) return;
                List<Furniture> modified = new ArrayList<>();
                for (Furniture f : level.attachments.getItems())
                  if (!f.isGroup() && f.isMovable()
                      && !selectedGroup.containsSymbol(f)
                      && keys.contains(f.getCommonName()))
                    modified.add(f);
                for (Furniture f : modified)
                  ReparentHelper.reparent(f, selectedGroup);
                canvas.requestRedraw(false);
              }
            });
        return false;
      }

      @Override
      public int getLayer() {
        return R.string.select_matching_item;
      }
    };
    zoomDelta[0] = Action.create(ActionMode.GROUPING,
        new NullRenderer(), groupAction, groupToggle, selectMatching);
    canvas.requestRedraw(false);
    return false;
  }

  @Override
  public boolean checkRoomHit(
      PlanController controller, Project settings, Level level, PlanCanvas canvas, double wx, double wy) {
    // Releasing in band mode ends the band, restores the bar without the select-matching item and
    // then applies the rectangle.
    if (grouping) {
      grouping = false;
      controller.updateSelection(Action.create(
          ActionMode.GROUPING, new NullRenderer(), groupAction, groupToggle));
      applySelectionMove(canvas.getTransform(), level);
      canvas.requestRedraw(false);
      return false;
    }
    return super.checkRoomHit(controller, settings, level, canvas, wx, wy);
  }

  @Override
  public int getPriority() {
    return R.drawable.ic_square_stretched;
  }

  @Override public ActionMode[] getFilter() {
    return grouping ? EMPTY_FILTER : FURNITURE_FILTER;
  }

  @Override
  public int getLayer() {
    return R.string.item_make_group;
  }

  @Override
  public void updateSelection(Level level, PlanController controller) {
    List<SymbolGroup> targets = new ArrayList<>();
    for (Furniture f : level.attachments.getItems())
      if (f.isGroup()) {
        SymbolGroup g = (SymbolGroup) f;
        if (g.getSymbolCount() < 2) targets.add(g);
      }
    for (SymbolGroup group : targets) {
      switch (group.getSymbolCount()) {
        case 0:
          DeleteFurnitureAction.deleteFurniture(group, level);
          if (selectedGroup == group) selectedGroup = null;
          break;
        case 1:
          ItemDeleteAction.deleteItem(level, group);
          if (selectedGroup == group) selectedGroup = null;
          break;
      }
    }
  }

  private final Selectable groupHelper = new NullRenderer() {};

  @Override
  public EditorTool.FinishState finishStep(Project settings, Level level, PlanCanvas canvas, PlanController controller, Action entry) {
    // A tapped PieceView counts as its owning Furniture. A movable item already in the group is
    // passed to ItemPlacementTool.attach; any other movable item is reparented into the group. The
    // tool always stays active.
    if (entry != null) {
      Selectable item = entry.target;
      Furniture chosen = item instanceof Furniture ? (Furniture) item :
              (item instanceof Furniture.PieceView) ? ((Furniture.PieceView) item).getOwner() : null;
      if (chosen != null && chosen != selectedGroup && chosen.isMovable()) {
        if (selectedGroup.containsSymbol(chosen))
          ItemPlacementTool.attach(chosen, level);
        else
          ReparentHelper.reparent(chosen, selectedGroup);
      }
    }
    return EditorTool.FinishState.NOTFINISHED_HANDLED;
  }

  @Override
  public boolean canStretch(Project settings, Level level,
                            PlanCanvas canvas, double mx, double my, int x, int y) {
    // During the band each move sets the second corner and asks for a redraw.
    if (grouping) {
      endX = x;
      endY = y;
      canvas.requestRedraw(false);
      return false;
    }
    return super.canStretch(settings, level, canvas, mx, my, x, y);
  }

  @Override
  public boolean paintOverlay(GraphicsSurface surface, ViewTransform transform, Painter canvas) {
    // The group is always drawn; in band mode the rectangle is drawn twice, first with alpha -1
    // and then in black with dash lengths of a tenth of the width. The rectangle is normalized:
    // start (200,50) and end (120,90) give left 120, top 50, width 80, height 40.
    selectedGroup.draw(surface, transform);
    if (!grouping) return true;
    surface.restore();
    surface.setAlpha(-1);
    float strokeWidth = surface.getColor();
    surface.drawSegments(strokeWidth / 100, false);
    surface.drawArc(
        Math.min(startX, endX), Math.min(startY, endY),
        Math.abs(endX - startX), Math.abs(endY - startY), false);
    surface.setAlpha(Color.BLACK);
    surface.drawSegments(strokeWidth / 100, false, strokeWidth / 10, strokeWidth / 10);
    surface.drawArc(
        Math.min(startX, endX), Math.min(startY, endY),
        Math.abs(endX - startX), Math.abs(endY - startY), false);
    return false;
  }

  @Override
  public boolean usesGrid() {
    return true;
  }

  @Override
  public Action.ToolFilterBase getCursorStyle() {
    return IDENTITY_TRANSFORM;
  }
}
