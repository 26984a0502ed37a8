/*
 * Per-index access to a sequence of points: type, name, closed flag, count and index mapping.
 */
package app.collision;

import annotation.IconType;

/** A sequence of points. */
public interface Polyline {

  public IconType getPointType(int idx);

  public void setPoint(int idx, int type);

  public String getPointName(int idx);

  int getPointCount();

  public int getPointIndex(int row);

  boolean isClosedAt(int idx);

}
