/*
 * Walks the boundary of the filled region in a byte grid with marching squares over grid corners.
 * findStart finds the first filled cell in row-major order and hands its corner to traceFrom.
 * traceFrom follows corner masks until it returns to that corner and packs the moves into a
 * Contour. traceOutline turns the Contour's steps into a list of corner coordinates. Only the
 * region reached from that start is traced.
 */
package geometry.outline;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Traces the perimeter of a boolean array.
 */
public class PerimeterTracer {

    private final int width;
    private final int height;
    private final byte[] cells;

    /**
     * Create a tracer instance from a boolean array. Each byte in the array
     * will be considered TRUE if its value is nonzero. The length of the
     * supplied array must be at least as large as width*height.
     */
    public PerimeterTracer(int width, int height, byte[] cells) {
        this.width = width;
        this.height = height;
        this.cells = cells;
    }

    private boolean isFilled(int x, int y) {
        // Cell coordinates here are 1-based, and anything outside 1..width by 1..height reads as
        // empty, which gives the grid an empty border.
        if (x <= 0 || x > width || y <= 0 || y > height)
            return false;
        return cells[(y - 1) * width + (x - 1)] != 0;
    }

    // Bit mask of the filled cells around the grid corner (x, y).
    private int cornerMask(int x, int y) {
        // Bits 1 and 2 are the cells at x and x + 1 in row y, and bits 4 and 8 the same columns in
        // row y + 1.
        int mask = 0;
        if (isFilled(x, y))
            mask |= 1;
        if (isFilled(x + 1, y))
            mask |= 2;
        if (isFilled(x, y + 1))
            mask |= 4;
        if (isFilled(x + 1, y + 1))
            mask |= 8;
        return mask;
    }

    public List traceOutline() {
        Contour start = findStart();
        ArrayList<int[]> points = new ArrayList<>();

        // No filled cell gives an empty list.
        if (start == null) {
            return points;
        }

        // The Contour stored -y, so negating again restores the tracer's corner row.
        int[] pos = new int[] {start.getOriginX(), -start.getOriginY()};
        points.add(pos);

        Iterator iter = start.getStepList().iterator();
        while (iter.hasNext()) {
            Direction dir = (Direction)iter.next();

            int x = pos[0] + dir.dx;
            int y = pos[1] + dir.dy;
            pos = new int[] {x, y};
            points.add(pos);
        }

        // The walk ends at its start, so the last point repeats the first, and n steps yield n + 1
        // points.
        return points;
    }

    /**
     * Locate the first perimeter square starting from the top left.
     * Will return null if no such square exists.
     */
    public Contour findStart() {
        int total = width * height;
        for (int i = 0; i < total; i++) {
            // Zero-based x and y name the corner whose mask bit 8 is this cell. Every cell before
            // it in row-major order is empty, so the mask is exactly 8 and the trace opens with
            // Direction.S.
            if (cells[i] != 0) {
                int x = i % width;
                int y = i / width;
                return traceFrom(x, y);
            }
        }
        return null;
    }

    private static final String ERR_NOT_PERIMETER =
        "Supplied initial coordinates (%d, %d) do not lie on a perimeter.";

    public Contour traceFrom(int originX, int originY) {
        // Clamped to the corner range 0..width and 0..height.
        originX = originX < 0? 0 : (originX > width? width : originX);
        originY = originY < 0? 0 : (originY > height? height : originY);

        int mask = cornerMask(originX, originY);
        // A mask with all cells empty or all filled is not on the region's edge.
        if (mask == 0 || mask == 0xF) {
            throw new IllegalArgumentException(
                String.format(ERR_NOT_PERIMETER, originX, originY));
        }

        Direction incoming, outgoing;
        ArrayList<Direction> path = new ArrayList<>();
        int x = originX;
        int y = originY;
        outgoing = null;

        do {
            mask = cornerMask(x, y);
            incoming = outgoing;

            switch (mask) {
                case 0x1: outgoing = Direction.N; break;
                case 0x2: outgoing = Direction.E; break;
                case 0x3: outgoing = Direction.E; break;
                case 0x4: outgoing = Direction.W; break;
                case 0x5: outgoing = Direction.N; break;
                // Masks 6 and 9 are diagonal saddles, where the incoming direction picks which of
                // two exits to take.
                case 0x6: outgoing = (incoming == Direction.N? Direction.W : Direction.E); break;
                case 0x7: outgoing = Direction.E; break;
                case 0x8: outgoing = Direction.S; break;
                case 0x9: outgoing = (incoming == Direction.E? Direction.N : Direction.S); break;
                case 0xa: outgoing = Direction.S; break;
                case 0xb: outgoing = Direction.S; break;
                case 0xc: outgoing = Direction.W; break;
                case 0xd: outgoing = Direction.N; break;
                case 0xe: outgoing = Direction.W; break;
                default:  throw new IllegalStateException();
            }

            path.add(outgoing);
            x += outgoing.dx;
            y += outgoing.dy;

        } while (x != originX || y != originY);

        return new Contour(originX, -originY, path);
    }

}
