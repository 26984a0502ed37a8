/*
 * Describes an office monitor as a base plate, a stand and a screen, both as 3D geometry and as a
 * 2D outline. buildGeometry draws two boxes with the lidStrip of the render context. layoutContent
 * emits the outline through setPoint, addPoint, addPendingPoint and commitShapes. Both paths use
 * computeClearance and computeOffset, which derive the screen height and its lift from the span
 * between getMinValue and getMaxValue, so the 3D screen and its outline move together.
 */
package app.furniture;

import annotation.Painter;
import app.drawing.Resources2;
import app.render.torus.Material;
import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;

public class MonitorPanel extends Furniture {

    /**
     * Returns the lift as 0.1148 times how far span minus half the clearance stays below
     * 32.244163. With span 45 and clearance 35: (32.244163 - 27.5) * 0.1148 ≈ 0.545. Given the
     * result of computeClearance, span - clearance/2 never exceeds 32.244163, so the lift is never
     * negative and is exactly zero in the capped branch.
     */
    private double computeOffset(double clearance) {
      return (32.244163 - (getMaxValue() - getMinValue() - clearance / 2.0)) * 0.1148;
   }

   /**
    * Below a span of 37 the clearance is span minus 2, otherwise 35; it is enlarged when span -
    * clearance/2 would pass 32.244163. Span 20 gives 18. Span 45 gives 35, since 45 - 17.5 = 27.5.
    * Span 60 gives (60 - 32.244163) * 2 ≈ 55.51, for which span - clearance/2 equals 32.244163
    * exactly.
    */
   private double computeClearance() {
      double height = getMaxValue() - getMinValue();
      double clearance;
      if (37.0 > height) {
         clearance = height - 2.0;
      } else {
         clearance = 35.0;
      }

      return height - clearance / 2.0 > 32.244163 ? (height - 32.244163) * 2.0 : clearance;
   }

    public MonitorPanel(int id) {
        super(id);
    }

    @Override
    public double computeBottom() {
        return 75.0;
    }

    @Override
    public double computeTop() {
        return 120.0;
    }

    public double getOffsetLimit() {
        return 60.0;
    }

    @Override
    public double getDefaultDepth() {
        return 35.0;
    }

    @Override
    public void buildGeometry(RenderContext context, MatrixStack stack, double height) {
        Resources2.LayerRegistry registry = Resources2.materials;
        Material baseMaterial = registry.get("OfficeMonitorBase");
        Material screenMaterial = registry.get("OfficeMonitorScreen");
        // The strip's bounds come from the stack, and its modifiers are cleared before the base is
        // configured.
        stack.setBounds(context.lidStrip);
        context.lidStrip.clearModifiers();
        context.lidStrip.setProfile(baseMaterial);
        context.lidStrip.setUniformSize(this.getOffsetY());
        context.lidStrip.setIndex(this.getPointIndex(0), 1);
        context.lidStrip.draw(stack.copyTop().alignTop(0.0));
        // The screen reuses the same strip and replaces only its profile, width, depth and height,
        // so the other settings made for the base carry over.
        context.lidStrip.setProfile(screenMaterial);
        context.lidStrip.setWidth(this.getOffsetX());
        context.lidStrip.setDepth(10.5);
        double clearance = this.computeClearance();
        context.lidStrip.setHeight(clearance);
        context.lidStrip.setIndex(this.getPointIndex(0), 1);
        context.lidStrip.setIndex(this.getPointIndex(0), 2);
        // The screen is bottom-aligned and moved by computeOffset minus 2 on the third axis, using
        // the same clearance that set its height.
        context.lidStrip.draw(stack.copyTop().alignBottom(0.0).translate(0.0, 0.0, this.computeOffset(clearance) - 2.0));
    }

