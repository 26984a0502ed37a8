/*
 * Turns one level's rooms, walls, pillars, openings and furniture into mesh parts of a
 * SceneBuilder, then either builds them into the SceneNode or renders them into a DrawCallback. A
 * first pass over the rooms creates floor, ceiling, room-wall and pillar meshes and records them
 * in a map keyed by id. A second pass over the same rooms draws the openings in room walls, using
 * that map to pick the neighbouring surfaces that close each reveal. Exterior walls come from room
 * outlines clipped against balcony outlines, and section caps come from the cut outlines gathered
 * in the node's lines list. The node is shared state: pending is set first, locked is polled
 * between steps, lines is appended to while the build runs, and bounds and ready are written only
 * at the end.
 */
package app.render.torus;

import android.opengl.Matrix;

import annotation.BoundingBox;
import app.collision.Connector;
import app.collision.ConstraintBuilder;
import app.collision.Level;
import app.collision.Path;
import app.collision.Project;
import app.collision.Room;
import app.collision.Shape;
import app.collision.Wall;
import app.collision.Wall2;
import app.furniture.Furniture;
import app.furniture.GableRoof;
import app.furniture.ShapeView;
import app.geometry.Contour;
import app.geometry.PathPoint;
import app.geometry.Mesh;
import app.geometry.PathList;
import app.geometry.Clipper.ClipRole;
import app.math.ClipperUtils;
import app.math.MathUtil;
import app.style.StyleTool;
import app.drawing.Resources2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the mesh geometry for one level: floors, ceilings, walls, pillars, openings and furniture.
 * The result is either stored on the {@link SceneNode} or handed to a draw callback.
 * The node's locked flag is polled during the long loops and the build stops early when it is set.
 * Errors are stored on the node's label.
 */
public class SceneRenderTask implements Runnable
{
    private final DrawCallback target;
    private final SceneNode frame;
    private final SceneNode parentFrame;
    private final Project project;
    private final Level level;
    /**
     * Absolute height of the level, captured once in the constructor; every plane and wall
     * transform is offset from it.
     */
    private final double originY;
    /**
     * Only read when handing the result to the callback through renderInto.
     */
    private final boolean flipped;
    /**
     * May be null; touchTarget() checks for that before any listener is looked up.
     */
    private final StyleTool settings;

    /**
     * Creates a builder task for one level.
     *
     * @param project  the project supplying geometry and styling
     * @param level    the level whose furniture and structure are rebuilt
     * @param frame    the scene node this task populates
     * @param settings the style settings
     * @param flipped  flag passed on to the draw callback
     * @param target   the draw callback receiving the built geometry, or null to build into the scene node
     */
    public SceneRenderTask(Project project, Level level, SceneNode frame, StyleTool settings, boolean flipped, DrawCallback target)
    {
        this.settings = settings;
        this.project = project;
        this.level = level;
        this.originY = level.getAbsoluteHeight();
        this.frame = frame;
        // Null for a root node; render() tests it before each parentFrame.subjectMesh() call that
        // is guarded.
        this.parentFrame = frame.parent;
        this.flipped = flipped;
        this.target = target;
    }

// Implementation

