/*
 * Implements Selectable with no behaviour at all. It never accepts selection and returns null for
 * primitives, drawables and arrow renderers. It reports zero points, with point type NONE, no name
 * and index 0 for any handle. apply, collectPoints and setPoint do nothing.
 */
package app.collision;

import annotation.ArrowRenderer;
import annotation.IconType;
import annotation.ViewTransform;
import app.dimension.Dimension;
import app.util.DoubleList;
import java.util.List;

public class NullRenderer implements Selectable {
  @Override
  public boolean canSelect(Selectable selectable) {
    return false;
  }

  @Override
  public Dimension[] getPrimitives(Project context, Level layer) {
    return null;
  }

  @Override
  public void apply(Level layer, ActionType action) {
  }

  @Override
  public void collectPoints(Project context, Level layer, ViewTransform transform, DoubleList out) {
  }

  @Override
  public List getDrawables(Project context, Level layer, double alpha) {
    return null;
  }

  @Override
  public ArrowRenderer[] getArrowRenderers() {
    return null;
  }

  @Override
  public boolean isClosedAt(int handleIndex) {
    return false;
  }

  @Override
  public IconType getPointType(int handleIndex) {
    return IconType.NONE;
  }

  @Override
  public String getPointName(int handleIndex) {
    return null;
  }

  @Override
  public int getPointIndex(int handleIndex) {
    return 0;
  }

  @Override
  public int getPointCount() {
    return 0;
  }

  @Override
  public void setPoint(int handleIndex, int targetIndex) {
  }
}
