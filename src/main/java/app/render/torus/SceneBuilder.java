/*
 * Builds packed vertex data for one scene out of mesh pieces: parts registered through addPart
 * plus three shared StaticGroup buckets (interior, base, glass), which build writes into one
 * VertexWriter sized from their total vertex count. Each MeshPart keeps positions as a flat list
 * of x,y,z triplets, its own bounding box, an outline of transformed contours split by
 * Float.MAX_VALUE slots, and a lazily computed bounding sphere used before ray tests. IndexedMesh
 * and StaticGroup store normals and colors as runs keyed by position offsets, so writeTo can emit
 * a position, normal and color for every vertex. SurfaceMesh subclasses tie a mesh to a wall, room
 * wall or floor and rebuild their hole meshes when clipped against a contour. The expected order
 * is to fill and add parts, call build, then draw through renderInto, which visits pieces in
 * buffer order and glass last.
 */
package app.render.torus;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.util.ArrayList;
import java.util.List;

import app.collision.Layer;
import app.collision.Level;
import app.collision.Path;
import app.collision.Room;
import app.collision.Wall;
import app.collision.Wall2;
import app.drawing.Resources2;
import app.drawing.Resources2.ChangeListener;
import app.drawing.Resources2.VertexWriter;
import app.furniture.Furniture;
import app.geometry.Clipper;
import app.geometry.ClipperImpl;
import app.geometry.Contour;
import app.geometry.Mesh;
import app.geometry.PathList;
import app.geometry.PathPoint;
import app.geometry.Ring;
import app.math.ClipperUtils;
import app.style.FillStyle;
import app.style.StyleTool;
import app.util.DoubleList2;
import app.util.IdSet;

public class SceneBuilder {

    /**
     * Raw list of MeshPart objects; build and renderInto cast each element, and insertion order is
     * both the order in the packed buffer and the draw order.
     */
    private final List parts = new ArrayList();
    /**
     * Interior is written first in build, while base and glass are written last, so their vertex
     * ranges sit at the tail of the buffer where build computes inactiveIndex and activeIndex.
     */
    final StaticGroup interiorGroup = new StaticGroup();
    final StaticGroup baseGroup = new StaticGroup();
    final StaticGroup glassGroup = new StaticGroup();

    /**
     * Receives every pickable part as it is added; may be null, in which case addPart only stores
     * the part.
     */
    private final StyleTool listener;

    SceneBuilder(StyleTool styleTool) {
        this.listener = styleTool;
        // Both labels attach at position offset 0 because the groups are still empty here.
        glassGroup.addLabel("glass");
        baseGroup.addLabel("base");
    }

    /**
     * Every writer in this class is sized as vertexCount * 20 / 4, so 30 vertices give a request
     * of 150.
     */
    static VertexWriter allocWriter(int byteSize) {
        return Resources2.colorSource.createStyle(byteSize);
    }

    /**
     * Records the half-open range [bufferOffset, bufferEnd) as the writer count before and after
     * the part writes itself; since build calls this in sequence on one writer, the ranges are
     * contiguous and later used by uploadBuffer to rewrite a part in place.
     */
    private static void assignOffsets(VertexWriter vertexWriter, MeshPart part, float[] boundsArray) {
        part.bufferOffset = vertexWriter.count();
        part.writeTo(vertexWriter, boundsArray);
        part.bufferEnd = vertexWriter.count();
    }

    /**
     * Normals are stored as x,y,z triplets, and normalStarts holds position-list float offsets
     * (multiples of 3) at which the next normal takes effect; in this class addVertex records a
     * normal, while positions grow through extendBounds.
     */
    abstract static class IndexedMesh extends MeshPart {
        protected DoubleList2 normals = new DoubleList2();
        IdSet normalStarts = new IdSet();

        IndexedMesh(int ownerId, int side) {
            super(ownerId, side);
        }

        @Override
        public void writeTo(VertexWriter vertexWriter, float[] boundsArray) {
            // normalOffset starts at 0, so the first normal covers every vertex before the first
            // recorded start, which is why no start is ever stored for offset 0.
            int normalIndex = 0;
            int normalOffset = 0;

            // i is a float offset, three per vertex; with normals [n0, n1] and normalStarts [6],
            // vertices at i=0 and i=3 use n0 and the vertex at i=6 advances normalOffset to 3 and
            // uses n1.
            for(int i = 0; i < positions.size(); i+=3) {
                // a new normal starts at each recorded vertex offset
                if (normalIndex < this.normalStarts.size() && i == this.normalStarts.get(normalIndex)) {
                    ++normalIndex;
                    normalOffset += 3;
                }

                writeVertex(vertexWriter, i);
                vertexWriter.addVertex(this.normals.get(normalOffset), this.normals.get(normalOffset + 1), this.normals.get(normalOffset + 2));
                // Every vertex of a plain IndexedMesh gets the single color field; StaticGroup
                // overrides this to support several colors.
                vertexWriter.setMode(color);
            }

            // Callers that rewrite a single part pass null so the frame bounds are left alone.
            if (boundsArray != null) {
                expandBounds(boundsArray);
            }

        }

