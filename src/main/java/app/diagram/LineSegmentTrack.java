/*
 * Drags a point along a connector's shape and records the connector's resulting length in the
 * preferences. createBare uses the inherited pointFactory, while createWithGraph leaves the mapper
 * for attach to pick: projection onto the shape without a dimension, LinearMapper with one. attach
 * must run before resolvePosition or setState, and before getPoints for the graph variant. It
 * registers the shape, the connector and an ElementBatch with the change log and builds the Solver
 * those methods use. That solver moves the connector through owner.dragPoint.
 */
package app.diagram;

import annotation.BoundingBox;
import app.collision.Connector;
import app.collision.Level;
import app.collision.Point;
import app.collision.Project;
import app.collision.Shape;
import app.collision.Solver;
import app.outline.LineOutline;
import app.outline.Outline;
import app.dimension.Dimension;
import app.dimension.Track;
import app.math.MathUtil;
import app.layer.Overlappable;
import app.tools.PreferenceStore;

public final class LineSegmentTrack extends Element {
    private final Connector.Graph owner;
    private final Dimension graph;
    private final Track anchor;
    /**
     * True exactly when created with a null dimension; it then selects the node marker ray tracer
     * and a stepper built from the shape's live coordinates.
     */
    private final boolean reverse;
    private Element.PointFactory mapper;
    private Solver solver;
    private PreferenceStore listener;
    private ElementBatch tracker;
    /**
     * Shared by every instance and by all ProjectionMapper calls, so its contents hold only until
     * the next snap or move.
     */
    private static final Point scratchPoint2 = new Point(0.0D, 0.0D);

    private LineSegmentTrack(Connector.Graph owner, Element.PointFactory mapper,
            Dimension graph, Track anchor, boolean reverse) {
        this.owner = owner;
        this.graph = graph;
        this.anchor = anchor;
        this.reverse = reverse;
        this.mapper = mapper;
    }

    static LineSegmentTrack createWithGraph(Connector.Graph owner, Dimension graph,
            Track anchor) {
        return new LineSegmentTrack(owner, null, graph, anchor, graph == null);
    }

    static LineSegmentTrack createBare(Connector.Graph owner) {
        return new LineSegmentTrack(owner, pointFactory, null, null, false);
    }

    @Override
    public void update(Level level) {
    }

    @Override
    public boolean isHitBy(Overlappable item, Project wall, Level region) {
        return false;
    }

    /**
     * The current position is the mapper's point at the connector's present distance, with zero
     * offset.
     */
    @Override
    public double[] getPoints() {
        return this.mapper.secondaryPoint(this.owner.getDistance(), 0.0D);
    }

    @Override
    public int getPriority() {
        return -1;
    }

    @Override
    public Point resolvePosition(double x, double y, BoundingBox bounds) {
        // The batch is released before solving. The solved point is then compared with the
        // position read again afterwards, because solving moves the connector, and setChildren is
        // called only when the two differ.
        this.tracker.release();
        double[] start = this.getPoints();
        Point result = this.solver.solve(start[0], start[1], x, y, bounds);
        if (result != null) {
            double[] current = this.getPoints();
            if (!MathUtil.isZero(result.x - current[0]) || !MathUtil.isZero(result.y - current[1])) {
                result.setChildren();
            }
        }

        // This runs whether or not a result was found, storing the connector length as a float
        // under its kind's key.
        Connector connector = this.owner.getConnector();
        this.listener.putFloat(connector.getKind().key, (float) connector.getLength());
        return result;
    }

    @Override
    public void setState(int maxIterations, boolean enabled) {
        this.solver.maxIterations = maxIterations;
        this.solver.enabled = enabled;
    }

    @Override
    public LineSegmentTrack attach(Project project, Element.ChangeLog changeLog,
            PreferenceStore preferences) {
        // A mapper given by createBare is kept; otherwise it is chosen here, once, depending on
        // whether a dimension was supplied.
        if (this.mapper == null) {
            this.mapper = this.graph == null ?
                    new LineSegmentTrack.ProjectionMapper() :
                    new LineSegmentTrack.LinearMapper(this.owner.getShape(),
                            this.graph, this.anchor);
        }

        changeLog.addEdge(this.owner.getShape());
        changeLog.addDimension(this.owner.getConnector(), this.owner.getConnector());
        this.listener = preferences;
        changeLog.addWallArea(this.tracker = new ElementBatch(project, this.owner.getConnector()));
        RayTracer tracer = null;
        // Without reverse no ray tracer is passed, since tracer is always null at this point.
        this.solver = new Solver(this.mapper, this.reverse ?
                PaintFactory.createNodeMarkerPaint(this.owner.getConnector(), project) : tracer) {
            @Override
            public Outline createStepper() {
                // The reversed stepper reads the shape's getAngle, getWidth, getDepth and getMinX
                // on every call, so it follows the shape as the drag changes it. These are the
                // same four values LinearMapper treats as its line's start and end coordinates.
                return LineSegmentTrack.this.reverse ? new LineOutline() {
                    @Override
                    protected double getX1() {
                        return LineSegmentTrack.this.owner.getConnector().getShape().getAngle();
                    }

                    @Override
                    protected double getX2() {
                        return LineSegmentTrack.this.owner.getConnector().getShape().getWidth();
                    }

                    @Override
                    protected double getY1() {
                        return LineSegmentTrack.this.owner.getConnector().getShape().getDepth();
                    }

                    @Override
                    protected double getY2() {
                        return LineSegmentTrack.this.owner.getConnector().getShape().getMinX();
                    }
                } : super.createStepper();
            }

            @Override
            public boolean isTerminal() {
                // Terminal when the connector is shorter than 1.0E-4, or when its range leaves the
                // slot between its neighbours. Forward example: if the next connector ends at 5, a
                // position of 5.00005 is terminal because it is below 5.0001; so is a position
                // beyond the connector's own end offset.
                Connector conn = LineSegmentTrack.this.owner.getConnector();
                if (conn.getLength() < 1.0E-4D) {
                    return true;
                } else {
                    Connector conn2;
                    if (LineSegmentTrack.this.owner.forward) {
                        conn2 = conn.getShape().getChildren().findNext(conn);
                        return conn.getPosition() < (conn2 == null ? 0.0D : conn2.getEndOffset() + 1.0E-4D)
                                || conn.getPosition() > conn.getEndOffset();
                    } else {
                        // Backward case: terminal if the end offset falls before the position, or
                        // passes the previous connector's position minus 1.0E-4, or passes the
                        // shape's length when there is no previous connector.
                        conn2 = conn.getShape().getChildren().findPrevious(conn);
                        return conn.getEndOffset() < conn.getPosition()
                                || conn.getEndOffset() > (conn2 == null ? conn.getShape().getLength() : conn2.getPosition() - 1.0E-4D);
                    }
                }
            }

            @Override
            protected void applyPosition(Object o, double d1, double d2) {
                dragPoint((Element.PointFactory) o, d1, d2);
            }

            protected void dragPoint(Element.PointFactory point, double x, double y) {
                LineSegmentTrack.this.owner.dragPoint(point, x, y);
            }
        };
        return this;
    }

