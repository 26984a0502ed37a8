/*
 * Writes drawing calls as SVG text through a Matrix2. The constructor emits the XML prolog, an svg
 * root sized in points with a matching viewBox, and an opening font group. Each shape method goes
 * through openTag, which has StyleState write a new <g> with stroke, dash, transform, opacity and
 * clip attributes only when these changed, so runs of shapes with one style share a group.
 * moveOrigin, setScale and setSpacing feed the group transform, and clearCanvas/restore push and
 * pop transform and clip pairs. finish must come last to close the open groups and the svg element
 * and to flush.
 */
package app.drawing;

import app.math.MathUtil;

import androidx.core.graphics.drawable.fx.HeaderStrings;

import app.attributes.AttributeNames;

import app.constants4.AppStrings;

import app.constants5.Constants;

import app.extras.IntentExtras;

import app.helpers.text.TextAttributes;

import app.palette.colors.LabelColors;

import app.support.text.StringConstants;

import annotation.AppSettings;

import annotation.Sector;

import java.util.LinkedList;

/**
 * Export to svg image.
 */
public final class SvgCanvas implements GraphicsSurface {
  private static final class GroupRef implements Marker {
    private GroupRef(final String id, final int duration) {
    }

    private GroupRef(final String id) {}
  }

  /**
   * Accumulates SVG path data as text; applyPath and setPath cast to this class, so they accept
   * only builders from getPath.
   */
  private static final class SvgPath implements PathBuilder {
    public final StringBuilder path = new StringBuilder();
    private String lastCommand = null;

    private void appendCommand(final String command) {
      // Puts one space between parts, but none before the first command.
      if(path.length() > 0) {
        path.append(" ");
      }

      // write a command name only if it's different from
      // previous command (svg supports abbreviated form)
      if(!command.equals(lastCommand)) {
        // So moveTo, lineTo, lineTo yields "M x,y L x,y x,y": the second L is implied by SVG's
        // rule that a repeated command may omit its letter.
        lastCommand = command;
        path.append(command);
      }
    }

    /**
     * @see GraphicsSurface.PathBuilder#cubicTo(double, double, double, double, double, double)
     */
    @Override
    public void cubicTo(final double c1x, final double c1y, final double c2x, final double c2y, final double x, final double y) {
      appendCommand("C");
      // Control point 1, control point 2 and the end point are written as comma-joined pairs
      // separated by spaces.
      path.append(MathUtil.formatDecimal(c1x, false));
      path.append(",");
      path.append(MathUtil.formatDecimal(c1y, false));
      path.append(" ");
      path.append(MathUtil.formatDecimal(c2x, false));
      path.append(",");
      path.append(MathUtil.formatDecimal(c2y, false));
      path.append(" ");
      path.append(MathUtil.formatDecimal(x, false));
      path.append(",");
      path.append(MathUtil.formatDecimal(y, false));
    }

    /**
     * @see GraphicsSurface.PathBuilder#lineTo(double, double)
     */
    @Override
    public void lineTo(final double x, final double y) {
      appendCommand("L");
      path.append(MathUtil.formatDecimal(x, false));
      path.append(",");
      path.append(MathUtil.formatDecimal(y, false));
    }

    /**
     * @see GraphicsSurface.PathBuilder#moveTo(double, double)
     */
    @Override
    public void moveTo(final double x, final double y) {
      appendCommand("M");
      path.append(MathUtil.formatDecimal(x, false));
      path.append(",");
      path.append(MathUtil.formatDecimal(y, false));
    }

    /**
     * @see GraphicsSurface.PathBuilder#close()
     */
    @Override
    public void close() {
      // Appends " z" directly, leaving lastCommand as it was.
      path.append(" z");
    }

    @Override
    public void quadTo(final double c1x, final double c1y, final double x, final double y) {
      appendCommand("Q");
      path.append(MathUtil.formatDecimal(c1x, false));
      path.append(",");
      path.append(MathUtil.formatDecimal(c1y, false));
      path.append(" ");
      path.append(MathUtil.formatDecimal(x, false));
      path.append(",");
      path.append(MathUtil.formatDecimal(y, false));
    }

