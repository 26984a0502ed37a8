package app.furniture;

import annotation.Painter;

/**
 * Occupies only a 1-unit band, from 299 to 300, which matches getMinHeight. Its plan is just the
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
    public double getMinHeight() {
        return 1;
    }

    @Override
    public int getPointCount() {
        return 0;
    }

    @Override
    protected void layoutContent(Painter mirroredPainter) {
        addSymmetricRectangle(pointN, pointQ, pointP, pointO, 0, false);
        commitShapes();
    }
}
