/*
 * Describes a floor-standing cabinet of height 0 to 200, built only from box strips. The carcass
 * comes first: an optional plinth, a thin back, a bottom board and a top board (on endCapStrip),
 * and two side walls. Doors and handles follow according to styleIndex. styleIndex is read from
 * the "style" attribute in loadProperties, written back in putAttributes, copied in copyFrom, and
 * can be set directly. It also selects the plan marks in layoutContent and decides isFlippable. A
 * value other than 0 or 1 gives the carcass with no doors.
 */
package app.furniture;

import java.util.Map;

import annotation.Painter;
import app.math.MathUtil;
import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;

public final class StyledPanel extends Furniture {
    // 0 draws two front panels with two handles, 1 a single panel with one handle
    private int styleIndex;

    public StyledPanel(int i) {
        super(i);
    }

    @Override // app.furniture.Furniture
    public boolean isFlippable() {
        return this.styleIndex == 1;
    }

    @Override // app.furniture.Furniture
    public double computeBottom() {
        return 0.0d;
    }

    @Override // app.furniture.Furniture
    public double computeTop() {
        return 200.0d;
    }

    @Override // app.furniture.Furniture
    public double getDefaultDepth() {
        return 30.0d;
    }

    @Override // app.furniture.Furniture
    public void buildGeometry(RenderContext renderContext, MatrixStack matrixStack, double height) {
        // The plinth is 10 high only when the bottom is at most 1, that is, resting at floor
        // level; a raised cabinet has none.
        double plinthHeight = getBottom() > 1.0d ? 0.0d : 10.0d;

        // The side walls are 2 thick, so inner parts span offsetX - 4. The plinth is also 10
        // shallower than the full depth.
        renderContext.outerStrip.setWidth(getOffsetX() - 2.0d - 2.0d);
        renderContext.outerStrip.setDepth(getOffsetY() - 10.0d);
        renderContext.outerStrip.setHeight(plinthHeight);
        renderContext.outerStrip.setFaceFlags(true, true, false, true, false, false);
        renderContext.outerStrip.render(matrixStack.copyTop().alignTopNear(0.0d, 0.0d));

        // The back's height is the full height minus two 2-thick boards and the plinth. For
        // example, height 200 gives 186.
        renderContext.outerStrip.setHeight(height - 2.0d - 2.0d - plinthHeight);
        renderContext.outerStrip.setDepth(0.5d);
        renderContext.outerStrip.setPairFlags(true, false, false);
        renderContext.outerStrip.render(matrixStack.copyTop().alignNear(0.0d).alignBottom(2.0d));

        renderContext.outerStrip.setHeight(2.0d);
        renderContext.outerStrip.setDepth(getOffsetY());
        renderContext.outerStrip.setPairFlags(true, true, false);
        // The bottom board's centre is 1 above the plinth top, so the 2-thick board rests on the
        // plinth.
        renderContext.outerStrip.render(matrixStack.copyTop().translate(0.0d, (((-height) / 2.0d) + 1.0d) + plinthHeight, 0.0d));

        renderContext.endCapStrip.setWidth(getOffsetX() - 2.0d - 2.0d);
        renderContext.endCapStrip.setDepth(getOffsetY());
        renderContext.endCapStrip.setHeight(2.0d);
        // The bounds are bound to endCapStrip before it renders; the top board's centre sits 1
        // below the top.
        matrixStack.setBounds(renderContext.endCapStrip);
        renderContext.endCapStrip.render(matrixStack.copyTop().translate(0.0d, (height / 2.0d) - 1.0d, 0.0d));

        // The bounds are rebound to outerStrip, because the side walls render through it again.
        matrixStack.setBounds(renderContext.outerStrip);
        renderContext.outerStrip.setHeight(height);
        renderContext.outerStrip.setWidth(2.0d);
        renderContext.outerStrip.setDepth(getOffsetY());
        renderContext.outerStrip.setPairFlags(true, true, true);
        renderContext.outerStrip.render(matrixStack.copyTop().translate((((-getOffsetX()) / 2.0d) + 1.0d), 0.0d, 0.0d));
        renderContext.outerStrip.render(matrixStack.copyTop().translate((getOffsetX() / 2.0d) - 1.0d, 0.0d, 0.0d));

        if (this.styleIndex == 0) {
            // The doors leave a 0.2 gap inside each board. For example, height 200 with plinth 10
            // gives 185.6.
            renderContext.outerStrip.setHeight(height - 2.0d - 0.2d - 0.2d - 2.0d - plinthHeight);
            // Each of the two doors takes half of the inner width minus the gaps. For example,
            // offsetX 80 gives 37.7, and the two doors at 2.2 from each side leave a 0.2 centre
            // gap.
            renderContext.outerStrip.setWidth((getOffsetX() - 2.0d - 2.0d - 0.2d - 0.2d) / 2.0d - 0.1d);
            renderContext.outerStrip.setDepth(2.0d);
            renderContext.outerStrip.render(matrixStack.copyTop().alignLeft(2.2d).alignBottom(2.2d).alignFar(0.0d));
            renderContext.outerStrip.render(matrixStack.copyTop().alignRight(2.2d).alignBottom(2.2d).alignFar(0.0d));
            renderContext.outerStrip.setWidth(0.5d);
            renderContext.outerStrip.setHeight(10.0d);
            renderContext.outerStrip.setDepth(2.0d);
            // The handles are 0.5 by 10 blocks, placed 5 either side of centre and 1 beyond half
            // the depth.
            renderContext.outerStrip.fillIndices(8947848);
            renderContext.outerStrip.setEdge(false, 1);
            renderContext.outerStrip.render(matrixStack.copyTop().translate(-5.0d, 0.0d, (getOffsetY() / 2.0d) + 1.0d));
            renderContext.outerStrip.render(matrixStack.copyTop().translate(5.0d, 0.0d, (getOffsetY() / 2.0d) + 1.0d));
        } else if (this.styleIndex == 1) {
            renderContext.outerStrip.setHeight(height - 2.0d - 0.2d - 0.2d - 2.0d - plinthHeight);
            renderContext.outerStrip.setWidth(getOffsetX() - 2.0d - 2.0d - 0.2d - 0.2d);
            renderContext.outerStrip.setDepth(2.0d);
            renderContext.outerStrip.render(matrixStack.copyTop().alignLeft(2.2d).alignBottom(2.2d).alignFar(0.0d));
            renderContext.outerStrip.setWidth(0.5d);
            renderContext.outerStrip.setHeight(10.0d);
            renderContext.outerStrip.setDepth(2.0d);
            renderContext.outerStrip.fillIndices(8947848);
            renderContext.outerStrip.setEdge(false, 1);
            // The single door's handle sits 6.2 from the left edge.
            renderContext.outerStrip.render(matrixStack.copyTop().alignLeft(6.2d).alignFar(-2.0d));
        }
    }

