/*
 * Endpoint handle of a Dimension. The secondary flag picks the start point (x0, y0), or the end
 * point (x1, y1) when false, and every accessor, drawable, bound and barrier reads that one point.
 * Dragging goes through setEndpoint, which writes the point and then rebuilds the four corner
 * points from signed offsets that an EndpointSolver recorded beforehand.
 */
package app.dimension;

import annotation.ViewTransform;
import app.collision.Level;
import app.collision.NullRenderer;
import app.collision.Point;
import app.collision.Positioned;
import app.collision.Project;
import app.collision.Selectable;
import app.diagram.Element;
import app.diagram.ElementFactory;
import app.diagram.RayTracer;
import app.layer.Overlappable;
import app.math.MathUtil;
import app.render.MarkerDrawer;
import app.util.DoubleList;
import layout.ChainSolver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Moveable endpoint of a {@link Dimension}.
 *
 * <p>Moving an endpoint keeps the corner points at their signed offsets from the line
 * through both endpoints.
 */
public class LineElement extends NullRenderer implements Selectable.PlanListener, Positioned, RayTracer.Vertex, Overlappable {
    public final boolean secondary;
    public final Dimension model;

    // ~ Type Declarations ------------------------------------------------------------------------

    /**
     * Captures the signed distances of the corner points from the endpoint line.
     */
    public static class EndpointSolver {
        /**
         * Shared by every EndpointSolver: each construction overwrites all four entries, and
         * setEndpoint reads them directly, so the offsets in effect are those of the most recently
         * built solver.
         */
        private static final double offsets[] = new double[4];

        public EndpointSolver(LineElement handle, double delta) {
            // Only the x coordinates pass through extrapolate with delta; the y values are used as
            // stored.
            double x0 = ChainSolver.extrapolate(delta, handle.model.x0), x1 = ChainSolver.extrapolate(delta, handle.model.x1);

            for (int i = 0; i < offsets.length; i++) {
                double dx = ChainSolver.extrapolate(delta, handle.model.xs[i]);

                // Distance from corner i to the endpoint segment, signed +1 when isLeftOf reports
                // it left of the x0→x1 direction and -1 otherwise.
                offsets[i] = MathUtil.distanceToSegment(dx, handle.model.ys[i], x0, handle.model.y0, x1, handle.model.y1)
                        * (MathUtil.isLeftOf(x0, handle.model.y0, x1, handle.model.y1, dx, handle.model.ys[i]) ? 1 : -1);
            }
        }

        /**
         * Same offsets as the other constructor, taken from the stored coordinates with no
         * extrapolation.
         */
        public EndpointSolver(LineElement l) {
            for (int i = 0; i < offsets.length; i++) {
                offsets[i] = MathUtil.distanceToSegment(l.model.xs[i], l.model.ys[i], l.model.x0, l.model.y0, l.model.x1, l.model.y1)
                        * (MathUtil.isLeftOf(l.model.x0, l.model.y0, l.model.x1, l.model.y1, l.model.xs[i], l.model.ys[i]) ? 1 : -1);
            }
        }
    }

    // ~ Construction -----------------------------------------------------------------------------

    LineElement(boolean type, Dimension l) {
        secondary = type;
        model = l;
    }

    // ~ Public Methods ---------------------------------------------------------------------------

    @Override
    public void collectOverlaps(Collection set, Collection discard, double a, double b) {
    }

    @Override
    public void moveTo(Object data, double x, double y) {
        // The payload must be an EndpointSolver or the cast throws; this path also resets the
        // dimension.
        moveEndpoint((EndpointSolver) data, x, y);
    }

    public LineElement getLabelAnchor() {
        return secondary ? model.verticalSide : model.horizontalSide;
    }

    @Override
    public double getX() {
        return secondary ? model.x0 : model.x1;
    }

    @Override
    public double getY() {
        return secondary ? model.y0 : model.y1;
    }

    /**
     * Euclidean distance from p to this handle's endpoint, taken as the length of the difference
     * vector.
     */
    public double distanceToLine(Point p) {
        return MathUtil.length(secondary ? p.x - model.x0 : p.x - model.x1, secondary ? p.y - model.y0 : p.y - model.y1);
    }

    @Override
    public int getIndex() {
        return 2;
    }

    @Override
    public List getDrawables(Project d, Level r, double u) {
        List dups = new ArrayList();

        if (secondary) {
            dups.add(new MarkerDrawer(model.x0, model.y0));
        } else {
            dups.add(new MarkerDrawer(model.x1, model.y1));
        }

        return dups;
    }

    /**
     * Moves this endpoint to the specified coordinates and resets the dimension.
     *
     * @param data Unused payload
     * @param x New x-coordinate
     * @param y New y-coordinate
     */
    public void moveEndpoint(EndpointSolver data, double x, double y) {
        setEndpoint(data, x, y, true);
    }

    public void setEndpoint(EndpointSolver data, double dx, double dy, boolean move) {
        if (secondary) {
            model.x0 = dx;
            model.y0 = dy;
        } else {
            model.x1 = dx;
            model.y1 = dy;
        }

        double deltaX = model.x1 - model.x0, deltaY = model.y1 - model.y0, distance = MathUtil.length(deltaX, deltaY);

        if (!MathUtil.isFinite(distance) || distance == 0) {
            return;
        }

        // Unit direction from start to end; for example, (0,0)→(10,0) gives (1, 0).
        deltaX /= distance;
        deltaY /= distance;

        for (int i = 0; i < EndpointSolver.offsets.length; i++) {
            // Each corner goes on the perpendicular through the start point, offsets[i] along the
            // normal (-deltaY, deltaX); with direction (1, 0), an offset of 2 puts it at (x0, y0 +
            // 2) and -2 at (x0, y0 - 2).
            model.xs[i] = model.x0 - EndpointSolver.offsets[i] * deltaY;
            model.ys[i] = model.y0 + EndpointSolver.offsets[i] * deltaX;
        }

        model.setAutoGenerated(false);

        // With move false the geometry is updated without calling reset.
        if (move) {
            model.reset();
        }
    }

    @Override
    public Element createElement(Collection set, boolean type, Dimension d, Track t, ElementFactory f) {
        return ElementFactory.factory.createEdge(this, d);
    }

    @Override
    public void collectPoints(Project d, Level r, ViewTransform t, DoubleList bounds) {
        if (secondary) {
            bounds.add(model.x0);
            bounds.add(model.y0);
        } else {
            bounds.add(model.x1);
            bounds.add(model.y1);
        }
    }

    @Override
    public RayTracer.Barrier[] getBarriers() {
        // Two barriers anchored at this endpoint, one built with (1.0, 0.0) and one with (0.0,
        // 1.0) as the third and fourth arguments.
        return new RayTracer.Barrier[] { RayTracer.createBarrier(getX(), getY(), 1.0, 0.0, false, 0), RayTracer.createBarrier(getX(), getY(), 0.0, 1.0, false, 0), };
    }
}
