/*
 * Builds the snapping tracers used while one plan element is edited: each static method returns a
 * RayTracer, often a BaseSelector subclass, that overrides prepareBarriers and sometimes
 * prepareVertices to feed barriers and snap vertices to the visitors it is given. Most of them
 * switch the shared state's depth between steps (0, 1, 2 or 7), so items added after a setDepth
 * call are tagged with that depth. Some inputs are computed once, when the method is called: the
 * polygon set, the extra barriers and the excluded points. Others are rebuilt on each prepare
 * pass, filtered by the element being edited and by state.visibility.
 */
package app.diagram;

import annotation.AppSettings;
import annotation.BoundingBox;
import annotation.PlanCanvas;
import app.collision.Connector;
import app.collision.Level;
import app.collision.Project;
import app.collision.Room;
import app.collision.Shape;
import app.collision.Wall;
import app.collision.Wall2;
import app.collision.WallJoint;
import app.dimension.Dimension;
import app.dimension.LineElement;
import app.dimension.VertexHandle;
import app.furniture.CurveShape;
import app.furniture.Furniture;
import app.furniture.Marker;
import app.furniture.PointFurniture;
import app.furniture.PolygonItem;
import app.label.PlanLayer;
import app.label.StyledLabel;
import app.math.MathUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds the RayTracer instances that collect the barriers and vertices
 * used while editing the elements of a plan.
 */
public abstract class PaintFactory {
    /**
     * Walls other than the edited edge are added at depth 2, through the other-layer items and
     * layer 7. The edge's own plan is then linked at depth 1, followed by the handle points built
     * from edge.start. Both endpoints of edge.start are excluded, so the edge cannot snap onto its
     * own ends.
     */
    public static RayTracer createWayStyle(final Wall2 edge, final Project project, final Level level) {
        BaseSelector selector = new BaseSelector(project) {
            // The handle points are built once, when the tracer is created from edge.start, and
            // the same barriers are fed again on every pass.
            private final HandlePointBuilder builder = new HandlePointBuilder(edge.start);

            @Override
            public boolean accepts(final RayTracer.Barrier barrier) {
                boolean accept = true;

                // kind 9 barriers are only kept when they match the edited edge
                if (barrier.getKind() == 9) {
                    accept = matches(barrier, edge);
                }

                return accept;
            }

            @Override
            protected void prepareBarriers(RayTracer.BarrierVisitor barrierVisitor) {
                // Depth 2 applies to the other-layer items and the layer 7 items; it is lowered to
                // 1 before the linked shapes and the handle points.
                state.setDepth(2);
                addOtherLayerItems(barrierVisitor, true, null);
                addLayerItems(barrierVisitor, 7);
                state.setDepth(1);
                addLinkedShapes(barrierVisitor, edge.getPlan());

                for (RayTracer.Barrier barrier : builder.points) {
                    barrierVisitor.visit(barrier);
                }
            }

            @Override
            protected void prepareVertices(RayTracer.VertexVisitor vertexVisitor) {
                addConnectorPoints(vertexVisitor);
            }
        };

        // Exclusion is set on the finished selector, after the anonymous class is built, and
        // covers both ends of edge.start.
        selector.exclude(edge.start.start);
        selector.exclude(edge.start.end);

        return selector;
    }

    /**
     * Feeds the pieces of every other attachment whose bounds meet the anchor's bounds grown by
     * 30.0, so only nearby furniture offers snap lines.
     */
    public static RayTracer createNearbyHighlight(Project project, final Level level, final PointFurniture anchor) {
        return new RayTracer() {
            BoundingBox area = new BoundingBox();

            @Override
            protected void prepareBarriers(RayTracer.BarrierVisitor barrierVisitor) {
                // The area field is reused across passes; resetting it first keeps an earlier
                // anchor position from widening this pass's box.
                area.reset();
                area.includeBox(anchor.bounds);
                area.expand(30.0);

                for (Furniture other : level.attachments.getItems()) {
                    // Comparison is by identity, so only the anchor object itself is skipped and
                    // every other attachment is tested against the area.
                    if (other != anchor && area.intersects(other.bounds)) {
                        for (Furniture.PieceView piece : other.pieces) {
                            barrierVisitor.visit(piece);
                        }
                    }
                }
            }
        };
    }

