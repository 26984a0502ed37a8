/*
 * Describes a wall-mounted clock whose mounting band is fixed at 150 to 210 and which has three
 * parts: body, hour hand and minute hand. buildGeometry uses the shared lidStrip builder for all
 * three. It draws the body at the item's size, then draws each hand rotated by the time read from
 * the system clock at that moment. layoutContent traces the plan view: two committed copies of one
 * stepped eleven-point profile, then one rectangle for each hand. The part indices 0, 1 and 2 used
 * in setIndex and addSymmetricRectangleAt must stay in step with getPointCount and getPointName.
 */
package app.furniture;

import java.util.Date;

import annotation.Painter;
import app.drawing.Resources2;
import app.render.torus.Material;
import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;
import app.strings2.AppStrings;

public class ClockFace extends Furniture {
    public ClockFace(int i) {
        super(i);
    }

    /**
     * Loads the shared scratch points labelPoint, pointA, pointB and pointC with the corners of a
     * strip 0.08 tall, spanning startX to endX at height y. The callers pass these four points
     * straight to addSymmetricRectangle, so they must use them before any later setPoint call
     * overwrites them.
     */
    private void drawHands(double startX, double y, double endX) {
        setPoint(labelPoint, 0.0d, 0.0d, startX, 0.0d, 0.0d, y);
        setPoint(pointA, 0.0d, 0.0d, endX, 0.0d, 0.0d, y);
        setPoint(pointB, 0.0d, 0.0d, endX, 0.0d, 0.0d, y + 0.08d);
        setPoint(pointC, 0.0d, 0.0d, startX, 0.0d, 0.0d, y + 0.08d);
    }

    /**
     * The mounting range is constant and does not depend on the item's size.
     */
    @Override // app.furniture.Furniture
    public double computeBottom() {
        return 150.0d;
    }

    @Override // app.furniture.Furniture
    public double computeTop() {
        return 210.0d;
    }

    @Override // app.furniture.Furniture
    public double getDefaultDepth() {
        return 5.0d;
    }

    @Override // app.furniture.Furniture
    public String getPointName(int i) {
        if (i == 0) {
            return Resources2.strings.getString(2131886448);
        }
        if (i == 1) {
            return Resources2.strings.getString(2131886449);
        }
        if (i == 2) {
            return Resources2.strings.getString(2131886450);
        }
        throw new IllegalArgumentException();
    }

    @Override // app.furniture.Furniture
    public int getPointCount() {
        return 3;
    }

    @Override // app.furniture.Furniture
    public void buildGeometry(RenderContext renderContext, MatrixStack matrixStack, double height) {
        // lidStrip belongs to the shared render context, so it is bound and reset before this
        // item's profile and sizes are set.
        matrixStack.setBounds(renderContext.lidStrip);
        renderContext.lidStrip.reset();
        Resources2.LayerRegistry registry = Resources2.materials;
        Material bodyMaterial = registry.get(AppStrings.clockFaceName);
        Material hourMaterial = registry.get("ClockHour");
        Material minuteMaterial = registry.get("ClockMinute");
        renderContext.lidStrip.setProfile(bodyMaterial);
        renderContext.lidStrip.setWidth(getOffsetX());
        renderContext.lidStrip.setDepth(getOffsetY());
        renderContext.lidStrip.setHeight(height);
        renderContext.lidStrip.setIndex(getPointIndex(0), 0);
        renderContext.lidStrip.draw(matrixStack.copyTop());
        // Uses the smaller of height and width so the hands fit the face. For example, height 40
        // and width 30 give 30, which makes the hour hand 6.9 and the minute hand 12.
        double handScale = Math.min(height, getOffsetX());
        // The hands show the current time of day
        Date date = new Date();
        // Fractional minutes and hours let both hands move smoothly. At 3:30:30, minutes is 30.5
        // and hours is about 3.508, so the hour angle is about -105.3 degrees and the minute angle
        // is -183 degrees.
        double minutes = date.getMinutes() + (date.getSeconds() / 60.0d);
        double hours = date.getHours() + (minutes / 60.0d);
        renderContext.lidStrip.setProfile(hourMaterial);
        renderContext.lidStrip.setUniformSize(handScale * 0.23d);
        renderContext.lidStrip.setDepth(0.2d);
        renderContext.lidStrip.setIndex(getPointIndex(1), 0);
        // getThickness is read after setUniformSize, so it reflects the hour hand's size. The hand
        // is shifted up by 0.436 of that thickness and rotated about the same offset, so it turns
        // around that end.
        renderContext.lidStrip.draw(matrixStack.copyTop().alignFar(0.6d).translate(0.0d, renderContext.lidStrip.getThickness() * 0.436d, 0.0d).rotateZ(((-360.0d) * hours) / 12.0d, 0.0d, renderContext.lidStrip.getThickness() * 0.436d));
        renderContext.lidStrip.setProfile(minuteMaterial);
        renderContext.lidStrip.setUniformSize(0.4d * handScale);
        renderContext.lidStrip.setDepth(0.2d);
        renderContext.lidStrip.setIndex(getPointIndex(2), 0);
        // The minute hand uses the same pattern as the hour hand, with its own alignFar and pivot
        // fraction of 0.2.
        renderContext.lidStrip.draw(matrixStack.copyTop().alignFar(0.2d).translate(0.0d, renderContext.lidStrip.getThickness() * 0.2d, 0.0d).rotateZ(((-360.0d) * minutes) / 60.0d, 0.0d, renderContext.lidStrip.getThickness() * 0.2d));
    }

