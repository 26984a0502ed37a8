/*
 * Holds a heat map marker's size and value, which are saved under the "size" and "value"
 * attributes, copied between markers and edited through two widgets. When applyProperties finds a
 * real change, and on every apply, each HeatMapPlaceholder among the level's attachments whose
 * bounds contain the marker's anchor is asked to refresh its heat map. createHelper records the
 * anchor before a move and sets moved, so the next apply also refreshes placeholders covering that
 * old spot and then clears the flag. The remaining queries return fixed values, such as no
 * rotation, mirroring or locking, and a single type.
 */
package app.furniture;

import annotation.IconType;
import annotation.Painter;
import app.shadow.Layer;
import app.collision.Level;
import app.collision.Point;
import app.collision.Project;
import app.collision.Selectable;
import app.form.Formula;
import app.form.PropertyType;
import app.form.Widget;
import app.math.MathUtil;
import app.tools.PlanController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Маркер тепловой карты с размером и значением */
public class HeatmapMarker extends Furniture {

  /**
   * Defaults until readProperties, copyFrom or a property edit replaces them. weight is
   * stored as a fraction and shown as a percentage: 0.7 appears as 70.
   */
  private double size = 200;
  private double weight = .7;

  /**
   * Anchor position saved by createHelper. apply reads it only while moved is true, so the old
   * spot is refreshed once per drag.
   */
  private double lastX, lastY;
  private boolean moved = false;

  //--------------------------------------------------------------------------

  HeatmapMarker(int id) {
    super(id);
  }

  //--------------------------------------------------------------------------

  public IconType getPointType(int index) {
    return IconType.HEATMAP_MARKER;
  }

  //--------------------------------------------------------------------------

  public boolean isLocked() {
    return false;
  }

  //--------------------------------------------------------------------------

  public boolean isMirrorable() {
    return false;
  }

  //--------------------------------------------------------------------------

  public double getMaxLength() {
    return 100010;
  }

  //--------------------------------------------------------------------------

  public double getMaxDepth() {
    return 100010;
  }

  //--------------------------------------------------------------------------

  public double getMaxWidth() {
    return 100009;
  }

  //--------------------------------------------------------------------------

  public double getBottom() {
    return 100009;
  }

  //--------------------------------------------------------------------------

  public double getTop() {
    return 100010;
  }

  //--------------------------------------------------------------------------

  public double getMinHeight() {
    return 1;
  }

  //--------------------------------------------------------------------------

  public double getMaxArea() {
    return 100010;
  }

  //--------------------------------------------------------------------------

  public double getScale() {
    return 1;
  }

  //--------------------------------------------------------------------------

  public boolean isRotatable() {
    return false;
  }

  //--------------------------------------------------------------------------

  public int getTypeCount() {
    return 1;
  }

  //--------------------------------------------------------------------------

  /**
   * A loaded marker takes its size and value through readProperties.
   */
  @Override
  protected void loadProperties(Map<String, String> attributes) {
    readProperties(attributes);
  }

  protected void readProperties(Map attributes) {
    // Both values are parsed without defaults or range checks. value is read as the stored
    // fraction that putAttributes writes, with no percentage conversion.
    size = MathUtil.parseDouble((String)attributes.get("size"));
    weight = MathUtil.parseDouble((String)attributes.get("value"));
  }

  //--------------------------------------------------------------------------

  protected void copyFrom(Furniture furniture) {
    // Copying from any other furniture type leaves size and weight unchanged.
    if (furniture instanceof HeatmapMarker) {
      HeatmapMarker idem = (HeatmapMarker)furniture;

      this.size = idem.size;
      this.weight = idem.weight;
    }
  }

  //--------------------------------------------------------------------------

  public boolean isMovable() {
    return false;
  }

  //--------------------------------------------------------------------------

  protected void layoutContent(Painter painter) {
    // Both segments run from the anchor (third setPoint argument 0.5) to the far end (1.0), with
    // the last argument at 0.5. They differ only in the boolean flag.
    addSegment(createAnchor(),
      setPoint(pointA, 0.0, 0.0, 1.0, 0.0, 0.0, .5),
      true, 0, null);

    addSegment(createAnchor(),
        setPoint(pointA, 0.0, 0.0, 1.0, 0.0, 0.0, .5),
        false, 0, null);
  }

  //--------------------------------------------------------------------------

  public void addProperties(ArrayList properties) {
    // Size is limited to 1..9999, the upper bound being 2000*5-1.
    properties.add(new Widget(PropertyType.LENGTH, "size", size, R.string.rad,
        new Formula.NumericRange(1, 2000*5-1)));

    // The widget shows weight*100 and limits that shown value to 0..100, i.e. 0..1 stored.
    // applyProperties divides by 100 again: 70 becomes 0.7.
    properties.add(new Widget(PropertyType.NUMBER, "value", weight*100, R.string.imp,
        new Formula.FormattedRange("#.#####", 0, 100)));
  }

