/*
 * Builds a figure-shaped piece as two lofted 3D surfaces and a flat plan drawing. buildGeometry
 * places closed outlines at set positions along the extrusion axis on the shared context.topStrip
 * builder and triangulates them with the top matrix. It then resets the same builder and makes a
 * second, strip-based loft that starts and ends in single points. layoutContent traces the plan
 * through the base class's point calls, and each run is closed by commitShapes. The other
 * overrides return fixed height limits and default sizes.
 */
package app.furniture;

import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;
import app.render.torus.SurfaceBuilder;
import annotation.Painter;

class FigureShape extends Furniture {

    FigureShape(int kind) {
        super(kind);
    }

    /**
     * Adds a six-vertex closed ring for a rectangle. It is inset by inset from both sides and
     * spans from -halfDepth + height + inset up to halfDepth - pullBack. After the corners, the
     * last two vertices retrace the upper edge back toward the start. For example, halfWidth 22.5,
     * halfDepth 13, height 10.4, inset 2 and pullBack 1.5 give x in ±20.5 and y from -0.6 to 11.5.
     */
    private void drawLowerBlock(double halfWidth, double halfDepth, double inset, double pullBack, double height, SurfaceBuilder.Contour outline) {
        outline.addVertex(halfWidth - inset, -halfDepth + height + inset, null);
        outline.addVertex(halfWidth - inset, halfDepth - pullBack, null);
        outline.addVertex(-halfWidth + inset, halfDepth - pullBack, null);
        outline.addVertex(-halfWidth + inset, -halfDepth + height + inset, null);
        outline.addVertex(-halfWidth + inset, halfDepth - pullBack, null);
        outline.addVertex(halfWidth - inset, halfDepth - pullBack, null);
        outline.closeRing();
    }

    /**
     * Adds a closed ring with a straight upper edge at halfDepth - slope and straight sides down
     * to -halfDepth + antennaHeight. Two addCurve segments end at (0, -halfDepth) and then at the
     * right side. The ±4 and ±5 control offsets are fixed units and do not scale with halfWidth.
     */
    private void drawSideArms(double halfWidth, double halfDepth, double slope, double antennaHeight, SurfaceBuilder.Contour outline) {
        outline.addVertex(halfWidth, halfDepth - slope, null);
        outline.addVertex(-halfWidth, halfDepth - slope, null);
        outline.addVertex(-halfWidth, -halfDepth + antennaHeight, null);
        outline.addCurve(-halfWidth + 4, -halfDepth + antennaHeight, -5, -halfDepth, 0, -halfDepth, 0.25, null);
        outline.addCurve(5, -halfDepth, halfWidth - 4, -halfDepth + antennaHeight, halfWidth, -halfDepth + antennaHeight, 0.25, null);
        outline.closeRing();
    }

    /**
     * Adds a 24-vertex closed ring tracing a frame open along its base. The outer edge runs from
     * base up to halfDepth. The inner cut-out is inset by inset from each side and ends pullBack
     * below the upper edge. Each corner is given as three points, one unit (or notch, at the base)
     * on either side, so every corner has short straight runs. The ring starts and closes at the
     * right base.
     */
    private void drawTopBlock(double halfWidth, double halfDepth, double inset, double pullBack, double height, SurfaceBuilder.Contour outline) {
        // The base step beside each leg edge; for example, inset 4 gives 0.8.
        double notch = inset * 0.2;
        double base = -halfDepth + height;
        outline.addVertex(halfWidth - notch, base, null);
        outline.addVertex(halfWidth, base, null);
        outline.addVertex(halfWidth, base + 1, null);
        outline.addVertex(halfWidth, halfDepth - 1, null);
        outline.addVertex(halfWidth, halfDepth, null);
        outline.addVertex(halfWidth - 1, halfDepth, null);
        outline.addVertex(-halfWidth + 1, halfDepth, null);
        outline.addVertex(-halfWidth, halfDepth, null);
        outline.addVertex(-halfWidth, halfDepth - 1, null);
        outline.addVertex(-halfWidth, base + 1, null);
        outline.addVertex(-halfWidth, base, null);
        outline.addVertex(-halfWidth + notch, base, null);
        outline.addVertex(-halfWidth + inset - notch, base, null);
        outline.addVertex(-halfWidth + inset, base, null);
        outline.addVertex(-halfWidth + inset, base + 1, null);
        outline.addVertex(-halfWidth + inset, halfDepth - pullBack - 1, null);
        outline.addVertex(-halfWidth + inset, halfDepth - pullBack, null);
        outline.addVertex(-halfWidth + inset + 1, halfDepth - pullBack, null);
        outline.addVertex(halfWidth - inset - 1, halfDepth - pullBack, null);
        outline.addVertex(halfWidth - inset, halfDepth - pullBack, null);
        outline.addVertex(halfWidth - inset, halfDepth - pullBack - 1, null);
        outline.addVertex(halfWidth - inset, base + 1, null);
        outline.addVertex(halfWidth - inset, base, null);
        outline.addVertex(halfWidth - inset + notch, base, null);
        outline.closeRing();
    }

