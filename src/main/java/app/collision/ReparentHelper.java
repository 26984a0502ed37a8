/*
 * Moves a piece of furniture to a new parent while keeping its absolute position.
 */
package app.collision;

import app.furniture.Furniture;

public abstract class ReparentHelper {

  public static void reparent(final Furniture furniture, final PositionedItem nextParent) {
    final PositionedItem oldParent = furniture.getParent();
    // If the parent is the same, nothing is done; with no old parent the local position is kept as
    // it is.
    if (nextParent == oldParent) return;
    if (oldParent != null) {
      // Move to selected parent
      final double nextX = oldParent.getX3() + furniture.getX();
      final double nextY = oldParent.getY3() + furniture.getY();
      // Absolute position is the old parent's origin plus the local offset, and the new local
      // offset is that minus the new parent's origin: old parent at (10,0), local (5,5) and new
      // parent at (20,0) give (-5,5).
      furniture.setLocalPosition(nextX - nextParent.getX3(), nextY - nextParent.getY3());
    }
    furniture.setParent(nextParent);
  }

}
