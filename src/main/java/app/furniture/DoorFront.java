/*
 * Models an L-shaped corner cabinet front: two points give the inner corner of the L, and the
 * piece turns them, plus the style, hinge flag, type and front string, into 3D panels, a plan
 * outline and editable properties. buildGeometry reuses the shared strips and extruder held by
 * RenderContext, so each render call draws with whatever width, height, depth and flags were last
 * set on them. layoutContent traces the same corner footprint as outline shapes and adds small
 * door or drawer marks. addProperties and applyProperties expose and apply the four settings, and
 * saveProperties and loadProperties store them under the keys "style", "bh", "ty" and "fr".
 */
package app.furniture;

import app.collision.Level;
import app.collision.Project;
import app.diagram.PaintFactory;
import app.diagram.RayTracer;
import app.drawing.Resources2;
import app.form.Formula;
import app.form.PropertyType;
import app.form.Widget;
import app.math.MathUtil;
import app.render.torus.MatrixStack;
import app.render.torus.PathExtruder;
import app.render.torus.RenderContext;
import app.tools.PlanController;
import annotation.ArrowRenderer;
import annotation.Painter;
import intents.extras.IntentExtras;
import text.constants.LogTemplates;
import app.util.DoubleList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DoorFront extends PointFurniture implements Typed {
    /**
     * When true, a second handle or plan mark is added on the other arm even if the first one
     * fits; it is stored as "1" under "bh" and offered as a property only for style 0.
     */
    private boolean bottomHinge;
    /**
     * Selects the front layout: 0 draws a front on each arm meeting at the outer corner, 1 draws
     * one diagonal front; any other value gives the carcass but no front.
     */
    private int style = 0;
    private int type = 0;
    /**
     * Either "door" or a drawer choice; buildGeometry checks the prefix "do", so only "door" draws
     * doors, and every "drawer_..." choice is passed to Cabinet.parseRatios.
     */
    private String front = "door";

    public DoorFront(int i) {
        super(i, true);
    }

    @Override
    public void movePoint(int index, double x, double y) {
        // Keep the point inside the bounds, at least 10 from the origin
        double clampedY = 10.0d;
        // The lower bound is applied before the upper one, so if offsetX is below 11 the upper
        // clamp wins and x can end below 10; for example offsetX 100 maps x 5 to 10 and x 150 to
        // 99.
        if (x < 10.0d) {
            x = 10.0d;
        }
        double limitX = this.offsetX;
        if (x > limitX - 1.0d) {
            x = limitX - 1.0d;
        }
        if (!(y < 10.0d)) {
            clampedY = y;
        }
        double limitY = this.offsetY;
        // y is clamped the same way against offsetY, e.g. with offsetY 80 a y of 95 becomes 79.
        super.movePoint(index, x, clampedY > limitY - 1.0d ? limitY - 1.0d : clampedY);
    }

    /**
     * The inner corner of the L, 35 in from both backs: the depth of a wall cabinet (the lower
     * variant of the catalog moves it to 60, 60).
     */
    @Override
    protected double[] getDefaultPoints() {
        return new double[]{35.0d, 35.0d};
    }

    public boolean isResizable2() {
        return true;
    }

    @Override
    public double getDefaultWidth() {
        return 142.0d;
    }

    public void setStyle(int i) {
        this.style = i;
    }

    @Override
    public double getDefaultHeight() {
        return 200.0d;
    }

    @Override
    public double getMinDepth() {
        return 50.0d;
    }

    @Override
    public String getPointName(int i) {
        // Indices 0, 1 and 2 each get their own string; any other index, including 3 and
        // negatives, shares the last one.
        return i != 0 ? i != 1 ? i != 2 ? Resources2.strings.getString(2131886512) : Resources2.strings.getString(2131886513) : Resources2.strings.getString(2131886511) : Resources2.strings.getString(2131886514);
    }

    @Override
    public void buildGeometry(RenderContext renderContext, MatrixStack matrixStack, double height) {
        // Points 0 and 1 hold the inner corner of the L, measured along X and Y from the back
        // edges.
        double sizeX = this.points.get(0);
        double sizeY = this.points.get(1);
        // Wide layout adds a top slab, a bottom inset and a plinth and drops the side thickness;
        // otherwise those three are 0 and side is one panel thickness, so these switch together.
        boolean isWideLayout = Cabinet.isWideLayout(this);
        double top = isWideLayout ? Cabinet.topThickness : 0.0d;
        double bottom = isWideLayout ? Cabinet.bottomThickness : 0.0d;
        double plinth = isWideLayout ? Cabinet.plinthHeight : 0.0d;
        double side = isWideLayout ? 0.0d : Cabinet.panelThickness;
        // First side panel along X: it stops a gap and a panel short of the corner, and its height
        // leaves room for the top slab and one panel. For example height 200, plinth 10, top 2,
        // panelThickness 2 and side 0 give a panel 184 tall.
        matrixStack.setBounds(renderContext.endCapStrip);
        renderContext.endCapStrip.setPairFlags(true, false, true);
        renderContext.endCapStrip.setWidth(sizeX - Cabinet.gap - Cabinet.panelThickness - bottom);
        double bodyHeight = height - plinth;
        renderContext.endCapStrip.setHeight(bodyHeight - side - top - Cabinet.panelThickness);
        renderContext.endCapStrip.setDepth(Cabinet.panelThickness);
        renderContext.endCapStrip.fillIndices(getPointIndex(1));
        renderContext.endCapStrip.render(matrixStack.copyTop().alignTop(Cabinet.panelThickness + top).alignLeft(0.0d).alignFar(0.0d));
        // Second side panel along Y, reusing the height set above; its depth leaves out two panels
        // and a gap so it does not overlap the first panel.
        renderContext.endCapStrip.setWidth(Cabinet.panelThickness);
        renderContext.endCapStrip.setDepth(sizeY - Cabinet.panelThickness * 2.0d - Cabinet.gap - bottom);
        renderContext.endCapStrip.setFaceFlags(true, false, false, false, true, true);
        renderContext.endCapStrip.render(matrixStack.copyTop().alignTop(Cabinet.panelThickness + top).alignNear(Cabinet.panelThickness).alignRight(0.0d));
        // The two back panels use the outer strip, with their height taken from the end-cap strip
        // so both sets of panels match.
        matrixStack.setBounds(renderContext.outerStrip);
        renderContext.outerStrip.fillIndices(getPointIndex(1));
        renderContext.outerStrip.setWidth(Cabinet.panelThickness);
        renderContext.outerStrip.setHeight(renderContext.endCapStrip.getThickness());
        renderContext.outerStrip.setDepth(getOffsetY() - Cabinet.panelThickness * 2.0d);
        renderContext.outerStrip.setPairFlags(false, false, true);
        renderContext.outerStrip.render(matrixStack.copyTop().alignTop(Cabinet.panelThickness + top).alignLeft(0.0d).alignFar(Cabinet.panelThickness));
        renderContext.outerStrip.setWidth(getOffsetX());
        renderContext.outerStrip.setDepth(Cabinet.panelThickness);
        renderContext.outerStrip.setPairFlags(true, false, true);
        renderContext.outerStrip.render(matrixStack.copyTop().alignTop(Cabinet.panelThickness + top).alignLeft(0.0d).alignNear(0.0d));
        // One list is filled, extruded and reset three times in turn: for the plinth, the bottom
        // board and the top slab.
        DoubleList doubleList = new DoubleList();
        // The plinth footprint follows the L; only style 0 adds the outer corner point (sizeX,
        // sizeY), while style 1 leaves it out so the outline is cut off along a diagonal.
        if (plinth > 0.0d) {
            PathExtruder.appendExtents(pointQ, doubleList);
            PathExtruder.appendExtents(pointN, doubleList);
            PathExtruder.appendExtents(pointO, doubleList);
            PathExtruder.appendExtents(setPoint(this.labelPoint, 0.0d, 0.0d, 1.0d, sizeY, 0.0d, 0.0d), doubleList);
            if (this.style == 0) {
                PathExtruder.appendExtents(setPoint(this.labelPoint, sizeX, 0.0d, 0.0d, sizeY, 0.0d, 0.0d), doubleList);
            }
            PathExtruder.appendExtents(setPoint(this.labelPoint, sizeX, 0.0d, 0.0d, 0.0d, 0.0d, 1.0d), doubleList);
            matrixStack.setBounds(renderContext.pathExtruder);
            renderContext.pathExtruder.setPath(doubleList, plinth);
            renderContext.pathExtruder.setIndex(getPointIndex(0), 0);
            renderContext.pathExtruder.extrude(matrixStack.copyTop().alignBottom(0.0d));
        }
        doubleList.reset();
        // The board outline is the same L, pulled in by the bottom inset, one panel and one gap on
        // each arm so it sits inside the side panels.
        double innerX = sizeX - bottom;
        PathExtruder.appendExtents(setPoint(this.labelPoint, innerX - Cabinet.panelThickness - Cabinet.gap, 0.0d, 0.0d, 0.0d, 0.0d, 1.0d), doubleList);
        PathExtruder.appendExtents(pointQ, doubleList);
        PathExtruder.appendExtents(pointN, doubleList);
        PathExtruder.appendExtents(pointO, doubleList);
        double innerY = sizeY - bottom;
        PathExtruder.appendExtents(setPoint(this.labelPoint, 0.0d, 0.0d, 1.0d, innerY - Cabinet.panelThickness - Cabinet.gap, 0.0d, 0.0d), doubleList);
        if (this.style == 0) {
            PathExtruder.appendExtents(setPoint(this.labelPoint, innerX - Cabinet.panelThickness - Cabinet.gap, 0.0d, 0.0d, innerY - Cabinet.panelThickness - Cabinet.gap, 0.0d, 0.0d), doubleList);
        }
        matrixStack.setBounds(renderContext.pathExtruder);
        renderContext.pathExtruder.fillIndices(getPointIndex(1));
        renderContext.pathExtruder.setPath(doubleList, Cabinet.panelThickness);
        renderContext.pathExtruder.extrude(matrixStack.copyTop().alignLeft(0.0d).alignNear(0.0d).alignTop(top));
        // When there is no plinth, the same board path is extruded a second time at the bottom, so
        // the carcass gets both a top board and a bottom board.
        if (plinth <= 0.0d) {
            renderContext.pathExtruder.extrude(matrixStack.copyTop().alignLeft(0.0d).alignNear(0.0d).alignBottom(plinth));
        }
        // Running total of drawer heights, used in the style 0 drawer loop to place each drawer
        // below the previous one.
        double drawerOffset = 0.0d;
        // The top slab is drawn only when top is positive, which happens only in wide layout; its
        // outline is inset by sideInset and its thickness is top.
        if (top > 0.0d) {
            doubleList.reset();
            PathExtruder.appendExtents(setPoint(this.labelPoint, sizeX - Cabinet.sideInset, 0.0d, 0.0d, 0.0d, 0.0d, 1.0d), doubleList);
            PathExtruder.appendExtents(pointQ, doubleList);
            PathExtruder.appendExtents(pointN, doubleList);
            PathExtruder.appendExtents(pointO, doubleList);
            PathExtruder.appendExtents(setPoint(this.labelPoint, 0.0d, 0.0d, 1.0d, sizeY - Cabinet.sideInset, 0.0d, 0.0d), doubleList);
            if (this.style == 0) {
                PathExtruder.appendExtents(setPoint(this.labelPoint, sizeX - Cabinet.sideInset, 0.0d, 0.0d, sizeY - Cabinet.sideInset, 0.0d, 0.0d), doubleList);
            }
            renderContext.pathExtruder.fillIndices(getPointIndex(2));
            renderContext.pathExtruder.setPath(doubleList, top);
            renderContext.pathExtruder.extrude(matrixStack.copyTop().alignLeft(0.0d).alignNear(0.0d).alignTop(0.0d));
        }
        matrixStack.setBounds(renderContext.outerStrip);
        renderContext.outerStrip.setPairFlags(true, true, true);
        renderContext.outerStrip.setDepth(Cabinet.panelThickness);
        renderContext.outerStrip.fillIndices(getPointIndex(1));
        // Space left for the fronts below the top slab, with one gap kept free.
        double frontHeight = bodyHeight - top - Cabinet.gap;
        if (this.style == 0) {
            // Doors are chosen by the prefix "do", which matches "door" and does not match any
            // choice that begins with "drawer".
            if (this.front.startsWith("do")) {
                // Each door covers the open arm beyond the inner corner, minus half a gap. If
                // either width is over 20, both lose another half gap: offsetY 100, sizeY 60,
                // bottom 0 and gap 2 give 39, then 38.
                double widthY = getOffsetY() - sizeY + bottom - Cabinet.gap / 2.0d;
                double widthX = getOffsetX() - sizeX + bottom - Cabinet.gap / 2.0d;
                if (Math.max(widthY, widthX) > 20.0d) {
                    widthY -= Cabinet.gap / 2.0d;
                    widthX -= Cabinet.gap / 2.0d;
                }
                renderContext.outerStrip.setWidth(widthY);
                renderContext.outerStrip.setHeight(frontHeight);
                // Subtracting half of each offset puts the transform relative to the middle of the
                // piece, and the 90 degree turn about Y stands this door along the Y arm.
                renderContext.outerStrip.render(matrixStack.copyTop().alignTop(top)
                        .translate(sizeX - getOffsetX() / 2.0d - bottom - Cabinet.panelThickness / 2.0d, 0.0d,
                        sizeY - getOffsetY() / 2.0d + widthY / 2.0d - bottom + Cabinet.gap / 2.0d).rotateY(90.0d, 0.0d, 0.0d));
                // The result decides below whether the second door also gets a handle.
                boolean handleDrawn = Cabinet.drawHandle(renderContext, matrixStack, -1, isWideLayout ? 1 : -1, getPointIndex(3));
                renderContext.outerStrip.setWidth(widthX);
                renderContext.outerStrip.render(matrixStack.copyTop().alignTop(top).alignRight(Cabinet.gap / 2.0d).alignNear(innerY - Cabinet.panelThickness));
                // The second door gets its own handle when bottomHinge is set, or when drawHandle
                // returned false for the first door.
                if (this.bottomHinge || !handleDrawn) {
                    Cabinet.drawHandle(renderContext, matrixStack, 1, isWideLayout ? 1 : -1, getPointIndex(3));
                }
            } else {
                double widthY = getOffsetY() - sizeY + bottom;
                double widthX = getOffsetX() - sizeX + bottom + Cabinet.panelThickness - Cabinet.gap / 2.0d;
                // The heights are computed over frontHeight plus one gap. Each face is drawn one
                // gap shorter than its slot, and drawerOffset moves on by the full slot, so a gap
                // is left between faces.
                double[] parseRatios = Cabinet.parseRatios(this.front, frontHeight + Cabinet.gap);
                for (double drawerHeight : parseRatios) {
                    renderContext.outerStrip.setHeight(drawerHeight - Cabinet.gap);
                    renderContext.outerStrip.setWidth(widthY);
                    double drawerTop = top + drawerOffset;
                    renderContext.outerStrip.render(matrixStack.copyTop().alignTop(drawerTop)
                            .translate(sizeX - getOffsetX() / 2.0d - bottom - Cabinet.panelThickness / 2.0d, 0.0d,
                            sizeY - getOffsetY() / 2.0d + widthY / 2.0d - bottom - Cabinet.gap / 2.0d).rotateY(90.0d, 0.0d, 0.0d));
                    boolean handleDrawn = Cabinet.drawHandle(renderContext, matrixStack, 0, 1, getPointIndex(3));
                    renderContext.outerStrip.setWidth(widthX);
                    renderContext.outerStrip.render(matrixStack.copyTop().alignTop(drawerTop).alignRight(Cabinet.gap / 2.0d).alignNear(innerY - Cabinet.panelThickness));
                    if (this.bottomHinge || !handleDrawn) {
                        renderContext.outerStrip.setWidth(widthX - Cabinet.panelThickness);
                        matrixStack.copyTop().alignTop(drawerTop).alignRight(Cabinet.gap / 2.0d).alignNear(innerY - Cabinet.panelThickness);
                        Cabinet.drawHandle(renderContext, matrixStack, 0, 1, getPointIndex(3));
                    }
                    drawerOffset += drawerHeight;
                }
            }
        } else if (this.style == 1) {
            // Diagonal corner front between the two inner corner points
            double cornerX = innerX - Cabinet.panelThickness - Cabinet.gap;
            // Ends of the diagonal: the two inner corners pulled back by a panel and a gap, the
            // same corners used by the board outline.
            double cornerY = innerY - Cabinet.panelThickness - Cabinet.gap;
            double diagonalOffset = 0.0d;
            // labelPoint works as scratch space, so its coordinates are read straight after each
            // setPoint, before the next call changes it.
            setPoint(this.labelPoint, cornerX, 0.0d, 0.0d, 0.0d, 0.0d, 1.0d);
            double startX = this.labelPoint.getX();
            double startY = this.labelPoint.getY();
            setPoint(this.labelPoint, 0.0d, 0.0d, 1.0d, cornerY, 0.0d, 0.0d);
            double endX = this.labelPoint.getX();
            double endY = this.labelPoint.getY();
            // The diagonal's length and its unit direction; two ends that coincide give a zero
            // length, and the division then yields NaN.
            double length = MathUtil.distance(startX, startY, endX, endY);
            double directionX = (endX - startX) / length;
            double directionY = (endY - startY) / length;
            // The insets at both ends grow with how far each end lies from the offsets, in
            // proportion to the diagonal length; panelWidth then also drops one gap at each end.
            double startInset = (getOffsetX() - cornerX) / length * (Cabinet.panelThickness + Cabinet.gap);
            double endRatio = (getOffsetY() - cornerY) / length;
            double panelWidth = length - startInset - endRatio * (Cabinet.panelThickness + Cabinet.gap) - Cabinet.gap - Cabinet.gap;
            double halfWidth = panelWidth / 2.0d;
            // The front's centre sits startInset plus a gap plus half the width along the
            // diagonal, and is pushed out sideways by a gap and half a panel.
            double centerX = cornerX + (startInset + Cabinet.gap + halfWidth) * directionX - directionY * (Cabinet.gap + Cabinet.panelThickness / 2.0d);
            double centerY = getOffsetY() + (startInset + Cabinet.gap + halfWidth) * directionY + directionX * (Cabinet.gap + Cabinet.panelThickness / 2.0d);
            // The angle of the offset-to-corner slope; Math.atan returns -90 to 90 degrees, and a
            // zero X difference gives ±Infinity and so ±90 degrees.
            double atan = Math.atan((getOffsetY() - cornerY) / (getOffsetX() - cornerX));
            renderContext.outerStrip.setWidth(panelWidth);
            if (this.front.startsWith("do")) {
                renderContext.outerStrip.setHeight(frontHeight);
                renderContext.outerStrip.render(matrixStack.copyTop().alignTop(top).translate(centerX - getOffsetX() / 2.0d, 0.0d, centerY - getOffsetY() / 2.0d).rotateY(Math.toDegrees(atan), 0.0d, 0.0d));
                Cabinet.drawHandle(renderContext, matrixStack, -1, isWideLayout ? 1 : -1, getPointIndex(3));
            } else {
                // Drawer faces on the diagonal stack the same way as in style 0, with
                // diagonalOffset holding the running total of slot heights.
                for (double drawerHeight : Cabinet.parseRatios(this.front, frontHeight + Cabinet.gap)) {
                    renderContext.outerStrip.setHeight(drawerHeight - Cabinet.gap);
                    renderContext.outerStrip.render(matrixStack.copyTop().alignTop(top + diagonalOffset).translate(centerX - getOffsetX() / 2.0d, 0.0d, centerY - getOffsetY() / 2.0d)
                            .rotateY(Math.toDegrees(atan), 0.0d, 0.0d));
                    Cabinet.drawHandle(renderContext, matrixStack, 0, 1, getPointIndex(3));
                    diagonalOffset += drawerHeight;
                }
            }
        }
    }

    @Override
    protected void loadProperties(Map map) {
        // A missing "bh" entry, or any value other than "1", reads as false, and a blank or
        // missing "fr" falls back to "door".
        this.style = MathUtil.parseInt((String) map.get("style"));
        this.bottomHinge = "1".equals(map.get("bh"));
        this.type = MathUtil.parseInt((String) map.get("ty"));
        this.front = (String) map.get("fr");
        if (MathUtil.isBlank(this.front)) {
            this.front = "door";
        }
    }

    @Override
    public int getPointCount() {
        // buildGeometry passes indices 0 to 3 to getPointIndex: 0 for the plinth, 1 for the panels
        // and boards, 2 for the top slab and 3 for the handles.
        return 4;
    }

    @Override
    protected void copyFrom(Furniture furniture) {
        // Other furniture types are ignored, so copying from them leaves all four settings as they
        // were.
        if (furniture instanceof DoorFront) {
            DoorFront doorFront = (DoorFront) furniture;
            this.style = doorFront.style;
            this.bottomHinge = doorFront.bottomHinge;
            this.type = doorFront.type;
            this.front = doorFront.front;
        }
    }

    @Override
    protected void layoutContent(Painter painter) {
        double sizeX = this.points.get(0);
        double sizeY = this.points.get(1);
        String prefix = IntentExtras.FRONT_PREFIX;
        // Style 0 traces the L twice, with different marker flags, then draws the inner face line
        // one panel in, then door or drawer marks.
        if (this.style == 0) {
            addMarkerPointIndexed(pointQ, true, !Cabinet.isWideLayout(this) ? 1 : 0);
            addPendingPoint(pointN);
            addPendingPoint(pointO);
            addPendingPoint(setPoint(this.labelPoint, 0.0d, 0.0d, 1.0d, sizeY, 0.0d, 0.0d));
            addPendingPoint(setPoint(pointB, sizeX, 0.0d, 0.0d, sizeY, 0.0d, 0.0d));
            addPendingPoint(setPoint(this.labelPoint, sizeX, 0.0d, 0.0d, 0.0d, 0.0d, 1.0d));
            commitShapes();
            addMarkerPointIndexed(pointQ, false, 0);
            addPendingPoint(pointN);
            addPendingPoint(pointO);
            addPendingPoint(setPoint(this.labelPoint, 0.0d, 0.0d, 1.0d, sizeY, 0.0d, 0.0d));
            addPendingPoint(setPoint(this.labelPoint, sizeX, 0.0d, 0.0d, sizeY, 0.0d, 0.0d));
            addPendingPoint(setPoint(this.labelPoint, sizeX, 0.0d, 0.0d, 0.0d, 0.0d, 1.0d));
            commitShapes();
            addPoint(setPoint(this.labelPoint, 0.0d, 0.0d, 1.0d, sizeY - Cabinet.panelThickness, 0.0d, 0.0d));
            addPendingPoint(setPoint(this.pointA, sizeX - Cabinet.panelThickness, 0.0d, 0.0d, sizeY - Cabinet.panelThickness, 0.0d, 0.0d));
            addPendingPoint(setPoint(this.labelPoint, sizeX - Cabinet.panelThickness, 0.0d, 0.0d, 0.0d, 0.0d, 1.0d));
            // This checks the prefix IntentExtras.FRONT_PREFIX, while buildGeometry checks the
            // literal "do".
            if (this.front.startsWith(prefix)) {
                addPoint(this.pointA);
                addPendingPoint(pointB);
                // A small hook 2 units outside the end of the X arm marks the door, and
                // bottomHinge adds the matching hook on the Y arm.
                addPoint(setPoint(this.labelPoint, sizeX, 0.0d, 0.0d, -2.0d, 0.0d, 1.0d));
                addPendingPoint(setPoint(this.labelPoint, sizeX + 2.0d, 0.0d, 0.0d, -2.0d, 0.0d, 1.0d));
                addPendingPoint(setPoint(this.labelPoint, sizeX + 2.0d, 0.0d, 0.0d, -5.0d, 0.0d, 1.0d));
                if (this.bottomHinge) {
                    addPoint(setPoint(this.labelPoint, -2.0d, 0.0d, 1.0d, sizeY, 0.0d, 0.0d));
                    addPendingPoint(setPoint(this.labelPoint, -2.0d, 0.0d, 1.0d, sizeY + 2.0d, 0.0d, 0.0d));
                    addPendingPoint(setPoint(this.labelPoint, -5.0d, 0.0d, 1.0d, sizeY + 2.0d, 0.0d, 0.0d));
                }
            } else {
                // A drawer mark on the Y side needs the open arm beyond sizeY to be at least 10
                // long.
                boolean roomBeside = getOffsetY() - sizeY >= 10.0d;
                if (roomBeside) {
                    addPoint(setPoint(this.labelPoint, sizeX, 0.0d, 0.0d, -5.0d, sizeY, 0.5d));
                    addPendingPoint(setPoint(this.labelPoint, sizeX + 2.0d, 0.0d, 0.0d, -5.0d, sizeY, 0.5d));
                    addPendingPoint(setPoint(this.labelPoint, sizeX + 2.0d, 0.0d, 0.0d, 5.0d, sizeY, 0.5d));
                    addPendingPoint(setPoint(this.labelPoint, sizeX, 0.0d, 0.0d, 5.0d, sizeY, 0.5d));
                }
                // The second drawer mark is drawn when bottomHinge is set or the first mark found
                // no room, and only if the X arm also has at least 10 of room.
                if ((this.bottomHinge || !roomBeside) && getOffsetX() - sizeX >= 10.0d) {
                    addPoint(setPoint(this.labelPoint, -5.0d, sizeX, 0.5d, sizeY, 0.0d, 0.0d));
                    addPendingPoint(setPoint(this.labelPoint, -5.0d, sizeX, 0.5d, sizeY + 2.0d, 0.0d, 0.0d));
                    addPendingPoint(setPoint(this.labelPoint, 5.0d, sizeX, 0.5d, sizeY + 2.0d, 0.0d, 0.0d));
                    addPendingPoint(setPoint(this.labelPoint, 5.0d, sizeX, 0.5d, sizeY, 0.0d, 0.0d));
                }
            }
        } else if (this.style == 1) {
            // Style 1 traces the cut-off outline twice, then the diagonal front one panel thick,
            // then the door or drawer mark along it.
            addMarkerPointIndexed(pointQ, true, !Cabinet.isWideLayout(this) ? 1 : 0);
            addPendingPoint(pointN);
            addPendingPoint(pointO);
            addPendingPoint(setPoint(this.labelPoint, 0.0d, 0.0d, 1.0d, sizeY, 0.0d, 0.0d));
            addPendingPoint(setPoint(this.labelPoint, sizeX, 0.0d, 0.0d, 0.0d, 0.0d, 1.0d));
            commitShapes();
            addMarkerPointIndexed(pointQ, false, 0);
            addPendingPoint(pointN);
            addPendingPoint(pointO);
            addPendingPoint(setPoint(this.labelPoint, 0.0d, 0.0d, 1.0d, sizeY, 0.0d, 0.0d));
            addPendingPoint(setPoint(this.pointA, sizeX, 0.0d, 0.0d, 0.0d, 0.0d, 1.0d));
            commitShapes();
            // After commitShapes, labelPoint still holds the (0, sizeY) end and pointA holds the
            // (sizeX, 0) end, so (x2, y2) runs along the diagonal.
            double x = this.labelPoint.getX();
            double y = this.labelPoint.getY();
            double x2 = this.pointA.getX() - x;
            double y2 = this.pointA.getY() - y;
            double length = MathUtil.length(x2, y2);
            addPoint(this.pointA);
            // The back edge of the front is offset from the diagonal by one panel, along the
            // diagonal's perpendicular.
            double backX = sizeX - Cabinet.panelThickness * y2 / length;
            double backY = getOffsetY() + Cabinet.panelThickness * x2 / length;
            addPendingPoint(setPoint(pointB, backX, 0.0d, 0.0d, backY, 0.0d, 0.0d));
            addPendingPoint(setPoint(pointB, backX - x2, 0.0d, 0.0d, backY - y2, 0.0d, 0.0d));
            addPendingPoint(this.labelPoint);
            if (this.front.startsWith(prefix)) {
                // Door mark: a step 2 units back along the diagonal from pointA, then 2 units
                // across it, then 3 units further back.
                double alongX = x2 * 2.0d / length;
                double alongY = y2 * 2.0d / length;
                addPoint(setPoint(this.labelPoint, this.pointA.getX() - alongX, 0.0d, 0.0d, this.pointA.getY() - alongY, 0.0d, 0.0d));
                addPendingPoint(setPoint(this.pointA, this.labelPoint.getX() + alongY, 0.0d, 0.0d, this.labelPoint.getY() - alongX, 0.0d, 0.0d));
                addPendingPoint(setPoint(this.labelPoint, this.pointA.getX() - x2 * 3.0d / length, 0.0d, 0.0d, this.pointA.getY() - y2 * 3.0d / length, 0.0d, 0.0d));
            } else {
                addPoint(setPoint(this.labelPoint, this.pointA.getX() - x2 * 0.5d - x2 / length * 5.0d, 0.0d, 0.0d,
                        this.pointA.getY() - y2 * 0.5d - y2 / length * 5.0d, 0.0d, 0.0d));
                double acrossX = y2 * 2.0d / length;
                double acrossY = x2 * 2.0d / length;
                addPendingPoint(setPoint(this.pointA, this.labelPoint.getX() + acrossX, 0.0d, 0.0d, this.labelPoint.getY() - acrossY, 0.0d, 0.0d));
                addPendingPoint(setPoint(this.labelPoint, this.pointA.getX() + x2 * 10.0d / length, 0.0d, 0.0d, this.pointA.getY() + y2 * 10.0d / length, 0.0d, 0.0d));
                addPendingPoint(setPoint(this.pointA, this.labelPoint.getX() - acrossX, 0.0d, 0.0d, this.labelPoint.getY() + acrossY, 0.0d, 0.0d));
            }
        }
    }

    @Override
    public void addProperties(ArrayList arrayList) {
        PropertyType propertyType = PropertyType.TEXT;
        arrayList.add(new Widget(propertyType, "front", this.front, 2131886515, new Formula.StringList(new String[]{"door", "drawer_100", "drawer_20_80", "drawer_25_75", "drawer_33_66", "drawer_50_50", "drawer_20_20_60", LogTemplates.FRONT_CHOICE, "drawer_33_33_33", "drawer_20_20_30_30", "drawer_25_25_25_25"})));
        arrayList.add(new Widget(propertyType, "style", String.valueOf(this.style), 2131886529, new Formula.Choice(2130903047, 2130903048)));
        // The bottom-hinge checkbox is offered only for style 0, the only style whose layout reads
        // it twice.
        if (this.style == 0) {
            arrayList.add(new Widget(PropertyType.BOOL, "bh", Boolean.valueOf(this.bottomHinge), 2131886527, new Formula.Identity()));
        }
        arrayList.add(new Widget(propertyType, "type", String.valueOf(this.type), 2131886521, new Formula.Choice(2130903071, 2130903072)));
    }

    @Override
    public void applyProperties(List list, Level level, PlanController planController) {
        // Set when style, bottom hinge or front changes. A type change alone does not trigger
        // invalidate.
        boolean z = false;
        for (Widget widget : (List<Widget>) list) {
            if ("style".equals(widget.title)) {
                // Integer.parseInt throws NumberFormatException if the widget value is not an
                // integer string.
                int parseInt = Integer.parseInt((String) widget.value);
                if (parseInt != this.style) {
                    z = true;
                }
                this.style = parseInt;
            } else if ("bh".equals(widget.title)) {
                boolean booleanValue = ((Boolean) widget.value).booleanValue();
                if (booleanValue != this.bottomHinge) {
                    z = true;
                }
                this.bottomHinge = booleanValue;
            } else if ("type".equals(widget.title)) {
                this.type = Integer.parseInt((String) widget.value);
            } else if ("front".equals(widget.title)) {
                String str = (String) widget.value;
                if (!MathUtil.textEquals(str, this.front)) {
                    z = true;
                }
                this.front = str;
            }
        }
        if (z) {
            invalidate();
        }
    }

    @Override
    public void mirror() {
        // Mirroring toggles the X reversal and resets the angle to 0 before refresh.
        setReversedX(!isReversedX());
        setAngle(0.0d);
        refresh();
    }

    @Override
    public int getType() {
        return this.type;
    }

    @Override
    public void saveProperties(Map map) {
        super.saveProperties(map);
        map.put("style", MathUtil.formatInt(this.style));
        // "bh" is written only when set, which matches loadProperties reading a missing key as
        // false.
        if (this.bottomHinge) {
            map.put("bh", "1");
        }
        map.put("ty", MathUtil.formatInt(this.type));
        map.put("fr", this.front);
    }

    public boolean canUseSide(int i) {
        // Wide layout allows any side; otherwise only sides 1 and 3 can be used.
        return Cabinet.isWideLayout(this) || i == 1 || i == 3;
    }

    @Override
    public ArrowRenderer[] getHandleParts(PolygonItem.PointHandle pointHandle) {
        // Two dimension drawers, on pieces 1 and 2, with opposite reversal flags and indices 0 and
        // 1.
        return new ArrowRenderer[]{new PointFurniture.DimensionDrawer((Furniture.PieceView) pieces.get(1), isReversedX(), 0), new PointFurniture.DimensionDrawer((Furniture.PieceView) pieces.get(2), !isReversedX(), 1)};
    }

    @Override
    public RayTracer createPlanBehavior(Project project, Level level, PolygonItem.PointHandle pointHandle) {
        return PaintFactory.createNearbyHighlight(project, level, this);
    }
}