    @Override
    public double computeBottom() {
        // These three values are constants and do not depend on the current size.
        return 37;
    }

    @Override
    public double computeTop() {
        return 100;
    }

    @Override
    public double getMinHeight() {
        return 30;
    }

    @Override
    public void buildGeometry(RenderContext context, MatrixStack stack, double extrusion) {
        stack.setBounds(context.topStrip);
        double halfWidth = offsetX / 2;
        double halfDepth = offsetY / 2;
        // The opening begins 40% of offsetY up. With offsetY 26, height is 10.4 and drawTopBlock's
        // base is -13 + 10.4 = -2.6.
        double height = offsetY * 0.4;
        drawLowerBlock(halfWidth, halfDepth, 2, 1.5, height, context.topStrip.addContour(-extrusion / 2, 0, 10));
        drawTopBlock(halfWidth - 1, halfDepth - 1, 2, 1, height, context.topStrip.addContour(-extrusion / 2 + 0.25, 10, 10));
        drawTopBlock(halfWidth, halfDepth, 4, 3, height, context.topStrip.addContour(-extrusion / 2 + 0.5, 10, 10));
        // Toward the +extrusion/2 end, height grows by 3 and then 4 and pullBack grows from 3 to
        // 9, which narrows the inner opening there.
        drawTopBlock(halfWidth, halfDepth, 4, 3, height + 3, context.topStrip.addContour(extrusion / 2 - 10, 10, 10));
        drawTopBlock(halfWidth, halfDepth, 4, 9, height + 3, context.topStrip.addContour(extrusion / 2 - 9, 10, 10));
        drawTopBlock(halfWidth, halfDepth, 4, 9, height + 4, context.topStrip.addContour(extrusion / 2 - 0.5, 10, 10));
        drawTopBlock(halfWidth - 1, halfDepth - 1, 2, 7, height + 4, context.topStrip.addContour(extrusion / 2 - 0.25, 10, 10));
        drawLowerBlock(halfWidth, halfDepth, 2, 4.5, height + 4, context.topStrip.addContour(extrusion / 2, 10, 10));
        context.topStrip.triangulate(stack.copyTop());

        // The builder is reset before reuse. The second surface takes point 0's index throughout
        // and is built as strips.
        context.topStrip.reset();
        context.topStrip.fillIndices(getPointIndex(0));
        context.topStrip.setUseStrips(true);
        // The widening by 1.5 is offset by the reductions below. With halfWidth 22.5, it becomes
        // 24, and the arm rings then use 20.5, 19 and 18.
        halfWidth += 1.5;
        SurfaceBuilder.Contour outline = context.topStrip.addContour(-extrusion / 2, 10, 10);
        // A one-vertex ring at (0, halfDepth/2) closes the start of this loft to a point, and the
        // matching ring at the end closes the other side.
        outline.addVertex(0, halfDepth / 2, null);
        // Ring positions run out to -extrusion/2 + 12 and then back to +6, so this loft folds back
        // instead of spanning the extrusion. The two rings at +12 with different sizes form a flat
        // step.
        outline = context.topStrip.addContour(-extrusion / 2 + 6, 10, 10);
        drawSideArms(halfWidth - 3.5, halfDepth, 0.5, height + 5, outline);
        outline = context.topStrip.addContour(-extrusion / 2 + 12, 10, 10);
        drawSideArms(halfWidth - 3.5, halfDepth, 0.5, height + 5, outline);
        outline = context.topStrip.addContour(-extrusion / 2 + 12, 10, 10);
        drawSideArms(halfWidth - 5, halfDepth - 2, 0.5, height + 5, outline);
        outline = context.topStrip.addContour(-extrusion / 2 + 8, 10, 10);
        drawSideArms(halfWidth - 5, halfDepth - 2, 0.5, height + 5, outline);
        outline = context.topStrip.addContour(-extrusion / 2 + 7, 10, 10);
        drawSideArms(halfWidth - 6, halfDepth - 3, 0.5, height + 5, outline);
        outline = context.topStrip.addContour(-extrusion / 2 + 6, 10, 10);
        outline.addVertex(0, halfDepth / 2, null);
        context.topStrip.triangulate(stack.copyTop());
    }

