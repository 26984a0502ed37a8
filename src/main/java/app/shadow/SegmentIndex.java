/*
 * Builds an index of layout segments for one level and answers geometric queries on it. The
 * constructor runs LayoutBuilder over each room outline, each connector on the room edges, each
 * pillar and each room area, once per offset pass. addBatch appends each layout's doors to nodes
 * and hangs its other segments on the links of an earlier node. getNeighbors returns, cached per
 * segment, the nodes of other types that a segment meets, in order of where they meet it. The
 * static isBlocked tests a segment against the level's markers; scratch and globalHit are static
 * buffers shared by all of this.
 */
package app.shadow;

import app.math.MathUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import app.diagram.LayoutBuilder;

import app.collision.Connector;
import app.collision.Level;
import app.collision.Point;
import app.collision.Project;
import app.collision.Room;
import app.collision.Wall;
import app.collision.Wall2;

import app.furniture.CurveShape;
import app.furniture.Furniture;
import app.furniture.Marker;
import app.furniture.PolygonItem;

import app.geometry.Contour;

/**
* Collects the segments built from the rooms, openings, pillars and areas of a
* level, once or three times with a growing offset, together with the end
* points of the markers and curves of the level.
*
* @see LayoutBuilder
*/
public final class SegmentIndex {

    /**
    * A segment met by another one, together with the relative distance of
    * the meeting point from the start of that other segment.
    */
    public static class HitDistance implements Comparable {
        /**
        * The distance of the meeting point from the segment start, divided by
        * the segment length.
        */
        public final double distance;

        /**
        * The segment that was met.
        */
        public final LayoutBuilder.Segment node;

        public HitDistance(double distance, LayoutBuilder.Segment node) {
            this.distance = distance;
            this.node = node;
        }

        /**
         * Returns 0 only for exactly equal distances; inside a TreeSet a later hit at the same
         * relative distance therefore counts as a duplicate and is not added, even when it names
         * another segment.
         */
        public int compareDistance(HitDistance distance) {
            if (this.distance == distance.distance) {
                return 0;
            }
            return (this.distance < distance.distance) ? -1 : 1;
        }

        /**
        * Orders by {@link #distance}.
        */
        @Override
        public int compareTo(Object o) {
            return compareDistance((HitDistance) o);
        }

        /**
        * Intersects the given segment with a link of {@link #node}; the
        * level is clamped to the last link.
        *
        * @param segment the segment to intersect.
        * @param level the index of the link.
        * @param coords receives the result.
        */
        public void projectOnto(LayoutBuilder.Segment segment, int level, double[] coords) {
            // node.links must hold at least one segment and level must not be negative; a level
            // past the end uses the last link, so with three links level 5 reads index 2.
            int last = node.links.size() - 1;
            LayoutBuilder.Segment rl =
                (LayoutBuilder.Segment) node.links.get(level < last ? level : last);
            // The result point is written into coords; the boolean that intersectSegments returns
            // is not checked here.
            MathUtil.intersectSegments(
                coords,
                segment.getX1(), segment.getY1(), segment.getX2(), segment.getY2(),
                rl.getX1(), rl.getY1(), rl.getX2(), rl.getY2(),
                false, 0.0
            );
        }
    }

    /**
     * Output buffer for MathUtil.intersectSegments, shared by every instance and by the static
     * isBlocked; computeNeighbors reads it straight after each call.
     */
    final static private double scratch[] = new double[2];

    /**
     * Output of MathUtil.projectOntoSegment in isBlocked; a hit counts only when its w lies
     * strictly between 0.01 and 0.99 and its z is below the tolerance.
     */
    final static private Point   globalHit = new Point(0.0, 0.0);

    /**
    * All segments of the built layouts, in the order they were added.
    */ 
    final public List<LayoutBuilder.Segment> nodes = new ArrayList();

    /**
    * The segments that were linked to an earlier segment of the same depth.
    */ 
    final public List linked = new ArrayList();

    /**
    * The nodes of the built layouts and the first and last points of the
    * markers and curves of the level.
    */
    final public List endpoints = new ArrayList();

    /**
     * Maps each queried segment to its neighbour set; entries are computed on first request and
     * never removed.
     */
    private Map cache = new HashMap();