  //--------------------------------------------------------------------------

  public void applyProperties(List values, Level level, PlanController controls) {
    Widget property;
    boolean changed = false;
    for (Object value : values) {
      property = ((Widget)value);

      if ("size".equals(property.title)) {
        double newValue = (Double)property.value;

        // changed is OR-ed over both widgets, so a real change in either one triggers the refresh
        // below. The fields are assigned even when they are unchanged.
        changed |= !MathUtil.isZero(newValue - size);

        size = newValue;

      } else if ("value".equals(property.title)) {
        double newValue = ((Double)property.value)/100.0;

        changed |= !MathUtil.isZero(newValue - weight);

        weight = newValue;
      }
    }

    if (changed) {
      Furniture furniture;
      // Placeholders are found by the anchor after the edit. One whose bounds don't contain that
      // point is not refreshed, however large the new size.
      Point point = createAnchor().toPoint();

      for (Object object : level.attachments.getItems()) {
        // Every attachment is cast to Furniture, so a non-Furniture item would throw
        // ClassCastException here.
        furniture = (Furniture)object;

        if (furniture instanceof HeatMapPlaceholder &&
            furniture.bounds.containsPoint(point)) {
          ((HeatMapPlaceholder)furniture).refreshHeatMap(level);
        }
      }
    }
  }

  //--------------------------------------------------------------------------

  protected void onWidthChanged(double lastHeight) {
    // Both overrides run the base depth handler and then the base width handler with the same
    // previous value, so a change to either dimension is handled as a change to both.
    super.onDepthChanged(lastHeight);
    super.onWidthChanged(lastHeight);
  }

  //--------------------------------------------------------------------------

  protected void onDepthChanged(double lastDepth) {
    super.onDepthChanged(lastDepth);
    super.onWidthChanged(lastDepth);
  }

  //--------------------------------------------------------------------------

  /** Обновляет тепловые карты под текущим и, после перемещения, под прежним положением */
  public void apply(Level level, Selectable.ActionType actionType) {
    Furniture furniture;
    Point point = createAnchor().toPoint();

    for (Object object : level.attachments.getItems()) {
      furniture = (Furniture)object;
      // && binds tighter than ||. The old spot lastX, lastY is tested only while moved is true,
      // and the current anchor is tested on every call. A placeholder matching both is refreshed
      // only once.
      if (furniture instanceof HeatMapPlaceholder &&
          (moved && furniture.bounds.contains(lastX, lastY) ||
              furniture.bounds.containsPoint(point))) {
        ((HeatMapPlaceholder)furniture).refreshHeatMap(level);
      }
    }

    // Cleared for any actionType, so a later apply with no new createHelper checks only the
    // current anchor.
    moved = false;
  }

  //--------------------------------------------------------------------------

  public void putAttributes(Map attributes) {
    super.putAttributes(attributes);
    attributes.put("size", MathUtil.formatDouble(size));
    // weight is written as the fraction (0.7, not 70), which is the form readProperties expects.
    attributes.put("value", MathUtil.formatDouble(weight));
  }

  //--------------------------------------------------------------------------

  public int getSortOrder(Project p) {
    return p.isReadOnly() ? 0 : 1;
  }

  //--------------------------------------------------------------------------

  @Override
  public Layer createHelper() {
    // запоминаем положение до перемещения
    Point point = createAnchor().toPoint();
    // Captured before super.createHelper so the position is the one from before the move.
    lastX = point.x;
    lastY = point.y;
    moved = true;

    return super.createHelper();
  }

  //--------------------------------------------------------------------------

  public Furniture.LayoutPoint createAnchor() {
    // The middle of the marker (0.5 on the position arguments). apply and applyProperties both
    // look up placeholders by this point, and createHelper records it as the old spot.
    return setPoint(labelPoint, 0.0, 0.0, 0.5, 0.0, 0.0, .5);
  }

  //--------------------------------------------------------------------------

  public double getSize() {
    return size;
  }

  //--------------------------------------------------------------------------

  public double getValue() {
    return weight;
  }

  //--------------------------------------------------------------------------

  public void setSizeAndValue(double size, double value) {
    // No change detection or heat map refresh happens here, unlike applyProperties.
    this.size = size;
    this.weight = value;
  }

  //--------------------------------------------------------------------------

  public void setSize(double size) {
    // Only size changes; weight stays as it is and no heat map is refreshed.
    this.size = size;
  }
}
