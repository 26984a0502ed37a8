/*
 * Builds a sprite attached to a connector. drawInto renders it in 3D through a DoorPainter,
 * layoutContent gives its 2D outline, and collectSegments adds its footprint to a Contour. Sizes
 * across the item go through clampSize applied to getOffsetY. collectSegments uses isReversedX to
 * choose which end gets an extra block, then hands the work to addOutline.
 */
package app.furniture;

import app.collision.Connector;
import app.collision.Point;
import app.collision.Vector2;
import app.geometry.Contour;
import app.math.ClipperUtils;
import app.render.torus.DoorPainter;
import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;
import annotation.Painter;

public class SegmentPath extends BaseSprite {
    private final LayoutPoint pointOrigin = new LayoutPoint();

    public static double clampSize(double size) {
        // Sizes up to 5 shrink to 80 percent; larger sizes are capped at 5. So 4 gives 3.2, 5
        // gives 4 and 10 gives 5, which means the result jumps from 4 to 5 just above 5.
        return 5.0 >= size ? 0.8 * size : 5.0;
    }

    public SegmentPath(Connector door, Connector.EdgeSamples info) {
        super(door, info);
    }

    @Override
    public void drawInto(RenderContext context, MatrixStack stack, DoorPainter painter) {
        // push and pop bracket the drawing so the caller's stack is left as it was. The opening is
        // measured as the connector length less its frame width and less 1.
        stack.push();
        stack.setBounds(context.outerStrip);
        painter.measureOpening(offsetX, connector.getLength() - connector.getFrameWidth() - 1.0, 5.0, connector.side);
        // Mirrored connectors align right at 0; others shift by half of offsetX.
        context.outerStrip.render(stack.copyTop().alignRight(connector.mirrored ? 0.0 : -offsetX / 2.0).alignTop(0.5));
        painter.drawRecess(connector.side);
        painter.drawLatch(context, stack, 5.0, true, true);
        stack.pop();
    }

    public void collectSegments(Contour contour, Vector2 along, Vector2 across, double[] frontEdge, double[] backEdge, Point cursor) {
        double length = getOffsetX();
        // Only one end gets the extra block. The full length is passed as startLength when not
        // reversed and as endLength when reversed, and the other value is 0.
        this.addOutline(contour, along, across, frontEdge, backEdge, cursor, isReversedX() ? 0.0 : length, isReversedX() ? length : 0.0);
    }

    @Override
    protected void layoutContent(Painter painter) {
        // The rectangle spans 0.5 to 1.5 on the third argument and ±0.4 × clampSize on the fourth;
        // offsetY 10 gives ±2.
        double halfSize = 0.4 * clampSize(this.getOffsetY());
        addPoint(setPoint(labelPoint, 0.0, 0.0, 0.5, halfSize, 0.0, 0.0));
        addPendingPoint(setPoint(labelPoint, 0.0, 0.0, 1.5, halfSize, 0.0, 0.0));
        addPendingPoint(setPoint(labelPoint, 0.0, 0.0, 1.5, -halfSize, 0.0, 0.0));
        addPendingPoint(setPoint(labelPoint, 0.0, 0.0, 0.5, -halfSize, 0.0, 0.0));
        commitShapes();
    }

    @Override
    protected LayoutPoint getAnchorPoint() {
        // Writes into the pointOrigin field on every call rather than into a new point.
        return setPoint(pointOrigin, 0.0, 0.0, 1.5, 0.0, 0.0, 0.0);
    }

    void addOutline(Contour contour, Vector2 along, Vector2 across, double[] frontEdge, double[] backEdge, Point cursor, double startLength, double endLength) {
        // cursor is scratch state and is overwritten here. Both edge arrays are read as two x,y
        // pairs at indices 0 to 3. The back edge is traced from end to start, nudged 0.02 along
        // across.
        cursor.setXY(backEdge[2], backEdge[3]);
        cursor.addScaled(across, 0.02);
        contour.add(ClipperUtils.toPoint(cursor.x, cursor.y));
        cursor.setXY(backEdge[0], backEdge[1]);
        cursor.addScaled(across, 0.02);
        contour.add(ClipperUtils.toPoint(cursor.x, cursor.y));
        // The block is size = clampSize(offsetY) wide and centered by margin. offsetY 10 gives
        // size 5 and margin 2.5, so the start block spans 2.5 to 7.5 across from the front edge.
        double size = clampSize(this.getOffsetY());
        double margin = (this.getOffsetY() - size) / 2.0;
        if (startLength > 0.0) {
            cursor.setXY(frontEdge[0], frontEdge[1]);
            cursor.addScaled(across, margin + size);
            contour.add(ClipperUtils.toPoint(cursor.x, cursor.y));
            cursor.addScaled(along, startLength);
            contour.add(ClipperUtils.toPoint(cursor.x, cursor.y));
            cursor.addScaled(across, -size);
            contour.add(ClipperUtils.toPoint(cursor.x, cursor.y));
            cursor.addScaled(along, -startLength);
            contour.add(ClipperUtils.toPoint(cursor.x, cursor.y));
        }

        // The front edge is traced from start to end, nudged -0.02 across, opposite to the back
        // edge's nudge.
        cursor.setXY(frontEdge[0], frontEdge[1]);
        cursor.addScaled(across, -0.02);
        contour.add(ClipperUtils.toPoint(cursor.x, cursor.y));
        cursor.setXY(frontEdge[2], frontEdge[3]);
        cursor.addScaled(across, -0.02);
        contour.add(ClipperUtils.toPoint(cursor.x, cursor.y));
        // The end block starts from the front edge's end point. It moves margin across, back by
        // endLength, size across, then forward by endLength again.
        if (endLength > 0.0) {
            cursor.addScaled(across, margin);
            contour.add(ClipperUtils.toPoint(cursor.x, cursor.y));
            cursor.addScaled(along, -endLength);
            contour.add(ClipperUtils.toPoint(cursor.x, cursor.y));
            cursor.addScaled(across, size);
            contour.add(ClipperUtils.toPoint(cursor.x, cursor.y));
            cursor.addScaled(along, endLength);
            contour.add(ClipperUtils.toPoint(cursor.x, cursor.y));
        }

    }



}
