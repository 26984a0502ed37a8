package geometry.outline;

/**
 * A step of a perimeter trace between grid corners; y grows downward, as cell rows do.
 */
public enum Direction {
    N(0, -1),
    E(1, 0),
    S(0, 1),
    W(-1, 0);

    public final int dx;
    public final int dy;

    Direction(int dx, int dy) {
        this.dx = dx;
        this.dy = dy;
    }
}
