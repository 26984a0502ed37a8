/*
 * Holds a walk on an integer grid as a start point plus a sequence of Direction steps. From these
 * it derives the end point and a length in which diagonal steps count less than straight ones.
 * Equality and hashing cover the start and the exact step sequence.
 */
package geometry.outline;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class Contour {

    public Contour(int originX, int originY, List list) {
        this(originX, originY, (Direction[])list.toArray(new Direction[list.size()]));
    }

    public Contour(int originX, int originY, Direction[] source) {
        this.originX = originX;
        this.originY = originY;
        this.steps = source.clone();
        this.stepList = Collections.unmodifiableList(Arrays.asList(source));

        // The origin parameters are reused as a running position, so after the loop they hold the
        // end of the walk.
        int diagonal = 0;
        Direction[] arr = this.steps;
        for (int i = 0; i < arr.length; i++) {
            Direction step = arr[i];
            originX += step.dx;
            originY += step.dy;

            if (step.dx != 0 && step.dy != 0) {
                diagonal++;
            }
        }

        this.endX = originX;
        this.endY = originY;
        // A straight step counts 1 and a diagonal one about 0.707; e.g. 3 straight plus 2 diagonal
        // steps give 5 − 2 × 0.293 ≈ 4.41.
        this.weightedLength = this.steps.length + DIAGONAL_PENALTY * diagonal;
    }

    public List getStepList() {
        return stepList;
    }

    public int getOriginX() {
        return originX;
    }

    public int getOriginY() {
        return originY;
    }

    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof Contour))
            return false;

        Contour other = (Contour)obj;
        if (this.originX != other.originX)
            return false;
        if (this.originY != other.originY)
            return false;
        if (this.endX != other.endX)
            return false;
        if (this.endY != other.endY)
            return false;
        if (!Arrays.equals(steps, other.steps))
            return false;
        return true;
    }

    /**
     * Uses only fields that equals compares, so equal contours hash alike.
     */
    public int hashCode() {
        int hash = originX;
        hash ^= 7 * originY;
        hash ^= Arrays.hashCode(steps);
        return hash;
    }

    public String toString() {
        return (new StringBuilder("X: ")).append(originX).append(", Y: ").append(originY).append(" ").append(Arrays.toString(steps)).toString();
    }

    /**
     * Correction that turns a diagonal step's weight of 1 into sqrt(2)/2.
     */
    private static final double DIAGONAL_PENALTY = (Math.sqrt(2D) / 2D) - 1D;
    private final int originX;
    private final int originY;
    private final int endX;
    private final int endY;
    private final double weightedLength;
    private final Direction steps[];
    private final List stepList;
}