    /**
     * Curves and markers other than the edited curve are collected once, at creation, into a set.
     * On each pass they offer only their first and last points as vertices, while all remaining
     * visible, non-hidden attachments offer their pieces as barriers. Attachments added to the
     * level after this call are treated as ordinary items, not as polygons.
     */
    public static RayTracer createClosedAreaPaint(Project project, final Level level, final CurveShape curve) {
        final Set<PolygonItem> polygons = new HashSet<>();

        for (Furniture item : level.attachments.getItems()) {
            if (item != curve && (item instanceof CurveShape || item instanceof Marker)) {
                // The cast relies on every CurveShape and Marker being a PolygonItem.
                polygons.add((PolygonItem) item);
            }
        }

        return new BaseSelector(project) {
            @Override
            protected void prepareBarriers(RayTracer.BarrierVisitor barrierVisitor) {
                state.setDepth(1);
                addOtherLayerItems(barrierVisitor, false, null);
                addAdjacentHandles(barrierVisitor, null);
                state.setDepth(1);

                for (Furniture item : level.attachments.getItems()) {
                    // Items in the polygon set are skipped here because they take part only
                    // through their end vertices in prepareVertices.
                    if (item != curve && !item.isHidden() && !polygons.contains(item)
                            && state.visibility.intersects(item.bounds)) {
                        for (Furniture.PieceView piece : item.pieces) {
                            barrierVisitor.visit(piece);
                        }
                    }
                }
            }

            @Override
            protected void prepareVertices(RayTracer.VertexVisitor vertexVisitor) {
                // For a polygon of n points the handles are at index 0 and n - 1; for example, a
                // 5-point curve offers handles 0 and 4, so an open curve can be joined end to end.
                for (PolygonItem item : polygons) {
                    if (state.visibility.intersects(item.bounds)) {
                        vertexVisitor.visit(item.newPointHandle(0));
                        vertexVisitor.visit(item.newPointHandle(item.size() - 1));
                    }
                }
            }
        };
    }

    /**
     * Snap setup for editing a dimension. Barriers are the markerA and lineAnchor of every other
     * dimension plus all shapes at depth 0, then other-layer items and adjacent handles at depth
     * 1. When AppSettings.showHeader is set, furniture barriers are added too. Vertices come from
     * room corners, pillar endpoints, connector handles, the sides of other dimensions and, under
     * the same flag, furniture.
     */
    public static RayTracer createRelationPaint(Project project, final Level level, final Dimension relation) {
        return new BaseSelector(project) {
            @Override
            protected void prepareBarriers(RayTracer.BarrierVisitor barrierVisitor) {
                state.setDepth(0);

                // The edited relation is skipped so the dimension cannot snap to its own marker or
                // anchor line.
                for (Dimension dim : level.dimensions) {
                    if (dim != relation) {
                        barrierVisitor.visit(dim.markerA);
                        barrierVisitor.visit(dim.lineAnchor);
                    }
                }

                addAllShapes(barrierVisitor);
                state.setDepth(1);
                addOtherLayerItems(barrierVisitor, false, null);
                addAdjacentHandles(barrierVisitor, null);
                state.setDepth(1);

                if (AppSettings.showHeader) {
                    for (Furniture item : level.attachments.getItems()) {
                        // Sensors and hidden items never contribute, and visible items are limited
                        // to those whose bounds meet the current visibility area.
                        if (!item.isSensor() && !item.isHidden() && item.bounds.intersects(state.visibility)) {
                            item.addBarriers(barrierVisitor);
                        }
                    }
                }
            }

            @Override
            protected void prepareVertices(RayTracer.VertexVisitor vertexVisitor) {
                for (Room room : level.rooms) {
                    // The room's editor bounds are tested once per room; that result gates both
                    // the corners and the edge connectors further down.
                    boolean addShapes = room.createEditor(project, level).intersects(state.visibility);

                    if (addShapes) {
                        for (WallJoint corner : room.corners) {
                            vertexVisitor.visit(corner);
                        }
                    }

                    // Pillars are tested against visibility one by one, independent of the room
                    // result, so a visible pillar in an off-screen room still offers its endpoints
                    // and connector handles.
                    for (Wall post : room.pillars) {
                        if (post.createEditor(project, level).intersects(state.visibility)) {
                            for (Wall.WallEndpoint endpoint : post.endpoints) {
                                vertexVisitor.visit(endpoint);
                            }

                            for (Connector connector : post.getChildren().items()) {
                                for (Connector.Handle handle : connector.handles) {
                                    vertexVisitor.visit(handle);
                                }
                            }
                        }
                    }

                    if (addShapes) {
                        for (Wall2 wall : room.edges) {
                            for (Connector connector : wall.getChildren().items()) {
                                for (Connector.Handle handle : connector.handles) {
                                    vertexVisitor.visit(handle);
                                }
                            }
                        }
                    }
                }

                // Every other dimension offers both its horizontal and vertical side as snap
                // vertices.
                for (Dimension dim : level.dimensions) {
                    if (dim != relation) {
                        vertexVisitor.visit(dim.horizontalSide);
                        vertexVisitor.visit(dim.verticalSide);
                    }
                }

                if (AppSettings.showHeader) {
                    for (Furniture item : level.attachments.getItems()) {
                        if (!item.isSensor() && !item.isHidden() && item.bounds.intersects(state.visibility)) {
                            item.addVertices(vertexVisitor);
                        }
                    }
                }

                // addAllItems runs last, after all level-specific vertices have been visited.
                addAllItems(vertexVisitor);
            }
        };
    }