        @Override
        public void addVertex(float x, float y, float z) {
            // If no position has been added since the last normal was recorded, that normal is
            // overwritten instead of a new one being appended, so repeated calls between vertices
            // collapse into one run; e.g. two calls before any vertex leave one normal, while a
            // call after two vertices (size 6) appends and stores start 6.
            int size = positions.size();
            int lastStart = this.normalStarts.isEmpty() ? 0 : this.normalStarts.get(this.normalStarts.size() - 1);
            if (size == lastStart && !this.normals.isEmpty()) {
                this.normals.set(this.normals.size() - 3, x);
                this.normals.set(this.normals.size() - 2, y);
                this.normals.set(this.normals.size() - 1, z);
                // A normal recorded while positions is still empty needs no start entry, because
                // writeTo begins at normal offset 0.
                if (size > 0) {
                    this.normalStarts.set(this.normalStarts.size() - 1, size);
                }
            } else {
                this.normals.add(x);
                this.normals.add(y);
                this.normals.add(z);
                if (size > 0) {
                    this.normalStarts.add(size);
                }
            }

        }

        @Override
        public void addVertexArray(float[] v) {
            // Only the first three elements of the array are read; longer arrays are accepted and
            // the rest ignored.
            this.addVertex(v[0], v[1], v[2]);
        }
    }

    /**
     * Adds a 2D surface outline and a list of hole meshes to IndexedMesh; subclasses supply the
     * boundary Layer whose paths are clipped, the Level used for change notifications, and the
     * transform from plan coordinates to the scene.
     */
    public abstract static class SurfaceMesh extends IndexedMesh {
        /**
         * Stays null until appendPolygon or appendShape runs, and clipWith does nothing while it
         * is null.
         */
        private PathList surfacePath;
        /**
         * Holds VboGroup meshes, one per rendered path of this side; null when none were produced.
         */
        private List holes;

        SurfaceMesh(int ownerId, int side) {
            super(ownerId, side);
        }

        protected abstract boolean isFlipped();

        public boolean isDoubleSided() {
            return true;
        }

        /**
         * Subclasses that override this may return values other than ±1, as InteriorWallMesh does.
         */
        protected float normalSign() {
            return this.isFlipped() ? -1.0f : 1.0f;
        }

        /**
         * Returns null when clip or surfacePath is missing or when the boundary's paths for this
         * side come out unchanged; otherwise returns a FillStyle built from this mesh, the
         * boundary, the side and the paths collected before clipping.
         */
        public FillStyle clipWith(boolean whiteIntersects, int id, Contour clip, ChangeListener changeListener) {
            FillStyle fillStyle = null;
            if (clip != null && this.surfacePath != null) {
                Layer bounds = this.getBoundary();
                List allPaths = bounds.getPaths(true);
                // Collected before the clip loop runs so it can be compared with the updated list
                // at the end.
                List oldPaths = Path.filterBySubId(allPaths, this.getSide());
                Clipper clipper = new ClipperImpl();
                boolean leftIntersects = false;

                for(Path path : (List<Path>)allPaths) {
                    if (path.subId == this.getSide()) {
                        leftIntersects = leftIntersects || path.color == id;
                        // A path whose color equals id is merged with the clip only when
                        // whiteIntersects is set; every other path on this side has the clip cut
                        // out of it.
                        Clipper.ClipOp clipOp = path.color == id && whiteIntersects ? Clipper.ClipOp.UNION : Clipper.ClipOp.DIFFERENCE;
                        path.applyClip(clip, clipper, clipOp, this.surfacePath);
                    }
                }

                // When no existing path on this side carried color id, a new path is created from
                // the intersection of the surface outline and the clip; clear drops any state the
                // loop left in the shared clipper.
                if (!leftIntersects && whiteIntersects) {
                    clipper.clear();
                    clipper.addPaths(this.surfacePath, Clipper.ClipRole.SUBJECT, true);
                    clipper.addPath(clip, Clipper.ClipRole.CLIP, true);
                    PathList whiteList = new PathList();
                    clipper.execute(Clipper.ClipOp.INTERSECTION,
                            whiteList,
                            Clipper.FillRule.NON_ZERO,
                            Clipper.FillRule.NON_ZERO);
                    allPaths.add(new Path(whiteList, id, clipper, this.getBoundary(), this.getSide()));
                }

                // Hole meshes are rebuilt from the updated list before the change check, so they
                // reflect the new paths even when no FillStyle is returned.
                this.buildHoles(allPaths, changeListener);
                boolean allSame = Path.sameEntries(oldPaths, allPaths);
                if (!allSame) {
                    fillStyle = new FillStyle(this, bounds, this.getSide(), oldPaths);
                }
            }

            return fillStyle;
        }

