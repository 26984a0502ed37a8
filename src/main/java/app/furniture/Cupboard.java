/*
 * Draws a cupboard as a rounded panel whose inner size is the smaller of the two offsets minus 20;
 * the 3D build and the plan drawing both compute that same depth.
 */
package app.furniture;

import annotation.Painter;
import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;

public class Cupboard extends RoundedPanel {
    public Cupboard(int i) {
        super(i);
    }

    @Override
    public void buildGeometry(RenderContext context, MatrixStack stack, double thickness) {
        // Example: offsetX 80 and offsetY 60 give min 60 and depth 40; offsets below 20 make it
        // negative.
        RoundedPanel.drawRoundedPanel(getOffsetX(), getOffsetY(), context, stack, thickness, 6.0d, Math.min(this.offsetX, this.offsetY) - 20.0d, 0.1d);
    }

    @Override
    protected void layoutContent(Painter painter) {
        double depth = Math.min(this.offsetX, this.offsetY) - 20.0d;
        addRectangle(this.pointQ, 5.0d, this.pointP, depth, this.pointO, 5.0d, this.pointN, 5.0d, true);
        addRectangle(this.pointQ, 5.0d, this.pointP, depth, this.pointO, 5.0d, this.pointN, 5.0d, false);
        commitShapes();
        // The inner outline is built 4 units in from each corner and committed as its own shape
        // group.
        addRectangle(setPoint(this.labelPoint, 4.0d, 0.0d, 0.0d, -4.0d, 0.0d, 1.0d), 1.0d, setPoint(this.pointA, -4.0d, 0.0d, 1.0d, -4.0d, 0.0d, 1.0d), depth - 4.0d, setPoint(this.pointB, -4.0d, 0.0d, 1.0d, 4.0d, 0.0d, 0.0d), 1.0d, setPoint(this.pointC, 4.0d, 0.0d, 0.0d, 4.0d, 0.0d, 0.0d), 1.0d, false);
        commitShapes();
        addBarAt(setPoint(this.labelPoint, 15.0d, 0.0d, 0.0d, 15.0d, 0.0d, 0.0d), 3.0d, false);
    }

    public int getCount() {
        return 1;
    }
}
