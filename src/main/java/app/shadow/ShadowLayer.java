/*
 * Drags a furniture item with snapping. prepare stores the item's layout point offsets and
 * optional pivot in coords and builds a barrier source with buildListener. It wraps both in an
 * anonymous Solver whose applyPosition override forwards positions to the PointSink, which calls
 * setPosition on the item. apply hands each request to that solver, so prepare must run first,
 * since the solver field is null until then. Because coords is only refreshed in prepare, it must
 * run again after the item's shape changes.
 */
package app.shadow;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import annotation.BoundingBox;

import app.collision.Level;
import app.collision.NullRenderer;
import app.collision.Point;
import app.collision.Project;
import app.collision.Room;
import app.collision.Selectable;
import app.collision.Solver;
import app.collision.Wall;
import app.collision.Wall2;

import app.diagram.RayTracer;

import app.dimension.Dimension;

import app.furniture.Furniture;
import app.furniture.Furniture;
import app.furniture.SymbolGroup;

/**
* Moves a piece of furniture through a {@link Solver} that snaps its points
* to the barriers and vertices of the level.
*
* @see Solver
* @see RayTracer
*/
public class ShadowLayer implements Layer {

    /**
    * Receives the positions found by the solver and moves the furniture.
    */
    private static final class PointSink extends NullRenderer implements Selectable.PlanListener {

        /**
        * The furniture being moved.
        */
        private final Furniture body;

        public PointSink(Furniture body) {
            this.body = body;
        }

        public void moveTo(Void space, double w, double z) {
            body.setPosition( w, z);
        }

        /**
         * The cast to Void succeeds only for null, as Void has no instances; any other space
         * throws ClassCastException.
         */
        @Override
        public void moveTo(Object space, double w, double z) {
            moveTo( (Void) space, w, z);
        }
    }

    /**
    * The sink moving the furniture.
   */
    private final PointSink sink;

    /**
    * The solver built in {@link #prepare(Project, Level)}.
    */
    private Solver renderer;

    /**
    * The x‑ and y‑coordinates of the furniture's points relative to its
    * center.
    */
    private final double coords[] = new double[10];

    /**
    * The furniture's elevation.
    */
    private double elevation;

    public ShadowLayer(Furniture furniture) {
        this.sink = new PointSink(furniture);
    }

    /**
    * @return the barrier source for the given furniture, or {@code null}
    * when snapping is off or the furniture doesn't snap.
    */
    static public RayTracer buildListener(Furniture body, Project ratio, Level level) {
        // The filter holds the moving item and, for a SymbolGroup, its children, so none of them
        // becomes a barrier to the item itself.
        final Set filter = new HashSet();
        filter.add(body);
        if (body instanceof SymbolGroup) {
            filter.addAll(
                ((SymbolGroup) body).getChildren()
            );
        }
        return (ratio.isSnapEnabled() && body.isDynamic()) 
                ?new RayTracer() {

                    @Override
                    public void prepareBarriers(BarrierVisitor visitor) {
                        // Pillar corners and room walls are reported while the state depth is 1,
                        // furniture barriers after it is set back to 0.
                        state.setDepth(1);
                        for(
                            Iterator<Room> iterator = 
                                ((List<Room>) level.rooms).iterator(); 
                            iterator.hasNext();
                        ) {
                            final Room room = iterator.next();
                            for (
                                Iterator<Wall> pillar =
                                    ((List<Wall>) room.pillars).iterator(); 
                                pillar.hasNext();
                            ) {
                                final Wall pillarWall = pillar.next();
                                // Each pillar is tested against the visibility on its own, before
                                // and apart from its room's test, so its corners can be visited
                                // even when the room is out of view.
                                if (state.visibility.intersects( pillarWall.createEditor(ratio, level))) {
                                    for (Wall.WallCorner corner : pillarWall.corners) {
                                        visitor.visit(corner);
                                    }
                                }
                            }
                            if (state.visibility.intersects(room.createEditor(ratio, level))) {
                                for (
                                    Iterator<Wall2> edgeIterator = 
                                        ((List<Wall2>) room.edges).iterator(); 
                                    edgeIterator.hasNext();
                                ) {
                                    final Wall2 wall = 
                                        edgeIterator.next();
                                    if (!wall.isDegenerate()) {
                                        visitor.visit(wall);
                                    }
                                }
                            }
                        }
                        state.setDepth(0);
                        for (
                            Iterator iterator = 
                                level.attachments.getItems().iterator(); 
                            iterator.hasNext();
                        ) {
                            final Furniture item = (Furniture) iterator.next();
                            // Other furniture counts only when outside the filter, near the item
                            // and inside the visibility; it then adds its own barriers, each of
                            // its pieces and its anchor when present.
                            if (
                                !filter.contains(item) &&
                                isNearby(item, body) &&
                                state.visibility.intersects(item.bounds)
                            ) {
                                item.addBarriers(visitor);
                                for (
                                    Iterator<Furniture.PieceView> pieceIterator = 
                                        ((List<Furniture.PieceView>) item.pieces).iterator(); 
                                    pieceIterator.hasNext();
                                ) {
                                    visitor.visit(pieceIterator.next());
                                }
                                final Furniture.Anchor anchor = item.anchor;
                                if (anchor != null) {
                                    visitor.visit(anchor);
                                }
                            }
                        }
                    }

                    @Override
                    public void prepareVertices(VertexVisitor visitor) {
                        for (
                            Iterator<Dimension> iterator = ((List<Dimension>) level.dimensions).iterator(); 
                            iterator.hasNext();
                        ) {
                            final Dimension dimension = iterator.next();
                            // Each visible dimension offers both of its sides as vertices.
                            if (state.visibility.intersects( dimension.createEditor(ratio, level))) {
                                visitor.visit(dimension.horizontalSide);
                                visitor.visit(dimension.verticalSide);
                            }
                        }
                    }
                }
                          :
                null;
    }

