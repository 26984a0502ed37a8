package app.furniture;

import annotation.IconType;
import annotation.Painter;
import annotation.PlanCanvas.PlanColor;
import annotation.ViewTransform;
import app.action.Action;
import app.collision.HatchStyle;
import app.collision.Level;
import app.collision.NullRenderer;
import app.collision.Point;
import app.collision.Polyline;
import app.collision.Project;
import app.collision.Selectable;
import app.collision.Vector2;
import app.collision.XmlNode;
import app.constants2.AppConstants;
import app.drawing.GraphicsSurface;
import app.drawing.GraphicsSurface.LayerKind;
import app.export.dxf.ArcElement;
import app.export.dxf.DxfElement;
import app.export.dxf.DxfWriter;
import app.export.dxf.GlyphShape;
import app.export.dxf.ImageTile;
import app.export.dxf.LineListElement;
import app.export.dxf.OutlinePath;
import app.export.dxf.StrokeOp;
import app.export.dxf.TextLabel;
import app.label.PlanLayer;
import app.label.StyledLabel;
import app.math.MathUtil;
import app.util.DoubleList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Abstract base for components whose geometry is built from {@link LayoutPoint}s, each placed with
 * affine coefficients (base + (componentOffset + offset) * scale) along the component's axes.
 * Subclasses implement {@link #layoutContent(Painter)} to emit the shapes.
 */
public abstract class ChartComponent extends XmlNode implements PlanLayer, Polyline {
    // Debug state, only recorded while debugEnabled is set.
    public static boolean debugEnabled;
    public static String debugClassName;
    public static String debugTitle;
    public static int debugShapeKind;
    protected GraphicsSurface canvas;
    private double scale;
    /**
     * The path currently being built; null between shapes. Every method that appends to it
     * requires that an add*Shape or addMarkerPoint* call has started one first.
     */
    private OutlinePath pendingShape;
    private List markers;
    protected double offsetX;
    protected double offsetY;
    private double originX;
    private double originY;
    protected double fontSize;
    protected Vector2 xAxis;
    protected Vector2 yAxis;
    protected int[] colors;
    protected float opacity;
    private double top;
    private double bottom;
    private final List labels;
    protected final LayoutPoint labelPoint;
    protected final LayoutPoint pointA;
    protected final LayoutPoint pointB;
    protected final LayoutPoint pointC;
    /**
     * Scratch point reused by the rectangle builders. Each setCoordinates result is turned into a
     * Point by its consumer before the next call overwrites it.
     */
    final LayoutPoint workPoint;
    private LineListElement outline;
    private List shapes;

    /**
     * computeTop and computeBottom run here, before subclass field initializers, so overrides must
     * not read subclass fields. They must also not touch labels or the layout points, which are
     * still null at this point.
     */
    public ChartComponent(int id) {
        super(id);
        this.top = computeTop();
        this.bottom = computeBottom();
        this.labels = new ArrayList();
        this.labelPoint = new LayoutPoint();
        this.pointA = new LayoutPoint();
        this.pointB = new LayoutPoint();
        this.pointC = new LayoutPoint();
        this.workPoint = new LayoutPoint();
        this.outline = new LineListElement(PlanColor.SHAPE);
        this.shapes = new ArrayList();
    }

    /**
     * Starting a new shape calls this first, so shapes keep the order they were emitted in. Bars,
     * arcs and stroke ops added directly to the list meanwhile land before the still-open path.
     */
    private void flushPending() {
        OutlinePath outlinePath = this.pendingShape;
        if (outlinePath != null) {
            this.shapes.add(outlinePath);
            this.pendingShape = null;
        }
    }

    void addBarWithLength(LayoutPoint from, double length, boolean isNegative, boolean alternateFill, int index, HatchStyle texture) {
        Point pt = from.toPoint();
        ArcElement arc = new ArcElement(alternateFill ? this.colors[index] : PlanColor.SHAPE.fillColor, pt.x, pt.y, length, isNegative, !alternateFill);
        arc.setGroup(texture);
        this.shapes.add(arc);
    }

    void addLabel(LayoutPoint pt, String imageKey, boolean mirrorX, boolean mirrorY) {
        Point p = pt.toPoint();
        ImageTile label = new ImageTile(imageKey, p.x, p.y, this.fontSize, this.offsetX, this.offsetY, mirrorX, mirrorY);
        this.shapes.add(label);
    }

    /**
     * The end point only supplies the length; the bar is anchored at from.
     */
    void addSegment(LayoutPoint from, LayoutPoint to, boolean isNegative, int index, HatchStyle texture) {
        Point p0 = from.toPoint();
        Point p1 = to.toPoint();
        double length = MathUtil.distance(p0, p1);
        addIndexedBar(from, length, isNegative, index, texture);
    }

    public void setOffset(double offsetX, double offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public IconType getPointType(int index) {
        return IconType.FULL_PALETTE;
    }

    void addSegmentShape(LayoutPoint from, LayoutPoint to, boolean isNegative, int colorIndex, HatchStyle texture, boolean refreshStroke) {
        Point p0 = from.toPoint();
        Point p1 = to.toPoint();
        double length = MathUtil.distance(p0, p1);
        ArcElement arc = new ArcElement(colorIndex, p0.x, p0.y, length, isNegative, refreshStroke);
        arc.setGroup(texture);
        this.shapes.add(arc);
    }

    public void setLayout(double offsetX, double offsetY, double originX, double originY, Vector2 xAxis, Vector2 yAxis) {
        setOffset(offsetX, offsetY);
        setOriginAndAxes(originX, originY, xAxis, yAxis);
    }

    void addBarSegment(LayoutPoint from, LayoutPoint to, boolean isNegative, boolean alternateFill, int index, HatchStyle texture) {
        Point p0 = from.toPoint();
        Point p1 = to.toPoint();
        double length = MathUtil.distance(p0, p1);
        addBarWithLength(from, length, isNegative, alternateFill, index, texture);
    }

    /**
     * Clears dirty without clearing cached shapes; new origin or axes appear only once the cache
     * is rebuilt.
     */
    public void setOriginAndAxes(double originX, double originY, Vector2 xAxis, Vector2 yAxis) {
        this.originX = originX;
        this.originY = originY;
        this.xAxis = xAxis;
        this.yAxis = yAxis;
        this.dirty = false;
    }

    /**
     * Emptying shapes is what forces the next render to rebuild.
     */
    @Override
    public void reset() {
        super.reset();
        this.shapes.clear();
    }

    void commitShapes() {
        endPendingShape(true);
    }

    LayoutPoint setCoordinates(LayoutPoint pt, double baseX, double offsetX, double scaleX, double baseY, double offsetY, double scaleY) {
        pt.baseX = baseX;
        pt.offsetX = offsetX;
        pt.scaleX = scaleX;
        pt.baseY = baseY;
        pt.offsetY = offsetY;
        pt.scaleY = scaleY;
        return pt;
    }

    /**
     * Ignored when there are no colors. Otherwise it replaces only the first color and drops the
     * cache so the next render rebuilds.
     */
    @Override
    public void setLevel(int colorIndex) {
        if (this.colors != null && this.colors.length > 0) {
            this.colors[0] = colorIndex;
            reset();
        }
    }

    /**
     * Requires an open pending shape. With flush false the closed path stays pending.
     */
    void endPendingShape(boolean flush) {
        this.pendingShape.close();
        if (flush) {
            flushPending();
        }
    }

    /**
     * Appends one more point and then hands the path to the list, so no further segments can
     * follow.
     */
    void extendPending(double length) {
        this.pendingShape.addPoint(this.scale, length);
        flushPending();
    }

    void setArcPoints(LayoutPoint start, LayoutPoint control, LayoutPoint end) {
        Point p0 = start.toPoint();
        double x0 = p0.x;
        double y0 = p0.y;
        Point p1 = control.toPoint();
        double x1 = p1.x;
        double y1 = p1.y;
        Point p2 = end.toPoint();
        this.pendingShape.addArcSegment(x0, y0, x1, y1, p2.x, p2.y, this.scale);
    }

    /**
     * No bounds check: index must be inside colors, and colors must not be null.
     */
    @Override
    public void setPoint(int index, int colorIndex) {
        this.colors[index] = colorIndex;
        reset();
    }

    protected abstract void layoutContent(Painter painter);

    void finalizePending() {
        this.pendingShape.setWidth(this.scale);
    }

    public double getBottom() {
        return this.bottom;
    }

    public abstract double computeBottom();

    public abstract double computeTop();

    public final double getOffsetY() {
        return this.offsetY;
    }

    public double getMinValue() {
        return Double.MAX_VALUE;
    }

    public double getMaxValue() {
        return Double.MAX_VALUE;
    }

    public abstract double computeExtent();

    @Override
    public String getPointName(int i) {
        return null;
    }

    @Override
    public void clearSelection() {
        Iterator iterator = this.labels.iterator();
        while (iterator.hasNext()) {
            StyledLabel styledLabel = (StyledLabel) iterator.next();
            styledLabel.setLocked(false);
        }
    }

    public double getPadding() {
        return 0.0d;
    }

    protected double getInnerHeight() {
        return this.offsetY;
    }

    public double getTop() {
        return this.top;
    }

    @Override
    public int getPointCount() {
        return 1;
    }

    public float getOpacity() {
        return this.opacity;
    }

    public final double getOffsetX() {
        return this.offsetX;
    }

    public boolean anyHighlighted() {
        Iterator iterator = this.labels.iterator();
        while (iterator.hasNext()) {
            StyledLabel styledLabel = (StyledLabel) iterator.next();
            if (styledLabel.isLocked2()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Action getStyle() {
        // Always throws; this type has no style to return.
        throw new IllegalStateException();
    }

    /**
     * Resets every label's layout, empties the text of existing markers, then drops the cached
     * shapes.
     */
    public void invalidateAll() {
        Iterator iterator = this.labels.iterator();
        while (iterator.hasNext()) {
            StyledLabel styledLabel = (StyledLabel) iterator.next();
            styledLabel.resetLayout();
        }
        if (this.markers != null) {
            Iterator it2 = this.markers.iterator();
            while (it2.hasNext()) {
                TextLabel textLabel = (TextLabel) it2.next();
                if (textLabel != null) {
                    textLabel.clear();
                }
            }
        }
        reset();
    }

    public abstract boolean isReversedX();

    public abstract boolean isReversedY();

    void setOutline(LayoutPoint start, LayoutPoint end) {
        Point p0 = start.toPoint();
        Point p1 = end.toPoint();
        this.outline.addPoints(p0.x, p0.y, p1.x, p1.y);
    }

    /**
     * Reads only the first four entries, as x0, y0, x1, y1; the array needs at least four.
     */
    void setOutlineArray(double[] points) {
        this.outline.addPoints(points[0], points[1], points[2], points[3]);
    }

    @Override
    public void getOrigin(double[] out) {
        out[0] = this.originX;
        out[1] = this.originY;
    }

    void addPendingPoint(LayoutPoint pt) {
        Point p = pt.toPoint();
        this.pendingShape.moveTo(p.x, p.y);
    }

    void addPoint(LayoutPoint pt) {
        addMarkerPoint(pt, false);
    }

    void addTextShape(LayoutPoint pt, String texture) {
        flushPending();
        OutlinePath outlinePath = new OutlinePath(this.canvas, 0, true, LayerKind.SYMBOLS);
        this.pendingShape = outlinePath;
        outlinePath.setTextureName(texture);
        addPendingPoint(pt);
    }

    @Override
    public int getPointIndex(int i) {
        return this.colors[i];
    }

    void addImageShape(LayoutPoint pt, HatchStyle hatchStyle, double scale, int colorIndex) {
        flushPending();
        int color = hatchStyle.filled && colorIndex >= 0 ? this.colors[colorIndex] : PlanColor.SHAPE.fillColor;
        this.pendingShape = new OutlinePath(this.canvas, color, hatchStyle.filled, LayerKind.SYMBOLS);
        this.pendingShape.setPattern(hatchStyle, scale);
        addPendingPoint(pt);
    }

    void addMarkerPoint(LayoutPoint pt, boolean filled) {
        addMarkerPointIndexed(pt, filled, 0);
    }

    /**
     * An unfilled shape or a negative colorIndex falls back to the default shape fill. Otherwise
     * colorIndex must be inside colors.
     */
    void addMarkerPointIndexed(LayoutPoint pt, boolean filled, int colorIndex) {
        addMarkerPointShape(pt, filled, filled && colorIndex >= 0 ? this.colors[colorIndex] : PlanColor.SHAPE.fillColor, false);
    }

    void addMarkerPointShape(LayoutPoint pt, boolean filled, int colorIndex, boolean refreshStroke) {
        flushPending();
        this.pendingShape = new OutlinePath(this.canvas, colorIndex, filled, LayerKind.SYMBOLS, refreshStroke);
        addPendingPoint(pt);
    }

    void addMarkerPointPlain(LayoutPoint pt, boolean filled, boolean alternateFill, int colorIndex) {
        flushPending();
        this.pendingShape = new OutlinePath(this.canvas, alternateFill ? this.colors[colorIndex] : PlanColor.SHAPE.fillColor, filled, LayerKind.SYMBOLS, !alternateFill);
        addPendingPoint(pt);
    }

    /**
     * Rebuilds only when nothing is cached or the surface changed: one of the old and new surface
     * is null, or their names differ. Otherwise the cached shapes are drawn again unchanged, so a
     * change of offset, origin, axes or scale shows only after reset() empties the cache. With a
     * null surface the list is built or returned but nothing is drawn.
     */
    public final synchronized List render(GraphicsSurface ctx, Painter painter) {
        if (ctx != null) {
            // Opacity is clamped to 0..0.9 by setOpacity, so the stroke width here lies between
            // 0.1 and 1. For example, opacity 0.25 gives width 0.75.
            ctx.setStrokeWidth(1.0f - getOpacity());
        }
        // Rebuild when nothing is cached or the surface changed; otherwise reuse the cached shapes.
        if (this.shapes.isEmpty() || ((ctx != null || this.canvas != null) && (ctx == null || this.canvas == null || !ctx.getName().equals(this.canvas.getName())))) {
            this.canvas = ctx;
            this.scale = painter.getScale();
            this.shapes.clear();
            this.outline.clear();
            layoutContent(painter);
            // A pending shape left open by layoutContent is kept only if unfilled. A filled one is
            // dropped here, so filled paths reach the list only through commitShapes or
            // flushPending.
            if (this.pendingShape != null && !this.pendingShape.filled) {
                this.shapes.add(this.pendingShape);
            }
            this.pendingShape = null;
            // The outline is always appended last, after every shape from layoutContent, so it
            // draws on top of them.
            this.shapes.add(this.outline);
            if (debugEnabled && (this instanceof Extent)) {
                debugClassName = ((Extent) this).getTypeName();
                debugTitle = ((Extent) this).title;
            }
            if (ctx != null) {
                Iterator iterator = this.shapes.iterator();
                while (iterator.hasNext()) {
                    DxfElement dxfElement = (DxfElement) iterator.next();
                    // Set just before each element renders, so after an exception it still names
                    // the kind of element that was being drawn.
                    if (debugEnabled) {
                        // Records the kind of shape being rendered.
                        if (dxfElement instanceof ArcElement) {
                            debugShapeKind = 0;
                        } else if (dxfElement instanceof LineListElement) {
                            debugShapeKind = 1;
                        } else if (dxfElement instanceof OutlinePath) {
                            debugShapeKind = 2;
                        } else if (dxfElement instanceof GlyphShape) {
                            debugShapeKind = 3;
                        } else if (dxfElement instanceof TextLabel) {
                            debugShapeKind = 4;
                        } else if (dxfElement instanceof ImageTile) {
                            debugShapeKind = 5;
                        } else {
                            debugShapeKind = 6;
                        }
                    }
                    dxfElement.render(ctx, painter);
                }
            }
            this.dirty = false;
            return this.shapes;
        }
        if (ctx != null) {
            Iterator iterator = this.shapes.iterator();
            while (iterator.hasNext()) {
                DxfElement dxfElement = (DxfElement) iterator.next();
                dxfElement.render(ctx, painter);
            }
        }
        return this.shapes;
    }

    @Override
    public Extents getFill() {
        return null;
    }

    @Override
    public List getItems() {
        return this.labels;
    }

    @Override
    public void putAttributes(Map map) {
        int[] colors = this.colors;
        // Colors are written only when there is more than one, or when the single color differs
        // from 16777215. The count goes under "colors" and each value under c0, c1 and so on.
        if (colors != null && (colors.length > 1 || (colors.length == 1 && colors[0] != 16777215))) {
            map.put("colors", String.valueOf(this.colors.length));
            for (int i = 0; i < this.colors.length; i++) {
                map.put("c" + i, getPointType(i) == IconType.FULL_PALETTE ? MathUtil.formatFullColor(this.colors[i]) : MathUtil.formatPaletteColor(this.colors[i]));
            }
        }
        map.put("top", MathUtil.formatNumber(getTop()));
        map.put("bottom", MathUtil.formatNumber(getBottom()));
        map.put(AppConstants.transparentType, MathUtil.formatNumber(this.opacity));
    }

    void addRectangle(LayoutPoint pt0, double leftInset, LayoutPoint pt1, double topInset, LayoutPoint pt2, double rightInset, LayoutPoint pt3, double bottomInset, boolean isNegative) {
        addRectangleAt(pt0, leftInset, pt1, topInset, pt2, rightInset, pt3, bottomInset, isNegative, 0);
    }

    @Override
    public void putChildren(Map out) {
        out.put("labels", this.labels);
    }

    void addRectangleAt(LayoutPoint pt0, double leftInset, LayoutPoint pt1, double topInset, LayoutPoint pt2, double rightInset, LayoutPoint pt3, double bottomInset, boolean isNegative, int colorIndex) {
        addRectangleFull(pt0, leftInset, pt1, topInset, pt2, rightInset, pt3, bottomInset, isNegative, colorIndex, null, null, 1.0d);
    }

    /**
     * Traces the four corners in order pt0..pt3. Each inset is added to base coordinates, so it is
     * not multiplied by scale. A nonzero inset makes the path stop short of the corner and adds a
     * conic from the corner to the point inset along the next side. A zero inset leaves a sharp
     * corner.
     */
    void addRectangleFull(LayoutPoint pt0, double leftInset, LayoutPoint pt1, double topInset, LayoutPoint pt2, double rightInset, LayoutPoint pt3, double bottomInset, boolean isNegative, int colorIndex, String imageKey, HatchStyle hatchStyle, double scale) {
        if (isNegative && hatchStyle != null) {
            addImageShape(setCoordinates(this.workPoint, pt0.baseX, pt0.offsetX, pt0.scaleX, pt0.baseY - leftInset, pt0.offsetY, pt0.scaleY), hatchStyle, scale, colorIndex);
        } else if (imageKey != null) {
            addTextShape(setCoordinates(this.workPoint, pt0.baseX, pt0.offsetX, pt0.scaleX, pt0.baseY - leftInset, pt0.offsetY, pt0.scaleY), imageKey);
        } else {
            addMarkerPointIndexed(setCoordinates(this.workPoint, pt0.baseX, pt0.offsetX, pt0.scaleX, pt0.baseY - leftInset, pt0.offsetY, pt0.scaleY), isNegative, colorIndex);
        }
        if (leftInset != 0.0d) {
            addLine(pt0, setCoordinates(this.workPoint, pt0.baseX + leftInset, pt0.offsetX, pt0.scaleX, pt0.baseY, pt0.offsetY, pt0.scaleY));
        }
        addPendingPoint(setCoordinates(this.workPoint, pt1.baseX - topInset, pt1.offsetX, pt1.scaleX, pt1.baseY, pt1.offsetY, pt1.scaleY));
        if (topInset != 0.0d) {
            addLine(pt1, setCoordinates(this.workPoint, pt1.baseX, pt1.offsetX, pt1.scaleX, pt1.baseY - topInset, pt1.offsetY, pt1.scaleY));
        }
        addPendingPoint(setCoordinates(this.workPoint, pt2.baseX, pt2.offsetX, pt2.scaleX, pt2.baseY + rightInset, pt2.offsetY, pt2.scaleY));
        if (rightInset != 0.0d) {
            addLine(pt2, setCoordinates(this.workPoint, pt2.baseX - rightInset, pt2.offsetX, pt2.scaleX, pt2.baseY, pt2.offsetY, pt2.scaleY));
        }
        addPendingPoint(setCoordinates(this.workPoint, pt3.baseX + bottomInset, pt3.offsetX, pt3.scaleX, pt3.baseY, pt3.offsetY, pt3.scaleY));
        if (bottomInset != 0.0d) {
            addLine(pt3, setCoordinates(this.workPoint, pt3.baseX, pt3.offsetX, pt3.scaleX, pt3.baseY + bottomInset, pt3.offsetY, pt3.scaleY));
        }
        // Only negative (filled) rectangles are closed and committed here. Outline-only ones stay
        // pending until the next shape starts or render ends.
        if (isNegative) {
            commitShapes();
        }
    }

    /**
     * Same corner tracing as addRectangleFull. The non-image, non-hatch case uses refreshStroke to
     * choose colors[colorIndex] over the default fill, with no check that colorIndex is
     * non-negative.
     */
    void addRectangleWithFill(LayoutPoint pt0, double leftInset, LayoutPoint pt1, double topInset, LayoutPoint pt2, double rightInset, LayoutPoint pt3, double bottomInset, boolean isNegative, boolean refreshStroke, int colorIndex, String imageKey, HatchStyle hatchStyle, double scale) {
        double leftInset2 = leftInset;
        double rightInset2 = rightInset;
        if (isNegative && hatchStyle != null) {
            addImageShape(setCoordinates(this.workPoint, pt0.baseX, pt0.offsetX, pt0.scaleX, pt0.baseY - leftInset2, pt0.offsetY, pt0.scaleY), hatchStyle, scale, colorIndex);
        } else if (imageKey != null) {
            addTextShape(setCoordinates(this.workPoint, pt0.baseX, pt0.offsetX, pt0.scaleX, pt0.baseY - leftInset2, pt0.offsetY, pt0.scaleY), imageKey);
        } else {
            addMarkerPointPlain(setCoordinates(this.workPoint, pt0.baseX, pt0.offsetX, pt0.scaleX, pt0.baseY - leftInset2, pt0.offsetY, pt0.scaleY), isNegative, refreshStroke, colorIndex);
        }
        if (leftInset2 != 0.0d) {
            addLine(pt0, setCoordinates(this.workPoint, pt0.baseX + leftInset2, pt0.offsetX, pt0.scaleX, pt0.baseY, pt0.offsetY, pt0.scaleY));
        }
        double topInset2 = topInset;
        addPendingPoint(setCoordinates(this.workPoint, pt1.baseX - topInset2, pt1.offsetX, pt1.scaleX, pt1.baseY, pt1.offsetY, pt1.scaleY));
        if (topInset2 != 0.0d) {
            addLine(pt1, setCoordinates(this.workPoint, pt1.baseX, pt1.offsetX, pt1.scaleX, pt1.baseY - topInset2, pt1.offsetY, pt1.scaleY));
        }
        addPendingPoint(setCoordinates(this.workPoint, pt2.baseX, pt2.offsetX, pt2.scaleX, pt2.baseY + rightInset2, pt2.offsetY, pt2.scaleY));
        if (rightInset2 != 0.0d) {
            addLine(pt2, setCoordinates(this.workPoint, pt2.baseX - rightInset2, pt2.offsetX, pt2.scaleX, pt2.baseY, pt2.offsetY, pt2.scaleY));
        }
        addPendingPoint(setCoordinates(this.workPoint, pt3.baseX + bottomInset, pt3.offsetX, pt3.scaleX, pt3.baseY, pt3.offsetY, pt3.scaleY));
        if (bottomInset != 0.0d) {
            addLine(pt3, setCoordinates(this.workPoint, pt3.baseX, pt3.offsetX, pt3.scaleX, pt3.baseY + bottomInset, pt3.offsetY, pt3.scaleY));
        }
        if (isNegative) {
            commitShapes();
        }
    }

    void addSymmetricRectangle(LayoutPoint pt0, LayoutPoint pt1, LayoutPoint pt2, LayoutPoint pt3, double d, boolean isNegative) {
        addSymmetricRectangleAt(pt0, pt1, pt2, pt3, d, isNegative, 0);
    }

    @Override
    public boolean isClosedAt(int i) {
        return true;
    }

    void addSymmetricRectangleAt(LayoutPoint pt0, LayoutPoint pt1, LayoutPoint pt2, LayoutPoint pt3, double d, boolean isNegative, int colorIndex) {
        addRectangleAt(pt0, d, pt1, d, pt2, d, pt3, d, isNegative, colorIndex);
    }

    public void setBottom(double bottom) {
        this.bottom = bottom;
    }

    /**
     * Bottom is measured down from top. For example, top 3 and delta 0.5 give bottom 2.5.
     */
    public void adjustBottom(double delta) {
        setBottom(getTop() - delta);
    }

    void addCircle(LayoutPoint center, double radius) {
        Point c = center.toPoint();
        this.pendingShape.addQuad(c.x, c.y, radius, this.scale);
    }

    public void setTop(double top) {
        this.top = top;
    }

    void addLine(LayoutPoint from, LayoutPoint to) {
        Point start = from.toPoint();
        double x0 = start.x;
        double y0 = start.y;
        Point end = to.toPoint();
        this.pendingShape.addConic(x0, y0, end.x, end.y, this.scale);
    }

    /**
     * Values above 0.9 become 0.9 and negatives become 0. NaN fails both comparisons and is stored
     * as is.
     */
    public void setOpacity(float raw) {
        float opacity;
        if (raw > 0.9d) {
            opacity = 0.9f;
        } else if (raw < 0.0f) {
            opacity = 0.0f;
        } else {
            opacity = raw;
        }
        this.opacity = opacity;
    }

    void addBand(LayoutPoint start, LayoutPoint control, double tension) {
        Point s = start.toPoint();
        double x0 = s.x;
        double y0 = s.y;
        Point c = control.toPoint();
        this.pendingShape.addCubic(x0, y0, c.x, c.y, tension, this.scale);
    }

    void addDot(LayoutPoint pt) {
        Point point = pt.toPoint();
        this.pendingShape.setOffset(point.x, point.y);
    }

    void addBarAt(LayoutPoint from, double length, boolean isNegative) {
        addIndexedBar(from, length, isNegative, 0, null);
    }

    /**
     * The stroke op goes into the list now, ahead of the still-pending path, so it precedes that
     * path in draw order.
     */
    void addStyleEffect(boolean isNegative, float scale, DxfWriter.LineStyle style, float... strokePattern) {
        this.shapes.add(new StrokeOp(isNegative, scale, strokePattern));
        OutlinePath outlinePath = this.pendingShape;
        if (outlinePath != null) {
            outlinePath.setGeometrySink(style);
        }
    }

    void addIndexedBar(LayoutPoint from, double length, boolean isNegative, int colorIndex, HatchStyle texture) {
        int color;
        if (isNegative && colorIndex >= 0) {
            color = this.colors[colorIndex];
        } else {
            color = PlanColor.SHAPE.fillColor;
        }
        addBarShape(from, length, isNegative, color, texture, false);
    }

    /**
     * Flushes the open path first so the glyph follows it in draw order.
     */
    void addCurve(LayoutPoint from, LayoutPoint to, double scale, float[] strokePattern, DxfWriter.LineStyle style, int index) {
        flushPending();
        Point start = from.toPoint();
        double x0 = start.x;
        double y0 = start.y;
        Point end = to.toPoint();
        GlyphShape glyphShape = new GlyphShape(x0, y0, end.x, end.y, scale, strokePattern, index, style);
        this.shapes.add(glyphShape);
    }

    void addBarShape(LayoutPoint from, double length, boolean isNegative, int colorIndex, HatchStyle texture, boolean refreshStroke) {
        Point pt = from.toPoint();
        ArcElement arc = new ArcElement(colorIndex, pt.x, pt.y, length, isNegative, refreshStroke);
        arc.setGroup(texture);
        this.shapes.add(arc);
    }

    /**
     * Markers are kept per index and padded with nulls, so one TextLabel is reused for the same
     * index across layouts. Each call appends it to shapes again.
     */
    protected void addTextMarker(String text, double height, double angle, double x, double y, int justification, int index) {
        if (this.markers == null) {
            this.markers = new ArrayList(3);
        }
        while (index >= this.markers.size()) {
            this.markers.add(null);
        }
        TextLabel textLabel = (TextLabel) this.markers.get(index);
        if (textLabel == null) {
            textLabel = new TextLabel();
            this.markers.set(index, textLabel);
        }
        // Base and offset are zero, so x and y act as scale factors on the component offset. For
        // example, offsetX 4 and x 0.5 place the label 2 along xAxis.
        setCoordinates(this.labelPoint, 0.0d, 0.0d, x, 0.0d, 0.0d, y);
        Point point = this.labelPoint.toPoint();
        textLabel.setText(text, point.x, point.y, angle, height, justification);
        this.shapes.add(textLabel);
    }

    public final class LayoutPoint extends NullRenderer {
        double baseX;
        double offsetX;
        double scaleX;
        double baseY;
        double offsetY;
        double scaleY;
        private final Point point = new Point(0.0d, 0.0d);

        /**
         * A point belongs only to the component instance that created it.
         */
        @Override
        public boolean belongsTo(Selectable owner) {
            return owner == ChartComponent.this;
        }

        public double getX() {
            return this.baseX + ((ChartComponent.this.offsetX + this.offsetX) * this.scaleX);
        }

        public double getY() {
            return this.baseY + ((ChartComponent.this.offsetY + this.offsetY) * this.scaleY);
        }

        /**
         * Returns this LayoutPoint's own Point, which the next toPoint call overwrites; read x and
         * y before converting the same LayoutPoint again. Example: baseX 2, component offsetX 10,
         * point offsetX 1, scaleX 0.5 gives x = 2 + 11 * 0.5 = 7.5. When reversed, 10 - 7.5 = 2.5
         * is laid along xAxis instead.
         */
        public Point toPoint() {
            this.point.x = ChartComponent.this.originX;
            this.point.y = ChartComponent.this.originY;
            double x = this.baseX + ((ChartComponent.this.offsetX + this.offsetX) * this.scaleX);
            Point point2 = this.point;
            point2.addScaled(ChartComponent.this.xAxis, ChartComponent.this.isReversedX() ? ChartComponent.this.offsetX - x : x);
            double y = this.baseY + ((ChartComponent.this.offsetY + this.offsetY) * this.scaleY);
            Point point3 = this.point;
            // A reversed Y is measured from getInnerHeight(), which is offsetY unless a subclass
            // overrides it.
            point3.addScaled(ChartComponent.this.yAxis, ChartComponent.this.isReversedY() ? ChartComponent.this.getInnerHeight() - y : y);
            return this.point;
        }

        /**
         * Takes the reversal flags from the caller. Unlike toPoint, a reversed Y is simply
         * negated, not measured from getInnerHeight().
         */
        Point toPointFlipped(boolean reversedX, boolean reversedY) {
            this.point.x = ChartComponent.this.originX;
            this.point.y = ChartComponent.this.originY;
            double x = this.baseX + ((ChartComponent.this.offsetX + this.offsetX) * this.scaleX);
            ChartComponent chartComponent = ChartComponent.this;
            this.point.addScaled(chartComponent.xAxis, reversedX ? chartComponent.offsetX - x : x);
            double y = this.baseY + ((ChartComponent.this.offsetY + this.offsetY) * this.scaleY);
            ChartComponent chartComponent2 = ChartComponent.this;
            this.point.addScaled(chartComponent2.yAxis, reversedY ? -y : y);
            return this.point;
        }

        @Override
        public void collectCoordinates(Project project, Level level, ViewTransform transform, DoubleList doubleList) {
            Point pt = toPoint();
            doubleList.add(pt.x);
            doubleList.add(pt.y);
        }
    }

}
