/*
 * Common geometry and state of a plan shape: size, origin, direction, angle, bounds, lock and
 * visibility, plus snapping, moving, refreshing and access to its connectors.
 */
package app.collision;

import app.math.ConnectorList;

/** Common properties of plan shapes. */
public interface Shape {
  double getWidth();

  double getDepth();

  void reset();

  Point getOrigin();

  boolean isClosed();

  String getNote();

  Vector2 getDirection();

  boolean isVisible();

  void refresh();

  double getMinX();

  double getThickness();

  double getAngle();

  Point snapTo(Point snappedPoint, boolean connectToWall);

  double getHeight();

  double getLength();

  void moveBy(double delta, Point remapOrigin);

  boolean isLocked();

  ConnectorList getChildren();
}
