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
import app.drawing.Resources2.Catalog;
import app.math.MathUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DishwasherShape extends Furniture {

    public DishwasherShape(int code) {
        super(code);
    }

    @Override
    public int getIconType() {
        return 2;
    }

    @Override
    public String getLabel(int index) {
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
     * Handle 1 is only usable when style is not 0.
     */
    @Override
    public boolean isHandleEnabled(int index) {
        // Handle 1 is enabled only for non-zero styles.
        return (index != 1) || style != 0;
    }

    private boolean open = false;
    private int style = 0;

    @Override
    protected double getBodyWidth() {
        return 140;
    }

    @Override
    protected double getBodyHeight() {
        return 200;
    }

    @Override
    protected double getMarginX() {
        return 20;
    }

    @Override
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
    protected void readProperties(Map atts) {
        // Only the exact value "1" means open. A missing attribute reads as closed, which matches
        // writeProperties writing "op" only when open.
        open = "1".equals(atts.get("op"));
        style = MathUtil.parseInt((String) atts.get("st"));
    }

    @Override
    protected void copyFrom(Furniture copyFrom) {
        // Copies state only from another dishwasher. Otherwise the defaults are kept.
        if (copyFrom instanceof DishwasherShape) {
            DishwasherShape source = ((DishwasherShape) copyFrom);
            open = source.open;
            style = source.style;
        }
    }

    @Override
    public void addProperties(ArrayList into) {
        // The widget shows "closed", the inverse of the stored open flag, and applyProperties
        // inverts it back.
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
    public void writeProperties(Map out) {
        super.writeProperties(out);
        if (open) out.put("op", "1");
        out.put("st", MathUtil.formatInt(style));
    }

    @Override
    public void drawBody(RenderContext rx, MatrixStack stack, double dragDistance) {
        Catalog catalog = Resources2.catalog;
        Material metal = catalog.getMaterial("KitchenDishwasherBody");
        Material flap = catalog.getMaterial("KitchenDishwasherDoor");
        Material grill = catalog.getMaterial("KitchenDishwasherRack");
        stack.setBounds(rx.outerStrip);
        rx.outerStrip.setWidth(getWidth());
        rx.outerStrip.setThickness(10);
        rx.outerStrip.setHeight(this.getHeight() - 2 - 5);
        rx.outerStrip.setSegments(false, 4);
        rx.outerStrip.setShade(getSegmentOffset(0));
        rx.outerStrip.setTransform(stack
                .copyTop()
                .translateY(0)
                .translateX(2));
        stack.setBounds(rx.lidStrip);
        rx.lidStrip.setMaterial(metal);
        rx.lidStrip.setWidth(getWidth());
        // The lid length follows the drag distance less 10, scaled by the ratio of the body
        // material's height to that height minus 0.0539.
        rx.lidStrip.setLength((dragDistance - 10) * metal.getHeight() / (metal.getHeight() - 0.0539));
        rx.lidStrip.setElevation(this.getHeight() - 3.1);
        rx.lidStrip.place(getSegmentOffset(0), 2);
        rx.lidStrip.setOrientation(stack
                .copyTop()
                .translateX(0)
                .translateZ(0));
        // Scale of the sized lid relative to the body material's own size. These factors size the
        // door, panel and rack so they keep the body's proportions.
        double sx = rx.lidStrip.getWidth() / metal.getWidth();
        double sy = rx.lidStrip.getHeight() / metal.getHeight();
        double sz = rx.lidStrip.getDepth() / metal.getDepth();
        rx.lidStrip.setMaterial(flap);
        rx.lidStrip.setWidth(flap.getWidth() * sx);
        rx.lidStrip.setLength(flap.getHeight() * sy);
        rx.lidStrip.setElevation(7.087);
        rx.lidStrip.place(getSegmentOffset(style == 1 ? 1 : 0), 0);
        rx.lidStrip.place(getSegmentOffset(0), 3);
        stack.copyTop().
                translateDepth(0).
                translateZ(0);
        // An open door is tilted 35 degrees about half the lid height.
        if (open) stack.rotateX(35, rx.lidStrip.getHeight() / 2, 0);
        rx.lidStrip.setOrientation(stack);

        // The matching pop() below restores the stack after the style-specific part.
        stack.pushBounds(rx.lidStrip);
        // Style 0 draws a thin grey strip on the door, and other styles draw the panel material
        // instead.
        if (style == 0) {
            stack.setBounds(rx.outerStrip);
            rx.outerStrip.clear();
            rx.outerStrip.setShade(0x888888);
            rx.outerStrip.setSegments(false, 1);
            rx.outerStrip.setWidth(getWidth() - 10);
            rx.outerStrip.setThickness(0.5);
            rx.outerStrip.setHeight(3);
            rx.outerStrip.setTransform(stack.copyTop().
                    translateZ(10).
                    translateDepth(-3));
        } else {
            Material panel = catalog.getMaterial("KitchenDishwasherPanel");
            rx.lidStrip.setMaterial(panel);
            rx.lidStrip.setWidth(panel.getWidth() * sx);
            rx.lidStrip.setLength(panel.getHeight() * sy);
            rx.lidStrip.setElevation(3.7659);
            rx.lidStrip.place(getSegmentOffset(1), 1);
            rx.lidStrip.setOrientation(stack.copyTop().
                    translateZ(0).
                    translateDepth(-2.246));
        }
        stack.pop();

        // The rack is drawn only when the door is open.
        if (open) {
            stack.setBounds(rx.lidStrip);
            rx.lidStrip.clear();
            rx.lidStrip.setMaterial(grill);
            rx.lidStrip.setWidth(grill.getWidth() * sx);
            rx.lidStrip.setLength(12);
            rx.lidStrip.setElevation(grill.getDepth() * sz);
            rx.lidStrip.setOrientation(stack
                    .copyTop()
                    .translateX(this.getHeight() * 0.2)
                    .translateY(15));
            // Past a drag distance of 69 the rack moves out with the drag. For example 100 gives
            // an offset of 60 instead of the fixed 15.
            if (dragDistance > 69) {
                rx
                        .lidStrip
                        .setOrientation(stack
                                .copyTop()
                                .translateX(this.getHeight() * 0.2)
                                .translateY((0.6 * dragDistance)));
            }
        }
    }

    @Override
    protected void drawShape(Painter p) {
        // Filled face with its outline, then the strip and quad, then the "DW" label placed at 0.2
        // of the height.
        face(edgeA, 1, edgeB, 1, edgeC, 0, edgeD, 0, true, 0);
        faceOutline(edgeA, 1, edgeB, 1, edgeC, 0, edgeD, 0, false);
        beginStrip();
        addLeft(makeTransform(pointA, 0, 0, 0, -2, 0, 1));
        addRight(makeTransform(pointA, 0, 0, 1, -2, 0, 1));
        makeTransform(pointA, 5, 0, 0, 0, 0, 1);
        makeTransform(pointB, 5, 0, 0, 4, 0, 1);
        makeTransform(pointC, -5, 0, 1, 4, 0, 1);
        makeTransform(pointD, -5, 0, 1, 0, 0, 1);
        addQuad(pointA, pointB, pointC, pointD, 0, false);
        drawLabel("DW", getLabelText(), getHeight() * 0.2, 0.5, 0.5, 0, 0);
    }

}
