/*
 * Gathers the items a ray trace tests against and records which barriers a trace hits. The add
 * methods walk a level's rooms, walls, furniture, dimensions or computed ranges, mostly skipping
 * what lies outside state.visibility or in the excluded set, and pass each vertex or barrier to a
 * visitor. The match methods test a barrier against wall segments and cache each hit in selected,
 * so later checks of that barrier return true at once. The selected and excluded sets and the
 * origin scratch point live as long as the selector, so their contents build up across calls.
 */
package app.diagram;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import annotation.AppSettings;
import app.collision.Level;
import app.collision.Point;
import app.collision.Project;
import app.collision.Room;
import app.collision.Wall;
import app.collision.Wall2;
import app.dimension.Dimension;
import app.furniture.ColoredFloorTable;
import app.furniture.Furniture;
import app.furniture.Staircase;
import app.furniture.SymbolGroup;
import app.math.MathUtil;

public abstract class BaseSelector extends RayTracer {
    /**
     * Receives each projection result. isHitWithOffset reads its z right after each call, before
     * the next projection overwrites it.
     */
    private final Point origin = new Point(0.0, 0.0);
    /**
     * Barriers found hit by collectIfHit. Nothing here removes them, so a barrier once hit matches
     * in every later matches or matchesAny call.
     */
    private final Set selected = new HashSet<>();
    /**
     * Filled by exclude; addOtherLayerItems and addLayerItems skip edges found here.
     */
    private final Set excluded = new HashSet<>();
    private final Project editor;
    private final Level layer;
    private final Level subLayer;

    protected BaseSelector(Project editor) {
        this.editor = editor;
        // layer and subLayer are read once, here. Methods that call editor.getCurrentLevel() see the
        // project's current level, but members that use these fields keep the level captured at
        // construction.
        this.layer = editor.getCurrentLevel();
        this.subLayer = editor.getLowerLevel();
    }

    /**
     * Tests with the trace extent applied, and caches a hit in selected.
     */
    private boolean collectIfHit(Barrier barrier, Wall2 wall) {
        if (isHitWithOffset(barrier, wall)) {
            selected.add(barrier);
            return true;
        }
        return false;
    }

    protected void addAllItems(VertexVisitor visitor) {
        // The ranges are computed on each call from the project's current level.
        List<Vertex> vertices = editor.getCurrentLevel().computeRanges().getJoints();
        for (int i = 0, size = vertices.size(); i < size; i++) {
            visitor.visit(vertices.get(i));
        }
    }

    protected void addLinkedShapes(BarrierVisitor visitor, Room exclude) {
        // When the flag is off, no furniture pieces are visited.
        if (!AppSettings.showHeader) {
            return;
        }
        // The Room parameter supplies the furniture, and items whose bounds miss the visible area
        // are skipped whole.
        for (Furniture item : (Iterable<Furniture>) exclude.furniture) {
            if (!item.bounds.intersects(state.visibility)) {
                continue;
            }
            // Staircase and ColoredFloorTable items give their pieces directly. A SymbolGroup
            // gives pieces through its staircase children, which are not tested for visibility on
            // their own; any other furniture gives nothing.
            if (!(item instanceof Staircase) && !(item instanceof ColoredFloorTable)) {
                if (item instanceof SymbolGroup) {
                    // Only the staircases inside a group contribute their pieces
                    for (Furniture subItem : (Collection<Furniture>) ((SymbolGroup) item).getChildren()) {
                        if (!(subItem instanceof Staircase)) {
                            continue;
                        }
                        List<Furniture.PieceView> views = subItem.pieces;
                        for (int v = 0, vn = views.size(); v < vn; v++) {
                            visitor.visit(views.get(v));
                        }
                    }
                }
            } else {
                List<Furniture.PieceView> views = item.pieces;
                for (int j = 0, m = views.size(); j < m; j++) {
                    visitor.visit(views.get(j));
                }
            }
        }
    }

    protected void addAdjacentHandles(BarrierVisitor visitor, Wall skip) {
        List<Room> rooms = editor.getCurrentLevel().rooms;
        for (int i = 0, n = rooms.size(); i < n; i++) {
            Room room = rooms.get(i);
            List<Wall> walls = room.pillars;
            for (int j = 0, m = walls.size(); j < m; j++) {
                Wall indoorWall = walls.get(j);
                // The wall passed as skip is left out; a null skip leaves none out.
                if (indoorWall == skip) {
                    continue;
                }
                if (!indoorWall.createEditor(editor, layer).intersects(state.visibility)) {
                    continue;
                }
                Wall.WallCorner[] handles = indoorWall.corners;
                for (int k = 0, handlesLen = handles.length; k < handlesLen; k++) {
                    visitor.visit(handles[k]);
                }
            }
        }
    }

    /**
     * A cached hit returns before any test. Otherwise candidates are tried in order and the first
     * hit is cached and ends the loop. An empty list gives false unless the barrier is cached.
     * Each element is cast to Wall2.
     */
    protected boolean matchesAny(Barrier barrier, List candidates) {
        if (selected.contains(barrier)) {
            return true;
        }
        for (int i = 0, size = candidates.size(); i < size; i++) {
            if (collectIfHit(barrier, (Wall2) candidates.get(i))) {
                return true;
            }
        }
        return false;
    }

    protected boolean matches(Barrier barrier, Wall2 candidate) {
        if (selected.contains(barrier)) {
            return true;
        }
        return collectIfHit(barrier, candidate);
    }

    protected void exclude(Barrier barrier) {
        excluded.add(barrier);
    }

