/*
 * Places a new hidden connector, copied from an existing one, into the first free gap long enough
 * for it. The connector's own shape is searched first, then the other edges and pillars of the
 * room that shape belongs to. findGap walks a shape's children, tracking where the previous child
 * ends, and extendGap accepts a gap only if the connector fits. If no gap is found, a message is
 * shown; handleSelection always returns true.
 */
package app.tools;

import annotation.BoundingBox;
import annotation.PlanCanvas;
import app.action.Action;
import app.collision.Bounds;
import app.collision.Connector;
import app.collision.Level;
import app.collision.Project;
import app.collision.Room;
import app.collision.Shape;
import app.collision.Wall;
import app.collision.Wall2;
import app.math.MathUtil;

public final class SnapToNeighborTool extends BaseTool {
    private final Connector piece;

    public SnapToNeighborTool(Connector piece) { this.piece = piece; }

    private boolean placeNearby(double gap, Shape shape, PlanController controller, Project project,
                                Level level, PlanCanvas canvas) {
        Connector neighbour = new Connector(piece, shape, Bounds.DEFAULT);
        neighbour.setVisible(false);
        neighbour.setPosition(gap);
        shape.getChildren().add(neighbour, shape);
        shape.reset();
        // The wall layer is invalidated only for a connector with a non-blank name.
        if (!MathUtil.isBlank(neighbour.getName())) level.wallLayer.invalidate();
        BoundingBox box = neighbour.createEditor(project, level);
        canvas.centerOn(box.getCenterX(), box.getCenterY());
        controller.selectAction(Action.forConnector(neighbour, 0), false);
        return true;
    }

    private double findGap(Shape shape) {
        // Each gap runs from the previous child's end to the next child's position, and the last
        // gap runs to the shape's length, so children are read in stored order.
        double cursor = 0;
        for (Connector child : shape.getChildren().items()) {
            double from = extendGap(cursor, child.getPosition());
            if (from >= 0) return from;
            cursor = child.getEndOffset();
        }
        return extendGap(cursor, shape.getLength());
    }

    private double extendGap(double from, double to) {
        double gap = to - from;
        // A gap with more than 5 units to spare starts 5 units in, a tight fit starts at the gap
        // start, and a gap that is too short gives -1. For example, length 30 and gap 10 to 50
        // give 15.
        if (gap >= piece.getLength()) {
            if (gap - piece.getLength() > 5.0) from += 5.0;
        } else from = -1.0;
        return from;
    }

    @Override
    public boolean handleSelection(PlanController controller, Project project, Level level,
                                   PlanCanvas canvas, Action[] carriedReading) {
        Shape shape = piece.getShape();
        double gap = findGap(shape);
        if (gap >= 0) return placeNearby(gap, shape, controller, project, level, canvas);

        Room edges;
        // An edge's room comes from its plan and a wall's from its parent; other shapes skip the
        // room search.
        if (shape instanceof Wall2) edges = ((Wall2) shape).getPlan();
        else if (shape instanceof Wall) edges = ((Wall) shape).getParent();
        else edges = null;
        if (edges != null) {
            // The connector's own shape was already searched, so it is skipped.
            for (Wall2 edge : edges.edges) {
                if (edge == shape) continue;
                gap = findGap(edge);
                if (gap >= 0) return placeNearby(gap, edge, controller, project, level, canvas);
            }
            for (Wall pillar : edges.pillars) {
                if (pillar == shape) continue;
                gap = findGap(pillar);
                if (gap >= 0) return placeNearby(gap, pillar, controller, project, level, canvas);
            }
        }
        controller.showMessage(R.string.decalNoPlace, true);
        return true;
    }

    @Override public int getPriority() { return R.drawable.ic_devices_other; }
    @Override public int getLayer() { return 2131886205; }
}
