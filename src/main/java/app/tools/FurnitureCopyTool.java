/*
 * Copies a furniture item into a grid of clones whose counts and per-axis steps come from a
 * CubeState arrangement, on the current level or on another one. Without an arrangement, a shift
 * dialog is shown, and its result restarts the tool with the chosen arrangement through
 * controller.setMode. Clones are either attached one by one or, for a complete arrangement,
 * gathered into a SymbolGroup. A single clone or the group is then selected.
 */
package app.tools;

import annotation.AppSettings;
import annotation.PlanCanvas;
import app.action.Action;
import app.collision.Bounds;
import app.collision.Level;
import app.collision.Project;
import app.collision.Selectable;
import app.drawing.GameListener;
import app.drawing.Resources2;
import app.furniture.Furniture;
import app.furniture.SymbolGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies the original furniture
 */
public class FurnitureCopyTool extends BaseTool {
    private final Furniture item;
    /**
     * Not final because handleSelection replaces it with a fixed arrangement when
     * AppSettings.hasFocus is set.
     */
    private GameListener.CubeState arrangement;

    public FurnitureCopyTool(Furniture item) { this(item, null); }
    public FurnitureCopyTool(Furniture item, GameListener.CubeState arrangement) {
        this.item = item;
        this.arrangement = arrangement;
    }

    @Override
    public boolean handleSelection(PlanController controller, Project project, Level level,
                                   PlanCanvas canvas, Action[] carriedReading) {
        // A fixed arrangement of one step along x, sized from the item's width plus 10, replaces
        // any arrangement given to the constructor.
        if (AppSettings.hasFocus) {
            arrangement = new GameListener.CubeState(level, new int[]{1, 0, 0},
                    new double[]{item.bounds.getWidth() + 10.0, 0, 0}, false);
        }
        // Nothing is copied on this call; the dialog's result starts a new tool, and cancelling
        // does nothing.
        if (arrangement == null) {
            Resources2.dialogs.showShiftDialog(project, item, new GameListener.Callback() {
                @Override public void onCancel() {}
                @Override public void onResult(Object result) {
                    onCubeChosen((GameListener.CubeState) result);
                }

                public void onCubeChosen(GameListener.CubeState chosen) {
                    controller.setMode(new FurnitureCopyTool(item, chosen));
                }
            });
            return true;
        }

        Level anchor = arrangement.level;
        // Picking the current level counts as a same-level copy, and a null level in the
        // arrangement means the current level.
        boolean acrossLevels = anchor != null && anchor != level;
        if (!acrossLevels) anchor = level;
        // With fewer than two non-zero counts on a cross-level copy, the first non-zero count
        // among x, y and z drops by one to offset the extra origin copy. For example, {2,0,0}
        // becomes {1,0,0}, giving two clones, the same number a same-level copy gets from three
        // cells minus the skipped origin. This edits the arrangement's array in place.
        if (acrossLevels && arrangement.countNonZeroDims() < 2) {
            int[] c = arrangement.counts;
            if (c[0] > 0) --c[0];
            else if (c[1] > 0) --c[1];
            else if (c[2] > 0) --c[2];
        }
        // A complete arrangement collects clones for a group instead of attaching each one to the
        // level directly.
        List<Furniture> children =
                arrangement.complete ? new ArrayList<>(arrangement.countCells()) : null;
        int total = 0;
        Furniture first = null, last = null;
        // Each count is inclusive, so a count of n gives n + 1 positions on that axis, each offset
        // by its index times that axis's weight.
        for (int k = 0; k <= arrangement.counts[2]; k++)
            for (int j = 0; j <= arrangement.counts[1]; j++)
                for (int i = 0; i <= arrangement.counts[0]; i++) {
                    boolean isOrigin = i == 0 && j == 0 && k == 0;
                    // On the same level, the origin cell is the item itself, so it is skipped; on
                    // another level it is copied too.
                    if (isOrigin && !acrossLevels) continue;
                    Furniture clone = cloneAt(anchor,
                            i * arrangement.weights[0], j * arrangement.weights[1],
                            k * arrangement.weights[2]);
                    // When grouping, the origin clone exists only on a cross-level copy and
                    // becomes the group's base rather than a child.
                    if (children == null) ItemPlacementTool.attach(clone, anchor);
                    else if (isOrigin) first = clone;
                    else children.add(clone);
                    clone.apply(anchor, Selectable.ActionType.CLONE_FURNITURE);
                    ++total;
                    last = clone;
                }
        SymbolGroup group = null;
        if (children != null) {
            // The group is built around the origin clone when there is one, otherwise around the
            // item itself, and an item that is already a SymbolGroup takes the children directly.
            last = first == null ? item : first;
            group = last instanceof SymbolGroup ? (SymbolGroup) last : new SymbolGroup(last, anchor);
            group.addSymbols(children);
            last = group;
        } else if (total != 1) last = null;

        if (last != null) controller.selectAction(Action.forFurniture(last, 0), false);
        else if (acrossLevels) controller.selectAction(null, false);
        // The canvas switches to the target level, where the copies were added.
        if (acrossLevels)
            canvas.setLayer(project.levelAt(anchor.getIndex()), false);
        return true;
    }

    /**
     * A copy of the item on the given level, shifted by (dx, dy) and raised by dz.
     */
    private Furniture cloneAt(Level level, double dx, double dy, double dz) {
        // The clone is centred on the item's centre plus the offsets, and its bottom is then
        // raised by dz.
        Furniture clone = item.duplicate(level, level.furniture, item.getCenterX() + dx, item.getCenterY() + dy, new Bounds.Loader());
        clone.setBottom(clone.getBottom() + dz);
        return clone;
    }

    @Override public int getPriority() { return R.drawable.ic_devices_other; }
    @Override public int getLayer() { return R.string.objectCopy; }
}
