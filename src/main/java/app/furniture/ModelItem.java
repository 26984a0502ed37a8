package app.furniture;

import annotation.Painter;
import app.form.Formula;
import app.form.PropertyType;
import app.form.Widget;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import app.collision.Configurable;
import app.collision.Level;
import app.tools.PlanController;
import app.tools.PreferenceStore;
import app.math.MathUtil;

public final class ModelItem extends Furniture implements Configurable {
  private final LayoutPoint frontSide = new LayoutPoint();

  /** Orientation of the model, stored as the "or" attribute. */
  private double orientation;

  /** Flag stored as the "la" attribute. */
  private boolean locked;

  /** When set, an underlay model is drawn fully transparent. */
  private boolean preview;

  /** The image shown, stored as the "url" attribute. */
  private String url;

  /**
   * Creates new ModelItem
   *
   */
  public ModelItem(int id) {
    super(id);
    // -1 until readAttributes or copyFrom sets the orientation.
    orientation = -1;
    // No ratio is kept until one is set (see onWidthChanged).
    scaleRatio = -1;
    newItem = true;
  }

  public boolean isSelectable() {
    return !isUnderlay();
  }

  @Override
  public boolean isExcluded() {
    return isUnderlay();
  }

  /**
   * The image a level keeps under its plan (see TextureFillTool) is its underlay.
   */
  public boolean isUnderlay() {
    Level level = getLevel();
    return level != null && level.attachments.item == this;
  }

  /** The underlay stays on the level: it moves into no room. */
  @Override
  public boolean isAnchored() {
    return !isUnderlay();
  }

  public boolean keepsAspectRatio() {
    return true;
  }

  @Override
  public double getBottom() {
    // An underlay spans 99999 to 100000, one unit in height.
    return isUnderlay() ? 99999 : super.getBottom();
  }

  @Override
  public double computeBottom() {
    return isUnderlay() ? 99999 : 95;
  }

  @Override
  public void selectOption(int n, PreferenceStore storage) {
    // n indexes ParamKind.TRANSPARENCY.values, which hold percentages, so 50 gives alpha 0.5.
    setOpacity(ParamKind.TRANSPARENCY.values[n] / 100f);
  }

  @Override
  public double computeTop() {
    return isUnderlay() ? 100000 : 100;
  }

  @Override
  public boolean isRotatable() {
    return isUnderlay() ? false : super.isRotatable();
  }

  public boolean isFlippable() {
    return isUnderlay() ? false : super.isFlippable();
  }

  @Override
  public double getMinWidth() {
    return 1;
  }

  @Override
  public double getMaxWidth() {
    return isUnderlay() ? 100000 : super.getMaxWidth();
  }

  @Override
  public double getMinHeight() {
    return 1;
  }

  @Override
  public double getMaxDepth() {
    return isUnderlay() ? 100000 : super.getMaxDepth();
  }

  @Override
  protected void loadProperties(Map attributes) {
    double tr = MathUtil.parseDouble((String) attributes.get("transparency"));
    // A transparency of 0 leaves the current alpha unchanged.
    if (tr != 0) {
      opacity = (float) tr;
    }

    // Only the exact string "1" sets these flags. putAttributes writes "1" or an empty string to
    // match.
    newItem = "1".equals(attributes.get("new"));
    locked = "1".equals(attributes.get("la"));
    orientation = MathUtil.parseDouble((String) attributes.get("or"));
    model3dUrl = (String) attributes.get("url3d");

  }

  @Override
  public double getTop() {
    return isUnderlay() ? 100000 : super.getTop();
  }

  public int getOutlineType() {
    return 0;
  }

  public float getAlpha() {
    if (isUnderlay() && preview) {
      return 0;
    }
    return opacity;
  }

