/*
 * Places a new opening connector, or moves an existing one, along host shapes by dragging. A new
 * connector starts on a private scratch shape. On each drag step a nested finder scans the level
 * through its room filter for the shape whose snap to the pointer is closest. The connector is
 * then moved onto that shape, fitted into the free span between the openings there and positioned
 * by a dimension solver; any failure moves it back. Helpers reuse shared buffers, so a result must
 * be read before the next call.
 */
package app.tools;

import app.action.Action;
import annotation.PlanCanvas;
import app.collision.Connector;
import app.collision.Level;
import app.collision.Point;
import app.collision.Project;
import app.collision.Shape;
import app.collision.Vector2;
import app.diagram.Element.ChangeLog;
import app.diagram.ElementFactory;
import app.diagram.WallDimensionTool;
import app.math.ConnectorList;
import app.math.MathUtil;
import app.math.Updatable;
import java.util.List;

public final class WallTool extends DragAction {

    /**
     * Non-null when creating a connector of this kind, and null when moving an existing one.
     */
    private final Connector.Kind     target;
    /**
     * The buffer returned by span. Each findFreeSpan result overwrites the last.
     */
    private final double[]           probeCoords = new double[2];
    /**
     * The pointer position that the finder passes to snapTo. It is updated at the start of each
     * onDrag.
     */
    private final Point              probePoint = new Point(0.0, 0.0);
    private final NearestWallFinder  nearestFinder = new NearestWallFinder();
    private Connector                wall;
    private WallDimensionTool        solver;
    private ChangeLog                solverState;
    /**
     * A new scratch shape is made on each handleSelection, including when an existing connector is
     * being moved.
     */
    private TempWallLevel            tempLevel;
    /**
     * The connector's length at selection. A drag step restores it whenever the free span is long
     * enough.
     */
    private double                   startThickness;

    public WallTool(Connector.Kind target) {
        super(0.0, 0.0);
        this.target = target;
    }

    public WallTool(Connector wall, Point atPoint) {
        super(atPoint, atPoint.x, atPoint.y);
        this.wall   = wall;
        this.target = null;
    }

    /**
     * An invisible, open, unlocked holder for a connector that is on no real shape yet. Its length
     * and height are fixed at 250 and its thickness at 20. Its width and angle return the origin's
     * x, and its depth returns the origin's y.
     */
    private static final class TempWallLevel implements Shape {
        private final Point    origin = new Point(0.0, 0.0);
        private final ConnectorList wallList;
        private final Vector2  dimensions = new Vector2(0.0, 1.0, 250.0);

        private TempWallLevel(Level level) {
            this.wallList = new ConnectorList(level);
        }

        @Override
        public Point getOrigin() {
            return this.origin;
        }

        @Override
        public Vector2 getDirection() {
            return this.dimensions;
        }

        @Override
        public boolean isVisible() {
            return false;
        }

        @Override
        public double getWidth() {
            return this.origin.x;
        }

        @Override
        public double getDepth() {
            return this.origin.y;
        }

        @Override
        public double getHeight() {
            return 250.0;
        }

        @Override
        public double getAngle() {
            return this.origin.x;
        }

        @Override
        public double getLength() {
            return 250.0;
        }

        @Override
        public double getMinX() {
            // The origin's y plus the first child's length, or just the origin's y with no
            // children. Example: origin y 100 and a child of length 80 give 180.
            return this.origin.y + (this.wallList.isEmpty() ? 0.0 : ((Connector) this.wallList.items().get(0)).getLength());
        }

        @Override
        public double getThickness() {
            return 20.0;
        }

        /**
         * The alt flag is ignored, and the result is never null.
         */
        @Override
        public Point snapTo(Point held, boolean alt) {
            // x relative to the origin, y at the origin
            return new Point(held.x - this.origin.x, this.origin.y);
        }

        /**
         * The forward distance goes into x and y is always zeroed.
         */
        @Override
        public void moveBy(double deltaForward, Point outPoint) {
            outPoint.x = deltaForward;
            outPoint.y = 0.0;
        }

        @Override
        public String getNote() {
            return null;
        }

        @Override
        public boolean isClosed() {
            return false;
        }

        @Override
        public boolean isLocked() {
            return false;
        }

        @Override
        public ConnectorList getChildren() {
            return this.wallList;
        }