    /**
     * @see GraphicsSurface.PathBuilder#isEmpty()
     */
    @Override
    public boolean isEmpty() {
      // Empty only before the first command or after reset.
      return path.length() == 0;
    }

    @Override
    public void reset() {
      // Clearing lastCommand as well makes the next command write its letter again.
      path.setLength(0);
      lastCommand = null;
    }
  }

  /**
   * Slots of strokeAttrs: 0 colour (written as the group stroke and read back by getFillColor as a
   * fill), 1 stroke-width, 2 stroke-dasharray, 3 transform, 4 opacity, 5 clip-path.
   */
  private static final class StyleState {
    // all possible attributes, order matters
    private final String[][] strokeAttrs = new String[6][];
    /**
     * Becomes true when the first group is written and never goes back, so every later flush
     * closes the previous group first.
     */
    private boolean dirty = false;

    {
      // Both halves start null, so no group is written until some attribute is set.
      for(int i = 0; i < strokeAttrs.length; i ++) {
        strokeAttrs[i] = new String[]{null,null};
      }
    }

    /**
     * At all times, stores current state in [1] (state changes immediately on
     * a set* call and before draw* call. Also stores last flushed state in[0]
     * (state not flushed until drawing call)
     */

    public StyleState() {}

    private static boolean equalStrings(final String s1, final String s2) {
      return s1 == null ? s2 == null : s1.equals(s2);
    }

    void flushGroup(final Matrix2 s) {
      boolean different = false;
      // Stops at the first slot whose current value differs from the flushed one; if none differs,
      // no tag is written and the next shape joins the open group, or the outer font group if no
      // group has been opened yet.
      for(final String[] strokeAttr : strokeAttrs) {
        different = !equalStrings(strokeAttr[1], strokeAttr[0]);
        if(different) {
          break;
        }
      }

      if(!different) {
        return;
      }

      // update to the latest state
      for(final String[] strokeAttr : strokeAttrs) {
        // Snapshot the current values so the next flush compares against what this group holds.
        strokeAttr[0] = strokeAttr[1];
      }

      // Groups are siblings rather than nested: the previous one is closed before the new one
      // opens.
      if(dirty) {
        s.write("</g>");
      }
      s.write("<g");
      // Attributes go out in the order transform, stroke, width, dasharray, opacity, clip-path
      // rather than in slot order, and a null slot is left out.
      if(strokeAttrs[3][0] != null) {
        s.write(" transform=\"").write(strokeAttrs[3][0]).write("\"");
      }
      if(strokeAttrs[0][0] != null) {
        s.write(" stroke=\"").write(strokeAttrs[0][0]).write("\"");
      }
      if(strokeAttrs[1][0] != null) {
        s.write(" stroke-width=\"").write(strokeAttrs[1][0]).write("\"");
      }
      if(strokeAttrs[2][0] != null) {
        s.write(" stroke-dasharray=\"").write(strokeAttrs[2][0]).write("\"");
      }
      if(strokeAttrs[4][0] != null) {
        s.write(" opacity=\"").write(strokeAttrs[4][0]).write("\"");
      }
      if(strokeAttrs[5][0] != null) {
        s.write(" clip-path=\"").write(strokeAttrs[5][0]).write("\"");
      }
      // The group never fills, so shapes that need a fill set it themselves from getFillColor.
      s.write(" fill=\"none\">");
      dirty = true;
    }

    String getClipPath() {
      // Returns the current value, which may not have been flushed yet.
      return strokeAttrs[5][1];
    }

    String getFillColor() {
      return strokeAttrs[0][1];
    }

    boolean isOpen() {
      return dirty;
    }

    void setClipPath(final String clip) {
      strokeAttrs[5][1] = clip;
    }

    /**
     * @param argb
     *          color
     */
    void setFillColorValue(final int argb) {
      // Drops the alpha byte and writes the low 24 bits as six lowercase hex digits, e.g.
      // 0x80FF0000 gives "#ff0000".
      strokeAttrs[0][1] = String.format("#%06x", Integer.valueOf(argb & 0xffffff));
    }

