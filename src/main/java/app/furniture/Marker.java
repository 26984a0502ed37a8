package app.furniture;

import annotation.Painter;
import app.collision.Bounds;
import app.collision.Level;
import app.collision.PositionedItem;
import app.collision.Project;
import app.collision.XmlNode;
import app.diagram.RayTracer;
import app.export.dxf.DxfWriter;
import app.math.MathUtil;
import app.tools.PreferenceStore;

import java.util.Locale;
import java.util.Map;

/**
 * A marking line between two points: drawn in a line style (solid, dashed, an arrow …) or, for the
 * annotation and section lines of the catalog, in a line pattern (a double line, transit, ducting
 * …). Its two ends are dragged like the vertices of any PolygonItem.
 */
public class Marker extends PolygonItem {

    /**
     * How the line itself is stroked.
     */
    public enum LineStyle {
        SOLID(0, DxfWriter.LineStyle.SOLID),
        DASHED(1, DxfWriter.LineStyle.DASHED),
        DOTTED(2, DxfWriter.LineStyle.DOTTED),
        DASH_DOT(3, DxfWriter.LineStyle.DASHDOT),
        ARROW(4, DxfWriter.LineStyle.SOLID),
        DOUBLE_DASH(5, DxfWriter.LineStyle.DASHED);

        public final int code;
        /**
         * The DXF line type the style is written as.
         */
        public final DxfWriter.LineStyle pattern;

        LineStyle(int code, DxfWriter.LineStyle pattern) {
            this.code = code;
            this.pattern = pattern;
        }

        /**
         * Key of the style's name in the catalog.
         */
        public String getName() {
            return "linestyle_" + name().toLowerCase(Locale.ROOT);
        }

        /**
         * Dash and gap lengths for a line of the given width, scaled by scale; null for a solid
         * line. A width of 0 (the thinnest line) counts as 1.
         */
        public float[] dashArray(double scale, double width) {
            float unit = (float) (Math.max(width, 1.0d) * scale);
            switch (this) {
                case DASHED:
                    return new float[]{4 * unit, 2 * unit};
                case DOTTED:
                    return new float[]{unit, unit};
                case DASH_DOT:
                    return new float[]{4 * unit, unit, unit, unit};
                case DOUBLE_DASH:
                    return new float[]{4 * unit, unit, 4 * unit, 3 * unit};
                default:
                    return null;
            }
        }

        /**
         * The style with the given code; SOLID for an unknown code.
         */
        public static LineStyle fromIndex(int code) {
            for (LineStyle style : values()) {
                if (style.code == code) {
                    return style;
                }
            }
            return SOLID;
        }

        /**
         * The entry after current in cycle, wrapping round; the first one when current is not in
         * it.
         */
        public static LineStyle next(LineStyle current, LineStyle... cycle) {
            for (int i = 0; i < cycle.length; i++) {
                if (cycle[i] == current) {
                    return cycle[(i + 1) % cycle.length];
                }
            }
            return cycle[0];
        }
    }

    /**
     * How a section or annotation line is drawn: as one or two strokes, and the dashes of each.
     * The annotation patterns (transit, polythene, ducting) belong to their own drawing tools and
     * are left alone by the format painter.
     */
    public enum LinePattern {
        SOLID(0, 0, false, false, null),
        DOUBLE(1, 0, true, false, null),
        TRANSIT(2, R.string.drawing_transit, false, true, new float[]{12, 4}),
        POLYTHENE(3, R.string.drawing_polythene, true, true, new float[]{2, 2}),
        DUCTING(4, R.string.drawing_ducting, true, true, null),
        HELITECH_WR(5, 0, false, false, new float[]{10, 3, 2, 3}),
        HELITECH_HW_W(6, 0, true, false, new float[]{10, 3, 2, 3}),
        HELITECH_SPD(7, 0, false, false, new float[]{6, 6}),
        HELITECH_HW(8, 0, true, false, null),
        HELITECH_GE(9, 0, false, false, new float[]{2, 4});

        public final int code;
        public final int titleRes;
        /**
         * Two strokes, one each side of the line, instead of one along it.
         */
        public final boolean doubled;
        /**
         * Annotation patterns (transit, polythene, ducting) belong to their own drawing tools; the
         * format painter and the pattern cycler pass them by.
         */
        public final boolean annotation;
        /**
         * Dash and gap lengths of the strokes at a thickness of 1; null for solid strokes.
         */
        private final float[] dashes;

        LinePattern(int code, int titleRes, boolean doubled, boolean annotation, float[] dashes) {
            this.code = code;
            this.titleRes = titleRes;
            this.doubled = doubled;
            this.annotation = annotation;
            this.dashes = dashes;
        }

        public static LinePattern fromCode(int code) {
            for (LinePattern pattern : values()) {
                if (pattern.code == code) {
                    return pattern;
                }
            }
            return SOLID;
        }

        float[] dashArray(double thickness) {
            if (this.dashes == null) {
                return null;
            }
            float[] scaled = new float[this.dashes.length];
            for (int i = 0; i < scaled.length; i++) {
                scaled[i] = (float) (this.dashes[i] * Math.max(thickness, 1.0d));
            }
            return scaled;
        }
    }

    private LineStyle lineStyle = LineStyle.SOLID;
    /**
     * Null while the marker is drawn in its line style.
     */
    private LinePattern linePattern;
    private double thickness = 1.0d;

    /**
     * A marker from (0, 0) to (100, 0).
     */
    public Marker(int id, PositionedItem container, double thickness, LineStyle style) {
        super(id, container, 1, 0.0d, 0.0d, 100.0d, 0.0d);
        this.thickness = thickness;
        this.lineStyle = style;
    }

