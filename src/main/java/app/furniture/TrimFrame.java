/*
 * Describes a frame of fixed width 200, built like RoundedPanel but with outlines produced by
 * addCornerContour, which is driven by the first value in points. buildGeometry stacks the rim,
 * recess and cap contours on topStrip. When the height leaves room under 200, it then adds a band
 * drawn twice. layoutContent draws spokes with the same first two arguments as the first three
 * contours, plus the same bar as RoundedPanel.
 */
package app.furniture;

import annotation.Painter;
import app.math.ContourBase;
import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;
import app.render.torus.SurfaceBuilder;

class TrimFrame extends PointerShape {
    /**
     * The height is width minus 20, which gives 180 at the fixed width of 200.
     */
    protected double getHeight() {
        return offsetX - 20.0d;
    }

    @Override // app.furniture.Furniture
    public double getMinWidth() {
        return 200.0d;
    }

    @Override // app.furniture.Furniture
    public double getMaxWidth() {
        return 200.0d;
    }

    TrimFrame(int i) {
        super(i);
    }

    @Override // app.furniture.Furniture
    public double getMinHeight() {
        return 60.0d;
    }

    @Override // app.furniture.Furniture
    public double getMinDepth() {
        return 60.0d;
    }

    /**
     * A fixed value of 20, independent of the item's size.
     */
    @Override // app.furniture.PointerShape
    protected double halfHeight() {
        return 20.0d;
    }

    @Override // app.furniture.Furniture
    public double computeBottom() {
        return 0.0d;
    }

    @Override // app.furniture.Furniture
    public double computeTop() {
        return 25.0d;
    }

    @Override // app.furniture.Furniture
    public double getDefaultDepth() {
        return 8.0d;
    }

    @Override // app.furniture.Furniture
    public void buildGeometry(RenderContext renderContext, MatrixStack matrixStack, double height) {
        matrixStack.setBounds(renderContext.topStrip);
        double halfWidth = offsetX / 2.0d;
        double halfDepth = offsetY / 2.0d;
        // The same points value drives layoutContent, so the plan outline and the 3D contours
        // share one shape.
        double profileParam = points.get(0);
        SurfaceBuilder surfaceBuilder = renderContext.topStrip;
        double bottomY = -height / 2.0d;
        ContourBase bottomCap = surfaceBuilder.addContour(bottomY, 0, 10);
        // The cap points sit at a quarter of the half extents toward negative X and Y. For
        // example, offsetX 200 gives capX -25.
        double capX = (-halfWidth) / 4.0d;
        double capY = (-halfDepth) / 4.0d;
        bottomCap.addCapPoint(capX, capY, null);
        addCornerContour(renderContext.topStrip.addContour(bottomY, 10, 20), halfWidth, halfDepth, 0.0d, 5.0d, profileParam);
        double topY = height / 2.0d;
        addCornerContour(renderContext.topStrip.addContour(topY, 20, 30), halfWidth, halfDepth, 0.0d, 5.0d, profileParam);
        // The contours step through the argument pairs (0, 5), (4, 2), (5, 1) and (5.5, 0.5) from
        // rim to recess.
        addCornerContour(renderContext.topStrip.addContour(topY, 30, 30), halfWidth, halfDepth, 4.0d, 2.0d, profileParam);
        // The recess floor follows the same rule as RoundedPanel: 10 above the bottom when the
        // height exceeds 20, otherwise 0.
        double innerY = height > 20.0d ? bottomY + 10.0d : 0.0d;
        addCornerContour(renderContext.topStrip.addContour(innerY, 30, 30), halfWidth, halfDepth, 5.0d, 1.0d, profileParam);
        addCornerContour(renderContext.topStrip.addContour(innerY, 30, 30), halfWidth, halfDepth, 5.5d, 0.5d, profileParam);
        renderContext.topStrip.addContour(innerY, 30, 30).addCapPoint(capX, capY, null);
        renderContext.topStrip.triangulate(matrixStack.copyTop());
        renderContext.topStrip.reset();
        renderContext.topStrip.setSmooth(true);
        renderContext.topStrip.fillIndices(15790335);
        // For example, height 25 gives band contours at -87.5 and 87.5 with arguments (2, 3.5);
        // above height 200 the band is skipped.
        double overhang = (200.0d - height) / 2.0d;
        if (overhang < 0.0d) {
            return;
        }
        addCornerContour(renderContext.topStrip.addContour(-overhang, 0, 0), halfWidth, halfDepth, 2.0d, 3.5d, profileParam);
        addCornerContour(renderContext.topStrip.addContour(overhang, 0, 0), halfWidth, halfDepth, 2.0d, 3.5d, profileParam);
        renderContext.topStrip.triangulate(matrixStack.copyTop().alignBottom((-overhang) * 2.0d));
        renderContext.topStrip.setVisible(true);
        renderContext.topStrip.setInverted(true);
        renderContext.topStrip.triangulate(matrixStack.copyTop().alignBottom((-overhang) * 2.0d));
    }

    @Override // app.furniture.Furniture
    protected void layoutContent(Painter furniturePainter) {
        double profileParam = points.get(0);
        // The first two spokes use (0, 5), matching the two outer contours, with flags true and
        // false; the third spoke uses (4, 2).
        drawSpoke(0.0d, 5.0d, profileParam, true);
        drawSpoke(0.0d, 5.0d, profileParam, false);
        drawSpoke(4.0d, 2.0d, profileParam, false);
        setPoint(labelPoint, 15.0d, 0.0d, 0.0d, 15.0d, 0.0d, 0.0d);
        addBarAt(labelPoint, 3.0d, false);
    }
}