    void setOpacityValue(final double alpha) {
      strokeAttrs[4][1] = MathUtil.formatDouble(alpha);
    }

    void setDashValue(final double penWidth, final boolean cap, final float ... dashes) {
      strokeAttrs[1][1] = MathUtil.formatDecimal(penWidth, false);
      // A null or empty list clears the dash array so lines draw solid; otherwise values are
      // joined with commas in Float's string form, e.g. {4, 2} gives "4.0,2.0".
      if(dashes == null || dashes.length <= 0) {
        strokeAttrs[2][1] = null;
      }
      else {
        final StringBuilder sb = new StringBuilder();
        for(final float f : dashes) {
          if(sb.length() > 0) {
            sb.append(",");
          }
          sb.append(f);
        }
        strokeAttrs[2][1] = sb.toString();
      }
    }

    void setTransformValue(final String transform) {
      // An empty transform string is stored as null so no transform attribute is written.
      strokeAttrs[3][1] = transform.length() == 0 ? null : transform;
    }
  }

  /**
   * Measures a possibly multi-line label once so drawSizedElement can lay it out; the width is
   * that of the widest line as measured by Resources2.defaultCanvas, which must exist first.
   */
  private final static class TextBlock implements SizeProvider {
    final int size;
    final String[] lines;
    final boolean centered;
    private final float lineWidth;

    /**
     * A size value <= 0 uses the current font size.
     */

    public TextBlock(final String text, final int size) {
      // A size of 0 or less picks the shared font size and also marks the block centered, which
      // later changes the outline stroke width.
      centered = size <= 0;
      this.size = centered ? fontSize : size;
      if(text != null) {
        // Trims, then splits on LF or CRLF, e.g. "A\r\nBC" gives two lines; text that trims to
        // nothing still yields one empty line.
        lines = text.trim().split("\\r?\\n");
        double lw = 0;
        for(final String line : lines) {
          final double l = Resources2.defaultCanvas.measureText(line, this.size);
          if(l > lw) {
            lw = l;
          }
        }
        lineWidth = (float) lw;
      }
      else {
        lines = null;
        lineWidth = 0;
      }
    }


    /**
     * @see SizeProvider#getHeight()
     */
    @Override
    public float getHeight() {
      // Font size times line count with no extra spacing, e.g. size 20 and 3 lines gives 60.
      return lines == null ? 0 : size * lines.length;
    }

    /**
     * @see SizeProvider#getWidth()
     */
    @Override
    public float getWidth() {
      return lineWidth;
    }
  }

  /**
   * One clearCanvas entry: a copy of the transform and the clip path current at that time.
   */
  private static final class SavedState {
    private final Transform savedTransform;
    private final String savedStyle;

    private SavedState(final Transform savedTransform, final String savedStyle) {
      this.savedTransform = savedTransform;
      this.savedStyle = savedStyle;
    }
  }

  /**
   * Buffer returned by createMatrix: it reports 0 by 0, and its pixel, surface and write methods
   * throw IllegalStateException.
   */
  private static final class RasterImage implements PixelBuffer {
    /**
     * @see PixelBuffer#setPixels(int[])
     */
    @Override
    public void setPixels(final int[] buffer) {
      throw new IllegalStateException();
    }

    /**
     * @see PixelBuffer#getSurface()
     */
    @Override
    public GraphicsSurface getSurface() {
      throw new IllegalStateException();
    }

    /**
     * @see PixelBuffer#writeTo(Matrix2)
     */
    @Override
    public void writeTo(final Matrix2 s) {
      throw new IllegalStateException();
    }

    /**
     * @see PixelBuffer#getPixels()
     */
    @Override
    public int[] getPixels() {
      throw new IllegalStateException();
    }

    /**
     * @see PixelBuffer#getHeight()
     */
    @Override
    public int getHeight() {
      return 0;
    }

    /**
     * @see PixelBuffer#getWidth()
     */
    @Override
    public int getWidth() {
      return 0;
    }
  }

