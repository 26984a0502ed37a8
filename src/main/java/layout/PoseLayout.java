/*
 * Snapshots either a room's walls, furniture, pillars, labels and paths, or a level's furniture,
 * labels and dimensions. It later moves them to a translated or rotated pose computed from that
 * snapshot. Each call starts from the captured values, so the angle or offset it takes is the
 * total change from the snapshot, not an increment. Rotation turns about the pivot set through
 * setOffset, and snapAngle suggests an angle that lines up with the room's walls or a quantized
 * step.
 */
package layout;

import app.math.MathUtil;

import app.tools.RotateAngleAction;

import java.util.ArrayList;
import java.util.List;

import app.util.Vector;

import annotation.BoundingBox;

import app.collision.Level;
import app.collision.Path;
import app.collision.Room;
import app.collision.Wall;
import app.collision.Wall2;
import app.collision.XmlNode;

import app.dimension.Dimension;
import app.dimension.LineElement;

import app.furniture.Furniture;

import app.label.StyledLabel;

public class PoseLayout {
    /**
     * In-out buffer for MathUtil.rotatePoint, shared by all instances. Each result is read into
     * locals before the buffer is refilled.
     */
    private static final double[] scratch = new double[2];
    private final List<BodyState> joints = new ArrayList<>();
    private final List<NodeState> nodes = new ArrayList<>();
    private final List<ShapeState> shapes = new ArrayList<>();
    /**
     * One entry per label: origin x, origin y, handle x, handle y and angle, in the order of the
     * label list at capture time.
     */
    private final List<double[]> points = new ArrayList<>();
    private final List<AttachmentState> attachments = new ArrayList<>();
    private final List<ControlState> controls = new ArrayList<>();
    private final Room body;
    private double offsetX;
    private double offsetY;

    public PoseLayout(Room room, boolean isGroup) {
        body = room;
        for (Wall2 wall : room.edges) {
            joints.add(new BodyState(wall));
        }
        for (Furniture node : room.getChildren()) {
            nodes.add(new NodeState(node));
        }
        for (Wall shape : room.pillars) {
            shapes.add(new ShapeState(shape, room));
        }
        for (StyledLabel label : room.getItems()) {
            points.add(toPoints(label));
        }
        List paths = room.getPaths(false);
        if (paths != null) {
            for (Path attachment : (List<Path>) paths) {
                attachments.add(new AttachmentState(attachment));
            }
        }
    }

    /**
     * Leaves body null and captures no walls, pillars or paths, so solveRotation needs the room
     * constructor.
     */
    public PoseLayout(Level level) {
        body = null;
        for (Furniture node : level.furniture.items) {
            nodes.add(new NodeState(node));
        }
        for (StyledLabel label : level.labels.getItems()) {
            points.add(toPoints(label));
        }
        for (Dimension control : level.dimensions) {
            controls.add(new ControlState(control));
        }
    }

    private static final class AttachmentState {
        final Vector point;
        final Path attachment;

        AttachmentState(Path attachment) {
            this.attachment = attachment;
            point = new Vector(attachment.points);
        }
    }

    /**
     * Captures a wall's start and end in absolute coordinates. length holds MathUtil.angleOf of
     * the delta, and snapAngle uses it as the wall's angle.
     */
    private static final class BodyState {
        final Wall2 node;
        final double originX;
        final double originY;
        final double targetX;
        final double targetY;
        final double length;

        BodyState(Wall2 wall) {
            node = wall;
            originX = wall.getX3();
            originY = wall.getY3();
            targetX = originX + wall.deltaX;
            targetY = originY + wall.deltaY;
            length = MathUtil.angleOf(wall.deltaX, wall.deltaY);
        }
    }

    private static final class ControlState {
        final Dimension control;
        final double x1;
        final double y1;
        final LineElement.EndpointSolver handle;
        final double x2;
        final double y2;

        ControlState(Dimension control) {
            this.control = control;
            x1 = control.horizontalSide.getX();
            y1 = control.horizontalSide.getY();
            x2 = control.verticalSide.getX();
            y2 = control.verticalSide.getY();
            handle = new LineElement.EndpointSolver(control.horizontalSide);
        }
    }

    private static final class NodeState {
        final Furniture node;
        final double x;
        final double radius;
        final List children;
        final double y;

        private NodeState(Furniture node) {
            this.node = node;
            x = node.getCenterX();
            y = node.getCenterY();
            radius = node.getAngle();
            children = node.collectChildLists();
        }
    }

    private static final class ShapeState {
        final Wall shape;
        final double right;
        final double left;
        final double top;
        final double bottom;

