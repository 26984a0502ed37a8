/*
 * Packs a NamedPoint's length and area into a pair, or returns null when its name is blank.
 */
package app.collision;

import app.math.MathUtil;

public abstract class PointUtil {
  public static double[] toPoint(final NamedPoint level) {
    return MathUtil.isBlank(level.getName()) ? null : new double[]{level.getLength(), level.getArea()};
  }
}