  private static final class LineStyle implements PropertyListener {
    private float lineWidth;
    @SuppressWarnings("unused")
    private int cap;

    /**
     * @see PropertyListener#setCap(int)
     */
    @Override
    public void onAlphaChanged(final int type) {
      cap = type;
    }

    /**
     * @see PropertyListener#setWidth(float)
     */
    @Override
    public void onStrokeWidthChanged(final float width) {
      lineWidth = width;
    }
  }

  /**
   * Static, so the value is shared by every SvgCanvas instance and by TextBlock; the constructor
   * and drawLabel overwrite it.
   */
  private static int fontSize;

  private static int fontSizeOf(final String fontSize) {
    // "s" maps to 17, "m" to 20, and anything else, null included, to 23.
    return "s".equals(fontSize) ? 17 : "m".equals(fontSize) ? 20 : 23;
  }

  private final Matrix2 out;
  private final StyleState style = new StyleState(); // holds the final style string
  private Transform transform = new Transform(Transform.OutputFormat.SVG);
  /**
   * Raw LinkedList used as a stack of SavedState: clearCanvas pushes and restore pops, so a
   * restore with no matching push throws NoSuchElementException.
   */
  private LinkedList stateStack = new LinkedList();
  private final int width;
  private final int height;

  /**
   * Current drawing scale: set once by setRotation, multiplied by setSpacing and read back from
   * the transform on restore. Stroke widths are divided by it so they keep their width on the page
   * under the group transform.
   */
  private double scale;
  /**
   * Applied to stroke widths in drawPolyline only when dash is true; drawSegments and drawTextAt
   * use the same 0.3 as a literal.
   */
  private final float unitScale = 0.3f;
  private int pending = 1;

  /**
   * Counts setRotation calls; only the first one is allowed.
   */
  private int openCount = 0;

  public SvgCanvas(final Matrix2 out, final int width, final int height, final String fontSize) {
    // Uses AppStrings.sansSerifFamily as the family and no onSetFn.
    this(out, width, height, fontSize, AppStrings.sansSerifFamily, null);
  }

  /**
   * @param out
   *          sink for all the output
   * @param width
   * @param height
   *          image dimensions
   * @param fontSize
   *          font size key ("s", "m", other)
   * @param fontFamily
   *          font family name
   */
  public SvgCanvas(final Matrix2 out, final int width, final int height, final String fontSize, final String fontFamily, final String onSetFn) {
    this.out = out;
    this.width = width;
    this.height = height;
    // Overwrites the shared font size for all canvases, not just this one.
    SvgCanvas.fontSize = fontSizeOf(fontSize);

    // The header is written at once, so building a canvas already produces output; the outer group
    // opened here is closed by finish.
    out.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n");
    out.write(HeaderStrings.headerLine);
    out.write("\"http://www.w3.org/Graphics/SVG/1.1/DTD/svg11.dtd\">\n");
    out.write("<svg xmlns=\"http://www.w3.org/2000/svg\"\n");
    out.write("xmlns:xlink=\"http://www.w3.org/1999/xlink\" xml:space=\"preserve\"\n");
    out.write("width=\"" + width + "pt\" height=\"" + height + "pt\"\n");
    out.write("viewBox=\"0 0 " + width + " " + height + "\">\n");
    out.write(StringConstants.svgGroupFontOpen + fontFamily + IntentExtras.fontFamilySuffix);
    // onSetFn, when given, is written raw after a space, between the font family part and
    // headerEnd, with no escaping.
    if(onSetFn != null) {
      out.write(" "); // NOPMD
      out.write(onSetFn);
    }
    out.write(HeaderStrings.headerEnd); // NOPMD
  }

  private void attrNumber(final String attrName, final double attrValue) {
    // Values MathUtil.isZero treats as zero are left out and SVG's default of 0 applies, e.g. x =
    // 0 writes no x attribute.
    if(MathUtil.isZero(attrValue)) {
      return;
    }
    out.write(" ");
    out.write(attrName);
    out.write("=\"");
    out.write(MathUtil.formatDecimal(attrValue, false));
    out.write("\"");
  }