        /**
         * Turns the pillar's offsets into absolute corners by adding the room origin;
         * transformPoints later subtracts the new origin back.
         */
        ShapeState(Wall shape, Room room) {
            this.shape = shape;
            left = shape.offsetX + room.getX3();
            top = shape.offsetY + room.getY3();
            right = left + shape.getDeltaX();
            bottom = top + shape.getDeltaY();
        }
    }

    private static double[] toPoints(StyledLabel label) {
        double[] origin = label.getOriginPoint();
        double x = origin[0];
        double y = origin[1];
        double[] handle = label.getHandlePosition();
        return new double[]{x, y, handle[0], handle[1], label.getAngle()};
    }

    /**
     * Rotates each snapshot about the pivot by deltaAngle and writes it back. Furniture and
     * pillars are made relative to (dx, dy) and labels relative to (dx2, dy2). Labels are matched
     * to snapshots by their position in pois, so pois must list them in capture order and hold no
     * more than were captured.
     */
    private void transformPoints(double deltaAngle, double dx, double dy, List<StyledLabel> pois, double dx2,
                                 double dy2) {
        for (NodeState state : nodes) {
            double[] scratch = PoseLayout.scratch;
            scratch[0] = state.x;
            scratch[1] = state.y;
            MathUtil.rotatePoint(scratch, offsetX, offsetY, deltaAngle);
            double[] scratch2 = PoseLayout.scratch;
            state.node.setLocalPosition(scratch2[0] - dx, scratch2[1] - dy);
            state.node.setAngle(state.radius + deltaAngle);
            state.node.countMatching(state.children);
        }
        for (ShapeState ss : shapes) {
            double[] scratch3 = PoseLayout.scratch;
            scratch3[0] = ss.left;
            scratch3[1] = ss.top;
            MathUtil.rotatePoint(scratch3, offsetX, offsetY, deltaAngle);
            double x0 = PoseLayout.scratch[0];
            double y0 = PoseLayout.scratch[1];
            PoseLayout.scratch[0] = ss.right;
            PoseLayout.scratch[1] = ss.bottom;
            MathUtil.rotatePoint(PoseLayout.scratch, offsetX, offsetY, deltaAngle);
            // The pillar's position becomes its rotated first corner, relative to the parent, and
            // its delta reaches to the rotated opposite corner.
            ss.shape.setDelta(x0 - dx, y0 - dy, PoseLayout.scratch[0] - x0,
                    PoseLayout.scratch[1] - y0);
        }
        int index = 0;
        for (StyledLabel poi : pois) {
            double[] points = (double[]) this.points.get(index++);
            double[] scratch4 = PoseLayout.scratch;
            scratch4[0] = points[0];
            scratch4[1] = points[1];
            MathUtil.rotatePoint(scratch4, offsetX, offsetY, deltaAngle);
            poi.setPosition(PoseLayout.scratch[0] - dx2, PoseLayout.scratch[1] - dy2);
            double[] scratch5 = PoseLayout.scratch;
            scratch5[0] = points[2];
            scratch5[1] = points[3];
            MathUtil.rotatePoint(scratch5, offsetX, offsetY, deltaAngle);
            double[] origin = poi.getOriginPoint();
            // The handle offset is measured against the label's new origin, so the handle lands on
            // its rotated absolute position.
            poi.handle.setHandleOffset(PoseLayout.scratch[0] - origin[0], PoseLayout.scratch[1] - origin[1]);
            if (!poi.isRotateLocked()) {
                poi.setAngle(points[4] + deltaAngle);
            }
        }
        for (AttachmentState attach : attachments) {
            attach.attachment.transformPoints(attach.point, deltaAngle, offsetX, offsetY, scratch);
        }
        for (ControlState control : controls) {
            double[] scratch6 = PoseLayout.scratch;
            scratch6[0] = control.x1;
            scratch6[1] = control.y1;
            MathUtil.rotatePoint(scratch6, offsetX, offsetY, deltaAngle);
            control.control.horizontalSide.setEndpoint(control.handle, PoseLayout.scratch[0],
                    PoseLayout.scratch[1], false);
            double[] scratch7 = PoseLayout.scratch;
            scratch7[0] = control.x2;
            scratch7[1] = control.y2;
            MathUtil.rotatePoint(scratch7, offsetX, offsetY, deltaAngle);
            control.control.verticalSide.setEndpoint(control.handle, PoseLayout.scratch[0],
                    PoseLayout.scratch[1], true);
        }
    }

