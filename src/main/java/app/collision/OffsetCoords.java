/*
 * Works out, and caches, the two endpoints of a Wall2's line moved sideways by the wall's
 * thickness, and offers them as a RayTracer barrier. Each coordinate getter recomputes first while
 * the dirty flag is set, so invalidate must be called after the wall's ends or thickness change,
 * or stale points are returned. The barrier is never solid, is always open at the front, and is
 * open at the back only for some floor values.
 */
package app.collision;

import app.diagram.RayTracer;

/** Caches the coordinates of the wall line shifted sideways by the wall's thickness. */
public final class OffsetCoords implements RayTracer.Barrier {
  private double startX;
  private double endX;
  private double startY;
  private double endY;
  private boolean dirty = true;

  private final Wall2 wall;

  OffsetCoords(final Wall2 wall) {
    this.wall = wall;
  }

  private void computeOffset() {
    // Dividing the wall vector by length/thickness scales it to the thickness: a wall 100 long and
    // 10 thick gives a ratio of 10, so a vector of (100,0) becomes (10,0), and both ends move by
    // (0,-10), a quarter turn of that vector.
    final double lengthToCeiling = wall.getLength() / wall.getThickness();
    final double deltaX = (wall.end.posX - wall.start.posX) / lengthToCeiling;
    final double deltaY = (wall.end.posY - wall.start.posY) / lengthToCeiling;
    startX = wall.start.posX + deltaY;
    startY = wall.start.posY - deltaX;
    endX = wall.end.posX + deltaY;
    endY = wall.end.posY - deltaX;
    dirty = false;
  }

  @Override
  public double getX2() {
    if (dirty) computeOffset();
    return endX;
  }

  @Override
  public double getY1() {
    if (dirty) computeOffset();
    return startY;
  }

  public void invalidate() {
    dirty = true;
  }

  @Override
  public int getKind() {
    return 9;
  }

  @Override
  public double getX1() {
    if (dirty) computeOffset();
    return startX;
  }

  @Override
  public double getY2() {
    if (dirty) computeOffset();
    return endY;
  }

  @Override
  public boolean isFrontOpen(final int floor) {
    return true;
  }

  @Override
  public boolean isBackOpen(final int floor) {
    // The back is open only when bit value 2 is set in floor: 2 and 3 give true, 1 gives false.
    return (floor & 2) > 0;
  }

  @Override
  public boolean isSolid() {
    return false;
  }
}
