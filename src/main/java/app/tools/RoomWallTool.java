/*
 * Copies a wall as a pillar, either beside its own room on the current level or into a room on
 * another chosen level. With several levels and no level picked, a choice dialog restarts the tool
 * with the picked level. On another level, the first room is used, or a rectangular room is
 * created near the source wall's midpoint if the level has none. The wall layer is then
 * invalidated for the new wall, the change is announced, and the wall is selected.
 */
package app.tools;

import annotation.AppSettings;
import annotation.BoundingBox;
import annotation.PlanCanvas;
import app.action.Action;
import app.collision.Bounds;
import app.collision.Level;
import app.collision.Project;
import app.collision.Room;
import app.collision.Wall;
import app.constants2.AppConstants;
import app.diagram.ConnectorTool;
import app.drawing.GameListener;
import app.drawing.Resources2;

import java.util.Collections;

public final class RoomWallTool extends BaseTool {
    private final Wall source;
    private final Level start;

    public RoomWallTool(Wall source) { this(source, null); }
    public RoomWallTool(Wall source, Level start) {
        this.source = source;
        this.start = start;
    }

    @Override
    public boolean handleSelection(PlanController controller, Project project, Level level,
                                   PlanCanvas canvas, Action[] carriedReading) {
        if (project.getLevelCount() > 1 && start == null) {
            Resources2.dialogs.showSingleChoice(project, new GameListener.ResultCallback() {
                @Override
                public void onResult(Level result) {
                    controller.setMode(new RoomWallTool(source, result));
                }
            });
            return true;
        }
        Level anchor = start != null ? start : level;
        // Picking the current level itself counts as the same level.
        boolean acrossLevels = start != null && start != level;
        Wall wall;
        if (acrossLevels) {
            Room room;
            if (anchor.getRoomCount() == 0) {
                // The new room's corner is 200 units left of and above the source wall's midpoint.
                // For example, room x 100, wall x 20 and delta 40 give x = -60.
                room = Room.createRectangle(
                    source.getParent().getX3() + source.getX3() + source.getDeltaX() / 2 - 200,
                    source.getParent().getY3() + source.getY3() + source.getDeltaY() / 2 - 200,
                    anchor, WallDrawTool.getWallThickness(controller, AppSettings.layoutMode));
                anchor.addRoom(room);
                // Room points 0 and 1 take colours from the activity's settings, falling back to
                // built-in defaults.
                room.setPoint(0, controller.activity.getInt(AppConstants.defRoomColorKey,
                        14275757));
                room.setPoint(1, controller.activity.getInt("defCeilingColor",
                        16777215));
                controller.onUpdate(true);
            } else room = anchor.rooms.get(0);
            // The copy starts at the room's reference point and is attached to nearby items on
            // that level.
            wall = new Wall(source, room, room.getX3(), room.getY3(),
                    Bounds.DEFAULT);
            room.addPillar(wall);
            ConnectorTool.attachNearby(wall, anchor, Collections.emptySet());
        } else {
            // On the same level, the copy goes left of the room's reference point by the source
            // wall's width plus 10; for example, room x 300 and width 50 give 240.
            BoundingBox box = source.createEditor(project, anchor);
            Room anchorRoom = source.getParent();
            wall = new Wall(source, anchorRoom,
                    anchorRoom.getX3() - box.getWidth() - 10, anchorRoom.getY3(),
                    Bounds.DEFAULT);
            anchorRoom.addPillar(wall);
        }
        anchor.wallLayer.invalidateFor(wall);
        anchor.notifyAfterChange(source, source);
        controller.selectAction(Action.forWall(wall), true);
        if (acrossLevels) canvas.setLayer(project.levelAt(anchor.getIndex()), false);
        return true;
    }

    @Override public int getPriority() { return R.drawable.ic_devices_other; }
    @Override public int getLayer() { return R.string.objectCopy; }
}