    @Override
    protected void layoutContent(Painter painter) {
        addMarkerPoint(setPoint(labelPoint, 0, 0, 0, 0, 0, 1), true);
        addPendingPoint(setPoint(labelPoint, 0, 0, 0, 0, 0, 0.4));
        addPendingPoint(setPoint(labelPoint, 4, 0, 0, 0, 0, 0.4));
        addPendingPoint(setPoint(labelPoint, 4, 0, 0, 3, 0, 0.4));
        // All three arguments are filled in one call expression, so labelPoint, pointA and pointB
        // are each overwritten, left to right, before setArcPoints runs.
        setArcPoints(setPoint(labelPoint, 8, 0, 0, 3, 0, 0.4), setPoint(pointA, -5, 0, 0.5, 0, 0, 0), setPoint(pointB, 0, 0, 0.5, 0, 0, 0));
        setArcPoints(setPoint(labelPoint, 5, 0, 0.5, 0, 0, 0), setPoint(pointA, -8, 0, 1, 3, 0, 0.4), setPoint(pointB, -4, 0, 1, 3, 0, 0.4));
        addPendingPoint(setPoint(labelPoint, -4, 0, 1, 0, 0, 0.4));
        addPendingPoint(setPoint(labelPoint, 0, 0, 1, 0, 0, 0.4));
        addPendingPoint(setPoint(labelPoint, 0, 0, 1, 0, 0, 1));
        commitShapes();

        addPoint(setPoint(labelPoint, 0, 0, 0, 0, 0, 1));
        addPendingPoint(setPoint(labelPoint, 0, 0, 0, 0, 0, 0.4));
        addPendingPoint(setPoint(labelPoint, 4, 0, 0, 0, 0, 0.4));
        addPendingPoint(setPoint(labelPoint, 4, 0, 0, 3, 0, 0.4));
        setArcPoints(setPoint(labelPoint, 8, 0, 0, 3, 0, 0.4), setPoint(pointA, -5, 0, 0.5, 0, 0, 0), setPoint(pointB, 0, 0, 0.5, 0, 0, 0));
        setArcPoints(setPoint(labelPoint, 5, 0, 0.5, 0, 0, 0), setPoint(pointA, -8, 0, 1, 3, 0, 0.4), setPoint(pointB, -4, 0, 1, 3, 0, 0.4));
        addPendingPoint(setPoint(labelPoint, -4, 0, 1, 0, 0, 0.4));
        addPendingPoint(setPoint(labelPoint, 0, 0, 1, 0, 0, 0.4));
        addPendingPoint(setPoint(labelPoint, 0, 0, 1, 0, 0, 1));
        commitShapes();

        addPoint(setPoint(labelPoint, 4, 0, 0, 3, 0, 0.4));
        addPendingPoint(setPoint(labelPoint, 4, 0, 0, -9, 0, 1));
        addPendingPoint(setPoint(labelPoint, -4, 0, 1, -9, 0, 1));
        addPendingPoint(setPoint(labelPoint, -4, 0, 1, 3, 0, 0.4));

        addPoint(setPoint(labelPoint, 4, 0, 0, 5, 0, 0.4));
        setArcPoints(setPoint(labelPoint, 10, 0, 0, 5, 0, 0.4), setPoint(pointA, -3, 0, 0.5, 2, 0, 0), setPoint(pointB, 0, 0, 0.5, 2, 0, 0));
        setArcPoints(setPoint(labelPoint, 3, 0, 0.5, 2, 0, 0), setPoint(pointA, -10, 0, 1, 5, 0, 0.4), setPoint(pointB, -4, 0, 1, 5, 0, 0.4));
    }

    @Override
    public double getDefaultWidth() {
        // The default size is 45 by 55 by 26, and the default offset is 25.
        return 45;
    }

    @Override
    public double getDefaultHeight() {
        return 55;
    }

    @Override
    public double getDefaultDepth() {
        return 26;
    }

    protected double getDefaultOffset() {
        return 25;
    }
}
