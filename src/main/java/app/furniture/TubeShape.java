/*
 * Handles a tube or arc piece of furniture. Its wall thickness, open top and bottom flags, sweep
 * angle in radians and horizontal flag are saved to and loaded from a string map under wt, ot, ob,
 * rot and hor, and they are edited through property widgets. buildGeometry feeds the footprint and
 * height into the shared bottomStrip and lays it on its side when horizontal. layoutContent traces
 * plan outlines from the outer and inner point arrays of ArcShape.buildArcPath, and the outline it
 * picks depends on full circle versus partial sweep, on wall thickness and on the open flags.
 * applyProperties calls invalidate only when a shape value actually changed.
 */
package app.furniture;

import annotation.Painter;
import app.collision.Level;
import app.form.Formula;
import app.form.PropertyType;
import app.form.Widget;
import app.math.MathUtil;
import app.render.torus.ArcShape;
import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;
import app.tools.PlanController;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Tube or arc shape with an optional wall thickness, open ends and a horizontal orientation.
 */
public class TubeShape extends Furniture {
    private boolean openTop = false;
    private boolean openBottom = false;
    private double wallThickness = 1.0;
    /**
     * A sweep of 2π means a closed ring. loadProperties turns a parsed 0 back into 2π.
     */
    private double rotation = 2 * Math.PI; // radians
    private boolean horizontal = false; // "Horizontal" (axis rotated 90 deg)

    protected TubeShape(int id) {
        super(id);
    }

    private boolean isFullCircle() {
        // A tolerance check is used instead of ==, so a sweep rebuilt from 360 degrees through
        // toRadians still counts as a full circle.
        return MathUtil.isZero(rotation - 2 * Math.PI);
    }

    public boolean allowsFill() {
        return true;
    }

    @Override
    public double computeBottom() {
        return 0;
    }

    @Override
    public double getMaxHeight() {
        return 100;
    }

    @Override
    public double getMinHeight() {
        return 0.1;
    }

    @Override
    public void buildGeometry(RenderContext context, MatrixStack matrices, double offset3) {
        // The bounds are set to bottomStrip before reset, and every setting below is written after
        // the reset.
        matrices.setBounds(context.bottomStrip);
        context.bottomStrip.reset();
        context.bottomStrip.fillIndices(getColor(0));
        if (horizontal) {
            // When horizontal, the height becomes the width and offsetX becomes the strip
            // thickness. Upright, the footprint halves give the width and height and the height
            // becomes the thickness.
            context.bottomStrip.setHalfWidth(offset3 / 2);
            context.bottomStrip.setHalfHeight(getOffsetY() / 2);
            context.bottomStrip.setThickness(getOffsetX());
        } else {
            context.bottomStrip.setHalfWidth(getOffsetX() / 2);
            context.bottomStrip.setHalfHeight(getOffsetY() / 2);
            context.bottomStrip.setThickness(offset3);
        }
        context.bottomStrip.setGap(wallThickness);
        context.bottomStrip.setAngle(rotation);
        // Edge 0 is closed unless openTop is set, and edge 1 is closed unless openBottom is set.
        context.bottomStrip.setEdge(!openTop, 0);
        context.bottomStrip.setEdge(!openBottom, 1);

        matrices.copyTop();
        if (horizontal) {
            // A -90 degree turn about X lays the tube's axis down to match the swapped dimensions
            // above.
            matrices.rotateX(-90, 0, 0);
        }
        context.bottomStrip.render(matrices);
    }

    @Override
    protected void loadProperties(Map params) {
        wallThickness = MathUtil.parseDouble((String) params.get("wt"));
        // Zero or negative thickness is clamped to 0. For example, -2 becomes 0.
        if (wallThickness <= 0) {
            wallThickness = 0;
        }
        // A missing key yields null, and "1".equals(null) is false, so absent flags load as false.
        openTop = "1".equals(params.get("ot"));
        openBottom = "1".equals(params.get("ob"));
        rotation = MathUtil.parseDouble((String) params.get("rot"));
        horizontal = "1".equals(params.get("hor"));
        if (rotation == 0) {
            rotation = 2 * Math.PI;
        }
    }