    /**
     * Reads the dimensions of the level captured at construction; when the flag is off, nothing is
     * visited.
     */
    protected void addConnectorPoints(VertexVisitor visitor) {
        if (!AppSettings.showTitle) {
            return;
        }
        List<Dimension> dimensions = layer.dimensions;
        for (int i = 0, n = dimensions.size(); i < n; i++) {
            Dimension item = dimensions.get(i);
            if (!state.visibility.intersects(item.createEditor(editor, layer))) {
                continue;
            }
            visitor.visit(item.horizontalSide);
            visitor.visit(item.verticalSide);
        }
    }

    protected void addOtherLayerItems(BarrierVisitor visitor, boolean includeDoors, Room skipRoom) {
        List<Room> rooms = editor.getCurrentLevel().rooms;
        for (int i = 0, n = rooms.size(); i < n; i++) {
            Room room = rooms.get(i);
            // The room passed as skipRoom is left out; null leaves none out.
            if (room == skipRoom) {
                continue;
            }
            if (!room.createEditor(editor, layer).intersects(state.visibility)) {
                continue;
            }
            List<Wall2> edges = room.edges;
            for (int j = 0, m = edges.size(); j < m; j++) {
                Wall2 edge = edges.get(j);
                // Skipping an edge also skips its handles, and handles can be excluded on their
                // own.
                if (excluded.contains(edge) || edge.isDegenerate()) {
                    continue;
                }
                visitor.visit(edge);
                if (includeDoors && !excluded.contains(edge.handles)) {
                    visitor.visit(edge.handles);
                }
            }
        }
    }

    /**
     * True when both barrier endpoints pass the projection test against the candidate, or both
     * candidate endpoints pass it against the barrier, so one segment lies along the other.
     * Neither the trace extent nor origin.z plays a part here.
     */
    protected boolean overlapsSegment(Barrier barrier, Wall2 candidate) {
        if (MathUtil.projectOntoSegment(barrier.getX1(), barrier.getY1(),
                candidate.start.posX, candidate.start.posY,
                candidate.end.posX, candidate.end.posY,
                -0.001, true, origin)
                && MathUtil.projectOntoSegment(barrier.getX2(), barrier.getY2(),
                candidate.start.posX, candidate.start.posY,
                candidate.end.posX, candidate.end.posY,
                -0.001, true, origin)) {
            return true;
        }
        return MathUtil.projectOntoSegment(candidate.start.posX, candidate.start.posY,
                barrier.getX1(), barrier.getY1(),
                barrier.getX2(), barrier.getY2(),
                -0.001, true, origin)
                && MathUtil.projectOntoSegment(candidate.end.posX, candidate.end.posY,
                barrier.getX1(), barrier.getY1(),
                barrier.getX2(), barrier.getY2(),
                -0.001, true, origin);
    }

    /**
     * This is like overlapsSegment, except the candidate is shifted by the trace extent, any
     * single endpoint test is enough, and a test counts only if origin.z <= Project.pickRadiusSquared
     * afterwards. For example, a start of (10, 0) with extent (2, 3) is tested at (12, 3).
     */
    protected boolean isHitWithOffset(Barrier barrier, Wall2 candidate) {
        TraceState state = this.state;
        double offsetX = state.extentX;
        double offsetZ = state.extentY;
        if ((MathUtil.projectOntoSegment(barrier.getX1(), barrier.getY1(),
                candidate.start.posX + offsetX, candidate.start.posY + offsetZ,
                candidate.end.posX + offsetX, candidate.end.posY + offsetZ,
                -0.001, true, origin) && origin.z <= Project.pickRadiusSquared)
                || (MathUtil.projectOntoSegment(barrier.getX2(), barrier.getY2(),
                candidate.start.posX + offsetX, candidate.start.posY + offsetZ,
                candidate.end.posX + offsetX, candidate.end.posY + offsetZ,
                -0.001, true, origin) && origin.z <= Project.pickRadiusSquared)) {
            return true;
        }
        if (MathUtil.projectOntoSegment(candidate.start.posX + offsetX, candidate.start.posY + offsetZ,
                barrier.getX1(), barrier.getY1(),
                barrier.getX2(), barrier.getY2(),
                -0.001, true, origin) && origin.z <= Project.pickRadiusSquared) {
            return true;
        }
        return MathUtil.projectOntoSegment(candidate.end.posX + offsetX, candidate.end.posY + offsetZ,
                barrier.getX1(), barrier.getY1(),
                barrier.getX2(), barrier.getY2(),
                -0.001, true, origin) && origin.z <= Project.pickRadiusSquared;
    }

    protected void addLayerItems(BarrierVisitor visitor, int layerIndex) {
        // Visits nothing unless a lower level was captured and the project still reports one.
        if (subLayer == null || !editor.hasLowerLevel()) {
            return;
        }
        // Depth is set before the room loop, so it changes even when no room is visible.
        state.setDepth(layerIndex);
        List<Room> rooms = subLayer.rooms;
        for (int i = 0, n = rooms.size(); i < n; i++) {
            Room room = rooms.get(i);
            // Rooms and their outlines both come from the captured lower level. Unlike
            // addOtherLayerItems, degenerate edges are kept and handles are not visited.
            if (!room.createEditor(editor, subLayer).intersects(state.visibility)) {
                continue;
            }
            List<Wall2> edges = room.edges;
            for (int j = 0, m = edges.size(); j < m; j++) {
                Wall2 edge = edges.get(j);
                if (!excluded.contains(edge)) {
                    visitor.visit(edge);
                }
            }
        }
    }

    protected void addAllShapes(BarrierVisitor visitor) {
        // Every segment is visited, with no visibility or excluded check.
        List<Barrier> barriers = editor.getCurrentLevel().computeRanges().getSegments();
        for (int i = 0, n = barriers.size(); i < n; i++) {
            visitor.visit(barriers.get(i));
        }
    }
}