    /**
     * Java's % keeps the sign of the dividend, so a negative remainder is shifted up by 2π. For
     * example, -1 becomes about 5.283, and every result lies in [0, 2π).
     */
    public static double normalizeAngle(double angle) {
        double angle2 = angle % 6.283185307179586d;
        return angle2 < 0.0d ? angle2 + 6.283185307179586d : angle2;
    }

    // Snaps to a right angle relative to a wall when close enough, else to the quantized angle.
    public double snapAngle(double requestedAngle) {
        // For each wall, adds the wall's angle to the request and looks for a multiple of π/2
        // within 0.09 rad; i = 4 covers values just under 2π. With a wall angle of 0.3 and a
        // request of 1.25, the sum 1.55 lies 0.0208 from π/2, which gives 1.2708. The wall snap
        // wins only if it is strictly closer to the request than the quantized angle.
        double snappedAngle = 0.0d;
        double distance = 1.7976931348623157E308d;
        for (BodyState state : joints) {
            double normalized = normalizeAngle(requestedAngle + state.length);
            for (int i = 0; i <= 4; i++) {
                double target = 1.5707963267948966d * i;
                double delta = Math.abs(normalized - target);
                if (delta < 0.09d && delta < distance) {
                    distance = delta;
                    snappedAngle = target - state.length;
                }
            }
        }
        double point45 = RotateAngleAction.quantizeAngle(requestedAngle);
        // distance still at MAX_VALUE means no wall came within the tolerance.
        if (distance == 1.7976931348623157E308d || MathUtil.angleDifference(requestedAngle, snappedAngle) >= MathUtil.angleDifference(requestedAngle, point45)) {
            return point45;
        }
        return snappedAngle;
    }

    /**
     * Shifts furniture, the level's labels and the dimension endpoints from their snapshots by
     * (dx, dy). Walls, pillars and paths are not moved.
     */
    public void translate(double dx, double dy, Level level) {
        for (NodeState state : nodes) {
            state.node.setLocalPosition(state.x + dx, state.y + dy);
        }
        int i = 0;
        for (StyledLabel label : level.labels.getItems()) {
            double[] last = (double[]) points.get(i++);
            label.setPosition(last[0] + dx, last[1] + dy);
            double[] origin = label.getOriginPoint();
            label.handle.setHandleOffset((last[2] - origin[0]) + dx, (last[3] - origin[1]) + dy);
        }
        for (ControlState state2 : controls) {
            state2.control.horizontalSide.setEndpoint(state2.handle, state2.x1 + dx, state2.y1 + dy, false);
            state2.control.verticalSide.setEndpoint(state2.handle, state2.x2 + dx, state2.y2 + dy, true);
        }
    }

    /**
     * Rotates the items captured from a level with no parent offset, using the level's own label
     * list.
     */
    public void transformAll(double angle, Level level) {
        transformPoints(angle, 0.0d, 0.0d, level.labels.getItems(), 0.0d, 0.0d);
    }

    /**
     * Reads the room and its walls, so it needs the room constructor. Each wall's captured start
     * and end are rotated about the pivot and become the wall's new offset and delta.
     */
    public void solveRotation(double angle) {
        for (BodyState state : joints) {
            double[] scratch2 = PoseLayout.scratch;
            scratch2[0] = state.originX;
            scratch2[1] = state.originY;
            MathUtil.rotatePoint(scratch2, offsetX, offsetY, angle);
            double ox = PoseLayout.scratch[0];
            double oy = PoseLayout.scratch[1];
            PoseLayout.scratch[0] = state.targetX;
            PoseLayout.scratch[1] = state.targetY;
            MathUtil.rotatePoint(PoseLayout.scratch, offsetX, offsetY, angle);
            state.node.setOffsetX(ox);
            state.node.setOffsetY(oy);
            state.node.deltaX = PoseLayout.scratch[0] - ox;
            state.node.deltaY = PoseLayout.scratch[1] - oy;
        }
        // Runs as a second pass, only after every wall has its new offset and delta.
        for (BodyState state : joints) {
            state.node.refresh();
            state.node.handle.setActive(true);
            state.node.start.recomputeCenter();
            XmlNode.resetAll(state.node.getChildren().items());
        }
        // Reset before getX3, getY3 and the bounds are read, so they reflect the rotated walls.
        this.body.reset();
        // Labels are placed relative to the center of the room's new bounds, while furniture and
        // pillars are placed relative to the room's origin.
        BoundingBox bounds = this.body.createEditor(null, null);
        transformPoints(angle, this.body.getX3(), this.body.getY3(), this.body.getItems(),
                bounds.getCenterX(), bounds.getCenterY());
    }

    public void setOffset(double ox, double oy) {
        offsetX = ox;
        offsetY = oy;
    }
}
