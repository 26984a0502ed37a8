/*
 * Models a text label placed on a plan layer. It stores the text, font size, colours, rotation,
 * lock flags and an optional handle offset, and saves and loads them as a flat string map. Its
 * position is relative to the parent layer's origin, so every drawing, hit-test and export method
 * first asks the parent for that origin and adds posX/posY. The Style enum decides how the box
 * around the text is painted, whether a handle exists and how many colour slots apply; the inner
 * Handle exposes that handle as a point of its own. Many methods share the tmpPoint scratch array,
 * so a result read from it must be copied before the next call that writes it.
 */
package app.label;

import app.action.Action;

import app.math.MathUtil;

import app.collision.Bounds;
import app.collision.Configurable;
import app.collision.Describable;
import app.collision.DimensionSettings;
import app.collision.Indexed;
import app.collision.Layer2;
import app.collision.Level;
import app.collision.NullRenderer;
import app.collision.Ordered;
import app.collision.Project;
import app.collision.Room;
import app.collision.Selectable;
import app.collision.XmlNode;

import app.tools.EditorTool;
import app.tools.PreferenceStore;
import app.tools.RotateAngleAction;

import app.constants5.Constants;

import app.dimension.Dimension;

import app.drawing.GraphicsSurface;
import app.drawing.Resources2;

import app.export.dxf.DxfWriter;

import app.furniture.Furniture;

import app.render.MarkerDrawer;

import app.util.DoubleList;