    /**
     * Only the dimension's own anchor line and the depth 1 items are fed as barriers; no vertices
     * are added.
     */
    public static RayTracer createMemberPaint(final Dimension dimension, final Level level,
                                              Project project, PlanCanvas canvas) {
        return new BaseSelector(project) {
            @Override
            protected void prepareBarriers(RayTracer.BarrierVisitor barrierVisitor) {
                // This visit comes before any setDepth call, so the anchor line gets whatever
                // depth the shared state holds when the pass starts.
                barrierVisitor.visit(dimension.lineAnchor);
                state.setDepth(1);
                addOtherLayerItems(barrierVisitor, false, null);
                addAdjacentHandles(barrierVisitor, null);
            }
        };
    }

    /**
     * Feeds the markerA of every dimension except the one that owns the vertex being moved.
     */
    public static RayTracer createWayNodesPaint(final VertexHandle vertex, final Level level) {
        return new RayTracer() {
            @Override
            protected void prepareBarriers(RayTracer.BarrierVisitor barrierVisitor) {
                for (Dimension dim : level.dimensions) {
                    if (dim != vertex.owner) {
                        barrierVisitor.visit(dim.markerA);
                    }
                }
            }
        };
    }

    /**
     * Same barrier and vertex set as createRelationPaint, keyed on context. When a line is given,
     * a horizontal and a vertical barrier of kind 2 through its point come first. With snapping
     * disabled in the project, no selector is built and the method returns null, so callers must
     * handle a null tracer.
     */
    public static RayTracer createOptionalPaint(Project project, final Level level,
                                                final Dimension context, final LineElement line) {
        BaseSelector selector = null;
        // The two line barriers are computed once, from the line's position at call time, with
        // directions (1, 0) and (0, 1).
        final RayTracer.Barrier[] barriers = line != null ? new RayTracer.Barrier[] {
                RayTracer.createBarrier(line.getX(), line.getY(), 1.0, 0.0, true, 2),
                RayTracer.createBarrier(line.getX(), line.getY(), 0.0, 1.0, true, 2)
        } : null;

        if (project.isSnapEnabled()) {
            selector = new BaseSelector(project) {
                @Override
                protected void prepareBarriers(RayTracer.BarrierVisitor barrierVisitor) {
                    state.setDepth(0);

                    // barriers is null when no line was passed; the check keeps the loop from
                    // failing in that case.
                    if (barriers != null) {
                        for (RayTracer.Barrier barrier : barriers) {
                            barrierVisitor.visit(barrier);
                        }
                    }

                    for (Dimension dimension : level.dimensions) {
                        if (dimension != context) {
                            barrierVisitor.visit(dimension.lineAnchor);
                        }
                    }

                    addAllShapes(barrierVisitor);

                    state.setDepth(1);
                    addOtherLayerItems(barrierVisitor, false, null);
                    addAdjacentHandles(barrierVisitor, null);
                    state.setDepth(1);

                    if (AppSettings.showHeader) {
                        for (Furniture item : level.attachments.getItems()) {
                            if (!item.isSensor() && !item.isHidden() && item.bounds.intersects(state.visibility)) {
                                item.addBarriers(barrierVisitor);
                            }
                        }
                    }
                }

                @Override
                protected void prepareVertices(RayTracer.VertexVisitor vertexVisitor) {
                    for (Room room : level.rooms) {
                        // As in createRelationPaint, the room's visibility test gates corners and
                        // edge connectors, while pillars are tested on their own.
                        boolean addShapes = room.createEditor(project, level).intersects(state.visibility);

                        if (addShapes) {
                            for (WallJoint joint : room.corners) {
                                vertexVisitor.visit(joint);
                            }
                        }

                        for (Wall post : room.pillars) {
                            if (post.createEditor(project, level).intersects(state.visibility)) {
                                for (Wall.WallEndpoint endpoint : post.endpoints) {
                                    vertexVisitor.visit(endpoint);
                                }

                                for (Connector connector : post.getChildren().items()) {
                                    for (Connector.Handle handle : connector.handles) {
                                        vertexVisitor.visit(handle);
                                    }
                                }
                            }
                        }

                        if (addShapes) {
                            for (Wall2 wall : room.edges) {
                                for (Connector connector : wall.getChildren().items()) {
                                    for (Connector.Handle handle : connector.handles) {
                                        vertexVisitor.visit(handle);
                                    }
                                }
                            }
                        }
                    }

                    // Dimensions are compared by identity with context, so only that one object is
                    // left out.
                    for (Dimension dimension : level.dimensions) {
                        if (dimension != context) {
                            vertexVisitor.visit(dimension.horizontalSide);
                            vertexVisitor.visit(dimension.verticalSide);
                        }
                    }

                    if (AppSettings.showHeader) {
                        for (Furniture item : level.attachments.getItems()) {
                            if (!item.isSensor() && !item.isHidden() && item.bounds.intersects(state.visibility)) {
                                item.addVertices(vertexVisitor);
                            }
                        }
                    }

                    addAllItems(vertexVisitor);
                }
            };
        }

        // Null when project.isSnapEnabled() returned false at creation; the check is not repeated
        // later.
        return selector;
    }

