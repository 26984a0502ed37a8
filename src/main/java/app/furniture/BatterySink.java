/*
 * Describes a sink with an optional faucet, and produces its cut profile, its 3D geometry and its
 * flat plan drawing. One flag, noBattery, drives all three outputs: it is read from and written to
 * the property map, copied from another sink, and toggled through the editor widget. When it is
 * set, the faucet parts are skipped. The private test isNarrow picks one of two layouts in every
 * output: a single bowl across the full width, or a bowl on the left half with six plan lines on
 * the right and a faucet turned 45 degrees.
 */
package app.furniture;

import annotation.Painter;
import app.collision.Level;
import app.collision.Point;
import app.constants2.AppConstants;
import app.drawing.Resources2;
import app.form.Formula;
import app.form.PropertyType;
import app.form.Widget;
import app.render.torus.MatrixStack;
import app.render.torus.Material;
import app.render.torus.ProfileSegment;
import app.render.torus.RenderContext;
import app.tools.PlanController;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BatterySink extends Furniture {

    /**
     * True hides the faucet. It is stored inverted in the editor widget, where checked means the
     * faucet is shown.
     */
    protected boolean noBattery;

    public BatterySink( int flag) {
        super(flag);

    }

    /**
     * Narrow when the width is under 1.5 times the depth. For example, with depth 60 the limit is
     * 90: width 80 gives the narrow layout and width 100 gives the wide one.
     */
    private boolean isNarrow() {
        return offsetX < offsetY * 1.5;
    }

    public boolean isSink() {
        return true;
    }

    @Override
    public double computeBottom() {
        return 60;
    }

    @Override
    public double computeTop() {
        return 86;
    }

    public double getBaseHeight() {
        return 10;
    }

    @Override
    public boolean buildProfile( ProfileSegment segment) {
        // The segment's range runs from bottom to top, each shifted by the parent's rotation
        // value.
        segment.setRangeMax(getTop() + parent.getRotation());
        segment.setRangeMin(getBottom() + parent.getRotation());

        // Both branches give four corners in the same order. The wide layout stops the outline at
        // fraction 0.5 where the narrow one reaches 1, matching the half-width bowl built in
        // buildGeometry.
        if (isNarrow()) {
            setPoint(labelPoint, 3.5, 0, 0, -3.5, 0, 1);
            setPoint(pointA, -3.5, 0, 1, -3.5, 0, 1);
            setPoint(pointB, -3.5, 0, 1, 8.5, 0, 0);
            setPoint(pointC, 3.5, 0, 0, 8.5, 0, 0);
        } else {
            setPoint(labelPoint, 3.5, 0, 0, -3.5, 0, 1);
            setPoint(pointA, -3.5, 0, 0.5, -3.5, 0, 1);
            setPoint(pointB, -3.5, 0, 0.5, 3.5, 0, 0);
            setPoint(pointC, 3.5, 0, 0, 3.5, 0, 0);
        }

        // The corners are added in the order label, A, B, C, so the profile is traced around the
        // rectangle.
        Point p= labelPoint.toPoint();
        segment.addPoint(p.x, p.y);

        p= pointA.toPoint();
        segment.addPoint(p.x, p.y);

        p= pointB.toPoint();
        segment.addPoint(p.x, p.y);

        p= pointC.toPoint();
        segment.addPoint(p.x, p.y);

        return true;
    }

    @Override
    public String getPointName( int index) {
        // Point 1 gets its own label string, and every other index shares a second one.
        if (index != 1) return Resources2.strings.getString(2131886651);
        return Resources2.strings.getString(2131886652);
    }

    @Override
    public void buildGeometry(RenderContext ctx, MatrixStack tv, final double d) {
        // sink
        ctx.outerStrip.setWidth(4);
        ctx.outerStrip.setHeight(1);
        ctx.outerStrip.setDepth(getDepth());
        ctx.outerStrip.setEdge(false, 3);
        ctx.outerStrip.render(tv.copyTop().alignLeft(0).alignBottom(0));

        // Narrow: a second 4-wide rim on the right. Wide: one slab covering the right half plus
        // the 4-unit rim, with one face turned off through setFaceFlags.
        if (isNarrow()) {
            ctx.outerStrip.setEdge(true, 3);
            ctx.outerStrip.setEdge(false, 2);
            ctx.outerStrip.render(tv.copyTop().alignRight(0).alignBottom(0));

        } else {

            ctx.outerStrip.setFaceFlags(true, true, true, true, false,true);
            ctx.outerStrip.setWidth(getWidth()/2+4);
            ctx.outerStrip.render(tv.copyTop().alignBottom(0).alignRight(0));
        }

        // Inner bowl width: the usable width minus a 4-unit rim on each side. For width 150 in the
        // wide layout this is 75 - 8 = 67, and for a narrow width of 60 it is 52.
        double w=(isNarrow()?getWidth():getWidth()/2)-4-4;

        // bowl floor
        ctx.outerStrip.setWidth(w+4);
        // The near strip of the floor is 9 deep in the narrow layout, which leaves room for the
        // faucet, and 4 deep in the wide one. The far strip below is always 4.
        ctx.outerStrip.setDepth(isNarrow()?9:4);
        ctx.outerStrip.setFaceFlags(false, true, true, true, false, false);
        ctx.outerStrip.render(tv.copyTop().alignLeft(4).alignNear(0).alignBottom(0));

        ctx.outerStrip.setDepth(4);
        ctx.outerStrip.setFaceFlags(true, false, true, true, false, false);
        ctx.outerStrip.render(tv.copyTop().alignLeft(4).alignFar(0).alignBottom(0));

        ctx.outerStrip.setWidth(w);
        ctx.outerStrip.setVisible(true);
        // The bowl block fills the depth left between the near and far strips. For example, depth
        // 60 in the narrow layout gives 60 - 4 - 9 = 47.
        ctx.outerStrip.setDepth(getDepth()-4-(isNarrow()?9:4));
        ctx.outerStrip.setHeight(d-1);
        ctx.outerStrip.setFaceFlags(true, true, false, true, true,true);
        ctx.outerStrip.render(tv.copyTop().alignBottom(0).alignFar(4).alignLeft(4));
        // Visibility is reset here so that the outline render below and later users of the shared
        // strip start hidden.
        ctx.outerStrip.setVisible(false);

        // bowl outline
        ctx.outerStrip.setWidth(ctx.outerStrip.getExtentX()+1);
        ctx.outerStrip.setDepth(ctx.outerStrip.getExtentY()+1);
        ctx.outerStrip.render(tv.copyTop().alignBottom(1).alignFar(3.5).alignLeft(3.5));

        // faucet

        if (noBattery) return;

        Resources2.LayerRegistry layers = Resources2.materials;
        Material tapTip = layers.get("KitchenBatterySinkKnob");
        Material tapBase = layers.get("KitchenBatterySinkSpout");

        tv.setBounds(ctx.lidStrip);

        if (isNarrow()) {
            ctx.lidStrip.setProfile(tapBase);
            ctx.lidStrip.setUniformSize(36);
            ctx.lidStrip.setIndex(getPointIndex(1), 0);
            ctx.lidStrip.draw(tv.copyTop().alignNear(2).alignBottom(-36));

            ctx.lidStrip.setProfile(tapTip);
            // Scales the tip by the strip's thickness per unit of spout height, so the tip keeps
            // the same scale as the 36-size spout.
            ctx.lidStrip.setUniformSize(ctx.lidStrip.getThickness() / tapBase.getHeight() * tapTip.getHeight());
            ctx.lidStrip.setIndex(getPointIndex(1), 0);
            ctx.lidStrip.draw(tv.copyTop().alignNear(2).alignBottom(-14).translate(ctx.lidStrip.getExtentX()/2+0.5, 0, 0.65));

        } else {

            ctx.lidStrip.setProfile(tapBase);
            ctx.lidStrip.setUniformSize(36);
            ctx.lidStrip.setIndex(getPointIndex(1), 0);
            // In the wide layout the spout is moved 1 along x and turned -45 degrees about a pivot
            // 2 units inside its half extents. This matches the diagonal faucet base drawn in
            // layoutContent.
            ctx.lidStrip.draw(tv.copyTop().alignNear(2).alignBottom(-36).translate(1,0,0)
                    .rotateY(-45, ctx.lidStrip.getExtentX()/2-2,ctx.lidStrip.getExtentY()/2-2));

            ctx.lidStrip.setProfile(tapTip);
            ctx.lidStrip.setUniformSize(ctx.lidStrip.getThickness() / tapBase.getHeight() * tapTip.getHeight());
            ctx.lidStrip.setIndex(getPointIndex(1), 0);
            ctx.lidStrip.draw(tv.copyTop().alignNear(2).alignBottom(-14).translate(ctx.lidStrip.getExtentX()/2+0.5, 0, 0.65));
        }

    }

    @Override
    protected void loadProperties( Map<String,String> r) {
        // Only the exact value "1" hides the faucet. A missing key or any other value keeps it
        // shown.
        noBattery = "1".equals(r.get("hb"));
    }

    @Override
    public int getPointCount() {
        return 2;
    }

    @Override
    protected void copyFrom( Furniture o) {
        // A source that is not a BatterySink leaves the current flag unchanged.
        if (o instanceof BatterySink) noBattery = ((BatterySink) o).noBattery;
    }

    @Override
    protected void layoutContent(Painter painter) {

        // The same four points are added once with true and once with false before the first
        // commit.
        addSymmetricRectangle(pointQ, pointP, pointO, pointN, 2, true);
        addSymmetricRectangle(pointQ, pointP, pointO, pointN, 2, false);
        commitShapes();

        if (isNarrow()) {
            addSymmetricRectangle(setPoint(labelPoint, 4, 0, 0, -4, 0, 1), setPoint(pointA, -4, 0, 1, -4, 0, 1),
                    setPoint(pointB, -4, 0, 1, 9, 0, 0), setPoint(pointC, 4, 0, 0, 9, 0, 0), 2, false);
            commitShapes();

            // basin
            addBarAt(setPoint(labelPoint, 0, 0, 0.5, 9, 0, 0.2), 3, false);

            // Faucet base: a 2.2-wide rectangle centered at half the width, running from 3 to 23
            // units along the depth.
            if (!noBattery) {

                // faucet base
                setPoint(labelPoint, -1.1, 0, 0.5, 23, 0, 0);
                setPoint(pointA, 1.1, 0, 0.5, 23, 0, 0);
                setPoint(pointB, 1.1, 0, 0.5, 3, 0, 0);
                setPoint(pointC, -1.1, 0, 0.5, 3, 0, 0);
                addSymmetricRectangleAt(labelPoint, pointA, pointB, pointC, 0, true, 1);
                addSymmetricRectangle(labelPoint, pointA, pointB, pointC, 0, false);
                commitShapes();
            }

        } else {

            addSymmetricRectangle(setPoint(labelPoint, 4, 0, 0, -4, 0, 1), setPoint(pointA, -4, 0, 0.5, -4, 0, 1),
                    setPoint(pointB, -4, 0, 0.5, 4, 0, 0), setPoint(pointC, 4, 0, 0, 4, 0, 0), 2, false);
            commitShapes();

            // basin
            addBarAt(setPoint(labelPoint, -9, 0, 0.5, 0, 0, 0.5), 3, false);

            // Draws six lines at 1/7 through 6/7 of the depth. Each runs from the middle of the
            // width to 4 units short of the far edge, and the first starts 4 units further in.
            for (int a = 1; a < 7; a++) {
                double b = a / 7D;
                setOutline(setPoint(labelPoint, a==1?4:0, 0, 0.5, 0, 0, b),

                        setPoint(pointA, -4, 0, 1, 0, 0, b));
            }

            if (!noBattery) {

                // faucet base
                addMarkerPointIndexed(setPoint(labelPoint, -0.8, 0, 0.5, 3.2, 0, 0), true, 1);
                addPendingPoint(setPoint(pointA, 0.8, 0, 0.5, 4.8, 0, 0));
                addPendingPoint(setPoint(pointB, -14.2, 0, 0.5, 19.8, 0, 0));
                addPendingPoint(setPoint(pointC, -15.8, 0, 0.5, 18.2, 0, 0));
                commitShapes();

                addPoint(labelPoint);
                addPendingPoint(pointA);
                addPendingPoint(pointB);
                addPendingPoint(pointC);
                commitShapes();

            }

        }

    }

    @Override
    public void addProperties( ArrayList<Widget> list) {
        // The widget shows the inverse of noBattery, so a checked box means the faucet is present.
        list.add(new Widget(PropertyType.BOOL, "battery", !noBattery, 2131886650, new Formula.Identity()));
    }

    @Override
    public void applyProperties( List<Widget> list,  Level lev,  PlanController caller) {
        for ( Widget e : list) {
            final String key = e.title;
            if (AppConstants.batteryType.equals(key)) {
                // Inverts the widget value back. Invalidation below happens only when the flag
                // actually changes.
                boolean b = !(Boolean) e.value;
                boolean c = noBattery != b;
                noBattery = b;
                if (c) invalidate();
            }
        }
    }

    @Override
    public void saveProperties( Map<String,String> map) {
        super.saveProperties(map);
        // Writes "1" or an empty value, which loadProperties reads back as hidden or shown.
        map.put("hb", noBattery ? "1" : "");

    }

    @Override
    public boolean isClosedAt(int idx) {
        // Index 0 is always closed. Other indices are closed only while the faucet is shown.
        return idx == 0 || !noBattery;
    }

    @Override
    public double getDefaultHeight() {
        return 85;
    }

    @Override
    public double getDefaultWidth() {
        return 150;
    }

    @Override
    public double getMinHeight() {
        return 30;
    }

    protected double getStepSize() {
        return 30;
    }
}
