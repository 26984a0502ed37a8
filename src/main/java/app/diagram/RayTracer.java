/*
 * Answers a snapping query from an origin point: find the best vertex, else the nearest barrier,
 * then slide along that barrier to where it meets another. trace resets the reused TraceState from
 * the Projection. Through the prepareVertices and prepareBarriers hooks (empty here, for
 * subclasses) it feeds candidates to three handlers that read and write that one state, then
 * copies the outcome back. hitType records the result: 0 for nothing, 1 for a barrier point, 2 for
 * a vertex or crossing. Factory methods build ad-hoc barriers and vertices.
 */
package app.diagram;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import annotation.AppSettings;
import annotation.BoundingBox;
import app.collision.Constants;
import app.collision.Point;
import app.collision.Positioned;
import app.collision.Solver;
import app.outline.Outline;
import app.math.MathUtil;

public class RayTracer {
    private static final Point ORIGIN = new Point(0, 0);

    /**
     * Segment from (x1,y1) to (x2,y2); the open-side checks take the trace depth, and kind is what
     * the filter tests for barriers.
     */
    public interface Barrier {
        double getX1();
        double getY1();
        double getX2();
        double getY2();

        boolean isFrontOpen(int depth);
        boolean isBackOpen(int depth);
        boolean isSolid();
        int getKind();
    }

    /**
     * index is what the filter tests for vertices; barriers are the segments meeting there, whose
     * far ends become the result points.
     */
    public interface Vertex {
        double getX();
        double getY();
        int getIndex();
        Barrier[] getBarriers();
    }

    public interface BarrierVisitor {
        void visit(Barrier barrier);
    }

    public interface VertexVisitor {
        void visit(Vertex vertex);
    }

    /**
     * Both input and output of trace: hitX, hitY and the extent are read as the origin first, and
     * the hit fields are overwritten by copyFrom after a hit.
     */
    public static final class Projection {
        // Higher hit types first, then the nearer hit.
        public static final Comparator<Projection> ORDER = (left, right) -> {
            if (left.hitType > right.hitType) return -1;
            if (left.hitType < right.hitType) return 1;
            return left.hitDistance < right.hitDistance ? -1 : left.hitDistance > right.hitDistance ? 1 : 0;
        };

        public int index;
        public double hitX;
        public double hitY;
        public int hitType;
        public double hitDistance;
        public double extentX;
        public double extentY;
        public final List<Positioned> points = new ArrayList<>(2);
        public Barrier hitBarrier;
        public Object hitObject;

        /**
         * Same rule as TraceState.addEndpoint, but measured from the given point; on equal
         * distances (x1,y1) is added.
         */
        public void addEndpoint(double fromX, double fromY, Barrier barrier) {
            if (MathUtil.squaredLength(barrier.getX1() - fromX, barrier.getY1() - fromY)
                    < MathUtil.squaredLength(barrier.getX2() - fromX, barrier.getY2() - fromY)) {
                points.add(new EndPoint(barrier.getX2(), barrier.getY2()));
            } else {
                points.add(new EndPoint(barrier.getX1(), barrier.getY1()));
            }
        }

        public void clear() {
            points.clear();
        }

        /**
         * hitDistance depends on type: none gives Double.MAX_VALUE, a barrier hit doubles
         * nearestDistance, and a vertex or crossing uses bestDistance, which already holds half
         * the Euclidean distance.
         */
        void copyFrom(TraceState state) {
            hitType = state.hitType;
            hitX = state.hitX;
            hitY = state.hitY;
            hitBarrier = state.hitBarrier;
            switch (hitType) {
                case 0 -> hitDistance = Double.MAX_VALUE;
                case 1 -> hitDistance = state.nearestDistance * 2;
                case 2 -> hitDistance = state.bestDistance;
            }
            points.clear();
            points.addAll(state.points);
            hitObject = state.hitObject;
        }
    }