        @Override
        public void reset() {
            // nothing to do
        }

        @Override
        public void refresh() {
            // nothing to do
        }

    }

    /**
     * Turns the fraction t into a distance along the shape and walks its openings in list order,
     * skipping the dragged connector. It returns {start, length} of the gap holding that distance,
     * or null if the distance falls inside an opening. Example: length 400 and t 0.5 give 200.
     * With openings at 50 ending at 150 and at 300, the result is {150, 150}; t 0.25 gives 100,
     * which is below 150, so null.
     */
    private double[] findFreeSpan(Shape floor, double t) {
        double position = floor.getLength() * t;
        double threshold = 0.0;
        for (Connector op : (List<Connector>) floor.getChildren().items()) {
            if (op != this.wall) {
                if (position <= op.getPosition()) {
                    return position < threshold ? null : span(threshold, op.getPosition() - threshold);
                }
                threshold = op.getEndOffset();
            }
        }
        // Past the last opening, the gap runs to the shape's end. A distance exactly at the last
        // end offset gives null.
        return position > threshold ? span(threshold, floor.getLength() - threshold) : null;
    }

    /**
     * Returns the shared buffer, not a new array.
     */
    private double[] span(double start, double len) {
        this.probeCoords[0] = start;
        this.probeCoords[1] = len;
        return this.probeCoords;
    }

    /**
     * Visits shapes through the Updatable callback and keeps the one whose snapped hit is closest
     * to the target. The kept hit has its z overwritten with the distance used to choose it.
     */
    private class NearestWallFinder extends Updatable {

        private double targetX, targetY;
        private Shape  hitFloor;
        private Point  bestPoint;

        /**
         * Clears the previous best before handing itself to the listener. onDrag reads bestPoint
         * straight after this call, so a pass that considers no shape leaves it null.
         */
        private void reset(double x, double y, Updatable.UpdateListener origin) {
            this.targetX = x;
            this.targetY = y;
            this.hitFloor  = null;
            this.bestPoint = null;
            origin.onNotified(this);
        }

        @Override
        public boolean accepts(Object o) {
            // consider always returns false, so the outcome is read only from the fields.
            return consider((Shape) o);
        }

        public boolean consider(Shape shape) {
            Point hit = shape.snapTo(WallTool.this.probePoint, false);
            if (hit == null) {
                return false;
            }
            // The hit's z is the snap distance, and its w is the fraction along the shape that
            // findFreeSpan later takes as t.
            double dist = hit.z;
            double w = hit.w;
            // Near either end, a point half the connector's length in from that end is computed.
            // The distance becomes the larger of the snap distance and the target's distance to
            // that point. Example: connector 80 on a shape 400 long gives tMid 0.1; a hit at w
            // 0.995 flips it to 0.9.
            if (w < 0.01 || w > 0.99) {             // check distance from end-points
                double tMid = WallTool.this.wall.getLength() / shape.getLength()/ 2.0;
                if (hit.w > 0.5) {
                    tMid = 1.0 - tMid;
                }
                // The point interpolates between (angle, depth) and (width, minX), so these
                // getters serve as end coordinates here.
                double mx = shape.getAngle()*(1-tMid) + tMid*shape.getWidth();
                double my = shape.getDepth()*(1-tMid) + tMid*shape.getMinX();
                dist = Math.max(dist, MathUtil.distance(this.targetX, this.targetY, mx, my));
            }
            // The comparison is strict, so on a tie the shape considered first is kept. The hit
            // Point object itself is changed.
            if (this.bestPoint == null || dist < this.bestPoint.z) {
                this.hitFloor  = shape;
                this.bestPoint = hit;
                this.bestPoint.z = dist;
            }
            return false;
        }

    }

    @Override
    public boolean handleSelection(PlanController ctx, Project project, Level gcl,
                                   PlanCanvas canvas, Action[] actions) {
        this.tempLevel = new TempWallLevel(gcl);
        if (this.target != null) {
            // Creating a connector needs at least one room. Otherwise a message is shown and
            // selection finishes.
            if (gcl.getRoomCount() == 0) {
                ctx.showMessage(2131886768, false);
                return true;
            }
            // The new connector is created at 0 on the scratch shape and registered among its
            // children.
            this.wall = Connector.create(this.target, this.tempLevel, 0.0, ctx.activity);
            this.tempLevel.getChildren().add(this.wall, this.tempLevel);
            canvas.applyTools(this.wall.getArrowRenderers(), this.wall.getPrimitives(project, gcl));
            resetThreshold();
        }
        // For a move, wall comes from the constructor. For a new connector it is the one just
        // created.
        this.startThickness = this.wall.getLength();
        this.solverState = new ChangeLog();
        // The cast relies on the factory returning a WallDimensionTool for a connector segment.
        this.solver = (WallDimensionTool) ElementFactory.factory.createSegment(
                this.wall, getStartX(), getStartY(),
                null, null);
        this.solver.attach(project, this.solverState, ctx.activity);
        return false;
    }

