package app.render.torus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.collision.Connector;
import app.collision.Level;
import app.collision.Point;
import app.collision.Project;
import app.collision.Shape;
import app.collision.Wall;
import app.collision.Wall2;
import app.furniture.GableRoof;
import app.math.ClipperUtils;
import app.math.MathUtil;
import app.math.Updatable;
import app.geometry.Ring;
import app.geometry.Mesh;
import app.geometry.PathList;
import app.geometry.Contour;
import app.util.DoubleList;

/**
 * Builds wall faces from rectangles with cast shadows, openings and roof spans cut out. It streams
 * the triangles and outlines into scene meshes.
 */
public final class ShadowCaster {

    /**
     * Tracks how much of one connector's span can still cast shadows. It starts at the connector's
     * full span.
     */
    private static final class ShadowSegment {
        private final Connector edge;
        private double remaining;

        private ShadowSegment(Connector edge) {
            this.edge = edge;
            this.remaining = edge.getLength();
        }

        /**
         Subtracts d from the remaining span. Returns true once it has
         fallen below 0.01, so the segment can be removed.
         */
        private boolean decay(double d) {
            this.remaining -= d;
            return remaining < 0.01;
        }
    }

    private final Project world;
    private final Level view;

    /** Reused projection result. */
    private final Point scratch = new Point(0, 0);

    /** Staging buffer for the view transform. */
    private float[] buffer = new float[16];

    /** Connectors that cast their own shadows. */
    private final List<ShadowSegment> segments;

    /** Connectors grouped under each hidden shape they touch. */
    private final Map<Shape,List<Connector>> bodyEdges = new HashMap<>();

    /** Reusable transform for rendering directions. */
    private final Geometry transform = new Geometry();

    ShadowCaster(Project world, Level view) {
        this.world = world;
        this.view = view;
        this.segments = new ArrayList<>();
        new Updatable(){
            @Override
            public boolean accepts(Object o) {
                return considerConnector((Connector)o);
            }
            public boolean considerConnector(Connector connector) {
                // Only connectors that lie strictly inside their shape are considered. A connector
                // starting at offset 0 or reaching the shape's end is ignored.
                if(connector.getPosition() > 0
                        && connector.getEndOffset() < connector.getShape().getLength()) {
                    boolean belongsToHidden = false;
                    for(Shape shape : (Collection<Shape>) connector.computeSamples(world, view).getWalls()) {
                        if(!shape.isVisible()) {
                            List<Connector> edges = bodyEdges.get(shape);
                            if(edges == null) {
                                // The list for a hidden shape is created on its first connector.
                                bodyEdges.put(shape, edges = new ArrayList<>());
                            }
                            edges.add(connector);
                            belongsToHidden = true;
                        }
                    }
                    // A connector grouped under hidden shapes casts its own
                    // shadow only when its own shape is visible.
                    if(!belongsToHidden || connector.getShape().isVisible()) {
                        segments.add(new ShadowSegment(connector));
                    }
                }
                return false;
            }
        }.notifyListener(view.wallFilter);
    }

    /**
     Adds the faces that the given connectors cast onto the wall.
     flipSides selects the forward samples and keeps the projected ends
     in order; otherwise the backward samples are used with the ends
     swapped.
     */
    private void collectHits(
            PathList hits, Shape wall, Collection<Connector> connections,
            boolean flipSides) {
        if(connections == null || connections.isEmpty()) return;
        double length = wall.getLength();
        // A Wall2 starts from its own plan spacing. Other shapes start at 0.
        double wallOffset = wall instanceof Wall2 ? ((Wall2) wall).getPlan().getRotation() : 0;
        for(var connector : connections) {
            Shape other = connector.getShape();
            // A connector on another Wall2 uses that wall's plan offset
            // for its own strip only.
            double stripOffset = wallOffset;
            if(other != wall && other instanceof Wall2)
                stripOffset = ((Wall2) other).getPlan().getRotation();
            var samples = connector.computeSamples(world, view);
            double[] sides = flipSides ? samples.startPoints : samples.endPoints;
            scratch.x = sides[0];
            scratch.y = sides[1];
            // snapTo yields the position along the wall in w. Clamping to [0, 1] and scaling by
            // length turns it into a distance on the wall. A null projection counts as the wall's
            // start.
            double s1 = clampParam(wall.snapTo(scratch, false)) * length;
            scratch.x = sides[2];
            scratch.y = sides[3];
            double s2 = clampParam(wall.snapTo(scratch, false)) * length;
            // Skip spans that collapse to nothing.
            if(MathUtil.isZero(s1 - s2)) continue;
            // With flipSides the ends keep their projected order; otherwise they are swapped.
            Contour cast = shadowStrip(
                    flipSides ? s1 : s2, flipSides ? s2 : s1,
                    connector, flipSides ? s1 : s2, flipSides ? s2 : s1,
                    stripOffset);
            if(cast != null) hits.add(cast);
        }
    }

