/*
 * Lets the user rotate a room about the center of its bounding box by dragging, while keeping its
 * edges from crossing other walls. handleSelection must run first: it fixes the center, the start
 * angle and the protractor, and it looks for a lone north arrow. canStart draws the degree label
 * at the center, onDragStart switches the tool inactive, and each onDrag call computes a rotation
 * that avoids intersections, applies it, turns the north arrow by the same amount and updates the
 * label.
 */
package app.tools;

import java.text.DecimalFormat;
import app.collision.Level;
import app.collision.Point;
import app.collision.Project;
import app.collision.Room;
import app.collision.XmlNode;
import app.diagram.ElementBatch;
import app.dimension.Sentinel;
import app.drawing.GraphicsSurface;
import app.furniture.Furniture;
import app.furniture.ShapeView;
import app.math.MathUtil;
import app.action.Action;
import annotation.AppSettings;
import annotation.BoundingBox;
import annotation.Painter;
import annotation.PlanCanvas;
import annotation.TextLabel;
import annotation.ViewTransform;
import layout.PoseLayout;
import app.collision.Wall2;

/**
 * Rotates a room around its center by dragging, avoiding wall intersections, and turns the single north arrow along.
 */
public final class NorthArrowRotateTool extends DragAction {

    private final Room sheet;

    private final ElementBatch guide;

    /**
     * Starts true and is cleared by onDragStart, so isActive reports false once a drag has begun.
     */
    private boolean active = true;

    private final TextLabel label = new TextLabel(false);

    private final DecimalFormat degreeFormat = Project.LayoutMode.createFormat("#.#");

    private PoseLayout protractor;

    private double centerX;
    private double centerY;

    /**
     * Despite its name, this holds the angle of the first pointer position around the center,
     * which each drag angle is measured against.
     */
    private double radius;

    private ShapeView northArrow;

    /**
     * arrowAngle is the north arrow's angle at selection time; angle is the last rotation found
     * free of intersections and is the lower bound of the bisection.
     */
    private double arrowAngle;
    private double angle;

    public NorthArrowRotateTool(Room sheet, Point firstPoint) {
        super(firstPoint, firstPoint.x, firstPoint.y);
        this.sheet = sheet;
        guide = new ElementBatch(sheet.getLayer().building, sheet);
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public boolean handleSelection(PlanController controller, Project project, Level level, PlanCanvas canvas, Action[] actions) {
        BoundingBox bb = sheet.createEditor(null, null);
        centerX = bb.getCenterX();
        centerY = bb.getCenterY();
        protractor = new PoseLayout(sheet, project.isSnapEnabled());

        // The start point is measured from the center, so a drag angle equal to this value means
        // zero rotation.
        radius = MathUtil.angleOf(getStartX()-centerX, getStartY()-centerY);
        protractor.setOffset(centerX, centerY);

        // With a single room, remember the rotation of the north arrow if there is exactly one
        if (level.getRoomCount() == 1) {
            int found = 0;
            for (Furniture f : level.furniture.items) {
                if (f instanceof ShapeView) {
                    ShapeView sh = (ShapeView) f;
                    if ("general.northArrow".equals(sh.getCommand())) {
                        northArrow = sh;
                        found++;
                        if (found > 1)
                            break;
                    }
                }
            }
            // An arrow is kept only if exactly one was found; with none or several, northArrow is
            // null and onDrag leaves arrows alone. With more than one room the search is skipped
            // entirely.
            if (found == 1)
                arrowAngle = northArrow.getAngle();
            else
                northArrow = null;
        }
        label.setAnchor(AppSettings.defaultValue);
        // Returning false keeps the tool in place, so the drag that follows is still handled here.
        return false;
    }

    @Override
    public boolean canStart(GraphicsSurface canvas, ViewTransform view, Painter painter) {
        canvas.restore();

        // Half the text height is added to the y origin when the label is drawn at the screen
        // position of the center.
        double h = label.getTextHeight(canvas)*0.5;
        Point p = view.toScreenShared(centerX, centerY);
        canvas.clearCanvas();
        canvas.moveOrigin(p.x, p.y+h);
        label.draw(canvas, painter, 0);
        canvas.restore();
        return false;
    }

    @Override
    protected boolean onDragStart(PlanController controller, Project project, Level level, PlanCanvas canvas) {
        active = false;
        canvas.requestRedraw(true);
        return true;
    }

    @Override
    public void onDrag(Project project, Level level, PlanCanvas canvas, double worldX, double worldY) {
        // Released here and refreshed at the end of the drag step so the guide reflects only the
        // final rotation.
        guide.release();

        double dragAngle = MathUtil.angleOf(worldX - centerX, worldY - centerY);

        double delta = dragAngle - radius;

        if (project.isSnapEnabled()) {
            delta = protractor.snapAngle(delta);
        }

        boolean hasIntersections = false;

        // undo tracks the last angle that caused an intersection and is the upper bound of the
        // bisection.
        double undo = delta;

        // Bisect between the last angle without intersections and the last one with intersections
        for (int i=0; i<10; i++) {
            // Each pass applies a trial rotation, then checks every level wall against every room
            // edge, skipping identical walls.
            protractor.solveRotation(delta);
            outer:
            for (Wall2 w1 : (Iterable<Wall2>) level.encodeCoordinates()) {
                for (Wall2 w2 : sheet.edges) {
                    if (w2 != w1) {
                        hasIntersections = w1.intersects(w2);
                        if (hasIntersections)
                            break outer;
                    }
                }
            }
            if (hasIntersections) {
                undo = delta;
            } else {
                angle = delta;
                // If the full requested angle is clear on the first pass, it is used directly with
                // no bisection.
                if (i == 0)
                    break;
            }
            // Further passes move halfway between the last clear angle and the last blocked one,
            // at most ten times in all.
            delta = MathUtil.bisectAngle(angle, undo);
        }

        // Restore the last rotation without intersections
        if (hasIntersections)
            protractor.solveRotation(angle);

        // Signed rotation angle in radians
        delta = 2 * Math.PI - PoseLayout.normalizeAngle(angle);
        if (delta > Math.PI)
            delta -= 2 * Math.PI;

        Furniture f = northArrow;
        // The arrow turns by the same signed amount as the room, starting from its angle at
        // selection time.
        if (f != null)
            f.setAngle(arrowAngle-delta);

        label.setText(degreeFormat.format(Math.toDegrees(delta))+"\u00b0");

        // After the geometry changes, walls are updated through the level's filter, the guide is
        // rebuilt and listeners are notified before a light redraw.
        XmlNode.acceptVisitor(level.wallFilter);
        guide.refresh();
        level.notifyAfterChange(sheet, Sentinel.EMPTY);
        canvas.requestRedraw(false);
    }
}
