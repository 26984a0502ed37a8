/*
 * Builds a furniture symbol from a text script: loadSource looks up the script by key in
 * SymbolLibrary.drawingCommands, splits it on '|', matches each piece against the patterns
 * declared here and sorts the results into a Script that is cached per key. applyScript runs the
 * Script's commands after each load to set sizing, mirroring, colors and flags on the view. Its
 * steps run in order in layoutContent to lay out the 2D symbol, and its filters run in
 * buildGeometry to drive the 3D strips and the matrix stack. Numbers are held as ValueExpr
 * objects, so a "$H" term follows the view's current getOffsetY whenever it is evaluated. IF, ELSE
 * and ENDIF entries pass a boolean through the step and filter lists that decides which later
 * entries act. Size changes go through onWidthChanged and onDepthChanged, which snap to the
 * #widths/#heights lists and keep the #ratio proportion.
 */
package app.furniture;

import constants.strings.ConstantStrings;

import androidx.core.graphics.drawable.fx.RkZFcjZwAyY;

import com.google.android.gms.common.internal.uPd.GrQSrpWLMxzMGW;
import com.google.android.material.behavior.kkx.doTFNMhbOX;

import lookup.tables.SharedStrings;

import format.numbers.NumberStrings;

import annotation.BoundingBox;

import app.math.MathUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.strings2.AppStrings;

import config.settings.Constants;

import app.drawing.Resources2;

import app.export.dxf.DxfWriter;

import app.render.torus.MatrixStack;
import app.render.torus.Mod3DKind;
import app.render.torus.RenderContext;
import app.render.torus.StrokeRenderer;

import app.collision.Project;
import app.collision.HatchStyle;
import app.collision.Point;

import annotation.IconType;
import annotation.Painter;

/**
 * Extends Furniture. The point fields, the sizes returned by getOffsetX and getOffsetY, and the
 * drawing calls used by the steps (setPoint, addLine, addCurve and so on) are not declared here.
 * Most fields below start at a sentinel value and are filled in by the Command objects of the
 * loaded script.
 */