    /**
     * Items with exactly equal tops count as nearby at any distance; otherwise their bounds must
     * meet within sqrt(Project.nearDistanceSquared), so a value of 4 gives a margin of 2.
     */
    private static boolean isNearby(Furniture item, Furniture body) {
        if (item.getTop() == body.getTop()) {
            return true;
        }
        return item.bounds.intersectsWithMargin(
                body.bounds, 
                Math.sqrt(Project.nearDistanceSquared)
            );
    }

    /**
     * Stores each layout point as x,y offsets from the item's center, then the pivot offset in
     * slots 8 and 9 when there is one; at most four layout points fit before those slots. Without
     * a pivot, slots 8 and 9 keep older values outside the four candidates prepare then reports.
     */
    private void updateCoords() {
        final double w0 = sink.body.getCenterX();
        final double z0 = sink.body.getCenterY();
        int c = 0;
        for (Furniture.LayoutPoint layoutPoint: sink.body.layoutPoints) {
            final Point point = layoutPoint.toPoint();
            coords[c++] = point.x - w0;
            coords[c++] = point.y - z0;
        }
        final Point point = sink.body.getPivot();
        if (point != null) {
            coords[8] = point.x - w0;
            coords[9] = point.y - z0;
        }
    }

    /**
     * Nothing is cleared here; the solver and coords stay as the last prepare left them.
     */
    @Override
    public void reset(Level level) {
    }

    @Override
    public void prepare(Project ratio, Level level) {
        // The listener is null when snapping is off or the item is not dynamic, and the Solver is
        // built with it either way.
        final RayTracer listener = buildListener(sink.body, ratio, level);
        elevation = sink.body.getBottom();
        updateCoords();
        // Candidate 4 is the pivot: five candidates with a pivot, four without, matching the slots
        // updateCoords filled.
        final int count = sink.body.getPivot() == null ?4 :5;
        this.renderer = 
            new Solver(null, listener) {

                @Override
                public int candidateCount() {
                    return count;
                }

                // Candidate i reads coords[2i] and coords[2i+1]; index 2, for example, gives the
                // third layout point's offset from the center.
                @Override
                public double offsetX(int index) {
                    return ShadowLayer.this.coords[index * 2];
                }

                @Override
                public double offsetY(int index) {
                    return ShadowLayer.this.coords[index * 2 + 1];
                }

                // The solver's positions reach setPosition on the item through moveSink and the
                // PointSink; the cast to Void passes only null.
                @Override
                protected void applyPosition(Object space, double w, double z) {
                    moveSink((Void) space, w, z);
                }

                protected void moveSink(Void space, double w, double z) {
                    ShadowLayer.this.sink.moveTo(space, w, z);
                }
            };
    }

    /**
    * @see Solver
    */
    @Override
    public Point apply(
        double layer,
        double elevation,
        double x,
        double y,
        Level level,
        Project ratio,
        BoundingBox flipX
    ) {
        // Only the first two arguments and flipX reach the solver; x, y, level and ratio are not
        // read, and the elevation parameter shadows the field set in prepare.
        return this.renderer.solveAt(layer, elevation, flipX);
    }
}