    @Override
    protected void copyFrom(Furniture furniture) {
        // Any other furniture type leaves this object's tube settings untouched.
        if (furniture instanceof TubeShape) {
            TubeShape other = (TubeShape) furniture;
            openTop = other.openTop;
            openBottom = other.openBottom;
            wallThickness = other.wallThickness;
            rotation = other.rotation;
            horizontal = other.horizontal;
        }
    }

    @Override
    protected void layoutContent(Painter painter) {
        // In the horizontal case the plan is the Q, P, O, N rectangle, traced first from a marker
        // point and then from a plain point. The early return means rotation and wall thickness do
        // not affect it.
        if (horizontal) {
            // horizontal tube: rectangular outline, drawn twice
            addMarkerPoint(pointQ, true);
            addPendingPoint(pointP);
            addPendingPoint(pointO);
            addPendingPoint(pointN);
            commitShapes();

            addPoint(pointQ);
            addPendingPoint(pointP);
            addPendingPoint(pointO);
            addPendingPoint(pointN);
            commitShapes();
            return;
        }

        boolean fullCircle = isFullCircle();
        // path[0] holds the outer arc and path[1] the inner arc, each as flat x,y pairs. The inner
        // arc may be null, as the checks below handle. Points use the same 0.5 fractions as the
        // centre point (0, 0, 0.5, 0, 0, 0.5) that closes partial arcs.
        double[][] path = ArcShape.buildArcPath(getOffsetX() / 2, getOffsetY() / 2,
                rotation, wallThickness, false);
        double[] outer = path[0];
        double[] inner = path[1];

        if (MathUtil.isZero(wallThickness)) {
            // ---- no wall thickness: outer arc only, closed through the center unless full circle ----
            if (openTop && openBottom) {
                // i advances by 2 before the test, so i == 2 marks the first pair, which starts a
                // new path. Later pairs extend it as pending points.
                for (int i = 0; i < outer.length; ) {
                    setPoint(labelPoint, outer[i], 0, 0.5, outer[i + 1], 0, 0.5);
                    i += 2;
                    if (i == 2) {
                        addPoint(labelPoint);
                    } else {
                        addPendingPoint(labelPoint);
                    }
                }
            } else {
                // The outline is traced twice, first from a marker point and then from a plain
                // point. A partial sweep closes through the centre as a pie slice. For example, a
                // sweep of π gives a half disc.
                for (int i = 0; i < outer.length; ) {
                    setPoint(labelPoint, outer[i], 0, 0.5, outer[i + 1], 0, 0.5);
                    i += 2;
                    if (i == 2) {
                        addMarkerPoint(labelPoint, true);
                    } else {
                        addPendingPoint(labelPoint);
                    }
                }
                if (!fullCircle) {
                    addPendingPoint(setPoint(labelPoint, 0, 0, 0.5, 0, 0, 0.5));
                }
                commitShapes();

                for (int i = 0; i < outer.length; ) {
                    setPoint(labelPoint, outer[i], 0, 0.5, outer[i + 1], 0, 0.5);
                    i += 2;
                    if (i == 2) {
                        addPoint(labelPoint);
                    } else {
                        addPendingPoint(labelPoint);
                    }
                }
                if (!fullCircle) {
                    addPendingPoint(setPoint(labelPoint, 0, 0, 0.5, 0, 0, 0.5));
                }
                commitShapes();
            }
            return;
        }

        // ---- with wall thickness: outer arc, inner arc and the end faces ----
        if (fullCircle) {
            for (int i = 0; i < outer.length; ) {
                setPoint(labelPoint, outer[i], 0, 0.5, outer[i + 1], 0, 0.5);
                i += 2;
                if (i == 2) {
                    addMarkerPoint(labelPoint, true);
                } else {
                    addPendingPoint(labelPoint);
                }
            }
            // The inner ring is appended from its last pair back to its first, so the outline runs
            // forward on the outer arc and back on the inner one without crossing itself.
            if (openTop && openBottom && inner != null) {
                for (int i = inner.length - 2; i >= 0; i -= 2) {
                    setPoint(labelPoint, inner[i], 0, 0.5, inner[i + 1], 0, 0.5);
                    addPendingPoint(labelPoint);
                }
            }
            commitShapes();

            for (int i = 0; i < outer.length; ) {
                setPoint(labelPoint, outer[i], 0, 0.5, outer[i + 1], 0, 0.5);
                i += 2;
                if (i == 2) {
                    addPoint(labelPoint);
                } else {
                    addPendingPoint(labelPoint);
                }
            }
            commitShapes();

            // With an open top the inner ring is traced as its own path, starting from its first
            // pair.
            if (openTop && inner != null) {
                for (int i = 0; i < inner.length; ) {
                    setPoint(labelPoint, inner[i], 0, 0.5, inner[i + 1], 0, 0.5);
                    i += 2;
                    if (i == 2) {
                        addPoint(labelPoint);
                    } else {
                        addPendingPoint(labelPoint);
                    }
                }
            }
        } else {
            for (int i = 0; i < outer.length; ) {
                setPoint(labelPoint, outer[i], 0, 0.5, outer[i + 1], 0, 0.5);
                i += 2;
                if (i == 2) {
                    addMarkerPoint(labelPoint, true);
                } else {
                    addPendingPoint(labelPoint);
                }
            }
            // With both ends open, the outline closes back along the reversed inner arc. When no
            // inner arc is returned it closes at the centre instead.
            if (openTop && openBottom) {
                if (inner == null) {
                    addPendingPoint(setPoint(labelPoint, 0, 0, 0.5, 0, 0, 0.5));
                } else {
                    for (int i = inner.length - 2; i >= 0; i -= 2) {
                        setPoint(labelPoint, inner[i], 0, 0.5, inner[i + 1], 0, 0.5);
                        addPendingPoint(labelPoint);
                    }
                }
            }
            // When either end is closed, the outline goes to the inner arc's last point and then
            // to the centre.
            if (!openTop || !openBottom) {
                if (inner != null) {
                    addPendingPoint(setPoint(labelPoint, inner[inner.length - 2], 0, 0.5,
                            inner[inner.length - 1], 0, 0.5));
                }
                addPendingPoint(setPoint(labelPoint, 0, 0, 0.5, 0, 0, 0.5));
            }
            commitShapes();

            for (int i = 0; i < outer.length; ) {
                setPoint(labelPoint, outer[i], 0, 0.5, outer[i + 1], 0, 0.5);
                i += 2;
                if (i == 2) {
                    addPoint(labelPoint);
                } else {
                    addPendingPoint(labelPoint);
                }
            }
            // In the second pass an open top closes the outline along the reversed inner arc, or
            // at the centre when inner is null.
            if (openTop) {
                if (inner == null) {
                    addPendingPoint(setPoint(labelPoint, 0, 0, 0.5, 0, 0, 0.5));
                } else {
                    for (int i = inner.length - 2; i >= 0; i -= 2) {
                        setPoint(labelPoint, inner[i], 0, 0.5, inner[i + 1], 0, 0.5);
                        addPendingPoint(labelPoint);
                    }
                }
                commitShapes();
                if (!openBottom) {
                    // With a closed bottom, a wedge runs from the first pair through the centre to
                    // the last pair, using outer when inner is null.
                    double[] inR2 = inner == null ? outer : inner;
                    addPoint(setPoint(labelPoint, inR2[0], 0, 0.5, inR2[1], 0, 0.5));
                    addPendingPoint(setPoint(labelPoint, 0, 0, 0.5, 0, 0, 0.5));
                    addPendingPoint(setPoint(labelPoint, inR2[inR2.length - 2], 0, 0.5,
                            inR2[inR2.length - 1], 0, 0.5));
                }
            } else if (inner != null) {
                // When the top is closed and an inner arc exists, the second path is finished at
                // the inner arc's last point and the centre.
                addPendingPoint(setPoint(labelPoint, inner[inner.length - 2], 0, 0.5,
                        inner[inner.length - 1], 0, 0.5));
                addPendingPoint(setPoint(labelPoint, 0, 0, 0.5, 0, 0, 0.5));
                commitShapes();
            }
        }
    }

