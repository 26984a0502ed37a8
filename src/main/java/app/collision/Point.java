/*
 * Holds a mutable position with x, y, optional z and w, a list and child Positioned items, and
 * exposes x and y through Positioned. The setters return the same object so calls can be chained.
 * translate and addScaled move x and y in place; addScaled moves them by a Vector2's unit
 * components times an amount. The two- and three-argument constructors leave children null.
 */
package app.collision;

import java.util.List;

public final class Point implements Positioned {
  public double x;
  public double y;
  public double z;
  public double w;
  public List list;
  public Positioned[] children;

  public Point(final double x, final double y) {
    this(x, y, 0.0);
  }

  public Point(final double x, final double y, final double z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public Point(final double x, final double y, final double z, final double w, final Positioned... children) {
    this.x = x;
    this.y = y;
    this.z = z;
    this.w = w;
    this.children = children;
  }

  public void translate(final double x, final double y) {
    this.x += x;
    this.y += y;
  }

  public void addScaled(final Vector2 delta, final double amount) {
    x += delta.unitX * amount;
    y += delta.unitY * amount;
  }

  public Point setXY(final double x, final double y) {
    this.x = x;
    this.y = y;
    return this;
  }

  public Point setXYZ(final double x, final double y, final double z) {
    this.x = x;
    this.y = y;
    this.z = z;
    return this;
  }

  public Point setChildren(final Positioned... children) {
    this.children = children;
    return this;
  }

  @Override
  public double getX() {
    return x;
  }

  @Override
  public double getY() {
    return y;
  }
}
