/*
 * Mirrors a room left to right about the vertical line x = w, using extrapolate to map x to 2w -
 * x. The constructor captures each wall's endpoints, its neighbours and samples of its child
 * connectors. step rebuilds the walls from that captured state, then mirrors the pillars and their
 * connectors. After the corners are recomputed it fixes the delta signs and re-places each wall's
 * connectors, then hands furniture to finishStep and labels to updateLimits. Walls come from the
 * state captured at construction, while pillars, furniture and labels are read as they stand when
 * step runs.
 */
package layout;

import app.math.MathUtil;

import app.tools.DoorFlipTool;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import app.collision.Connector;
import app.collision.Level;
import app.collision.Point;
import app.collision.PositionedItem;
import app.collision.Project;
import app.collision.Room;
import app.collision.Selectable;
import app.collision.Wall;
import app.collision.Wall2;

import app.furniture.Furniture;

import app.label.PlanLayer;
import app.label.StyledLabel;

public class ChainSolver {
    private final List<ChainLink> joints;
    private final Room body;
    private final Project settings;
    private final Level scene;

    public ChainSolver(Room room, Project settings, Level level) {
        this.settings = settings;
        scene = level;
        body = room;
        joints = new ArrayList(room.edges.size());
        for (Wall2 wall : room.edges) {
            joints.add(new ChainLink(wall, settings, level));
        }
    }

    /**
     * Holds one wall's start and end points from before the mirror, its previous and next walls,
     * and one constraint for each child connector.
     */
    private static final class ChainLink {
        private final double originX;
        private final double originY;
        private final Wall2 joint;
        private final Wall2 start;
        private final Wall2 end;
        private final List<SegmentConstraint> segments;
        private final double targetX;
        private final double targetY;

        private ChainLink(Wall2 wall, Project project, Level level) {
            joint = wall;
            start = wall.getPrevWall();
            end = wall.getNextWall();
            originX = wall.start.posX;
            originY = wall.start.posY;
            targetX = wall.end.posX;
            targetY = wall.end.posY;
            segments = new ArrayList(wall.getChildren().size());
            for (Connector edge : wall.getChildren().items()) {
                segments.add(new SegmentConstraint(edge, project, level));
            }
        }

        /**
         * Reverses the wall while mirroring it. The prev and next links are swapped, the new start
         * is the mirrored old end (stored relative to the plan origin), and the delta runs back to
         * the mirrored old start. With weight 5, start (2, 0) and end (6, 0), the new start x is
         * 4, deltaX is 4 and deltaY is 0, so the wall ends at x 8, which is the mirror of 2.
         */
        private void prepare(double extrapolationScale) {
            joint.clearPositioned();
            Wall2 wall2 = joint;
            wall2.setPrevWall(end);
            joint.setNextWall(start);
            double extrapolatedTargetX = ChainSolver.extrapolate(extrapolationScale, originX);
            double extrapolatedStartX = ChainSolver.extrapolate(extrapolationScale, targetX);
            Room plan = joint.getPlan();
            joint.setOffsets(extrapolatedStartX - plan.getX3(), targetY - plan.getY3());
            joint.deltaX = extrapolatedTargetX - extrapolatedStartX;
            joint.deltaY = originY - targetY;
            joint.handle.setActive(true);
        }

        /**
         * Reads the wall's current endpoints, so step runs this only after updateCorners.
         */
        private void solve(double extrapolationScale,
                           Project settings,
                           Level level) {
            double length = joint.getLength();
            for (SegmentConstraint segment : segments) {
                segment.applyConstraint(extrapolationScale, settings, level, length, joint.start.posX,
                        joint.start.posY, joint.end.posX,
                        joint.end.posY);
            }
        }
    }

    /**
     * Snapshot of a connector taken before mirroring. It keeps the sample anchor as the pivot,
     * startPoints 0 and 1 as the head, and startPoints 2 and 3 as the tail.
     */
    private static final class SegmentConstraint {
        private final double headX;
        private final double headY;
        private final double tailX;
        private final double tailY;
        private final Connector segment;
        private final double pivotX;
        private final double pivotY;
        private static final Point ZERO = new Point(0.0d, 0.0d);

        private SegmentConstraint(Connector edge, Project project, Level level) {
            segment = edge;
            Connector.EdgeSamples slide = edge.computeSamples(project, level);
            Point point = slide.anchor;
            pivotX = point.getX();
            pivotY = point.getY();
            double[] sides = slide.startPoints;
            tailX = sides[2];
            tailY = sides[3];
            headX = sides[0];
            headY = sides[1];
        }

