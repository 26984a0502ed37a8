/*
 * Describes a wall coat rack mounted between 168 and 190. Below a width of 4 it is drawn as one
 * block. Otherwise it is a row of evenly spaced, slightly tilted bars plus a rod along the full
 * width, drawn with capStrip. buildGeometry and layoutContent both seed Random with 42 and draw
 * one value per bar in the same order. As a result, bar i gets the same tilt angle in both, in
 * degrees in one and radians in the other. Any change to the bar count or to the draw order must
 * be made in both places.
 */
package app.furniture;

import java.util.Random;

import annotation.Painter;
import app.drawing.Resources2;
import app.math.MathUtil;
import app.render.torus.Material;
import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;

public class HangerStyle extends Furniture {
    public HangerStyle(int i) {
        super(i);
    }

    /**
     * Counts one bar per 10 units after the first 10, truncating the result and clamping it to at
     * least 1. For example, width 60 gives 5 bars, and width 15 gives 0, which is raised to 1.
     */
    private int countBars() {
        int count = (int) ((offsetX - 10.0d) / 10.0d);
        return count < 1 ? 1 : count;
    }

    private boolean isNarrow() {
        return offsetX < 4.0d;
    }

    @Override // app.furniture.Furniture
    public double computeBottom() {
        return 168.0d;
    }

    @Override // app.furniture.Furniture
    public double computeTop() {
        return 190.0d;
    }

    @Override // app.furniture.Furniture
    public double getDefaultDepth() {
        return 10.0d;
    }

    @Override // app.furniture.Furniture
    public double getMinValue() {
        return 40.0d;
    }

    @Override // app.furniture.Furniture
    public String getPointName(int i) {
        // Index 0 gets one name; every other index gets the second name.
        return Resources2.strings.getString(i == 0 ? 2131886453 : 2131886452);
    }

    @Override // app.furniture.Furniture
    public double getLength() {
        return offsetX;
    }

    /**
     * Part 1 (the rod) exists only in the wide layout, because the narrow branch never draws
     * capStrip.
     */
    public boolean isPartUsed(int i) {
        return i == 0 || !isNarrow();
    }

    @Override // app.furniture.Furniture
    public int getPointCount() {
        return 2;
    }

    @Override // app.furniture.Furniture
    public void buildGeometry(RenderContext renderContext, MatrixStack matrixStack, double height) {
        Material material = Resources2.materials.get("CoatHanger");
        matrixStack.setBounds(renderContext.lidStrip);
        renderContext.lidStrip.setProfile(material);
        renderContext.lidStrip.setIndex(getPointIndex(0), 0);
        if (isNarrow()) {
            renderContext.lidStrip.setWidth(offsetX);
            renderContext.lidStrip.setDepth(offsetY);
            renderContext.lidStrip.setHeight(height);
            renderContext.lidStrip.draw(matrixStack.copyTop());
        } else {
            int barCount = countBars();
            // Bars sit at the centres of equal slots. For example, width 60 with 5 bars gives
            // spacing 12 and centres at 6, 18, 30, 42 and 54.
            double spacing = offsetX / barCount;
            double barX = spacing / 2.0d;
            // Fixed seed so the bars keep the same tilt on every redraw
            Random random = new Random(42);
            // Each bar is 0.5 wide, so alignLeft(barX - 0.25) centres it on barX.
            renderContext.lidStrip.setWidth(0.5d);
            renderContext.lidStrip.setDepth(offsetY);
            renderContext.lidStrip.setHeight(height);
            renderContext.lidStrip.setIndex(getPointIndex(0), 0);
            for (int i = 0; i < barCount; i++) {
                // The tilt is uniform in [-10, 10) degrees.
                double tilt = (random.nextDouble() - 0.5d) * 20.0d;
                renderContext.lidStrip.draw(matrixStack.copyTop().alignLeft(barX - 0.25d).rotateY(-tilt, 0.0d, 0.0d));
                barX += spacing;
            }
            matrixStack.setBounds(renderContext.capStrip);
            // The rod takes part index 1, its length is the full width offsetX, and it is rotated
            // 90 degrees about Z so that it lies across the bars.
            renderContext.capStrip.fillIndices(getPointIndex(1));
            renderContext.capStrip.setStartRadius(1.0d);
            renderContext.capStrip.setEndRadius(1.0d);
            renderContext.capStrip.setEdge(true, 0);
            renderContext.capStrip.setEdge(true, 1);
            renderContext.capStrip.setEdge(true, 2);
            renderContext.capStrip.setThickness(offsetX);
            renderContext.capStrip.draw(matrixStack.copyTop().rotateZ(90.0d, 0.0d, 0.0d).translate((0.450674137d * height) - 1.0d, 0.0d, 0.0d));
        }
    }