    @Override // app.furniture.Furniture
    protected void layoutContent(Painter furniturePainter) {
        // The first outline is opened with a marker point. The second pass repeats the same
        // profile without one.
        addMarkerPoint(pointN, true);
        addPendingPoint(pointO);
        addPendingPoint(setPoint(labelPoint, 0.0d, 0.0d, 1.0d, 0.0d, 0.0d, 0.2d));
        addPendingPoint(setPoint(labelPoint, 0.0d, 0.0d, 0.566d, 0.0d, 0.0d, 0.2d));
        addPendingPoint(setPoint(labelPoint, 0.0d, 0.0d, 0.561d, 0.0d, 0.0d, 0.44d));
        addPendingPoint(setPoint(labelPoint, 0.0d, 0.0d, 0.505d, 0.0d, 0.0d, 0.44d));
        addPendingPoint(setPoint(labelPoint, 0.0d, 0.0d, 0.505d, 0.0d, 0.0d, 1.0d));
        addPendingPoint(setPoint(labelPoint, 0.0d, 0.0d, 0.495d, 0.0d, 0.0d, 1.0d));
        addPendingPoint(setPoint(labelPoint, 0.0d, 0.0d, 0.495d, 0.0d, 0.0d, 0.44d));
        addPendingPoint(setPoint(labelPoint, 0.0d, 0.0d, 0.439d, 0.0d, 0.0d, 0.44d));
        addPendingPoint(setPoint(labelPoint, 0.0d, 0.0d, 0.434d, 0.0d, 0.0d, 0.2d));
        addPendingPoint(setPoint(labelPoint, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.2d));
        commitShapes();
        addPoint(pointN);
        addPendingPoint(pointO);
        addPendingPoint(setPoint(labelPoint, 0.0d, 0.0d, 1.0d, 0.0d, 0.0d, 0.2d));
        // This pass also stores three profile corners in pointA, pointC and pointB. Those corners
        // are reused just after the commit, before drawHands overwrites them.
        addPendingPoint(setPoint(pointA, 0.0d, 0.0d, 0.566d, 0.0d, 0.0d, 0.2d));
        addPendingPoint(setPoint(labelPoint, 0.0d, 0.0d, 0.561d, 0.0d, 0.0d, 0.44d));
        addPendingPoint(setPoint(pointC, 0.0d, 0.0d, 0.505d, 0.0d, 0.0d, 0.44d));
        addPendingPoint(setPoint(labelPoint, 0.0d, 0.0d, 0.505d, 0.0d, 0.0d, 1.0d));
        addPendingPoint(setPoint(labelPoint, 0.0d, 0.0d, 0.495d, 0.0d, 0.0d, 1.0d));
        addPendingPoint(setPoint(labelPoint, 0.0d, 0.0d, 0.495d, 0.0d, 0.0d, 0.44d));
        addPendingPoint(setPoint(labelPoint, 0.0d, 0.0d, 0.439d, 0.0d, 0.0d, 0.44d));
        addPendingPoint(setPoint(pointB, 0.0d, 0.0d, 0.434d, 0.0d, 0.0d, 0.2d));
        addPendingPoint(setPoint(labelPoint, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.2d));
        commitShapes();
        addPoint(pointA);
        addPendingPoint(pointB);
        addPoint(pointC);
        addPendingPoint(setPoint(labelPoint, 0.0d, 0.0d, 0.495d, 0.0d, 0.0d, 0.44d));
        // Draws the hour hand rectangle from 0.3 to 0.52 at height 0.56, tagged as part 1.
        drawHands(0.3d, 0.56d, 0.52d);
        addSymmetricRectangleAt(labelPoint, pointA, pointB, pointC, 0.0d, true, 1);
        addSymmetricRectangle(labelPoint, pointA, pointB, pointC, 0.0d, false);
        commitShapes();
        // Draws the minute hand rectangle, which is longer and sits higher, tagged as part 2.
        drawHands(0.4d, 0.75d, 0.8d);
        addSymmetricRectangleAt(labelPoint, pointA, pointB, pointC, 0.0d, true, 2);
        addSymmetricRectangle(labelPoint, pointA, pointB, pointC, 0.0d, false);
        commitShapes();
    }

    @Override // app.furniture.Furniture
    public double getMinWidth() {
        return 2.0d;
    }

    @Override // app.furniture.Furniture
    public double getMinHeight() {
        return 2.0d;
    }

    @Override // app.furniture.Furniture
    public double getMinDepth() {
        return 5.0d;
    }
}