    /**
    * @param owner an item whose end points are left out.
    */
    public SegmentIndex(Project ratio, Level level, Object owner) {
        // The first pass uses one interior snap as offset and each later pass adds another, so a
        // snap of 0.5 gives offsets 0.5, 1.0 and 1.5.
        double offset = ratio.getInteriorSnap();
        final Level.Outline ranges = level.computeRanges();
        // A snap that MathUtil.isZero accepts gives a single pass.
        final int passes = 
            MathUtil.isZero(ratio.getInteriorSnap())
                ?1
                :3;
        for (int type = 0; type < passes; type++) {
            // follow threads one index through every build call of a pass: each builder gets the
            // nextIndex the previous batch returned, and it restarts at 0 each pass.
            int follow = 0;
            for (Room room : (List<Room>) level.rooms) {
                // The boolean passed to every builder is true only on the first pass.
                follow = addBatch(
                    LayoutBuilder.buildFromEdges(
                        room,
                        offset,
                        (type == 0),
                        follow
                    )
                );
                for (
                    Iterator iterator = 
                        room.edges.iterator(); 
                    iterator.hasNext();
                ) {
                    // Each room edge is cast to Wall2 and each of its children to Connector, whose
                    // computed samples feed buildDoors.
                    for (
                        Iterator<Connector> door = 
                            ((List<Connector>) ((Wall2) iterator.next()).getChildren().items(
                            )).iterator();
                        door.hasNext();
                    ) {
                        follow = addBatch(
                            LayoutBuilder.buildDoors(
                                door.next().computeSamples(ratio, level),
                                offset,
                                (type == 0),
                                follow
                            )
                        );
                    }
                }

                for (
                    Iterator<Wall> iterator = 
                        ((List<Wall>) room.pillars).iterator(); 
                    iterator.hasNext();
                ) {
                    follow = addBatch(
                        LayoutBuilder.buildRect(
                            iterator.next(),
                            offset,
                            (type == 0),
                            follow
                        )
                    );
                }
            }
            // Room areas come from the single computeRanges call made before the passes, so every
            // pass builds from the same contours.
            for (
                Iterator iterator = ranges.getRoomAreas(
                ).iterator(); 
                iterator.hasNext();
            ) {
                follow = addBatch(
                    LayoutBuilder.buildPolygon(
                        (Contour) iterator.next(),
                        offset,
                        (type == 0),
                        follow
                    )
                );
            }
            offset += ratio.getInteriorSnap();
        }

        // After the passes, markers and curves other than owner add their first and last absolute
        // points, both types being cast to PolygonItem; a one-point item adds the same point
        // twice.
        for (Furniture item: (List<Furniture>) level.attachments.getItems()) {
            if (item == owner) {
                continue;
            }
            if (
				item instanceof Marker ||
				item instanceof CurveShape
			) {
                final PolygonItem polygon = 
                    (PolygonItem) item;
                final double first[] = 
                    polygon.getPointAbs(0);
                endpoints.add(
                    new LayoutBuilder.Node(first[0], first[1])
                );
                final double last[]  = 
                    polygon.getPointAbs(polygon.size() - 1);
                endpoints.add(
                    new LayoutBuilder.Node(last [0], last [1])
                );
            }
        }
    }

    /**
     * Adds the layout's doors to nodes before its segments are attached, so those doors can
     * receive them; nodes must not be empty when segments exist, because the search below always
     * ends by reading an index.
     */
    private int addBatch(LayoutBuilder.Layout layout) {
        if (layout.doors != null) {
            nodes.addAll(layout.doors);
        }
        for (
            Iterator<LayoutBuilder.Segment> iterator = 
                ((List<LayoutBuilder.Segment>) layout.segments).iterator();
            iterator.hasNext();
        ) {
            final LayoutBuilder.Segment easement = 
                iterator.next();
            // The depth doubles as the starting index: for depth 3 with two nodes the search
            // starts at index 1, and if node 1 does not have depth 3 the segment goes to node 0
            // whatever its depth.
            int position = easement.depth;
            // walk back to the nearest earlier segment of the same depth
            while (
                position > 0 &&
                (
                    (position >= nodes.size()) ||
                    (easement.depth != 
                        ((LayoutBuilder.Segment) nodes.get(position)).depth)
                )
            ) {
                position--;
            }
            // Link lists are made lazily with room for three; the segments themselves are recorded
            // in linked but never added to nodes.
            final LayoutBuilder.Segment segment = 
                (LayoutBuilder.Segment) nodes.get(position);
            if (segment.links == null) {
                segment.links = new ArrayList(3);
            }
            segment.links.add(easement);
            linked.add(easement);
        }
        endpoints.addAll(layout.nodes);
        return layout.nextIndex;
    }

