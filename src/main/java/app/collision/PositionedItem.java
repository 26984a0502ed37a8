/*
 * Contract for plan items that host furniture: position, rotation, height, fill extents, owning
 * layer and children, plus selection and attaching or detaching furniture.
 */
package app.collision;

import app.furniture.Furniture;
import app.label.PlanLayer;
import java.util.Collection;

/** Supports attaching furniture to objects. */
public interface PositionedItem {

  double getRotation();

  Collection getChildren();

  void select();

  double getX3();

  void addTo(Furniture furniture);

  double getY3();

  double getHeight();

  PlanLayer.Extents getFill();

  Level getLayer();

  void attachTo(Furniture furniture);

  void detach();

}
