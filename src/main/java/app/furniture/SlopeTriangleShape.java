/*
 * Models a slab, or a triangle when halfSize is set at construction, whose upper and lower faces
 * can tilt by percentage slopes. computeSlopes clamps the stored slopes to the vertical range
 * before they are drawn or shown in the editor. Settings move through loadProperties and
 * putAttributes under short keys, through copyFrom, and through addProperties and applyProperties.
 * With differentColor on, each face gets its own point and colour. When the shape is reversed,
 * points 2 and 3 swap and the apex percentage is mirrored.
 */
package app.furniture;

import app.collision.Level;
import app.drawing.Resources2;
import app.form.Formula;
import app.form.PropertyType;
import app.form.Widget;
import app.math.MathUtil;
import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;
import app.strings.StringConstants;
import app.tools.PlanController;
import annotation.Painter;

import com.google.android.datatransport.cct.Toj.yxVz;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SlopeTriangleShape extends Furniture {

    /**
     * The apex position as a fraction. The editor's 0..100 percent maps to -0.5..0.5 here.
     */
    private double trianglePosition;
    /**
     * Slopes are in percent of offsetY. A face rises slope * offsetY / 100, and the sign gives the
     * direction.
     */
    private double slopeTop;
    private double slopeBottom;
    private boolean showSlope;
    private boolean differentColor;
    private boolean hideBorder;
    private boolean transparent3d;
    /**
     * Fixed at construction; true selects the triangle form.
     */
    private final boolean halfSize;

    public SlopeTriangleShape(int kind) {
        this(kind, false);
    }

    protected SlopeTriangleShape(int kind, boolean halfSize) {
        super(kind);
        this.halfSize = halfSize;
    }

    /**
     * Clamps each slope's magnitude to the percentage that fits in getTop() - getBottom(), keeping
     * its sign. Only when the two slopes point in opposite directions does it scale both together
     * so their combined rise fits. For example, a range of 10 with offsetY 50 gives maxPercent 20.
     * Slopes 15 and -15 then use 7.5 + 7.5 = 15 > 10, so both are multiplied by 10/15, giving 10
     * and -10.
     */
    private double[] computeSlopes() {
        double available = getTop() - getBottom();
        double maxPercent = available / getOffsetY() * 100;
        double top = slopeTop > 0 ? Math.min(slopeTop, maxPercent) : -Math.min(-slopeTop, maxPercent);
        double bottom = slopeBottom > 0 ? Math.min(slopeBottom, maxPercent) : -Math.min(-slopeBottom, maxPercent);
        if (top > 0 && bottom < 0 || top < 0 && bottom > 0) {
            double used = Math.abs(top) * getOffsetY() / 100 + Math.abs(bottom) * getOffsetY() / 100;
            if (used > available) {
                top *= available / used;
                bottom *= available / used;
            }
        }
        return new double[]{top, bottom};
    }

    @Override
    public void setPoint(int index, int id) {
        // Points 2 and 3 trade places when the shape is mirrored.
        if (isReversedX()) {
            if (index == 2) {
                index = 3;
            } else if (index == 3) {
                index = 2;
            }
        }
        super.setPoint(index, id);
    }

    /**
     * The triangle form is the halfSize one, which is also why getArea halves the area.
     */
    public boolean isTriangle() {
        return halfSize;
    }

    @Override
    public double computeBottom() {
        return 0;
    }

    @Override
    public double computeTop() {
        return 100;
    }

    @Override
    public double getMinHeight() {
        return 0.1;
    }

    @Override
    public String getPointName(int index) {
        if (differentColor) {
            switch (index) {
                case 1:
                    return Resources2.strings.getString(2131886435);
                case 2:
                    return Resources2.strings.getString(2131886437);
                case 3:
                    return Resources2.strings.getString(2131886438);
                case 4:
                    return Resources2.strings.getString(2131886436);
                case 5:
                    return Resources2.strings.getString(2131886434);
                default:
                    return Resources2.strings.getString(2131886440);
            }
        }
        return null;
    }

    @Override
    public void buildGeometry(RenderContext context, MatrixStack stack, double extrusion) {
        double slopeScale = getOffsetY() / 100;
        double[] slopes = computeSlopes();
        // Downward parts of either slope are taken from the height. For example, offsetY 50 with
        // slopes -10 and -20 gives a scale of 0.5 and subtracts (10 + 20) * 0.5 = 15.
        extrusion -= (-Math.min(slopes[0], 0) - Math.min(slopes[1], 0)) * slopeScale;
        context.endCapStrip.setFlag(transparent3d);
        stack.setBounds(context.endCapStrip);
        context.endCapStrip.setWidth(getOffsetX());
        context.endCapStrip.setHeight(extrusion);
        context.endCapStrip.setDepth(getOffsetY());

        if (differentColor) {
            // Gives each face's index to a slot. Points 2 and 3 use super.getPointIndex, so they
            // skip this class's mirror swap, unlike points 1, 4 and 5. Point 5 exists only in the
            // full form, in line with getPointCount.
            context.endCapStrip.setIndex(getPointIndex(1), 5);
            context.endCapStrip.setIndex(super.getPointIndex(2), 2);
            context.endCapStrip.setIndex(super.getPointIndex(3), 3);
            context.endCapStrip.setIndex(getPointIndex(4), 0);
            if (!halfSize) {
                context.endCapStrip.setIndex(getPointIndex(5), 1);
            }
        }

        // Control points 2 and 3 move by the clamped top rise, negated.
        if (slopeTop != 0) {
            double offset = slopes[0] * slopeScale;
            context.endCapStrip.setControlPoint(0, -offset, 0, 2);
            context.endCapStrip.setControlPoint(0, -offset, 0, 3);
        }

        // In triangle form, slots 6 and 4 move to (trianglePosition + 0.5) * offsetX and slots 7
        // and 5 to (trianglePosition - 0.5) * offsetX. For example, offsetX 40 gives 20 and -20 at
        // position 0, or 40 and 0 at position 0.5. The slab form leaves both at 0.
        double topPosition = 0;
        if (halfSize) {
            topPosition = (trianglePosition + 0.5) * getOffsetX();
        }
        double bottomPosition = 0;
        if (halfSize) {
            bottomPosition = (trianglePosition - 0.5) * getOffsetX();
        }
        double offset = slopes[1] * slopeScale;
        context.endCapStrip.setControlPoint(topPosition, 0, 0, 6);
        context.endCapStrip.setControlPoint(bottomPosition, 0, 0, 7);
        context.endCapStrip.setControlPoint(topPosition, offset, 0, 4);
        context.endCapStrip.setControlPoint(bottomPosition, offset, 0, 5);
        // The render is aligned by the bottom slope's downward rise, the same amount that slope
        // took from the height above.
        context.endCapStrip.render(stack.copyTop().alignTop(-Math.min(slopes[1], 0) * slopeScale));
    }

    @Override
    protected void loadProperties(Map attrs) {
        slopeTop = MathUtil.parseDouble((String) attrs.get("slT"));
        slopeBottom = MathUtil.parseDouble((String) attrs.get("slB"));
        showSlope = "1".equals(attrs.get("slV"));
        differentColor = "1".equals(attrs.get("difC"));
        hideBorder = "1".equals(attrs.get("hb"));
        trianglePosition = MathUtil.parseDouble((String) attrs.get("trP"));
        transparent3d = "1".equals(attrs.get("tr3d"));
    }

    @Override
    public int getPointCount() {
        // Returns one shared point normally. With separate colours, it returns 6 for the slab and
        // 5 for the triangle, matching point names 0..5.
        return differentColor ? halfSize ? 5 : 6 : 1;
    }

    @Override
    protected void copyFrom(Furniture other) {
        if (other instanceof SlopeTriangleShape) {
            SlopeTriangleShape o = (SlopeTriangleShape) other;
            slopeTop = o.slopeTop;
            slopeBottom = o.slopeBottom;
            showSlope = o.showSlope;
            differentColor = o.differentColor;
            hideBorder = o.hideBorder;
            trianglePosition = o.trianglePosition;
            transparent3d = o.transparent3d;
        }
    }

    @Override
    protected void layoutContent(Painter painter) {
        // labelPoint is set to the apex column first, and it closes the triangle. The outline is
        // drawn as a marker shape and then, unless hideBorder is set, again with addPoint.
        addPoint(setPoint(labelPoint, 0, 0, trianglePosition + 0.5, 0, 0, 0));
        if (halfSize) {
            addMarkerPoint(pointQ, true);
            addPendingPoint(pointP);
            addPendingPoint(labelPoint);
            commitShapes();
            if (!hideBorder) {
                addPoint(pointQ);
                addPendingPoint(pointP);
                addPendingPoint(labelPoint);
                commitShapes();
            }
        } else {
            addMarkerPoint(pointQ, true);
            addPendingPoint(pointP);
            addPendingPoint(pointO);
            addPendingPoint(pointN);
            commitShapes();
            if (!hideBorder) {
                addPoint(pointQ);
                addPendingPoint(pointP);
                addPendingPoint(pointO);
                addPendingPoint(pointN);
                commitShapes();
            }
        }
        if (showSlope) {
            // state takes the sign of slopeTop, or of slopeBottom if the top slope is zero. It
            // stays 0, and no mark is drawn, when both slopes are zero.
            int state = 0;
            if (!MathUtil.isZero(slopeTop)) {
                state = slopeTop > 0 ? 1 : -1;
            } else if (!MathUtil.isZero(slopeBottom)) {
                state = slopeBottom > 0 ? 1 : -1;
            }
            if (state != 0) {
                // The line from pointA to labelPoint is skipped when the apex lies at either end.
                if (trianglePosition != -0.5 && trianglePosition != 0.5) {
                    addPoint(setPoint(pointA, 0, 0, trianglePosition + 0.5, 0, 0, 1));
                    addPendingPoint(labelPoint);
                }
                // The mark's height is 80% of offsetY, capped at 15 and signed by state. Its
                // half-width is 30% of offsetX, capped at 10, and for upward triangle slopes it is
                // scaled by height / offsetY. For example, offsetX 40 and offsetY 10 with state 1
                // give height 8 and width min(12 * 0.8, 10) = 9.6.
                double height = Math.min(getOffsetY() * 0.8, 15) * (double) state;
                double width = Math.min(getOffsetX() * 0.3 * (halfSize && state == 1 ? height / getOffsetY() : 1), 10);
                // first and second swap with state, so the same three calls draw the mark facing
                // the other way.
                Furniture.LayoutPoint first = state == -1 ? labelPoint : pointA;
                Furniture.LayoutPoint second = state == -1 ? pointA : labelPoint;
                addPoint(setPoint(first, -width, 0, trianglePosition + 0.5, height, 0, state == 1 ? 0 : 1));
                addPendingPoint(second);
                addPendingPoint(setPoint(first, width, 0, trianglePosition + 0.5, height, 0, state == 1 ? 0 : 1));
            }
        }
    }

    @Override
    public void addProperties(ArrayList widgets) {
        // The editor shows the clamped slopes, not the stored values. sameColor and drawBorder are
        // the inverses of differentColor and hideBorder, and transparency is opacity as a
        // percentage from 0 to 95.
        double[] slopes = computeSlopes();
        // For example, trianglePosition 0.2 shows as 70, or as 30 when reversed.
        double triangle = (trianglePosition + 0.5) * 100;
        if (isReversedX()) {
            triangle = 100 - triangle;
        }
        if (halfSize) {
            widgets.add(new Widget(PropertyType.NUMBER, "trianglePosition", triangle, 2131886445, Formula.FormattedRange.percent(0, 100)));
        }
        widgets.add(new Widget(PropertyType.NUMBER, "slopeTop", slopes[0], 2131886443, Formula.FormattedRange.percent(-10000, 10000)));
        widgets.add(new Widget(PropertyType.NUMBER, "slopeBottom", slopes[1], 2131886442, Formula.FormattedRange.percent(-10000, 10000)));
        widgets.add(new Widget(PropertyType.BOOL, "showSlope", showSlope, 2131886444, new Formula.Identity()));
        widgets.add(new Widget(PropertyType.BOOL, "sameColor", !differentColor, 2131886439, new Formula.Identity()));
        widgets.add(new Widget(PropertyType.BOOL, "drawBorder", !hideBorder, 2131886441, new Formula.Identity()));
        widgets.add(new Widget(PropertyType.NUMBER, "transparency", opacity * 100, 2131887178, Formula.FormattedRange.percent(0, 95)));
        widgets.add(new Widget(PropertyType.BOOL, "transparent3d", transparent3d, 2131887179, new Formula.Identity()));
    }

    @Override
    public void applyProperties(List list, Level level, PlanController controller) {
        // changed records edits to the slopes, showSlope, hideBorder and the apex, and triggers
        // one refresh after the loop. Transparency, colour mode and transparent3d are applied
        // without setting it.
        boolean changed = false;
        for (Widget w : (List<Widget>) list) {
            if (StringConstants.slopeTopKey.equals(w.title)) {
                double v = (Double) w.value;
                changed |= !MathUtil.isZero(v - slopeTop);
                slopeTop = v;
            } else if ("slopeBottom".equals(w.title)) {
                double v = (Double) w.value;
                changed |= !MathUtil.isZero(v - slopeBottom);
                slopeBottom = v;
            } else if ("showSlope".equals(w.title)) {
                boolean v = (Boolean) w.value;
                changed |= showSlope != v;
                showSlope = v;
            } else if ("transparency".equals(w.title)) {
                setOpacity((float) ((Double) w.value / 100));
            } else if (yxVz.bJMRnuACOkTLH.equals(w.title)) {
                // The widget value is inverted into differentColor. On a change, colors is rebuilt
                // with one entry per point, each set to index0, which is read before colors is
                // replaced.
                boolean v = !(Boolean) w.value;
                if (v != differentColor) {
                    differentColor = v;
                    int index0 = getPointIndex(0);
                    colors = new int[getPointCount()];
                    Arrays.fill(colors, index0);
                }
            } else if ("drawBorder".equals(w.title)) {
                boolean v = !(Boolean) w.value;
                changed |= hideBorder != v;
                hideBorder = v;
            } else if ("trianglePosition".equals(w.title)) {
                // This is the inverse of addProperties. For example, 70 gives 0.2, or -0.2 when
                // reversed.
                double v = (Double) w.value / 100 - 0.5;
                if (isReversedX()) {
                    v = -v;
                }
                changed |= !MathUtil.isZero(v - trianglePosition);
                trianglePosition = v;
            } else if ("transparent3d".equals(w.title)) {
                transparent3d = (Boolean) w.value;
            }
        }
        if (changed) {
            refresh();
        }
    }

    @Override
    public int getPointIndex(int index) {
        // Points 2 and 3 trade places when the shape is mirrored.
        if (isReversedX()) {
            if (index == 2) {
                index = 3;
            } else if (index == 3) {
                index = 2;
            }
        }
        return super.getPointIndex(index);
    }

    @Override
    public double getPerimeter() {
        // The triangle perimeter is the base plus two sides from the apex, with horizontal runs
        // offsetX * (trianglePosition + 0.5) and offsetX * (0.5 - trianglePosition) and rise
        // offsetY. For example, offsetX 6, offsetY 4 and position 0 give 6 + 5 + 5 = 16.
        if (halfSize) {
            double bSq = offsetY * offsetY;
            double posA = offsetX * (trianglePosition + 0.5);
            double posC = offsetX * (0.5 - trianglePosition);
            double edgeA = Math.sqrt(Math.pow(posA, 2) + bSq);
            double edgeC = Math.sqrt(bSq + Math.pow(posC, 2));
            return offsetX + edgeA + edgeC;
        }
        return (offsetX + offsetY) * 2;
    }

    @Override
    public void putAttributes(Map attrs) {
        // Writes the same keys that loadProperties reads, with each flag written as "1" when set.
        super.putAttributes(attrs);
        attrs.put("slT", MathUtil.formatDouble(slopeTop));
        attrs.put("slB", MathUtil.formatDouble(slopeBottom));
        attrs.put("slV", showSlope ? "1" : "");
        attrs.put("difC", differentColor ? "1" : "");
        attrs.put("hb", hideBorder ? "1" : "");
        attrs.put("trP", MathUtil.formatDouble(trianglePosition));
        attrs.put("tr3d", transparent3d ? "1" : "");
    }

    @Override
    public double getArea() {
        // The triangle form halves the slab area; for example, 6 by 4 gives 12 instead of 24.
        return offsetX * offsetY * (halfSize ? 0.5 : 1.0);
    }
}