    @Override
    public void addProperties(ArrayList properties) {
        if (!horizontal) {
            // The sweep is shown in degrees from 1 to 360 and is offered only for upright tubes.
            // The two flag labels below switch with the horizontal flag.
            properties.add(new Widget(PropertyType.NUMBER, "rot", Double.valueOf(Math.toDegrees(rotation)), 2131886457, Formula.FormattedRange.degrees(1.0D, 360.0D)));
        }
        properties.add(new Widget(PropertyType.BOOL, "openTop", Boolean.valueOf(openTop), horizontal ? 2131886460 : 2131886461, new Formula.Identity()));
        properties.add(new Widget(PropertyType.BOOL, "openBottom", Boolean.valueOf(openBottom), horizontal ? 2131886459 : 2131886458, new Formula.Identity()));
        properties.add(new Widget(PropertyType.LENGTH, "wallThickness", Double.valueOf(wallThickness), 2131886462, new Formula.NumericRange(0.0D, 10000.0D)));
        // The opacity fraction is shown as a percentage capped at 95.
        properties.add(new Widget(PropertyType.NUMBER, "transparency", Float.valueOf(opacity * 100.0F), 2131887178, Formula.FormattedRange.percent(0.0D, 95.0D)));
    }

    @Override
    public void applyProperties(List widgets, Level level, PlanController planController) {
        boolean changed = false;
        for (Iterator iterator = widgets.iterator(); iterator.hasNext(); ) {
            Widget widget = (Widget) iterator.next();
            if ("transparency".equals(widget.title)) {
                // Transparency is applied straight away and never sets changed, so on its own it
                // does not trigger invalidate.
                setOpacity((float) (((Double) widget.value).doubleValue() / 100.0D));
            } else if ("openTop".equals(widget.title)) {
                boolean doorOpen = ((Boolean) widget.value).booleanValue();
                changed |= doorOpen != openTop;
                openTop = doorOpen;
            } else if ("openBottom".equals(widget.title)) {
                boolean doorOpen = ((Boolean) widget.value).booleanValue();
                changed |= doorOpen != openBottom;
                openBottom = doorOpen;
            } else if ("wallThickness".equals(widget.title)) {
                double doorOpen = ((Double) widget.value).doubleValue();
                changed |= doorOpen != wallThickness;
                wallThickness = doorOpen;
            } else if ("rot".equals(widget.title)) {
                // Degrees are converted before the comparison. For example, 180 becomes π, and
                // that is compared with the stored radians.
                double doorOpen = Math.toRadians(((Double) widget.value).doubleValue());
                changed |= doorOpen != rotation;
                rotation = doorOpen;
            }
        }
        if (changed) {
            invalidate();
        }
    }