    @Override
    protected boolean onDragStart(PlanController ctx, Project project, Level gcl,
                                PlanCanvas canvas) {
        // For a move, or for a new connector still on the scratch shape, the scratch children are
        // cleared and a new tool also clears the applied tools. Only a new connector that reached
        // a real shape is selected.
        if (this.target == null || this.wall.getShape() == this.tempLevel) {
            this.tempLevel.getChildren().clear();
            if (this.target != null) {
                canvas.applyTools(null, null);
            }
            canvas.requestRedraw(true);
            return true;
        }
        ctx.selectAction(Action.forConnector(this.wall, 0.0), false);
        return true;
    }

    @Override
    public void onDrag(Project project, Level gcl, PlanCanvas canvas,
                       double dragX, double dragY) {
        // The probe is set first because the finder's consider reads it.
        this.probePoint.x = dragX;
        this.probePoint.y = dragY;
        Shape curFloor = this.wall.getShape();
        this.nearestFinder.reset(dragX, dragY, gcl.getRoomFilter());
        // With no candidate shape, this step changes nothing.
        if (this.nearestFinder.bestPoint == null) {
            return;
        }
        boolean wallOk = true;
        // The length is kept so a failed step can put it back.
        double wallLen = this.wall.getLength();
        // The connector moves to the hit shape before fitting, and the shape it left is reset.
        curFloor.getChildren().move(this.wall, this.nearestFinder.hitFloor, true);
        curFloor.reset();
        if (this.nearestFinder.hitFloor != curFloor) {
            canvas.revealItem(this.wall, true);
        }
        boolean dragOk = false;
        // A locked connector skips span fitting, so only the solver decides its step.
        if (!this.wall.isLocked()) {
            double[] seg = findFreeSpan(this.nearestFinder.hitFloor, this.nearestFinder.bestPoint.w);
            if (seg == null) {
                wallOk = false;
            }
            else if (seg[1] >= this.startThickness) {
                // A span at least as long as the starting length restores that length, and the
                // solver then places it.
                this.wall.setLength(this.startThickness);
            }
            else if (seg[1] > 10.0) {
                // shrink the opening into the free span
                this.wall.setLength(seg[1] - 0.0002);
                // Example: span {150, 60} with a starting length of 80 gives length 59.9998 at
                // 150.0001. The solver is skipped, and dragOk keeps this fit.
                this.wall.setPosition(seg[0] + 0.0001);
                wallOk = false;
                dragOk = true;
            }
            else {
                // A span of 10 or less, like a null span, leads to the rollback below.
                wallOk = false;
            }
        }
        if (wallOk) {
            // The solver's position is kept only if it is non-null; otherwise the step rolls back.
            Point pos = this.solver.resolvePosition(this.probePoint.x, this.probePoint.y, canvas.viewBounds);
            dragOk = pos != null;
            canvas.setOverlay(pos);
        }
        // The rollback restores the length and moves the connector back to the shape it started
        // the step on.
        if (!dragOk) {
            this.wall.setLength(wallLen);
            this.nearestFinder.hitFloor.getChildren().move(this.wall, curFloor, true);
            // On the scratch shape, the origin follows the pointer. Example: length 80 at (500,
            // 300) puts the origin at (490, 260).
            if (curFloor == this.tempLevel) {
                this.tempLevel.getOrigin().setXY(dragX - 10.0,
                            dragY - this.wall.getLength() / 2.0);
            }
        }
        // The logged solver changes are applied on every step that found a shape, whether the fit
        // succeeded or was rolled back.
        this.solverState.applyChanges(project, gcl);
        this.wall.getShape().reset();
        canvas.setHighlight(null);
        canvas.requestRedraw(false);
    }

}
