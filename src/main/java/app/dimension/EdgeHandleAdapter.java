package app.dimension;

import app.diagram.RayTracer;

/**
 * Adapts a {@link Dimension}'s endpoints to the {@link RayTracer.Barrier}
 * contract; it is open on both sides and never solid.
 */
public class EdgeHandleAdapter implements RayTracer.Barrier {

    /**
     * Endpoints are read on every call, so the barrier follows later changes to x0, y0, x1 and y1
     * without being rebuilt.
     */
    private final Dimension dimension;

    EdgeHandleAdapter(Dimension dimension) {
        this.dimension = dimension;
    }

    @Override
    public double getX1() {
        return dimension.x0;
    }

    @Override
    public double getX2() {
        return dimension.x1;
    }

    @Override
    public double getY1() {
        return dimension.y0;
    }

    @Override
    public double getY2() {
        return dimension.y1;
    }

    @Override
    public int getKind() {
        return 4;
    }

    /**
     * Returns true for every mask on both sides, and isSolid is false.
     */
    @Override
    public boolean isFrontOpen(int mask) {
        return true;
    }

    @Override
    public boolean isBackOpen(int mask) {
        return true;
    }

    @Override
    public boolean isSolid() {
        return false;
    }
}
