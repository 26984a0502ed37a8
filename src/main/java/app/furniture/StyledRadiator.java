/*
 * Models a wall radiator in one of three styles chosen by the style property. Style 0 is the
 * designer form, with side posts and bars drawn in bands. Style 1 has evenly spaced square bars
 * between two posts. Style 2 has top and bottom bars with inner bars whose control points
 * alternate in sign. layoutContent builds the plan outline from the same style value, and
 * buildGeometry builds the 3D model; for style 0 it picks the bar pattern from lineYBreak by
 * height. The style is saved as an integer, edited as a choice widget, copied by copyFrom, and a
 * change triggers reset().
 */
package app.furniture;

import app.collision.Level;
import app.drawing.Resources2;
import app.form.Formula;
import app.form.PropertyType;
import app.form.Widget;
import app.math.MathUtil;
import app.render.torus.Material;
import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;
import app.render.torus.StrokeRenderer;
import app.render.torus.TorusSurface;
import app.tools.PlanController;
import annotation.Painter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StyledRadiator extends Furniture {

    private int style = 0;
    private final double baseSize = 3f;
    private double depth = 3f;
    /**
     * Computed once when the object is built, from the initial values (3 and 3), so it is 0 and
     * does not follow later changes to depth.
     */
    private final double centerOffset = (baseSize - depth) / 2;

    // each row: minimum height, then fractions of the height at which the bars toggle between shown and hidden
    private static final double lineYBreak[][] = new double[][]{
            {120, 0.10, 0.15, 0.35, 0.40, 0.6, 0.65}, // 0 height limit
            {80, 0.10, 0.17, 0.35, 0.42}, // 1
            {40, 0.40, 0.50}, // 2
    };

    StyledRadiator(int id) {
        super(id);
    }

    /**
     * An extra depth of 1 used only by style 0. Both layoutContent and buildGeometry add it to
     * their outline and cap offsets.
     */
    private double lt() {
        return style == 0 ? 1 : 0;
    }

    @Override
    public double getMinHeight() {
        return 4.5;
    }

    @Override
    public double getDefaultHeight() {
        return 30;
    }

    public double getDefaultWidth() {
        return 150;
    }

    protected double getStepSize() {
        return 20;
    }

    @Override
    public double computeBottom() {
        return 86;
    }

    @Override
    public double computeTop() {
        return 220;
    }

    @Override
    protected void loadProperties(Map<String, String> p) {
        this.style = MathUtil.parseInt(p.get("style"));
    }

    public double getBaseHeight() {
        return 30;
    }

    @Override
    protected void copyFrom(Furniture v) {
        if (v instanceof StyledRadiator) {
            StyledRadiator s = (StyledRadiator) v;
            style = s.style;
        }
    }

    @Override
    public void buildGeometry(RenderContext context, MatrixStack stack, double height) {
        StrokeRenderer surface = context.outerStrip;
        TorusSurface strip = context.capStrip;
        double thickness, width = getWidth(), depth = getDepth();
        double lt = lt();

        // =============== capStrip ================
        stack.setBounds(strip);
        // Four rounded caps, one near each corner. They are inset 0.5 from the left and right
        // edges, rotated 90 degrees about X, and offset ±(height/2 − 10). Their thickness, depth −
        // 3 − lt, leaves room for the 3-unit post and the style-0 extra.
        strip.fillIndices(getPointIndex(0));
        strip.setEdge(false, 0);
        strip.setEdge(true, 1);
        strip.setEdge(true, 2);

        strip.setRadiusX(1f);
        strip.setRadiusY(1f);
        strip.setThickness(depth - 3 - lt);
        strip.setSegments(7);
        strip.draw(stack.copyTop().alignLeft(0.5f).rotateX(90f, 0, 0).translate(0, -(lt + 3) / 2, height / 2 - 10));
        strip.draw(stack.copyTop().alignLeft(0.5f).rotateX(90f, 0, 0).translate(0, -(lt + 3) / 2, -height / 2 + 10));
        strip.draw(stack.copyTop().alignRight(0.5f).rotateX(90f, 0, 0).translate(0, -(lt + 3) / 2, height / 2 - 10));
        strip.draw(stack.copyTop().alignRight(0.5f).rotateX(90f, 0, 0).translate(0, -(lt + 3) / 2, -height / 2 + 10));

        if (style == 0) {
            // designer radiator
            // =============== lidStrip ================
            stack.setBounds(context.lidStrip);
            // Clears modifiers left on the shared renderer by any earlier draw before the profiles
            // are set.
            context.lidStrip.clearModifiers();

            Resources2.LayerRegistry reg = Resources2.materials;

            // The two side posts use the side material at 3×3 over the full height. The bars then
            // switch to the bar material, at width − 6 so they fit between the posts.
            Material m = reg.get("BathroomRadiatorSide");
            context.lidStrip.setProfile(m);
            context.lidStrip.setIndex(getPointIndex(0), 0);
            context.lidStrip.setWidth(3);
            context.lidStrip.setHeight(3);
            context.lidStrip.setDepth(height);
            context.lidStrip.draw(stack.copyTop().alignLeft(0).alignFar(1f));
            context.lidStrip.draw(stack.copyTop().alignRight(0).alignFar(1f));

            m = reg.get("BathroomRadiatorBar");
            context.lidStrip.setProfile(m);
            context.lidStrip.setIndex(getPointIndex(0), 0);
            context.lidStrip.setWidth(width - 6f);
            context.lidStrip.setDepth(1.6);
            context.lidStrip.setHeight(3.25f);

            // Bars are laid over height − 4 at about 3 units each: n = max(1, floor((height − 4) /
            // 3)) and step = (height − 4) / n. Bar j sits at 2 + j * step − 0.8, giving n + 1
            // bars. Example: height 30 gives n = 8 and step 3.25.
            thickness = height - 4;
            int n = Math.max(1, (int) (thickness / 3f));
            double step = thickness / n, dy;
            double xf[] = null;
            // Uses the first row whose minimum height is reached, so taller radiators get more
            // bands. Below 40 no row matches and every bar is drawn.
            for (double[] a : lineYBreak) {
                if (height >= a[0]) {
                    xf = a;
                    break;
                }
            }
            // i starts at 1 (odd means drawn) and moves to the next fraction once j/n reaches it,
            // so the bars alternate between drawn and skipped bands. Example: height 40 uses {40,
            // 0.40, 0.50}. With n = 12, only j = 5 falls in the skipped band.
            for (int i = 1, j = 0; j <= n; j++) {
                dy = 2 + j * step - 0.8;
                if (xf != null && i < xf.length && j / (double) n >= xf[i]) i++;
                if (i % 2 != 0) {
                    context.lidStrip.draw(stack.copyTop().alignLeft(3).alignTop(dy).alignFar(0));
                }
            }
            // Style 0 ends here, so the code below applies only to the other styles.
            return;
        }
        // Styles 1 and 2 use the full height. Any other style value gets only the caps.
        thickness = height;

        if (style == 1 || style == 2) {
            // =============== outerStrip ================
            stack.setBounds(surface = context.outerStrip);
            surface.fillIndices(getPointIndex(0));

            // sides
            surface.setPairFlags(true, true, true);

            // Side posts are 3×3 over the full height at both ends.
            surface.setWidth(3);
            surface.setDepth(3);
            surface.setHeight(thickness);
            surface.render(stack.copyTop().alignLeft(0).alignFar(0));
            surface.render(stack.copyTop().alignRight(0).alignFar(0));
            // horizontal
            surface.setPairFlags(true, true, false);

            surface.setWidth(width - 6f);
            // The horizontal bars use the depth field, not the local getDepth() value, for their
            // square section.
            surface.setDepth(this.depth);
            surface.setHeight(this.depth);
            if (style == 1) {
                // Style 1 draws one bar per 12 units of height, each centred in its band: bar i's
                // top is dy/2 − depth/2 + i * dy. Example: height 60 gives 5 bars with dy 12.
                int sections = (int) thickness / 12;
                double dy = thickness / sections;
                for (int i = 0; i < sections; i++) {
                    surface.render(stack.copyTop().alignFar(0).alignTop(dy / 2 - this.depth / 2 + i * dy));
                }
            } else {
                surface.render(stack.copyTop().alignBottom(0).alignFar(0));
                surface.render(stack.copyTop().alignTop(0).alignFar(0));
                // The inner span is height − 6 + depth. n = floor(span / 11), step = span / n, and
                // bars i = 1..n−1 are drawn, leaving the ends to the solid top and bottom bars.
                // Example: height 60 gives span 57, n 5, step 11.4 and four inner bars.
                thickness = thickness - 6 + this.depth;
                int n = (int) thickness / 11;
                double step = thickness / n;
                for (int i = 1, j; i < n; i++) {
                    // j flips sign on each bar. Control points 0, 2, 4 and 6 get j, and 1, 3, 5
                    // and 7 get −j, so neighbouring bars are shaped in opposite directions.
                    j = i % 2 != 0 ? -1 : 1;
                    surface.setControlPoint(0, j, 0, 2);
                    surface.setControlPoint(0, j, 0, 0);
                    surface.setControlPoint(0, j, 0, 6);
                    surface.setControlPoint(0, j, 0, 4);

                    surface.setControlPoint(0, -j, 0, 3);
                    surface.setControlPoint(0, -j, 0, 1);
                    surface.setControlPoint(0, -j, 0, 7);
                    surface.setControlPoint(0, -j, 0, 5);
                    surface.render(stack.copyTop().alignFar(0).alignTop(i * step));
                }
            }
        }
    }

    @Override
    protected void layoutContent(Painter pt) {
        double lt = lt();

        if (style == 0) {
            //front
            addMarkerPointIndexed(setPoint(labelPoint, 3, -6, 0, -3.13, 0, 1), true, 0);
            addPendingPoint(setPoint(labelPoint, 3, -6, 0.25, -2.04, 0, 1));
            addPendingPoint(setPoint(labelPoint, 3, -6, 0.5, -1.55, 0, 1));
            addPendingPoint(setPoint(labelPoint, 3, -6, 0.75, -2.04, 0, 1));
            addPendingPoint(setPoint(labelPoint, 3, -6, 1, -3.13, 0, 1));
            addPendingPoint(setPoint(labelPoint, 3, -6, 1, -1.7, 0, 1));
            addPendingPoint(setPoint(labelPoint, 3, -6, 0.75, -0.53, 0, 1));
            addPendingPoint(setPoint(labelPoint, 3, -6, 0.5, 0, 0, 1));
            addPendingPoint(setPoint(labelPoint, 3, -6, 0.25, -0.53, 0, 1));
            addPendingPoint(setPoint(labelPoint, 3, -6, 0, -1.7, 0, 1));
            commitShapes();
        } else {
            addMarkerPointIndexed(setPoint(labelPoint, baseSize, 0, 0, -centerOffset - depth, 0, 1), true, 0);
            addPendingPoint(setPoint(labelPoint, -baseSize, 0, 1, -centerOffset - depth, 0, 1));
            addPendingPoint(setPoint(labelPoint, -baseSize, 0, 1, -centerOffset, 0, 1));
            addPendingPoint(setPoint(labelPoint, baseSize, 0, 0, -centerOffset, 0, 1));
            commitShapes();
        }
        // These values give the post outline: d = −lt, l = −3, h = −3 − lt. For style 0 the
        // outline runs from −1 to −4; for other styles it runs from 0 to −3.
        double d = -lt, l = -baseSize, h = -baseSize - lt;

        setPoint(labelPoint, 0, 0, 0, d, 0, 1);
        setPoint(pointA, -l, 0, 0, d, 0, 1);
        setPoint(pointB, -l, 0, 0, h, 0, 1);
        setPoint(pointC, 0, 0, 0, h, 0, 1);
        addMarkerPointIndexed(labelPoint, true, 0);
        addPendingPoint(pointA);
        addPendingPoint(pointB);
        addPendingPoint(pointC);

        //surface top
        commitShapes();
        // The top face is inset by a sixth of the post width on each side (0.5 to 2.5 for width
        // 3). The same four points are added again after the commit for the bottom face.
        setPoint(labelPoint, -l / 6, 0, 0, h, 0, 1);
        setPoint(pointA, -l / 6, 0, 0, 0, 0, 0);
        setPoint(pointB, -l + l / 6, 0, 0, 0, 0, 0);
        setPoint(pointC, -l + l / 6, 0, 0, h, 0, 1);
        addMarkerPointIndexed(labelPoint, true, 0);
        addPendingPoint(pointA);
        addPendingPoint(pointB);
        addPendingPoint(pointC);
        //bottom
        commitShapes();
        addPoint(labelPoint);
        addPendingPoint(pointA);
        addPendingPoint(pointB);
        addPendingPoint(pointC);
        //side
        setPoint(labelPoint, 0, 0, 0, d, 0, 1);
        setPoint(pointA, -l, 0, 0, d, 0, 1);
        setPoint(pointB, -l, 0, 0, h, 0, 1);
        setPoint(pointC, 0, 0, 0, h, 0, 1);
        addPoint(pointA);
        addPendingPoint(labelPoint);
        addPendingPoint(pointC);
        addPendingPoint(pointB);

        // The side group is closed here only for style 1 or when baseSize and depth differ.
        // Otherwise its points are still pending when the back points are added.
        if (style == 1 || baseSize != depth) {
            commitShapes();
        }
        // back
        setPoint(labelPoint, 0, 0, 1, d, 0, 1);
        setPoint(pointA, l, 0, 1, d, 0, 1);
        setPoint(pointB, l, 0, 1, h, 0, 1);
        setPoint(pointC, 0, 0, 1, h, 0, 1);
        addMarkerPointIndexed(labelPoint, true, 0);
        addPendingPoint(pointA);
        addPendingPoint(pointB);
        addPendingPoint(pointC);
        //surface top
        commitShapes();
        setPoint(labelPoint, l / 6, 0, 1, h, 0, 1);
        setPoint(pointA, l / 6, 0, 1, 0, 0, 0);
        setPoint(pointB, l - l / 6, 0, 1, 0, 0, 0);
        setPoint(pointC, l - l / 6, 0, 1, h, 0, 1);
        addMarkerPointIndexed(labelPoint, true, 0);
        addPendingPoint(pointA);
        addPendingPoint(pointB);
        addPendingPoint(pointC);
        //bottom
        commitShapes();
        addPoint(labelPoint);
        addPendingPoint(pointA);
        addPendingPoint(pointB);
        addPendingPoint(pointC);
        //side
        setPoint(labelPoint, 0, 0, 1, d, 0, 1);
        setPoint(pointA, l, 0, 1, d, 0, 1);
        setPoint(pointB, l, 0, 1, h, 0, 1);
        setPoint(pointC, 0, 0, 1, h, 0, 1);
        addPoint(pointA);
        addPendingPoint(labelPoint);
        addPendingPoint(pointC);
        addPendingPoint(pointB);

        if (style == 1 || baseSize != depth) {
            commitShapes();
        }
        // front
        if (style == 0) {
            //front
            addPoint(setPoint(labelPoint, 3, -6, 0, -3.13, 0, 1));
            addPendingPoint(setPoint(labelPoint, 3, -6, 0.25, -2.04, 0, 1));
            addPendingPoint(setPoint(labelPoint, 3, -6, 0.5, -1.55, 0, 1));
            addPendingPoint(setPoint(labelPoint, 3, -6, 0.75, -2.04, 0, 1));
            addPendingPoint(setPoint(labelPoint, 3, -6, 1, -3.13, 0, 1));
            addPendingPoint(setPoint(labelPoint, 3, -6, 1, -1.7, 0, 1));
            addPendingPoint(setPoint(labelPoint, 3, -6, 0.75, -0.53, 0, 1));
            addPendingPoint(setPoint(labelPoint, 3, -6, 0.5, 0, 0, 1));
            addPendingPoint(setPoint(labelPoint, 3, -6, 0.25, -0.53, 0, 1));
            addPendingPoint(setPoint(labelPoint, 3, -6, 0, -1.7, 0, 1));
        } else {
            addPoint(setPoint(labelPoint, baseSize, 0, 0, -centerOffset - depth, 0, 1));
            addPendingPoint(setPoint(labelPoint, -baseSize, 0, 1, -centerOffset - depth, 0, 1));
            addPoint(setPoint(labelPoint, -baseSize, 0, 1, -centerOffset, 0, 1));
            addPendingPoint(setPoint(labelPoint, baseSize, 0, 0, -centerOffset, 0, 1));
        }
    }

    public void addParams(ArrayList<Widget> list) {
        // The choice value is the style number as a string, which applyProperties parses back with
        // Integer.parseInt.
        list.add(new Widget(PropertyType.CHOICE, "style", String.valueOf(this.style), R.string.type, new Formula.Choice(R.array.radiatorstyles, R.array.radiatortypes)));
    }

    @Override
    public void applyProperties(List<Widget> list, Level level, PlanController controller) {
        for (final Widget p : list) {
            if ("style".equals(p.title)) {
                int d = Integer.parseInt((String) p.value);
                if (d != style) {
                    // reset() runs only when the chosen style differs from the current one.
                    reset();
                }
                style = d;
            }
        }
    }

    public void saveProperties(Map<String, String> p) {
        super.saveProperties(p);
        // Stored under "style", the key loadProperties parses.
        p.put("style", MathUtil.formatInt(style));
    }
}