        /**
         * Announces each existing hole through onPartUpdated, discards them, then builds one
         * VboGroup per path on this side and keeps only those that ShadowCaster.renderRegion
         * reports as rendered, announcing each through onLevelChanged.
         */
        public void buildHoles(List hList, ChangeListener changeListener) {
            Level layer = this.getLevel();
            if (this.holes != null && changeListener != null) {
                for(MeshPart hole : (List<MeshPart>)this.holes) {
                    changeListener.onPartUpdated(layer, hole);
                }
            }
            // Cleared before rebuilding so a null hList leaves the mesh with no holes.
            this.holes = null;

            if (hList != null) {
                Geometry helper = new Geometry();

                for(Path path : (List<Path>)hList) {
                    if (path.subId == this.getSide()) {
                        Mesh cutPath = path.getPath();
                        MeshPart holeGroup = new VboGroup();
                        holeGroup.setColor(path.color);
                        float[] transform = this.getTransform();
                        // The vector derived from the transform is recorded as the group's normal
                        // (addVertex on an IndexedMesh stores a normal), negated on flipped
                        // surfaces so it faces the same way as the surface.
                        float[] transformedPoint = helper.applyTo(transform);
                        if (this.isFlipped()) {
                            holeGroup.addVertex(-transformedPoint[0], -transformedPoint[1], -transformedPoint[2]);
                        } else {
                            holeGroup.addVertex(transformedPoint[0], transformedPoint[1], transformedPoint[2]);
                        }

                        // renderRegion receives this side's flip state and normalSign; its boolean
                        // result alone decides whether the group is kept.
                        boolean regionRendered = ShadowCaster.renderRegion(holeGroup, null, cutPath, 0.0, transform, this.isFlipped(), helper, this.normalSign());
                        if (regionRendered) {
                            if (changeListener != null) {
                                changeListener.onLevelChanged(layer, holeGroup);
                            }
                            if (this.holes == null) {
                                this.holes = new ArrayList();
                            }

                            this.holes.add(holeGroup);
                        }
                    }
                }

            }
        }

        @Override
        void appendPolygon(Contour contour, float[] transform, float z) {
            // After the base class extends the outline, surfacePath is replaced by a list holding
            // only this contour, so only the latest polygon is clipped later.
            super.appendPolygon(contour, transform, z);
            (this.surfacePath = new PathList()).add(contour);
        }

        @Override
        void appendShape(Mesh shape, float[] transform, float z) {
            super.appendShape(shape, transform, z);
            // surfacePath is replaced by the points collected from the whole shape, dropping any
            // earlier outline.
            this.surfacePath = Path.collectPoints(shape, new PathList());
        }

        protected abstract Layer getBoundary();

        protected abstract Level getLevel();

        public abstract float[] getTransform();
    }

    /**
     * Face of an interior wall selected by sideIndex; its starting color is the wall's stored
     * point index for that side and its label combines the wall and parent room ids.
     */
    public static class InteriorWallMesh extends SurfaceMesh {
        private final Wall wall;
        private final int sideIndex;

        InteriorWallMesh(Wall wall, int wallSide) {
            super(wall.getId(), wallSide);
            this.wall = wall;
            this.sideIndex = wallSide;
            setColor(wall.getPointIndex(wallSide));
            addLabel("interiorWall" + wall.getId() + " room" + wall.getParent().getId());
        }

        @Override
        protected float normalSign() {
            // Side 2 gives -1; any other side gives wall thickness plus one, so a wall of
            // thickness 10 yields 11.
            return this.sideIndex == 2 ? -1.0f : (float)this.wall.getThickness() + 1.0f;
        }

        @Override
        protected boolean isFlipped() {
            // Only side 2 is flipped, and sides 0 and 2 are double-sided, so any other side index
            // is single-sided.
            return this.sideIndex == 2;
        }

        @Override
        public boolean isDoubleSided() {
            return this.sideIndex == 0 || this.sideIndex == 2;
        }

        @Override
        protected boolean isPickable() {
            return true;
        }

        /**
         * Runs under the mesh's own lock, the same monitor uploadBuffer takes, so the stored
         * index, color and dirty flag change together before the next upload sees them.
         */
        @Override
        public void assignIndex(int index) {
            synchronized(this) {
                this.wall.setPoint(this.sideIndex, index);
                setColor(index);
                dirty = true;
            }
        }

        @Override
        protected Layer getBoundary() {
            return this.wall;
        }

        @Override
        protected Level getLevel() {
            return this.wall.getParent().getLayer();
        }

        @Override
        public float[] getTransform() {
            // Only the first corner's endpoints and the parent layer's absolute height feed the
            // transform, and a new 16-float array is built on each call.
            Wall.WallCorner corner = this.wall.corners[0];
            return Geometry.buildTransform(corner.getX1(), corner.getY1(), corner.getX2(), corner.getY2(), new float[16], this.wall.getParent().getLayer().getAbsoluteHeight());
        }
    }

    /**
     * Single face of a room wall, always side 0 and never flipped, so it keeps the inherited
     * double-sided result.
     */
    public static class RoomWallMesh extends SurfaceMesh {
        private final Wall2 wall;

        RoomWallMesh(Wall2 room) {
            super(room.getId(), 0);
            this.wall = room;
            setColor(room.getPointIndex(0));
            addLabel("wall" + room.getId() + " room" + room.getPlan().getId());
        }

        @Override
        protected boolean isFlipped() {
            return false;
        }

        @Override
        protected boolean isPickable() {
            return true;
        }

        @Override
        public void assignIndex(int index) {
            synchronized(this) {
                this.wall.setPoint(0, index);
                setColor(index);
                dirty = true;
            }
        }