    /** Clamp a snapTo projection parameter into [0, 1]. */
    private static double clampParam(Point p) {
        // A projection that finds nothing maps to the wall's start.
        if(p == null) return 0;
        double value = p.w;
        if(value < 0) return 0;
        if(value > 1) return 1;
        return value;
    }

    /**
     The rectangle from (x0, y0) to (x1, y1), or null if it has no
     width or height.
     */
    private static Contour rectangle(double x0, double y0, double x1, double y1) {
        return shadowQuad(x0, y0, x1, y1, 0, 0, 0);
    }

    /**
     The quad from (x0, y0) to (x1, y1). With an opening, its top edge
     follows the arc between begin and finish within the top opening
     height. Returns null if the quad has no width or height.
     */
    private static Contour shadowQuad(
            double x0, double y0, double x1, double y1,
            double opening, double begin, double finish) {
        double length = x1 - x0;
        double height = y1 - y0;
        if(MathUtil.isZero(length) || MathUtil.isZero(height)) return null;
        // Vertices run up the left side, across the top, and down the right side to (x1, y0).
        Contour cast = new Contour(4);
        cast.add(ClipperUtils.toPoint(x0, y0));
        if(opening > 0) {
            double[] arc = DoorPainter.arcPoints(begin, finish);
            // The extra corner below the arc is added only when the quad is taller than the
            // opening and the arc does not already start at x0.
            if(height > opening
                    && !MathUtil.isZero(arc[0])
                    && !MathUtil.isZero(arc[arc.length - 2])) {
                cast.add(ClipperUtils.toPoint(x0, y1 - opening));
            }
            // The arc holds x,y pairs in unit terms, so it must have even length. x is scaled by
            // the quad's length from x0, and y by the opening height, below y1. For example, the
            // pair (0.5, 1) with x0 = 1, length 2, opening 0.5 and y1 = 3 lands at (2, 3).
            for(int i = 0; i < arc.length;) {
                cast.add(ClipperUtils.toPoint(
                        arc[i++] * length + x0,
                        arc[i++] * opening + y1 - opening));
            }
            // Likewise, a closing corner is added only when the arc does not already end at x1.
            if(height > opening
                    && !MathUtil.isZero(arc[0] * length - length)
                    && !MathUtil.isZero(arc[arc.length - 2] * length - length)) {
                cast.add(ClipperUtils.toPoint(x1, y1 - opening));
            }
        }
        else {
            cast.add(ClipperUtils.toPoint(x0, y1));
            cast.add(ClipperUtils.toPoint(x1, y1));
        }
        cast.add(ClipperUtils.toPoint(x1, y0));
        return cast;
    }

    /**
     The face one connector casts between c0 and c1, at the connector's
     base and top heights raised by wallOffset, with its opening arc
     placed by the projection of c0 and c1 onto the span from a0 to a1.
     */
    private static Contour shadowStrip(
            double c0, double c1, Connector connector,
            double a0, double a1, double wallOffset) {
        // Ordering the ends makes the arc parameters the same whichever way the connector runs.
        double near = c0 < c1 ? c0 : c1;
        double far = c0 < c1 ? c1 : c0;
        double from = a0 < a1 ? a0 : a1;
        double fromHeight = connector.getBottom() + wallOffset;
        double toHeight = connector.getTop() + wallOffset;
        double along = (a0 < a1 ? a1 : a0) - from;
        // Projection parameters make the opening's arc independent of
        // where the casting wall runs across the shadowed one.
        double near2 = (near - from) / along;
        // A near end before the span start is held at the arc's start.
        if(near2 < 0) near2 = 0;
        double far2 = (far - from) / along;
        if(far2 < 0) far2 = 1;
        return shadowQuad(c0, fromHeight, c1, toHeight,
                connector.heightAt(along), near2, far2);
    }