    private void render()
    {
        // Set before any work starts, while ready is set only after the builder has been built or
        // rendered, so a run that stops on locked leaves ready untouched.
        this.frame.pending = true;

        // Scratch transform reused by every step; horizontal planes reset it with setIdentityM
        // before translating, and wall steps overwrite it through Geometry.buildTransform.
        float[] matrix = new float[16];
        float[] localMatrix = new float[16];
        // Holds matrix times localMatrix for each furniture object.
        float[] combinedMatrix = new float[16];

        SceneBuilder builder = new SceneBuilder(this.settings);
        MatrixStack stack = new MatrixStack();
        ShadowCaster shadowCaster = new ShadowCaster(this.project, this.level);
        // The context shares the builder's interior and glass groups, so door and furniture
        // geometry lands in those same two parts.
        RenderContext context = new RenderContext(builder.interiorGroup, builder.glassGroup);
        DoorPainter doorPainter = new DoorPainter();

        // Section mesh of the level, filled with the cut outlines further down.
        SceneBuilder.SectionMesh sectionPart = new SceneBuilder.SectionMesh(this.level, 0);
        // Floor-like parts get the vector (0, 1, 0) and ceiling-like parts (0, -1, 0) as their
        // first vertex array; this top section follows the floor convention.
        sectionPart.setColor(this.level.getPointIndex(0));
        sectionPart.addVertexArray(new float[] { 0, 1, 0 });

        // Gathered once so that each room and pillar can filter the list down to the roofs whose
        // bounds meet it before drawSurface is called.
        List<GableRoof> roofs = new ArrayList<>();

        for (Furniture furniture : this.level.attachments.getItems())
        {
            if (furniture instanceof GableRoof)
                roofs.add((GableRoof)furniture);
        }

        // Room outlines and meshes looked up by id.
        PathList subjectShape = new PathList();
        PathList roomOutlines = new PathList();
        // Keys used in this map: room id gives the floor, negated room id gives the ceiling, wall
        // id gives the room-wall mesh, and negated wall id gives the side-1 exterior wall mesh,
        // which the opening pass looks up.
        Map<Integer, SceneBuilder.MeshPart> meshes = new HashMap<>();
        // Filled for every room wall, balcony walls included, so the exterior-wall and underside
        // passes can resolve decoded edge ids back to walls.
        Map<Integer, Wall2> wallsById = new HashMap<>();
        List<GableRoof> nearbyRoofs = new ArrayList<>();

        for (Room room : this.level.rooms)
        {
            // The same outline serves as the balcony clip shape and as the polygon extruded for
            // this room's floor and ceiling.
            Contour basePoly = room.buildOutline(true);

            if (room.isBalcony())
                subjectShape.add(basePoly);
            else
                roomOutlines.addAll(room.getOutline());

            SceneBuilder.FloorMesh floorPart = new SceneBuilder.FloorMesh(room);
            floorPart.setColor(room.getPointIndex(0));
            floorPart.addVertex(0, 1, 0);
            builder.addPart(floorPart);
            meshes.put(room.getId(), floorPart);

            // Returning here skips the build step, so the only trace of this run on the node is
            // pending and any cut outlines already added to lines.
            if (this.frame.locked)
                return;

            SceneBuilder.CeilingMesh ceilingPart = null;

            // Balconies and rooms that hide their ceiling get no ceiling, which leaves ceilingPart
            // null; the pillar-opening step tests for that before borrowing it.
            if (!room.isBalcony() && !room.isHideCeiling())
            {
// Ceiling
                ceilingPart = new SceneBuilder.CeilingMesh(room);
                meshes.put(-room.getId(), ceilingPart);
                builder.addPart(ceilingPart);

                ceilingPart.setColor(room.getPointIndex(1));
                ceilingPart.addVertex(0, -1, 0);

                Matrix.setIdentityM(matrix, 0);
                // Places the plane 0.001 below the level's top; the 90° turn about X maps a plan
                // point (x, y) to (x, 0, y), so outlines lie flat.
                Matrix.translateM(matrix, 0, 0, (float)(this.originY + this.level.getHeight() - 0.001), 0);
                Matrix.rotateM(matrix, 0, 90, 1, 0, 0);

                ceilingPart.markStart();

                // Without a subject mesh on the node the whole outline is used; otherwise the
                // subject mesh is subtracted first and the resulting Mesh goes through
                // renderRegion and appendShape instead of the polygon calls.
                if (this.frame.subjectMesh() == null)
                {
                    ShadowCaster.drawExtrusion(ceilingPart, basePoly, 0, matrix, false, context.sharedState);
                    ceilingPart.appendPolygon(basePoly, matrix, 0);

                    // A nonzero computeRanges adds a second copy of the outline, and the later
                    // translate moves the whole part by the negation of that value; for 20, the
                    // copy is appended with 19.999 and the part is translated by -19.999.
                    if (room.computeRanges() != 0)
                        ceilingPart.appendPolygon(basePoly, matrix, (float)room.computeRanges() - 0.001f);
                }
                else
                {
                    Mesh polySub = ClipperUtils.differenceTree(basePoly, this.frame.subjectMesh());
                    ShadowCaster.renderRegion(ceilingPart, null, polySub, 0, matrix, false, context.sharedState, 0);
                    ceilingPart.appendShape(polySub, matrix, 0);

                    if (room.computeRanges() != 0)
                        ceilingPart.appendShape(polySub, matrix, (float)room.computeRanges() - 0.001f);
                }

                // Shift the ceiling back down by the same amount
                if (room.computeRanges() != 0)
                    ceilingPart.translate(0, (float)-room.computeRanges() + 0.001f, 0);
            }

            // The same list is reused: cleared and refilled per room for its walls, then
            // overwritten per pillar.
            nearbyRoofs.clear();

            for (GableRoof roof : roofs)
            {
                if (roof.bounds.intersects(room.createEditor(this.project, this.level)))
                    nearbyRoofs.add(roof);
            }

// Interior walls

            for (Wall2 wall : room.edges)
            {
                if (this.frame.locked)
                    return;

                // Recorded before the balcony test so balcony walls can still be resolved by id
                // later, even though they get no interior mesh.
                wallsById.put(wall.getId(), wall);

                if (room.isBalcony())
                    continue;

                // Room walls are based at originY, while the opening pass builds the same walls at
                // originY plus the room's getRotation().
                Geometry.buildTransform(wall.getX1(), wall.getY1(), wall.getX2(), wall.getY2(), matrix, this.originY);

                SceneBuilder.SurfaceMesh wallPart = new SceneBuilder.RoomWallMesh(wall);
                wallPart.addVertexArray(context.sharedState.applyTo(matrix));
                builder.addPart(wallPart);
                meshes.put(wall.getId(), wallPart);

                // Both heights equal the level height and thickness is 0, and no far mesh is
                // given, so a room wall is one straight face.
                shadowCaster.drawSurface(wallPart, null, wall, this.level.getHeight(), this.level.getHeight(), 0, matrix, nearbyRoofs);

                List<Path> buildPaths = wall.getPaths(false);

                // A null path list means no holes are cut into the wall.
                if (buildPaths != null)
                    wallPart.buildHoles(buildPaths, this.touchTarget());
            }

            // room.getRotation() is added to heights here and in later steps, so it acts as a
            // vertical offset of the room's floor within the level.
            Extent extent = new Extent(builder, this.level, this.originY + room.getRotation(), shadowCaster);

// Interior pillars

            for (Wall pillar : room.pillars)
            {
                if (this.frame.locked)
                    return;

                // Each pillar gets two faces, side 0 and side 2, handed to drawSurface as its near
                // and far mesh.
                SceneBuilder.SurfaceMesh pillarNear = new SceneBuilder.InteriorWallMesh(pillar, 0);
                builder.addPart(pillarNear);

                SceneBuilder.SurfaceMesh pillarFar = new SceneBuilder.InteriorWallMesh(pillar, 2);
                builder.addPart(pillarFar);

                // getAngle and getDepth are used as the pillar's start X and Z, and the deltas
                // give the end point passed to buildTransform.
                double endX = pillar.getAngle();
                double endZ = pillar.getDepth();
                double drawHeight = pillar.getHeight();
                // A zero height, or one equal to the space left above the room offset, means the
                // pillar reaches the ceiling; with level height 250 and offset 10, a height of 0
                // or 240 becomes 240.
                boolean fillCeiling = MathUtil.isZero(drawHeight) || MathUtil.isZero(drawHeight - this.level.getHeight() + room.getRotation());

                if (fillCeiling)
                    drawHeight = this.level.getHeight() - room.getRotation();

                Geometry.buildTransform(endX, endZ, endX + pillar.getDeltaX(), endZ + pillar.getDeltaY(), matrix, this.originY + room.getRotation());

                nearbyRoofs.clear();

                for (GableRoof roof : roofs)
                {
                    if (roof.bounds.intersects(pillar.createEditor(this.project, this.level)))
                        nearbyRoofs.add(roof);
                }

                // The far end's height is lowered by getSlopeLimit percent of the length; height
                // 240, slope 10 and length 200 give 240 - 20 = 220.
                shadowCaster.drawSurface(pillarNear, pillarFar, pillar, drawHeight, drawHeight - pillar.getSlopeLimit() * pillar.getLength() / 100, pillar.getThickness(), matrix, nearbyRoofs);

                // Adds this pillar's contribution to the top section mesh through the Extent built
                // for the room.
                extent.addWall(pillar, sectionPart);

                double length = pillar.getLength();

                for (Connector hole : pillar.getChildren().items())
                {
                    // Openings with a non-positive end offset, or starting past the pillar's
                    // length, are skipped before any geometry is made.
                    if (hole.getEndOffset() <= 0)
                        continue;

                    if (hole.getPosition() >= length)
                        continue;

                    if (this.frame.locked)
                        return;

                    // left and right fill the floor slots of drawDoor and bottom and top fill its
                    // ceiling slots; an opening starting at floor level borrows the room floor,
                    // and one reaching the room height borrows the ceiling when it exists.
                    SceneBuilder.SurfaceMesh left = MathUtil.isZero(hole.getBottom()) ? floorPart : pillarNear;
                    SceneBuilder.SurfaceMesh right = MathUtil.isZero(hole.getBottom()) ? floorPart : pillarFar;
                    SceneBuilder.IndexedMesh bottom = pillarNear;
                    SceneBuilder.IndexedMesh top = pillarFar;

                    if (ceilingPart != null && MathUtil.isZero(hole.getTop() - room.getHeight()))
                    {
                        bottom = ceilingPart;
                        top = ceilingPart;
                    }

                    doorPainter.drawDoor(context, pillar, hole, this.project, this.level, matrix, builder.interiorGroup, builder.glassGroup, pillarNear, pillarFar, pillarNear, pillarFar, left, right, bottom, top);

                    // Only for pillars that fill to the ceiling: an opening spanning the level top
                    // leaves a cut outline in the node's lines, which the top section and the next
                    // level's underside later subtract.
                    if (fillCeiling && hole.getTop() >= this.level.getHeight() - room.getRotation() && hole.getBottom() <= this.level.getHeight() - room.getRotation())
                    {
                        Connector.EdgeSamples edges = hole.computeSamples(this.project, this.level);
                        // Width of the opening at the level top, computed from the host length and
                        // the height of the top above the opening's bottom.
                        double xWidth = hole.computeLength(edges.owner.getLength(), this.level.getHeight() - room.getRotation() - hole.getBottom());
                        Contour poly = new Contour();
                        appendCutOutline(poly, edges, xWidth / 2);
                        this.frame.lines.add(poly);
                    }
                }

                List<Path> buildPaths = pillar.getPaths(false);

                if (buildPaths != null)
                {
                    pillarNear.buildHoles(buildPaths, this.touchTarget());
                    pillarFar.buildHoles(buildPaths, this.touchTarget());
                }
            }

            if (this.frame.locked)
                return;

            // Floor plane sits at originY plus the room's offset.
            Matrix.setIdentityM(matrix, 0);
            Matrix.translateM(matrix, 0, 0, (float)(this.originY + room.getRotation()), 0);
            Matrix.rotateM(matrix, 0, 90, 1, 0, 0);

            // The clip source is the parent's subject mesh, else this node's pending parts; when
            // both are null the floor is drawn from the full outline.
            PathList nodeSubject = this.parentFrame != null ? this.parentFrame.subjectMesh() : null;

            if (nodeSubject == null)
                nodeSubject = this.frame.getPendingParts();

            if (nodeSubject == null)
            {
                ShadowCaster.drawExtrusion(floorPart, basePoly, 0, matrix, true, context.sharedState);
                floorPart.appendPolygon(basePoly, matrix, 0);
            }
            else
            {
                Mesh floorSub = ClipperUtils.differenceTree(basePoly, nodeSubject);
                ShadowCaster.renderRegion(floorPart, null, floorSub, 0, matrix, true, context.sharedState, 0);
                floorPart.appendShape(floorSub, matrix, 0);
            }

            if (this.frame.locked)
                return;

            // Holes from the room's paths are cut into the floor after it has been filled.
            List<Path> buildPaths = room.getPaths(false);

            if (buildPaths != null)
                floorPart.buildHoles(buildPaths, this.touchTarget());
        }

// Paths

        List<Path> subPaths = this.level.getPaths(false);

        // Each level path is drawn as its own flat region, raised by getScale above originY and
        // coloured before rendering; it is the only renderRegion call passing -2 instead of 0.
        if (subPaths != null)
        {
            SceneBuilder.StaticGroup pathPart = new SceneBuilder.StaticGroup();
            pathPart.addVertex(0, 1, 0);
            builder.addPart(pathPart);

            for (Path path : subPaths)
            {
                Matrix.setIdentityM(matrix, 0);
                Matrix.translateM(matrix, 0, 0, (float)(this.originY + path.getScale()), 0);
                Matrix.rotateM(matrix, 0, 90, 1, 0, 0);

                pathPart.setColor(path.color);
                ShadowCaster.renderRegion(pathPart, null, path.getPath(), 0, matrix, true, context.sharedState, -2);
            }
        }

        if (this.frame.locked)
            return;

// Clip the room outlines against the balcony outlines

        ConstraintBuilder wires = new ConstraintBuilder();
        wires.addShapeEdges(roomOutlines, ClipRole.SUBJECT);
        PathList shapeArea = wires.buildBounds();

        wires.addShapeEdges(subjectShape, ClipRole.CLIP);
        PathList openArea = wires.buildShape();

        // Exterior walls

        builder.interiorGroup.setColor(14607811);
        double[] startPoint = new double[2];
        double[] endPoint = new double[2];
        // One exterior mesh per signed wall id, so every contour edge decoded to the same wall
        // side draws into one shared part.
        Map<Integer, SceneBuilder.IndexedMesh> auras = new HashMap<>(128);

        for (Contour face : openArea)
        {
            // Starting the previous index at the last vertex closes each contour; for four
            // vertices the edges are (0,3), (1,0), (2,1), (3,2).
            int priorIdx = face.size() - 1;

            for (int i = 0; i < face.size(); i++)
            {
                PathPoint.Point a = face.get(i);
                PathPoint.Point b = face.get(priorIdx);
                ClipperUtils.toDoubles(a, startPoint);
                ClipperUtils.toDoubles(b, endPoint);

                // The edge's endpoints decode to a signed wall id; its absolute value finds the
                // wall and its sign picks exterior side 1 or 2.
                int appked = ConstraintBuilder.halfIndex(a, b);
                Wall2 targetWall = wallsById.get(Math.abs(appked));
                SceneBuilder.IndexedMesh borderEdge = auras.get(appked);

                if (borderEdge == null)
                {
                    int faceNear = appked > 0 ? 1 : 2;
                    SceneBuilder.ExteriorWallMesh sidePart = new SceneBuilder.ExteriorWallMesh(targetWall, faceNear);
                    sidePart.setColor(targetWall.getPointIndex(faceNear));
                    builder.addPart(sidePart);
                    auras.put(appked, sidePart);
                    borderEdge = sidePart;

                    // Only positive-side meshes are stored, under the negated id, which is where
                    // the opening pass looks for exterior surfaces.
                    if (appked > 0)
                        meshes.put(-appked, sidePart);
                }

                shadowCaster.castShadows(startPoint[0], startPoint[1], endPoint[0], endPoint[1], this.level.getHeight(), borderEdge, this.originY);

                if (this.frame.locked)
                    return;

                priorIdx = i;
            }
        }

// Openings in room walls

        for (Room room : this.level.rooms)
        {
            for (Wall2 wall : room.edges)
            {
                Geometry.buildTransform(wall.getX1(), wall.getY1(), wall.getX2(), wall.getY2(), matrix, this.originY + room.getRotation());

                double length = wall.getLength();

// Now do the doors

                for (Connector hole : wall.getChildren().items())
                {
                    if (hole.getEndOffset() <= 0)
                        continue;

                    if (hole.getPosition() >= length)
                        continue;

                    if (this.frame.locked)
                        return;

                    // The samples give the walls the opening touches, its start and end sample
                    // points and the owning shape used for width calculations.
                    Connector.EdgeSamples edges = hole.computeSamples(this.project, this.level);
                    SceneBuilder.MeshPart meshRef = null;
                    Room edgeRoom = null;

                    // Stops at the first touched wall that has an interior or exterior mesh;
                    // edgeRoom is the plan of the last wall examined, which is the last touched
                    // wall when none has a mesh.
                    for (Shape edge : edges.getWalls())
                    {
// Find anchored walls

                        if (edge instanceof Wall2)
                        {
                            edgeRoom = (((Wall2) edge).getPlan());
                            int idx = ((Wall2)edge).getId();
                            meshRef = meshes.get(idx);

                            if (meshRef == null)
                                meshRef = meshes.get(-idx);

                            if (meshRef != null)
                                break;
                        }
                    }

                    // Falls back to the host shape's own wall, trying its exterior mesh before its
                    // interior one.
                    if (meshRef == null && hole.getShape() instanceof Wall2)
                    {
                        int negativeId = -((Wall2) hole.getShape()).getId();
                        meshRef = meshes.get(negativeId);

                        if (meshRef == null)
                            meshRef = meshes.get(-negativeId);
                    }

                    // With no surface found, reveal edges go into the interior group.
                    if (meshRef == null)
                    {
                        meshRef = builder.interiorGroup;
                        meshRef.setColor(14607811);
                    }

                    // Host wall's interior mesh, else its exterior mesh, else the exterior of an
                    // invisible touched wall, else the touched-wall mesh found above.
                    SceneBuilder.MeshPart doorRef = meshes.get(wall.getId());

                    if (doorRef == null)
                        doorRef = meshes.get(-wall.getId());

                    if (doorRef == null)
                    {
                        for (Shape edge : edges.getWalls())
                        {
                            if (edge instanceof Wall2 && !edge.isVisible())
                            {
                                doorRef = meshes.get(-((Wall2) edge).getId());
                                break;
                            }
                        }

                        if (doorRef == null)
                            doorRef = meshRef;
                    }

                    SceneBuilder.MeshPart ceilMesh = meshes.get(-room.getId());

// Only use the ceiling mesh if the opening reaches the ceiling and isn't mirrored

                    if (ceilMesh == null || hole.mirrored || !MathUtil.isZero(hole.getTop() - room.getHeight()))
                        ceilMesh = doorRef;

                    SceneBuilder.MeshPart roomTop = edgeRoom == null ? null : meshes.get(-edgeRoom.getId());
                    SceneBuilder.MeshPart topMesh;

                    // Top surface: this room's ceiling when nothing is touched and the top reaches
                    // the room height; else the touched room's ceiling when the heights match in
                    // absolute terms (top 250 with offset 0 against a room 240 high at offset 10
                    // gives 250 = 250); else the touched-wall mesh.
                    if (!hole.getFlags().openTop && edgeRoom == null && !hole.mirrored && MathUtil.isZero(hole.getTop() - room.getHeight()))
                        topMesh = ceilMesh;
                    else
                    if (roomTop != null && !hole.mirrored && MathUtil.isZero(hole.getTop() + room.getRotation() - edgeRoom.getHeight() - edgeRoom.getRotation()))
                        topMesh = roomTop;
                    else
                        topMesh = meshRef;

                    SceneBuilder.MeshPart floorMesh;

                    // An opening starting at floor level closes its sill with this room's floor.
                    if (MathUtil.isZero(hole.getBottom()))
                        floorMesh = meshes.get(room.getId());
                    else
                        floorMesh = doorRef;

                    SceneBuilder.MeshPart roomBottom;

                    if (edgeRoom == null)
                        roomBottom = null;
                    else
                        roomBottom = meshes.get(edgeRoom.getId());

                    SceneBuilder.MeshPart bottomMesh;

                    // The touched room's floor is used only when both floors sit at the same
                    // absolute height, hole bottom plus this room's offset equal to that room's
                    // offset.
                    if (!hole.getFlags().openBottom && edgeRoom == null && MathUtil.isZero(hole.getBottom()))
                        bottomMesh = floorMesh;
                    else
                    if (roomBottom != null && MathUtil.isZero(hole.getBottom() + room.getRotation() - edgeRoom.getRotation()))
                        bottomMesh = roomBottom;
                    else
                        bottomMesh = meshRef;

                    SceneBuilder.MeshPart startRef;

                    // An opening that starts within 0.001 of the wall start closes its start side
                    // against the previous wall; the end side uses the next wall when the end
                    // offset reaches the wall length within 0.001.
                    if (hole.getPosition() <= 0.001)
                        startRef = meshes.get(wall.getPrevWall().getId());
                    else
                        startRef = doorRef;

                    if (startRef == null)
                        startRef = doorRef;

                    // At the start side, a sample lying within 0.01 of the neighbour's second
                    // endpoint switches to the neighbour's next wall; at the end side, a sample at
                    // its first endpoint switches to its previous wall.
                    Wall2 neighbor = farWall(edges, edges.endPoints[0], edges.endPoints[1]);
                    SceneBuilder.MeshPart startNeighborRef;

                    if (neighbor != null && MathUtil.length(edges.endPoints[0] - neighbor.getWidth(), edges.endPoints[1] - neighbor.getMinX()) < 0.01)
                        startNeighborRef = meshes.get(neighbor.getNextWall().getId());
                    else
                    if (neighbor != null)
                        startNeighborRef = meshes.get(neighbor.getId());
                    else
                        startNeighborRef = null;

                    if (startNeighborRef == null)
                        startNeighborRef = meshRef;

                    SceneBuilder.MeshPart endRef;

                    if (hole.getEndOffset() >= wall.getLength() - 0.001)
                        endRef = meshes.get(wall.getNextWall().getId());
                    else
                        endRef = doorRef;

                    if (endRef == null)
                        endRef = doorRef;

                    neighbor = farWall(edges, edges.endPoints[2], edges.endPoints[3]);
                    SceneBuilder.MeshPart endNeighborRef;

                    if (neighbor != null && MathUtil.length(edges.endPoints[2] - neighbor.getAngle(), edges.endPoints[3] - neighbor.getDepth()) < 0.01)
                        endNeighborRef = meshes.get(neighbor.getPrevWall().getId());
                    else
                    if (neighbor != null)
                        endNeighborRef = meshes.get(neighbor.getId());
                    else
                        endNeighborRef = null;

                    if (endNeighborRef == null)
                        endNeighborRef = meshRef;

                    // Argument order: start, start neighbour, end, end neighbour, floor, bottom,
                    // ceiling and top surfaces; the pillar pass fills the same slots with its own
                    // choices.
                    doorPainter.drawDoor(context, wall, hole, this.project, this.level, matrix, builder.interiorGroup, builder.glassGroup, startRef, startNeighborRef, endRef, endNeighborRef, floorMesh, bottomMesh, ceilMesh, topMesh);

// Openings that cross the top of the level leave a cut outline

                    if (hole.getTop() >= this.level.getHeight() - room.getRotation() && hole.getBottom() <= this.level.getHeight() - room.getRotation())
                    {
                        double xWidth = hole.computeLength(edges.owner.getLength(), this.level.getHeight() - room.getRotation() - hole.getBottom());
                        Contour poly = new Contour();
                        appendCutOutline(poly, edges, xWidth / 2);
                        this.frame.lines.add(poly);
                    }
                }
            }
        }

        if (this.frame.locked)
            return;

        // The top section is openArea minus the collected cut outlines, drawn at the level's full
        // height.
        if (!this.frame.lines.isEmpty())
        {
            Matrix.setIdentityM(matrix, 0);
            Matrix.translateM(matrix, 0, 0, (float)(this.originY + this.level.getHeight()), 0);
            Matrix.rotateM(matrix, 0, 90, 1, 0, 0);

            Mesh linePoly = ClipperUtils.differenceTreeNullable(openArea, this.frame.lines);
            ShadowCaster.renderRegion(sectionPart, null, linePoly, 0, matrix, true, context.sharedState, 0);
            sectionPart.appendShape(linePoly, matrix, 0);
        }

        // Added only when it received vertices, so a level with nothing cut leaves it out.
        if (sectionPart.getVertexCount() > 0)
            builder.addPart(sectionPart);

        // A new segment object is allocated only after one has been stored, so a failed
        // buildProfile reuses the same instance for the next furniture item.
        ProfileSegment triangle = new ProfileSegment();
        List<ProfileSegment> segments = new ArrayList<>();

        for (Furniture furniture : this.level.attachments.getItems())
        {
// Collect profile segments of visible furniture

            if (furniture.isHidden() || furniture.isPlaceholder() || !furniture.buildProfile(triangle))
                continue;

            segments.add(triangle);
            triangle = new ProfileSegment();

            if (this.frame.locked)
                return;
        }

// Item endpoints
        context.endCapStrip.setClipping(segments, this.originY);

// Extrude the collected segments
        context.pathExtruder.setObstacles(segments, this.originY);

// Reset
        context.outerStrip.setPen(builder.interiorGroup);
        // Matrix is reset to identity here, so in the furniture loop the combined matrix equals
        // each object's local transform.
        context.outerStrip.setColor(1, 1, 1);
        Matrix.setIdentityM(matrix, 0);

        // This static flag gates all furniture geometry; when it is off only profiles and clipping
        // are set up.
        if (RenderSettings.symbolsVisible)
        {
            for (Furniture obj : this.level.attachments.getItems())
            {
                if (obj.isHidden() || obj.isPlaceholder())
                    continue;

                if (this.frame.locked)
                    return;

                // Label is the name for ShapeView objects and the type name otherwise, followed by
                // the id, and goes into both groups before the context's builders are reset.
                String mappedIndex = obj instanceof ShapeView ? obj.getName() : obj.getTypeName();
                String rebuild = mappedIndex + obj.getId();
                builder.interiorGroup.addLabel(rebuild);
                builder.glassGroup.addLabel(rebuild);
                context.resetBuilders();

                obj.getParent();
                double rx = obj.getCenterX();
                // Vertical centre of the object; bottom 0, top 80, originY 300 and parent offset 0
                // give 340.
                double ry = (obj.getBottom() + obj.getTop()) / 2d + this.originY + obj.getParent().getRotation();
                double rz = obj.getCenterY();

// Position furniture object
                Matrix.setIdentityM(localMatrix, 0);
                Matrix.translateM(localMatrix, 0, (float)rx, (float)ry, (float)rz);
                // Turns the object about the vertical axis by the negated angle, converted from
                // radians to degrees.
                Matrix.rotateM(localMatrix, 0, (float)-Math.toDegrees(obj.getAngle()), 0, 1, 0);
                Matrix.multiplyMM(combinedMatrix, 0, matrix, 0, localMatrix, 0);

                // Stack starts from the object's transform and its width, height and depth, plus
                // the level height and absolute height.
                stack.reset(combinedMatrix, obj.getWidth(), obj.getTop() - obj.getBottom(), obj.getDepth(), this.level.getHeight(), this.level.getAbsoluteHeight());

                if (obj.isReversedX())
                    stack.mirrorX();

                if (obj.isReversedY())
                    stack.mirrorY();

                // Each strip gets the object's first colour, or a fixed fallback value when it has
                // no colours.
                context.outerStrip.fillIndices(obj.getColorCount() > 0 ? obj.getColor(0) : 16777215);
                context.endCapStrip.fillIndices(obj.getColorCount() > 0 ? obj.getColor(0) : 16777215);
                context.capStrip.fillIndices(obj.getColorCount() > 0 ? obj.getColor(0) : 16777215);
                context.topStrip.fillIndices(obj.getColorCount() > 0 ? obj.getColor(0) : 16777215);
                stack.push();
                stack.setBounds(context.outerStrip);
                // The stack is pushed and bounded by the outer strip before the object emits its
                // own geometry.
                obj.buildGeometry(context, stack, obj.getTop() - obj.getBottom());
            }
        }

// Underside of a raised level
        if (this.originY > 0)
        {
            PathList floorSub = this.parentFrame == null ? null : this.parentFrame.subjectMesh();

            // Room and balcony outlines are both added as subjects; when the parent has a subject
            // mesh it is added as a clip and wallArea takes the clipped result, otherwise wallArea
            // is floorShape itself.
            ConstraintBuilder groundWires = new ConstraintBuilder();
            groundWires.addShapeEdges(shapeArea, ClipRole.SUBJECT);
            groundWires.addShapeEdges(subjectShape, ClipRole.SUBJECT);
            PathList floorShape = groundWires.buildBounds();
            PathList wallArea = floorShape;

            if (floorSub != null)
            {
                groundWires.addShapeEdges(floorSub, ClipRole.CLIP);
                wallArea = groundWires.buildShape();
            }

            auras.clear();
            // decodeInto fills three ints: a signed id, a side offset and a key; the id is tried
            // as a wall of this level and then as a furniture node of the parent.
            int[] recordBuffer = new int[3];

            // Side faces of the underside are drawn only when the node has a positive depth.
            if (this.frame.depth > 0)
            {
                for (Contour face : wallArea)
                {
                    int priorIdx = face.size() - 1;

                    // previouIdx trails the loop index so each edge joins a vertex to the previous
                    // one, closing the contour as in the exterior pass.
                    for (int i = 0, previouIdx = priorIdx; i < face.size(); i++)
                    {
                        PathPoint.Point a = face.get(i);
                        PathPoint.Point b = face.get(previouIdx);
                        ClipperUtils.toDoubles(a, startPoint);
                        ClipperUtils.toDoubles(b, endPoint);
                        SceneBuilder.IndexedMesh shadowTarget;

                        ConstraintBuilder.decodeInto(a, b, recordBuffer);
                        boolean isLevelBound;
                        Wall2 marker = wallsById.get(Math.abs(recordBuffer[0]));

                        if (marker != null)
                        {
                            shadowTarget = auras.get(recordBuffer[0]);

                            if (shadowTarget == null)
                            {
                                // Underside faces use sides 3 and 4, apart from the 1 and 2 used
                                // for the walls above.
                                int outerNear = recordBuffer[0] > 0 ? 3 : 4;
                                SceneBuilder.ExteriorWallMesh outerPart = new SceneBuilder.ExteriorWallMesh(marker, outerNear);
                                outerPart.setColor(marker.getPointIndex(outerNear));
                                builder.addPart(outerPart);
                                auras.put(recordBuffer[0], outerPart);
                                shadowTarget = outerPart;
                            }

                            isLevelBound = true;
                        }
                        else
                        {
                            Furniture floor = (Furniture) this.parentFrame.nodesById.get(Math.abs(recordBuffer[0]));

                            if (floor == null)
                            {
                                shadowTarget = builder.interiorGroup;
                                shadowTarget.setColor(14607811);
                                isLevelBound = false;
                            }
                            else
                            {
                                shadowTarget = auras.get(recordBuffer[2]);

                                if (shadowTarget == null)
                                {
                                    // A furniture match gets a floor-opening mesh whose side is
                                    // the decoded offset plus 10, cached under the decoded key.
                                    shadowTarget = new SceneBuilder.FloorOpeningMesh(floor, recordBuffer[1] + 10);
                                    shadowTarget.setColor(floor.getColor(recordBuffer[1] + 10));
                                    builder.addPart(shadowTarget);
                                    auras.put(recordBuffer[2], shadowTarget);
                                }

                                isLevelBound = true;
                            }
                        }

                        // Each barrier spans from originY minus depth up by depth; only edges that
                        // resolve to nothing are drawn with isLevelBound false.
                        shadowCaster.drawBarrier(startPoint[0], startPoint[1], endPoint[0], endPoint[1], this.frame.depth, shadowTarget, this.originY - this.frame.depth, isLevelBound);
                        previouIdx = i;

                        if (this.frame.locked)
                            return;
                    }
                }
            }

            // A second section part for the underside, side 1 with the ceiling-like vector; the
            // top one was already added to the builder.
            sectionPart = new SceneBuilder.SectionMesh(this.level, 1);
            sectionPart.setColor(this.level.getPointIndex(1));
            sectionPart.addVertexArray(new float[] { 0, -1, 0 });

            Matrix.setIdentityM(matrix, 0);
            Matrix.translateM(matrix, 0, 0, (float)this.originY - (float)this.frame.depth, 0);
            Matrix.rotateM(matrix, 0, 90, 1, 0, 0);

            PathList parentFill = null;

            PathList excludeParent = new PathList();

            if (this.parentFrame != null)
            {
                // The parent's cut outlines are excluded and remembered for highlighting only when
                // the level's Y offset is 0; the parent's subject mesh is excluded in either case.
                if (this.level.getYOffset() == 0)
                {
                    parentFill = this.parentFrame.lines;
                    excludeParent.addAll(parentFill);
                }

                PathList meshSprites = this.parentFrame.subjectMesh();

                if (meshSprites != null)
                    excludeParent.addAll(meshSprites);
            }

            // The underside fill is floorShape minus everything collected in excludeParent.
            Mesh remainder = ClipperUtils.differenceTreeNullable(floorShape, excludeParent);
            ShadowCaster.renderRegion(sectionPart, null, remainder, 0, matrix, false, context.sharedState, 0);
            sectionPart.appendShape(remainder, matrix, 0);
            builder.addPart(sectionPart);

            if (this.frame.locked)
                return;

// Highlight the parent's cut outlines
            if (parentFill != null && !parentFill.isEmpty())
            {
                // Highlights the parent's cut outlines in the base group, limited to where they
                // meet both the parent's subject mesh and this floor.
                builder.baseGroup.setColor(16745756);
                builder.baseGroup.addVertexArray(new float[] { 0, -1, 0 });

                ShadowCaster.renderRegion(builder.baseGroup, null, ClipperUtils.intersectionTree(parentFill, floorSub, floorShape), 0, matrix, false, context.sharedState, 0);
            }
        }

        BoundingBox bounds = this.level.getBoundingArea();

        // Scene bounds, converted from centimeters to meters
        if (bounds != null)
        {
            // Centimetres become metres by multiplying by 0.01; a minX of 120 gives 1.2. Plan Y
            // becomes scene Z, and scene Y spans the level's absolute height.
            this.frame.minX = (float) bounds.getMinX() * 0.01f;
            this.frame.minY = (float) this.level.getAbsoluteHeight() * 0.01f;
            this.frame.minZ = (float) bounds.getMinY() * 0.01f;
            this.frame.maxX = (float) (bounds.getMinX() + bounds.getWidth()) * 0.01f;
            this.frame.maxY = (float) (this.level.getAbsoluteHeight() + this.level.getHeight()) * 0.01f;
            this.frame.maxZ = (float) (bounds.getMinY() + bounds.getHeight()) * 0.01f;
        }

        // With no callback the parts are built into the node; otherwise they are handed to the
        // callback with the flipped flag.
        if (this.target == null)
            builder.build(this.frame);
        else
            builder.renderInto(this.target, this.flipped);

        this.frame.ready = true;
    }