import annotation.AppSettings;
import annotation.ArrowRenderer;
import annotation.BoundingBox;
import annotation.IconType;
import annotation.Painter;
import annotation.TextLabel;
import annotation.ViewTransform;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StyledLabel extends XmlNode implements Selectable, Layer2, Configurable, Describable, DimensionSettings, Indexed, Ordered {
    /**
     * Holds the font size and the text colour; the colour is read and written as colour slot 0
     * through getPointIndex and setPoint.
     */
    private final TextLabel label;
    /**
     * Offset of the text anchor from the parent layer's origin; the absolute position is that
     * origin plus this offset.
     */
    private double posX;
    private double posY;
    private final RoomType text;
    /**
     * Layer that owns this label; it may be null, in which case drawing, hit-testing and point
     * collection return early or empty.
     */
    private PlanLayer parent;
    /**
     * At most one label per parent is primary: setPrimary clears the others, and copying into the
     * same layer or reparenting clears this flag.
     */
    private boolean primary;
    /**
     * Kept apart from lockMove and lockRotate; it is saved and restored and read through
     * isLabelLocked.
     */
    private boolean locked;
    private boolean lockMove;
    private boolean lockRotate;
    private Style style = Style.HANDLE;
    /**
     * Scratch buffer reused by many methods and returned directly by getOriginPoint,
     * getHandlePosition and fillBounds, so callers must copy the values before the next call
     * overwrites them.
     */
    private final double[] tmpPoint = new double[2];
    /**
     * Handle offset relative to the label position, not to the layer origin; it is only drawn and
     * hit when the style has usesHandles.
     */
    private double handleX;
    private double handleY;
    private double angle;
    private int frameColor;
    private int bgColor = 0xDDDDDD;
    private final RotatedBounds painter = new RotatedBounds(this);
    /**
     * Reused by getPaintData, so each call resets and returns this same object.
     */
    private final BoundingBox paintCache = new BoundingBox();
    private boolean fillEnabled;
    private int fillColor = 0xffffff;
    /**
     * Text alignment passed to label.draw and written as the DXF text order; getOrder and setOrder
     * expose it.
     */
    private int alignment;

 /**
  * Rebuilds a label from saved attributes using the keys putAttributes writes. A label whose
  * parent is a Level.LabelLayer is never loaded as locked, whatever the map says.
  */
 public StyledLabel(PlanLayer parent, Map<String, String> map, Bounds bounds) {
  super(XmlNode.parseId(map, bounds));
  this.parent = parent;
  text = new RoomType(RoomType.ItemKind.values());
  setText(map.get("text"));
  label = new TextLabel(true);
  label.setFontSize(MathUtil.parseInt(map.get("height")));
  label.setAnchor(MathUtil.parseColor(map.get("color")));
  posX = MathUtil.parseDouble(map.get("x"));
  posY = MathUtil.parseDouble(map.get("y"));
  handleX = MathUtil.parseDouble(map.get("hx"));
  handleY = MathUtil.parseDouble(map.get("hy"));
  // Unknown or missing style keys load as TRANSPARENT.
  style = Style.fromKey(map.get("bg"));
  primary = "1".equals(map.get("primary"));
  locked = !(parent instanceof Level.LabelLayer) && "1".equals(map.get("locked"));
  lockMove = "1".equals(map.get("lockMove"));
  lockRotate = "1".equals(map.get("lockRotate"));
  angle = RotateAngleAction.snapAngle(MathUtil.parseDouble(map.get("angle")));
  // Missing colours fall back to the field defaults, which matches putAttributes writing an empty
  // value for a frame colour of 0 and for the default background.
  frameColor = MathUtil.parseColor(map.get("frameColor"), 0);
  bgColor = MathUtil.parseColor(map.get("bgC"), bgColor);
  alignment = MathUtil.parseInt(map.get("tal"));
  fillEnabled = "1".equals(map.get("fiC"));
  fillColor = MathUtil.parseColor(map.get("fiCC"), 0xffffff);
 }

 /**
  * Copies a label into parent with a fresh id from bounds, taking over every appearance and lock
  * field.
  */
 public StyledLabel(PlanLayer parent, StyledLabel source, Project oldproject, Bounds bounds) {
  super(bounds.nextId());
  this.parent = parent;
  text = new RoomType(RoomType.ItemKind.values());
  label = new TextLabel(true);
  // The source style may rewrite the text: BC2E renumbers it to the next free suffix, while the
  // other styles keep it as it is.
  setText(source.style.decorateName(source.text.getText(), oldproject));
  label.setFontSize(source.label.getFontSize());
  label.setAnchor(source.label.getAnchor());
  posX = source.posX;
  posY = source.posY;
  handleX = source.handleX;
  handleY = source.handleY;
  style = source.style;
  // A copy into the same parent is never primary, so the original keeps the single primary flag; a
  // copy into another layer keeps the source's flag.
  primary = parent == source.parent ? false : source.primary;
  locked = source.locked;
  lockMove = source.lockMove;
  lockRotate = source.lockRotate;
  angle = source.angle;
  frameColor = source.frameColor;
  bgColor = source.bgColor;
  alignment = source.alignment;
  fillEnabled = source.fillEnabled;
  fillColor = source.fillColor;
 }

 /**
  * Converts the mouse point into label-local coordinates and lets the painter test it against the
  * measured box with tolerance thr; a detached or unmeasured label never hits.
  */
 public boolean hitTest(double mx, double my, double thr) {
  if (parent == null || !label.getSize(tmpPoint)) return false;
  // Width and height are copied out first because getOrigin overwrites tmpPoint on the next line.
  double bboxW = tmpPoint[0], bboxH = tmpPoint[1];
  parent.getOrigin(tmpPoint);
  return painter.contains(mx - tmpPoint[0] - posX, my - tmpPoint[1] - posY, bboxW, bboxH, thr);
 }

 /**
  * Creates a new label for placement. An id is drawn from Bounds.DEFAULT only when paint is set;
  * otherwise the id is 0. kind decides whether the text model gets the ItemKind values.
  */
 public StyledLabel(PlanLayer parent, boolean kind, boolean sized, boolean paint, PreferenceStore settings) {
  super(paint ? Bounds.DEFAULT.nextId() : 0);
  this.parent = parent;
  label = new TextLabel(sized);
  text = kind ? new RoomType(RoomType.ItemKind.values()) : new RoomType();
  if (settings == null) {
   label.setFontSize(20);
  } else {
   label.setFontSize(settings.getInt("defLabelFont", 20));
   // Slot 0 is the text colour and slot 1 the background colour, so the stored defaults go through
   // setPoint.
   setPoint(0, settings.getInt("defLabelColor", -1));
   setPoint(1, settings.getInt("defLabelBackground", 0xDDDDDD));
  }
 }

 /**
  * Distance from the label position to the rotate marker, using integer halving of the font size.
  * With font size 20 and threshold 5 it is 10 + 10 + 20 = 40. It is negated when a handle hangs
  * below the label (handleY > 0), so the marker sits on the other side.
  */
 private double handleOffset(double threshold) {
  double d = getIndex() / 2 + getHalfHeight() + threshold * 4;
  return style.usesHandles && handleY > 0 ? -d : d;
 }

 /**
  * Sets the resolved text, measures it if no size is cached yet, and pushes the rotated corners
  * into viewport.
  */
 public void drawAt(BoundingBox viewport, Project.LayoutMode lm, Level lvl) {
  label.setText(resolveText(lm, lvl));
  if (!label.getSize(tmpPoint)) label.measure(tmpPoint);
  double bboxW = tmpPoint[0], bboxH = tmpPoint[1];
  parent.getOrigin(tmpPoint);
  painter.drawCorners(tmpPoint[0] + posX, tmpPoint[1] + posY, bboxW, bboxH, viewport);
 }

 /**
  * Returns the bounds of the label, plus its handle for handle styles, in absolute coordinates. A
  * detached label yields an empty box and an unmeasured one yields null, which intersects treats
  * as overlapping.
  */
 public BoundingBox getPaintData(Project context) {
  paintCache.reset();
  if (parent == null) {
   return paintCache;
  }
  if (!label.getSize(tmpPoint)) return null;
  double bboxW = tmpPoint[0], bboxH = tmpPoint[1];
  parent.getOrigin(tmpPoint);
  if (style.usesHandles) {
   paintCache.include(handleX + tmpPoint[0] + posX, handleY + tmpPoint[1] + posY);
  }
  painter.drawCorners(tmpPoint[0] + posX, tmpPoint[1] + posY, bboxW, bboxH, paintCache);
  return paintCache;
 }

 /**
  * Paints the style's box and then the text at the label position. Every origin move and rotation
  * is undone in reverse order, so the surface ends as it started.
  */
 public void renderLabel(GraphicsSurface g, Painter colorProvider, Project.LayoutMode lm, Level lvl) {
  if (parent == null) {
   return;
  }
  label.setText(resolveText(lm, lvl));
  parent.getOrigin(tmpPoint);
  // The size comes from the surface here rather than from the cached size, so this works before
  // the label has been measured.
  double bboxW = label.getTextWidth(g), bboxH = label.getTextHeight(g), halfH = bboxH / 2;
  double ox = tmpPoint[0] + posX, oy = tmpPoint[1] + posY;
  g.moveOrigin(ox, oy);
  style.paint(g, bboxW, bboxH, this, colorProvider);
  g.setScale(angle);
  // The text is drawn half its height below the rotated origin.
  g.moveOrigin(0, halfH);
  label.draw(g, colorProvider, alignment);
  g.moveOrigin(0, -halfH);
  g.setScale(-angle);
  g.moveOrigin(-ox, -oy);
  // Keeps AppSettings.scale at the smallest text height rendered so far.
  if (bboxH < AppSettings.scale) {
   AppSettings.scale = bboxH;
  }
 }

 public void resetLayout() {
  label.clearImage();
 }

 public String resolveText(Project.LayoutMode lm, Level lvl) {
  return text.resolve(parent, lvl, lm);
 }

 /**
  * Lays out the text without a layout mode or level and returns the result in tmpPoint.
  */
 public double[] fillBounds(GraphicsSurface canvas) {
  label.setText(resolveText(null, null));
  label.layoutInto(canvas, tmpPoint);
  return tmpPoint;
 }

 /**
  * Palette for each colour slot, chosen by the style. Slots 0 and -1 and any unknown value map to
  * the text palette, matching getPointIndex.
  */
 @Override
 public IconType getPointType(int slot) {
  switch (slot) {
   case 1:
    return style.getFillPalette();
   case 2:
    return style.getStrokePalette();
   case 3:
    return IconType.FULL_PALETTE;
   case -1:
   case 0:
   default:
    return style.getPalette();
  }
 }

 /**
  * Absolute anchor position, returned in tmpPoint.
  */
 public double[] getOriginPoint() {
  parent.getOrigin(tmpPoint);
  tmpPoint[0] += posX;
  tmpPoint[1] += posY;
  return tmpPoint;
 }

 public double[] getHandlePosition() {
  parent.getOrigin(tmpPoint);
  tmpPoint[0] += posX + handleX;
  tmpPoint[1] += posY + handleY;
  return tmpPoint;
 }

 @Override
 public String getDescription() {
  return getText();
 }

 @Override
 public void setDescription(String s) {
  setText(s);
 }

 @Override
 public Action getState() {
  return null;
 }

 @Override
 public boolean isLocked() {
  return false;
 }

 public double getAngle() {
  return angle;
 }

 public void setAngle(double d) {
  angle = d;
 }

 /**
  * Moves the label to another layer while keeping its absolute position. The old absolute origin
  * is read through the old parent before parent is replaced. Passing null only detaches the label
  * and leaves posX/posY as they were.
  */
 public void setParent(PlanLayer newParent) {
  if (newParent == parent) return;
  parent.getItems().remove(this);
  if (newParent != null) {
   double[] orig = getOriginPoint();
   double ox = orig[0];
   double oy = orig[1];
   newParent.getOrigin(tmpPoint);
   posX = ox - tmpPoint[0];
   posY = oy - tmpPoint[1];
   primary = false;
   newParent.getItems().add(this);
   // A filled label passes its fill colour to the new layer through setLevel.
   if (fillEnabled) newParent.setLevel(fillColor);
  }
  parent = newParent;
 }

 public Action getOwnerBounds() {
  return parent.getStyle();
 }

 @Override
 public boolean canSelect(Selectable other) {
  return false;
 }

 /**
  * Tells whether a colour slot applies. Slot 0 always does, slot 3 only with fill enabled, and
  * slots 1 and 2 only below the style's maxCount. TRANSPARENT (1) allows neither, BC2E (2) only
  * slot 1, and FRAME and HANDLE (3) allow both.
  */
 @Override
 public boolean isClosedAt(int method) {
  if (method == 0) return true;
  if (method == 1 || method == 2) return method < style.maxCount;
  if (method == 3) return fillEnabled;
  return false;
 }

 @Override
 public int getPointIndex(int slot) {
  switch (slot) {
   case 1:
    return bgColor;
   case 2:
    return frameColor;
   case 3:
    return fillColor;
   case -1:
   case 0:
   default:
    return label.getAnchor();
  }
 }

 /**
  * Unknown slots are ignored here, whereas the getters map them to slot 0.
  */
 @Override
 public void setPoint(int slot, int c) {
  if (slot == 0) {
   label.setAnchor(c);
  } else if (slot == 2) {
   frameColor = c;
  } else if (slot == 1) {
   bgColor = c;
  } else if (slot == 3) {
   fillColor = c;
  }
 }

 @Override
 public int getOrder() {
  return alignment;
 }

 @Override
 public Layer2.LockState getStatus(int slot) {
  return null;
 }

 @Override
 public boolean isReady() {
  return true;
 }

 @Override
 public EditorTool newPainter(Layer2 d, int slot) {
  return null;
 }

 public double getX() {
  return posX;
 }

 public double getY() {
  return posY;
 }

 /**
  * Returns a new four-value array filled by the painter from the measured size, or null when the
  * label has not been measured.
  */
 public double[] getCornerPoints() {
  if (!label.getSize(tmpPoint)) return null;
  double[] result = new double[4];
  painter.getCorners(result, tmpPoint[0], tmpPoint[1]);
  return result;
 }

 public void setPosition(double x, double y) {
  posX = x;
  posY = y;
 }

 @Override
 public Project.LayoutMode getItem(int v) {
  return null;
 }

 /**
  * Returns the editing markers: a rotate marker offset by handleOffset unless rotation is locked,
  * plus the handle marker when moving is allowed and the style has a handle.
  */
 @Override
 public List getDrawables(Project context, Level base, double threshold) {
  List<MarkerDrawer> result = new ArrayList();
  if (parent == null) return result;
  if (!lockRotate) {
   parent.getOrigin(tmpPoint);
   double cx = tmpPoint[0] + getX();
   double cy = tmpPoint[1] + getY();
   result.add(new MarkerDrawer(cx, cy + handleOffset(threshold), cx, cy));
  }
  if (!lockMove && style.usesHandles) {
   result.addAll(handle.getDrawables(context, base, threshold));
  }
  return result;
 }

 /**
  * Compares squared distances strictly. With threshold 5, a point 3 across and 4 down gives 25,
  * which is not below 25, so it misses.
  */
 public boolean hitsRotateHandle(double mx, double my, double threshold) {
  parent.getOrigin(tmpPoint);
  double dx = tmpPoint[0] + getX() - mx;
  double dy = tmpPoint[1] + getY() + handleOffset(threshold) - my;
  return dx * dx + dy * dy < threshold * threshold;
 }

 /**
  * Adds the rotated box corners, in absolute coordinates, to alsoMove.
  */
 @Override
 public void collectPoints(Project isSelectedLayer, Level base, ViewTransform level, DoubleList alsoMove) {
  if (parent == null || !label.getSize(tmpPoint)) return;
  double bboxW = tmpPoint[0], bboxH = tmpPoint[1];
  parent.getOrigin(tmpPoint);
  painter.addCorners(tmpPoint[0] + posX, tmpPoint[1] + posY, bboxW, bboxH, alsoMove);
 }

 @Override
 public void apply(Level started, Selectable.ActionType modifier) {
 }

 /**
  * The move lock; setMoveLocked sets it.
  */
 @Override
 public boolean isMoveLocked() {
  return lockMove;
 }

 public String getText() {
  return text.getText();
 }

 @Override
 public int getCount() {
  return 0;
 }

 /**
  * Integer half of the font size; 15 gives 7.
  */
 public int getHalfHeight() {
  return label.getFontSize() / 2;
 }

 @Override
 public Layer2.Handle openSession(Project doc, PreferenceStore settings, int type) {
  return null;
 }

 @Override
 public int getPointCount() {
  return 4;
 }

 @Override
 public boolean isSelected(int slot) {
  return false;
 }

 @Override
 public Dimension[] getPrimitives(Project context, Level base) {
  return null;
 }

 @Override
 public boolean isRotateLocked() {
  // The rotate lock; setRotateLocked sets it.
  return lockRotate;
 }

 /**
  * The font size doubles as the index value, and setIndex changes the font size.
  */
 @Override
 public int getIndex() {
  return label.getFontSize();
 }

 @Override
 public double getValue(int v) {
  return 0;
 }

 @Override
 public int getSlotCount() {
  return -1;
 }

 @Override
 public void setMoveLocked(boolean flag) {
  lockMove = flag;
 }

 public boolean isFillEnabled() {
  return fillEnabled;
 }

 public void setFillEnabled(boolean flag) {
  fillEnabled = flag;
 }

 @Override
 public void setIndex(int v) {
  label.setFontSize(v);
 }

 /**
  * Sets the font from the FONT_SIZE table and saves it as defLabelFont, the default that the
  * settings constructor reads for new labels.
  */
 @Override
 public void selectOption(int opt, PreferenceStore settings) {
  label.setFontSize(ParamKind.FONT_SIZE.values[opt]);
  settings.putInt("defLabelFont", ParamKind.FONT_SIZE.values[opt]);
 }

 @Override
 public int getTitleId() {
  return 0x7f12041e;
 }

 @Override
 public String[] getOptionNames() {
  return ParamKind.FONT_SIZE.getLabels();
 }

 @Override
 public int getSelectedOption() {
  // Reverse lookup of the current font size in the same table.
  return MathUtil.indexOf(ParamKind.FONT_SIZE.values, label.getFontSize());
 }

 public boolean isEmpty() {
  return MathUtil.isBlank(getText());
 }

 @Override
 public void setLocked(boolean flag) {
 }

 @Override
 public void setRotateLocked(boolean flag) {
  lockRotate = flag;
 }

 @Override
 public void setOrder(int order) {
  alignment = order;
 }

 public boolean isOnTextLayer() {
  return parent instanceof Room || parent instanceof Furniture;
 }

 public boolean isLabelLocked() {
  return locked;
 }

 public void setLabelLocked(boolean flag) {
  locked = flag;
 }

 public boolean isPrimary() {
  return primary;
 }

 // only one label of a layer can be the primary one
 public void setPrimary(boolean flag) {
  // Every item of the parent, including this one, is cleared first; the cast assumes the parent's
  // items are all StyledLabels. Each clearing call passes false, so it does not loop again.
  if (flag && parent != null) {
   for (StyledLabel item : (List<StyledLabel>) parent.getItems()) {
    item.setPrimary(false);
   }
  }
  primary = flag;
 }

 public void setText(String s) {
  text.setText(s);
 }

 /**
  * True only for a non-primary label in a Room or Furniture that holds more than one item.
  */
 public boolean hasSiblingLabels() {
  if (primary || parent == null || !(parent instanceof Room || parent instanceof Furniture))
   return false;
  return parent.getItems().size() > 1;
 }

 @Override
 public String getPointName(int option) {
  switch (option) {
   case 1:
    return Resources2.strings.getString(0x7f12042f);
   case 2:
    return Resources2.strings.getString(0x7f120430);
   case 3:
    return Resources2.strings.getString(0x7f120431);
   case 0:
   default:
    return Resources2.strings.getString(0x7f120432);
  }
 }

 /**
  * An unmeasured label makes own null, and the result is then true.
  */
 public boolean intersects(BoundingBox peer) {
  BoundingBox own = getPaintData(null);
  return own == null || own.intersects(peer);
 }

 @Override
 public ArrowRenderer[] getArrowRenderers() {
  return null;
 }

 /**
  * Writes the keys the map constructor reads. Flags are written as 1 or an empty string, and the
  * frame and background colours are left empty at their defaults.
  */
 @Override
 public void putAttributes(Map map) {
  map.put("name", "styledLabel");
  map.put("text", text.getText());
  map.put("height", MathUtil.formatInt(label.getFontSize()));
  map.put("color", MathUtil.formatColor(label.getAnchor()));
  map.put("x", MathUtil.formatDouble(posX));
  map.put("y", MathUtil.formatDouble(posY));
  map.put("hx", MathUtil.formatDouble(handleX));
  map.put("hy", MathUtil.formatDouble(handleY));
  map.put("bg", style.key);
  map.put("primary", primary ? "1" : "");
  map.put("locked", locked ? "1" : "");
  map.put("lockMove", lockMove ? "1" : "");
  map.put("lockRotate", lockRotate ? "1" : "");
  map.put("angle", MathUtil.formatDouble(angle));
  map.put("frameColor", frameColor == 0 ? "" : MathUtil.formatColor(frameColor));
  map.put("bgC", bgColor == 0xDDDDDD ? "" : MathUtil.formatColor(bgColor));
  map.put("tal", MathUtil.formatInt(alignment));
  map.put("fiC", fillEnabled ? "1" : "");
  map.put("fiCC", MathUtil.formatColor(fillColor));
 }

 @Override
 public void putChildren(Map into) {
 }

 /**
  * Exports the text to DXF, with its outline for FRAME and its outline plus leader for HANDLE; a
  * null text writes nothing. The method returns true in every case.
  */
 public boolean renderText(DxfWriter dw, Project.LayoutMode lm, Level lvl) throws IOException {
  String dxfText = resolveText(lm, lvl);
  if (dxfText == null) {
   return true;
  }
  // Superscript two is written as a plain 2.
  dxfText = dxfText.replace('\u00b2', '2');
  // Converts the font size to a DXF text height; at font size 100, unscaled, this is 100 * 100 /
  // 100 * 142 / 200 = 71.
  double h = getIndex() * (label.scaled ? AppSettings.limit : 100) / 100 * 142 / 200;
  double[] pos = getOriginPoint();
  // Copied because getHandlePosition below reuses the same tmpPoint array.
  double originX = pos[0], originY = pos[1];
  BoundingBox b = dw.writeText(dxfText, pos[0], pos[1], angle, h, getOrder());
  double x1 = b.getMinX(), y1 = b.getMinY(), x2 = x1 + b.getWidth(), y2 = y1 + b.getHeight();
  double[] disp = getHandlePosition();
  // Rotated into the unrotated frame of the text so it can be intersected with the axis-aligned
  // box b.
  MathUtil.rotatePoint(disp, originX, originY, -angle);
  switch (getStyle()) {
   case HANDLE: {
    // Finds where the line from the box centre to the handle leaves the box, rotates that point
    // back and draws the leader to the real handle. No line is written when no intersection is
    // found.
    double[] hp = b.lineIntersections(b.getCenterX(), b.getCenterY(), disp[0], disp[1]);
    if (hp != null) {
     disp = getHandlePosition();
     MathUtil.rotatePoint(hp, originX, originY, angle);
     dw.writeLine(GraphicsSurface.LayerKind.TEXT, hp[0], hp[1], disp[0], disp[1]);
    }
   }
   // a handle label also gets the frame
   case FRAME: {
    // Draws the four box edges, each corner rotated about the text origin by the label angle.
    double[] dp1 = new double[2], dp2 = new double[2];
    dp1[0] = x1;
    dp1[1] = y1;
    MathUtil.rotatePoint(dp1, originX, originY, angle);
    dp2[0] = x2;
    dp2[1] = y1;
    MathUtil.rotatePoint(dp2, originX, originY, angle);
    dw.writeLine(GraphicsSurface.LayerKind.TEXT, dp1[0], dp1[1], dp2[0], dp2[1]);
    dp1[0] = x2;
    dp1[1] = y2;
    MathUtil.rotatePoint(dp1, originX, originY, angle);
    dw.writeLine(GraphicsSurface.LayerKind.TEXT, dp1[0], dp1[1], dp2[0], dp2[1]);
    dp2[0] = x1;
    dp2[1] = y2;
    MathUtil.rotatePoint(dp2, originX, originY, angle);
    dw.writeLine(GraphicsSurface.LayerKind.TEXT, dp1[0], dp1[1], dp2[0], dp2[1]);
    dp1[0] = x1;
    dp1[1] = y1;
    MathUtil.rotatePoint(dp1, originX, originY, angle);
    dw.writeLine(GraphicsSurface.LayerKind.TEXT, dp1[0], dp1[1], dp2[0], dp2[1]);
   }
   default: {
   }
  }
  return true;
 }

 public StyledLabel.Style getStyle() {
  return style;
 }

 /**
  * When the new style uses a handle and no offset is set yet, places the handle one font size to
  * the right and two font sizes up; at size 20 that is (20, -40).
  */
 public void setStyle(StyledLabel.Style s) {
  style = s;
  if (style.usesHandles && handleX == 0 && handleY == 0) {
   handleX = label.getFontSize();
   handleY = -label.getFontSize() * 2;
  }
 }

 /**
  * Selectable handle point of this label; it reads and writes the label's own fields.
  */
 public final Handle handle = new Handle();


 /**
  * Each style carries a flag for whether a handle is used, the key stored in saved data, and
  * maxCount, which limits the colour slots isClosedAt allows.
  */
 public enum Style {
  TRANSPARENT(false, "tr", 1) {
   @Override
   protected void paint(GraphicsSurface g, double bboxW, double bboxH, StyledLabel label, Painter colorProvider) {
   }
  },
  FRAME(false, "fr", 3) {
   @Override
   public IconType getFillPalette() {
    return IconType.FULL_PALETTE;
   }

   @Override
   public IconType getStrokePalette() {
    return IconType.FULL_PALETTE;
   }

   @Override
   protected void paint(GraphicsSurface g, double bboxW, double bboxH, StyledLabel label, Painter colorProvider) {
    // Fills the box with the background colour, then strokes its outline with the frame colour.
    g.setAlpha(0);
    g.drawSegments(1, true);
    g.setAlpha(colorProvider.fillColor(label.bgColor));
    label.painter.draw(g, bboxW, bboxH, true);
    g.setAlpha(colorProvider.strokeColor(label.frameColor));
    label.painter.draw(g, bboxW, bboxH, false);
   }
  },
  DOTTED_FRAME(false, Constants.DOTFR, 1) {
   @Override
   public String getDisplayName() {
    return "Lux reading";
   }

   @Override
   public boolean isInteractive() {
    return false;
   }

   @Override
   protected void paint(GraphicsSurface g, double bboxW, double bboxH, StyledLabel label, Painter colorProvider) {
    // Draws a solid outline and fill first, then a dashed outline with lengths 7 and 7 over it.
    g.drawPolyline(3, false, true);
    g.setAlpha(0xffffff);
    label.painter.draw(g, bboxW, bboxH, false);
    label.painter.draw(g, bboxW, bboxH, true);
    g.setAlpha(0);
    g.drawPolyline(3, false, true, 7, 7);
    label.painter.draw(g, bboxW, bboxH, false);
    g.setAlpha(0xDDDDDD);
   }
  },
  HANDLE(true, "ha", 3) {
   @Override
   public IconType getFillPalette() {
    return IconType.FULL_PALETTE;
   }

   @Override
   public IconType getStrokePalette() {
    return IconType.FULL_PALETTE;
   }

   @Override
   protected void paint(GraphicsSurface g, double bboxW, double bboxH, StyledLabel label, Painter colorProvider) {
    // The leader and circle are drawn twice: first wider in the frame colour, then narrower in the
    // background colour on top, with the box drawn between the two passes, which leaves an
    // outlined leader.
    double hx = label.handleX, hy = label.handleY;
    double unit = g.getOpacity() / g.getRotation();
    // The circle radius is 2.5 units but at most a fifth of the half height; a half height of 10
    // caps it at 2.
    double circleR = Math.min(2.5 * unit, label.getHalfHeight() / 5);
    g.setAlpha(colorProvider.strokeColor(label.frameColor));
    g.drawSegments(3, true);
    float circleW = (float) (circleR / 1.5 / unit);
    g.drawEllipse(hx, hy, circleR, circleR, false);
    g.drawSegments(circleW + 2, true);
    g.fillRect(0, 0, hx, hy);
    g.drawSegments(1, true);
    g.setAlpha(colorProvider.fillColor(label.bgColor));
    label.painter.draw(g, bboxW, bboxH, true);
    g.setAlpha(colorProvider.strokeColor(label.frameColor));
    label.painter.draw(g, bboxW, bboxH, false);
    g.drawSegments(circleW, true);
    g.setAlpha(colorProvider.fillColor(label.bgColor));
    g.fillRect(0, 0, hx, hy);
    g.drawSegments(1, true);
    g.drawEllipse(hx, hy, circleR, circleR, true);
   }
  },
  BC2E(true, "bc2e", 2) {
   @Override
   public IconType getStrokePalette() {
    return IconType.BC2E;
   }

   @Override
   public IconType getPalette() {
    return IconType.BC2E;
   }

   @Override
   public void loadDefaults(StyledLabel label, PreferenceStore preferenceStore) {
    label.frameColor = preferenceStore.getInt("defBc2eFrame", 0xB000);
    label.label.setAnchor(preferenceStore.getInt("defBc2eText", 0xB000));
   }

   // Highest number captured by the pattern among the layer's label texts; null and non-matching
   // texts are skipped, and 0 means none was found.
   private int maxNumberSuffix(PlanLayer layer, Pattern pattern) {
    int maxNumber = 0;
    for (StyledLabel item : (List<StyledLabel>) layer.getItems()) {
     String name = item.getText();
     if (name == null) continue;
     Matcher m = pattern.matcher(name);
     if (!m.matches()) continue;
     int num = Integer.valueOf(m.group(1));
     if (num > maxNumber) maxNumber = num;
    }
    return maxNumber;
   }

   // Scans the current level's labels, each room and its furniture, and the level's own furniture,
   // then returns the next number zero-padded to two digits. With A01 and a07 present, the prefix
   // A gives 08.
   private String nextFreeName(Project context, String prefix) {
    Pattern pattern = Pattern.compile("^" + Pattern.quote(prefix) + "(\\d+)$", Pattern.CASE_INSENSITIVE);
    Level map = context.getCurrentLevel();
    int maxNumber = maxNumberSuffix(map.labels, pattern);
    for (Room r : (List<Room>) map.rooms) {
     maxNumber = Math.max(maxNumber, maxNumberSuffix(r, pattern));
     for (Object f : r.furniture) {
      maxNumber = Math.max(maxNumber, maxNumberSuffix((Furniture) f, pattern));
     }
    }
    for (Object f : map.furniture.items) {
     maxNumber = Math.max(maxNumber, maxNumberSuffix((Furniture) f, pattern));
    }
    return String.format("%02d", maxNumber + 1);
   }

   @Override
   String decorateName(String name, Project context) {
    // Only names made of non-digits followed by optional digits are renumbered: Sensor3 becomes
    // Sensor plus the next free number, while a name with a digit inside keeps its text.
    Matcher m = Pattern.compile("^(\\D+)\\d*$", Pattern.CASE_INSENSITIVE).matcher(name);
    if (m.matches()) {
     name = m.group(1) + nextFreeName(context, m.group(1));
    }
    return name;
   }

   @Override
   protected void paint(GraphicsSurface g, double bboxW, double bboxH, StyledLabel label, Painter colorProvider) {
    // Draws an arrowhead with its tip at the handle. n is the unit vector from the handle back
    // toward the label, the base lies len along it, and its half-width is circleR/2. At half
    // height 10, len is 15 and the half-width is about 4.7.
    double hx = label.handleX, hy = label.handleY;
    double len = label.getHalfHeight() * 1.5;
    double olen = MathUtil.length(hx, hy);
    double nx = -hx / olen, ny = -hy / olen;
    GraphicsSurface.PathBuilder p = g.getPath();
    double circleR = len / 1.6;
    p.moveTo(hx + len * nx + circleR / 2 * ny, hy + len * ny - circleR / 2 * nx);
    p.lineTo(hx, hy);
    p.lineTo(hx + len * nx - circleR / 2 * ny, hy + len * ny + circleR / 2 * nx);
    p.close();
    g.setAlpha(colorProvider.strokeColor(label.frameColor));
    g.setPath(p);
    g.drawSegments(2, true);
    g.fillRect(0, 0, hx + len * nx, hy + len * ny);
    g.setAlpha(0xffffff);
    label.painter.draw(g, bboxW, bboxH, true);
    g.setAlpha(colorProvider.strokeColor(label.frameColor));
    label.painter.draw(g, bboxW, bboxH, false);
   }
  };

  public final boolean usesHandles;
  public final String key;
  private final int maxCount;

  Style(boolean needsHandle, String key, int max) {
   usesHandles = needsHandle;
   this.key = key;
   maxCount = max;
  }

  /**
   * Returns TRANSPARENT for unknown or null keys.
   */
  static StyledLabel.Style fromKey(String key) {
   for (StyledLabel.Style v : values()) {
    if (v.key.equals(key)) return v;
   }
   return TRANSPARENT;
  }

  public IconType getStrokePalette() {
   return IconType.NONE;
  }

  public IconType getFillPalette() {
   return IconType.NONE;
  }

  public IconType getPalette() {
   return IconType.LABEL;
  }

  public String getDisplayName() {
   return "label";
  }

  protected abstract void paint(GraphicsSurface painter, double width, double height, StyledLabel label, Painter colorProvider);

  public void loadDefaults(StyledLabel label, PreferenceStore preferenceStore) {
  }

  public boolean isInteractive() {
   return true;
  }

  String decorateName(String name, Project context) {
   return name;
  }
 }

 /**
  * Exposes the handle as its own point for selection and dragging; it can be selected together
  * only with its owning label.
  */
 public class Handle extends NullRenderer {
  public StyledLabel getOwner() {
   return StyledLabel.this;
  }

  public double getHandleX() {
   return handleX;
  }

  public double getHandleY() {
   return handleY;
  }

  public void setHandleOffset(double x, double y) {
   handleX = x;
   handleY = y;
  }

  @Override
  public boolean canSelect(Selectable other) {
   return other == StyledLabel.this;
  }

  @Override
  public List getDrawables(Project context, Level base, double threshold) {
   List<MarkerDrawer> result = new ArrayList();
   if (parent == null) return result;
   parent.getOrigin(tmpPoint);
   result.add(new MarkerDrawer(tmpPoint[0] + posX + handleX, tmpPoint[1] + posY + handleY));
   return result;
  }

  @Override
  public void collectPoints(Project context, Level base, ViewTransform level, DoubleList alsoMove) {
   parent.getOrigin(tmpPoint);
   alsoMove.add(tmpPoint[0] + posX + handleX);
   alsoMove.add(tmpPoint[1] + posY + handleY);
  }

  /**
   * Returns Double.MAX_VALUE when the style has no handle, so any real distance compares smaller.
   */
  public double distanceToHandle(double mx, double my) {
   if (!style.usesHandles) return Double.MAX_VALUE;
   parent.getOrigin(tmpPoint);
   return MathUtil.distance(mx, my, tmpPoint[0] + posX + handleX, tmpPoint[1] + posY + handleY);
  }
 }
}