    /**
     * Working state reused across traces: origin, extent, visibility, filter and tracker come from
     * reset, depth from setDepth, and the hit fields from the handlers.
     */
    public static class TraceState {
        double originX;
        double originY;
        public BoundingBox visibility;
        Solver.Acceptor filter;
        Outline tracker;
        int depth;
        double hitX;
        double hitY;
        int hitType;
        Barrier hitBarrier;
        int hitDepth;
        double nearestDistance;
        double bestDistance;
        private List points = new ArrayList<>(2);
        private Object hitObject;
        double extentX;
        double extentY;

        // Adds the barrier end farther from the current hit point.
        void addEndpoint(Barrier barrier) {
            // Example: hit (0,0) and barrier (1,0)->(5,0) give squared distances 1 and 25, so
            // (5,0) is added; on a tie (x1,y1) is added.
            if (MathUtil.squaredLength(barrier.getX1() - hitX, barrier.getY1() - hitY)
                    < MathUtil.squaredLength(barrier.getX2() - hitX, barrier.getY2() - hitY)) {
                points.add(new EndPoint(barrier.getX2(), barrier.getY2()));
            } else {
                points.add(new EndPoint(barrier.getX1(), barrier.getY1()));
            }
        }

        /**
         * Replaces the endpoint list with the far end of one barrier.
         */
        void startFrom(Barrier barrier) {
            points.clear();
            addEndpoint(barrier);
        }

        void reset(Projection projection, BoundingBox visibility, Solver.Acceptor filter, Outline tracker) {
            originX = projection.hitX;
            originY = projection.hitY;
            extentX = projection.extentX;
            extentY = projection.extentY;
            this.visibility = visibility;
            this.filter = filter;
            this.tracker = tracker;
            // Both distances start at Constants.UNSET, so the first candidate must beat that
            // value; the Projection is cleared too, so a trace without a hit leaves it at type 0
            // and distance UNSET.
            nearestDistance = bestDistance = Constants.UNSET;
            hitType = 0;
            hitBarrier = null;
            points.clear();
            projection.hitType = 0;
            projection.hitDistance = Constants.UNSET;
            projection.points.clear();
            hitObject = null;
        }

        public void setDepth(int depth) {
            this.depth = depth;
        }

        /**
         * For a vertex hit, collects the far end of every barrier meeting at the vertex.
         */
        void setBarriers(Barrier[] barriers) {
            points.clear();
            for (Barrier barrier : barriers) addEndpoint(barrier);
        }
    }

    /**
     * Solid barriers pass regardless of the box; others pass only when their span meets the
     * visibility box.
     */
    private static boolean isTransparent(Barrier barrier, BoundingBox visibility) {
        return barrier.isSolid() || visibility.intersectsRange(barrier.getX1(), barrier.getY1(), barrier.getX2(), barrier.getY2());
    }

    private static boolean isVertexInside(Vertex vertex, BoundingBox visibility) {
        return visibility.contains(vertex.getX(), vertex.getY());
    }

    /**
     * Returns true when the two barriers are parallel; the slide pass uses it to skip pairs with
     * no single crossing.
     */
    private static boolean segmentsCross(Barrier a, Barrier b) {
        return MathUtil.isParallel(a.getX2() - a.getX1(), a.getY2() - a.getY1(),
                 b.getX2() - b.getX1(), b.getY2() - b.getY1());
    }

    /**
     * Each handler keeps a back reference so it reads and writes this tracer's state and calls its
     * accepts hook.
     */
    public RayTracer() {
        vertexHandler = new VertexHandler(this);
        nearestBarrierHandler = new NearestBarrierHandler(this);
        slideBarrierHandler = new SlideBarrierHandler(this);
    }

    public final TraceState state = new TraceState();

    private final VertexVisitor vertexHandler;
    private final BarrierVisitor nearestBarrierHandler;
    private final BarrierVisitor slideBarrierHandler;

