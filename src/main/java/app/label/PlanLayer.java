/*
 * Defines the contract for a plan layer: a style, an origin written into the caller's array, fill
 * extents, a list of StyledLabel items, level selection and clearing the selection. Extents
 * describes a box by its bounds, centre, rotation, size and area, and EMPTY is a shared instance
 * whose values are all zero.
 */
package app.label;

import app.action.Action;

import java.util.List;

public interface PlanLayer {
    /**
     * Interface fields are implicitly public static final, so EMPTY is a single shared, stateless
     * instance whose every getter returns 0.
     */
    Extents EMPTY = new Extents() {
        @Override
        public double getMinX() {
            return 0;
        }

        @Override
        public double getMinY() {
            return 0;
        }

        @Override
        public double getMaxX() {
            return 0;
        }

        @Override
        public double getMaxY() {
            return 0;
        }

        @Override
        public double getCenterX() {
            return 0;
        }

        @Override
        public double getCenterY() {
            return 0;
        }

        @Override
        public double getRotation() {
            return 0;
        }

        @Override
        public double getWidth() {
            return 0;
        }

        @Override
        public double getDepth() {
            return 0;
        }

        @Override
        public double getHeight2() {
            return 0;
        }

        @Override
        public double getArea() {
            return 0;
        }
    };

    Action getStyle();

    /**
     * Writes into the caller's array instead of returning one; the no-op layer in PlanUtils fills
     * indices 0 and 1, so callers pass at least two slots.
     */
    public void getOrigin(double[] origin);

    Extents getFill();

    List<StyledLabel> getItems();

    void setLevel(int levelNumber);

    void clearSelection();

    interface Extents {
        double getMinX();

        double getMinY();

        double getMaxX();

        double getMaxY();

        double getCenterX();

        double getCenterY();

        double getRotation();

        double getWidth();

        double getDepth();

        double getHeight2();

        double getArea();
    }
}
