/*
 * Views offering a scale flag, origin, id and path access.
 */
package app.collision;

import java.util.List;

public interface Layer {
  boolean isScaled();

  double getX3();

  double getY3();

  List getPaths(boolean abs);

  void applyPaths(List paths, boolean abs);

  int getId();
}
