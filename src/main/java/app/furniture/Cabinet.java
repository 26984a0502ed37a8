/*
 * Models a cabinet with a body, an optional top and plinth, and a front made of doors or stacked
 * drawers, chosen by the front string. The type and front fields drive every stage: layoutContent
 * draws the plan symbol, buildGeometry builds the 3D body and front, and the property, load, save
 * and copy methods move both fields in and out. isWideLayout switches between the two body shapes
 * for layoutContent, hasOpeningAt and buildGeometry. Type 1 or 2 forces that switch, and any other
 * type lets the top and bottom heights decide. Door fronts start with "do", while drawer fronts
 * carry height ratios after underscores, which parseRatios reads.
 */
package app.furniture;

import com.google.android.datatransport.cct.Toj.bJSJdoakwmce;

import app.collision.Level;
import app.collision.Project;
import app.drawing.Resources2;
import app.form.Formula;
import app.form.PropertyType;
import app.form.Widget;
import app.math.MathUtil;
import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;
import app.tools.PlanController;
import annotation.Painter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Cabinet extends Furniture implements Typed {
    // Body dimensions used when drawing the cabinet.
    public static double plinthHeight = 3.0;
    public static double topThickness = 10.0;
    public static double sideInset = 7.0;
    public static double bottomThickness = 2.0;
    public static double panelThickness = 2.0;
    public static double gap = 0.2;
    /**
     * 0 leaves the choice to isWideLayout's height test; only 1 (wide) and 2 (not wide) force the
     * layout.
     */
    private int type = 0;
    /**
     * Either a door style ("door" for one door, "door2" for two) or a drawer style such as
     * "drawer_20_80"; buildGeometry tells them apart by the "do" prefix.
     */
    private String front = "door2";

    public Cabinet(int i) {
        super(i);
    }

    @Override
    public int getPointCount() {
        // Four color slots, read by index in buildGeometry: 0 plinth, 1 body panels and doors, 2
        // top panel, 3 handles.
        return 4;
    }

    @Override
    protected void layoutContent(Painter painter) {
        // The last argument is 0 for the wide layout and 1 otherwise; filled and outline passes
        // are committed together before the front markings are added.
        addSymmetricRectangleAt(pointQ, pointP, pointO, pointN, 0.0, true, Cabinet.isWideLayout(this) ? 0 : 1);
        addSymmetricRectangle(pointQ, pointP, pointO, pointN, 0.0, false);
        commitShapes();
        addPoint(setPoint(labelPoint, 0, 0, 1, -2, 0, 1));
        addPendingPoint(setPoint(pointA, 0, 0, 0, -2, 0, 1));
        // The first two branches return early, so the last block runs for any front that neither
        // matches this constant nor equals "door2", which includes every drawer style.
        if (bJSJdoakwmce.WTTHw.equals(this.front)) {
            addPoint(setPoint(labelPoint, 2, 0, 0, 0, 0, 1));
            addPendingPoint(setPoint(pointA, 2, 0, 0, 2, 0, 1));
            addPendingPoint(setPoint(pointB, 5, 0, 0, 2, 0, 1));
            return;
        }
        // Two-door front: a centre line plus a mark on each side at offsets 2 and 5, mirrored by
        // sign.
        if ("door2".equals(this.front)) {
            addPoint(setPoint(labelPoint, 0, 0, 0.5, -2, 0, 1));
            addPendingPoint(setPoint(pointA, 0, 0, 0.5, 0, 0, 1));
            addPoint(setPoint(labelPoint, 2, 0, 0.5, 0, 0, 1));
            addPendingPoint(setPoint(pointA, 2, 0, 0.5, 2, 0, 1));
            addPendingPoint(setPoint(pointB, 5, 0, 0.5, 2, 0, 1));
            addPoint(setPoint(labelPoint, -2, 0, 0.5, 0, 0, 1));
            addPendingPoint(setPoint(pointA, -2, 0, 0.5, 2, 0, 1));
            addPendingPoint(setPoint(pointB, -5, 0, 0.5, 2, 0, 1));
            return;
        }
        addPoint(setPoint(labelPoint, -5, 0, 0.5, 0, 0, 1));
        addPendingPoint(setPoint(pointA, -5, 0, 0.5, 2, 0, 1));
        addPendingPoint(setPoint(pointA, 5, 0, 0.5, 2, 0, 1));
        addPendingPoint(setPoint(pointA, 5, 0, 0.5, 0, 0, 1));
    }

    /**
     * Type 1 always gives true and type 2 false; other types, and furniture that is not Typed
     * (type -1), take whichever is closer: top to 110 or bottom to 90. Example: top 100 and bottom
     * 95 give 10 against 5, so false.
     */
    public static boolean isWideLayout(Furniture furniture) {
        int type = -1;
        if (furniture instanceof Typed) {
            type = ((Typed) furniture).getType();
        }
        if (type == 1) {
            return true;
        }
        if (type == 2) {
            return false;
        }
        return Math.abs(furniture.getTop() - 110.0d) < Math.abs(furniture.getBottom() - 90.0d);
    }

    @Override
    public double getMinWidth() {
        return 100.0d;
    }

    @Override
    public double getMaxWidth() {
        return 400.0d;
    }

    @Override
    public double getMinHeight() {
        return 10.0d;
    }

    @Override
    public double getMaxHeight() {
        return 15.0d;
    }

    @Override
    public double getDefaultWidth() {
        return 142.0d;
    }

    @Override
    public double getDefaultHeight() {
        return 200.0d;
    }

    @Override
    protected void applyLegacyDefaults(Map<String, String> map) {
        // Runs only when Project.version is below 132. Colors 1 and 2 take color 0's index and
        // color 3 a fixed value.
        if (Project.version < 132) {
            setPoint(1, getPointIndex(0));
            setPoint(2, getPointIndex(0));
            setPoint(3, 8947848);
        }
    }

    public boolean hasOpeningAt(int side) {
        // Wide layouts report an opening on every side; the other layout only on sides 1 and 3.
        if (!Cabinet.isWideLayout(this) && side != 1 && side != 3) {
            return false;
        }
        return true;
    }

    @Override
    public double getDefaultDepth() {
        return 20.0d;
    }

    @Override
    public String getPointName(int tab) {
        // Names the four color slots from string resources; tab 3 and any other value beyond 0 to
        // 2 share one name.
        if (tab == 0) {
            return Resources2.strings.getString(2131886514);
        }
        if (tab == 1) {
            return Resources2.strings.getString(2131886511);
        }
        if (tab != 2) {
            return Resources2.strings.getString(2131886512);
        }
        return Resources2.strings.getString(2131886513);
    }

    @Override
    public void addProperties(ArrayList<Widget> fields) {
        // Offers the twelve front styles as a string list; applyProperties reads both widgets back
        // by the titles "front" and "type".
        fields.add(new Widget(PropertyType.FIELD, "front", this.front, 2131886515, new Formula.StringList(new String[]{"door", "door2", "drawer_100", "drawer_20_80", "drawer_25_75", "drawer_33_66", "drawer_50_50", "drawer_20_20_60", "drawer_20_40_40", "drawer_33_33_33", "drawer_20_20_30_30", "drawer_25_25_25_25"})));
        fields.add(new Widget(PropertyType.FIELD, "type", String.valueOf(this.type), 2131886521, new Formula.Choice(2130903071, 2130903072)));
    }

    @Override
    public void applyProperties(List<Widget> fields, Level collision, PlanController controller) {
        Iterator it = fields.iterator();
        while (it.hasNext()) {
            Widget value = (Widget) it.next();
            if ("type".equals(value.title)) {
                // Integer.parseInt throws NumberFormatException if the choice value is not an
                // integer string.
                this.type = Integer.parseInt((String) value.value);
            } else if ("front".equals(value.title)) {
                String newValue = (String) value.value;
                // reset() runs before the new front is stored, and only when the text differs from
                // the current front.
                if (!MathUtil.textEquals(newValue, this.front)) {
                    reset();
                }
                this.front = newValue;
            }
        }
    }

    @Override
    public int getType() {
        return this.type;
    }

    public void setFrontStyle(int mode) {
        // Mode 1 gives a single door; any other mode, including 0 or negatives, gives two doors.
        this.front = mode == 1 ? "door" : "door2";
    }

    public boolean isDoor() {
        return "door".equals(this.front);
    }

    /**
     * Draws a bar handle inside the strip's current bounds and returns whether it drew one; fronts
     * narrower than 12 get none. alignY below zero pins it 4 units from the top, above zero 4 from
     * the bottom; alignX below or above zero moves it 4 from the left or right, but only when more
     * than 8 units are spare.
     */
    public static boolean drawHandle(RenderContext context, MatrixStack stack, int alignX, int alignY, int material) {
        double handleLength;
        double handleWidth = context.outerStrip.getExtentX();
        boolean longHandle = handleWidth >= 12.0d;
        if (longHandle) {
            // Length is capped at 15 and each post is a fifth of it. Example: width 40 gives
            // length 15, posts 3 wide and 25 spare, so alignX applies; width 20 leaves 5 spare, so
            // alignX is ignored.
            handleLength = Math.min(15.0d, handleWidth);
            double holeDepth = handleLength / 5.0d;
            // Every push in this block has a matching pop at its end, the two stack bounds first
            // and the strip last.
            context.outerStrip.push();
            stack.pushBounds(context.outerStrip);
            context.outerStrip.setWidth(handleLength);
            context.outerStrip.setHeight(0.8d);
            context.outerStrip.setDepth(3.0d);
            stack.copyTop().alignFar(-3.0d);
            if (alignY < 0) {
                stack.alignTop(4.0d);
            }
            if (alignY > 0) {
                stack.alignBottom(4.0d);
            }
            if (handleWidth - handleLength > 8.0d) {
                if (alignX < 0) {
                    stack.alignLeft(4.0d);
                }
                if (alignX > 0) {
                    stack.alignRight(4.0d);
                }
            }
            stack.pushBounds(context.outerStrip);
            context.outerStrip.fillIndices(material);
            context.outerStrip.setHeight(0.8d);
            context.outerStrip.setPairFlags(false, true, true);
            context.outerStrip.setWidth(holeDepth);
            context.outerStrip.setDepth(2.2d);
            // Two posts at the left and right ends reach to the near face, then the bar spans them
            // along the far face.
            context.outerStrip.render(stack.copyTop().alignLeft(0.0d).alignNear(0.0d));
            context.outerStrip.render(stack.copyTop().alignRight(0.0d).alignNear(0.0d));
            context.outerStrip.setPairFlags(true, true, true);
            context.outerStrip.setWidth(handleLength);
            context.outerStrip.setDepth(0.8d);
            context.outerStrip.render(stack.copyTop().alignFar(0.0d));
            stack.pop();
            stack.pop();
            context.outerStrip.pop();
        }
        return longHandle;
    }

    // Reads the "_"-separated numbers at the end of text and scales them so they add up to totalHeight.
    public static double[] parseRatios(String text, double totalHeight) {
        // Scans backward over digits and underscores, counting underscores as the number of
        // values; at the first other character, i += 2 steps over it and the underscore after it
        // onto the first digit.
        int digits = 0;
        int i = text.length() - 1;
        while (true) {
            if (i >= 0) {
                char c = text.charAt(i);
                if (Character.isDigit(c)) {
                    i--;
                } else if (c == '_') {
                    digits++;
                    i--;
                } else {
                    i += 2;
                    break;
                }
            } else {
                break;
            }
        }
        double[] out = new double[digits];
        // Fills from the last slot down, and the end of text counts as one more '_'. Example:
        // "drawer_20_80" gives [80, 20], so the first number lands last; with totalHeight 200 the
        // scaling below turns it into [160, 40].
        int i2 = digits - 1;
        while (i <= text.length()) {
            char digit = i == text.length() ? '_' : text.charAt(i);
            if (digit == '_') {
                i2--;
            } else {
                out[i2] = (out[i2] * 10.0d) + ((double) (digit - '0'));
            }
            i++;
        }
        double sum = 0.0d;
        for (int i3 = 0; i3 < out.length; i3++) {
            sum += out[i3];
        }
        double scale = totalHeight / sum;
        for (int i4 = 0; i4 < out.length; i4++) {
            out[i4] = out[i4] * scale;
        }
        return out;
    }

    @Override
    public void buildGeometry(RenderContext context, MatrixStack stack, double thickness) {
        // The wide layout gets a top panel and a plinth and no extra spacing; the other layout has
        // neither but keeps one panelThickness of spacing in the back panel's height.
        boolean hasPlinth = Cabinet.isWideLayout(this);
        double topPanelHeight = hasPlinth ? topThickness : 0.0d;
        double bottomPanelHeight = hasPlinth ? bottomThickness : 0.0d;
        double plinthHeight2 = hasPlinth ? plinthHeight : 0.0d;
        double topPanelSpacing = hasPlinth ? 0.0d : panelThickness;
        if (topPanelHeight > 0.0d) {
            context.outerStrip.setWidth(getOffsetX());
            context.outerStrip.setHeight(topPanelHeight);
            context.outerStrip.setDepth(getOffsetY() - sideInset);
            context.outerStrip.setFaceFlags(true, true, false, true, true, true);
            context.outerStrip.fillIndices(getPointIndex(2));
            context.outerStrip.render(stack.copyTop().alignNear(0.0d).alignTop(0.0d));
        }
        context.outerStrip.setPairFlags(true, true, true);
        context.outerStrip.setWidth(getOffsetX());
        context.outerStrip.setHeight(panelThickness);
        context.outerStrip.setDepth(getOffsetY() - bottomPanelHeight - panelThickness - gap);
        context.outerStrip.fillIndices(getPointIndex(1));
        context.outerStrip.render(stack.copyTop().alignNear(0.0d).alignTop(topPanelHeight));
        // A second horizontal panel at the bottom is drawn only when there is no plinth.
        if (plinthHeight2 <= 0.0d) {
            context.outerStrip.render(stack.copyTop().alignNear(0.0d).alignBottom(plinthHeight2));
        }
        // Back panel between the two sides: narrower by two panel thicknesses, one panelThickness
        // deep, and as tall as innerHeight minus spacing, one panel and the top.
        context.outerStrip.setWidth(getOffsetX() - (panelThickness * 2.0d));
        double innerHeight = thickness - plinthHeight2;
        context.outerStrip.setHeight(innerHeight - topPanelSpacing - panelThickness - topPanelHeight);
        context.outerStrip.setDepth(panelThickness);
        context.outerStrip.setPairFlags(true, false, false);
        context.outerStrip.render(stack.copyTop().alignNear(0.0d).alignTop(panelThickness + topPanelHeight));
        stack.setBounds(context.endCapStrip);
        context.endCapStrip.setPairFlags(true, false, true);
        context.endCapStrip.setWidth(panelThickness);
        // Side panels take their height from the strip set up for the back panel.
        context.endCapStrip.setHeight(context.outerStrip.getThickness());
        context.endCapStrip.setDepth(getOffsetY() - panelThickness - gap - bottomPanelHeight);
        context.endCapStrip.fillIndices(getPointIndex(1));
        context.endCapStrip.render(stack.copyTop().alignLeft(0.0d).alignNear(0.0d).alignTop(topPanelHeight + panelThickness));
        context.endCapStrip.render(stack.copyTop().alignRight(0.0d).alignNear(0.0d).alignTop(panelThickness + topPanelHeight));
        // The plinth covers the full width and depth in color 0.
        if (plinthHeight2 > 0.0d) {
            context.endCapStrip.setWidth(getOffsetX());
            context.endCapStrip.setHeight(plinthHeight2);
            context.endCapStrip.setDepth(getOffsetY());
            context.endCapStrip.fillIndices(getPointIndex(0));
            context.endCapStrip.setPairFlags(true, true, true);
            context.endCapStrip.render(stack.copyTop().alignBottom(0.0d));
        }
        stack.setBounds(context.outerStrip);
        // Example: wide layout with thickness 90: plinth 3 leaves innerHeight 87, and with top 10
        // and gap 0.2, frontHeight is 76.8.
        double frontHeight = innerHeight - topPanelHeight - gap;
        context.outerStrip.setDepth(panelThickness);
        context.outerStrip.setPairFlags(true, true, true);
        if (this.front.startsWith("do")) {
            int count = 1;
            if (this.front.endsWith("2")) {
                count = 2;
            }
            context.outerStrip.setHeight(frontHeight);
            // Example: offsetX 142 with two doors gives doorWidth 71; each is drawn 70.8 wide,
            // starting at 0.1 and 71.1.
            double doorWidth = getOffsetX() / ((double) count);
            context.outerStrip.setWidth(doorWidth - gap);
            for (int i = 0; i < count; i++) {
                context.outerStrip.fillIndices(getPointIndex(1));
                context.outerStrip.render(stack.copyTop().alignLeft((gap / 2.0d) + (((double) i) * doorWidth)).alignTop(topPanelHeight).alignFar(bottomPanelHeight));
                // A single door and the second of two doors get alignX -1, the first door +1;
                // handles go to the bottom (+1) on wide cabinets and to the top otherwise.
                drawHandle(context, stack, (i == 1 || count == 1) ? -1 : 1, hasPlinth ? 1 : -1, getPointIndex(3));
            }
            return;
        }
        double offsetY = 0.0d;
        context.outerStrip.setWidth(getOffsetX() - gap);
        // Ratios are scaled to frontHeight + gap because each drawer gives up one gap; offsetY
        // stacks them down from the top panel. Example: frontHeight 76.8 and "drawer_50_50" give
        // two 38.5 slots, each drawn 38.3 high.
        for (double h : parseRatios(this.front, frontHeight + gap)) {
            context.outerStrip.setHeight(h - gap);
            context.outerStrip.render(stack.copyTop().alignLeft(gap / 2.0d).alignTop(topPanelHeight + offsetY).alignFar(bottomPanelHeight));
            // Drawer handles get alignX 0, which leaves them unshifted across, and alignY 1, which
            // puts them near each drawer's bottom.
            drawHandle(context, stack, 0, 1, getPointIndex(3));
            offsetY += h;
        }
    }

    @Override
    protected void loadProperties(Map<String, String> attrs) {
        // The "doors" count only matters when "fr" is blank; counts below 1 become 2, so a blank
        // front falls back to two doors unless doors was 1.
        int doors = MathUtil.parseInt(attrs.get("doors"));
        if (doors < 1) {
            doors = 2;
        }
        this.type = MathUtil.parseInt(attrs.get("ty"));
        this.front = attrs.get("fr");
        if (MathUtil.isBlank(this.front)) {
            setFrontStyle(doors);
        }
    }

    @Override
    public void saveProperties(Map<String, String> attrs) {
        // Writes type and front but not "doors", which loadProperties reads only as a fallback.
        super.saveProperties(attrs);
        attrs.put("ty", MathUtil.formatInt(this.type));
        attrs.put("fr", this.front);
    }

    @Override
    protected void copyFrom(Furniture source) {
        // A source that is not a Cabinet leaves type and front unchanged.
        if (source instanceof Cabinet) {
            Cabinet cabinet = (Cabinet) source;
            this.type = cabinet.type;
            this.front = cabinet.front;
        }
    }
}
