package app.tools;

import action.Action;
import annotation.BoundingBox;
import annotation.IconType;
import annotation.PlanCanvas;
import app.collision.Layer;
import app.collision.Level;
import app.collision.Path;
import app.collision.Project;
import app.collision.Room;
import app.math.ClipperUtils;
import clipper.Clipper;
import clipper.DefaultClipper;
import clipper.Paths;
import java.util.List;

/**
 * Traces an outline and applies it to layer paths. A closed tool only cuts the outline out; an
 * open tool merges it into the active layer.
 */
public class PolygonTool extends WallTracer {
    private final boolean closed;
    /**
     * Stays -1 until canSnapTo supplies an id, so until then no layer is treated as the active
     * one.
     */
    private int activeId = -1;

    public PolygonTool(boolean closed, Callback callback) {
        super(callback);
        this.closed = closed;
    }

    // Merges the outline into the layer with the active id and cuts it out of the others;
    // adds a new layer when none has the active id.
    private void addShape(List<Path> layers, Clipper clip, app.collision.Path outer, app.collision.Path inner, Layer id) {
        boolean match = false;
        for (Path layer : layers) {
            match |= layer.id == activeId;
            // Closed mode cuts from every layer. Otherwise the active layer gains the outline and
            // every other layer loses it.
            layer.clipTo(outer, clip, closed || layer.id != activeId ? Clipper.ClipType.DIFFERENCE :
                    Clipper.ClipType.UNION, inner);
        }
        // A closed tool never creates a layer, and an existing active layer has already absorbed
        // the outline.
        if (match || closed) return;
        Paths processed = new Paths();
        // Inside a room, the new layer is clipped to the room contour so it cannot extend past the
        // room.
        if (inner != null) {
            clip.clear();
            clip.addPath(inner, Clipper.PolyType.SUBJECT, true);
            clip.addPath(outer, Clipper.PolyType.CLIP, true);
            clip.execute(Clipper.ClipType.INTERSECTION, processed, Clipper.PolyFillType.NON_ZERO, Clipper.PolyFillType.NON_ZERO);
        } else processed.add(outer);
        layers.add(new Path(processed, activeId, clip, id, 0));
    }

    @Override
    public boolean canSnapTo(Project settings, Level plan, PlanCanvas view, PlanController controller, Measure coordinate) {
        activeId = coordinate.toInt();
        controller.getView().setMarking(false, null, -1, null);
        return false;
    }

    @Override public boolean checkRoomHit(PlanController controller, Project l, Level f, PlanCanvas v,
                                          double x, double x0) {
        // With fewer than two points there is no outline; the release still ends the step.
        if (points.size() < 2) return true;
        app.collision.Path outer = new app.collision.Path();
        BoundingBox area = new BoundingBox();
        for (double[] point : points) {
            area.includeArray(point);
            outer.add(ClipperUtils.toPoint(point[0], point[1]));
        }
        DefaultClipper clip = new DefaultClipper(0);
        boolean valid = false;
        for (Room r : f.rooms) {
            // The cheap bounding-box test skips rooms that cannot overlap before any clipping
            // runs.
            if (!r.getOutlineArea().intersects(area)) continue;
            addShape(r.getPaths(true), clip, outer, r.geometry.toContour(), r);
            valid = true;
        }

        // When no room overlaps, the outline goes onto the level's own paths without a contour
        // limit.
        if (!valid) addShape(f.getPaths(true), clip, outer, null, f);
        controller.selectAction(null, false);
        v.requestRedraw(true);
        return true;
    }

    @Override public int getLayer() {return 0;}

    @Override public boolean handleSelection(PlanController controller, Project settings, Level plan,
                                             PlanCanvas view, Action[] actions) {
        super.handleSelection(controller, settings, plan, view, actions);
        if (!closed) controller.getView().setMarking(true, IconType.POLYGON_MARKING.icon, -1, controller);
        return false;
    }

    @Override public int getPriority() {return 0;}
}
