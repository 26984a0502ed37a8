/*
 * Models a dishwasher as furniture with two named points, an open flag and a style number.
 * layoutContent draws its plan symbol. buildGeometry assembles the 3D model from a top strip, body
 * and door, then style-specific detail and, when open, racks. The open flag and style are read
 * from and written to the attributes "op" and "st", edited as the "closed" and "style" widgets,
 * and copied between dishwashers, so a new property has to be added to all of these paths
 * together.
 */
package app.furniture;

import app.tools.PlanController;
import annotation.Painter;
import app.collision.Level;
import app.form.Formula;
import app.form.PropertyType;
import app.form.Widget;
import app.render.torus.Material;
import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;
import app.drawing.Resources2;
import app.drawing.Resources2.LayerRegistry;
import app.math.MathUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DishwasherShape extends Furniture {

    public DishwasherShape(int code) {
        super(code);
    }

    public int getPointCount() {
        return 2;
    }

    /**
     * Only indexes 0 and 1 have names; any other index gives null.
     */
    @Override
    public String getPointName(int index) {
        switch (index) {
            case 0:
                return Resources2.strings.getString(2131886465);
            case 1:
                return Resources2.strings.getString(2131886466);
            default:
                return null;
        }
    }

    /**
     * Point 1 is editable only when style is not 0; buildGeometry likewise uses point 1 only in
     * non-zero styles.
     */
    public boolean isHandleEnabled(int index) {
        return (index != 1) || style != 0;
    }

    private boolean open = false;
    private int style = 0;

    protected double getBodyWidth() {
        return 140;
    }

    protected double getBodyHeight() {
        return 200;
    }

    protected double getMarginX() {
        return 20;
    }

    protected double getMarginY() {
        return 20;
    }

    @Override
    public double getMaxWidth() {
        return 0;
    }

    @Override
    public double getMaxHeight() {
        return 82;
    }

    @Override
    public double getMinWidth() {
        return 40;
    }

    @Override
    protected void loadProperties(Map atts) {
        // A missing "op" attribute reads as closed, because saveProperties writes it only when the
        // door is open.
        open = "1".equals(atts.get("op"));
        style = MathUtil.parseInt((String) atts.get("st"));
    }

    @Override
    protected void copyFrom(Furniture copyFrom) {
        // Settings are copied only from another dishwasher; any other source leaves this item's
        // values unchanged.
        if (copyFrom instanceof DishwasherShape) {
            DishwasherShape source = ((DishwasherShape) copyFrom);
            open = source.open;
            style = source.style;
        }
    }

    @Override
    public void addProperties(ArrayList into) {
        // The widget shows the inverse of open, and applyProperties negates it back.
        into.add(
                new Widget(PropertyType.BOOL,
                        "closed", !open, 2131886464, new Formula.Identity()));
        into.add(
                new Widget(PropertyType.CHOICE,
                        "style", String.valueOf(style), 2131886467, new Formula.Choice(2130903051, 2130903052)));
    }

    @Override
    public void applyProperties(List in, Level level, PlanController controller) {
        for (Object item : in) {
            Widget widget = (Widget) item;
            if ("closed".equals(widget.title))
                open = !((boolean) widget.value);
            else if ("style".equals(widget.title))
                style = Integer.parseInt((String) widget.value);
        }
    }

    @Override
    public void saveProperties(Map out) {
        super.saveProperties(out);
        if (open) out.put("op", "1");
        out.put("st", MathUtil.formatInt(style));
    }

    @Override
    public void buildGeometry(RenderContext rx, MatrixStack stack, double height) {
        LayerRegistry catalog = Resources2.materials;
        Material metal = catalog.get("KitchenDishwasherBody");
        Material flap = catalog.get("KitchenDishwasherDoor");
        Material grill = catalog.get("KitchenDishwasherRack");
        // Top strip: full width, 10 high and 7 shallower than the unit, coloured from point 0.
        stack.setBounds(rx.outerStrip);
        rx.outerStrip.setWidth(getWidth());
        rx.outerStrip.setHeight(10);
        rx.outerStrip.setDepth(this.getDepth() - 2 - 5);
        rx.outerStrip.setEdge(false, 4);
        rx.outerStrip.fillIndices(getPointIndex(0));
        rx.outerStrip.render(stack
                .copyTop()
                .alignTop(0)
                .alignNear(2));
        stack.setBounds(rx.lidStrip);
        rx.lidStrip.setProfile(metal);
        rx.lidStrip.setWidth(getWidth());
        // The body fills the height left under the 10-high top strip, stretched by the metal
        // material's height over that height minus 0.0539; for example a height of 85 leaves 75
        // before the stretch.
        rx.lidStrip.setHeight((height - 10) * metal.getHeight() / (metal.getHeight() - 0.0539));
        rx.lidStrip.setDepth(this.getDepth() - 3.1);
        rx.lidStrip.setIndex(getPointIndex(0), 2);
        rx.lidStrip.draw(stack
                .copyTop()
                .alignNear(0)
                .alignBottom(0));
        // sx, sy and sz compare the drawn body with the metal material's own size. They are reused
        // to scale the door, panel and racks so these stay in proportion to the body.
        double sx = rx.lidStrip.getExtentX() / metal.getWidth();
        double sy = rx.lidStrip.getThickness() / metal.getHeight();
        double sz = rx.lidStrip.getExtentY() / metal.getDepth();
        rx.lidStrip.setProfile(flap);
        rx.lidStrip.setWidth(flap.getWidth() * sx);
        rx.lidStrip.setHeight(flap.getHeight() * sy);
        rx.lidStrip.setDepth(7.087);
        // Style 1 gives the door point 1's index; every other style keeps point 0.
        rx.lidStrip.setIndex(getPointIndex(style == 1 ? 1 : 0), 0);
        rx.lidStrip.setIndex(getPointIndex(0), 3);
        stack.copyTop().
                alignFar(0).
                alignBottom(0);
        // When the door is open, it is rotated 35 about the X axis before drawing.
        if (open) stack.rotateX(35, rx.lidStrip.getThickness() / 2, 0);
        rx.lidStrip.draw(stack);

        // pushBounds here and the pop after the style branch bracket the style-specific detail.
        stack.pushBounds(rx.lidStrip);
        // Style 0 adds a thin grey strip, 10 narrower than the unit, 10 above the bottom. Other
        // styles draw the panel material scaled by sx and sy, with point 1's index.
        if (style == 0) {
            stack.setBounds(rx.outerStrip);
            rx.outerStrip.reset();
            rx.outerStrip.fillIndices(0x888888);
            rx.outerStrip.setEdge(false, 1);
            rx.outerStrip.setWidth(getWidth() - 10);
            rx.outerStrip.setHeight(0.5);
            rx.outerStrip.setDepth(3);
            rx.outerStrip.render(stack.copyTop().
                    alignBottom(10).
                    alignFar(-3));
        } else {
            Material panel = catalog.get("KitchenDishwasherPanel");
            rx.lidStrip.setProfile(panel);
            rx.lidStrip.setWidth(panel.getWidth() * sx);
            rx.lidStrip.setHeight(panel.getHeight() * sy);
            rx.lidStrip.setDepth(3.7659);
            rx.lidStrip.setIndex(getPointIndex(1), 1);
            rx.lidStrip.draw(stack.copyTop().
                    alignBottom(0).
                    alignFar(-2.246));
        }
        stack.pop();

        if (open) {
            stack.setBounds(rx.lidStrip);
            // Clears the modifiers left by the earlier draws so they do not carry over to the
            // racks.
            rx.lidStrip.clearModifiers();
            rx.lidStrip.setProfile(grill);
            rx.lidStrip.setWidth(grill.getWidth() * sx);
            rx.lidStrip.setHeight(12);
            rx.lidStrip.setDepth(grill.getDepth() * sz);
            // Each rack is 12 high, scaled by sx and sz, and set in by a fifth of the depth.
            rx.lidStrip.draw(stack
                    .copyTop()
                    .alignNear(this.getDepth() * 0.2)
                    .alignTop(15));
            // Units taller than 69 get a second, upper rack at 0.6 of the height. For example 100
            // gives 60, above the lower rack at 15.
            if (height > 69) {
                rx
                        .lidStrip
                        .draw(stack
                                .copyTop()
                                .alignNear(this.getDepth() * 0.2)
                                .alignTop((0.6 * height)));
            }
        }
    }

    /**
     * Plan symbol: the corners Q, P, O and N go in once filled and once outlined and are
     * committed. A two-point line, a rectangle from pointA to pointD and the label follow.
     */
    @Override
    protected void layoutContent(Painter p) {
        addRectangleAt(pointQ, 1, pointP, 1, pointO, 0, pointN, 0, true, 0);
        addRectangle(pointQ, 1, pointP, 1, pointO, 0, pointN, 0, false);
        commitShapes();
        addPoint(setPoint(pointA, 0, 0, 0, -2, 0, 1));
        addPendingPoint(setPoint(pointA, 0, 0, 1, -2, 0, 1));
        // pointA is reused: addPoint and addPendingPoint have already consumed its earlier values
        // before this call overwrites it for the rectangle.
        setPoint(pointA, 5, 0, 0, 0, 0, 1);
        setPoint(pointB, 5, 0, 0, 4, 0, 1);
        setPoint(pointC, -5, 0, 1, 4, 0, 1);
        setPoint(pointD, -5, 0, 1, 0, 0, 1);
        addSymmetricRectangle(pointA, pointB, pointC, pointD, 0, false);
        // The label falls back to "DW" when none is set and is placed at a fifth of the depth.
        addTextMarker(getLabel() != null ? getLabel() : "DW", getDepth() * 0.2, 0, 0.5, 0.5, 0, 0);
    }

}