  @Override
  protected void copyFrom(Furniture furnitures) {
    // Any other furniture type copies nothing here. preview and scaleRatio are never copied.
    if (furnitures instanceof ModelItem) {
      ModelItem origin = (ModelItem) furnitures;
      newItem = origin.newItem;
      locked = origin.locked;
      orientation = origin.orientation;
      model3dUrl = origin.model3dUrl;
      url = origin.url;
    }
  }

  @Override
  protected void layoutContent(Painter ctx) {
    // A texture with no image yet shows nothing.
    if (url != null)
    addLabel(setPoint(frontSide, 0, 0, 0.5, 0, 0, 0.5), url, isReversedX(), isReversedY());
  }

  @Override
  public void addProperties(ArrayList arrayList) {
    PropertyType fun = PropertyType.TEXT;
    arrayList.add(new Widget(fun, "url", url, 2131886704, new Formula.Identity()));
    arrayList.add(new Widget(fun, "url3d", model3dUrl, 2131886705, new Formula.Identity()));
    // Edited as a percentage from 0 to 90. applyProperties divides it by 100.
    arrayList.add(new Widget(PropertyType.NUMBER, "transparency", opacity * 100, 2131887178,
        Formula.FormattedRange.percent(0.0, 90.0)));
  }

  @Override
  public void applyProperties(List list, Level level, PlanController ctrl) {
    for (Object ob : list) {
      Widget attr = (Widget) ob;
      if ("url".equals(attr.title)) {
        setUrl((String) attr.value);
      } else if ("url3d".equals(attr.title)) {
        model3dUrl = (String) attr.value;
      } else if ("transparency".equals(attr.title)) {
        // The value must be a Double, or the cast throws.
        setOpacity((float) ((Double) attr.value / 100));
      }
    }
    // Any apply clears newItem, even when the list is empty.
    newItem = false;
  }

  @Override
  public int getSelectedOption() {
    // The cast truncates alpha * 100. A previewed underlay reports alpha 0, so it looks up 0.
    int descNum = MathUtil.indexOf(ParamKind.TRANSPARENCY.values, (int) (getAlpha() * 100));

    return descNum;
  }

  @Override
  protected void onWidthChanged(double m) {
    super.onWidthChanged(m);
    if (scaleRatio != -1) {
      // Calls the superclass directly, so the onDepthChanged override is not re-entered. Example:
      // with scaleRatio 0.5, a width of 200 gives a depth of 100.
      super.onDepthChanged(m * scaleRatio);
    }

  }

  @Override
  public int getTitleId() {
    return 2131887135;
  }

  @Override
  public String[] getOptionNames() {
    return isUnderlay() ? ParamKind.TRANSPARENCY.getLabels() : null;
  }

  @Override
  protected void onDepthChanged(double n) {
    super.onDepthChanged(n);
    if (scaleRatio != -1) {
      // Mirror of onWidthChanged: with scaleRatio 0.5, a depth of 100 gives a width of 200.
      super.onWidthChanged(n / scaleRatio);
    }
  }

  @Override
  public void putAttributes(Map map) {
    super.putAttributes(map);
    Map attributes = map;
    attributes.put("new", newItem ? "1" : "");
    attributes.put("la", locked ? "1" : "");
    attributes.put("or", String.valueOf(orientation));
    attributes.put("url3d", model3dUrl);
    // The image shown; Furniture.Type reads it back from the same key.
    attributes.put("texture", url);

  }

  public String getUrl() {
    return url;
  }

  /** Stores url for 3D model related to this image. */
  private String model3dUrl;

  /** Ratio kept between width and depth; -1 when none is kept. */
  private double scaleRatio;

  /** true until the item's properties are edited */
  private boolean newItem;

  /**
   * A texture is made from the image it shows.
   */
  @Override
  protected void loadSource(String url) {
    setUrl(url);
  }

  public void setUrl(String url) {
    // Invalidates only when the url actually changes.
    if (!MathUtil.textEquals(this.url, url)) {
      invalidate();
    }
    this.url = url;
  }

  public void setPreview(boolean preview) {
    this.preview = preview;
    invalidate();
  }
}