    /**
     * primaryPoint maps a pointer to a distance by snapping it onto the owner's shape. A negative
     * w on the snapped point gives 0; otherwise the result is the distance from the shape's
     * origin. It returns null when nothing snaps.
     */
    private class ProjectionMapper implements Element.PointFactory {
        @Override
        public double[] primaryPoint(double x, double y) {
            LineSegmentTrack.scratchPoint2.x = x;
            LineSegmentTrack.scratchPoint2.y = y;
            Point snapped = LineSegmentTrack.this.owner.getShape().snapTo(LineSegmentTrack.scratchPoint2,
                    false);
            if (snapped == null) {
                return null;
            } else {
                double along = snapped.w < 0.0D ?
                        0.0D :
                        MathUtil.distanceBetween(snapped, LineSegmentTrack.this.owner.getShape().getOrigin());
                return point(along, 0.0D);
            }
        }

        @Override
        public double[] secondaryPoint(double distance, double offset) {
            // The shape writes the point at that distance into the shared scratch point, which is
            // then copied into a fresh array before returning.
            LineSegmentTrack.this.owner.getShape().moveBy(distance, LineSegmentTrack.scratchPoint2);
            return point(LineSegmentTrack.scratchPoint2.x, LineSegmentTrack.scratchPoint2.y);
        }
    }

    /**
     * Treats the shape as a straight line from (getAngle, getDepth) at distance 0 to (getWidth,
     * getMinX) at distance getLength. It reads positions off a line through the track start that
     * runs parallel to the dimension.
     */
    public static class LinearMapper implements Element.PointFactory {
        private final double startX;
        private final double stepX;
        private final double startY;
        private final double stepY;
        private final double anchorX;
        private final double anchorY;
        private final double offsetX;
        private final double offsetY;
        private static final Point scratch = new Point(0.0D, 0.0D);
        private static final double[] scratchArr = new double[2];

        public LinearMapper(Shape shape, Dimension dimension, Track track) {
            double length = shape.getLength();
            double width = shape.getWidth();
            this.startX = shape.getAngle();
            // These are per-unit steps. Example: getAngle 2, getWidth 12 and length 5 give stepX
            // 2, so distance 5 lands at 12.
            this.stepX = (width - this.startX) / length;
            double minX = shape.getMinX();
            this.startY = shape.getDepth();
            this.stepY = (minX - this.startY) / length;
            this.anchorX = track.startX;
            this.anchorY = track.startY;
            // The offset point is the track start shifted by the first dimension segment's vector,
            // so the anchor and offset points span a line parallel to that segment.
            this.offsetX = this.anchorX + (dimension.getEndX(0) - dimension.getStartX(0));
            this.offsetY = track.startY + (dimension.getEndY(0) - dimension.getStartY(0));
        }

        @Override
        public double[] primaryPoint(double x, double y) {
            double fromX = this.startX;
            double dx = this.stepX;
            double fromY = this.startY;
            double dy = this.stepY;
            double toX = fromX + dx;
            double toY = fromY + dy;
            // Projects onto the segment that covers one distance step from the start. A negative w
            // gives 0; otherwise the result is the straight distance from the start to the
            // projected point.
            MathUtil.projectOntoSegment(x, y, fromX, fromY, toX, toY, false,
                    scratch);
            double along = scratch.w < 0.0D ?
                    0.0D :
                    MathUtil.distance(this.startX, this.startY, scratch.x,
                            scratch.y);
            return point(along, 0.0D);
        }

        @Override
        public double[] secondaryPoint(double distance, double offset) {
            double x = this.startX + this.stepX * distance;
            double y = this.startY + this.stepY * distance;
            // Intersects the anchor line with the line through the shape point in direction
            // (-stepY, stepX), which is perpendicular to the shape. The static array is reused, so
            // each call overwrites the previous result.
            MathUtil.intersectSegments(scratchArr, this.anchorX, this.anchorY, this.offsetX,
                    this.offsetY, x, y, x - this.stepY, y + this.stepX,
                    false, 0.0D);
            return scratchArr;
        }
    }
}
