/*
 * Builds a frame from strip boxes: four corner posts, a tilted piece with a copy at the opposite
 * side, three thin slats and a base board. Width and height are locked, since min equals max (95
 * and 30). buildGeometry clears strip edge flags before each group and sets each one back to true
 * after it. layoutContent draws two rectangles, each as a filled and an outline pass committed
 * together.
 */
package app.furniture;

import annotation.Painter;
import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;

public final class Frame extends Furniture {
    public Frame(int i) {
        super(i);
    }

    @Override
    public double getDefaultWidth() {
        return 0.0d;
    }

    @Override
    public double getDefaultHeight() {
        return 45.0d;
    }

    @Override
    public double getDefaultDepth() {
        return 20.0d;
    }

    public boolean isFlat() {
        return true;
    }

    @Override
    public void buildGeometry(RenderContext context, MatrixStack stack, double thickness) {
        // Four 3×3 corner posts, each 5 shorter than thickness, aligned to the top at every
        // corner.
        context.outerStrip.setWidth(3.0d);
        context.outerStrip.setDepth(3.0d);
        context.outerStrip.setHeight(thickness - 5.0d);
        // Edge 4 stays off for the posts and is switched back on before the tilted pieces.
        context.outerStrip.setEdge(false, 4);
        context.outerStrip.render(stack.copyTop().alignTop(0.0d).alignLeft(0.0d).alignFar(0.0d));
        context.outerStrip.render(stack.copyTop().alignTop(0.0d).alignRight(0.0d).alignFar(0.0d));
        context.outerStrip.render(stack.copyTop().alignTop(0.0d).alignLeft(0.0d).alignNear(0.0d));
        context.outerStrip.render(stack.copyTop().alignTop(0.0d).alignRight(0.0d).alignNear(0.0d));
        context.outerStrip.setEdge(true, 4);
        context.outerStrip.setEdge(false, 5);
        // A 50-high piece moved 51 below the bottom and tilted with rotateX at the left far
        // corner; its bounds are pushed so the copy can be shifted offsetX - 3 to the right.
        context.outerStrip.setHeight(50.0d);
        context.outerStrip.render(stack.copyTop().alignBottom(-51.0d).rotateX(5.0d, 25.0d, -1.5d).alignLeft(0.0d).alignFar(0.0d));
        stack.pushBounds(context.outerStrip);
        context.outerStrip.render(stack.copyTop().translate(getOffsetX() - 3.0d, 0.0d, 0.0d));
        // Three thin slats, 5 high and 0.5 deep, at bottom offsets 3, 13 and 23, each set past the
        // right edge by its own width.
        context.outerStrip.setDepth(0.5d);
        context.outerStrip.setHeight(5.0d);
        context.outerStrip.setWidth(getOffsetX() - 3.0d);
        context.outerStrip.setEdge(true, 5);
        context.outerStrip.setEdge(false, 2);
        context.outerStrip.setEdge(false, 3);
        context.outerStrip.render(stack.copyTop().alignBottom(3.0d).alignRight(-context.outerStrip.getExtentX()));
        context.outerStrip.render(stack.copyTop().alignBottom(13.0d).alignRight(-context.outerStrip.getExtentX()));
        context.outerStrip.render(stack.copyTop().alignBottom(23.0d).alignRight(-context.outerStrip.getExtentX()));
        context.outerStrip.setEdge(true, 2);
        context.outerStrip.setEdge(true, 3);
        // Drops the tilted piece's bounds before the base board, which spans the whole footprint,
        // 5 high at the bottom.
        stack.pop();
        context.outerStrip.setWidth(getOffsetX());
        context.outerStrip.setDepth(getOffsetY());
        context.outerStrip.setHeight(5.0d);
        context.outerStrip.render(stack.copyTop().alignBottom(0.0d));
    }

    @Override
    public double getMinWidth() {
        return 95.0d;
    }

    @Override
    public double getMaxWidth() {
        return 95.0d;
    }

    @Override
    public double getMinHeight() {
        return 30.0d;
    }

    @Override
    public double getMaxHeight() {
        return 30.0d;
    }

    @Override
    protected void layoutContent(Painter painter) {
        // The outer rectangle is added as a filled (true) and an outline (false) pass and
        // committed before the inner one starts.
        addRectangle(setPoint(this.labelPoint, 5.0d, 0.0d, 0.0d, -7.0d, 0.0d, 1.0d), 5.0d, setPoint(this.pointA, -5.0d, 0.0d, 1.0d, -7.0d, 0.0d, 1.0d), 5.0d, setPoint(this.pointB, -5.0d, 0.0d, 1.0d, 0.0d, 0.0d, 0.0d), 0.0d, setPoint(this.pointC, 5.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d), 0.0d, true);
        addRectangle(setPoint(this.labelPoint, 5.0d, 0.0d, 0.0d, -7.0d, 0.0d, 1.0d), 5.0d, setPoint(this.pointA, -5.0d, 0.0d, 1.0d, -7.0d, 0.0d, 1.0d), 5.0d, setPoint(this.pointB, -5.0d, 0.0d, 1.0d, 0.0d, 0.0d, 0.0d), 0.0d, setPoint(this.pointC, 5.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d), 0.0d, false);
        commitShapes();
        addRectangle(this.pointQ, 5.0d, this.pointP, 5.0d, setPoint(this.labelPoint, 0.0d, 0.0d, 1.0d, -6.0d, 0.0d, 1.0d), 1.0d, setPoint(this.pointA, 0.0d, 0.0d, 0.0d, -6.0d, 0.0d, 1.0d), 1.0d, true);
        addRectangle(this.pointQ, 5.0d, this.pointP, 5.0d, setPoint(this.labelPoint, 0.0d, 0.0d, 1.0d, -6.0d, 0.0d, 1.0d), 1.0d, setPoint(this.pointA, 0.0d, 0.0d, 0.0d, -6.0d, 0.0d, 1.0d), 1.0d, false);
        commitShapes();
    }
}