    @Override
    public double getPerimeter() {
        // This is π times the mean diameter, which is exact for a circle. For example, 10 by 10
        // gives 31.4. Sweep and wall thickness are ignored.
        return (offsetX + offsetY) * Math.PI / 2;
    }

    @Override
    public void saveProperties(Map params) {
        super.saveProperties(params);
        params.put("wt", MathUtil.formatDouble(wallThickness));
        params.put("ot", openTop ? "1" : "");
        params.put("ob", openBottom ? "1" : "");
        // Only exactly 2π is written as an empty value. Any other sweep is written as its full
        // double string.
        params.put("rot", rotation == 2 * Math.PI ? "" : Double.toString(rotation));
        params.put("hor", horizontal ? "1" : "");
    }

    public void setHorizontal(boolean horizontal) {
        // Only the flag is assigned. invalidate is not called, so a caller needing fresh outlines
        // must trigger it.
        this.horizontal = horizontal;
    }

    @Override
    public double getArea() {
        // This is π times both half-axes, the area of the ellipse. For example, 10 by 10 gives
        // 78.5. Sweep and wall thickness are ignored.
        return (offsetX * offsetY * Math.PI) / 4;
    }

    public int getNameResId() {
        // The name label id is chosen by the horizontal flag alone.
        return horizontal ? 2131886456 : 2131886455;
    }
}