    public Marker(int id, PositionedItem container, LinePattern pattern) {
        super(id, container, 1, 0.0d, 0.0d, 100.0d, 0.0d);
        this.linePattern = pattern;
        this.thickness = 5.0d;
    }

    /**
     * A new marker in a line style, with the thickness the preferences give.
     */
    public Marker(PositionedItem container, PreferenceStore prefs, LineStyle style) {
        this(Bounds.DEFAULT.nextId(), container, prefs.getFloat("defLineThickness", 1.0f), style);
    }

    /**
     * A new section line, with the thickness the preferences give.
     */
    public Marker(PositionedItem container, PreferenceStore prefs, LinePattern pattern) {
        this(Bounds.DEFAULT.nextId(), container, pattern);
        this.thickness = prefs.getFloat("defLineThickness", 5.0f);
    }

    public Marker(PositionedItem container, LinePattern pattern) {
        this(Bounds.DEFAULT.nextId(), container, pattern);
    }

    /**
     * Reads a "lineshape" element.
     */
    public Marker(PositionedItem container, Map attrs, Bounds ids) {
        super(XmlNode.parseId(attrs, ids), container, 1, (Map<String, String>) attrs);
        this.lineStyle = LineStyle.fromIndex(MathUtil.parseInt((String) attrs.get("style")));
        String pattern = (String) attrs.get("pattern");
        this.linePattern = MathUtil.isEmpty(pattern) ? null : LinePattern.fromCode(MathUtil.parseInt(pattern));
        double t = MathUtil.parseDouble((String) attrs.get("thickness"));
        this.thickness = t > 0.0d ? t : 1.0d;
        String color = (String) attrs.get("color");
        if (color != null) {
            this.colors[0] = MathUtil.parseColor(color, 0);
        }
    }

    @Override
    public String getTypeName() {
        return "lineshape";
    }

    @Override
    public void saveProperties(Map<String, String> attrs) {
        super.saveProperties(attrs);
        attrs.put("style", String.valueOf(this.lineStyle.code));
        attrs.put("pattern", this.linePattern == null ? "" : String.valueOf(this.linePattern.code));
        attrs.put("thickness", MathUtil.formatDouble(this.thickness));
        attrs.put("color", MathUtil.formatColor(this.colors[0]));
    }

    @Override
    protected boolean usesCustomBounds() {
        return true;
    }

    @Override
    public RayTracer createPlanBehavior(Project project, Level level, PointHandle handle) {
        return null;
    }

    @Override
    public boolean isRotatable() {
        return false;
    }

    public double getThickness() {
        return this.thickness;
    }

    public LineStyle getLineStyle() {
        return this.lineStyle;
    }

    public boolean supportsLinePattern() {
        return this.linePattern != null;
    }

    public LinePattern getLinePattern() {
        return this.linePattern;
    }

    public void setLinePattern(LinePattern pattern) {
        this.linePattern = pattern;
        reset();
    }

    /**
     * Annotation lines keep the look of their tool; the format painter neither takes it nor
     * changes it.
     */
    public boolean isIgnored() {
        return this.linePattern != null && this.linePattern.annotation;
    }

    /**
     * The line from the first point to the second: one stroke in the line style with an arrow head
     * for ARROW, or the strokes of the line pattern.
     */
    @Override
    protected void layoutContent(Painter painter) {
        if (this.points.size() < 4) {
            return;
        }
        double x0 = this.points.get(0);
        double y0 = this.points.get(1);
        double x1 = this.points.get(2);
        double y1 = this.points.get(3);
        if (this.linePattern == null) {
            addCurve(placeAtCorner(this.pointA, x0, y0), placeAtCorner(this.pointB, x1, y1), this.thickness,
                    this.lineStyle.dashArray(1.0d, this.thickness), this.lineStyle.pattern, 0);
            if (this.lineStyle == LineStyle.ARROW) {
                double length = MathUtil.length(x1 - x0, y1 - y0);
                if (length > 0.0d) {
                    double ux = (x1 - x0) / length;
                    double uy = (y1 - y0) / length;
                    double head = Math.min(length / 3.0d, 10.0d + 2.0d * this.thickness);
                    addPoint(placeAtCorner(this.pointA, x1 - ux * head - uy * head / 2.0d, y1 - uy * head + ux * head / 2.0d));
                    addPendingPoint(placeAtCorner(this.pointB, x1, y1));
                    addPendingPoint(placeAtCorner(this.pointC, x1 - ux * head + uy * head / 2.0d, y1 - uy * head - ux * head / 2.0d));
                    endPath();
                }
            }
            return;
        }
        float[] dashes = this.linePattern.dashArray(this.thickness);
        DxfWriter.LineStyle style = dashes == null ? DxfWriter.LineStyle.SOLID : DxfWriter.LineStyle.DASHED;
        if (!this.linePattern.doubled) {
            addCurve(placeAtCorner(this.pointA, x0, y0), placeAtCorner(this.pointB, x1, y1), this.thickness, dashes, style, 0);
            return;
        }
        double length = MathUtil.length(x1 - x0, y1 - y0);
        if (length == 0.0d) {
            return;
        }
        // The two strokes run half the thickness to either side of the line.
        double nx = -(y1 - y0) / length * this.thickness / 2.0d;
        double ny = (x1 - x0) / length * this.thickness / 2.0d;
        addCurve(placeAtCorner(this.pointA, x0 + nx, y0 + ny), placeAtCorner(this.pointB, x1 + nx, y1 + ny), 1.0d, dashes, style, 0);
        addCurve(placeAtCorner(this.pointA, x0 - nx, y0 - ny), placeAtCorner(this.pointB, x1 - nx, y1 - ny), 1.0d, dashes, style, 0);
    }
}