  private void attr(final String attr, final String value) {
    out.write(" ");
    out.write(attr);
    out.write("=\"");
    // The value is written without escaping, so callers must pass plain attribute text.
    out.write(value);
    out.write("\"");
  }

  private void closeTag() {
    out.write("/>");
  }

  // svg has to be xml
  private static String escape(String text) {
    // "&" must be replaced first; otherwise the entities added below would be escaped again, e.g.
    // "<" would end up as "&amp;lt;".
    text = text.replaceAll("&", "&amp;");
    // None of these characters is special in a regex or in a replacement string, so each
    // replaceAll acts as a literal replace, e.g. "a<b & c" becomes "a&lt;b &amp; c".
    text = text.replaceAll("\"", "&quot;");
    text = text.replaceAll("<", "&lt;");
    text = text.replaceAll(">", "&gt;");
    text = text.replaceAll("'", "&apos;");
    return text;
  }

  private void openTag(final String attr) {
    // Each element starts on its own line, and the style group is flushed first so the element
    // lands inside a group carrying the latest style.
    out.write("\n");
    style.flushGroup(out);
    out.write("\n");
    out.write("<");
    out.write(attr);
  }

  /**
   * @see GraphicsSurface#clearCanvas()
   */
  @Override
  public void clearCanvas() {
    // save state
    stateStack.push(new SavedState(new Transform(transform), style.getClipPath()));
  }

  /**
   * @see GraphicsSurface#setDash(float, boolean, float[])
   */
  @Override
  public void drawSegments(final float width, final boolean cap, final float ... intervals) {
    // The width is scaled by 0.3 and divided by the current scale so it keeps its page width, e.g.
    // width 2 at scale 0.5 gives 1.2.
    style.setDashValue(width * 0.3f / scale, cap, intervals);
  }

  /**
   * @see GraphicsSurface#drawRectangle(GraphicsSurface.PixelBuffer, double, double, double, double, boolean, boolean)
   */
  @Override
  public void drawRectangle(final PixelBuffer canvas, final double origX, final double origY, final double w, final double h, final boolean blackAndWhite, final boolean flipY) {
    // Writes an <image> whose href value the buffer writes into the stream itself; zero
    // coordinates and sizes are left out by attrNumber.
    openTag("image");
    attrNumber("x", origX);
    attrNumber("y", origY);
    attrNumber("width", w);
    attrNumber("height", h);
    out.write(" xlink:href=\"");
    canvas.writeTo(out);
    out.write("\"");
    // With flipY set the element gets scale(-1,1), which negates its x coordinates.
    if(flipY) {
      out.write(" transform=\"scale(-1,1)\"");
    }
    closeTag();
  }

  /**
   * @see GraphicsSurface#drawLabel(String,boolean,int)
   */
  @Override
  public void drawLabel(final String fontSize, final boolean bold, final int style) {
    // Only the int argument is used, and it replaces the shared font size; the string and the bold
    // flag are ignored.
    SvgCanvas.fontSize = style;
  }

  /**
   * @see GraphicsSurface#applyPath(GraphicsSurface.PathBuilder)
   */
  @Override
  public void applyPath(final app.drawing.GraphicsSurface.PathBuilder mx) {
    openTag("path");
    // Fills with the current colour from slot 0 and switches off the group's stroke for this path
    // only.
    attr("d", ((SvgPath) mx).path.toString());
    attr("fill", style.getFillColor());
    attr("stroke", "none");
    closeTag();
  }

  /**
   * @see GraphicsSurface#setStroke(float, boolean, boolean, float[])
   */
  @Override
  public void drawPolyline(final float width, final boolean dash, final boolean onScreen, final float ... dashes) {
    // When dash is true the width is scaled by unitScale and divided by scale, e.g. width 2 at
    // scale 0.5 gives 1.2; otherwise the width is used as given.
    final float f = dash ? width * unitScale : width;
    style.setDashValue(dash ? f / scale : f, onScreen, dashes);
  }