        @Override
        protected Layer getBoundary() {
            return this.wall;
        }

        @Override
        protected Level getLevel() {
            return this.wall.getPlan().getLayer();
        }

        @Override
        public float[] getTransform() {
            // Built from the wall's own endpoints and its plan's layer height; a new 16-float
            // array is allocated on each call.
            return Geometry.buildTransform(this.wall.getX1(), this.wall.getY1(), this.wall.getX2(), this.wall.getY2(), new float[16], this.wall.getPlan().getLayer().getAbsoluteHeight());
        }
    }

    /**
     * Not a SurfaceMesh, so it has no clipping or holes; its side value also serves as the point
     * index written back to the level.
     */
    public static class SectionMesh extends IndexedMesh {
        private final Level level;

        SectionMesh(Level level, int pointIndex) {
            super(level.getId(), pointIndex);
            this.level = level;
            addLabel("levelSection" + pointIndex + " level" + level.getId());
        }

        @Override
        protected boolean isPickable() {
            return true;
        }

        @Override
        public void assignIndex(int index) {
            synchronized(this) {
                // The index is stored on the level under this mesh's side before the color changes
                // and dirty is raised.
                this.level.setPoint(this.getSide(), index);
                this.setColor(index);
                dirty = true;
            }
        }
    }

    /**
     * The constructor's second argument becomes the side, which assignIndex uses as the point
     * index on the opening.
     */
    public static class FloorOpeningMesh extends IndexedMesh {
        private final Furniture opening;

        FloorOpeningMesh(Furniture opening, int i) {
            super(opening.getId(), i);
            this.opening = opening;
            addLabel("flooropening");
        }

        @Override
        protected boolean isPickable() {
            return true;
        }

        @Override
        public void assignIndex(int index) {
            synchronized(this) {
                this.opening.setPoint(this.getSide(), index);
                setColor(index);
                dirty = true;
            }
        }
    }

    /**
     * Floor surface of a room, always flipped, so normalSign is -1 and hole normals are negated.
     */
    static class FloorMesh extends SurfaceMesh {
        private final Room room;

        FloorMesh(Room room) {
            super(room.getId(), 0);
            this.room = room;
            addLabel("floor room" + room.getId());
        }

        @Override
        protected boolean isFlipped() {
            return true;
        }

        @Override
        protected boolean isPickable() {
            return true;
        }

        @Override
        public void assignIndex(int index) {
            synchronized(this) {
                this.room.setPoint(0, index);
                setColor(index);
                dirty = true;
            }
        }

        @Override
        protected Layer getBoundary() {
            return this.room;
        }

        @Override
        protected Level getLevel() {
            return this.room.getLayer();
        }

        @Override
        public float[] getTransform() {
            // translateM followed by rotateM applies the rotation to points first: a plan point
            // (x, y, 0) becomes (x, 0, y) after 90 degrees about X, then (x, h, y) with h the
            // layer's absolute height.
            float[] t = new float[16];
            Matrix.setIdentityM(t, 0);
            Matrix.translateM(t, 0, 0.0f, (float)this.room.getLayer().getAbsoluteHeight(), 0.0f);
            Matrix.rotateM(t, 0, 90.0f, 1.0f, 0.0f, 0.0f);
            return t;
        }
    }

    /**
     * Side 1 of the room, matching point index 1 that assignIndex writes back.
     */
    static class CeilingMesh extends IndexedMesh {
        private final Room room;

        CeilingMesh(Room room) {
            super(room.getId(), 1);
            this.room = room;
            this.addLabel("ceiling room" + room.getId());
        }

        @Override
        protected boolean isPickable() {
            return true;
        }

        @Override
        public void assignIndex(int index) {
            synchronized(this) {
                this.room.setPoint(1, index);
                this.setColor(index);
                dirty = true;
            }
        }
    }

    /**
     * Side passed in becomes the point index stored on the wall by assignIndex.
     */
    public static class ExteriorWallMesh extends IndexedMesh {
        private final Wall2 wall;

        ExteriorWallMesh(Wall2 wall, int side) {
            super(wall.getId(), side);
            this.wall = wall;
            addLabel("wall" + wall.getId() + " exterior");
        }

        @Override
        protected boolean isPickable() {
            return true;
        }

        @Override
        public void assignIndex(int index) {
            synchronized(this) {
                this.wall.setPoint(this.getSide(), index);
                setColor(index);
                dirty = true;
            }
        }
    }

    /**
     * Owns one GL array buffer; bufferId 0 means it has not been created. ensureBuffer must run
     * before draw, on a thread with a current GL context, since draw relies on the buffer it
     * binds.
     */
    public static class VboGroup extends StaticGroup {
        private int bufferId;

