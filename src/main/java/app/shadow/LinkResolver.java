/*
 * Relinks one root staircase to its neighbours by comparing its four layout points with those of
 * every other staircase on the level. applyConstraints first points the root's links, and its
 * neighbours' links on the root's side, at null. It then tests each candidate twice against a
 * fixed set of point coincidences and cross tests: once as the stair after the root and once as
 * the stair before it. A match is linked through linkPair, and relaxLeft or relaxRight may then
 * restack heights along the chain.
 */
package app.shadow;

import app.math.MathUtil;

import java.util.List;

import annotation.BoundingBox;

import app.collision.Level;
import app.collision.Point;

import app.furniture.Furniture;
import app.furniture.Staircase;

public final class LinkResolver {

    /**
    * The stairs being linked.
    */
    final private Staircase root;

    /**
    * The points of the {@link #root root stairs}.
    */
    final private double pointsA[] = new double[8];

    /**
    * The points of the stairs being compared with the {@link #root root stairs}.
    */
    final private double pointsB[] = new double[8];

    public LinkResolver(Staircase staircase) {
        this.root = staircase;
    }

    /**
     * Walks the prevStairs chain from the given stair, moving each predecessor so its top equals
     * the bottom of the stair after it while keeping its own height span; a predecessor spanning 2
     * to 3 below a stair with bottom 1 becomes 0 to 1.
     */
    private static void relaxLeft(Staircase stair) {
        while (true) {
            final Staircase previous = stair.prevStairs;
            if (previous == null) {
                break;
            }
            final double V1 = previous.getTop() - previous.getBottom();
            previous.setTop(stair.getBottom());
            previous.setBottom( stair.getBottom() - V1);
            stair = previous;
        }
        // If the chain head ends below zero it is lifted to bottom 0 with its span kept, so a head
        // spanning -1 to 1 becomes 0 to 2, and relaxRight then restacks every stair after it.
        if ((stair.getBottom() < 0.0)) {
            stair.setTop(stair.getTop() - stair.getBottom());
            stair.setBottom(0.0);
            relaxRight(stair);
        }
    }

    /**
     * Copies layout points as x,y pairs so point j sits at offsets 2j and 2j+1; with the 8-slot
     * buffers this reads four points, so the staircase needs at least four.
     */
    private static void fillPoints(Staircase staircase, double points[]) {
        for (int i = 0, j = 0; i < points.length; i += 2, j++) {
            final Point point = staircase.layoutPoints[j].toPoint();
            points[i] = point.x;
            points[i + 1] = point.y;
        }
    }

    /**
     * True when the root point at offset a1 and the candidate point at offset b1 lie closer than
     * 1e-8; offsets 0, 2, 4 and 6 name layout points 0 to 3.
     */
    private boolean isEdgeAligned(int a1, int b1) {
        double w = pointsA[a1];
        double z = pointsA[a1 + 1];
        return (Math.abs(
                MathUtil.distance(
                    w, 
                    z,
                    pointsB[b1],
                    pointsB[b1 + 1])) < 0.000000010);
    }

    /**
     * True when MathUtil.cross of the candidate point at offset a1 and the root points at offsets
     * a0 and a2 is below 1e-8 in magnitude.
     */
    private boolean isEdgeAlignedCB(int a1, int a0, int a2) {
        double w = pointsB[a1];
        double z = pointsB[a1 + 1];
        return (Math.abs(
                MathUtil.cross(
                    w,
                    z,
                    pointsA[a0],
                    pointsA[a0 + 1],
                    pointsA[a2],
                    pointsA[a2 + 1])) < 0.000000010);
    }

    /**
     * Mirror of isEdgeAlignedCB: the root point at offset b1 is tested against the candidate
     * points at offsets b0 and b2.
     */
    private boolean isEdgeAlignedBC(int b1, int b0, int b2) {
        double w = pointsA[b1];
        double z = pointsA[b1 + 1];
        return (Math.abs(
                MathUtil.cross(
                    w,
                    z,
                    pointsB[b0],
                    pointsB[b0 + 1],
                    pointsB[b2],
                    pointsB[b2 + 1])) < 0.000000010);
    }

    /**
     * Asks stairsA to take stairsB as next and stairsB to take stairsA as previous, with the given
     * trims and flags; the second call runs only if the first returns true, and the result is true
     * only when both do.
     */
    private static boolean linkPair(
        Staircase stairsA,
        double trimA,
        boolean topA,
        Staircase stairsB,
        double trimB,
        boolean topB
    ) {
        if (stairsA.tryConnectNext(trimA, topA, stairsB) &&
            stairsB.tryConnectPrev(trimB, topB, stairsA))
        {
            return true;
        }
        // On any failure both sides are asked to connect to null with zero trim, including stairsA
        // when its own call had returned true.
        stairsA.tryConnectNext(0.0, false, null);
        stairsB.tryConnectPrev(0.0, false, null);
        return false;
    }