        private void applyConstraint(double extrapolationScale, Project project, Level level,
                                     double targetLength, double startX, double startY, double endX,
                                     double endY) {
            // ZERO is a single static output point shared by every constraint, so the tail's w is
            // saved before the second projection overwrites it.
            MathUtil.projectOntoSegment(ChainSolver.extrapolate(extrapolationScale, tailX), tailY, startX, startY, endX,
                    endY, false, ZERO);
            double tail = ZERO.w;
            MathUtil.projectOntoSegment(ChainSolver.extrapolate(extrapolationScale, headX), headY, startX, startY, endX, endY,
                    false, ZERO);
            // The tail and head x values are mirrored before projection. The smaller of the two w
            // results, scaled by the wall length, becomes the connector position.
            segment.setPosition(Math.min(tail, ZERO.w) * targetLength);
            applyShape(extrapolationScale, project, level);
        }

        private void applyShape(double twoShare, Project project, Level level) {
            DoorFlipTool.flipToNearestSide(segment, ChainSolver.extrapolate(twoShare, pivotX), pivotY,
                    project, level);
        }
    }

    // Mirrors value across weight.
    public static double extrapolate(double weight, double value) {
        return (2.0d * weight) - value;
    }

    /**
     * Mirrors each label's x about the weight and negates its handle's x offset. Unless rotation
     * is locked, it replaces the angle a with 2π - a, so π/6 becomes 11π/6.
     */
    public static void updateLimits(PlanLayer layer, double extrapolationScale) {
        for (StyledLabel label : layer.getItems()) {
            label.setPosition(extrapolate(extrapolationScale, label.getX()), label.getY());
            label.handle.setHandleOffset(-label.handle.getHandleX(), label.handle.getHandleY());
            if (!label.isRotateLocked()) {
                label.setAngle(6.283185307179586d - label.getAngle());
            }
        }
    }

    public void step(double extrapolationScale) {
        body.edges.clear();
        // Keeps the first wall and reverses the rest, so with four walls the new order is 0, 3, 2,
        // 1. This matches the reversed direction that prepare gives each wall.
        for (int i = 0; i < joints.size(); i++) {
            List list = body.edges;
            List list2 = joints;
            list.add(((ChainLink) list2.get(i > 0 ? list2.size() - i : i)).joint);
        }
        for (ChainLink link : joints) {
            link.prepare(extrapolationScale);
        }
        List segments = new ArrayList();
        for (Wall node : body.pillars) {
            // The list is reused for each pillar. Constraints are built before mirrorX so that
            // they hold the pivot from before the mirror; each connector is then flipped relative
            // to the mirrored pivot.
            segments.clear();
            for (Connector pillar : node.getChildren().items()) {
                segments.add(new SegmentConstraint(pillar, settings, scene));
            }
            node.mirrorX(extrapolationScale);
            Iterator it = segments.iterator();
            while (it.hasNext()) {
                ((SegmentConstraint) it.next()).applyShape(extrapolationScale, settings, scene);
            }
        }
        body.updateCorners();
        for (Wall2 wall : body.edges) {
            // A product below zero means the delta points against the recomputed start-to-end
            // direction on that axis, so its sign is flipped. A zero product leaves the delta as
            // it is.
            if ((wall.end.posX - wall.start.posX) * wall.deltaX < 0.0d) {
                wall.deltaX = -wall.deltaX;
            }
            if ((wall.end.posY - wall.start.posY) * wall.deltaY < 0.0d) {
                wall.deltaY = -wall.deltaY;
            }
        }
        for (ChainLink link2 : joints) {
            link2.solve(extrapolationScale, settings, scene);
        }
        finishStep(body, extrapolationScale, scene);
        updateLimits(body, 0.0d);
    }

    /**
     * Mirrors each child's center x, stores it relative to the parent's origin, then resets and
     * refreshes the child. The MIRROR action runs in a second pass, only after every child has
     * been repositioned.
     */
    public static void finishStep(PositionedItem positionedItem, double extrapolationScale,
                                  Level level) {
        for (Furniture child : (Collection<Furniture>) positionedItem.getChildren()) {
            child.setLocalPosition(extrapolate(extrapolationScale, child.getCenterX()) - positionedItem.getX3(),
                    child.getY());
            child.reset();
            child.refresh();
        }
        for (Furniture child2 : (Collection<Furniture>) positionedItem.getChildren()) {
            child2.apply(level, Selectable.ActionType.MIRROR);
        }
    }
}
