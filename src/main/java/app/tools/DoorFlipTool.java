/*
 * Drag action that turns a connector so that the sprite corner nearest the pointer decides which
 * side it opens to. On each drag step, flipToNearestSide tries every side, and for doors both
 * mirror states, then writes the winning flag and side back to the connector. When setSide reports
 * a change, the view redraws and flippable kinds are reset.
 */
package app.tools;

import annotation.PlanCanvas;
import app.collision.Connector;
import app.collision.Level;
import app.collision.Point;
import app.collision.Project;
import app.furniture.BaseSprite;
import app.math.MathUtil;

public final class DoorFlipTool extends DragAction {

    private final Connector door;

    public DoorFlipTool(Connector door, Point playhead) {
        super(playhead, playhead.x, playhead.y);
        this.door = door;
    }

    private static boolean isEvenIndex(int index) {
        return ((index % 2) == 0);
    }

    private static boolean isSecondHalf(int index) {
        return (((index / 2) % 2) != 0);
    }

    /**
     * The loop index i encodes a candidate: i % 2 == 0 and (i / 2) % 2 != 0 select the corner, and
     * for doors i from 4 to 7 repeat 0 to 3 with flipped toggled. For example, i = 6 tests the
     * even, second-half corner in mirrored form. door.flipped changes during the search and is
     * then set to the flag of the nearest candidate; on ties the earlier index wins.
     */
    public static boolean flipToNearestSide(Connector door, double dx, double dy, Project project, Level levelSet) {
        BaseSprite box = door.resolveSprite(project, levelSet).sprite;

        int fullRot = ((door.getKind() == Connector.Kind.DOOR) ? 8 : 4);
        int snapped = -1;
        boolean flipped = door.flipped;
        double maxLength = Double.MAX_VALUE;

        for (int i = 0; i < fullRot; i++) {
            // indices from 4 on test the mirrored orientation
            if (i == 4) {
                door.flipped = !door.flipped;
            }
            Point corner = box.cornerAt(isEvenIndex(i), isSecondHalf(i));
            double length = MathUtil.distance(corner.x, corner.y, dx, dy);
            if (length < maxLength) {
                maxLength = length;
                snapped = i;
                flipped = door.flipped;
            }
        }

        door.flipped = flipped;
        return door.setSide(isEvenIndex(snapped), isSecondHalf(snapped));
    }
    
    @Override
    public boolean onDragStart(PlanController context, Project project, Level levelSet, PlanCanvas view) {
        if (door.getKind().flippable) {
            levelSet.clearOutline();
        }
        view.requestRedraw(true);
        return true;
    }

    @Override
    public void onDrag(Project project, Level levelSet, PlanCanvas view, double x, double y) {
        if (flipToNearestSide(door, x, y, project, levelSet)) {
            if (door.getKind().flippable) {
                door.reset();
            }
            view.requestRedraw(false);
        }
    }

    @Override
    public boolean isModal() {
        return !door.getKind().flippable;
    }

    @Override
    public int getPriority() {
        return R.drawable.ic_mirror_horizontal;
    }

    @Override
    public int getLayer() {
        return R.string.tool_mirror;
    }
}