    @Override // app.furniture.Furniture
    protected void layoutContent(Painter furniturePainter) {
        if (isNarrow()) {
            addSymmetricRectangleAt(pointQ, pointP, pointO, pointN, 0.0d, true, 0);
            addSymmetricRectangle(pointQ, pointP, pointO, pointN, 0.0d, false);
            commitShapes();
            addPoint(setPoint(labelPoint, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.375d));
            addPendingPoint(setPoint(labelPoint, 0.0d, 0.0d, 1.0d, 0.0d, 0.0d, 0.375d));
            addPoint(setPoint(labelPoint, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.625d));
            addPendingPoint(setPoint(labelPoint, 0.0d, 0.0d, 1.0d, 0.0d, 0.0d, 0.625d));
            return;
        }
        // The part 1 outline spans the full width, between depths 1 and -1.
        setPoint(labelPoint, 0.0d, 0.0d, 0.0d, 1.0d, 0.0d, 0.5d);
        setPoint(pointA, 0.0d, 0.0d, 1.0d, 1.0d, 0.0d, 0.5d);
        setPoint(pointB, 0.0d, 0.0d, 1.0d, -1.0d, 0.0d, 0.5d);
        setPoint(pointC, 0.0d, 0.0d, 0.0d, -1.0d, 0.0d, 0.5d);
        addSymmetricRectangleAt(labelPoint, pointA, pointB, pointC, 0.0d, true, 1);
        addSymmetricRectangle(labelPoint, pointA, pointB, pointC, 0.0d, false);
        commitShapes();
        int barCount = countBars();
        double spacing = offsetX / barCount;
        double barX = spacing / 2.0d;
        // This gives the same [-10, 10) degree range as buildGeometry, expressed in radians for
        // sin and cos.
        double maxTilt = Math.toRadians(20.0d);
        Random random = new Random(42);
        double halfDepth = offsetY / 2.0d;
        // The inner lines sit at a quarter of the outer half depth.
        double innerHalfDepth = 0.25d * halfDepth;
        for (int i = 0; i < barCount; i++) {
            double tilt = (random.nextDouble() - 0.5d) * maxTilt;
            double sin = Math.sin(tilt);
            double cos = Math.cos(tilt);
            // outerStart and outerEnd are two rotated corner offsets. The other two corners are
            // their negations, so each quad is centred on barX.
            double[] outerStart = MathUtil.rotateVector(0, -0.25d, halfDepth, sin, cos);
            double[] outerEnd = MathUtil.rotateVector(1, 0.25d, halfDepth, sin, cos);
            setPoint(labelPoint, barX + outerStart[0], 0.0d, 0.0d, outerStart[1], 0.0d, 0.5d);
            setPoint(pointA, barX + outerEnd[0], 0.0d, 0.0d, outerEnd[1], 0.0d, 0.5d);
            setPoint(pointB, barX - outerStart[0], 0.0d, 0.0d, -outerStart[1], 0.0d, 0.5d);
            setPoint(pointC, barX - outerEnd[0], 0.0d, 0.0d, -outerEnd[1], 0.0d, 0.5d);
            // Each bar gets two committed outlines, the first marked with part 0 and the second
            // plain, followed by two inner lines at reduced depth.
            addMarkerPointIndexed(labelPoint, true, 0);
            addPendingPoint(pointA);
            addPendingPoint(pointB);
            addPendingPoint(pointC);
            commitShapes();
            addPoint(labelPoint);
            addPendingPoint(pointA);
            addPendingPoint(pointB);
            addPendingPoint(pointC);
            commitShapes();
            double[] innerStart = MathUtil.rotateVector(0, -0.25d, innerHalfDepth, sin, cos);
            double[] innerEnd = MathUtil.rotateVector(1, 0.25d, innerHalfDepth, sin, cos);
            addPoint(setPoint(labelPoint, barX + innerStart[0], 0.0d, 0.0d, innerStart[1], 0.0d, 0.5d));
            addPendingPoint(setPoint(labelPoint, barX + innerEnd[0], 0.0d, 0.0d, innerEnd[1], 0.0d, 0.5d));
            addPoint(setPoint(labelPoint, barX - innerStart[0], 0.0d, 0.0d, -innerStart[1], 0.0d, 0.5d));
            addPendingPoint(setPoint(labelPoint, barX - innerEnd[0], 0.0d, 0.0d, -innerEnd[1], 0.0d, 0.5d));
            barX += spacing;
        }
    }

    @Override // app.furniture.Furniture
    public double getMinWidth() {
        return 60.0d;
    }

    @Override // app.furniture.Furniture
    public double getMaxWidth() {
        return 1000.0d;
    }

    @Override // app.furniture.Furniture
    public double getMinHeight() {
        return 15.0d;
    }

    @Override // app.furniture.Furniture
    public double getMinDepth() {
        return 0.1d;
    }
}
