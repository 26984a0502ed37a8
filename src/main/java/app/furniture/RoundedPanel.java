/*
 * Describes a flippable panel whose width is fixed at 300 (the minimum and maximum are equal).
 * buildGeometry calls the static drawRoundedPanel with corner radius 10 and resolution 0.3.
 * drawRoundedPanel stacks rounded-rectangle contours on topStrip and triangulates them. When the
 * height is at most 200, it then resets the strip and adds a band inset by 2, drawn twice.
 * layoutContent draws the matching plan: the outer rectangle, an inner outline inset by 4, and a
 * bar.
 */
package app.furniture;

import annotation.Painter;
import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;
import app.render.torus.SurfaceBuilder;

public class RoundedPanel extends Furniture {
    public RoundedPanel(int i) {
        super(i);
    }

    /**
     * Builds the frame as stacked contours: the outer edge at bottom and top, a rim inset 4 at the
     * top and at innerY, a recess inset 5, then a cap. Each inset lowers the corner radii by the
     * same amount so corners stay concentric. Radius 10 gives 6 at inset 4, 5 at inset 5 and 8 at
     * inset 2.
     */
    public static void drawRoundedPanel(double width, double depth, RenderContext renderContext, MatrixStack matrixStack, double height, double radius, double thirdRadius, double resolution) {
        matrixStack.setBounds(renderContext.topStrip);
        SurfaceBuilder surfaceBuilder = renderContext.topStrip;
        double bottomY = -height / 2.0d;
        // A single centre cap point closes the base before the first ring.
        surfaceBuilder.addContour(bottomY, 0, 10).addCapPoint(0.0d, 0.0d, null);
        SurfaceBuilder.Contour contour = renderContext.topStrip.addContour(bottomY, 10, 20);
        double left = -(width / 2.0d);
        double front = -(depth / 2.0d);
        // thirdRadius is passed as the third corner argument; the other three corner arguments
        // take radius.
        contour.addRoundedRect(left, front, width, depth, radius, radius, thirdRadius, radius, 0.3d, 0.3d, resolution, 0.3d);
        contour.closeRing();
        double topY = height / 2.0d;
        SurfaceBuilder.Contour contour2 = renderContext.topStrip.addContour(topY, 20, 30);
        contour2.addRoundedRect(left, front, width, depth, radius, radius, thirdRadius, radius, 0.3d, 0.3d, resolution, 0.3d);
        contour2.closeRing();
        SurfaceBuilder.Contour contour3 = renderContext.topStrip.addContour(topY, 30, 30);
        double innerRadius = radius - 4.0d;
        contour3.addRoundedRect(left + 4.0d, front + 4.0d, width - 8.0d, depth - 8.0d, innerRadius, innerRadius, thirdRadius - 4.0d, innerRadius, 0.3d, 0.3d, resolution, 0.3d);
        contour3.closeRing();
        // For example, height 25 gives bottomY -12.5 and a recess floor at -2.5; a height of 20 or
        // less puts the floor at 0.
        double innerY = height > 20.0d ? bottomY + 10.0d : 0.0d;
        SurfaceBuilder.Contour contour4 = renderContext.topStrip.addContour(innerY, 30, 30);
        contour4.addRoundedRect(left + 4.0d, front + 4.0d, width - 8.0d, depth - 8.0d, innerRadius, innerRadius, thirdRadius - 4.0d, innerRadius, 0.3d, 0.3d, resolution, 0.3d);
        contour4.closeRing();
        SurfaceBuilder.Contour contour5 = renderContext.topStrip.addContour(innerY, 30, 30);
        double recessRadius = radius - 5.0d;
        contour5.addRoundedRect(left + 5.0d, front + 5.0d, width - 10.0d, depth - 10.0d, recessRadius, recessRadius, thirdRadius - 5.0d, recessRadius, 0.3d, 0.3d, resolution, 0.3d);
        contour5.closeRing();
        // A centre cap point closes the recess floor.
        renderContext.topStrip.addContour(innerY, 30, 30).addCapPoint(0.0d, 0.0d, null);
        renderContext.topStrip.triangulate(matrixStack.copyTop().alignTop(0.0d));
        // The strip is reset after the first triangulation, so the smooth flag and fill settings
        // apply only to the band that follows.
        renderContext.topStrip.reset();
        renderContext.topStrip.setSmooth(true);
        renderContext.topStrip.fillIndices(15790335);
        // For example, height 25 gives an overhang of 87.5, so band contours sit at -87.5 and 87.5
        // with corner radius 8. Above height 200 the band is skipped.
        double overhang = (200.0d - height) / 2.0d;
        if (overhang < 0.0d) {
            return;
        }
        SurfaceBuilder.Contour contour6 = renderContext.topStrip.addContour(-overhang, 0, 0);
        double edgeRadius = radius - 2.0d;
        contour6.addRoundedRect(left + 2.0d, front + 2.0d, width - 4.0d, depth - 4.0d, edgeRadius, edgeRadius, thirdRadius - 2.0d, edgeRadius, 0.3d, 0.3d, resolution, 0.3d);
        contour6.closeRing();
        SurfaceBuilder.Contour contour7 = renderContext.topStrip.addContour(overhang, 0, 0);
        contour7.addRoundedRect(left + 2.0d, front + 2.0d, width - 4.0d, depth - 4.0d, edgeRadius, edgeRadius, thirdRadius - 2.0d, edgeRadius, 0.3d, 0.3d, resolution, 0.3d);
        contour7.closeRing();
        renderContext.topStrip.triangulate(matrixStack.copyTop().alignBottom((-overhang) * 2.0d));
        renderContext.topStrip.setVisible(true);
        renderContext.topStrip.setInverted(true);
        // The band is triangulated a second time with the strip visible and inverted, so the
        // second copy uses the inverted setting.
        renderContext.topStrip.triangulate(matrixStack.copyTop().alignBottom((-overhang) * 2.0d));
    }