    /**
    * Whether a marker of the level that is not excluded touches, crosses or
    * matches the given segment within the tolerance.
    */
    static public boolean isBlocked(
        double w,
        double z,
        double forwarderAxis,
        double forwarderCrossAxis,
        Level level,
        double tolerance,
        List excluded
    ) {
        // Tests each marker not in excluded, found with List.contains, and returns true at the
        // first test passing: a marker point near the segment's inside, a segment end near the
        // marker's inside, both ends matching in either order, or a crossing.
        for (Furniture item: (List<Furniture>) level.attachments.getItems()) {
            if (!(item instanceof Marker)) {
                continue;
            }
            final PolygonItem marker = (Marker) item;
            if (excluded.contains(marker)) {
                continue;
            }
            // Only marker points 0 and 1 are read, so every test uses the segment between them.
            double first[] = marker.getPointAbs(0);
            double fw = first[0];
            double fz = first[1];
            // Projection tests need globalHit.w strictly between 0.01 and 0.99, so a hit with w of
            // exactly 0.01 or 0.99 does not count.
            if (
                MathUtil.projectOntoSegment(
                    fw,
                    fz,
                    w, z,
                    forwarderAxis, forwarderCrossAxis, 
                    true, globalHit
                ) &&
                (globalHit.w > 0.01) && (globalHit.w < 0.99) &&
                (globalHit.z < tolerance)
            ) {
                return true;
            }
            double[] last = marker.getPointAbs(1);
            if (
                MathUtil.projectOntoSegment(
                    last[0],
                    last[1],
                    w, z,
                    forwarderAxis,forwarderCrossAxis,
                    true, globalHit
                ) &&
                (globalHit.w > 0.01) && (globalHit.w < 0.99) &&
                (globalHit.z < tolerance)
            ) {
                return true;
            }
            if (
                MathUtil.projectOntoSegment(
                    w, z,
                    fw, fz, last[0], last[1],
                    true, globalHit
                ) &&
                (globalHit.w > 0.01) && (globalHit.w < 0.99) &&
                (globalHit.z < tolerance)
            ) {
                return true;
            }
            if (
                MathUtil.projectOntoSegment(
                    forwarderAxis, forwarderCrossAxis,
                    fw, fz, last[0], last[1],
                    true, globalHit
                ) &&
                (globalHit.w > 0.01) && (globalHit.w < 0.99) &&
                (globalHit.z < tolerance)
            ) {
                return true;
            }
            // These two tests catch a segment matching the marker end to end within the tolerance,
            // first in the same order, then reversed.
            if (MathUtil.distance(
                    w, z,
                    fw, fz) < tolerance &&
                MathUtil.distance(
                    forwarderAxis, forwarderCrossAxis, 
                    last[0], last[1]) < tolerance
            ) {
                return true;
            }
            if (
                MathUtil.distance(
                    forwarderAxis, forwarderCrossAxis, 
                    fw, fz) < tolerance &&
                MathUtil.distance(
                    w, z, 
                    last[0], last[1]) < tolerance
            ) {
                return true;
            }
            // Finally, a crossing found by intersectSegments with its 0.01 argument blocks; the
            // point it writes into scratch is not read.
            if (
                MathUtil.intersectSegments(scratch, fw, fz, last[0], last[1],
                     w, z, forwarderAxis, forwarderCrossAxis,
                     true, 0.01)
            ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keys every node of another type that meets the segment by the meeting point's distance from
     * the segment start over the segment length; a hit 1 from the start of a segment 4 long gets
     * 0.25.
     */
    private TreeSet computeNeighbors(LayoutBuilder.Segment segment) {
        final TreeSet catalog = new TreeSet();
        final double surL = 
            MathUtil.length(segment.getDx(), segment.getDy());
        for (LayoutBuilder.Segment iterator: (List<LayoutBuilder.Segment>) nodes) {
            if (iterator.type == segment.type) {
                continue;
            }
            if (MathUtil.intersectSegments(
                    scratch,
                    iterator.getX1(), iterator.getY1(), iterator.getX2(), iterator.getY2(),
                    segment.getX1(),segment.getY1(),segment.getX2(),segment.getY2(), 
                    true, -0.01)
            ) {
                catalog.add(
                    new HitDistance(
                        MathUtil.distance(
                            scratch[0], scratch[1],
                            segment.getX1(), segment.getY1()) / surL,
                        iterator
                    )
                );
            }
        }
        return catalog;
    }

    /**
    * The segments of another type that the given segment meets, ordered by
    * distance; cached per segment.
    *
    * @return the catalog, never {@code null}.
    */
    public TreeSet<HitDistance> getNeighbors(LayoutBuilder.Segment segment) {
        // The same set object is returned on every call for a segment, so changes a caller makes
        // to it show in later calls.
        TreeSet results = (TreeSet) cache. get( segment);
        if (results == null) {
            cache.put(
                segment,
                results = computeNeighbors(segment)
            );
        }
        return results;
    }
}