    @Override
    protected void layoutContent(Painter painter) {
        // Base
        setPoint(labelPoint, -10.5, 0.0, 0.5, 0.0, 0.0, 1.0);
        setPoint(pointA, 10.5, 0.0, 0.5, 0.0, 0.0, 1.0);
        setPoint(pointB, 10.5, 0.0, 0.5, 0.0, 0.0, 0.0);
        setPoint(pointC, -10.5, 0.0, 0.5, 0.0, 0.0, 0.0);
        this.addSymmetricRectangle(labelPoint, pointA, pointB, pointC, 0.0, true);
        this.addSymmetricRectangle(labelPoint, pointA, pointB, pointC, 0.0, false);
        this.commitShapes();
        // Legs
        addPoint(setPoint(labelPoint, -4.0, 0.0, 0.5, 0.0, 0.0, 0.0));
        addPendingPoint(setPoint(labelPoint, -4.0, 0.0, 0.5, 5.0, 0.0, 0.0));
        addPendingPoint(setPoint(labelPoint, 4.0, 0.0, 0.5, 5.0, 0.0, 0.0));
        addPendingPoint(setPoint(labelPoint, 4.0, 0.0, 0.5, 0.0, 0.0, 0.0));
        addPoint(setPoint(labelPoint, -4.0, 0.0, 0.5, 2.0, 0.0, 0.0));
        addPendingPoint(setPoint(labelPoint, 4.0, 0.0, 0.5, 2.0, 0.0, 0.0));
        // Screen
        double center = getOffsetY() / 2.0 + 0.5 + this.computeOffset(this.computeClearance());
        double top = center + 2.5;
        addMarkerPoint(setPoint(labelPoint, 0.0, 0.0, 0.0, top, 0.0, 0.0), true);
        addPendingPoint(setPoint(labelPoint, 0.0, 0.0, 1.0, top, 0.0, 0.0));
        double upper = center + 1.5;
        addPendingPoint(setPoint(pointA, 0.0, 0.0, 1.0, upper, 0.0, 0.0));
        double shoulder = center - 0.5;
        addPendingPoint(setPoint(labelPoint, -2.2, 0.0, 1.0, shoulder, 0.0, 0.0));
        double side = center - 2.3;
        addPendingPoint(setPoint(labelPoint, -8.0, 0.0, 1.0, side, 0.0, 0.0));
        double neck = center - 2.8;
        addPendingPoint(setPoint(pointB, 3.0, 0.0, 0.5, neck, 0.0, 0.0));
        double bottom = center - 5.5;
        addPendingPoint(setPoint(labelPoint, 3.0, 0.0, 0.5, bottom, 0.0, 0.0));
        addPendingPoint(setPoint(labelPoint, -3.0, 0.0, 0.5, bottom, 0.0, 0.0));
        addPendingPoint(setPoint(pointC, -3.0, 0.0, 0.5, neck, 0.0, 0.0));
        addPendingPoint(setPoint(labelPoint, 8.0, 0.0, 0.0, side, 0.0, 0.0));
        addPendingPoint(setPoint(labelPoint, 2.2, 0.0, 0.0, shoulder, 0.0, 0.0));
        addPendingPoint(setPoint(labelPoint, 0.0, 0.0, 0.0, upper, 0.0, 0.0));
        this.commitShapes();
        // The same twelve-point screen outline is emitted a second time, now opened with addPoint
        // instead of addMarkerPoint, and committed as its own shape.
        addPoint(setPoint(labelPoint, 0.0, 0.0, 0.0, top, 0.0, 0.0));
        addPendingPoint(setPoint(labelPoint, 0.0, 0.0, 1.0, top, 0.0, 0.0));
        addPendingPoint(setPoint(pointA, 0.0, 0.0, 1.0, upper, 0.0, 0.0));
        addPendingPoint(setPoint(labelPoint, -2.2, 0.0, 1.0, shoulder, 0.0, 0.0));
        addPendingPoint(setPoint(labelPoint, -8.0, 0.0, 1.0, side, 0.0, 0.0));
        addPendingPoint(setPoint(pointB, 3.0, 0.0, 0.5, neck, 0.0, 0.0));
        addPendingPoint(setPoint(labelPoint, 3.0, 0.0, 0.5, bottom, 0.0, 0.0));
        addPendingPoint(setPoint(labelPoint, -3.0, 0.0, 0.5, bottom, 0.0, 0.0));
        addPendingPoint(setPoint(pointC, -3.0, 0.0, 0.5, neck, 0.0, 0.0));
        addPendingPoint(setPoint(labelPoint, 8.0, 0.0, 0.0, side, 0.0, 0.0));
        addPendingPoint(setPoint(labelPoint, 2.2, 0.0, 0.0, shoulder, 0.0, 0.0));
        addPendingPoint(setPoint(labelPoint, 0.0, 0.0, 0.0, upper, 0.0, 0.0));
        this.commitShapes();
        // pointC, pointB, pointA and labelPoint still hold the last values set above. These two
        // pairs therefore join the two neck points and the two upper points of the outline.
        addPoint(pointC);
        addPendingPoint(pointB);
        addPoint(pointA);
        addPendingPoint(labelPoint);
    }

    @Override
    public double getPadding() {
        return 16.0;
    }

    @Override
    public void onWidthChanged(double size) {
        super.onWidthChanged(size);
        // reset runs after the superclass call, so it sees the new width already applied.
        this.reset();
    }

    protected double getSpacing() {
        return 16.0;
    }

    protected double getMargin() {
        return 30.0;
    }

}
