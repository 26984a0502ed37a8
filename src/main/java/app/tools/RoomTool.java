/*
 * Adds a new room to the current level, beside what is already drawn. computeBounds finds a spot
 * to the right of or below the level's area. normalizePoints shifts a polygon so its smallest x
 * and y become zero. handleSelection builds a rectangle, or that polygon, at the spot with the
 * stored exterior wall thickness. The room is kept only if its floor area exceeds 1.0, and is then
 * coloured, zoomed to and selected.
 */
package app.tools;

import app.action.Action;
import annotation.AppSettings;
import annotation.BoundingBox;
import annotation.PlanCanvas;
import app.collision.Level;
import app.collision.Project;
import app.collision.Room;
import java.util.List;

public final class RoomTool extends BaseTool {

    /**
     * Vertices as {x, y} pairs, or null for a rectangle. They are normalized in place on each
     * selection, so the caller's array is changed.
     */
    private final double[][] points;

    public RoomTool() {
        this(null);
    }

    public RoomTool(double[][] points) {
        this.points = points;
    }

    public static double[] computeBounds(Project project, Level level, PlanCanvas canvas, boolean horizontal) {
        BoundingBox lvlBounds = level.getBoundingArea();
        // A level with no area falls back to the canvas's last bounds' minimum corner, or to 0,0
        // when there are none.
        if (lvlBounds == null) {
            BoundingBox last = canvas.getLastBounds();
            return new double[] {
                    last == null ? 0.0 : last.getMinX(),
                    last == null ? 0.0 : last.getMinY() };
        }
        BoundingBox bounds = new BoundingBox();
        // This box gathers the editor bounds of every room and supplies the coordinate that runs
        // along the existing rooms.
        for (Room rm : (List<Room>) level.rooms) {
            BoundingBox rb = rm.createEditor(project, level);
            bounds.includeBox(rb);
        }
        // A forced horizontal layout, or an area taller than it is wide, places the room 125 past
        // the right edge. Example: min x 0 and width 400 give x 525, level with the rooms' top.
        // Otherwise the room goes 125 below the bottom edge, aligned with the rooms' left side.
        if (horizontal || lvlBounds.getWidth() < lvlBounds.getHeight()) {
            return new double[] {
                    lvlBounds.getMinX() + lvlBounds.getWidth() + 120.0 + 5.0,
                    bounds.getMinY() };
        }
        return new double[] {
                bounds.getMinX() ,
                lvlBounds.getMinY() + lvlBounds.getHeight() + 120.0 + 5.0 };
    }

    public static void normalizePoints(double[][] points) {
        double startX = Double.MAX_VALUE;
        double startY = Double.MAX_VALUE;
        // The minimum x and y are taken separately, so they may come from different vertices. An
        // empty array leaves nothing to shift.
        for (double[] p : points) {
            if (p[0] < startX) {
                startX = p[0];
            }
            if (p[1] < startY) {
                startY = p[1];
            }
        }
        // Example: (100,50), (300,50), (300,250) become (0,0), (200,0), (200,200).
        for (double[] p : points) {
            p[0] -= startX;
            p[1] -= startY;
        }
    }

    @Override
    public boolean handleSelection(PlanController ctx, Project project, Level gcl,
                                   PlanCanvas canvas, Action[] actions) {
        double[] bounds = computeBounds(project, gcl, canvas, false);
        double offsetX = bounds[0];
        double offsetY = bounds[1];
        if (this.points != null) {
            normalizePoints(this.points);
        }
        // The thickness is read from settings, with 16.51 passed for imperial units and 37.0
        // otherwise.
        double wallLen = ctx.activity.getFloat("exteriorWallThickness",
                        AppSettings.instance.imperialUnits ? 16.51F : 37.0F);
        Room rm = this.points == null
                ? Room.createRectangle(offsetX, offsetY, gcl, wallLen)
                : Room.createFromPolygon(this.points, offsetX, offsetY, gcl, wallLen);
                
        // A room with a floor area of 1.0 or less is not added, and the selection is cleared
        // instead.
        if (rm.getFloorArea() > 1.0) {
            gcl.addRoom(rm);
            ctx.onUpdate(true);
            // Floor and ceiling colours are set after the room is added, each read from its own
            // setting.
            rm.setPoint(0, ctx.activity.getInt( "defRoomColor", 14275757) );
            rm.setPoint(1, ctx.activity.getInt( "defCeilingColor", 16777215) );
            canvas.zoomToBounds(rm.createEditor(project, gcl), 0.5);
            ctx.selectAction(Action.forRoom(rm), false);
        } else {
            ctx.selectAction(null, false);
        }
        return true;
    }

    @Override
    public int getPriority() {
        return 2131230840;
    }

    @Override
    public int getLayer() {
        return 2131886190;
    }

}
