/*
 * Gives objects an x and y position, and supplies PointReader, a set of strategies that each copy
 * x and y from one kind of point object into slots 0 and 1 of an array the caller provides. The
 * caller must choose the constant that matches the object's real type, because each constant casts
 * without checking and throws on a mismatch. The target array needs at least two slots.
 */
package app.collision;

import app.furniture.Furniture;
import app.geometry.PathPoint;
import app.math.ClipperUtils;

/** An object with a position. */
public interface Positioned {

  public double getX();

  public double getY();

  public enum PointReader {
    CORNER {
      @Override
      public void readInto(final Object o, final double[] p) {
        final WallJoint joint = (WallJoint) o;
        p[0] = joint.posX;
        p[1] = joint.posY;
      }
    },
    FLOAT {
      @Override
      public void readInto(final Object o, final double[] p) {
        // The float values widen to double without loss.
        final float[] pf = (float[]) o;
        p[0] = pf[0];
        p[1] = pf[1];
      }
    },
    DOUBLE {
      @Override
      public void readInto(final Object o, final double[] p) {
        final double[] pd = (double[]) o;
        p[0] = pd[0];
        p[1] = pd[1];
      }
    },
    VERTEX {
      @Override
      public void readInto(final Object o, final double[] p) {
        final Point point = ((Furniture.LayoutPoint) o).toPoint();
        p[0] = point.x;
        p[1] = point.y;
      }
    },
    /**
     * Hands the point and the target array to ClipperUtils.
     */
    LONG_POINT {
      @Override
      public void readInto(final Object o, final double[] p) {
        ClipperUtils.toDoubles((PathPoint.Point) o, p);
      }
    };

    public abstract void readInto(Object o, double[] p);

  }
}