  /**
   * @see GraphicsSurface#drawEllipse(double, double, double, double, boolean)
   */
  @Override
  public void drawEllipse(final double x, final double y, final double w, final double h, final boolean fill) {
    // Writes an ellipse centred at x,y with radii w and h; without fill it keeps the group's fill
    // of none and its stroke.
    openTag("ellipse");
    attrNumber("cx", x);
    attrNumber("cy", y);
    attrNumber("rx", w);
    attrNumber("ry", h);
    if(fill) {
      attr("fill", style.getFillColor());
    }
    closeTag();
  }

  /**
   * @see GraphicsSurface#drawHatch(double, double, double, double, double, double, double)
   */
  @Override
  public void drawCurve(final double width, final double height, final double dx, final double dy, final double delta, final double x1, final double y1) {
    // HatchPattern calls back fillRect once for each hatch line.
    HatchPattern.drawHatch(this, width, height, dx, dy, delta, x1, y1);
  }

  /**
   * @see GraphicsSurface#fillRect(double, double, double, double)
   */
  @Override
  public void fillRect(final double origX, final double origY, final double x1, final double y1) {
    // Writes a <line> from (origX, origY) to (x1, y1), stroked by the enclosing group.
    openTag("line");
    attrNumber("x1", origX);
    attrNumber("y1", origY);
    attrNumber("x2", x1);
    attrNumber("y2", y1);
    closeTag();
  }

  /**
   * @see GraphicsSurface#setAlpha(int)
   */
  @Override
  public void setAlpha(final int alpha) {
    // The int is stored as the colour, and its alpha bits are dropped; group opacity is set only
    // through setStrokeWidth.
    style.setFillColorValue(alpha);
  }

  /**
   * @see GraphicsSurface#drawShape(Sector, double)
   */
  @Override
  public void drawShape(final Sector s, final double fade) {}

  @Override
  public void setPath(final PathBuilder path) {
    // Writes no fill or stroke of its own, so the element takes the group's stroke and fill of
    // none.
    openTag(IntentExtras.shapeTag);
    attr("d", ((SvgPath) path).path.toString());
    closeTag();
  }

  /**
   * @see GraphicsSurface#drawTextAt(String, double, double)
   */
  @Override
  public void drawTextAt(final String text, final double origX, final double origY) {
    // The text is written unescaped, unlike in drawSizedElement, so it must already be valid XML
    // text.
    openTag("text");
    attrNumber("x", origX);
    attrNumber("y", origY);
    attrNumber("font-size", fontSize);
    attr("stroke", Constants.BLACK);
    // The stroke width keeps its page width, e.g. scale 2 gives 0.15.
    attrNumber("stroke-width", 0.3f / scale);
    attr("fill", Constants.BLACK);
    out.write(">");
    out.write(text);
    out.write("</text>");
  }