        public void ensureBuffer() {
            // On the first call the buffer is generated and bound, and the group's vertices are
            // written out through a writer sized from its vertex count; later calls only rebind.
            if (this.bufferId == 0) {
                int[] holder = new int[1];
                GLES20.glGenBuffers(1, holder, 0);
                this.bufferId = holder[0];
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.bufferId);
                int vertexCount = this.getVertexCount();
                VertexWriter vertexWriter = allocWriter(20 * vertexCount / 4);
                this.writeTo(vertexWriter, null);
                vertexWriter.setIndex(0);
                vertexWriter.finish();
                vertexWriter.setFlags(0);
            } else {
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.bufferId);
            }

        }

        public void draw() {
            // GL_TRIANGLES consumes vertices in groups of three, so a count that is not a multiple
            // of 3 leaves its last one or two vertices undrawn; the buffer is unbound afterwards.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, this.getVertexCount());
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        }
    }

    /**
     * Merges many pieces into one non-pickable mesh with owner and side -1, tracking color runs
     * alongside normal runs so each piece keeps its own color.
     */
    static class StaticGroup extends IndexedMesh {
        /**
         * materialRuns holds colors and materialStarts the position offsets at which the next
         * color begins; the first color applies from offset 0 with no start entry.
         */
        private final IdSet materialRuns = new IdSet();
        private final IdSet materialStarts = new IdSet();

        StaticGroup() {
            super(-1, -1);
        }

        @Override
        protected boolean isPickable() {
            return false;
        }

        @Override
        public void writeTo(VertexWriter vertexWriter, float[] boundsArray) {
            // An empty group writes nothing and leaves the bounds untouched; a non-empty one needs
            // at least one color recorded, since the first run is read before the loop.
            if (!positions.isEmpty()) {
                int selectedColor = materialRuns.get(0);
                int runPos = 0;
                int normalOffset = 0;
                int colorPos = 0;

                for(int i = 0; i < positions.size(); i+=3) {
                    if (runPos < this.normalStarts.size() && i == this.normalStarts.get(runPos)) {
                        ++runPos;
                        normalOffset += 3;
                    }

                    // With runs [c0, c1] and starts [9], vertices at offsets 0, 3 and 6 use c0 and
                    // the vertex at 9 switches to c1.
                    if (colorPos < this.materialStarts.size() && i == this.materialStarts.get(colorPos)) {
                        ++colorPos;
                        selectedColor = this.materialRuns.get(colorPos);
                    }

                    writeVertex(vertexWriter, i);
                    vertexWriter.addVertex(normals.get(normalOffset), normals.get(normalOffset + 1), normals.get(normalOffset + 2));
                    vertexWriter.setMode(selectedColor);
                }

                if (boundsArray != null) {
                    expandBounds(boundsArray);
                }
            }

        }

        @Override
        public void setColor(int color) {
            // Same collapse rule as normals: a color set before any new position replaces the
            // previous one instead of opening a new run; the color field itself is not updated
            // here.
            int index = positions.size();
            int n = this.materialStarts.isEmpty() ? 0 : this.materialStarts.get(this.materialStarts.size() - 1);
            if (index == n && !this.materialRuns.isEmpty()) {
                this.materialRuns.set(this.materialRuns.size() - 1, color);
                if (index > 0) {
                    this.materialStarts.set(this.materialStarts.size() - 1, index);
                }
            } else {
                this.materialRuns.add(color);
                if (index > 0) {
                    this.materialStarts.add(index);
                }
            }

        }
    }

    /**
     * Sums the vertex counts of all pieces, allocates one writer, writes interior, parts, base and
     * glass in that order while widening buildFrame.bounds, then records the boundaries of the
     * base and glass ranges.
     */
    void build(SceneNode buildFrame) {
        int vertexSum = 0;

        for (Object part : this.parts) {
            vertexSum += ((MeshPart) part).getVertexCount();
        }

        vertexSum += this.glassGroup.getVertexCount();
        vertexSum += this.interiorGroup.getVertexCount();
        vertexSum += this.baseGroup.getVertexCount();
        // With 402 vertices in total the writer is requested with 402 * 20 / 4 = 2010.
        int sizeInBytes = vertexSum * 20 / 4;
        VertexWriter writer = allocWriter(sizeInBytes);
        assignOffsets(writer, this.interiorGroup, buildFrame.bounds);

        for (Object part : this.parts) {
            assignOffsets(writer, (MeshPart) part, buildFrame.bounds);
        }

        assignOffsets(writer, this.baseGroup, buildFrame.bounds);
        assignOffsets(writer, this.glassGroup, buildFrame.bounds);
        // With interior 60, parts 300, base 30 and glass 12, count is 402, inactiveIndex is 360
        // (first base vertex) and activeIndex is 390 (first glass vertex).
        buildFrame.inactiveIndex = vertexSum - this.glassGroup.getVertexCount() - this.baseGroup.getVertexCount();
        buildFrame.activeIndex = buildFrame.inactiveIndex + this.baseGroup.getVertexCount();
        buildFrame.count = vertexSum;
        buildFrame.buffer = writer;
        // The writer is rewound to index 0 once all pieces are written, before anything reads it.
        writer.setIndex(0);

        for (Object part : this.parts) {
            MeshPart meshPart = (MeshPart) part;
            if (meshPart.isPickable()) {
                // Each addition locks the shared shapes list, so other threads that hold the same
                // lock see whole updates.
                synchronized(buildFrame.shapes) {
                    buildFrame.shapes.add(meshPart);
                }
            }
        }

    }

    /**
     * Pickable parts are also pushed to the style tool at once, before build runs.
     */
    void addPart(MeshPart meshPart) {
        this.parts.add(meshPart);
        if (this.listener != null && meshPart.isPickable()) {
            this.listener.pushShape(meshPart);
        }

    }

    /**
     * Visits pieces in the same order build writes them; the base group is only visited when
     * drawPickGroup is set, and glass always comes last and is the only piece passed true.
     */
    void renderInto(DrawCallback callback, boolean drawPickGroup) {
        callback.apply(this.interiorGroup, false);

        for (Object part : this.parts) {
            callback.apply((MeshPart) part, false);
        }

        if (drawPickGroup) {
            callback.apply(this.baseGroup, false);
        }

        callback.apply(this.glassGroup, true);
    }

    /**
     * Base of every mesh piece: positions in model units, a per-axis bounding box, an outline of
     * transformed contours, a lazily computed bounding sphere for ray tests, and the range it
     * occupies in the packed buffer.
     */
    public abstract static class MeshPart {
        final IdSet labelStarts;
        final List labels;
        protected final float[] bounds;
        private final float[] tmpPoint;
        private final float[] tmpResult;
        private final int ownerId;
        private final int side;
        protected final DoubleList2 positions;
        public float[] outline;
        volatile boolean dirty;
        public boolean visible;
        float centerX;
        float centerY;
        float centerZ;
        float radiusSq;
        protected int startVertex;
        protected int color;
        protected int bufferOffset;
        protected int bufferEnd;

        protected MeshPart(int ownerId, int side) {
            this.ownerId = ownerId;
            this.side = side;
            this.tmpPoint = new float[4];
            this.tmpResult = new float[4];
            // Stored as min/max pairs per axis (minX, maxX, minY, maxY, minZ, maxZ), started
            // inverted at ±Float.MAX_VALUE so the first vertex sets both ends.
            this.bounds = new float[]{3.4028235E38F, -3.4028235E38F, 3.4028235E38F, -3.4028235E38F, 3.4028235E38F, -3.4028235E38F};
            // Sentinel meaning the bounding sphere has not been computed yet.
            this.radiusSq = -3.4028235E38F;
            this.positions = new DoubleList2();
            // Stays -1 until markStart is called; translate throws while it is -1.
            this.startVertex = -1;
            this.visible = true;
            this.labels = new ArrayList();
            this.labelStarts = new IdSet();
        }

        protected abstract boolean isPickable();

        public int getOwnerId() {
            return ownerId;
        }

        public void markStart() {
            // Stored as a vertex index, not a float offset; translate multiplies it by 3.
            this.startVertex = this.positions.size() / 3;
        }

        /**
         * The only method here that appends positions, and it keeps the bounding box in the same
         * raw units.
         */
        public void extendBounds(float[] vertex) {
            positions.add(vertex[0]);
            positions.add(vertex[1]);
            positions.add(vertex[2]);
            if (vertex[0] < this.bounds[0]) {
                this.bounds[0] = vertex[0];
            }

            if (vertex[0] > this.bounds[1]) {
                this.bounds[1] = vertex[0];
            }

            if (vertex[1] < this.bounds[2]) {
                this.bounds[2] = vertex[1];
            }

            if (vertex[1] > this.bounds[3]) {
                this.bounds[3] = vertex[1];
            }

            if (vertex[2] < this.bounds[4]) {
                this.bounds[4] = vertex[2];
            }

            if (vertex[2] > this.bounds[5]) {
                this.bounds[5] = vertex[2];
            }

        }

        /**
         * Moves only the vertices added since markStart, e.g. startVertex 4 starts at float offset
         * 12; the bounding box and any computed bounding sphere are not refreshed.
         */
        public void translate(float dx, float dy, float dz) {
            if (this.startVertex == -1) {
                throw new IllegalStateException();
            } else {
                for(int size = this.positions.size(),  i = this.startVertex * 3; i < size; i+=3) {
                    float x = this.positions.get(i) + dx;
                    float y = this.positions.get(i + 1) + dy;
                    float z = this.positions.get(i + 2) + dz;
                    this.positions.set(i, x);
                    this.positions.set(i + 1, y);
                    this.positions.set(i + 2, z);
                }

            }
        }

        /**
         * Walks the positions nine floats (one triangle) at a time and returns the first hit in
         * storage order, not the nearest, as a homogeneous point with w = 1; null when no triangle
         * is hit.
         */
        public float[] raycast(float[] center, float[] ray) {
            for(int i = 0; i < this.positions.size(); i+=9) {
                if (Geometry.intersectTriangle(center, ray, this.positions, i, this.tmpResult, true) == 1) {
                    return new float[]{this.tmpResult[0], this.tmpResult[1], this.tmpResult[2], 1.0f};
                }
            }

            return null;
        }

        /**
         * Squared distance from the ray origin to the first triangle hit in storage order, or
         * Double.MAX_VALUE when nothing is hit.
         */
        double rayDistanceSq(float[] rayOrigin, float[] rayDir) {
            for(int i = 0; i < this.positions.size(); i+=9) {
                int res = Geometry.intersectTriangle(rayOrigin, rayDir, this.positions, i, this.tmpResult, false);
                if (res == 1) {
                    double dx = this.tmpResult[0] - rayOrigin[0];
                    double dy = this.tmpResult[1] - rayOrigin[1];
                    double dz = this.tmpResult[2] - rayOrigin[2];
                    return dx * dx + dy * dy + dz * dz;
                }
            }

            return Double.MAX_VALUE;
        }

        /**
         * Cheap pre-test: true when the ray's line passes within the bounding sphere, using |d ×
         * r|² / |r|² as the squared distance from the sphere center to the line; rayDirLengthSq
         * must be the nonzero squared length of the direction passed in.
         */
        boolean mightIntersect(float[] rayPoint, float rayDirX, float rayDirY, float rayDirZ, float rayDirLengthSq) {
            // bounding sphere is computed lazily on first use
            if (this.radiusSq == -3.4028235E38F) {
                float minX = 3.4028235E38F;
                float maxX = -3.4028235E38F;
                float minY = 3.4028235E38F;
                float maxY = -3.4028235E38F;
                float minZ = 3.4028235E38F;
                float maxZ = -3.4028235E38F;

                for (int i = 0; i < positions.size(); i+=3) {
                    float x = positions.get(i);
                    float y = positions.get(i + 1);
                    float z = positions.get(i + 2);
                    if (x < minX) {
                        minX = x;
                    }

                    if (x > maxX) {
                        maxX = x;
                    }

                    if (y < minY) {
                        minY = y;
                    }

                    if (y > maxY) {
                        maxY = y;
                    }

                    if (z < minZ) {
                        minZ = z;
                    }

                    if (z > maxZ) {
                        maxZ = z;
                    }
                }

                // The center is the midpoint of the bounding box, and the radius is the largest
                // distance from it to any vertex.
                this.centerX = (maxX + minX) / 2.0f;
                this.centerY = (maxY + minY) / 2.0f;
                this.centerZ = (maxZ + minZ) / 2.0f;

                for(int i = 0; i < this.positions.size(); i+=3) {
                    float dx = this.positions.get(i) - this.centerX;
                    float dy = this.positions.get(i + 1) - this.centerY;
                    float dz = this.positions.get(i + 2) - this.centerZ;
                    float d2 = dx * dx + dy * dy + dz * dz;
                    if (d2 > this.radiusSq) {
                        this.radiusSq = d2;
                    }
                }
            }
            double dx = this.centerX - rayPoint[0];
            double dy = this.centerY - rayPoint[1];
            double dz = this.centerZ - rayPoint[2];
            double crossX = dy * rayDirZ - dz * rayDirY;
            double crossY = dz * rayDirX - dx * rayDirZ;
            double crossZ = dx * rayDirY - dy * rayDirX;
            double distanceSq = crossX * crossX + crossY * crossY + crossZ * crossZ;
            // With center (0,0,0), radiusSq 4, ray point (0,3,0) and direction (1,0,0), the cross
            // product is (0,0,3), giving 9 / 1 = 9, which is not below 4, so the ray misses.
            return distanceSq / rayDirLengthSq < (double)this.radiusSq;
        }

        int getVertexCount() {
            return this.positions.size() / 3;
        }

        public int getColor() {
            return this.color;
        }

        public int getSide() {
            return this.side;
        }

        protected void writeVertex(VertexWriter vertexWriter, int i) {
            // Each coordinate is scaled by 0.01 on the way out, so the buffer holds values one
            // hundredth of the stored positions.
            vertexWriter.setScale(this.positions.get(i) * 0.01F);
            vertexWriter.setScale(this.positions.get(i + 1) * 0.01F);
            vertexWriter.setScale(this.positions.get(i + 2) * 0.01F);
        }

        public abstract void writeTo(VertexWriter vertexWriter, float[] boundsArray);

        /**
         * Applies the same 0.01 scale as writeVertex, so the frame bounds match the coordinates
         * written to the buffer.
         */
        protected void expandBounds(float[] boundsArray) {
            if (this.bounds[0] * 0.01F < boundsArray[0]) {
                boundsArray[0] = this.bounds[0] * 0.01F;
            }

            if (this.bounds[1] * 0.01F > boundsArray[1]) {
                boundsArray[1] = this.bounds[1] * 0.01F;
            }

            if (this.bounds[2] * 0.01F < boundsArray[2]) {
                boundsArray[2] = this.bounds[2] * 0.01F;
            }

            if (this.bounds[3] * 0.01F > boundsArray[3]) {
                boundsArray[3] = this.bounds[3] * 0.01F;
            }

            if (this.bounds[4] * 0.01F < boundsArray[4]) {
                boundsArray[4] = this.bounds[4] * 0.01F;
            }

            if (this.bounds[5] * 0.01F > boundsArray[5]) {
                boundsArray[5] = this.bounds[5] * 0.01F;
            }

        }

        protected void setColor(int newColor) {
            this.color = newColor;
        }

        public void addLabel(String label) {
            // Labels are paired with the position float offset at which they begin; a label added
            // before any new position replaces the previous one.
            if (!this.labels.isEmpty() && this.labelStarts.get(this.labelStarts.size() - 1) == this.positions.size()) {
                this.labels.set(this.labels.size() - 1, label);
            } else {
                this.labels.add(label);
                this.labelStarts.add(this.positions.size());
            }

        }

        /**
         * No-op by default; pickable subclasses store the index on their model object, update the
         * color and mark themselves dirty.
         */
        public void assignIndex(int index) {
        }

        public abstract void addVertexArray(float[] v);

        public abstract void addVertex(float x, float y, float z);

        /**
         * Only rewrites when dirty, under the same lock assignIndex takes; the data is written to
         * a writer sized for this part alone and placed at the bufferOffset that build assigned,
         * so build must have run first.
         */
        void uploadBuffer(int bufferId) {
            synchronized(this) {
                if (dirty) {
                    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferId);
                    int vertexCount = this.getVertexCount();
                    VertexWriter vertexWriter = allocWriter(vertexCount * 20 / 4);
                    this.writeTo(vertexWriter, null);
                    vertexWriter.setIndex(0);
                    vertexWriter.setOffset(bufferOffset);
                    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
                    dirty = false;
                }

            }
        }

        void appendPolygon(Contour path, float[] transform, float height) {
            if (path != null) {
                int bufferLen = this.outline == null ? 0 : this.outline.length;
                // New length is old outline + 3 per point + 1 terminator: an old outline of 10
                // floats plus 4 points gives 23, with the terminator at index 22.
                float[] array = new float[path.size() * 3 + bufferLen + 1];
                int o = 0;
                if (this.outline != null) {
                    System.arraycopy(this.outline, 0, array, 0, this.outline.length);
                    o = this.outline.length;
                }

                double[] convertBuffer = new double[2];

                for (Object pointObj : path) {
                    ClipperUtils.toDoubles((PathPoint.Point) pointObj, convertBuffer);
                    this.tmpPoint[0] = (float) convertBuffer[0];
                    this.tmpPoint[1] = (float) convertBuffer[1];
                    // Every point is lifted to the given height with w = 1 before the 4x4
                    // transform is applied.
                    this.tmpPoint[2] = height;
                    this.tmpPoint[3] = 1.0F;
                    Matrix.multiplyMV(this.tmpResult, 0, transform, 0, this.tmpPoint, 0);
                    array[o] = this.tmpResult[0];
                    array[o + 1] = this.tmpResult[1];
                    array[o + 2] = this.tmpResult[2];
                    o += 3;
                }

                // Float.MAX_VALUE terminates each outline
                array[o] = Float.MAX_VALUE;
                this.outline = array;
            }
        }

        /**
         * Like appendPolygon but for each ring of the shape, with one Float.MAX_VALUE terminator
         * after every ring.
         */
        void appendShape(Mesh shape, float[] transform, float height) {
            if (shape != null) {
                int bufferLen = this.outline == null ? 0 : this.outline.length;
                DoubleList2 array = new DoubleList2(bufferLen + 16);
                if (this.outline != null) {
                    for(int i = 0; i < this.outline.length; ++i) {
                        array.add(this.outline[i]);
                    }
                }

                double[] convertBuffer = new double[2];

                for(Ring ring : (List<Ring>) shape.getRings()) {
                    for (Object pointObj : ring.getContour()) {
                        ClipperUtils.toDoubles((PathPoint.Point) pointObj, convertBuffer);
                        this.tmpPoint[0] = (float) convertBuffer[0];
                        this.tmpPoint[1] = (float) convertBuffer[1];
                        this.tmpPoint[2] = height;
                        this.tmpPoint[3] = 1.0F;
                        Matrix.multiplyMV(this.tmpResult, 0, transform, 0, this.tmpPoint, 0);
                        array.add(this.tmpResult[0]);
                        array.add(this.tmpResult[1]);
                        array.add(this.tmpResult[2]);
                    }

                    array.add(Float.MAX_VALUE);
                }

                this.outline = array.toArray();
            }
        }

        /**
         * Transforms the caller's array in place, then appends it to the outline; when there is no
         * outline yet, that same array becomes the outline.
         */
        void appendVertices(float[] points, float[] transform) {
            int i = 0;
            while (i < points.length) {
                this.tmpPoint[0] = points[i];
                // A slot equal to Float.MAX_VALUE is a contour separator; all other slots are
                // expected in full x,y,z triplets.
                if (this.tmpPoint[0] != Float.MAX_VALUE) {
                    this.tmpPoint[1] = points[i + 1];
                    this.tmpPoint[2] = points[i + 2];
                    this.tmpPoint[3] = 1.0F;
                    Matrix.multiplyMV(this.tmpResult, 0, transform, 0, this.tmpPoint, 0);
                    points[i] = this.tmpResult[0];
                    points[i + 1] = this.tmpResult[1];
                    points[i + 2] = this.tmpResult[2];
                    i += 3;
                } else {
                    // a separator takes a single slot
                    i++;
                }
            }

            if (this.outline != null) {
                float[] a = new float[this.outline.length + points.length];
                System.arraycopy(this.outline, 0, a, 0, this.outline.length);
                System.arraycopy(points, 0, a, this.outline.length, points.length);
                this.outline = a;
            } else {
                this.outline = points;
            }

        }
    }
}