    @Override // app.furniture.Furniture
    protected void loadProperties(Map map) {
        // The value is cast to String, so the "style" entry must hold a String for this cast to
        // succeed.
        this.styleIndex = MathUtil.parseInt((String) map.get("style"));
    }

    @Override // app.furniture.Furniture
    protected void copyFrom(Furniture furniture) {
        if (furniture instanceof StyledPanel) {
            this.styleIndex = ((StyledPanel) furniture).styleIndex;
        }
    }

    @Override // app.furniture.Furniture
    protected void layoutContent(Painter furniturePainter) {
        // The outline is drawn twice, once with a marker and once plain, followed by a line across
        // the width at -2. Style 0 adds a centre divider and two mirrored handle marks, and style
        // 1 adds one mark.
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
        addPoint(setPoint(labelPoint, 0.0d, 0.0d, 0.0d, -2.0d, 0.0d, 1.0d));
        addPendingPoint(setPoint(labelPoint, 0.0d, 0.0d, 1.0d, -2.0d, 0.0d, 1.0d));
        if (this.styleIndex == 0) {
            addPoint(setPoint(labelPoint, 0.0d, 0.0d, 0.5d, -2.0d, 0.0d, 1.0d));
            addPendingPoint(setPoint(labelPoint, 0.0d, 0.0d, 0.5d, 0.0d, 0.0d, 1.0d));
            addPoint(setPoint(labelPoint, 2.0d, 0.0d, 0.5d, 0.0d, 0.0d, 1.0d));
            addPendingPoint(setPoint(labelPoint, 2.0d, 0.0d, 0.5d, 2.0d, 0.0d, 1.0d));
            addPendingPoint(setPoint(labelPoint, 5.0d, 0.0d, 0.5d, 2.0d, 0.0d, 1.0d));
            addPoint(setPoint(labelPoint, -2.0d, 0.0d, 0.5d, 0.0d, 0.0d, 1.0d));
            addPendingPoint(setPoint(labelPoint, -2.0d, 0.0d, 0.5d, 2.0d, 0.0d, 1.0d));
            addPendingPoint(setPoint(labelPoint, -5.0d, 0.0d, 0.5d, 2.0d, 0.0d, 1.0d));
        } else if (this.styleIndex == 1) {
            addPoint(setPoint(labelPoint, 2.0d, 0.0d, 0.0d, 0.0d, 0.0d, 1.0d));
            addPendingPoint(setPoint(labelPoint, 2.0d, 0.0d, 0.0d, 2.0d, 0.0d, 1.0d));
            addPendingPoint(setPoint(labelPoint, 5.0d, 0.0d, 0.0d, 2.0d, 0.0d, 1.0d));
        }
    }

    @Override // app.furniture.Furniture
    public void putAttributes(Map map) {
        // The superclass attributes are written first, then "style" is added so that
        // loadProperties can restore it.
        super.putAttributes(map);
        map.put("style", MathUtil.formatInt(this.styleIndex));
    }

    public void setStyleIndex(int style) {
        this.styleIndex = style;
    }
}