  /**
   * @see GraphicsSurface#drawSizedElement(GraphicsSurface.SizeProvider, int, int)
   */
  @Override
  public void drawSizedElement(final SizeProvider provider, final int bkg, final int alignment) {
    // The cast means only SizeProviders from createFont work here; a block built from null text
    // draws nothing.
    final TextBlock tb = (TextBlock) provider;
    final String[] lines = tb.lines;
    if(lines == null) {
      return;
    }
    // With forceBlackText set the code is forced to 0; otherwise -1, -2 and -3 pick outlined
    // styles, and any other value supplies an RGB colour.
    final int argb = !AppSettings.forceBlackText ? bkg : 0;

    // draw text from the bottom up
    int y = (int) (-0.2 * tb.size);

    for(int i = lines.length - 1; i >= 0; i--) {
      openTag("text");
      attrNumber("y", y);
      attrNumber("font-size", tb.size);
      // In the branches below, fill names the outline attribute and fontName the colour attribute,
      // both used as given.
      final String fontName = AttributeNames.colorAttribute;
      final String fill = TextAttributes.outlineAttribute;
      if(argb == -1) {
        attr(fill, "black");
        // Centered blocks use a fixed width of about 0.18; others use 0.15 divided by scale, e.g.
        // scale 0.5 gives 0.3.
        final double strokeWidth = 0.3f * (tb.centered ? 0.6 : 0.5 / scale);
        attrNumber("stroke-width", strokeWidth);
        attr(fontName, "white");
      }
      else if(argb == -2) {
        attr(fill, "white");
        final double strokeWidth = 0.3f * (tb.centered ? 0.6 : 0.5 / scale);
        attrNumber("stroke-width", strokeWidth);
        attr(fontName, "black");
      }
      else if(argb == -3) {
        attr(fill, "black");
        final double strokeWidth = 0.3f * (tb.centered ? 0.6 : 0.5 / scale);
        attrNumber("stroke-width", strokeWidth);
        attr(fontName, LabelColors.accentColor);
      }
      else {
        attr(fill, "none");
        // Any other code gives an outline of none and a colour from its low 24 bits, e.g. 0 gives
        // "#000000".
        attr(fontName, String.format("#%06x", Integer.valueOf(argb & 0xffffff)));
      }

      // 1 moves x left by half the block width; 0 anchors the middle at x 0; 2 anchors the end at
      // half the width; any other value writes neither, leaving SVG's start anchor at x 0.
      switch(alignment) {
        case 1:
          attrNumber("x", -tb.getWidth() / 2);
          break;
        case 0:
          attr("text-anchor", "middle");
          break;
        case 2:
          attr("text-anchor", "end");
          attrNumber("x", tb.getWidth() / 2);
          break;
      }
      out.write(">");

      // Label lines are escaped, so user text may contain &, <, > and quotes.
      out.write(escape(lines[i]));
      out.write("</text>");

      y -= tb.size;
    }
  }

  /**
   * @see GraphicsSurface#createFont(String, int)
   */
  @Override
  public SizeProvider createFont(final String text, final int fontSize) {
    // A fontSize of 0 or less gives a centered block at the shared font size.
    return new TextBlock(text, fontSize);
  }

  /**
   * @see GraphicsSurface#getOpacity()
   */
  @Override
  public double getOpacity() {
    return 0.3f;
  }

  /**
   * @see GraphicsSurface#drawArc(double, double, double, double, boolean)
   */
  @Override
  public void drawArc(final double origX, final double origY, final double w, final double h, final boolean fill) {
    // Writes a rect with its corner at origX, origY; the fill attribute is added only when fill is
    // set.
    openTag("rect");
    attrNumber("x", origX);
    attrNumber("y", origY);
    attrNumber("width", w);
    attrNumber("height", h);
    if(fill) {
      attr("fill", style.getFillColor());
    }
    closeTag();
  }

  /**
   * @see GraphicsSurface#getRotation()
   */
  @Override
  public double getRotation() {
    // Returns the running scale, not an angle.
    return scale;
  }

  /**
   * @see GraphicsSurface#setRotation(double)
   */
  @Override
  public void setRotation(final double rotation) {
    // The post-increment lets the first call pass with openCount 0 and makes every later call
    // throw, so the base scale is set once per canvas.
    if(openCount++ > 0) {
      throw new IllegalStateException();
    }
    scale = rotation;
  }

  /**
   * @see GraphicsSurface#setSpacing(double)
   */
  @Override
  public void setSpacing(final double spacing) {
    // Adds a scale step to the transform and multiplies the running scale, e.g. base 2 then
    // setSpacing(0.5) gives 1; the new transform reaches output with the next group.
    style.setTransformValue(transform.scale(spacing));
    scale *= spacing;
  }

  /**
   * @see GraphicsSurface#setFontName(String)
   */
  @Override
  public void setFontName(final String font) {
  }

  /**
   * @see GraphicsSurface#measureText(String, int)
   */
  @Override
  public double measureText(final String text, final int fontSize) {
    // Text widths come from Resources2.defaultCanvas instead, as TextBlock shows.
    throw new IllegalStateException();
  }