    /** A quad between x = a and x = b, from cap0 up to cap1a and cap1b. */
    private static Contour boxBetween(double a, double b, double cap0, double cap1a, double cap1b) {
        if(MathUtil.isZero(a - b)
        || MathUtil.isZero(Math.max(cap1a, cap1b) - cap0))
            return null;
        var strip = new Contour(4);
        strip.add(ClipperUtils.toPoint(a, cap0));
        strip.add(ClipperUtils.toPoint(a, cap1a));
        strip.add(ClipperUtils.toPoint(b, cap1b));
        strip.add(ClipperUtils.toPoint(b, cap0));
        return strip;
    }

    /** Clamp a parameterised position to [0, 1]. */
    private double clampUnit(double value) {
        if(value < 0) return 0;
        if(value > 1) return 1;
        return value;
    }

    /**
     Triangulates a polygon and streams its front face at z = 0 and,
     when depth is nonzero, its back face at z = -depth with reversed
     winding.
     */
    public static void drawExtrusion(SceneBuilder.MeshPart dw, Contour vertices, double depth, float[] transform,
                              boolean mirror, Geometry transform2) {
        if(vertices == null) return;
        // Mirroring swaps the second and third vertex of each triangle, which flips the front
        // winding.
        int ptr0 = mirror ? 2 : 1;
        int ptr1 = mirror ? 1 : 2;
        boolean includeBackface = !MathUtil.isZero(depth);
        float[] frontVector = transform2.applyTo(transform);
        float frontX = frontVector[0];
        float frontY = frontVector[1];
        float frontZ = frontVector[2];
        MeshFactory.TriangleSource triangulation = MeshFactory.createMesh(
                ClipperUtils.toVertexList(vertices),
                new ArrayList<>(), 2);
        // The direction vector is written only when a back face follows. Each pass then starts
        // with its own vector.
        if(includeBackface) dw.addVertex(frontX, frontY, frontZ);
        for(int t = 0; t < triangulation.triangleCount(); t++) {
            double[][] ve = triangulation.getTriangle(t);
            transform2.emitVertex(ve[0][0], ve[0][1], 0,
                            dw, transform);
            transform2.emitVertex(ve[ptr0][0], ve[ptr0][1], 0,
                            dw, transform);
            transform2.emitVertex(ve[ptr1][0], ve[ptr1][1], 0,
                            dw, transform);
        }
        // Back face: negated vector, offset by -depth
        if(includeBackface) {
            dw.addVertex(-frontX, -frontY, -frontZ);
            for(int t = 0; t < triangulation.triangleCount(); t++) {
                double[][] ve = triangulation.getTriangle(t);
                transform2.emitVertex(ve[0][0], ve[0][1], -depth,
                                dw, transform);
                // ptr1 before ptr0 reverses the front's winding, so the back face points the other
                // way.
                transform2.emitVertex(ve[ptr1][0], ve[ptr1][1], -depth,
                                dw, transform);
                transform2.emitVertex(ve[ptr0][0], ve[ptr0][1], -depth,
                                dw, transform);
            }
        }
    }

