/*
 * Copies a room template next to the cursor on the current level, or onto another chosen level.
 * The copy is added to its level, the level is refreshed, and the copy is selected and centred.
 * With more than one level and no target, a level-choice dialog restarts the tool with the picked
 * level through controller.setMode. The static placeAt moves a room through a hit-testing solver
 * and handles the cross-level case.
 */
package app.tools;

import annotation.BoundingBox;
import annotation.PlanCanvas;
import app.action.Action;
import app.collision.Bounds;
import app.collision.Level;
import app.collision.Project;
import app.collision.Room;
import app.collision.Selectable;
import app.collision.Solver;
import app.diagram.RenderFrame;
import app.dimension.Sentinel;
import app.drawing.GameListener;
import app.drawing.Resources2;

/** Copies a room, onto another level when one is picked. */
public class MovePieceTool extends BaseTool {
    private final Room template;
    private final Level anchor;

    public MovePieceTool(Room template) { this(template, null); }
    public MovePieceTool(Room template, Level anchor) {
        this.template = template;
        this.anchor = anchor;
    }

    /**
     * With a non-zero min, the room is first solved at that offset from its reference point. If
     * the solver is not then terminal, the method returns false and makes no further move.
     * Otherwise the room is solved so that its bounding box's minimum corner lands on the cursor.
     * For example, reference x 50, box min x 30 and cursor 100 solve at 120.
     */
    public static boolean placeAt(Room room, Project project, Level level, PlanCanvas canvas,
                                  double minX, double minY) {
        Solver resolver = RenderFrame.createHitTester(room, project, level, null);
        resolver.enabled = false;
        if (minX != 0 || minY != 0) resolver.solveAt(minX + room.getX3(),
                minY + room.getY3(), canvas.viewBounds);
        if (!resolver.isTerminal()) return false;
        double[] cursor = RoomTool.computeBounds(project, level, canvas, false);
        BoundingBox finalBounds = room.createEditor(project, level);
        resolver.solveAt(cursor[0] + room.getX3() - finalBounds.getMinX(),
                cursor[1] + room.getY3() - finalBounds.getMinY(), canvas.viewBounds);
        return true;
    }

    @Override
    public boolean handleSelection(PlanController controller, Project project, Level level,
                                   PlanCanvas canvas, Action[] carriedReading) {
        // A single-level project skips the dialog and copies onto the current level.
        if (project.getLevelCount() > 1 && anchor == null) {
            Resources2.dialogs.showSingleChoice(project, new GameListener.ResultCallback() {
                @Override
                public void onResult(Level result) {
                    controller.setMode(new MovePieceTool(template, result));
                }
            });
            return true;
        }
        Level anchored = this.anchor;
        final boolean acrossLevels = anchored != null && anchored != level;
        if (!acrossLevels) anchored = level;
        Room room;
        if (acrossLevels) {
            // A cross-level copy starts at offset 0,0, and placeAt then moves it toward the
            // cursor.
            room = new Room(template, false, 0, 0, anchored, Bounds.DEFAULT,
                    Selectable.ActionType.CLONE_FURNITURE);
            placeAt(room, project, anchored, canvas, 0, 0);
        } else {
            double[] cursor = RoomTool.computeBounds(project, level, canvas, false);
            // A same-level copy is built at the cursor position directly.
            room = new Room(template, true, cursor[0], cursor[1], level, Bounds.DEFAULT,
                    Selectable.ActionType.CLONE_FURNITURE);
        }
        room.setMoveLocked(false);
        anchored.addRoom(room);
        controller.onUpdate(true);
        // The wall layer is invalidated only when the room has content.
        if (room.hasContent()) anchored.wallLayer.invalidate();
        // Bounds are taken after adding, and the view is later centred on them.
        BoundingBox finalBounds = room.createEditor(project, anchored);
        anchored.notifyAfterChange(room, Sentinel.EMPTY);
        controller.selectAction(Action.forRoom(room), false);
        // The canvas switches to the target level before centring on the copy.
        if (acrossLevels) canvas.setLayer(project.levelAt(anchored.getIndex()), false);
        canvas.centerOn(finalBounds.getCenterX(), finalBounds.getCenterY());
        canvas.requestRedraw(true);
        return true;
    }

    @Override public int getPriority() { return R.drawable.ic_devices_other; }
    @Override public int getLayer() { return R.string.objectCopy; }
}
