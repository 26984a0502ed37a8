/*
 * Gathers one level's placeable furniture and non-balcony room outlines into path lists and links
 * nodes into a parent chain. Furniture with geometry feeds subjectParts, whose union subjectMesh
 * computes once and caches. Furniture with a contour waits in pendingParts until setParent hands
 * it to the parent node. isActive and getIndex read the parent's ready and editable flags, so a
 * node's result depends on the node above it.
 */
package app.render.torus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.geometry.Clipper;
import app.geometry.Contour;
import app.geometry.PathList;
import app.collision.ConstraintBuilder;
import app.collision.Level;
import app.collision.Room;
import app.furniture.Furniture;
import app.furniture.Placeable;
import app.drawing.Resources2;

public class SceneNode {
    int state;
    private final PathList subjectParts = new PathList();
    final Map nodesById = new HashMap();
    private final PathList pendingParts = new PathList();
    private final List<Furniture> pendingNodes = new ArrayList<>();
    final PathList lines = new PathList();
    final List shapes = new ArrayList();
    final List bands = new ArrayList();
    final float[] bounds;
    SceneNode parent;
    boolean pending;
    /**
     * volatile, so a value written on one thread is seen by children calling isActive on another.
     */
    volatile boolean ready;
    boolean locked;
    boolean hovered;
    private PathList subjectCache;
    boolean editable;
    double depth;
    int activeIndex;
    int inactiveIndex;
    boolean built;
    int count;
    String label;
    Resources2.VertexWriter buffer;
    float minX;
    float maxX;
    float minY;
    float maxY;
    float minZ;
    float maxZ;

    SceneNode(boolean editable, Level level) {
        // Bounding box as {minX, maxX, minY, maxY, minZ, maxZ}, starting empty.
        this.bounds = new float[]{3.4028235E38f, -3.4028235E38f, 3.4028235E38f, -3.4028235E38f, Float.MAX_VALUE, -3.4028235E38f};
        this.editable = editable;
        // Only Placeable items count; one item can add to both lists, by geometry and by contour.
        for (Object item : level.attachments.getItems()) {
            Furniture furniture = (Furniture) item;
            if (furniture instanceof Placeable) {
                Placeable placeable = (Placeable) furniture;
                if (placeable.getGeometry() != null) {
                    this.subjectParts.add(placeable.getGeometry().getBuffer());
                    this.nodesById.put(furniture.getId(), furniture);
                }
                Contour contour = placeable.getContour();
                if (contour != null) {
                    this.pendingParts.add(contour);
                    this.pendingNodes.add(furniture);
                }
            }
        }
        // Balcony rooms are left out of lines.
        for (Room room : (List<Room>) level.rooms) {
            if (!room.isBalcony()) {
                this.lines.add(room.buildOutline(false));
            }
        }
    }

    PathList subjectMesh() {
        // No geometry gives null rather than an empty list.
        if (this.subjectParts.isEmpty()) {
            return null;
        }
        // Built once; parts that a child adds later through setParent do not appear in the cached
        // union.
        if (this.subjectCache == null) {
            ConstraintBuilder constraintBuilder = new ConstraintBuilder();
            constraintBuilder.addShapeEdges(this.subjectParts, Clipper.ClipRole.SUBJECT);
            this.subjectCache = new PathList();
            constraintBuilder.unionShape(this.subjectCache);
        }
        return this.subjectCache;
    }

    int getIndex() {
        return isActive() ? this.activeIndex : this.inactiveIndex;
    }

    PathList getPendingParts() {
        if (this.pendingParts.isEmpty()) {
            return null;
        }
        return this.pendingParts;
    }

    /**
     * Active unless a parent exists that is both ready and editable; a root node is always active.
     */
    public boolean isActive() {
        SceneNode parentNode = this.parent;
        return parentNode == null || !parentNode.ready || !parentNode.editable;
    }

    // True if the point lies within the bounding box enlarged by 5% of its largest extent.
    boolean isNear(float x, float y, float z) {
        float[] box = this.bounds;
        float largestXY = Math.max(box[1] - box[0], box[3] - box[2]);
        // Bounds still at ±MAX give a margin of negative infinity, so no point is near. A box 10
        // by 4 by 2 gets a margin of 0.5, so x must lie strictly between -0.5 and 10.5.
        float margin = Math.max(largestXY, box[5] - box[4]) * 0.05f;
        return x > box[0] - margin && x < box[1] + margin && y > box[2] - margin && y < box[3] + margin && z > box[4] - margin && z < box[5] + margin;
    }

    boolean isInside(float x, float y, float z) {
        // Uses the separate min and max fields, not bounds, with strict comparisons and no margin;
        // while all of them are 0 no point is inside.
        return x > this.minX && x < this.maxX && y > this.minY && y < this.maxY && z > this.minZ && z < this.maxZ;
    }

    /**
     * Leaves inactiveIndex, count, parent and the bounds unchanged.
     */
    void reset(int state) {
        this.state = state;
        this.built = false;
        this.ready = false;
        this.pending = false;
        this.activeIndex = 0;
    }

    // Moves the pending parts and their furniture over to the new parent.
    void setParent(SceneNode parentNode, double depth) {
        this.parent = parentNode;
        this.depth = depth;
        // Parent and depth are set even when nothing is moved.
        if (parentNode == null || this.pendingParts.isEmpty()) {
            return;
        }
        parentNode.subjectParts.addAll(this.pendingParts);
        for (Furniture furniture : this.pendingNodes) {
            parentNode.nodesById.put(furniture.getId(), furniture);
        }
        // Cleared after the move, so the parts go to one parent only and a later setParent moves
        // nothing.
        this.pendingParts.clear();
        this.pendingNodes.clear();
    }
}