    /**
     * The wall of another room that the far side of the opening touches at (x, y), or null.
     */
    private static Wall2 farWall(Connector.EdgeSamples edges, double x, double y)
    {
        // Walls are compared against their segment from (getAngle, getDepth) to (getWidth,
        // getMinX), with a 0.5 distance limit; the opening's own host wall is excluded.
        for (Shape shape : edges.getWalls())
        {
            if (shape != edges.wall && shape instanceof Wall2
                    && MathUtil.distanceToSegment(x, y, shape.getAngle(), shape.getDepth(), shape.getWidth(), shape.getMinX()) < 0.5)
                return (Wall2) shape;
        }
        return null;
    }

    /**
     * Adds the outline of the opening through its host, narrowed to halfWidth on each side of its
     * centre line: the cut it leaves at the top of the level.
     */
    private static void appendCutOutline(Contour poly, Connector.EdgeSamples edges, double halfWidth)
    {
        double[] a = edges.startPoints;
        double[] b = edges.endPoints;
        // With start samples (0,0)-(0,20), end midpoint (100,10) and halfWidth 40, the direction
        // scales to (0,40) and the corners are (0,-30), (0,50), (100,50), (100,-30); a zero-length
        // start segment gives a zero-width outline.
        double dx = a[2] - a[0], dy = a[3] - a[1];
        double len = MathUtil.length(dx, dy);
        double ux = len == 0 ? 0 : dx / len * halfWidth, uy = len == 0 ? 0 : dy / len * halfWidth;
        double ax = (a[0] + a[2]) / 2, ay = (a[1] + a[3]) / 2;
        double bx = (b[0] + b[2]) / 2, by = (b[1] + b[3]) / 2;
        poly.add(ClipperUtils.toPoint(ax - ux, ay - uy));
        poly.add(ClipperUtils.toPoint(ax + ux, ay + uy));
        poly.add(ClipperUtils.toPoint(bx + ux, by + uy));
        poly.add(ClipperUtils.toPoint(bx - ux, by - uy));
    }

    /**
     * The listener told about hole parts, or null when building without a style tool (export).
     */
    private Resources2.ChangeListener touchTarget()
    {
        // Looked up on each call rather than cached.
        return this.settings == null ? null : this.settings.getTouchTarget();
    }

// Runnable

    @Override
    public void run()
    {
        try
        {
            render();
        }
        catch (OutOfMemoryError e)
        {
            // Out-of-memory only sets the node's hovered flag; other exceptions are printed and
            // turned into the node's label, and other Errors propagate out of run().
            this.frame.hovered = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            this.frame.label = Resources2.renderHooks.errorMessage(e);
        }
    }
}
