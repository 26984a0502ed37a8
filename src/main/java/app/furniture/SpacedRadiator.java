/*
 * Models a panel radiator made of vertical profiles spaced along the item's length, with thin
 * round strips that run either vertically between the profiles or horizontally across them.
 * layoutContent builds the plan outline and buildGeometry builds the 3D model. Both take the
 * profile count and pitch from qty() and ss(), so changes to offsetX, margin or mainSpacing affect
 * both views alike. Spacing and orientation are saved and loaded under short keys, edited through
 * addProperties/applyProperties, and carried across by copyFrom.
 */
package app.furniture;

import com.google.android.datatransport.cct.Toj.yxVz;

import app.collision.Level;
import app.form.Formula;
import app.form.PropertyType;
import app.form.Widget;
import app.math.MathUtil;
import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;
import app.render.torus.StrokeRenderer;
import app.render.torus.TorusSurface;
import app.tools.PlanController;
import annotation.Painter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class SpacedRadiator extends Furniture {
    private final double margin = 10; // width of a profile
    private double mainSpacing = 150; // pitch between the vertical profiles
    private double subSpacing = 10;  // pitch between the thin strips
    private boolean horizontal;      // strips run horizontally instead of vertically

    SpacedRadiator(int id) {
        super(id);
    }

    // Derived layout values (not persisted, recomputed from properties).
    private int qty() {
        // Counts the profiles. The pitch is mainSpacing, but never less than two profile widths
        // (20). The length offsetX minus one margin is divided by the pitch and rounded, then one
        // is added for the closing profile. Example: offsetX 310 and mainSpacing 150 give
        // round(300/150) = 2, so 3 profiles. A very short length still yields 2.
        double sep = mainSpacing < margin * 2 ? margin * 2 : mainSpacing;
        if (sep == 0) sep = 1;
        int s = (int) Math.round((offsetX - margin) / sep);
        if (s < 1) s = 1;
        s++;
        return s;
    }

    private double ss(int qty) {
        // Actual pitch that spreads qty profiles evenly so the last one ends at offsetX. With 3
        // profiles over 310 it is 300/2 = 150. qty() returns at least 2, so the divisor is never
        // zero.
        return (offsetX - margin) / (qty - 1);
    }

    @Override
    public double getMinHeight() {
        return 1;
    }

    @Override
    public double getDefaultHeight() {
        return 50;
    }

    protected double getStepSize() {
        return 20;
    }

    @Override
    protected void loadProperties(Map<String, String> p) {
        mainSpacing = MathUtil.parseDouble(p.get("ms"));
        subSpacing = MathUtil.parseDouble(p.get("ss"));
        horizontal = "1".equals(p.get("hor"));
    }

    @Override
    protected void copyFrom(Furniture v) {
        if (v instanceof SpacedRadiator) {
            SpacedRadiator s = (SpacedRadiator) v;
            mainSpacing = s.mainSpacing;
            subSpacing = s.subSpacing;
            horizontal = s.horizontal;
        }
    }

    @Override
    protected void layoutContent(Painter pt) {
        addSymmetricRectangle(pointQ, pointP, pointO, pointN, 0, true);
        addSymmetricRectangle(pointQ, pointP, pointO, pointN, 0, false);

        // The outline, added with the flag true and then false, is committed as one group before
        // the profile edges are added.
        commitShapes();

        int q = qty();
        double sp = ss(q);
        // Profile i sits at x = i * pitch. Its left edge is skipped for the first profile and its
        // right edge (x + margin) for the last, so the row's outer ends come only from the
        // outline. Each edge is a pair of points that differ only in the last setPoint argument
        // (0, then 1).
        for (int i = 0; i < q; i++) {
            double x = sp * i;
            if (i > 0) {
                addPoint(setPoint(labelPoint, x, 0, 0, 0, 0, 0));
                addPendingPoint(setPoint(labelPoint, x, 0, 0, 0, 0, 1));
            }
            if (i < q - 1) {
                addPoint(setPoint(labelPoint, x + margin, 0, 0, 0, 0, 0));
                addPendingPoint(setPoint(labelPoint, x + margin, 0, 0, 0, 0, 1));
            }
        }
    }

    public void saveProperties(Map<String, String> p) {
        super.saveProperties(p);
        p.put(yxVz.fRW, MathUtil.formatDouble(mainSpacing));
        p.put("ss", MathUtil.formatDouble(subSpacing));
        // horizontal is stored as "1" or an empty string; loadProperties treats anything but "1"
        // as false.
        p.put("hor", horizontal ? "1" : "");
    }

    @Override
    public void addProperties(ArrayList<Widget> list) {
        // Both spacings are limited to 5–5000 by the widget range.
        list.add(new Widget(PropertyType.LENGTH, "mainSpacing", this.mainSpacing, R.string.mainSpacing, new Formula.NumericRange(5, 5000)));
        list.add(new Widget(PropertyType.LENGTH, "subSpacing", this.subSpacing, R.string.subSpacing, new Formula.NumericRange(5, 5000)));
        list.add(new Widget(PropertyType.BOOL, "horizontal", this.horizontal, R.string.horizontal, new Formula.Identity()));
    }

    @Override
    public void applyProperties(List<Widget> list, Level level, PlanController controller) {
        boolean updated = false;
        for (final Widget p : list) {
            if ("mainSpacing".equals(p.title)) {
                double d = (Double) p.value;
                // Only a real change in mainSpacing triggers reset(), because only it changes the
                // profile layout built by layoutContent. subSpacing and horizontal affect only
                // buildGeometry.
                updated |= !MathUtil.isZero(d - mainSpacing);
                mainSpacing = d;
            } else if ("subSpacing".equals(p.title)) {
                subSpacing = (Double) p.value;
            } else if ("horizontal".equals(p.title)) {
                horizontal = (Boolean) p.value;
            }
        }
        if (updated) {
            reset();
        }
    }

    @Override
    public double computeBottom() {
        return 0;
    }

    @Override
    public double computeTop() {
        return 110;
    }

    public double getBaseHeight() {
        return 30;
    }

    public double getLength() {
        return offsetX;
    }

    @Override
    public void buildGeometry(RenderContext context, MatrixStack stack, double height) {
        StrokeRenderer surface = context.outerStrip;
        double thickness = 3f;

        // One outer strip renderer is reused for every profile. Each render call uses the sizes
        // set just before it, so the order of the setters matters.
        stack.setBounds(surface);
        // bottom profile
        surface.setWidth(getWidth());
        surface.setDepth(getDepth());
        surface.setHeight(thickness);
        surface.render(stack.copyTop().alignBottom(0));
        // top profile
        surface.setWidth(getWidth() - getDepth() * 2);
        surface.setEdge(false, 2);
        surface.setEdge(false, 3);
        surface.render(stack.copyTop().alignTop(10f).alignLeft(getDepth()));
        // vertical profiles
        int q = qty();
        double sp = ss(q);
        surface.setWidth(getDepth());
        surface.setHeight(height - thickness);
        // Each vertical profile is as wide as the depth, spans the height above the bottom
        // profile, and is placed at i * pitch from the left.
        surface.setFaceFlags(true, true, false, true, true, true);
        for (int i = 0; i < q; i++) {
            surface.render(stack.copyTop().alignTop(0).alignLeft(i * sp));
        }

        // =============== capStrip ================
        TorusSurface strip = context.capStrip;
        stack.setBounds(strip);

        strip.setRadiusX(1f);
        strip.setRadiusY(1f);
        strip.setSegments(3);
        strip.setEdge(false, 0);
        strip.setEdge(false, 1);
        if (horizontal) {
            // horizontal radiator
            strip.setThickness(offsetX - margin - margin);

            // The usable height leaves out both profile thicknesses and another 10. The count is
            // round(len / subSpacing) minus one, and strips are spaced len / (count + 1) apart.
            // Example: height 50 gives len 34, and subSpacing 10 gives 3 − 1 = 2 strips, about
            // 11.3 apart.
            double len = height - thickness - thickness - 10;
            int qty = (int) Math.round(len / (subSpacing == 1 ? 1 : subSpacing));
            if (--qty == 0) return;
            sp = len / (qty + 1);
            for (int i = 1; i <= qty; i++) {
                strip.draw(stack.copyTop().alignBottom(thickness + i * sp).alignLeft(margin - 1).rotateZ(90, 0, -strip.getThickness() / 2f));
            }
        } else {
            // vertical radiator
            strip.setThickness(height - thickness - thickness - 10);

            // Strips fill each gap between neighbouring profiles. The gap is the pitch minus
            // margin, the count is round(gap / subSpacing) minus one, and the step is gap / (count
            // + 1). Example: pitch 150 and subSpacing 10 give a gap of 140 and 13 strips every 10,
            // starting just after each left profile.
            double len = sp - margin;
            int qty = (int) Math.round(len / (subSpacing == 0 ? 1 : subSpacing));
            if (--qty == 0) return;
            double step = len / (qty + 1);
            for (int i = 0; i < q - 1; i++) {
                double x = i * sp + margin - 1 + step;
                for (int j = 0; j < qty; j++) {
                    strip.draw(stack.copyTop().alignBottom(thickness).alignLeft(x));
                    x += step;
                }
            }
        }
    }
}