    /**
     Triangulates a polygon tree and streams the triangles into a front
     pass at height z and, when depth is nonzero, a back pass at -depth
     with reversed winding. Either pass may be null. Returns true if any
     triangles were made.
     */
    static boolean renderRegion(SceneBuilder.MeshPart dwFront,
                                SceneBuilder.MeshPart dwBack,
                                Mesh mesh, double depth, float[] transform,
                                boolean mirror, Geometry transform2,
                                double z) {
        if(mesh == null) return false;
        int ptr0 = mirror ? 2 : 1;
        int ptr1 = mirror ? 1 : 2;
        boolean includeBackface = !MathUtil.isZero(depth);
        float[] frontColors = transform2.applyTo(transform);
        float frontX = frontColors[0];
        float frontY = frontColors[1];
        float frontZ = frontColors[2];
        // A face with an empty outer only passes its children on; every
        // other face is triangulated with its children's outers as holes,
        // and the children's own children are queued.
        LinkedList<Ring> queue = new LinkedList<>();
        queue.add(mesh);
        List holes = new ArrayList<>();
        Ring face;
        boolean any = false;
        while((face = queue.poll()) != null) {
            // A face with no outer of its own yields no triangles. Its children are still drawn.
            if(face.getContour().isEmpty()) {
                queue.addAll(face.getChildren());
                continue;
            }
            // The hole list is shared between faces and must be emptied before each face.
            holes.clear();
            for(Ring child : (List<Ring>) face.getChildren()) {
                holes.add(ClipperUtils.toVertexList(child.getContour()));
                queue.addAll(child.getChildren());
            }
            MeshFactory.TriangleSource triangulation = MeshFactory.createMesh(
                    ClipperUtils.toVertexList(face.getContour()),
                    holes, 2);
            // Records whether any face gave triangles, even when both passes are null.
            any = any || triangulation.triangleCount() > 0;
            // Front pass at height z
            if(dwFront != null) {
                if(includeBackface) dwFront.addVertex(frontX, frontY, frontZ);
                for(int t = 0; t < triangulation.triangleCount(); t++) {
                    double[][] ve = triangulation.getTriangle(t);
                    transform2.emitVertex(ve[0][0], ve[0][1], z,
                                    dwFront, transform);
                    transform2.emitVertex(ve[ptr0][0], ve[ptr0][1], z,
                                    dwFront, transform);
                    transform2.emitVertex(ve[ptr1][0], ve[ptr1][1], z,
                                    dwFront, transform);
                }
            }
            // Back pass at height -depth
            if(includeBackface && dwBack != null) {
                dwBack.addVertex(-frontX, -frontY, -frontZ);
                for(int t = 0; t < triangulation.triangleCount(); t++) {
                    double[][] ve = triangulation.getTriangle(t);
                    transform2.emitVertex(ve[0][0], ve[0][1], -depth,
                                    dwBack, transform);
                    transform2.emitVertex(ve[ptr1][0], ve[ptr1][1], -depth,
                                    dwBack, transform);
                    transform2.emitVertex(ve[ptr0][0], ve[ptr0][1], -depth,
                                    dwBack, transform);
                }
            }
        }
        return any;
    }

    // ===== Shadow generation =====

