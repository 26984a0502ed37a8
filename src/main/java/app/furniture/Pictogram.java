/*
 * Draws a framed sign panel with up to three pictogram symbols, such as arrows, a walking figure
 * or a door, laid out in a row. Each symbol's outline arrays are mirrored, stretched, rotated and
 * normalised by TRANSFORM into unit coordinates with a width-to-height ratio in element 0.
 * layoutContent first emits the frame and the inner panel. It then sizes every chosen symbol
 * against the space left inside a margin and shares one scale factor among them, so the row fits
 * the width. Each Symbol draws its paths through drawPath and drawLimb, which reuse the shared
 * LayoutPoint fields.
 */
package app.furniture;

import annotation.BoundingBox;
import annotation.Painter;
import app.collision.Level;
import app.form.Formula;
import app.form.PropertyType;
import app.form.Widget;
import app.math.MathUtil;
import app.tools.PlanController;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Pictogram extends Furniture {
    /**
     * Scratch points reused by every drawing call, so drawPath and drawLimb must finish with a
     * point before the next setPoint overwrites it.
     */
    private final LayoutPoint startPoint = new LayoutPoint();
    private final LayoutPoint endPoint = new LayoutPoint();
    /**
     * Outlines as flat x,y pairs in roughly 0..1 space, passed through TRANSFORM before use.
     */
    private static final double[] manPoints = new double[] {
            0.705, 0.224, 0.344, 0.224, 0.225, 0.387, 0.293, 0.421, 0.391, 0.288,
            0.546, 0.288, 0.429, 0.468, 0.381, 0.678, 0.12, 0.678, 0.06, 0.759, 0.465, 0.759, 0.522, 0.531, 0.747, 0.906,
            0.86, 0.906, 0.615, 0.493, 0.722, 0.34, 0.842, 0.443, 1.0, 0.443, 1.0, 0.377, 0.876, 0.377};
    private static final double[] manLegPoints = new double[] {0.718, 0.131, 0.718, 0.053};
    private static final double[] manDoorPoints = new double[] {
            0.176, 0.0, 0.176, 0.651, 0.097, 0.651, 0.0, 0.788, 0.176, 0.788, 0.176, 0.91,
            0.049, 1.0, 0.64, 1.0, 0.714, 0.932, 0.827, 0.932,
            0.741, 1.0, 0.883, 1.0, 1.0, 0.908, 1.0, 0.0};
    private static final double[] arrowPoints = new double[] {
            0.3962, 0.0, 0.0, 0.5, 0.3962, 1.0, 0.729, 1.0, 0.449, 0.64,
            1.0, 0.64, 1.0, 0.36, 0.449, 0.36, 0.729, 0.0};
    private static final double[] doorPoints = new double[] {0.0, 0.0, 1.0, 0.0, 1.0, 1.0, 0.0, 1.0};
    /**
     * Negative means left, zero centre and positive right; applyProperties only ever stores -1, 0
     * or 1.
     */
    private int align = 0;
    private String symbol1 = "manDoorRight";
    private String symbol2 = "arrowRightDown";
    private String symbol3 = "";
    /**
     * Holds one point while MathUtil.rotatePoint works on it in place.
     */
    private final double[] scratch = new double[2];
    /**
     * One bounding box covers every path passed to a single TRANSFORM call, so the paths of one
     * symbol keep their relative placement.
     */
    private final BoundingBox path = new BoundingBox();

    protected Pictogram(int level) {
        super(level);
    }

    /**
     * Draws one straight segment from a four-number path after its aspect element: x is multiplied
     * by scale times aspect and y by scale alone, so a height of scale gives a width of scale
     * times aspect.
     */
    final void drawLimb(final int color, final double[] poly, double dx, double dy, final double scale) {
        final double aspect = poly[0];
        setPoint(startPoint, dx + poly[1] * scale * aspect, 0.0, 0.0, dy + poly[2] * scale, 0.0, 0.0);
        setPoint(endPoint, dx + poly[3] * scale * aspect, 0.0, 0.0, dy + poly[4] * scale, 0.0, 0.0);
        addSegmentShape(startPoint, endPoint, true, color, null, true);
    }

    /**
     * Unknown names, null and blank values all yield null, and layoutContent then skips that slot.
     */
    private Symbol symbolFor(final String name) {
        if (name == null) return null;
        return switch (name) {
            case "arrowRightDown" -> arrowSymbol(225.0);
            case "arrowRightUp" -> arrowSymbol(135.0);
            case "arrowLeftDown" -> arrowSymbol(315.0);
            case "arrowLeftUp" -> arrowSymbol(45.0);
            case "arrowRight" -> arrowSymbol(180.0);
            case "arrowLeft" -> arrowSymbol(0.0);
            case "arrowUp" -> arrowSymbol(90.0);
            case "arrowDown" -> arrowSymbol(270.0);
            case "manRight" -> manSymbol(true);
            case "manLeft" -> manSymbol(false);
            case "manDoorRight" -> manDoorSymbol(true);
            case "manDoorLeft" -> manDoorSymbol(false);
            case "door" -> doorSymbol();
            default -> null;
        };
    }

    /**
     * Horizontal and diagonal arrows use one width stretch and vertical arrows another, applied
     * before rotation about the stretched centre.
     */
    private Symbol arrowSymbol(double angle) {
        final double scale = (angle != 90.0 && angle != 270.0 ? 1.262 : 1.0738255033557047);
        return new ArrowSymbol(3.0, 0.8, TRANSFORM(scale, angle, false, arrowPoints));
    }

    private Symbol doorSymbol() {
        return new DoorSymbol(3.0, 1.0, TRANSFORM(0.6, 0.0, false, doorPoints));
    }

    private Symbol manSymbol(final boolean toRight) {
        return new ManSymbol(3.0, 1.0, TRANSFORM(0.888, 0.0, !toRight, manPoints, manLegPoints));
    }

    /**
     * The paths come back in argument order, so ManDoorSymbol reads the door as paths[0], the body
     * as paths[1] and the leg as paths[2].
     */
    private Symbol manDoorSymbol(final boolean toRight) {
        return new ManDoorSymbol(3.0, 1.0, TRANSFORM(0.814, 0.0, !toRight, manDoorPoints, manPoints, manLegPoints));
    }

    /**
     * Emits one shape from a transformed path: the first pair opens it as a marker point in the
     * given colour, every later pair is added as a pending point, and commitShapes closes the
     * shape off.
     */
    final void drawPath(final int color, final double[] coords, double dx, double dy, final double scale) {
        final double aspect = coords[0];
        for (int i = 1; i < coords.length; ) {
            final double x = dx + coords[i] * scale * aspect;
            final double y = dy + coords[i + 1] * scale;
            i += 2;
            setPoint(startPoint, x, 0.0, 0.0, y, 0.0, 0.0);
            // i has already moved past the first pair, so it equals 3 only for that first point.
            if (i == 3) addMarkerPointShape(startPoint, true, color, true);
            else addPendingPoint(startPoint);
        }
        commitShapes();
    }

    /**
     * Swaps left for right in a symbol name; up, down, door and unknown names come back unchanged.
     */
    private static String mirror(String s) {
        return switch (s) {
            case "arrowRightDown" -> "arrowLeftDown";
            case "arrowRightUp" -> "arrowLeftUp";
            case "arrowLeftDown" -> "arrowRightDown";
            case "arrowLeftUp" -> "arrowRightUp";
            case "arrowRight" -> "arrowLeft";
            case "arrowLeft" -> "arrowRight";
            case "manDoorRight" -> "manDoorLeft";
            case "manDoorLeft" -> "manDoorRight";
            case "manRight" -> "manLeft";
            case "manLeft" -> "manRight";
            default -> s;
        };
    }

    // Element 0 of each returned path holds its aspect ratio; the points are normalised to the common bounding box.
    private double[][] TRANSFORM(final double scale, final double degrees, final boolean mirror, final double[] ... paths) {
        // First pass: each point is mirrored, then its x is stretched, then it is rotated, and it
        // is added to the shared box; slot 0 is left for the aspect ratio.
        final double[][] result = new double[paths.length][];
        path.reset();
        double radians = Math.toRadians(degrees);
        for (int i = 0; i < paths.length; ++i) {
            result[i] = new double[paths[i].length + 1];
            int t = 1;
            for (int j = 0; j < paths[i].length; ) {
                double x = paths[i][j++];
                double y = paths[i][j++];
                // Mirroring before stretching keeps the result inside 0..scale.
                if (mirror) x = 1 - x;
                x *= scale;
                if (radians != 0.0) {
                    scratch[0] = x;
                    scratch[1] = y;
                    MathUtil.rotatePoint(scratch, scale * 0.5, 0.5, radians);
                    x = scratch[0];
                    y = scratch[1];
                }
                result[i][t++] = x;
                result[i][t++] = y;
                path.include(x, y);
            }
        }
        for (int i = 0; i < paths.length; ++i) {
            // Worked case for the door: scale 0.6 gives x from 0 to 0.6 and y from 0 to 1, so the
            // aspect is 0.6 and x 0.6 normalises to 1.
            result[i][0] = path.getWidth() / path.getHeight();
            for (int j = 1; j < result[i].length; ) {
                result[i][j] = (result[i][j] - path.getMinX()) / path.getWidth();
                ++j;
                result[i][j] = (result[i][j] - path.getMinY()) / path.getHeight();
                ++j;
            }
        }
        return result;
    }

    /**
     * weight sets the gap after the symbol, which is 0.1 times weight in units of the panel
     * height; scale sets the symbol's height relative to the others.
     */
    abstract class Symbol {
        final double weight;
        final double scale;
        protected final double[][] paths;

        Symbol(final double weight, final double scale, final double[][] paths) {
            this.weight = weight;
            this.scale = scale;
            this.paths = paths;
        }

        protected abstract void draw(double dx, double dy, final double scale, Painter painter);
    }

    private class ManSymbol extends Symbol {
        ManSymbol(final double weight, final double scale, final double[][] paths) {
            super(weight, scale, paths);
        }

        @Override
        protected void draw(double dx, double dy, final double scale, Painter painter) {
            drawPath(colors[1], paths[0], dx, dy, scale);
            drawLimb(colors[1], paths[1], dx, dy, scale);
        }
    }

    private class ManDoorSymbol extends Symbol {
        ManDoorSymbol(final double weight, final double scale, final double[][] paths) {
            super(weight, scale, paths);
        }

        @Override
        protected void draw(double dx, double dy, final double scale, Painter painter) {
            drawPath(colors[1], paths[0], dx, dy, scale);
            // Body and leg use the panel colour, so the figure shows as a cut-out inside the door
            // drawn in the symbol colour.
            drawPath(painter.resolveColor(colors[0]), paths[1], dx, dy, scale);
            drawLimb(painter.resolveColor(colors[0]), paths[2], dx, dy, scale);
        }
    }

    private class ArrowSymbol extends Symbol {
        ArrowSymbol(final double weight, final double scale, final double[][] paths) {
            super(weight, scale, paths);
        }

        @Override
        protected void draw(double dx, double dy, final double scale, Painter painter) {
            drawPath(colors[1], paths[0], dx, dy, scale);
        }
    }

    private class DoorSymbol extends Symbol {
        DoorSymbol(final double weight, final double scale, final double[][] paths) {
            super(weight, scale, paths);
        }

        @Override
        protected void draw(double dx, double dy, final double scale, Painter painter) {
            drawPath(colors[1], paths[0], dx, dy, scale);
        }
    }

    public boolean isClipped() {
        return true;
    }

    @Override
    public double computeBottom() {
        return 299.0;
    }

    @Override
    public double computeTop() {
        return 300.0;
    }

    public double getDefaultOffset() {
        return 0.0;
    }

    /**
     * Uses the same keys that saveProperties writes; a missing s1, s2 or s3 leaves that slot null,
     * which symbolFor treats as empty.
     */
    @Override
    protected void loadProperties(final Map data) {
        align = MathUtil.parseInt((String) data.get("ali"));
        symbol1 = (String) data.get("s1");
        symbol2 = (String) data.get("s2");
        symbol3 = (String) data.get("s3");
    }

    @Override
    public int getPointCount() {
        return 2;
    }

    @Override
    protected void copyFrom(final Furniture other) {
        // Other furniture types leave this pictogram's align and symbols as they are.
        if (other instanceof Pictogram fur) {
            align = fur.align;
            symbol1 = fur.symbol1;
            symbol2 = fur.symbol2;
            symbol3 = fur.symbol3;
        }
    }

    @Override
    protected void layoutContent(Painter painter) {
        // Frame width and margins are derived from the height alone, so a wide sign gets the same
        // border as a square one.
        final double border = getOffsetY();
        final double inset = border * 0.05;
        // Outer frame
        addMarkerPointIndexed(pointQ, true, 1);
        addPendingPoint(pointP);
        addPendingPoint(pointO);
        addPendingPoint(pointN);
        // The third and sixth setPoint arguments act as fractions of width and height; the first
        // and fourth are fixed offsets, so (-inset, 1.0) sits inset from the far edge.
        addPendingPoint(setPoint(startPoint, 0.0, 0.0, 0.0, inset, 0.0, 0.0));
        addPendingPoint(setPoint(startPoint, inset, 0.0, 0.0, inset, 0.0, 0.0));
        addPendingPoint(setPoint(startPoint, inset, 0.0, 0.0, -inset, 0.0, 1.0));
        addPendingPoint(setPoint(startPoint, -inset, 0.0, 1.0, -inset, 0.0, 1.0));
        addPendingPoint(setPoint(startPoint, -inset, 0.0, 1.0, inset, 0.0, 0.0));
        addPendingPoint(setPoint(startPoint, 0.0, 0.0, 0.0, inset, 0.0, 0.0));
        commitShapes();
        // Inner panel
        addMarkerPointShape(setPoint(startPoint, inset, 0.0, 0.0, inset, 0.0, 0.0), true, painter.resolveColor(colors[0]), true);
        addPendingPoint(setPoint(startPoint, -inset, 0.0, 1.0, inset, 0.0, 0.0));
        addPendingPoint(setPoint(startPoint, -inset, 0.0, 1.0, -inset, 0.0, 1.0));
        addPendingPoint(setPoint(startPoint, inset, 0.0, 0.0, -inset, 0.0, 1.0));
        commitShapes();
        final List<Symbol> symbols = new ArrayList<>(3);
        Symbol symbol;
        if ((symbol = symbolFor(this.symbol1)) != null) symbols.add(symbol);
        if ((symbol = symbolFor(this.symbol2)) != null) symbols.add(symbol);
        if ((symbol = symbolFor(this.symbol3)) != null) symbols.add(symbol);
        // With no recognised symbol only the frame and the panel are drawn.
        if (symbols.isEmpty()) return;
        final double margin = 0.15000000000000002 * border;
        final double maxWidth = getOffsetX() - 2 * margin;
        final double maxHeight = border - 2 * margin;
        // Starting at minus the last weight makes the sum cover only the gaps between symbols, for
        // example 3 + 3 - 3 = 3 for two symbols.
        double measuredWidth = -symbols.get(symbols.size() - 1).weight;
        double measuredHeight = 0.0;
        for (final Symbol symbol2 : symbols) {
            final double symbolWidth = symbol2.paths[0][0] * symbol2.scale;
            measuredHeight += symbolWidth;
            measuredWidth += symbol2.weight;
        }
        // Natural row width when every symbol is maxHeight tall: the summed aspect times scale,
        // times maxHeight, plus the gaps at 0.1 of maxHeight per weight unit.
        final double toScale = measuredHeight * maxHeight + measuredWidth * (maxHeight * 0.1);
        // Example: height 100 gives margin 15 and maxHeight 70; aspects summing to 1.5 with one
        // gap of weight 3 give 105 + 21 = 126, so a maxWidth of 100 yields a scale of about 0.794;
        // the row is only shrunk, never enlarged.
        final double scale = toScale > maxWidth ? maxWidth / toScale : 1.0;
        measuredWidth = toScale * scale;
        final double scale2m = maxHeight * scale;
        double dx;
        // The margin is kept only on the aligned side; centring ignores it.
        if (align < 0) dx = margin;
        else if (align == 0) dx = (getOffsetX() - measuredWidth) / 2.0;
        else dx = getOffsetX() - measuredWidth - margin;
        for (final Symbol symbol2 : symbols) {
            final double scale2d = scale2m * symbol2.scale;
            // Each symbol is centred vertically on its own height, so a shorter arrow sits midway
            // beside a taller figure.
            final double dy = (getOffsetY() - scale2d) / 2.0;
            symbol2.draw(dx, dy, scale2d, painter);
            // Steps past the symbol's width and its gap, using the same terms that were summed
            // into toScale.
            dx += symbol2.paths[0][0] * scale2m * symbol2.scale + symbol2.weight * scale2m * 0.1;
        }
    }

    @Override
    public void addProperties(final ArrayList widgets) {
        String alignStr = (align < 0 ? "left" : (align > 0 ? "right" : "center"));
        widgets.add(new Widget(PropertyType.GENERAL, "s1", symbol1, 2131886395, new Formula.Choice(2130903061, 2130903062)));
        widgets.add(new Widget(PropertyType.GENERAL, "s2", symbol2, 2131886396, new Formula.Choice(2130903061, 2130903062)));
        widgets.add(new Widget(PropertyType.GENERAL, "s3", symbol3, 2131886397, new Formula.Choice(2130903061, 2130903062)));
        widgets.add(new Widget(PropertyType.GENERAL, "align", alignStr, 2131886391, new Formula.Choice(2130903059, 2130903060)));
    }

    @Override
    public void applyProperties(final List widgets, final Level level, final PlanController controller) {
        // Widgets are matched by title, and the align widget uses the title "align" while storage
        // uses "ali".
        for (final Widget widget : (List<Widget>) widgets) {
            if ("align".equals(widget.title)) {
                String data = (String)widget.value;
                if (data.equals("left")) align = -1;
                else if (data.equals("right")) align = 1;
                else align = 0;
                continue;
            }
            if ("s1".equals(widget.title)) {
                symbol1 = (String)widget.value;
                continue;
            }
            if ("s2".equals(widget.title)) {
                symbol2 = (String)widget.value;
                continue;
            }
            if ("s3".equals(widget.title)) {
                symbol3 = (String)widget.value;
            }
        }
        // Rebuilds the shapes so the new symbols and alignment take effect.
        reset();
    }

    /**
     * Flips the sign left to right: the alignment side is swapped, the non-blank symbols are
     * reversed in order, each is mirrored and they are packed into the first slots.
     */
    public void mirrorSymbols() {
        mirror();
        setAngle(0.0);
        align *= -1;
        final List<String> symbols = new ArrayList<>();
        if (!MathUtil.isBlank(this.symbol1)) symbols.add(this.symbol1);
        if (!MathUtil.isBlank(this.symbol2)) symbols.add(this.symbol2);
        if (!MathUtil.isBlank(this.symbol3)) symbols.add(this.symbol3);
        if (symbols.isEmpty()) return;
        Collections.reverse(symbols);
        // Example: manDoorRight, arrowRightDown and a blank slot become arrowLeftDown, manDoorLeft
        // and "".
        this.symbol1 = (symbols.size() >= 1 ? mirror(symbols.get(0)) : "");
        this.symbol2 = (symbols.size() >= 2 ? mirror(symbols.get(1)) : "");
        this.symbol3 = (symbols.size() >= 3 ? mirror(symbols.get(2)) : "");
    }

    @Override
    public void saveProperties(final Map data) {
        // The keys are written after the superclass keys, so the keys of this class take
        // precedence.
        super.saveProperties(data);
        data.put("ali", MathUtil.formatInt(align));
        data.put("s1", symbol1);
        data.put("s2", symbol2);
        data.put("s3", symbol3);
    }

    @Override
    public int[] getDefaultColors() {
        // colors[0] fills the inner panel and the parts drawn in it; colors[1] draws the symbols.
        return new int[] {
                1281865, 16777215
        };
    }
}
