/*
 * Turns traced points into a polygon outline and merges it into, or cuts it out of, the path
 * layers of the rooms it overlaps, or of the level when it overlaps no room. canSnapTo chooses the
 * active layer id, and checkRoomHit builds the outline and calls addShape for each overlapping
 * room. In closed mode the outline is subtracted from every layer and no new layer is added.
 */
package app.tools;

import app.action.Action;
import annotation.BoundingBox;
import annotation.IconType;
import annotation.PlanCanvas;
import app.collision.Layer;
import app.collision.Level;
import app.collision.Path;
import app.collision.Project;
import app.collision.Room;
import app.math.ClipperUtils;
import app.geometry.Clipper;
import app.geometry.ClipperImpl;
import app.geometry.Contour;
import app.geometry.PathList;
import java.util.List;

public class PolygonTool extends WallTracer {
    private final boolean closed;
    /**
     * Id of the layer that the outline is merged into; stays -1 until canSnapTo sets it.
     */
    private int activeId = -1;

    public PolygonTool(boolean closed, Callback callback) {
        super(callback);
        this.closed = closed;
    }

    // Merges the outline into the layer with the active id and cuts it out of the others;
    // adds a new layer when none has the active id.
    private void addShape(List<Path> layers, Clipper clip, Contour outer, Contour inner, Layer id) {
        boolean match = false;
        for (Path layer : layers) {
            // A layer is unioned only when it has the active id and the tool is not closed; every
            // other layer has the outline cut out of it.
            match |= layer.getId() == activeId;
            layer.clipTo(outer, clip, closed || layer.getId() != activeId ? Clipper.ClipOp.DIFFERENCE :
                    Clipper.ClipOp.UNION, inner);
        }
        if (match || closed) return;
        PathList processed = new PathList();
        // For a room, the new layer is the outline intersected with the room's buffer, so it does
        // not extend past the room. For the level, the outline is used as it is.
        if (inner != null) {
            clip.clear();
            clip.addPath(inner, Clipper.ClipRole.SUBJECT, true);
            clip.addPath(outer, Clipper.ClipRole.CLIP, true);
            clip.execute(Clipper.ClipOp.INTERSECTION, processed, Clipper.FillRule.NON_ZERO, Clipper.FillRule.NON_ZERO);
        } else processed.add(outer);
        layers.add(new Path(processed, activeId, clip, id, 0));
    }

    @Override
    public boolean canSnapTo(Project settings, Level plan, PlanCanvas view, PlanController controller, Measure coordinate) {
        activeId = coordinate.toInt();
        controller.getView().applyColor(false, null, -1, null);
        return false;
    }

    @Override public boolean checkRoomHit(PlanController controller, Project l, Level f, PlanCanvas v,
                                          double x, double x0) {
        // With fewer than two traced points there is no outline, so the hit is accepted and
        // nothing changes.
        if (points.size() < 2) return true;
        Contour outer = new Contour();
        BoundingBox area = new BoundingBox();
        for (double[] point : points) {
            area.includeArray(point);
            outer.add(ClipperUtils.toPoint(point[0], point[1]));
        }
        ClipperImpl clip = new ClipperImpl(0);
        boolean valid = false;
        for (Room r : f.rooms) {
            // Rooms whose outline area does not meet the polygon's bounding box are skipped.
            if (!r.getOutlineArea().intersects(area)) continue;
            addShape(r.getPaths(true), clip, outer, r.geometry.getBuffer(), r);
            valid = true;
        }

        // Only when no room overlapped does the shape go into the level's own paths.
        if (!valid) addShape(f.getPaths(true), clip, outer, null, f);
        controller.selectAction(null, false);
        v.requestRedraw(true);
        return true;
    }

    @Override public int getLayer() {return 0;}

    @Override public boolean handleSelection(PlanController controller, Project settings, Level plan,
                                             PlanCanvas view, Action[] actions) {
        super.handleSelection(controller, settings, plan, view, actions);
        // Only the open variant calls applyColor with the polygon marking colors; canSnapTo
        // switches them off once an id is chosen.
        if (!closed) controller.getView().applyColor(true, IconType.POLYGON_MARKING.defaultColors, -1, controller);
        return false;
    }

    @Override public int getPriority() {return 0;}
}