  /**
   * @see GraphicsSurface#getColor()
   */
  @Override
  public int getColor() {
    // The smaller of a third of the shorter side and an eighth of the longer side, e.g. 800 by 600
    // gives min(200, 100) = 100.
    final int d = Math.min(width, height) / 3;
    final int dm = Math.max(width, height) / 8;
    return dm < d ? dm : d;
  }

  /**
   * @see GraphicsSurface#setScale(double)
   */
  @Override
  public void setScale(final double scale) {
    // Rotates the transform by the given value; the running scale is left unchanged.
    style.setTransformValue(transform.rotate(scale));
  }

  /**
   * @see GraphicsSurface#createBuffer(String)
   */
  @Override
  public PixelBuffer createBuffer(final String imageFormat) {
    // The buffer comes from the default canvas, so Resources2.initialize must have run.
    return Resources2.defaultCanvas.createBuffer(imageFormat);
  }

  /**
   * @see GraphicsSurface#createPixelBuffer(int, int)
   */
  @Override
  public PixelBuffer createPixelBuffer(final int width, final int height) {
    return null;
  }

  /**
   * @see GraphicsSurface#createMatrix(int, int)
   */
  @Override
  public PixelBuffer createMatrix(final int w, final int h) {
    return new RasterImage();
  }

  /**
   * @see GraphicsSurface#moveOrigin(double, double)
   */
  @Override
  public void moveOrigin(final double x, final double y) {
    // Adds a translation to the transform; it takes effect with the next group flush.
    style.setTransformValue(transform.translate(x, y));
  }

  /**
   * @see GraphicsSurface#getName()
   */
  @Override
  public String getName() {
    return "svg";
  }

  /**
   * @see GraphicsSurface#drawPoint(GraphicsSurface.PixelBuffer, double, double)
   */
  @Override
  public void drawPoint(final PixelBuffer image, final double x, final double y) {}

  /**
   * @see GraphicsSurface#placeMarker(Marker, double)
   */
  @Override
  public void placeMarker(final Marker point, final double angle) {}

  /**
   * @see GraphicsSurface#setAntiAlias(boolean)
   */
  @Override
  public void setAntiAlias(final boolean b) {}

  /**
   * @see GraphicsSurface#getPath()
   */
  @Override
  public PathBuilder getPath() {
    // Each call returns a new, empty builder.
    return new SvgPath();
  }

  /**
   * @see GraphicsSurface#createMarker(String)
   */
  @Override
  public Marker createMarker(final String id) {
    return new GroupRef(id);
  }

  /**
   * @see GraphicsSurface#createSymbolMarker(String, int)
   */
  @Override
  public Marker createSymbolMarker(final String id, final int currentSide) {
    return new GroupRef(id, currentSide);
  }

  /**
   * @see GraphicsSurface#setStrokeWidth(float)
   */
  @Override
  public void setStrokeWidth(final float arg) {
    // The value becomes the group's opacity attribute, formatted by formatDouble.
    style.setOpacityValue(arg);
  }

  /**
   * @see GraphicsSurface#drawBounds(double, double, double, double, GraphicsSurface.PropertyListener)
   */
  @Override
  public void drawBounds(
      final double x, final double y,
      final double w, final double h,
      final PropertyListener props) {}

  /**
   *
   * @see GraphicsSurface#restore()
   */
  @Override
  public void restore() {
    // Copies the saved transform back into the live one, rewrites the group transform and clip
    // path, and recomputes scale from the transform.
    final SavedState s = (SavedState) stateStack.pop();
    transform.copyFrom(s.savedTransform);
    style.setTransformValue(transform.toString());
    style.setClipPath(s.savedStyle);
    scale = transform.getScale();
  }

  @Override
  public PropertyListener getListener() {
    return new LineStyle();
  }

  /**
   * Call once after all drawing: closes the last style group if one was opened, then the outer
   * font group and the svg root, and flushes the writer.
   */
  void finish() {
    if(style.isOpen()) {
      out.write("</g>"); // close previous group
    }
    out.write("</g>\n</svg>"); // close outer group
    out.flush();
  }
}