public final class ShapeView extends Furniture {

/**
 * Parsed scripts keyed by script key. A key is parsed once, and every later ShapeView loading that
 * key reuses the same Script object, so the Command and Step objects inside it must not hold
 * per-view state. Nothing in this class removes entries.
 */
private static final Map SCRIPT_CACHE;
/**
 * Recognises the height form of a ValueExpr after any leading minus has been removed; group 1 is
 * the optional factor, for example "0.5" in "$0.5H", and is absent in "$H".
 */
private static final Pattern SCALE_PATTERN;
private static final Pattern VARIABLE_PATTERN;
private static final Pattern RATIO_PATTERN;
private static final Pattern SIZE_PATTERN;
private static final Pattern MIN_PATTERN;
private static final Pattern MAX_PATTERN;
private static final Pattern TOP_PATTERN;
private static final Pattern BOTTOM_PATTERN;
private static final Pattern EXTEND_PATTERN;
private static final Pattern WIDTHS_PATTERN;
private static final Pattern HEIGHTS_PATTERN;
private static final Pattern SIZE_KEY_PATTERN;
private static final Pattern MIN_Y_SIZE_PATTERN;
private static final Pattern VERTEX_PATTERN;
private static final Pattern MARK_PATTERN;
private static final Pattern LABEL_PATTERN;
private static final Pattern SNAP_LINE_PATTERN;
private static final Pattern SNAP_MARK_PATTERN;
private static final Pattern ARROW_PATTERN;
private static final Pattern CONNECT_PATTERN;
private static final Pattern CONNECT_INFO_PATTERN;
private static final Pattern CONNECT_INFO2_PATTERN;
private static final Pattern TEXT_PATTERN;
private static final Pattern STRING_PATTERN;
private static final Pattern COLOR_LIST_PATTERN;
private static final Pattern COLOR_ENTRY_PATTERN;
private static final Pattern CP_PATTERN;
private static final Pattern RULE_PATTERN;
private static final Pattern CONDITION_PATTERN;
private static final Pattern MOD3D_PATTERN;
private static final Pattern EXT3D_PATTERN;
private static final Pattern STYLE_PATTERN;
private static final Pattern STYLE_OFFSET_PATTERN;
private static final Pattern STYLE_ROTATE_PATTERN;
private static final Pattern STYLE_TRANSLATE_PATTERN;
private static final Pattern BOUNDS_PATTERN;
private static final Pattern SECONDARY_BOUNDS_PATTERN;
private static final Pattern BODY_PATTERN;
private static final Pattern BODY_CONTEXT_PATTERN;
private static final Pattern BOX_OBJECT_PATTERN;
private static final Pattern CUBE_PATTERN;
private static final Pattern CIRCLE_PATTERN;
private static final Pattern COLOR3_PATTERN;
private static final Pattern VIEW3_PATTERN;
private static final Pattern ITEM3_PATTERN;
/**
 * The nine points a script can address, in the slot order parseVertex returns: 0-3 for tl, tr, bl,
 * br and 4-8 for point numbers 1-5. The array holds the parent's point objects as they were when
 * the constructor ran, and every index-based step reaches them through it.
 */
private final Furniture.LayoutPoint[] items;
/**
 * Null until loadSource runs with a non-null key. After a key that has no drawing commands it is
 * an empty Script that is not cached.
 */
private Script script;
private String scriptKey;
/**
 * Width-to-depth ratio from #ratio. At -1, onWidthChanged and onDepthChanged leave the other
 * dimension alone, and getCount reports 2 when a size range exists.
 */
private double scaleRatio;
/**
 * Set by #top and passed to setTop in applyScript; the constructor's 250 applies when the script
 * has no #top.
 */
private double defaultWidth;
/**
 * Set by #bottom, passed to setBottom and returned by getDefaultHeight; 245 when the script has no
 * #bottom.
 */
private double defaultHeight;
/**
 * Written by #min through MinWidthCommand and returned by getMinWidth and getMinDepth; -1 means
 * the parent's limit applies.
 */
private double sizeWidth;
private double sizeHeight;
/**
 * Written by #max through MaxWidthCommand and returned by getMaxWidth and getMaxDepth; -1 defers
 * to the parent. hasSizeRange compares these with sizeWidth and sizeHeight.
 */
private double minWidth;
private double minHeight;
/**
 * Cleared by loadSource and set by a #size command; while true, getDefaultWidth and
 * getDefaultDepth report the current offsets instead of the parent's defaults.
 */
private boolean sizeFixed;
/**
 * Set by #mirrorx; isReversedX combines it with the parent's flag so it inverts the parent's
 * answer. mirrorY does the same for #mirrory.
 */
private boolean mirrorX;
private boolean mirrorY;
/**
 * Set when a script piece equals ConstantStrings.hatchPrefix; makes getHatchTypes offer every
 * HatchStyle instead of null.
 */
private boolean customTypes;
private boolean notRotatable;
private boolean symmetricVertical;
/**
 * From #minYSize; only exposed through getTopOffset.
 */
private double topOffset;
/**
 * The #extend entry, kept aside by applyScript instead of being applied and used only by
 * extendBounds. Entries made by loadSource target slot 4, because the loader passes "1" to
 * parseVertex.
 */
private ExtendCommand centerCommand;
/**
 * Snap lists from #widths (kind 0) and #heights (kind 1). When one is set, onWidthChanged or
 * onDepthChanged replaces the requested size with an entry of the list.
 */
private SizeListCommand widthStep;
private SizeListCommand heightStep;
/**
 * Number of part colors: the color list length, raised to the largest requiredCount of any step;
 * returned by getPointCount.
 */
private int count;
/**
 * Part index to icon value, filled by CP entries and read by getPointType. Null until the first CP
 * entry is applied.
 */
private Map colorOverrides;
/**
 * Part colors from the color list, or null. applyScript clears it before running the commands, so
 * a script without a color list leaves it null. It is separate from the parent's colors field,
 * which applyScript sizes to count.
 */
private int[] colors;
/**
 * Per-part labels from the color list. An entry without a label stays null, and getPointName
 * returns null for that part.
 */
private String[] texts;
/**
 * Per-part visibility from the color list's "e"/"n" marks; null when no entry has a label, which
 * makes isVisible true for every part.
 */
private boolean[] visibleFlags;
/**
 * From #sizeKey; replaces the parent's name in getName when set.
 */
private String name;
/**
 * Built by #snapPoint through setBasePoint. It stays null otherwise, and getPoint then returns
 * null.
 */
private Furniture.LayoutPoint baseSprite;
/**
 * Set by #renderAbove; makes getSortOrder return 2.
 */
private boolean renderAbove;
/**
 * Set by the #axisY command of a script.
 */
private AxisHelper axes;

/**
 * Sets every size limit to its -1 'not set' sentinel, with no ratio and top/bottom defaults of 250
 * and 245. loadSource later overwrites whatever the script names.
 */
public ShapeView(final int typeId) {
  super(typeId);
  this.scaleRatio = -1.0D;
  this.defaultWidth = 250.0D;
  this.defaultHeight = 245.0D;
  this.sizeWidth = -1.0D;
  this.sizeHeight = -1.0D;
  this.minWidth = -1.0D;
  this.minHeight = -1.0D;
  this.topOffset = 0.0D;
  this.notRotatable = false;
  this.symmetricVertical = false;
  // Collects the parent's point fields in the fixed slot order that every index-based step and
  // parseVertex use.
  this.items = new Furniture.LayoutPoint[]{this.pointQ, this.pointP, this.pointN, this.pointO, this.labelPoint, this.pointA, this.pointB, this.pointC, this.workPoint};
}

// Maps a corner name (tl, tr, bl, br) or a point number (1-5) to an index into items.
private int parseVertex(final String s) {
  if ("tl".equals(s)) {
    return 0;
  }
  if ("tr".equals(s)) {
    return 1;
  }
  if ("bl".equals(s)) {
    return 2;
  }
  if ("br".equals(s)) {
    return 3;
  }
  // Reached only for point numbers. The patterns that feed this method allow just tl, tr, bl, br
  // and the digits 1-5, so Integer.valueOf receives no other text from them.
  final int n = Integer.valueOf(s);
  // 1, 2 and 3 return 4, 5 and 6; 4 breaks out to the final return of 7; any other number takes
  // the default and returns 8, and from the patterns that can only be 5.
  switch (n) {
    default:
      return 8;
    case 1:
      return 4;
    case 2:
      return 5;
    case 3:
      return 6;
    case 4:
      break;
  }
  return 7;
}

/**
 * Variable names are looked up while the ValueExpr is built, so a variable must be defined by an
 * earlier 'name=number' piece of the same script. A definition written after the use does not
 * affect it.
 */
private static ShapeView.ValueExpr parseValue(final String exp, final Map varMap) {
  return new ValueExpr(exp, varMap);
}

/**
 * Used for variable values. Blank text gives 0, and commas become dots so "1,5" would read as 1.5,
 * though the variable pattern already admits only digits and one dot.
 */
private static double parseNumber(String exp) {
  if (exp.trim().length() == 0)
    return 0.0D; 
  exp = exp.replaceAll(",", ".");
  return Double.valueOf(exp);
}

/**
 * Turns a comma list into numbers evaluated right away; blank entries count as 0. Java's split
 * drops trailing empty strings, so "600,800," gives {600, 800}, and "#widths=600,800,1000" gives a
 * three-entry array.
 */
private double[] parseValues(final String s, final Map map) {
  final String[] split = s.split(",");
  final double[] array = new double[split.length];
  int n = 0;
  for (final String s2 : split) {
    final int n2 = n + 1;
    array[n] = (MathUtil.isBlank(s2) ? 0.0 : parseValue(s2, map).evaluate(this));
    n = n2;
  }
  return array;
}

/**
 * Makes a fresh point on each call and passes the two evaluated values as the third and sixth
 * setPoint arguments, with zeros in the other four.
 */
private void setBasePoint(final ShapeView.ValueExpr valueExpr, final ShapeView.ValueExpr valueExpr2) {
  this.baseSprite = new Furniture.LayoutPoint();
  this.setPoint(this.baseSprite, 0.0, 0.0, valueExpr.evaluate(this), 0.0, 0.0, valueExpr2.evaluate(this));
}

/**
 * Runs the script's commands against this view and sizes the part arrays. Order within the script
 * matters: on a fresh view, #size, #min and #max read scaleRatio, so they see a #ratio only if it
 * comes earlier. Snap lists are recorded as they are met, so a #size uses a #widths or #heights
 * list only when that list comes first.
 */
private void applyScript() {
  this.colors = null;
  for (final ShapeView.Command command : (List<ShapeView.Command>) this.script.commands) {
    // #extend and the size lists are stored rather than applied. ExtendCommand is tested first
    // because it is both a VertexStep and a Command, and its inherited apply would otherwise run
    // here.
    if (command instanceof ExtendCommand) {
      this.centerCommand = (ExtendCommand)command;
    }
    else if (command instanceof SizeListCommand) {
      final SizeListCommand widthStep = (SizeListCommand)command;
      if (widthStep.kind == 0) {
        this.widthStep = widthStep;
      }
      else {
        // A kind other than 0 or 1 is skipped; the loader creates only kinds 0 and 1.
        if (widthStep.kind != 1) {
          continue;
        }
        this.heightStep = widthStep;
      }
    }
    else {
      command.apply(this);
    }
  }
  // Example: a six-entry color list gives 6. With no color list and one step whose suffix is "f3",
  // requiredCount is 4, so count becomes 4.
  this.count = ((this.colors == null) ? 0 : this.colors.length);
  for (final ShapeView.Step step : (List<ShapeView.Step>) this.script.steps) {
    final int requiredCount = step.requiredCount();
    if (requiredCount > this.count) {
      this.count = requiredCount;
    }
  }
  // The parent's color array is replaced only when its length differs from count, so colors
  // already set on the item survive a reload with the same count. A new array has 16777215
  // (0xFFFFFF) in every slot.
  if (super.colors == null || super.colors.length != this.count) {
    Arrays.fill(super.colors = new int[this.count], 16777215);
  }
  // Pushes the #top and #bottom values, or their defaults, to the parent before calling
  // invalidate.
  this.setTop(this.defaultWidth);
  this.setBottom(this.defaultHeight);
  this.invalidate();
}

@Override
public String getName() {
  // A #sizeKey name wins; without one the parent's name is used.
  return this.name != null ? this.name : super.getName();
}

public Point getPoint() {
  return (this.baseSprite == null) ? null : this.baseSprite.toPoint();
}

@Override
public IconType getPointType(final int n) {
  // A CP entry for this index wins when IconType.fromValue recognises its value. An unrecognised
  // value, or no entry at all, falls back to the parent.
  if (this.colorOverrides != null && this.colorOverrides.containsKey(n)) {
    final IconType fromValue = IconType.fromValue((Integer) this.colorOverrides.get(n));
    return (fromValue == null) ? super.getPointType(n) : fromValue;
  }
  return super.getPointType(n);
}

@Override
public boolean isReversedX() {
  // Works as exclusive-or. For example, a parent reporting true with mirrorX true gives false, and
  // a parent reporting false with mirrorX true gives true.
  return this.mirrorX != super.isReversedX();
}

@Override
public boolean isReversedY() {
  return this.mirrorY != super.isReversedY();
}

@Override
public double getDefaultHeight() {
  return this.defaultHeight;
}

/** The size given by #size: what a new item of the symbol measures. */
@Override
public double getDefaultWidth() {
  return this.sizeFixed ? getOffsetX() : super.getDefaultWidth();
}

@Override
public double getDefaultDepth() {
  return this.sizeFixed ? getOffsetY() : super.getDefaultDepth();
}

public boolean hasSizeRange() {
  // True when #min and #max differ in either dimension. Both start at -1, so with neither command
  // this is false, while a #min without a #max makes it true.
  return this.sizeWidth != this.minWidth || this.sizeHeight != this.minHeight;
}

@Override
public boolean isRotatable() {
  // #notRotatable can only take rotation away; it cannot allow rotation that the parent refuses.
  return !this.notRotatable && super.isRotatable();
}

public boolean isSymmetricVertical() {
  return this.symmetricVertical;
}

public double getTopOffset() {
  return this.topOffset;
}

@Override
public String getPointName(final int n) {
  // Returns the localised label of part n, or null when the script has no labels or this part has
  // none. n must be below the color list length whenever labels exist.
  if (this.texts != null) {
    final String s = this.texts[n];
    if (s != null)
      return Resources2.strings.localize(s); 
  }
  return null;
}

/**
 * Builds the 3D body. Without a script, or with no filters, the parent's geometry is used;
 * otherwise the filters run in order, and the condition flag decides which of them act.
 */
@Override
public void buildGeometry(final RenderContext renderContext, final MatrixStack matrixStack, final double n) {
  if (this.script == null || this.script.filters.isEmpty()) {
    super.buildGeometry(renderContext, matrixStack, n);
  }
  else {
    // The flag starts true, so filters before any IF always act. A ConditionStep replaces the flag
    // with its own test result, ELSE negates it and ENDIF resets it to true, while shape steps
    // pass it through unchanged. An inner IF therefore overwrites an outer IF's result instead of
    // combining with it.
    boolean b = true;
    for (final ShapeView.Step step : (List<ShapeView.Step>) this.script.filters) {
      b = step.evaluate(this, b);
      if (!b)
        continue; 
      // Only ShapeStep subclasses draw here. The condition steps that also sit in filters reach
      // apply, which does nothing for them.
      if (step instanceof ShapeStep)
        ((ShapeStep)step).render(this, renderContext, matrixStack, n); 
      else
        step.apply(this);
    }
  }
}

public boolean isSizeFixed() {
  return this.sizeFixed;
}

@Override
public int getPointCount() {
  // count as worked out by applyScript; 0 before any script has been applied.
  return this.count;
}

/**
 * Loads the script for scriptKey, parsing and caching it on first use, then applies it; a null key
 * leaves the view unchanged. Command values are evaluated with this view during parsing, but the
 * command patterns admit only digits, so the resulting numbers fit every view that later shares
 * the cached Script.
 */
@Override
protected void loadSource(final String scriptKey) {
  if (scriptKey == null) {
    return;
  }
  this.scriptKey = scriptKey;
  // Cleared before the commands run so that only a #size in the current script can set it again.
  this.sizeFixed = false;
  // A cached Script skips parsing entirely; only its commands are re-applied to this view.
  this.script = (Script) ShapeView.SCRIPT_CACHE.get(scriptKey);
  if (this.script != null) {
    this.applyScript();
    return;
  }
  // A fresh empty Script is installed before the lookup. A key with no drawing commands therefore
  // leaves an empty, uncached script, applyScript is not run, and layoutContent lays out nothing.
  this.script = new Script();
  final String s = (String) SymbolLibrary.drawingCommands.get(scriptKey);
  if (s == null)
    return; 
  // Variables from 'name=number' pieces, shared by every ValueExpr created during this parse and
  // read only while each ValueExpr is being built.
  final Map map = new HashMap();
  // One shared expression built from null, used for the coordinates that the short #extend and
  // vertex forms leave out.
  final Object zero = new ValueExpr(null, map);
  int n = 0;
  int i = 0;
  final int length = s.length();
  // Commands are separated by '|'.
  while (i <= length) {
    // i == length closes the last piece, which has no trailing '|'. For "a|b", "a" is cut at i = 1
    // and "b" at i = 3. An empty script or a trailing '|' produces an empty piece, which matches
    // none of the patterns.
    if (i == length || s.charAt(i) == '|') {
      final String subSequence = s.substring(n, i);
      n = i + 1;
      // Pieces are tried against the patterns in this fixed order and the first match wins, except
      // for the last four 3D patterns, which are each tested. Command-type entries go to
      // script.commands, 2D entries to script.steps and 3D entries to script.filters.
      final Matcher matcher = ShapeView.RATIO_PATTERN.matcher(subSequence);
      if (matcher.matches()) {
        this.script.commands.add(new RatioCommand(parseValue(matcher.group(1), map).evaluate(this)));
      }
      else {
        // #top feeds WidthCommand, which sets defaultWidth, and #bottom feeds HeightCommand, which
        // sets defaultHeight; applyScript passes them on to setTop and setBottom.
        final Matcher matcher2 = ShapeView.TOP_PATTERN.matcher(subSequence);
        if (matcher2.matches()) {
          this.script.commands.add(new WidthCommand(parseValue(matcher2.group(1), map).evaluate(this)));
        }
        else {
          final Matcher matcher3 = ShapeView.BOTTOM_PATTERN.matcher(subSequence);
          if (matcher3.matches()) {
            this.script.commands.add(new HeightCommand(parseValue(matcher3.group(1), map).evaluate(this)));
          }
          else {
            // #widths and #heights become snap lists of kind 0 and kind 1.
            final Matcher matcher4 = ShapeView.WIDTHS_PATTERN.matcher(subSequence);
            if (matcher4.matches()) {
              this.script.commands.add(new SizeListCommand(0, this.parseValues(matcher4.group(1), map)));
            }
            else {
              final Matcher matcher5 = ShapeView.HEIGHTS_PATTERN.matcher(subSequence);
              if (matcher5.matches()) {
                this.script.commands.add(new SizeListCommand(1, this.parseValues(matcher5.group(1), map)));
              }
              else {
                // Group 4 is the optional second number. When it is missing, group 4 is null and
                // that null is passed to parseValue. For example, "#size=800,400" records width
                // 800 and fallback depth 400.
                final Matcher matcher6 = ShapeView.SIZE_PATTERN.matcher(subSequence);
                if (matcher6.matches()) {
                  this.script.commands.add(new SizeCommand(parseValue(matcher6.group(1), map).evaluate(this), parseValue(matcher6.group(4), map).evaluate(this)));
                }
                else {
                  // #min and #max share the two-number form of #size: the first number is a width
                  // and the second is the depth used when no positive ratio is set.
                  final Matcher matcher7 = ShapeView.MIN_PATTERN.matcher(subSequence);
                  if (matcher7.matches()) {
                    this.script.commands.add(new MinWidthCommand(parseValue(matcher7.group(1), map).evaluate(this), parseValue(matcher7.group(4), map).evaluate(this)));
                  }
                  else {
                    final Matcher matcher8 = ShapeView.MAX_PATTERN.matcher(subSequence);
                    if (matcher8.matches()) {
                      this.script.commands.add(new MaxWidthCommand(parseValue(matcher8.group(1), map).evaluate(this), parseValue(matcher8.group(4), map).evaluate(this)));
                    }
                    else {
                      final Matcher matcher9 = ShapeView.MIN_Y_SIZE_PATTERN.matcher(subSequence);
                      if (matcher9.matches()) {
                        this.script.commands.add(new MinYSizeCommand(parseValue(matcher9.group(1), map).evaluate(this)));
                      }
                      else if ("#mirrorx".equals(subSequence)) {
                        this.script.commands.add(new MirrorXCommand(true));
                      }
                      else if ("#mirrory".equals(subSequence)) {
                        this.script.commands.add(new MirrorYCommand(true));
                      }
                      else if (ConstantStrings.hatchPrefix.equals(subSequence)) {
                        this.script.commands.add(new CustomTypesCommand(true));
                      }
                      else if ("#notRotatable".equals(subSequence)) {
                        this.script.commands.add(new NotRotatableCommand());
                      }
                      else if ("#symVert".equals(subSequence)) {
                        this.script.commands.add(new SymVertCommand());
                      }
                      else if ("#axisY".equals(subSequence)) {
                        this.script.commands.add(new AxisYCommand());
                      }
                      else if (subSequence.startsWith("#snapPoint=")) {
                        final String[] split = subSequence.substring(11).split(",");
                        this.script.commands.add(new SnapPointCommand(parseValue(split[0], map), parseValue(split[1], map)));
                      }
                      else if ("#renderAbove".equals(subSequence)) {
                        this.script.commands.add(new RenderAboveCommand());
                      }
                      else {
                        // #extend takes 2, 4 or 6 comma-separated numbers in the same layout as a
                        // vertex entry; any other count adds nothing. Its pattern has no letters
                        // or '$', so it cannot use variables or $H.
                        final Matcher matcher10 = ShapeView.EXTEND_PATTERN.matcher(subSequence);
                        if (matcher10.matches()) {
                          // The target slot is fixed: parseVertex("1") returns 4.
                          final int vertex = this.parseVertex("1");
                          final String[] split2 = matcher10.group(1).split(",");
                          // Two numbers fill the third and sixth positions, four fill the first,
                          // third, fourth and sixth, and six fill all of them; the rest get the
                          // shared zero expression.
                          if (split2.length == 2) {
                            this.script.commands.add(new ExtendCommand(vertex, (ValueExpr)zero, (ValueExpr)zero, parseValue(split2[0], map), (ValueExpr)zero, (ValueExpr)zero, parseValue(split2[1], map)));
                          }
                          else if (split2.length == 4) {
                            this.script.commands.add(new ExtendCommand(vertex, parseValue(split2[0], map), (ValueExpr)zero, parseValue(split2[1], map), parseValue(split2[2], map), (ValueExpr)zero, parseValue(split2[3], map)));
                          }
                          else if (split2.length == 6) {
                            this.script.commands.add(new ExtendCommand(vertex, parseValue(split2[0], map), parseValue(split2[1], map), parseValue(split2[2], map), parseValue(split2[3], map), parseValue(split2[4], map), parseValue(split2[5], map)));
                          }
                        }
                        else {
                          // A blank #sizeKey adds no command, so the parent's name stays.
                          final Matcher matcher11 = ShapeView.SIZE_KEY_PATTERN.matcher(subSequence);
                          if (matcher11.matches()) {
                            final String group = matcher11.group(1);
                            if (!MathUtil.isBlank(group)) {
                              this.script.commands.add(new NameCommand(group));
                            }
                          }
                          else {
                            // CP:<digit>:<number>; for example "CP:2:7" maps part 2 to icon value
                            // 7 for getPointType.
                            final Matcher matcher12 = ShapeView.CP_PATTERN.matcher(subSequence);
                            if (matcher12.matches()) {
                              this.script.commands.add(new ColorOverrideCommand(Integer.valueOf(matcher12.group(1)), Integer.valueOf(matcher12.group(2))));
                            }
                            else if (!subSequence.startsWith("#")) {
                              final Matcher matcher13 = ShapeView.VARIABLE_PATTERN.matcher(subSequence);
                              if (matcher13.matches()) {
                                // Example: "w=600" stores 600.0 under "w", and a later piece
                                // "Vtl:w,0" then reads 600.
                                map.put(matcher13.group(1), parseNumber(matcher13.group(2)));
                              }
                              else {
                                // V<slot>:<values>. For example, "Vbr:$H,0" targets slot 3 with a
                                // $H expression in the third setPoint position and 0 in the sixth.
                                final Matcher matcher14 = ShapeView.VERTEX_PATTERN.matcher(subSequence);
                                if (matcher14.matches()) {
                                  final int vertex2 = this.parseVertex(matcher14.group(1));
                                  final String[] split3 = matcher14.group(2).split(",");
                                  // A two-value list is handled after this block. Four or six
                                  // values are handled inside it and then jump past, and any other
                                  // count adds no step.
                                  addVertex: {
                                    if (split3.length != 2) {
                                      if (split3.length == 4) {
                                        this.script.steps.add(new VertexStep(vertex2, parseValue(split3[0], map), (ValueExpr)zero, parseValue(split3[1], map), parseValue(split3[2], map), (ValueExpr)zero, parseValue(split3[3], map)));
                                      }
                                      else if (split3.length == 6) {
                                        this.script.steps.add(new VertexStep(vertex2, parseValue(split3[0], map), parseValue(split3[1], map), parseValue(split3[2], map), parseValue(split3[3], map), parseValue(split3[4], map), parseValue(split3[5], map)));
                                      }
                                      break addVertex;
                                    }
                                    this.script.steps.add(new VertexStep(vertex2, (ValueExpr)zero, (ValueExpr)zero, parseValue(split3[0], map), (ValueExpr)zero, (ValueExpr)zero, parseValue(split3[1], map)));
                                  }
                                }
                                else {
                                  // STR:s:<n> and STR:m:<n> add a style effect: true for "s",
                                  // false for "m", with n as the value.
                                  final Matcher matcher15 = ShapeView.STRING_PATTERN.matcher(subSequence);
                                  if (matcher15.matches()) {
                                    this.script.steps.add(new SetVisibleStep("s".equals(matcher15.group(1)), parseValue(matcher15.group(2), map)));
                                  }
                                  else {
                                    // M<slot>[:suffix], with the suffix parsed by LabelStep.
                                    // "M1:fDoor" places the text "Door" at slot 4, while "M1:f2"
                                    // adds a filled marker for part 2.
                                    final Matcher matcher16 = ShapeView.MARK_PATTERN.matcher(subSequence);
                                    if (matcher16.matches()) {
                                      this.script.steps.add(new TextStep(this.parseVertex(matcher16.group(1)), matcher16.group(2)));
                                    }
                                    else {
                                      // L<slot> adds that slot's point to the pending points
                                      // through addPendingPoint.
                                      final Matcher matcher17 = ShapeView.LABEL_PATTERN.matcher(subSequence);
                                      if (matcher17.matches()) {
                                        this.script.steps.add(new DrawStep(this.parseVertex(matcher17.group(1))));
                                      }
                                      else {
                                        // SL<from>:<to>,[scale,]<kind>,<offset>[,<hex>]; the dash
                                        // scale is 7 when none is given. For example,
                                        // "SL1:2,3,dash,-5" runs from slot 4 to slot 5 with dashes
                                        // {3, 3} and offset -5.
                                        final Matcher matcher18 = ShapeView.SNAP_LINE_PATTERN.matcher(subSequence);
                                        if (matcher18.matches()) {
                                          final String group2 = matcher18.group(4);
                                          this.script.steps.add(new DashStep(this.parseVertex(matcher18.group(1)), this.parseVertex(matcher18.group(2)), MathUtil.isBlank(group2) ? 7.0 : parseValue(group2, map).evaluate(this), matcher18.group(5), parseValue(matcher18.group(6), map).evaluate(this), matcher18.group(9)));
                                        }
                                        else {
                                          final Matcher matcher19 = ShapeView.SNAP_MARK_PATTERN.matcher(subSequence);
                                          if (matcher19.matches()) {
                                            this.script.steps.add(new SymbolStep(this.parseVertex(matcher19.group(1))));
                                          }
                                          else if (subSequence.startsWith("SMC2")) {
                                            this.script.steps.add(new Step05());
                                          }
                                          else if (subSequence.startsWith("SMC")) {
                                            this.script.steps.add(new ClearStep());
                                          }
                                          else {
                                            // A<from>:<to> draws a line between two slots.
                                            final Matcher matcher20 = ShapeView.ARROW_PATTERN.matcher(subSequence);
                                            if (matcher20.matches()) {
                                              this.script.steps.add(new CopyStep(this.parseVertex(matcher20.group(1)), this.parseVertex(matcher20.group(2))));
                                            }
                                            else {
                                              // C<a>:<b>:<c> passes three slots to setArcPoints.
                                              final Matcher matcher21 = ShapeView.CONNECT_PATTERN.matcher(subSequence);
                                              if (matcher21.matches()) {
                                                this.script.steps.add(new TripleStep(this.parseVertex(matcher21.group(1)), this.parseVertex(matcher21.group(2)), this.parseVertex(matcher21.group(3))));
                                              }
                                              else if (subSequence.equals("CLOSE")) {
                                                this.script.steps.add(new CloseStep());
                                              }
                                              else {
                                                // CI:<slot>:<value>[:suffix]. The value stays an
                                                // expression and is evaluated at layout time, so it
                                                // may use $H or a variable.
                                                final Matcher matcher22 = ShapeView.CONNECT_INFO_PATTERN.matcher(subSequence);
                                                if (matcher22.matches()) {
                                                  this.script.steps.add(new ConnectInfoStep(this.parseVertex(matcher22.group(1)), parseValue(matcher22.group(2), map), matcher22.group(3)));
                                                }
                                                else {
                                                  // CI2:<from>:<to>[:suffix] becomes a bar segment
                                                  // between two slots.
                                                  final Matcher matcher23 = ShapeView.CONNECT_INFO2_PATTERN.matcher(subSequence);
                                                  if (matcher23.matches()) {
                                                    this.script.steps.add(new ConnectStep(this.parseVertex(matcher23.group(1)), this.parseVertex(matcher23.group(2)), matcher23.group(3)));
                                                  }
                                                  else {
                                                    // T<style>:<text>:<height ratio>:<x>:<y>[:<hex>],
                                                    // where style is 0-2. Groups 3, 5 and 7 are plain
                                                    // numbers, and group 10 is the optional color.
                                                    final Matcher matcher24 = ShapeView.TEXT_PATTERN.matcher(subSequence);
                                                    if (matcher24.matches()) {
                                                      this.script.steps.add(new TextLabelStep(matcher24.group(2), parseValue(matcher24.group(3), map), parseValue(matcher24.group(5), map), parseValue(matcher24.group(7), map), Integer.valueOf(matcher24.group(1)), matcher24.group(10)));
                                                    }
                                                    else {
                                                      // The color list's pattern comes from SharedStrings.
                                                      // Its group 1 is a comma list of entries, each
                                                      // matched by COLOR_ENTRY_PATTERN.
                                                      final Matcher matcher25 = ShapeView.COLOR_LIST_PATTERN.matcher(subSequence);
                                                      if (matcher25.matches()) {
                                                        final String[] split4 = matcher25.group(1).split(",");
                                                        final int[] array = new int[split4.length];
                                                        String[] partTexts = null;
                                                        boolean[] partFlags = null;
                                                        for (int j = 0; j < split4.length; ++j) {
                                                          final Matcher matcher26 = ShapeView.COLOR_ENTRY_PATTERN.matcher(split4[j]);
                                                          if (matcher26.matches()) {
                                                            // Parsed as hex, so "00ff00" gives 65280. An entry
                                                            // that does not match COLOR_ENTRY_PATTERN keeps 0.
                                                            array[j] = Integer.valueOf(matcher26.group(1), 16);
                                                            final String group3 = matcher26.group(3);
                                                            if (group3 != null) {
                                                              // The label and flag arrays are created only when
                                                              // some entry has a label. From then on, entries
                                                              // without a label keep a null text and a false flag.
                                                              if (partTexts == null) {
                                                                partTexts = new String[split4.length];
                                                                partFlags = new boolean[split4.length];
                                                              }
                                                              partTexts[j] = group3;
                                                              // The flag is true only for a trailing "e" or "E";
                                                              // "n" gives false.
                                                              partFlags[j] = "e".equalsIgnoreCase(matcher26.group(4));
                                                            }
                                                          }
                                                        }
                                                        // Although it is matched among the drawing entries,
                                                        // the color list is a command and takes effect
                                                        // through applyScript.
                                                        this.script.commands.add(new ColorListCommand(array, partTexts, partFlags));
                                                      }
                                                      else {
                                                        // R<slot>[;v]:<slot>[;v]:<slot>[;v]:<slot>[;v][:suffix]
                                                        // gives four slots, each with an optional value. A
                                                        // missing value arrives as null and is passed to
                                                        // parseValue unchanged.
                                                        final Matcher matcher27 = ShapeView.RULE_PATTERN.matcher(subSequence);
                                                        if (matcher27.matches()) {
                                                          this.script.steps.add(new RuleStep(this.parseVertex(matcher27.group(1)), matcher27.group(2), this.parseVertex(matcher27.group(3)), matcher27.group(4), this.parseVertex(matcher27.group(5)), matcher27.group(6), this.parseVertex(matcher27.group(7)), matcher27.group(8), matcher27.group(9), map));
                                                        }
                                                        else {
                                                          // The same ConditionStep object goes into both steps
                                                          // and filters, so one IF governs both the 2D layout
                                                          // and the 3D build; ELSE and ENDIF are shared the
                                                          // same way.
                                                          final Matcher matcher28 = ShapeView.CONDITION_PATTERN.matcher(subSequence);
                                                          if (matcher28.matches()) {
                                                            final ConditionStep conditionStep = new ConditionStep(matcher28.group(1), matcher28.group(2), parseValue(matcher28.group(3), map), matcher28.group(5), matcher28.group(6), matcher28.group(7), parseValue(matcher28.group(8), map));
                                                            this.script.steps.add(conditionStep);
                                                            this.script.filters.add(conditionStep);
                                                          }
                                                          else if ("ELSE".equals(subSequence)) {
                                                            final ElseStep elseStep = new ElseStep();
                                                            this.script.steps.add(elseStep);
                                                            this.script.filters.add(elseStep);
                                                          }
                                                          else if ("ENDIF".equals(subSequence)) {
                                                            final EndIfStep endIfStep = new EndIfStep();
                                                            this.script.steps.add(endIfStep);
                                                            this.script.filters.add(endIfStep);
                                                          }
                                                          else {
                                                            // This entry and all those below it are 3D-only and
                                                            // go to filters.
                                                            final Matcher matcher29 = ShapeView.STYLE_PATTERN.matcher(subSequence);
                                                            if (matcher29.matches()) {
                                                              this.script.filters.add(new StyleStep(matcher29.group(1)));
                                                            }
                                                            else {
                                                              final Matcher matcher30 = ShapeView.STYLE_OFFSET_PATTERN.matcher(subSequence);
                                                              if (matcher30.matches()) {
                                                                this.script.filters.add(new StyleOffsetStep(matcher30.group(1), parseValue(matcher30.group(2), map)));
                                                              }
                                                              else {
                                                                // Each comma pair is read second-first, as scale
                                                                // then offset. In "ST.rZ:90:0,0.5:0,0.5", each
                                                                // "0,0.5" pair gives scale 0.5 and offset 0.
                                                                final Matcher matcher31 = ShapeView.STYLE_ROTATE_PATTERN.matcher(subSequence);
                                                                if (matcher31.matches()) {
                                                                  final String[] split5 = matcher31.group(3).split(",");
                                                                  final String[] split6 = matcher31.group(4).split(",");
                                                                  this.script.filters.add(new StyleRotateStep(matcher31.group(1), parseValue(matcher31.group(2), map), parseValue(split5[1], map), parseValue(split5[0], map), parseValue(split6[1], map), parseValue(split6[0], map)));
                                                                }
                                                                else {
                                                                  final Matcher matcher32 = ShapeView.STYLE_TRANSLATE_PATTERN.matcher(subSequence);
                                                                  if (matcher32.matches()) {
                                                                    // Same pair order for the translation: in
                                                                    // "ST.t:10,0.5:..." the x pair gives offset 10 and
                                                                    // scale 0.5.
                                                                    final String[] split7 = matcher32.group(1).split(",");
                                                                    final String[] split8 = matcher32.group(2).split(",");
                                                                    final String[] split9 = matcher32.group(3).split(",");
                                                                    this.script.filters.add(new StyleTranslateStep(parseValue(split7[1], map), parseValue(split7[0], map), parseValue(split8[1], map), parseValue(split8[0], map), parseValue(split9[1], map), parseValue(split9[0], map)));
                                                                  }
                                                                  else {
                                                                    final Matcher matcher33 = ShapeView.BOUNDS_PATTERN.matcher(subSequence);
                                                                    if (matcher33.matches()) {
                                                                      // BS drives the outer strip and the secondary bounds
                                                                      // pattern drives the end-cap strip; both read each
                                                                      // pair as offset,scale.
                                                                      final String[] split10 = matcher33.group(1).split(",");
                                                                      final String[] split11 = matcher33.group(2).split(",");
                                                                      final String[] split12 = matcher33.group(3).split(",");
                                                                      this.script.filters.add(new BoundsStep(false, parseValue(split10[1], map), parseValue(split10[0], map), parseValue(split11[1], map), parseValue(split11[0], map), parseValue(split12[1], map), parseValue(split12[0], map)));
                                                                    }
                                                                    else {
                                                                      final Matcher matcher34 = ShapeView.SECONDARY_BOUNDS_PATTERN.matcher(subSequence);
                                                                      if (matcher34.matches()) {
                                                                        final String[] split13 = matcher34.group(1).split(",");
                                                                        final String[] split14 = matcher34.group(2).split(",");
                                                                        final String[] split15 = matcher34.group(3).split(",");
                                                                        this.script.filters.add(new BoundsStep(true, parseValue(split13[1], map), parseValue(split13[0], map), parseValue(split14[1], map), parseValue(split14[0], map), parseValue(split15[1], map), parseValue(split15[0], map)));
                                                                      }
                                                                      else {
                                                                        // B.<op> works on the outer strip and BC.<op> on the
                                                                        // end-cap strip.
                                                                        final Matcher matcher35 = ShapeView.BODY_PATTERN.matcher(subSequence);
                                                                        if (matcher35.matches()) {
                                                                          this.script.filters.add(new BodyStep(false, matcher35.group(1)));
                                                                        }
                                                                        else {
                                                                          final Matcher matcher36 = ShapeView.BODY_CONTEXT_PATTERN.matcher(subSequence);
                                                                          if (matcher36.matches()) {
                                                                            this.script.filters.add(new BodyStep(true, matcher36.group(1)));
                                                                          }
                                                                          else {
                                                                            // CS:<segments>:<pair>:<pair>:<pair>[:k,k,k]. The
                                                                            // three pairs give width, depth and height as
                                                                            // offset,scale, and the optional letters choose
                                                                            // which size each one multiplies.
                                                                            final Matcher matcher37 = ShapeView.CUBE_PATTERN.matcher(subSequence);
                                                                            if (matcher37.matches()) {
                                                                              final String[] split16 = matcher37.group(2).split(",");
                                                                              final String[] split17 = matcher37.group(3).split(",");
                                                                              final String[] split18 = matcher37.group(4).split(",");
                                                                              this.script.filters.add(new CubeStep(Integer.parseInt(matcher37.group(1)), parseValue(split16[1], map), parseValue(split16[0], map), parseValue(split17[1], map), parseValue(split17[0], map), parseValue(split18[1], map), parseValue(split18[0], map), matcher37.group(6), matcher37.group(7), matcher37.group(8)));
                                                                            }
                                                                            else {
                                                                              final Matcher matcher38 = ShapeView.CIRCLE_PATTERN.matcher(subSequence);
                                                                              if (matcher38.matches()) {
                                                                                this.script.filters.add(new CircleStep(matcher38.group(1)));
                                                                              }
                                                                              else {
                                                                                final Matcher matcher39 = ShapeView.COLOR3_PATTERN.matcher(subSequence);
                                                                                if (matcher39.matches()) {
                                                                                  this.script.filters.add(new Color3Step(matcher39.group(1)));
                                                                                }
                                                                                else {
                                                                                  final Matcher matcher40 = ShapeView.VIEW3_PATTERN.matcher(subSequence);
                                                                                  if (matcher40.matches()) {
                                                                                    this.script.filters.add(new View3Step(matcher40.group(1), "1".equals(matcher40.group(2))));
                                                                                  }
                                                                                  else {
                                                                                    // BO, MOD3D, EXT3D and I3 are each tested rather
                                                                                    // than chained as alternatives; their different
                                                                                    // prefixes keep more than one of them from matching
                                                                                    // the same piece.
                                                                                    final Matcher matcher41 = ShapeView.BOX_OBJECT_PATTERN.matcher(subSequence);
                                                                                    if (matcher41.matches()) {
                                                                                      final String[] split19 = matcher41.group(2).split(",");
                                                                                      final String[] split20 = matcher41.group(3).split(",");
                                                                                      final String[] split21 = matcher41.group(4).split(",");
                                                                                      this.script.filters.add(new BoxObjectStep(matcher41.group(1), parseValue(split19[1], map), parseValue(split19[0], map), parseValue(split20[1], map), parseValue(split20[0], map), parseValue(split21[1], map), parseValue(split21[0], map)));
                                                                                    }
                                                                                    final Matcher matcher42 = ShapeView.MOD3D_PATTERN.matcher(subSequence);
                                                                                    if (matcher42.matches()) {
                                                                                      this.script.filters.add(new Mod3DStep(matcher42.group(1)));
                                                                                    }
                                                                                    final Matcher matcher43 = ShapeView.EXT3D_PATTERN.matcher(subSequence);
                                                                                    if (matcher43.matches()) {
                                                                                      this.script.filters.add(new Ext3DStep(matcher43.group(1), matcher43.group(2), matcher43.group(4)));
                                                                                    }
                                                                                    final Matcher matcher44 = ShapeView.ITEM3_PATTERN.matcher(subSequence);
                                                                                    if (matcher44.matches()) {
                                                                                      this.script.filters.add(new Item3Step(matcher44.group(1), "1".equals(matcher44.group(2))));
                                                                                    }
                                                                                  }
                                                                                }
                                                                              }
                                                                            }
                                                                          }
                                                                        }
                                                                      }
                                                                    }
                                                                  }
                                                                }
                                                              }
                                                            }
                                                          }
                                                        }
                                                      }
                                                    }
                                                  }
                                                }
                                              }
                                            }
                                          }
                                        }
                                      }
                                    }
                                  }
                                }
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    ++i;
  }
  // The Script is cached only after the whole string has been parsed, so a parse that throws
  // leaves nothing cached for the key.
  ShapeView.SCRIPT_CACHE.put(scriptKey, this.script);
  this.applyScript();
}

/**
 * Lays out the 2D symbol by running script.steps in order. The flag works as in buildGeometry: a
 * step applies only while the current IF/ELSE/ENDIF result is true, and applying a condition step
 * does nothing.
 */
@Override
protected void layoutContent(final Painter painter) {
  // An item made without a key has no script and draws nothing.
  if (this.script == null)
    return;
  boolean b = true;
  for (final ShapeView.Step step : (List<ShapeView.Step>) this.script.steps) {
    b = step.evaluate(this, b);
    // A false flag skips only this step. A following ELSE or ENDIF is still evaluated and can turn
    // the flag back on.
    if (!b)
      continue; 
    step.apply(this);
  }
}

@Override
public void extendBounds(final BoundingBox boundingBox) {
  // Only a script with #extend adds anything to the bounds.
  if (this.centerCommand == null)
    return; 
  this.centerCommand.extendBounds(this, boundingBox);
}

/**
 * Snaps the requested depth to the #heights list, passes it to the parent, and with a #ratio sets
 * the width to depth times ratio. For example, ratio 2 and depth 300 give width 600.
 */
@Override
protected void onDepthChanged(double n) {
  double pick;
  if (this.heightStep != null) {
    n = this.heightStep.pick(n);
  }
  super.onDepthChanged(n);
  // The derived width goes to super.onWidthChanged, so it is not snapped to #widths and is not
  // divided by the ratio again.
  if (this.scaleRatio != -1.0D) {
    pick = n * this.scaleRatio;
    super.onWidthChanged(pick);
  }
}

/**
 * 0 without a size range; with one, 1 when the ratio is exactly 1, and 2 otherwise, including the
 * default ratio of -1.
 */
public int getCount() {
  if (this.hasSizeRange()) {
    return (this.scaleRatio == 1.0D) ? 1 : 2;
  }
  return 0;
}

/**
 * Example: ratio 2 and width 800 give depth 400. With a #widths list, 800 is first replaced by the
 * entry that MathUtil.nearestIndex picks, and the depth is derived from that entry.
 */
@Override
protected void onWidthChanged(double n) {
  double pick;
  if (this.widthStep != null) {
    n = this.widthStep.pick(n);
  }
  super.onWidthChanged(n);
  if (this.scaleRatio != -1.0D) {
    pick = n / this.scaleRatio;
    super.onDepthChanged(pick);
  }
}

@Override
public int[] getDefaultColors() {
  // The color list's colors, or null when the script has no color list.
  return this.colors;
}

@Override
public int getSortOrder(final Project environment2) {
  // #renderAbove forces sort order 2; otherwise the parent decides.
  if (this.renderAbove)
    return 2; 
  return super.getSortOrder(environment2);
}

@Override
public HatchStyle[] getHatchTypes() {
  // All hatch styles with the hatch-prefix entry, otherwise null.
  if (this.customTypes)
    return HatchStyle.values(); 
  return null;
}

public boolean isVisible(final int n) {
  // Without labels in the color list, every part is visible; with labels, only parts marked "e"
  // are.
  return this.visibleFlags == null || this.visibleFlags[n];
}

@Override
public double getMaxDepth() {
  // -1 is the 'not set' value and is compared through isZero on the difference. #max fills
  // minHeight and minWidth for these two getters.
  if (MathUtil.isZero(this.minHeight - -1.0D))
    return super.getMaxDepth(); 
  return this.minHeight;
}

@Override
public double getMaxWidth() {
  if (MathUtil.isZero(this.minWidth - -1.0D))
    return super.getMaxWidth(); 
  return this.minWidth;
}

@Override
public double getMinDepth() {
  // #min fills sizeHeight and sizeWidth, which these two getters return when they are set.
  if (MathUtil.isZero(this.sizeHeight - -1.0D))
    return super.getMinDepth(); 
  return this.sizeHeight;
}

public double getMinWidth() {
  if (MathUtil.isZero(this.sizeWidth - -1.0D))
    return super.getMinWidth(); 
  return this.sizeWidth;
}

public String getScriptKey() {
  return this.scriptKey;
}

static {
  // Every pattern is used with matches(), so it must cover a whole piece of the script, not just
  // part of it.
  SCRIPT_CACHE = new HashMap();
  SCALE_PATTERN = Pattern.compile("[$]([.0-9]+)?H");
  // name=number: the name is one or more word characters, digits included, and the number is
  // unsigned with an optional decimal part.
  VARIABLE_PATTERN = Pattern.compile("(\\w+)=(\\d+([.]\\d+)?)");
  RATIO_PATTERN = Pattern.compile("#ratio=(\\d+([.]\\d+)?)");
  SIZE_PATTERN = Pattern.compile("#size=(\\d+([.]\\d+)?)(,(\\d+([.]\\d+)?))?");
  MIN_PATTERN = Pattern.compile("#min=(\\d+([.]\\d+)?)(,(\\d+([.]\\d+)?))?");
  MAX_PATTERN = Pattern.compile("#max=(\\d+([.]\\d+)?)(,(\\d+([.]\\d+)?))?");
  TOP_PATTERN = Pattern.compile("#top=(\\d+([.]\\d+)?)");
  BOTTOM_PATTERN = Pattern.compile("#bottom=(\\d+([.]\\d+)?)");
  // Only digits, commas, dots and minus signs are allowed, so #extend values cannot name variables
  // or use $H.
  EXTEND_PATTERN = Pattern.compile("#extend=([0-9,.-]+)");
  WIDTHS_PATTERN = Pattern.compile("#widths=((\\d+([.]\\d+)?,?)+)");
  HEIGHTS_PATTERN = Pattern.compile("#heights=((\\d+([.]\\d+)?,?)+)");
  SIZE_KEY_PATTERN = Pattern.compile("#sizeKey=(.*?)");
  MIN_Y_SIZE_PATTERN = Pattern.compile("#minYSize=(\\d+([.]\\d+)?)");
  // The values may contain letters and '$', so vertex entries can name variables or use $H. A
  // "V3:..." view entry fails here because its second ':' is not in the value class.
  VERTEX_PATTERN = Pattern.compile("V(tl|tr|bl|br|[1-5]):([$0-9a-zA-Z,.-]+)");
  // The colon and the suffix are both optional, so "M1" alone is accepted.
  MARK_PATTERN = Pattern.compile("M(tl|tr|bl|br|[1-5]):?(f?.*?)?");
  LABEL_PATTERN = Pattern.compile("L(tl|tr|bl|br|[1-5])");
  // Groups: 1 and 2 are the slots, 4 the optional dash scale, 5 the kind name, 6 the signed offset
  // and 9 the optional six-digit hex color.
  SNAP_LINE_PATTERN = Pattern.compile("SL(tl|tr|bl|br|[1-5]):(tl|tr|bl|br|[1-5]),((\\d+),)?([a-z]+),(-?\\d+([.]\\d+)?)(,([0-9a-f]{6}))?");
  SNAP_MARK_PATTERN = Pattern.compile("SM(tl|tr|bl|br|[1-5])");
  ARROW_PATTERN = Pattern.compile("A(tl|tr|bl|br|[1-5]):(tl|tr|bl|br|[1-5])");
  CONNECT_PATTERN = Pattern.compile("C(tl|tr|bl|br|[1-5]):(tl|tr|bl|br|[1-5]):(tl|tr|bl|br|[1-5])");
  CONNECT_INFO_PATTERN = Pattern.compile("CI:(tl|tr|bl|br|[1-5]):([$0-9a-zA-Z,.-]+):?(f?\\d?)?");
  CONNECT_INFO2_PATTERN = Pattern.compile("CI2:(tl|tr|bl|br|[1-5]):(tl|tr|bl|br|[1-5]):?(f?\\d?)?");
  // Groups: 1 is the style digit, 2 the text, 3, 5 and 7 the height ratio and positions, and 10
  // the optional hex color.
  TEXT_PATTERN = Pattern.compile("T([0-2]):(.+?):(\\d+([.]\\d+)?):(\\d+([.]\\d+)?):(\\d+([.]\\d+)?)(:([0-9a-fA-F]{6}))?");
  STRING_PATTERN = Pattern.compile("STR:([sm]):(\\d+([.]\\d+)?)");
  COLOR_LIST_PATTERN = Pattern.compile(SharedStrings.colorListPattern);
  // A six-digit hex color, optionally followed by ":label:e" or ":label:n".
  COLOR_ENTRY_PATTERN = Pattern.compile("([0-9a-fA-F]{6})(:(.+?):([en]))?");
  CP_PATTERN = Pattern.compile("CP:([0-9]):(\\d+)");
  // Four slots, each optionally followed by ';' and a value, then an optional suffix. Groups 1, 3,
  // 5 and 7 are slots; 2, 4, 6 and 8 are values; 9 is the suffix.
  RULE_PATTERN = Pattern.compile("R(tl|tr|bl|br|[1-5]);?([0-9a-zA-Z,.-]+)?:(tl|tr|bl|br|[1-5]);?([0-9a-zA-Z,.-]+)?:(tl|tr|bl|br|[1-5]);?([0-9a-zA-Z,.-]+)?:(tl|tr|bl|br|[1-5]);?([0-9a-zA-Z,.-]+)?:?(f?.*d?)?");
  // The operator alternatives try '>' before '>='. For ">=600" the shorter match fails because the
  // value class cannot start with '=', and matching backs up to '>='.
  CONDITION_PATTERN = Pattern.compile("IF(width|height|top|bottom)(>|<|=|>=|<=)([0-9a-zA-Z,.-]+)((and|or)(width|height)(>|<|=|>=|<=)([0-9a-zA-Z,.-]+))?");
  MOD3D_PATTERN = Pattern.compile("MOD3D:(.+?)");
  // Groups: 1 is the material key, 2 the index list with optional 'x' marks and minus signs, and 4
  // the optional height scale.
  EXT3D_PATTERN = Pattern.compile("EXT3D:(.+?):([0-9x,-]+?)(:([0-9.]+))?");
  // Matrix stack and strip commands; "ST.r" on its own is the copyTop entry, while "ST.rX:..." is
  // a rotation.
  STYLE_PATTERN = Pattern.compile("ST[.](r|po|pu|puB|puC|scB|scBC|scC)");
  STYLE_OFFSET_PATTERN = Pattern.compile("ST[.](u|d|l|r|f|b)([0-9a-zA-Z,.-]+)");
  STYLE_ROTATE_PATTERN = Pattern.compile("ST[.]r(X|Y|Z):([0-9a-zA-Z.-]+):([0-9a-zA-Z,.-]+):([0-9a-zA-Z,.-]+)");
  STYLE_TRANSLATE_PATTERN = Pattern.compile("ST[.]t:([0-9a-zA-Z,.-]+):([0-9a-zA-Z,.-]+):([0-9a-zA-Z,.-]+)");
  BOUNDS_PATTERN = Pattern.compile("BS:([0-9a-zA-Z,.-]+):([0-9a-zA-Z,.-]+):([0-9a-zA-Z,.-]+)");
  SECONDARY_BOUNDS_PATTERN = Pattern.compile(GrQSrpWLMxzMGW.dCvRZ);
  BODY_PATTERN = Pattern.compile("B[.](b|po|pu)");
  BODY_CONTEXT_PATTERN = Pattern.compile("BC[.](b|po|pu)");
  BOX_OBJECT_PATTERN = Pattern.compile("BO:(flb|frb|flt|frt|blb|brb|blt|brt):([0-9a-zA-Z,.-]+):([0-9a-zA-Z,.-]+):([0-9a-zA-Z,.-]+)");
  // Groups: 1 is the segment count, 2 to 4 the three offset,scale pairs, and 6 to 8 the optional
  // axis letters.
  CUBE_PATTERN = Pattern.compile("CS:([0-9]+):([0-9a-zA-Z,.-]+):([0-9a-zA-Z,.-]+):([0-9a-zA-Z,.-]+)(:([wdh]),([wdh]),([wdh]))?");
  CIRCLE_PATTERN = Pattern.compile("C[.](b)");
  COLOR3_PATTERN = Pattern.compile("C3:([0-9a-f]+)");
  // Each key selects an edge or edge group; the trailing 0 or 1 becomes the flag.
  VIEW3_PATTERN = Pattern.compile("V3:(ba|ca|bu|bd|bl|br|bf|bb|ct|cb|cs):([01])");
  ITEM3_PATTERN = Pattern.compile("I3:([bc]):([01])");
}

/**
 * Parsed form of one script, shared through SCRIPT_CACHE. commands are run by applyScript, steps
 * by layoutContent and filters by buildGeometry; IF, ELSE and ENDIF appear in both steps and
 * filters.
 */
private static final class Script
{
    /**
     * Every Command, including the SizeListCommand and ExtendCommand objects that applyScript
     * keeps aside instead of applying.
     */
    private final List commands;
    private final List steps;
    private final List filters;
    
    private Script() {
        this.commands = new ArrayList();
        this.steps = new ArrayList();
        this.filters = new ArrayList();
    }
}

// A number, a named variable or a multiple of the shape's height ("$H", "$0.5H"), optionally negated.
private static final class ValueExpr
{
    private final ValueExpr.ValueKind kind;
    private final double value;
    private final double scale;
    
    /**
     * Decides the kind once: a leading '-' is removed and remembered, "$...H" makes a HEIGHT
     * expression, and anything else is a variable name or a number. For example, "-12" gives VALUE
     * -12 and "-$0.5H" gives HEIGHT with scale -0.5.
     */
    ValueExpr(String exp, final Map varMap) {
        ValueExpr.ValueKind kind = ValueExpr.ValueKind.VALUE;
        boolean negative = false;
        double multiplier = 1.0;
        double base = 0.0;
        try {
            if (!MathUtil.isBlank(exp)) {
                negative = exp.startsWith("-");
                if (negative) {
                    exp = exp.substring(1);
                }
                final Matcher matcher = ShapeView.SCALE_PATTERN.matcher(exp);
                if (matcher.matches()) {
                    kind = ValueExpr.ValueKind.HEIGHT;
                    final String group = matcher.group(1);
                    multiplier = (MathUtil.isBlank(group) ? 1.0 : Double.valueOf(group));
                }
                else {
                    // Variables are looked up before any number parsing, so a variable whose name
                    // is all digits hides that number: after "12=5", the text "12" evaluates to 5.
                    final Double variable = (Double) varMap.get(exp);
                    if (variable != null) {
                        base = variable;
                    }
                    else {
                        // Commas are replaced with NumberStrings.commaReplacement before
                        // Double.valueOf is called.
                        base = Double.valueOf(exp.replaceAll(",", NumberStrings.commaReplacement));
                    }
                }
            }
        }
        catch (final NumberFormatException ex) {
            multiplier = 1.0;
            base = 0.0;
        }
        // value is base times scale, so a VALUE expression already carries its sign; a HEIGHT
        // expression uses only scale.
        this.scale = multiplier * (negative ? -1 : 1);
        this.value = base * this.scale;
        this.kind = kind;
    }
    
    /**
     * HEIGHT reads getOffsetY at call time, so the result follows the view's current size. VALUE
     * never touches the view, which is why a null view works for VALUE expressions only.
     */
    double evaluate(final ShapeView shapeView) {
        switch (this.kind) {
            case VALUE: {
                return this.value;
            }
            case HEIGHT: {
                return shapeView.getOffsetY() * this.scale;
            }
            default: {
                throw new IllegalStateException();
            }
        }
    }
    
    private enum ValueKind
    {
        VALUE, 
        HEIGHT;
    }
}

/**
 * A script entry that sets state on the view once per load, when applyScript runs it.
 */
private interface Command
{
    void apply(ShapeView shapeView);
}

/**
 * An #extend entry: the same point data as a vertex entry, but it takes effect only through
 * extendBounds, never through the step list.
 */
private static final class ExtendCommand extends VertexStep implements Command
{
    ExtendCommand(final int n, final ValueExpr valueExpr, final ValueExpr valueExpr2, final ValueExpr valueExpr3, final ValueExpr valueExpr4, final ValueExpr valueExpr5, final ValueExpr valueExpr6) {
        super(n, valueExpr, valueExpr2, valueExpr3, valueExpr4, valueExpr5, valueExpr6);
    }
    
    /**
     * Sets the point on its slot first so the bounds use the current size, then includes that
     * point shifted by half of each offset. For example, toPoint giving (10, -5) with offsets 200
     * and 100 includes (110, 45).
     */
    private void extendBounds(final ShapeView shapeView, final BoundingBox boundingBox) {
        this.apply(shapeView);
        final Point point = shapeView.items[super.index].toPoint();
        boundingBox.include(point.x + shapeView.getOffsetX() / 2.0, point.y + shapeView.getOffsetY() / 2.0);
    }
}

/**
 * A #widths (kind 0) or #heights (kind 1) snap list of parsed numbers.
 */
private static final class SizeListCommand implements Command
{
    private final int kind;
    private final double[] values;
    
    SizeListCommand(final int kind, final double[] values) {
        this.kind = kind;
        this.values = values;
    }
    
    /**
     * Returns the list entry at the index MathUtil.nearestIndex gives for n; the list is never
     * empty, because the pattern requires at least one number.
     */
    private double pick(final double n) {
        return this.values[MathUtil.nearestIndex(this.values, n)];
    }
    
    @Override
    public void apply(final ShapeView shapeView) {
    }
}

/**
 * Base for entries that run in order under a condition flag. By default a step needs no part
 * colors and passes the flag through unchanged.
 */
private abstract static class Step
{
    abstract void apply(final ShapeView shapeView);
    
    int requiredCount() {
        return 0;
    }
    
    /**
     * Receives the flag left by the previous step and returns the flag for this and the following
     * steps.
     */
    boolean evaluate(final ShapeView shapeView, final boolean b) {
        return b;
    }
}

/**
 * Sets scaleRatio; on a fresh view, entries that read the ratio see it only when they come after
 * it.
 */
private static final class RatioCommand implements Command
{
    private final double value;
    
    RatioCommand(final double value) {
        this.value = value;
    }
    
    @Override
    public void apply(final ShapeView shapeView) {
        shapeView.scaleRatio = this.value;
    }
}

private static final class WidthCommand implements Command
{
    private final double value;
    
    WidthCommand(final double value) {
        this.value = value;
    }
    
    @Override
    public void apply(final ShapeView shapeView) {
        shapeView.defaultWidth = this.value;
    }
}

private static final class HeightCommand implements Command
{
    private final double value;
    
    HeightCommand(final double value) {
        this.value = value;
    }
    
    @Override
    public void apply(final ShapeView shapeView) {
        shapeView.defaultHeight = this.value;
    }
}

private static final class SizeCommand implements Command
{
    private final double depth;
    private final double fallback;
    
    SizeCommand(final double depth, final double fallback) {
        this.depth = depth;
        this.fallback = fallback;
    }
    
    /**
     * Sets the width to the first number through onWidthChanged, which may snap it and, with a
     * ratio, set the depth. It then sets the depth to getOffsetX divided by a positive ratio, or
     * otherwise to the second number. Example: "#size=800,400" without a ratio gives 800 by 400;
     * with ratio 2, "#size=800" gives 800 by 800/2 = 400.
     */
    @Override
    public void apply(final ShapeView shapeView) {
        shapeView.onWidthChanged(this.depth);
        shapeView.onDepthChanged((shapeView.scaleRatio > 0.0) ? (shapeView.getOffsetX() / shapeView.scaleRatio) : this.fallback);
        shapeView.sizeFixed = true;
    }
}

private static final class MinWidthCommand implements Command
{
    private final double width;
    private final double fallback;
    
    MinWidthCommand(final double width, final double fallback) {
        this.width = width;
        this.fallback = fallback;
    }
    
    /**
     * Example: ratio 1.5 and "#min=600" give limits of 600 and 400; without a positive ratio, the
     * second number becomes the depth limit.
     */
    @Override
    public void apply(final ShapeView shapeView) {
        shapeView.sizeWidth = this.width;
        shapeView.sizeHeight = ((shapeView.scaleRatio > 0.0) ? (shapeView.sizeWidth / shapeView.scaleRatio) : this.fallback);
    }
}

private static final class MaxWidthCommand implements Command
{
    private final double width;
    private final double fallback;
    
    MaxWidthCommand(final double width, final double fallback) {
        this.width = width;
        this.fallback = fallback;
    }
    
    /**
     * Same derivation as #min, applied to the #max fields. For example, ratio 2 and "#max=1200"
     * give 1200 and 600.
     */
    @Override
    public void apply(final ShapeView shapeView) {
        shapeView.minWidth = this.width;
        shapeView.minHeight = ((shapeView.scaleRatio > 0.0) ? (shapeView.minWidth / shapeView.scaleRatio) : this.fallback);
    }
}

private static final class MinYSizeCommand implements Command
{
    private final double value;
    
    MinYSizeCommand(final double value) {
        this.value = value;
    }
    
    @Override
    public void apply(final ShapeView shapeView) {
        // Stores the #minYSize number for getTopOffset.
        shapeView.topOffset = this.value;
    }
}

private static final class MirrorXCommand implements Command
{
    private final boolean flag;
    
    MirrorXCommand(final boolean flag) {
        this.flag = flag;
    }
    
    @Override
    public void apply(final ShapeView shapeView) {
        shapeView.mirrorX = this.flag;
    }
}

private static final class MirrorYCommand implements Command
{
    private final boolean flag;
    
    MirrorYCommand(final boolean flag) {
        this.flag = flag;
    }
    
    @Override
    public void apply(final ShapeView shapeView) {
        shapeView.mirrorY = this.flag;
    }
}

private static final class CustomTypesCommand implements Command
{
    private final boolean flag;
    
    CustomTypesCommand(final boolean flag) {
        this.flag = flag;
    }
    
    @Override
    public void apply(final ShapeView shapeView) {
        shapeView.customTypes = this.flag;
    }
}

private static final class NotRotatableCommand implements Command
{
    @Override
    public void apply(final ShapeView shapeView) {
        shapeView.notRotatable = true;
    }
}

private static final class SymVertCommand implements Command
{
    @Override
    public void apply(final ShapeView shapeView) {
        shapeView.symmetricVertical = true;
    }
}

private static final class AxisYCommand implements Command
{
    @Override
    public void apply(final ShapeView shapeView) {
        // Creates a new AxisHelper for this view each time the commands are applied, replacing any
        // previous one.
        shapeView.axes = new AxisHelper(shapeView, false);
    }
}

private static final class SnapPointCommand implements Command
{
    private final ValueExpr first;
    private final ValueExpr second;
    
    private SnapPointCommand(final ValueExpr first, final ValueExpr second) {
        this.first = first;
        this.second = second;
    }
    
    @Override
    public void apply(final ShapeView shapeView) {
        // Rebuilds the base point from the two stored expressions, so $H values follow the size at
        // the moment the commands run.
        shapeView.setBasePoint(this.first, this.second);
    }
}

private static final class RenderAboveCommand implements Command
{
    @Override
    public void apply(final ShapeView shapeView) {
        shapeView.renderAbove = true;
    }
}

private static final class NameCommand implements Command
{
    private final String name;
    
    NameCommand(final String name) {
        this.name = name;
    }
    
    @Override
    public void apply(final ShapeView shapeView) {
        shapeView.name = this.name;
    }
}

private static final class ColorOverrideCommand implements Command
{
    private final int index;
    private final int color;
    
    ColorOverrideCommand(final int index, final int color) {
        this.index = index;
        this.color = color;
    }
    
    /**
     * Creates the map on first use. A later CP entry for the same index overwrites the earlier
     * one.
     */
    @Override
    public void apply(final ShapeView shapeView) {
        if (shapeView.colorOverrides == null) {
            shapeView.colorOverrides = new HashMap();
        }
        shapeView.colorOverrides.put(this.index, this.color);
    }
}

/**
 * A V entry: a slot index and six expressions, passed to setPoint in field order.
 */
private static class VertexStep extends Step
{
    protected final int index;
    private final ValueExpr x1;
    private final ValueExpr y1;
    private final ValueExpr z1;
    private final ValueExpr x2;
    private final ValueExpr y2;
    private final ValueExpr z2;
    
    VertexStep(final int index, final ValueExpr x1, final ValueExpr y1, final ValueExpr expr, final ValueExpr x2, final ValueExpr y2, final ValueExpr expr2) {
        this.index = index;
        this.x1 = x1;
        this.y1 = y1;
        // The z components, like x and y, are kept as expressions and re-evaluated against the
        // view on each apply.
        this.z1 = expr;
        this.x2 = x2;
        this.y2 = y2;
        this.z2 = expr2;
    }
    
    @Override
    public void apply(final ShapeView shapeView) {
        // Each expression is evaluated at apply time, so $H coordinates follow the current
        // getOffsetY.
        shapeView.setPoint(shapeView.items[this.index], this.x1.evaluate(shapeView), this.y1.evaluate(shapeView), this.z1.evaluate(shapeView), this.x2.evaluate(shapeView), this.y2.evaluate(shapeView), this.z2.evaluate(shapeView));
    }
}

private static final class SetVisibleStep extends Step
{
    private boolean visible;
    private ValueExpr value;
    
    public SetVisibleStep(final boolean visible, final ValueExpr value) {
        this.visible = visible;
        this.value = value;
    }
    
    @Override
    void apply(final ShapeView shapeView) {
        // The value is narrowed to float, and null is passed as the third argument.
        shapeView.addStyleEffect(this.visible, (float)this.value.evaluate(shapeView), null);
    }
}

private static final class TextStep extends LabelStep
{
    private final int slot;
    
    public TextStep(final int slot, final String s) {
        super(s);
        this.slot = slot;
    }
    
    /**
     * A suffix that is a name places text at the slot. Otherwise a marker is added with the
     * suffix's filled flag and part index, which is -1 when there is none.
     */
    @Override
    public void apply(final ShapeView shapeView) {
        if (this.name != null) {
            shapeView.addTextShape(shapeView.items[this.slot], this.name);
        }
        else {
            shapeView.addMarkerPointPlain(shapeView.items[this.slot], this.filled, this.hasIndex, this.index);
        }
    }
}

private static final class DrawStep extends Step
{
    private final int index;
    
    public DrawStep(final int index) {
        this.index = index;
    }
    
    @Override
    public void apply(final ShapeView shapeView) {
        // Adds the slot's point through addPendingPoint; SMC and SMC2 entries later act on the
        // pending points.
        shapeView.addPendingPoint(shapeView.items[this.index]);
    }
}

private static final class DashStep extends Step
{
    private final int fromIndex;
    private final int toIndex;
    private final DashKind kind;
    private final float[] pattern;
    private final double offset;
    private final int color;
    
    /**
     * An unknown kind name falls back to SOLID, whose pattern is null. For example, kind "dash"
     * with scale 3 gives pattern {3.0, 3.0}, and with the default 7 it gives {7.0, 7.0}.
     */
    public DashStep(final int fromIndex, final int toIndex, final double n, final String s, final double offset, final String s2) {
        this.fromIndex = fromIndex;
        this.toIndex = toIndex;
        this.kind = DashKind.fromName(s);
        this.pattern = this.kind.scale((float)n);
        this.offset = offset;
        this.color = MathUtil.parseColor(s2, 0);
    }
    
    @Override
    public void apply(final ShapeView shapeView) {
        shapeView.addCurve(shapeView.items[this.fromIndex], shapeView.items[this.toIndex], this.offset, this.pattern, this.kind.lineStyle, this.color);
    }
    
    private enum DashKind
    {
        SOLID("solid", null, DxfWriter.LineStyle.SOLID), 
        DASH("dash", new float[] { 1.0f, 1.0f }, DxfWriter.LineStyle.DASHED);
        
        private String key;
        private float[] pattern;
        private DxfWriter.LineStyle lineStyle;
        
        private DashKind(final String key, final float[] pattern, final DxfWriter.LineStyle lineStyle) {
            this.key = key;
            this.pattern = pattern;
            this.lineStyle = lineStyle;
        }
        
        /**
         * Linear search over the two kinds; any other name gives SOLID.
         */
        static DashKind fromName(final String name) {
            for (final DashKind dashKind : values()) {
                if (dashKind.key.equals(name)) {
                    return dashKind;
                }
            }
            return DashKind.SOLID;
        }
        
        /**
         * Returns a new scaled copy so the enum's shared pattern stays unchanged; SOLID gives
         * null.
         */
        float[] scale(final float n) {
            if (this.pattern == null) {
                return null;
            }
            final float[] pattern = new float[this.pattern.length];
            for (int i = 0; i < pattern.length; ++i) {
                pattern[i] = this.pattern[i] * n;
            }
            return pattern;
        }
    }
}

private static final class SymbolStep extends Step
{
    private final int index;
    
    public SymbolStep(final int index) {
        this.index = index;
    }
    
    @Override
    public void apply(final ShapeView shapeView) {
        // Adds a dot at the slot's point.
        shapeView.addDot(shapeView.items[this.index]);
    }
}

private static final class Step05 extends Step
{
    @Override
    public void apply(final ShapeView shapeView) {
        // Passes 0.5 to extendPending.
        shapeView.extendPending(0.5);
    }
}

private static final class ClearStep extends Step
{
    @Override
    public void apply(final ShapeView shapeView) {
        // Calls finalizePending on the pending points.
        shapeView.finalizePending();
    }
}

private static final class CopyStep extends Step
{
    private final int from;
    private final int to;
    
    public CopyStep(final int from, final int to) {
        this.from = from;
        this.to = to;
    }
    
    @Override
    public void apply(final ShapeView shapeView) {
        // Adds a straight line from one slot's point to another's.
        shapeView.addLine(shapeView.items[this.from], shapeView.items[this.to]);
    }
}

private static final class TripleStep extends Step
{
    private final int a;
    private final int b;
    private final int c;
    
    public TripleStep(final int a, final int b, final int c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
    
    @Override
    public void apply(final ShapeView shapeView) {
        // Hands the three slot points to setArcPoints in script order.
        shapeView.setArcPoints(shapeView.items[this.a], shapeView.items[this.b], shapeView.items[this.c]);
    }
}

private static final class CloseStep extends Step
{
    @Override
    public void apply(final ShapeView shapeView) {
        // Calls commitShapes on the shapes gathered so far.
        shapeView.commitShapes();
    }
}

private static final class ConnectInfoStep extends LabelStep
{
    private final int slot;
    private final ValueExpr value;
    
    public ConnectInfoStep(final int slot, final ValueExpr value, final String s) {
        super(s);
        this.slot = slot;
        this.value = value;
    }
    
    @Override
    public void apply(final ShapeView shapeView) {
        // The view's hatch is passed whether or not the suffix is filled, unlike ConnectStep.
        shapeView.addIndexedBar(shapeView.items[this.slot], this.value.evaluate(shapeView), this.filled, this.index, shapeView.hatch);
    }
}

private static final class ConnectStep extends LabelStep
{
    private final int from;
    private final int to;
    
    public ConnectStep(final int from, final int to, final String s) {
        super(s);
        this.from = from;
        this.to = to;
    }
    
    @Override
    public void apply(final ShapeView shapeView) {
        final Furniture.LayoutPoint layoutPoint = shapeView.items[this.from];
        final Furniture.LayoutPoint layoutPoint2 = shapeView.items[this.to];
        // The hatch is passed only for filled segments; unfilled ones pass null.
        shapeView.addBarSegment(layoutPoint, layoutPoint2, this.filled, this.hasIndex, this.index, this.filled ? shapeView.hatch : null);
    }
}

private static final class TextLabelStep extends Step
{
    private final String text;
    private final double heightRatio;
    private final double xPos;
    private final double yPos;
    private final int styleIndex;
    private final int colorIndex;
    
    /**
     * The numbers are fixed at parse time with a null view. TEXT_PATTERN accepts only digits for
     * them, so they are VALUE expressions and never read the view.
     */
    public TextLabelStep(final String text, final ValueExpr valueExpr, final ValueExpr valueExpr2, final ValueExpr valueExpr3, final int styleIndex, final String s) {
        this.text = text;
        this.heightRatio = valueExpr.evaluate(null);
        this.xPos = valueExpr2.evaluate(null);
        this.yPos = valueExpr3.evaluate(null);
        this.styleIndex = styleIndex;
        this.colorIndex = MathUtil.parseColor(s, -1);
    }
    
    @Override
    void apply(final ShapeView shapeView) {
        // Text height scales with the current getOffsetY: ratio 0.2 and an offset of 300 give 60.
        // The angle is read from the view each time the step runs.
        shapeView.addTextMarker(this.text, shapeView.getAngle(), shapeView.getOffsetY() * this.heightRatio, this.xPos, this.yPos, this.colorIndex, this.styleIndex);
    }
}

private static final class ColorListCommand implements Command
{
    private final int[] colors;
    private final String[] texts;
    private final boolean[] flags;
    
    ColorListCommand(final int[] colors, final String[] texts, final boolean[] flags) {
        this.colors = colors;
        this.texts = texts;
        this.flags = flags;
    }
    
    /**
     * Installs all three arrays together; texts and flags are null unless some entry had a label.
     */
    @Override
    public void apply(final ShapeView shapeView) {
        shapeView.colors = this.colors;
        shapeView.texts = this.texts;
        shapeView.visibleFlags = this.flags;
    }
}

private static final class RuleStep extends LabelStep
{
    private final int indexA;
    private final int indexB;
    private final int indexC;
    private final int indexD;
    private final ValueExpr exprA;
    private final ValueExpr exprB;
    private final ValueExpr exprC;
    private final ValueExpr exprD;
    
    /**
     * The four values are parsed as expressions once here and evaluated at layout time.
     */
    public RuleStep(final int indexA, final String text, final int indexB, final String text2, final int indexC, final String text3, final int indexD, final String text4, final String s, final Map varMap) {
        super(s);
        this.indexA = indexA;
        this.indexB = indexB;
        this.indexC = indexC;
        this.indexD = indexD;
        this.exprA = parseValue(text, varMap);
        this.exprB = parseValue(text2, varMap);
        this.exprC = parseValue(text3, varMap);
        this.exprD = parseValue(text4, varMap);
    }
    
    @Override
    public void apply(final ShapeView shapeView) {
        // Passes the four slots, each with its evaluated value, the suffix's fill and index, the
        // name from an "fName" suffix, the view's hatch, and a fixed 1.0.
        shapeView.addRectangleWithFill(shapeView.items[this.indexA], this.exprA.evaluate(shapeView), shapeView.items[this.indexB], this.exprB.evaluate(shapeView), shapeView.items[this.indexC], this.exprC.evaluate(shapeView), shapeView.items[this.indexD], this.exprD.evaluate(shapeView), this.filled, this.hasIndex, this.index, super.name, shapeView.hatch, 1.0);
    }
}

/**
 * An IF entry: one or two comparisons of a measured size against a value, joined by "and" or "or".
 */
private static final class ConditionStep extends Step
{
    private final String measureA;
    private final String opA;
    private final ValueExpr valueA;
    private final String logic;
    private final String measureB;
    private final String opB;
    private final ValueExpr valueB;
    
    private ConditionStep(final String measureA, final String opA, final ValueExpr valueA, final String logic, final String measureB, final String opB, final ValueExpr valueB) {
        this.measureA = measureA;
        this.opA = opA;
        this.valueA = valueA;
        this.logic = logic;
        this.measureB = measureB;
        this.opB = opB;
        this.valueB = valueB;
    }
    
    /**
     * width and height read the offsets, top and bottom read the parent's getters, and any other
     * name gives 0.
     */
    private static double sizeOf(final String s, final ShapeView shapeView) {
        switch (s) {
            case "width": {
                return shapeView.getOffsetX();
            }
            case "height": {
                return shapeView.getOffsetY();
            }
            case "top": {
                return shapeView.getTop();
            }
            case "bottom": {
                return shapeView.getBottom();
            }
            default: {
                return 0.0;
            }
        }
    }
    
    /**
     * Equality uses MathUtil.isZero on the difference rather than ==; an unknown operator yields
     * false.
     */
    private static boolean compare(final double n, final String s, final double n2) {
        switch (s) {
            case ">": {
                return n > n2;
            }
            case ">=": {
                return n >= n2;
            }
            case "<": {
                return n < n2;
            }
            case "<=": {
                return n <= n2;
            }
            case "=": {
                return MathUtil.isZero(n - n2);
            }
            default: {
                return false;
            }
        }
    }
    
    @Override
    public void apply(final ShapeView shapeView) {
    }
    
    /**
     * Ignores the incoming flag, so each IF starts fresh. Example: with width 800 and height 300,
     * "IFwidth>=600andheight<400" gives true, and with "or" only one of the two tests has to hold.
     */
    @Override
    boolean evaluate(final ShapeView shapeView, final boolean b) {
        final boolean compare = compare(sizeOf(this.measureA, shapeView), this.opA, this.valueA.evaluate(shapeView));
        if (this.logic == null) {
            return compare;
        }
        final boolean compare2 = compare(sizeOf(this.measureB, shapeView), this.opB, this.valueB.evaluate(shapeView));
        return "and".equals(this.logic) ? (compare && compare2) : (compare || compare2);
    }
}

private static final class ElseStep extends Step
{
    @Override
    public void apply(final ShapeView shapeView) {
    }
    
    @Override
    boolean evaluate(final ShapeView shapeView, final boolean b) {
        return !b;
    }
}

private static final class EndIfStep extends Step
{
    @Override
    public void apply(final ShapeView shapeView) {
    }
    
    @Override
    boolean evaluate(final ShapeView shapeView, final boolean b) {
        return true;
    }
}

private static final class StyleStep extends ShapeStep
{
    private final String style;
    
    private StyleStep(final String style) {
        this.style = style;
    }
    
    /**
     * pu, puB and puC push onto the matrix stack (the last two with a strip's bounds), po pops, r
     * calls copyTop, and the sc keys set the bounds from a strip.
     */
    @Override
    void render(final ShapeView shapeView, final RenderContext renderContext, final MatrixStack matrixStack, final double n) {
        switch (this.style) {
            case "pu": {
                matrixStack.push();
                break;
            }
            case "puB": {
                matrixStack.pushBounds(renderContext.outerStrip);
                break;
            }
            case "puC": {
                matrixStack.pushBounds(renderContext.capStrip);
                break;
            }
            case "po": {
                matrixStack.pop();
                break;
            }
            case "r": {
                matrixStack.copyTop();
                break;
            }
            case "scB": {
                matrixStack.setBounds(renderContext.outerStrip);
                break;
            }
            case "scBC": {
                matrixStack.setBounds(renderContext.endCapStrip);
                break;
            }
            case "scC": {
                matrixStack.setBounds(renderContext.capStrip);
                break;
            }
        }
    }
}

private static final class StyleOffsetStep extends ShapeStep
{
    private final String axis;
    private final ValueExpr amount;
    
    private StyleOffsetStep(final String axis, final ValueExpr amount) {
        this.axis = axis;
        this.amount = amount;
    }
    
    /**
     * Each letter chooses an align call on the matrix stack, with the evaluated amount as its
     * argument.
     */
    @Override
    void render(final ShapeView shapeView, final RenderContext renderContext, final MatrixStack matrixStack, final double n) {
        final String axis = this.axis;
        switch (axis) {
            case "d": {
                matrixStack.alignBottom(this.amount.evaluate(shapeView));
                break;
            }
            case "f": {
                matrixStack.alignFar(this.amount.evaluate(shapeView));
                break;
            }
            case "b": {
                matrixStack.alignNear(this.amount.evaluate(shapeView));
                break;
            }
            case "l": {
                matrixStack.alignLeft(this.amount.evaluate(shapeView));
                break;
            }
            case "r": {
                matrixStack.alignRight(this.amount.evaluate(shapeView));
                break;
            }
            // Any other axis letter acts only if it equals the shared constant compared here,
            // which calls alignTop.
            default: {
                if (axis.equals(RkZFcjZwAyY.iHOqyiq)) {
                    matrixStack.alignTop(this.amount.evaluate(shapeView));
                }
                break;
            }
        }
    }
}

private static final class StyleRotateStep extends ShapeStep
{
    private final String axis;
    private final ValueExpr base;
    private final ValueExpr scaleA;
    private final ValueExpr offsetA;
    private final ValueExpr scaleB;
    private final ValueExpr offsetB;
    
    private StyleRotateStep(final String axis, final ValueExpr base, final ValueExpr scaleA, final ValueExpr offsetA, final ValueExpr scaleB, final ValueExpr offsetB) {
        this.axis = axis;
        this.base = base;
        this.scaleA = scaleA;
        this.offsetA = offsetA;
        this.scaleB = scaleB;
        this.offsetB = offsetB;
    }
    
    /**
     * For X, the first coordinate uses the n passed to buildGeometry; for Y and Z it uses
     * getOffsetX. The second coordinate always uses getOffsetY. Example: "ST.rZ:90:0,0.5:0,0.5"
     * with offsets 200 and 100 calls rotateZ(90, 100, 50).
     */
    @Override
    void render(final ShapeView shapeView, final RenderContext renderContext, final MatrixStack matrixStack, final double n) {
        final String axis = this.axis;
        switch (axis) {
            case "X": {
                matrixStack.rotateX(this.base.evaluate(shapeView), this.scaleA.evaluate(shapeView) * n + this.offsetA.evaluate(shapeView), this.scaleB.evaluate(shapeView) * shapeView.getOffsetY() + this.offsetB.evaluate(shapeView));
                break;
            }
            case "Y": {
                matrixStack.rotateY(this.base.evaluate(shapeView), this.scaleA.evaluate(shapeView) * shapeView.getOffsetX() + this.offsetA.evaluate(shapeView), this.scaleB.evaluate(shapeView) * shapeView.getOffsetY() + this.offsetB.evaluate(shapeView));
                break;
            }
            case "Z": {
                matrixStack.rotateZ(this.base.evaluate(shapeView), this.scaleA.evaluate(shapeView) * shapeView.getOffsetX() + this.offsetA.evaluate(shapeView), this.scaleB.evaluate(shapeView) * shapeView.getOffsetY() + this.offsetB.evaluate(shapeView));
                break;
            }
        }
    }
}

private static final class StyleTranslateStep extends ShapeStep
{
    private final ValueExpr scaleX;
    private final ValueExpr offsetX;
    private final ValueExpr scaleY;
    private final ValueExpr offsetY;
    private final ValueExpr scaleZ;
    private final ValueExpr offsetZ;
    
    private StyleTranslateStep(final ValueExpr scaleX, final ValueExpr offsetX, final ValueExpr scaleY, final ValueExpr offsetY, final ValueExpr scaleZ, final ValueExpr offsetZ) {
        this.scaleX = scaleX;
        this.offsetX = offsetX;
        this.scaleY = scaleY;
        this.offsetY = offsetY;
        this.scaleZ = scaleZ;
        this.offsetZ = offsetZ;
    }
    
    /**
     * Each component is scale times size plus offset. Example: "ST.t:10,0.5:0,1:0,0" with
     * getOffsetX 200, n 80 and getOffsetY 60 translates by (110, 80, 0).
     */
    @Override
    void render(final ShapeView shapeView, final RenderContext renderContext, final MatrixStack matrixStack, final double n) {
        matrixStack.translate(this.scaleX.evaluate(shapeView) * shapeView.getOffsetX() + this.offsetX.evaluate(shapeView), this.scaleY.evaluate(shapeView) * n + this.offsetY.evaluate(shapeView), this.scaleZ.evaluate(shapeView) * shapeView.getOffsetY() + this.offsetZ.evaluate(shapeView));
    }
}

private static final class BoundsStep extends ShapeStep
{
    private final boolean useSecond;
    private final ValueExpr scaleX;
    private final ValueExpr offsetX;
    private final ValueExpr scaleY;
    private final ValueExpr offsetY;
    private final ValueExpr scaleZ;
    private final ValueExpr offsetZ;
    
    private BoundsStep(final boolean useSecond, final ValueExpr scaleX, final ValueExpr offsetX, final ValueExpr scaleY, final ValueExpr offsetY, final ValueExpr scaleZ, final ValueExpr offsetZ) {
        this.useSecond = useSecond;
        this.scaleX = scaleX;
        this.offsetX = offsetX;
        this.scaleY = scaleY;
        this.offsetY = offsetY;
        this.scaleZ = scaleZ;
        this.offsetZ = offsetZ;
    }
    
    /**
     * Sets the chosen strip's width from getOffsetX, height from n and depth from getOffsetY, each
     * computed as scale times size plus offset.
     */
    @Override
    void render(final ShapeView shapeView, final RenderContext renderContext, final MatrixStack matrixStack, final double n) {
        final StrokeRenderer strokeRenderer = this.useSecond ? renderContext.endCapStrip : renderContext.outerStrip;
        strokeRenderer.setWidth(this.scaleX.evaluate(shapeView) * shapeView.getOffsetX() + this.offsetX.evaluate(shapeView));
        strokeRenderer.setHeight(this.scaleY.evaluate(shapeView) * n + this.offsetY.evaluate(shapeView));
        strokeRenderer.setDepth(this.scaleZ.evaluate(shapeView) * shapeView.getOffsetY() + this.offsetZ.evaluate(shapeView));
    }
}

private static final class BodyStep extends ShapeStep
{
    private final boolean useSecond;
    private final String op;
    
    private BodyStep(final boolean useSecond, final String op) {
        this.useSecond = useSecond;
        this.op = op;
    }
    
    /**
     * On the chosen strip, pu pushes, po pops and b renders with the current matrix stack.
     */
    @Override
    void render(final ShapeView shapeView, final RenderContext renderContext, final MatrixStack matrixStack, final double n) {
        final StrokeRenderer strokeRenderer = this.useSecond ? renderContext.endCapStrip : renderContext.outerStrip;
        final String op = this.op;
        switch (op) {
            case "po": {
                strokeRenderer.pop();
                break;
            }
            case "pu": {
                strokeRenderer.push();
                break;
            }
            case "b": {
                strokeRenderer.render(matrixStack);
                break;
            }
        }
    }
}

private static final class View3Step extends ShapeStep
{
    private final String key;
    private final boolean flag;
    
    private View3Step(final String key, final boolean flag) {
        this.key = key;
        this.flag = flag;
    }
    
    /**
     * Maps each key to an edge index, on the outer strip for bu 4, bl 2, br 3, bf 0, bb 1 and bd
     * 5, and on the cap strip for ct 0, cb 1 and cs 2. "ba" sets all three pair flags of the outer
     * strip.
     */
    @Override
    void render(final ShapeView shapeView, final RenderContext renderContext, final MatrixStack matrixStack, final double n) {
        final String key = this.key;
        switch (key) {
            case "bu": {
                renderContext.outerStrip.setEdge(this.flag, 4);
                break;
            }
            case "bl": {
                renderContext.outerStrip.setEdge(this.flag, 2);
                break;
            }
            case "br": {
                renderContext.outerStrip.setEdge(this.flag, 3);
                break;
            }
            case "bf": {
                renderContext.outerStrip.setEdge(this.flag, 0);
                break;
            }
            case "bb": {
                renderContext.outerStrip.setEdge(this.flag, 1);
                break;
            }
            case "bd": {
                renderContext.outerStrip.setEdge(this.flag, 5);
                break;
            }
            case "ct": {
                renderContext.capStrip.setEdge(this.flag, 0);
                break;
            }
            case "cb": {
                renderContext.capStrip.setEdge(this.flag, 1);
                break;
            }
            case "cs": {
                renderContext.capStrip.setEdge(this.flag, 2);
                break;
            }
            case "ba": {
                renderContext.outerStrip.setPairFlags(this.flag, this.flag, this.flag);
                break;
            }
            // Any other key acts only if it equals SharedStrings.allSolidSidesKey, in which case
            // it sets cap strip edges 0, 1 and 2.
            default: {
                if (key.equals(SharedStrings.allSolidSidesKey)) {
                    renderContext.capStrip.setEdge(this.flag, 0);
                    renderContext.capStrip.setEdge(this.flag, 1);
                    renderContext.capStrip.setEdge(this.flag, 2);
                }
                break;
            }
        }
    }
}

private static final class BoxObjectStep extends ShapeStep
{
    private final String corner;
    private final ValueExpr scaleX;
    private final ValueExpr offsetX;
    private final ValueExpr scaleY;
    private final ValueExpr offsetY;
    private final ValueExpr scaleZ;
    private final ValueExpr offsetZ;
    
    private BoxObjectStep(final String corner, final ValueExpr scaleX, final ValueExpr offsetX, final ValueExpr scaleY, final ValueExpr offsetY, final ValueExpr scaleZ, final ValueExpr offsetZ) {
        this.corner = corner;
        this.scaleX = scaleX;
        this.offsetX = offsetX;
        this.scaleY = scaleY;
        this.offsetY = offsetY;
        this.scaleZ = scaleZ;
        this.offsetZ = offsetZ;
    }
    
    /**
     * The control point index is 0 for a leading f or 4 for b, plus 1 for an r in the middle, plus
     * 2 for a trailing t: "brt" gives 4 + 1 + 2 = 7 and "flb" gives 0.
     */
    @Override
    void render(final ShapeView shapeView, final RenderContext renderContext, final MatrixStack matrixStack, final double n) {
        final double n2 = this.scaleX.evaluate(shapeView) * shapeView.getOffsetX() + this.offsetX.evaluate(shapeView);
        final double n3 = this.scaleY.evaluate(shapeView) * n + this.offsetY.evaluate(shapeView);
        final double n4 = this.scaleZ.evaluate(shapeView) * shapeView.getOffsetY() + this.offsetZ.evaluate(shapeView);
        final String corner = this.corner;
        switch (corner) {
            case "flt": {
                renderContext.outerStrip.setControlPoint(n2, n3, n4, 2);
                break;
            }
            case "frt": {
                renderContext.outerStrip.setControlPoint(n2, n3, n4, 3);
                break;
            }
            case "blt": {
                renderContext.outerStrip.setControlPoint(n2, n3, n4, 6);
                break;
            }
            case "brt": {
                renderContext.outerStrip.setControlPoint(n2, n3, n4, 7);
                break;
            }
            case "flb": {
                renderContext.outerStrip.setControlPoint(n2, n3, n4, 0);
                break;
            }
            case "frb": {
                renderContext.outerStrip.setControlPoint(n2, n3, n4, 1);
                break;
            }
            case "blb": {
                renderContext.outerStrip.setControlPoint(n2, n3, n4, 4);
                break;
            }
            case "brb": {
                renderContext.outerStrip.setControlPoint(n2, n3, n4, 5);
                break;
            }
        }
    }
}

private static final class Mod3DStep extends ShapeStep
{
    private final Mod3DKind kind;
    
    /**
     * Picks the first Mod3DKind whose code equals the text.
     */
    Mod3DStep(final String s) {
        Mod3DKind kind = null;
        for (final Mod3DKind kind2 : Mod3DKind.values()) {
            if (kind2.code.equals(s)) {
                kind = kind2;
                break;
            }
        }
        this.kind = kind;
    }
    
    @Override
    void render(final ShapeView shapeView, final RenderContext renderContext, final MatrixStack matrixStack, final double n) {
        // Passes getOffsetX, the n given to buildGeometry and getOffsetY, along with the view.
        this.kind.apply(renderContext, matrixStack, shapeView.getOffsetX(), n, shapeView.getOffsetY(), shapeView);
    }
}

private static final class Ext3DStep extends ShapeStep
{
    private final int[] indices;
    private final boolean[] flags;
    private final double scale;
    private final String key;
    
    // Color indices are comma separated; a leading "x" marks an entry as flagged.
    Ext3DStep(final String key, final String indexList, final String s) {
        // A blank index list leaves both arrays null, and render then sets no indices.
        if (MathUtil.isBlank(indexList)) {
            this.indices = null;
            this.flags = null;
        }
        else {
            final String[] split = indexList.split(",");
            this.indices = new int[split.length];
            boolean[] flags = null;
            // 120 is the char code of 'x', so the flags array exists only when some entry carries
            // the mark. Example: "1,x2,-1" gives indices {1, 2, -1} and flags {false, true,
            // false}.
            if (indexList.indexOf(120) != -1) {
                flags = new boolean[split.length];
            }
            this.flags = flags;
            for (int i = 0; i < split.length; ++i) {
                final String s2 = split[i];
                if (s2.startsWith("x")) {
                    this.flags[i] = true;
                    split[i] = s2.substring(1);
                }
                this.indices[i] = Integer.valueOf(split[i]);
            }
        }
        // A blank scale means 1.0; "0.5" halves the lid height in render.
        this.scale = (MathUtil.isBlank(s) ? 1.0 : Double.valueOf(s));
        this.key = key;
    }
    
    /**
     * Configures the lid strip in a set order (bounds, material profile from Resources2.materials,
     * the three sizes, part colors, flips) and then draws it on a copy of the top matrix aligned
     * to the bottom.
     */
    @Override
    void render(final ShapeView shapeView, final RenderContext renderContext, final MatrixStack matrixStack, final double n) {
        matrixStack.setBounds(renderContext.lidStrip);
        renderContext.lidStrip.setProfile(Resources2.materials.get(this.key));
        renderContext.lidStrip.setWidth(shapeView.getOffsetX());
        renderContext.lidStrip.setHeight(n * this.scale);
        renderContext.lidStrip.setDepth(shapeView.getOffsetY());
        if (this.indices != null) {
            for (int i = 0; i < this.indices.length; ++i) {
                final int n2 = this.indices[i];
                // -1 marks a position to skip. Each other entry sets its position to that part's
                // color, so "1,x2,-1" sets positions 0 and 1 only.
                if (n2 != -1) {
                    renderContext.lidStrip.setIndex(shapeView.getColor(n2), i);
                }
            }
        }
        renderContext.lidStrip.setFlips(this.flags);
        renderContext.lidStrip.draw(matrixStack.copyTop().alignBottom(0.0));
    }
}

private static final class Item3Step extends ShapeStep
{
    private final String key;
    private final boolean flag;
    
    Item3Step(final String key, final boolean flag) {
        this.key = key;
        this.flag = flag;
    }
    
    /**
     * A key equal to Constants.bodyKey sets the outer strip's visibility, "c" sets the cap
     * strip's, and any other key does nothing.
     */
    @Override
    void render(final ShapeView shapeView, final RenderContext renderContext, final MatrixStack matrixStack, final double n) {
        final String key = this.key;
        if (!key.equals(Constants.bodyKey)) {
            if (key.equals("c")) {
                renderContext.capStrip.setVisible(this.flag);
            }
        }
        else {
            renderContext.outerStrip.setVisible(this.flag);
        }
    }
}

/**
 * A 3D-only step. apply and evaluate are final, so a shape step does nothing in layoutContent and
 * never changes the condition flag; it acts only through render.
 */
private abstract static class ShapeStep extends Step
{
    @Override
    final void apply(final ShapeView shapeView) {
    }
    
    abstract void render(final ShapeView shapeView, final RenderContext renderContext, final MatrixStack matrixStack, final double n);
    
    @Override
    final boolean evaluate(final ShapeView shapeView, final boolean b) {
        return b;
    }
}

private static final class Color3Step extends ShapeStep
{
    private final String hex;
    
    private Color3Step(final String hex) {
        this.hex = hex;
    }
    
    // A single digit selects one of the part colors, anything longer is a hex color.
    @Override
    void render(final ShapeView shapeView, final RenderContext renderContext, final MatrixStack matrixStack, final double n) {
        // Example: "C3:2" uses part color 2, while "C3:ff8800" gives 16746496. Both strips receive
        // the same value.
        int intValue;
        if (this.hex.length() == 1) {
            intValue = shapeView.getColor(Integer.valueOf(this.hex));
        }
        else {
            intValue = Integer.valueOf(this.hex, 16);
        }
        renderContext.outerStrip.fillIndices(intValue);
        renderContext.capStrip.fillIndices(intValue);
    }
}

private static final class CircleStep extends ShapeStep
{
    private final String token;
    
    private CircleStep(final String token) {
        this.token = token;
    }
    
    /**
     * Draws the cap strip only when the token equals the shared constant compared here.
     */
    @Override
    void render(final ShapeView shapeView, final RenderContext renderContext, final MatrixStack matrixStack, final double n) {
        final String token = this.token;
        if (token.equals(doTFNMhbOX.yEJoCWsQ)) {
            renderContext.capStrip.draw(matrixStack);
        }
    }
}

private static final class CubeStep extends ShapeStep
{
    private final int shape;
    private final ValueExpr widthScale;
    private final ValueExpr widthOffset;
    private final ValueExpr depthScale;
    private final ValueExpr depthOffset;
    private final ValueExpr heightScale;
    private final ValueExpr heightOffset;
    private final String widthKey;
    private final String depthKey;
    private final String heightKey;
    
    /**
     * Missing axis letters default to "w", "d" and "h", in that order.
     */
    private CubeStep(final int shape, final ValueExpr widthScale, final ValueExpr widthOffset, final ValueExpr depthScale, final ValueExpr depthOffset, final ValueExpr heightScale, final ValueExpr heightOffset, final String s, final String s2, final String s3) {
        this.shape = shape;
        this.widthScale = widthScale;
        this.widthOffset = widthOffset;
        this.depthScale = depthScale;
        this.depthOffset = depthOffset;
        this.heightScale = heightScale;
        this.heightOffset = heightOffset;
        this.widthKey = (MathUtil.isBlank(s) ? "w" : s);
        this.depthKey = (MathUtil.isBlank(s2) ? "d" : s2);
        this.heightKey = (MathUtil.isBlank(s3) ? "h" : s3);
    }
    
    /**
     * A key equal to AppStrings.heightSizeKey selects getOffsetY, "w" selects getOffsetX, and any
     * other key selects the n passed in.
     */
    private static double resolveSize(final ShapeView shapeView, final String s, final double n) {
        if (!s.equals(AppStrings.heightSizeKey)) {
            if (!s.equals("w")) {
                return n;
            }
            return shapeView.getOffsetX();
        }
        return shapeView.getOffsetY();
    }
    
    @Override
    void render(final ShapeView shapeView, final RenderContext renderContext, final MatrixStack matrixStack, final double n) {
        // Example: "CS:32:0,0.5:0,0.5:0,1" with getOffsetX 200 sets 32 segments and radiusX 100;
        // thickness and radiusY depend on what resolveSize gives for their keys.
        renderContext.capStrip.setSegments(this.shape);
        renderContext.capStrip.setRadiusX(this.widthScale.evaluate(shapeView) * resolveSize(shapeView, this.widthKey, n) + this.widthOffset.evaluate(shapeView));
        renderContext.capStrip.setThickness(this.heightScale.evaluate(shapeView) * resolveSize(shapeView, this.heightKey, n) + this.heightOffset.evaluate(shapeView));
        renderContext.capStrip.setRadiusY(this.depthScale.evaluate(shapeView) * resolveSize(shapeView, this.depthKey, n) + this.depthOffset.evaluate(shapeView));
    }
}

// Parses the fill suffix: "f" = filled, "fN" = filled with part N, "fName" = filled by name, "N" = part N.
private abstract static class LabelStep extends Step
{
    protected final boolean filled;
    protected final int index;
    protected final String name;
    protected final boolean hasIndex;
    
    /**
     * A null or unrecognised suffix gives no fill and index -1. For example, "f3" gives
     * requiredCount 4, and "fWood" gives 1, because a name also counts as index 0.
     */
    LabelStep(final String s) {
        this.filled = (s != null && s.startsWith("f"));
        if (this.filled) {
            if (s.length() == 1) {
                this.index = -1;
                this.name = null;
                this.hasIndex = false;
            }
            else if (s.length() == 2) {
                // The second character is converted by subtracting '0', so only a digit yields a
                // part index of 0-9.
                this.index = s.charAt(1) - '0';
                this.name = null;
                this.hasIndex = true;
            }
            else {
                this.index = 0;
                this.name = s.substring(1);
                this.hasIndex = true;
            }
        }
        else if (s != null && s.length() == 1 && Character.isDigit(s.charAt(0))) {
            this.index = s.charAt(0) - '0';
            this.name = null;
            this.hasIndex = true;
        }
        else {
            this.index = -1;
            this.name = null;
            this.hasIndex = false;
        }
    }
    
    @Override
    final int requiredCount() {
        // Tells applyScript how many part colors this step needs: index plus one when an index was
        // given, otherwise 0.
        return this.hasIndex ? (this.index + 1) : 0;
    }
}
}