    // Vertices first; barriers only when no vertex was hit, then sliding along the hit barrier.
    public void trace(Projection result, BoundingBox visibility, Solver.Acceptor filter, Outline tracker) {
        state.reset(result, visibility, filter, tracker);

        // Because the barrier passes run only when no vertex was hit, a vertex always wins over a
        // barrier point or crossing.
        prepareVertices(vertexHandler);
        if (state.hitType == 0) {
            prepareBarriers(nearestBarrierHandler);

            Barrier leftBound = null;
            Barrier rightBound = null;
            // With auto refresh on, a vertical and a horizontal solid line of kind 10 through the
            // origin's rounded coordinates are offered as extra barriers; result.hitX and hitY
            // still hold the origin here. Example: step 5 and origin x 12 put the vertical line at
            // x 10.
            if (AppSettings.isAutoRefreshActive()) {
                double snappedLeft = snapX(result.hitX);
                double snappedRight = snapY(result.hitY);
                leftBound = createBarrier(snappedLeft, 0, 0, 1, true, 10);
                rightBound = createBarrier(0, snappedRight, 1, 0, true, 10);
                nearestBarrierHandler.visit(leftBound);
                nearestBarrierHandler.visit(rightBound);
            }

            // Sliding needs a hit barrier; it may turn the barrier point into a crossing.
            if (state.hitBarrier != null) {
                prepareBarriers(slideBarrierHandler);
                if (AppSettings.isAutoRefreshActive()) {
                    slideBarrierHandler.visit(leftBound);
                    slideBarrierHandler.visit(rightBound);
                }
            }
        }

        if (state.hitType == 0) {
            return;
        }
        result.copyFrom(state);
    }

    /**
     * Hook for subclasses; the handlers call it only after the distance checks pass, so it sees
     * only barriers that would otherwise win.
     */
    public boolean accepts(Barrier barrier) {
        return true;
    }

    /**
     * Subclasses feed candidate barriers to the visitor; after a barrier hit it is called a second
     * time, with the slide handler.
     */
    protected void prepareBarriers(BarrierVisitor visitor) {
    }

    protected void prepareVertices(VertexVisitor visitor) {
    }

    /**
     * Holds the crossing found by the slide handler; being static, it is shared by all tracers.
     */
    private static final double[] SCRATCH = new double[2];

    private static class VertexHandler implements VertexVisitor {
        private final RayTracer tracer;

        private VertexHandler(RayTracer tracer) {
            this.tracer = tracer;
        }

        @Override
        public void visit(Vertex vertex) {
            if (!tracer.state.filter.accepts(vertex.getIndex())) return;
            if (!isVertexInside(vertex, tracer.state.visibility)) return;
            TraceState s = tracer.state;
            double distance = MathUtil.distance(s.originX, s.originY, vertex.getX(), vertex.getY()) * 0.5;
            if (!(distance < s.bestDistance && 2 >= s.hitType)) return;
            if (!s.tracker.isValid(vertex.getX(), vertex.getY())) return;
            s.hitType = 2;
            s.bestDistance = distance;
            s.hitX = vertex.getX();
            s.hitY = vertex.getY();
            s.setBarriers(vertex.getBarriers());
            s.hitObject = vertex;
        }
    }

    private static class NearestBarrierHandler implements BarrierVisitor {
        private final RayTracer tracer;

        private NearestBarrierHandler(RayTracer tracer) {
            this.tracer = tracer;
        }

        @Override
        public void visit(Barrier barrier) {
            if (!tracer.state.filter.accepts(barrier.getKind())) return;
            if (!isTransparent(barrier, tracer.state.visibility)) return;
            TraceState s = tracer.state;
            if (!MathUtil.canSeeSegment(s.originX, s.originY, barrier.getX1(), barrier.getY1(), barrier.getX2(), barrier.getY2(),
                    barrier.isFrontOpen(s.depth), barrier.isBackOpen(s.depth), ORIGIN)) return;
            Point result = s.tracker.find(ORIGIN, s.originX, s.originY, barrier.getX1(), barrier.getY1(), barrier.getX2(), barrier.getY2());
            if (result == null || !(result.z < s.nearestDistance)) return;
            if (!tracer.accepts(barrier)) return;
            s.hitType = 1;
            s.nearestDistance = result.z;
            s.hitX = result.x;
            s.hitY = result.y;
            s.hitBarrier = barrier;
            s.hitDepth = s.depth;
            s.startFrom(barrier);
            s.hitObject = barrier;
        }
    }

    private static class SlideBarrierHandler implements BarrierVisitor {
        private final RayTracer tracer;