    /**
     Renders the rectangle of the given length and height over the
     segment from (originX, originY) to (endX, endY), minus the faces
     that the shadow-casting connectors project onto it. Each connector
     used has its remaining span reduced, and is dropped once that span
     runs out.
     */
    void castShadows(double originX, double originY, double endX, double endY,
            double height, SceneBuilder.IndexedMesh vertices, double ground) {
        double length = MathUtil.distance(originX, originY, endX, endY);
        // Segments shorter than 0.01 draw nothing and spend no connector span.
        if(length < 0.01) return;
        // Shadow polygons in segment-local coords (x along the segment,
        // y upwards), one per connector.
        PathList hits = new PathList();
        // Walk backwards so that segments.remove(i) only shifts entries already visited. Iterating
        // forwards would skip the entry after each removal.
        for(int i = segments.size() - 1; i >= 0; --i) {
            var edge = segments.get(i);
            // Visible shapes cast from the forward samples, hidden ones
            // from the backward samples.
            double[] baseLine = edge.edge.getShape().isVisible()
                    ? edge.edge.computeSamples(world, view).startPoints
                    : edge.edge.computeSamples(world, view).endPoints;
            MathUtil.projectOntoSegment(
                    baseLine[0], baseLine[1], originX,
                    originY, endX, endY, false, scratch);
            // A connector end whose projection has z above 0.3 casts nothing onto this segment.
            if(scratch.z > 0.3) continue;
            double x1Clamped = scratch.w;
            MathUtil.projectOntoSegment(baseLine[2],
                    baseLine[3], originX, originY, endX, endY, false, scratch);
            if(scratch.z > 0.3) continue;
            double x2Clamped = scratch.w;
            // Allows 0.01 of slack past either end, so a span that only touches the segment's end
            // is still kept.
            if(Math.min(x1Clamped, x2Clamped) > 1.01
            || Math.max(x1Clamped, x2Clamped) < -0.01)
                continue;
            // Heights are raised by the spacing of the connector's own wall plan.
            Shape support = edge.edge.getShape();
            double wallOffset = support instanceof Wall2
                    ? ((Wall2) support).getPlan().getRotation() : 0;
            // The clamped positions fix the quad's ends inside this segment. The unclamped ones go
            // in as a0 and a1 so the opening arc is still laid out over the whole projected span.
            // For example, with length 4, -0.5 and 0.5 give ends 0 and 2 but a span of -2 to 2.
            // The arc then runs from 0.5 to 1, so only its second half appears here.
            double x1 = clampUnit(x1Clamped) * length;
            double x2 = clampUnit(x2Clamped) * length;
            Contour shadow = shadowStrip(x1, x2, edge.edge,
                    x1Clamped * length, x2Clamped * length, wallOffset);
            if(shadow != null) hits.add(shadow);
            // Reduce the segment's remaining span
            if(edge.decay(Math.min(length, Math.abs(x2 - x1)))) segments.remove(i);
            // No segments remain to cast, so the rest of the loop would do nothing.
            if(segments.isEmpty()) break;
        }
        // Fills buffer, which the applyTo, renderRegion and appendMesh calls below all read. It
        // must come first.
        Geometry.buildTransform(
                originX, originY, endX, endY, buffer, ground);
        vertices.addVertexArray(transform.applyTo(buffer));
        var terrain = rectangle(0, 0, length, height);
        if(terrain == null) return;
        var mesh = ClipperUtils.differenceTree(terrain, hits);
        renderRegion(
                vertices, null, mesh, 0, buffer,
                false, transform, 0);
        vertices.appendShape(mesh, buffer, 0);
    }

    /**
     Renders the rectangle of the given height over the segment from
     (originX, originY) to (endX, endY); when translucent, also appends
     its outline.
     */
    void drawBarrier(double originX, double originY, double endX, double endY,
            double height, SceneBuilder.IndexedMesh vertices, double ground, boolean translucent) {
        double length = MathUtil.distance(originX, originY, endX, endY);
        if(length < 0.01) return;
        Geometry.buildTransform(
                originX, originY, endX, endY, buffer, ground);
        vertices.addVertexArray(transform.applyTo(buffer));

        // Two triangles, (0,0),(L,0),(0,h) and (L,0),(L,h),(0,h), cover the rectangle.
        transform.emitVertex(0, 0, 0, vertices, buffer);
        transform.emitVertex(length, 0, 0, vertices, buffer);
        transform.emitVertex(0, height, 0, vertices, buffer);
        transform.emitVertex(length, 0, 0, vertices, buffer);
        transform.emitVertex(length, height, 0, vertices, buffer);
        transform.emitVertex(0, height, 0, vertices, buffer);

        if(translucent) {
            // The outline lists the four corners in order, starting at the origin.
            vertices.appendVertices(new float[] {
                    0, 0, 0,
                    (float)length, 0, 0,
                    (float)length, (float)height, 0,
                    0, (float)height, 0,
                    Float.MAX_VALUE
            }, buffer);
        }
    }