    /**
     * Always feeds one barrier derived from the connector's shape, rebuilt only when the shape
     * object changes. With snapping on, it also feeds the two sample barriers of every other
     * connector. Those connectors lie on walls of the first level marked isPrevious, in rooms and
     * on walls whose editor bounds meet the connector's editor area.
     */
    public static RayTracer createNodeMarkerPaint(final Connector connector, final Project project) {
        return new RayTracer() {
            RayTracer.Barrier cachedBarrier;
            Shape cachedShape;

            @Override
            protected void prepareBarriers(RayTracer.BarrierVisitor barrierVisitor) {
                Shape shape = connector.getShape();

                // rebuild the barrier through the shape's midpoint only when the shape changed
                if (cachedBarrier == null || shape != cachedShape) {
                    double width = shape.getWidth();
                    double depth = shape.getDepth();
                    double angle = shape.getAngle();
                    double minX = shape.getMinX();
                    // The direction (minX - depth, width - angle) is perpendicular to the step
                    // from (width, depth) to (angle, minX). For example, width 0, depth 0, angle 4
                    // and minX 0 give the point (2, 0) and direction (0, -4), a vertical line
                    // through the middle.
                    cachedBarrier = RayTracer.createBarrier((width + angle) / 2.0, (depth + minX) / 2.0,
                            minX - depth, -(angle - width), true, 0);
                    cachedShape = shape;
                }

                barrierVisitor.visit(cachedBarrier);

                if (project.isSnapEnabled()) {
                    Level level = null;
                    // The area comes from the connector's editor on the current level, while the
                    // walls it is tested against come from the previous level found below.
                    BoundingBox area = connector.createEditor(project, project.getCurrentLevel());

                    for (Level item : project.getLevels()) {
                        if (item.isPrevious()) {
                            level = item;
                            break;
                        }
                    }

                    // Without a previous level only the shape barrier is fed, and the pass ends
                    // here.
                    if (level == null) {
                        return;
                    }

                    for (Room room : level.rooms) {
                        if (room.createEditor(project, level).intersects(area)) {
                            for (Wall2 wall : room.edges) {
                                if (wall.createEditor(project, level).intersects(area)) {
                                    for (Connector item : wall.getChildren().items()) {
                                        if (item != connector) {
                                            // Each other connector yields an EdgeSamples pair, and
                                            // both its first and second barriers are visited.
                                            Connector.EdgeSamples samples = item.computeSamples(project, level);
                                            barrierVisitor.visit(samples.getFirst());
                                            barrierVisitor.visit(samples.getSecond());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Label snapping gathers the six guide barriers of every other label found in the rooms, in
     * furniture that holds items, and in the level's own label layer. The barrierCache field lives
     * as long as this tracer, so each label's barriers are computed once and then reused.
     */
    public static RayTracer createLabelPaint(final Level level, final StyledLabel label) {
        return new RayTracer() {
            Map barrierCache = new HashMap();

            @Override
            protected void prepareBarriers(RayTracer.BarrierVisitor barrierVisitor) {
                for (Room room : level.rooms) {
                    addPolygonMarkers(state, level, room, label, barrierVisitor, barrierCache);
                }

                for (Furniture item : level.attachments.getItems()) {
                    // Furniture with an empty item list is skipped, so only items holding labels
                    // are scanned.
                    if (!item.getItems().isEmpty()) {
                        addPolygonMarkers(state, level, item, label, barrierVisitor, barrierCache);
                    }
                }

                addPolygonMarkers(state, level, level.labels, label, barrierVisitor, barrierCache);
            }
        };
    }

    /**
     * Built on the level's building rather than a project, and feeds only the layer 7 items.
     */
    public static RayTracer createSimplePaint(Level level) {
        return new BaseSelector(level.building) {
            @Override
            protected void prepareBarriers(RayTracer.BarrierVisitor barrierVisitor) {
                addLayerItems(barrierVisitor, 7);
            }
        };
    }

    /**
     * Room snapping adds other-layer items at depth 2 with the room passed in, then the layer 7
     * items. The accepts override screens each barrier against the room's own edges.
     */
    public static RayTracer createDirectionalPaint(final Room room, Project project, final Level level) {
        return new BaseSelector(project) {
            @Override
            public boolean accepts(final RayTracer.Barrier barrier) {
                boolean accept = true;

                // at depth 7 everything is kept; otherwise kind 10 is kept, kind 9 must match an edge
                // of the room and any other barrier is dropped when it hits one of the room's edges
                if (state.depth != 7) {
                    if (barrier.getKind() == 10) {
                        accept = true;
                    } else if (barrier.getKind() == 9) {
                        accept = matchesAny(barrier, room.edges);
                    } else {
                        for (Wall2 edge : room.edges) {
                            // One hit on any edge is enough to drop the barrier; the loop stops at
                            // the first hit.
                            if (isHitWithOffset(barrier, edge)) {
                                accept = false;
                                break;
                            }
                        }
                    }
                }

                return accept;
            }

            @Override
            protected void prepareBarriers(RayTracer.BarrierVisitor barrierVisitor) {
                state.setDepth(2);
                addOtherLayerItems(barrierVisitor, true, room);
                addLayerItems(barrierVisitor, 7);
            }
        };
    }

    /**
     * Sets depth 7 and adds the other-layer items with the room passed in; nothing else is fed.
     */
    public static RayTracer createWayHighlight(final Level level, final Room room) {
        return new BaseSelector(level.building) {
            @Override
            protected void prepareBarriers(RayTracer.BarrierVisitor barrierVisitor) {
                state.setDepth(7);
                addOtherLayerItems(barrierVisitor, false, room);
            }
        };
    }

    /**
     * Used while a post is edited. Barriers are the other-layer items, the handles adjacent to
     * everything but ignoredPost, the linked shapes of every room and the layer 1 items. Vertices
     * are the endpoints of all other pillars.
     */
    public static RayTracer createExcludingPaint(final Level level, final Wall ignoredPost) {
        return new BaseSelector(level.building) {
            @Override
            protected void prepareBarriers(RayTracer.BarrierVisitor barrierVisitor) {
                state.setDepth(1);
                addOtherLayerItems(barrierVisitor, false, null);
                addAdjacentHandles(barrierVisitor, ignoredPost);
                state.setDepth(1);

                for (Room room : level.rooms) {
                    addLinkedShapes(barrierVisitor, room);
                }

                addLayerItems(barrierVisitor, 1);
            }

            @Override
            protected void prepareVertices(RayTracer.VertexVisitor vertexVisitor) {
                for (Room room : level.rooms) {
                    for (Wall post : room.pillars) {
                        // The ignored post is compared by identity, so its own endpoints never
                        // become snap targets.
                        if (post != ignoredPost) {
                            for (Wall.WallEndpoint endpoint : post.endpoints) {
                                vertexVisitor.visit(endpoint);
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Like createExcludingPaint, but first feeds barriers of kind 6 that pass through the given
     * point. These are four fixed directions plus one for each wall edge or post side the point
     * lies on. The barrier list is computed once, at call time, from the point's position then.
     */
    public static RayTracer createSegmentPaint(final Level level, final Wall ignoredPost, final Wall.WallPoint point) {
        final List barriers = new ArrayList();

        // The four fixed directions are horizontal (1, 0), vertical (0, 1) and the two diagonals
        // (1, 1) and (1, -1).
        barriers.add(RayTracer.createBarrier(point.x, point.y, 1.0, 0.0, true, 6));
        barriers.add(RayTracer.createBarrier(point.x, point.y, 0.0, 1.0, true, 6));
        barriers.add(RayTracer.createBarrier(point.x, point.y, 1.0, 1.0, true, 6));
        barriers.add(RayTracer.createBarrier(point.x, point.y, 1.0, -1.0, true, 6));

        // add a barrier along every straight wall or post side that passes through the point
        for (Room room : level.rooms) {
            for (Wall2 wall : room.edges) {
                // A distance below 1.0E-8 counts as lying on the wall; the added barrier runs
                // along (deltaY, -deltaX) through the point.
                if (MathUtil.distanceToSegment(point.x, point.y, wall.start.posX, wall.start.posY, wall.end.posX, wall.end.posY) < 1.0E-8) {
                    barriers.add(RayTracer.createBarrier(point.x, point.y, wall.deltaY, -wall.deltaX, true, 6));
                }
            }

            for (Wall post : room.pillars) {
                if (post != ignoredPost) {
                    Wall.WallCorner c0 = post.corners[0];
                    Wall.WallCorner c2 = post.corners[2];

                    // A hit on either side c0 or c2 adds one barrier, and its direction (Y2 - Y1,
                    // X1 - X2) is taken from c0 in both cases.
                    if (MathUtil.distanceToSegment(point.x, point.y, c0.getX1(), c0.getY1(), c0.getX2(), c0.getY2()) < 1.0E-8 ||
                            MathUtil.distanceToSegment(point.x, point.y, c2.getX1(), c2.getY1(), c2.getX2(), c2.getY2()) < 1.0E-8) {
                        barriers.add(RayTracer.createBarrier(point.x, point.y, c0.getY2() - c0.getY1(),
                                c0.getX1() - c0.getX2(), true, 6));
                    }
                }
            }
        }

        return new BaseSelector(level.building) {
            @Override
            protected void prepareBarriers(RayTracer.BarrierVisitor barrierVisitor) {
                // The list is raw, so each element is cast back to a Barrier when visited.
                for (Object barrier : barriers) {
                    barrierVisitor.visit((RayTracer.Barrier) barrier);
                }

                state.setDepth(1);
                addOtherLayerItems(barrierVisitor, false, null);
                addAdjacentHandles(barrierVisitor, ignoredPost);
                state.setDepth(1);

                for (Room room : level.rooms) {
                    addLinkedShapes(barrierVisitor, room);
                }

                addLayerItems(barrierVisitor, 1);
            }

            @Override
            protected void prepareVertices(RayTracer.VertexVisitor vertexVisitor) {
                for (Room room : level.rooms) {
                    for (Wall post : room.pillars) {
                        if (post != ignoredPost) {
                            for (Wall.WallEndpoint endpoint : post.endpoints) {
                                vertexVisitor.visit(endpoint);
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Feeds six guide barriers of kind 11 for each label in the layer, other than label itself,
     * whose paint area is non-null and meets the visibility. Barriers are looked up in cache by
     * label first and built on a miss.
     */
    private static void addPolygonMarkers(
            RayTracer.TraceState group,
            Level level,
            PlanLayer layer,
            StyledLabel label,
            RayTracer.BarrierVisitor visitor,
            Map cache
    ) {
        for (Object item : layer.getItems()) {
            // The cast assumes every item in the layer is a StyledLabel.
            StyledLabel generator = (StyledLabel) item;

            if (generator != label) {
                BoundingBox area = generator.getPaintData(level.building);

                if (area != null && area.intersects(group.visibility)) {
                    RayTracer.Barrier[] barriers = (RayTracer.Barrier[]) cache.get(generator);

                    if (barriers == null) {
                        barriers = new RayTracer.Barrier[6];
                        double[] corners = generator.getCornerPoints();

                        // A label without corner points is skipped and nothing is cached, so it is
                        // tried again on the next pass.
                        if (corners == null) {
                            continue;
                        }

                        double[] origin = generator.getOriginPoint();
                        // Barriers 0, 2 and 4 run along (c2 - c0, c3 - c1), and barriers 1, 3 and
                        // 5 run along (c0 + c2, c1 + c3). For example, with corners {1, 0, 0, 1}
                        // and origin (10, 10), barrier 0 passes (11, 10) along (-1, 1), barrier 1
                        // passes (10, 11) along (1, 1), barrier 2 passes (9, 10), barrier 3 passes
                        // (10, 9), and barriers 4 and 5 pass the origin.
                        barriers[0] = RayTracer.createBarrier(origin[0] + corners[0], origin[1] + corners[1],
                                corners[2] - corners[0], corners[3] - corners[1], true, 11);
                        barriers[1] = RayTracer.createBarrier(origin[0] + corners[2], origin[1] + corners[3],
                                corners[0] + corners[2], corners[1] + corners[3], true, 11);
                        barriers[2] = RayTracer.createBarrier(origin[0] - corners[0], origin[1] - corners[1],
                                corners[2] - corners[0], corners[3] - corners[1], true, 11);
                        barriers[3] = RayTracer.createBarrier(origin[0] - corners[2], origin[1] - corners[3],
                                corners[0] + corners[2], corners[1] + corners[3], true, 11);
                        barriers[4] = RayTracer.createBarrier(origin[0], origin[1],
                                corners[2] - corners[0], corners[3] - corners[1], true, 11);
                        barriers[5] = RayTracer.createBarrier(origin[0], origin[1],
                                corners[0] + corners[2], corners[1] + corners[3], true, 11);
                        // Once stored, the array is reused on later passes of the same cache
                        // without reading the corners again.
                        cache.put(generator, barriers);
                    }

                    for (RayTracer.Barrier barrier : barriers) {
                        visitor.visit(barrier);
                    }
                }
            }
        }
    }
}