        private SlideBarrierHandler(RayTracer tracer) {
            this.tracer = tracer;
        }

        @Override
        public void visit(Barrier barrier) {
            if (!tracer.state.filter.accepts(barrier.getKind())) return;
            TraceState s = tracer.state;
            if (barrier == s.hitBarrier) return;
            if (!isTransparent(barrier, s.visibility)) return;
            if (segmentsCross(s.hitBarrier, barrier)) return;
            if (!MathUtil.intersectSegmentsMixed(SCRATCH, s.hitBarrier.getX1(), s.hitBarrier.getY1(), s.hitBarrier.getX2(), s.hitBarrier.getY2(),
                    barrier.getX1(), barrier.getY1(), barrier.getX2(), barrier.getY2(),
                    s.hitBarrier.isFrontOpen(s.hitDepth), s.hitBarrier.isBackOpen(s.hitDepth),
                    barrier.isFrontOpen(s.depth), barrier.isBackOpen(s.depth), -0.01)
                    || !(MathUtil.distance(s.originX, s.originY, SCRATCH[0], SCRATCH[1]) * 0.5 <= s.bestDistance)) return;
            if (!tracer.accepts(barrier)) return;
            if (!s.tracker.isValid(SCRATCH[0], SCRATCH[1])) return;
            s.hitType = 2;
            s.bestDistance = MathUtil.distance(s.originX, s.originY, SCRATCH[0], SCRATCH[1]) * 0.5;
            s.hitX = SCRATCH[0];
            s.hitY = SCRATCH[1];
            s.startFrom(s.hitBarrier);
            s.addEndpoint(barrier);
            s.hitObject = null;
        }
    }

    /**
     * Rounds to the nearest multiple of AppSettings.getDuration(); Math.round rounds halves up, so
     * 12.5 with step 5 gives 15.
     */
    public static double snapX(double x) {
        double d = AppSettings.getDuration();
        return Math.round(x / d) * d;
    }

    /**
     * Same rounding as snapX.
     */
    public static double snapY(double y) {
        double d = AppSettings.getDuration();
        return Math.round(y / d) * d;
    }

    /**
     * x2 and y2 are an offset from (x1,y1), not an end point: createBarrier(10, 0, 0, 1, ...) runs
     * from (10,0) to (10,1); both sides are open at every depth.
     */
    public static Barrier createBarrier(double x1, double y1, double x2, double y2, boolean solid, int kind) {
        return new Barrier() {
            @Override public double getX1() { return x1; }
            @Override public double getY1() { return y1; }
            @Override public double getX2() { return x1 + x2; }
            @Override public double getY2() { return y1 + y2; }
            @Override public boolean isFrontOpen(int depth) { return true; }
            @Override public boolean isBackOpen(int depth) { return true; }
            @Override public boolean isSolid() { return solid; }
            @Override public int getKind() { return kind; }
        };
    }

    /**
     * Unlike createBarrier, takes absolute end points; it is always solid, its front is always
     * open, and its back is open as given.
     */
    public static Barrier createBox(double x1, double y1, double x2, double y2, boolean backOpen, int kind) {
        return new Barrier() {
            @Override public boolean isFrontOpen(int depth) { return true; }
            @Override public boolean isBackOpen(int depth) { return backOpen; }
            @Override public double getX1() { return x1; }
            @Override public double getY1() { return y1; }
            @Override public double getX2() { return x2; }
            @Override public double getY2() { return y2; }
            @Override public int getKind() { return kind; }
            @Override public boolean isSolid() { return true; }
        };
    }

    public static Vertex createVertex(double x, double y, int index, Barrier[] barriers) {
        return new Vertex() {
            @Override public double getX() { return x; }
            @Override public double getY() { return y; }
            @Override public int getIndex() { return index; }
            @Override public Barrier[] getBarriers() { return barriers; }
        };
    }

    /**
     * Fixed point stored in the endpoint lists of TraceState and Projection.
     */
    private static final class EndPoint implements Positioned {
        final double x;
        final double y;

        private EndPoint(double x, double y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public double getX() {
            return x;
        }

        @Override
        public double getY() {
            return y;
        }
    }
}
