package app.furniture;

import app.collision.Connector;
import app.collision.Point;
import app.render.torus.DoorPainter;
import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;

/**
 * The plan symbol and 3D part of an opening (door, window, railing …) set in a wall. Its layout
 * frame runs along the opening: x from the opening's start to its end (the width), y across the
 * wall from the first face to the second (the depth), both taken from the connector's samples.
 * It is drawn with the wall and is not saved by itself; the connector is.
 */
public abstract class BaseSprite extends Furniture {
    protected final Connector connector;
    protected final Connector.EdgeSamples samples;

    protected BaseSprite(Connector connector, Connector.EdgeSamples samples) {
        super(0);
        this.connector = connector;
        this.samples = samples;
        place();
    }

    /**
     * Takes the frame from the samples: startPoints holds the opening's side on the host line
     * (x1,y1 its start, x2,y2 its end), endPoints the same two ends on the far face. x runs from
     * the start to the end (the width), y from the host line to the far face (the depth); where
     * the far face lies to the right of x, the frame is reversed in y to keep y = 0 on the host
     * line.
     */
    private void place() {
        if (this.samples == null || this.samples.startPoints == null || this.samples.endPoints == null) {
            return;
        }
        double[] s = this.samples.startPoints;
        double[] e = this.samples.endPoints;
        double ux = s[2] - s[0];
        double uy = s[3] - s[1];
        this.offsetX = Math.hypot(ux, uy);
        this.offsetY = Math.hypot(e[0] - s[0], e[1] - s[1]);
        this.rotation = Math.atan2(uy, ux);
        this.reversedY = ux * (e[1] - s[1]) - uy * (e[0] - s[0]) < 0.0d;
        // The centre of the quad between the two faces.
        this.position.x = (s[0] + s[2] + e[0] + e[2]) / 4.0d;
        this.position.y = (s[1] + s[3] + e[1] + e[3]) / 4.0d;
        refresh();
    }

    /**
     * Draws the opening's 3D part into the hole the painter measures and recesses.
     */
    public abstract void drawInto(RenderContext context, MatrixStack stack, DoorPainter painter);

    /**
     * The point the symbol offers for snapping and for the opening's label, or null.
     */
    protected abstract LayoutPoint getAnchorPoint();

    @Override
    public Point getPivot() {
        LayoutPoint anchorPoint = getAnchorPoint();
        if (anchorPoint == null) {
            return null;
        }
        Point p = anchorPoint.toPoint();
        return new Point(p.x, p.y);
    }

    /**
     * A corner of the symbol's footprint on the plan: the far end of the width when atEnd, the
     * second wall face when onBack.
     */
    public Point cornerAt(boolean atEnd, boolean onBack) {
        LayoutPoint corner = onBack ? (atEnd ? this.pointP : this.pointQ) : (atEnd ? this.pointO : this.pointN);
        Point p = corner.toPoint();
        return new Point(p.x, p.y);
    }

    /**
     * Clear width of the opening the symbol stands in.
     */
    public double getDoorWidth() {
        return getWidth();
    }

    /**
     * Openings are sized by their connector, not by the symbol's handles.
     */
    @Override
    public boolean isResizable() {
        return false;
    }
}