    /**
     * Walks the nextStairs chain, moving each successor so its bottom equals the top of the stair
     * before it while keeping its height span; a successor spanning 5 to 6 after a stair with top
     * 2 becomes 2 to 3.
     */
    private static void relaxRight(Staircase stair) {
        while (true) {
            final Staircase next = stair.nextStairs;
            if (next == null) {
                return;
            }
            final double V1 = next.getTop() - next.getBottom();
            next.setBottom(stair.getTop());
            next.setTop(stair.getTop() + V1);
            stair = next;
        }
    }

    /**
    * Unlinks the {@link #root root stairs} and links them again to the
    * stairs of the level whose points meet theirs.
    *
    * @param bounds if not {@code null}, only stairs intersecting it are
    * considered.
    *
    * @param doTransposeLeft whether the heights of linked stairs are adjusted.
    */
    public void applyConstraints(
        Level level,
        BoundingBox bounds,
        boolean doTransposeLeft
    ) {
        fillPoints(root, pointsA);
        // The neighbours are read from the root before the root's own links are set to null, so
        // both can still be reached.
        final Staircase previous = root.prevStairs;
        if (previous != null) {
            previous.tryConnectNext(0.0, false, null);
        }
        final Staircase next = root.nextStairs;
        if (next != null) {
            next.tryConnectPrev(0.0, false, null);
        }
        root.tryConnectPrev(0.0, false, null);
        root.tryConnectNext(0.0, false, null);
        // Candidates are the other staircases among the level's attachments, limited to those
        // whose bounds meet the given box when one is passed.
        for (Furniture item : (List<Furniture>) level.attachments.getItems()) {
            if (
                !(item instanceof Staircase) ||
                (item == root) ||
                ((bounds != null) && !bounds.intersects(
                    item.bounds))
            ) {
                continue;
            }
            final Staircase staircaseB = (Staircase) item;
            fillPoints(staircaseB, pointsB);
            // Five tests place the candidate after the root. The first needs root points 0 and 3
            // to match candidate points 1 and 2. The others need one matching pair plus one cross
            // test, and pass the candidate's or the root's length as a trim. A failed linkPair
            // lets the next test run. With doTransposeLeft, relaxLeft restacks the root and its
            // predecessors to end at the candidate's bottom.
            if (isEdgeAligned(0, 2) &&
                    isEdgeAligned(6, 4) &&
                    linkPair(root, 0.0, false, staircaseB, 0.0, false)
            ) {
                if (doTransposeLeft) {
                    relaxLeft(staircaseB);
                }
            } else if (isEdgeAligned(0, 4) &&
                    isEdgeAlignedCB(2, 0, 2) &&
                    linkPair(
                        root, staircaseB.getLength(), true, staircaseB, 0.0, false)
            ) {
                if (doTransposeLeft) {
                    relaxLeft(staircaseB);
                }
            } else if (isEdgeAligned(0, 4) &&
                    isEdgeAlignedBC(6, 6, 4) &&
                    linkPair(root, 0.0, false, staircaseB, root.getLength(), false)
                ) {
                if (doTransposeLeft) {
                    relaxLeft(staircaseB);
                }
            } else if (isEdgeAligned(6, 2) &&
                    isEdgeAlignedBC(0, 0, 2) &&
                    linkPair(root, 0.0, false, staircaseB, root.getLength(), true)
                ) {
                if (doTransposeLeft) {
                    relaxLeft(staircaseB);
                }
            } else if (isEdgeAligned(6, 2) &&
                    isEdgeAlignedCB(4, 6, 4) &&
                    linkPair(
                        root, staircaseB.getLength(), false, staircaseB, 0.0, false) && 
                        doTransposeLeft
            ) {
                relaxLeft(staircaseB);
            }

            // Mirror tests for the candidate before the root, with the pair swapped in linkPair;
            // this block runs for every candidate whatever the first block did, and relaxRight
            // restacks the root and the stairs after it to start at the candidate's top.
            if (isEdgeAligned(2, 0) &&
                    isEdgeAligned(4, 6) &&
                    linkPair(staircaseB, 0.0, false, root, 0.0, false)
                ) {
                if (doTransposeLeft) {
                    relaxRight(staircaseB);
                }
            } else if (isEdgeAligned(4, 0) &&
                    isEdgeAlignedCB(6, 6, 4) &&
                    linkPair(staircaseB, 0.0, false, root, staircaseB.getLength(), false)
                ) {
                if (doTransposeLeft) {
                    relaxRight(staircaseB);
                }
            } else if (isEdgeAligned(2, 6) &&
                    isEdgeAlignedBC(4, 6, 4) &&
                    linkPair(staircaseB, root.getLength(), false, root, 0.0, false)
                ) {
                if (doTransposeLeft) {
                    relaxRight(staircaseB);
                }
            } else if (isEdgeAligned(2, 6) &&
                    isEdgeAlignedCB(0, 0, 2) &&
                    linkPair(staircaseB, 0.0, false, root, staircaseB.getLength(), true)
            ) {
                if (doTransposeLeft) {
                    relaxRight(staircaseB);
                }
            } else if (isEdgeAligned(4, 0) &&
                isEdgeAlignedBC(2, 0, 2) &&
                linkPair(staircaseB, root.getLength(), true, root, 0.0, false) && doTransposeLeft
            ) {
                relaxRight(staircaseB);
            }
        }
    }
}
