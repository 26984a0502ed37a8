package app.furniture;

import annotation.Painter;

/**
 * Occupies only a 1-unit band, from 299 to 300, which matches computeExtent. Its plan is just the
 * corner rectangle.
 */
public class EmptyTable extends Furniture {

    public EmptyTable(int index) {
        super(index);
    }

    @Override
    public double computeBottom() {
        return 299;
    }

    @Override
    public double computeTop() {
        return 300;
    }

    @Override
    public double computeExtent() {
        return 1;
    }

    @Override
    public int getVariant() {
        return 0;
    }

    @Override
    protected void addShapes(Painter mirroredPainter) {
        addSymmetricRectangle(farLeftCorner, nearLeftCorner, nearRightCorner, farRightCorner, 0, false);
        commitShapes();
    }
}