    /**
     Renders the rectangle of the given length and height, minus a band
     across its full length for each pair of values in cappedWalls, into
     {@code dw}. Returns the region as a {@link Mesh}, or null if nothing
     was drawn.
     */
    public Mesh visibleRegion(
            double length, double height,
            DoubleList cappedWalls, SceneBuilder.MeshPart dw,
            float[] transform) {
        // A nonpositive length or height gives no region and draws nothing.
        if(length <= 0 || height <= 0) return null;
        var rect = rectangle(0, 0, length, height);
        if(rect == null) return null;
        var masks = new PathList();
        // cappedWalls holds pairs of heights, so its size must be even.
        for(int i = 0; i < cappedWalls.size();) {
            double top = cappedWalls.get(i++);
            double bottom = cappedWalls.get(i++);
            double min;
            double max;
            // The pair may come in either order. Sorting it keeps each band's bottom below its
            // top.
            if(top > bottom) {
                min = bottom;
                max = top;
            }
            else {
                min = top;
                max = bottom;
            }
            // The band extends 0.001 past both ends, so the cut goes all the way across instead of
            // sharing an edge with the rectangle.
            var cap = rectangle(-0.001, min, length + 0.001, max);
            if(cap != null) masks.add(cap);
        }
        var mesh = ClipperUtils.differenceTree(rect, masks);
        dw.addVertexArray(
                this.transform.applyTo(transform));
        return renderRegion(dw, null, mesh, 0, transform,
                false, this.transform, 0)
                ? mesh : null;
    }

    /**
     Renders the face of an open wall into vw and, when hw is given, its
     back face at a depth of at least 0.1. The face is cut by the shadows
     of the wall's connectors and by the spans the roofs return.
     */
    void drawSurface(SceneBuilder.IndexedMesh vw,
                      SceneBuilder.IndexedMesh hw, Shape wall,
                      double startHeight, double endHeight, double depth,
                      float[] transform,
                      List<GableRoof> roofs) {
        if(wall.isClosed()) return;
        // Outer face along the wall, from 0 up to the start and end heights
        var outer = boxBetween(0, wall.getLength(),
                0, startHeight, endHeight);
        // A wall with no length or no height draws nothing.
        if(outer == null) return;
        // The back face is drawn at least 0.1 deep. For example, a depth of 0 gives 0.1.
        var t = Math.max(0.1, depth);
        // Faces cast by the wall's own connectors and by those grouped under it
        PathList holes = new PathList();
        collectHits(holes, wall, wall.getChildren().items(), true);
        collectHits(holes, wall, bodyEdges.get(wall), false);
        Mesh bottomMesh = null;
        if(roofs != null) {
            double len = wall.getLength();
            // For a Wall, the back face gets its own region, cut by the
            // spans the roofs return for the wall's endpoints.
            if(wall instanceof Wall) {
                PathList overSill = new PathList();
                // Copying the connector holes now keeps the second roof loop, which adds to holes,
                // from cutting into this region.
                overSill.addAll(holes);
                var ep = ((Wall) wall).endpoints;
                var op = ep[0];
                var en = ep[1];
                for(var roof : roofs) {
                    // These spans come from the wall's endpoint coordinates, while the later loop
                    // queries by angle, depth, width and minimum x.
                    double[] ht = roof.intersectRoof(
                            op.getX(), op.getY(), en.getX(), en.getY());
                    if(ht != null) {
                        var hNeg = rectangle(
                                ht[0] * len, ht[2], ht[1] * len, ht[3]);
                        if(hNeg != null) overSill.add(hNeg);
                    }
                }
                var wFront = ClipperUtils.differenceTree(outer, overSill);
                renderRegion(null, hw, wFront, t, transform, false, this.transform, 0);
                bottomMesh = wFront;
            }
            for(var roof : roofs) {
                double[] ht = roof.intersectRoof(
                        wall.getAngle(), wall.getDepth(),
                        wall.getWidth(), wall.getMinX());
                if(ht != null) {
                    var hNeg = rectangle(
                            ht[0] * len, ht[2], ht[1] * len, ht[3]);
                    if(hNeg != null) holes.add(hNeg);
                }
            }
        }
        // The back face only uses this region when no region of its own was made.
        Mesh topMesh = ClipperUtils.differenceTree(outer, holes);
        renderRegion(
                vw, bottomMesh == null ? hw : null,
                topMesh, t, transform, false, this.transform, 0);
        // Marks where the outline data starts, before appendMesh writes it.
        vw.markStart();
        if(hw != null) hw.markStart();
        vw.appendShape(topMesh, transform, 0);
        // The back outline is placed at -depth itself, not at the 0.1 minimum used for the
        // triangles.
        if(hw != null) hw.appendShape(bottomMesh != null
                ? bottomMesh : topMesh, transform, -(float) depth);
    }
}