    @Override // app.furniture.Furniture
    public boolean isFlippable() {
        return true;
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
        drawRoundedPanel(getOffsetX(), getOffsetY(), renderContext, matrixStack, height, 10.0d, 10.0d, 0.3d);
    }

    @Override // app.furniture.Furniture
    protected void layoutContent(Painter furniturePainter) {
        // The outer rectangle is added twice with radius 10, first with the true flag and then
        // with false.
        addSymmetricRectangle(pointQ, pointP, pointO, pointN, 10.0d, true);
        addSymmetricRectangle(pointQ, pointP, pointO, pointN, 10.0d, false);
        commitShapes();
        setPoint(labelPoint, 4.0d, 0.0d, 0.0d, -4.0d, 0.0d, 1.0d);
        setPoint(pointA, -4.0d, 0.0d, 1.0d, -4.0d, 0.0d, 1.0d);
        setPoint(pointB, -4.0d, 0.0d, 1.0d, 4.0d, 0.0d, 0.0d);
        setPoint(pointC, 4.0d, 0.0d, 0.0d, 4.0d, 0.0d, 0.0d);
        addSymmetricRectangle(labelPoint, pointA, pointB, pointC, 6.0d, false);
        commitShapes();
        addBarAt(setPoint(labelPoint, 15.0d, 0.0d, 0.0d, 15.0d, 0.0d, 0.0d), 3.0d, false);
    }

    @Override // app.furniture.Furniture
    public double getMinWidth() {
        return 300.0d;
    }

    @Override // app.furniture.Furniture
    public double getMaxWidth() {
        return 300.0d;
    }

    @Override // app.furniture.Furniture
    public double getMinHeight() {
        return 60.0d;
    }

    @Override // app.furniture.Furniture
    public double getMinDepth() {
        return 60.0d;
    }
}
