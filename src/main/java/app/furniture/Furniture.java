package app.furniture;

import annotation.IconType;
import annotation.Painter;
import annotation.PlanCanvas.PlanColor;
import annotation.ViewTransform;
import app.action.Action;
import app.collision.HatchStyle;
import app.collision.Level;
import app.collision.NamedPoint;
import app.collision.NullRenderer;
import app.collision.Point;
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

import annotation.ArrowRenderer;
import annotation.BoundingBox;
import annotation.ConnectorArrowRenderer;
import app.collision.Bounds;
import app.collision.PositionedItem;
import app.diagram.RayTracer;
import app.dimension.Dimension;
import app.dimension.Sentinel;
import app.render.MarkerDrawer;
import app.form.Widget;
import app.render.torus.MatrixStack;
import app.render.torus.ProfileSegment;
import app.render.torus.RenderContext;
import app.shadow.Layer;
import app.shadow.ShadowLayer;
import app.tools.PlanController;
import app.tools.PreferenceStore;
import app.tools.RotateAngleAction;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Abstract base for components whose geometry is built from {@link LayoutPoint}s, each placed with
 * affine coefficients (base + (componentOffset + offset) * scale) along the component's axes.
 * Subclasses implement {@link #layoutContent(Painter)} to emit the shapes.
 */
public abstract class Furniture extends XmlNode implements PlanLayer, Selectable, NamedPoint, Sentinel {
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
    private final List<StyledLabel> labels;
    protected final LayoutPoint labelPoint;
    protected final LayoutPoint pointA;
    protected final LayoutPoint pointB;
    protected final LayoutPoint pointC;
    /**
     * Scratch point reused by the rectangle builders. Each setPoint result is turned into a
     * Point by its consumer before the next call overwrites it.
     */
    final LayoutPoint workPoint;
    private LineListElement outline;
    private List shapes;
    /**
     * A fourth scratch point beside pointA to pointC.
     */
    protected final LayoutPoint pointD;
    /**
     * The corners of the footprint, fixed at construction: pointN (0, 0), pointO (width, 0),
     * pointP (width, depth) and pointQ (0, depth). The rectangle builders take them in the order
     * pointQ, pointP, pointO, pointN.
     */
    protected final LayoutPoint pointN;
    protected final LayoutPoint pointO;
    protected final LayoutPoint pointP;
    protected final LayoutPoint pointQ;
    /**
     * The four corners as snap points, in the order pointN, pointO, pointP, pointQ.
     */
    public final LayoutPoint[] layoutPoints;
    /**
     * The four sides of the footprint (front, right, back, left), refreshed by refresh(). They
     * are the barriers other items snap to and the handles that resize the item.
     */
    public final List<PieceView> pieces = new ArrayList<>();
    /**
     * A line the item offers for snapping besides its sides; null unless a subclass sets one.
     */
    public Anchor anchor;
    /**
     * Axis-aligned plan box of the footprint, refreshed by refresh().
     */
    public final BoundingBox bounds = new BoundingBox();
    /**
     * Centre of the footprint, relative to the parent's origin (getX3, getY3).
     */
    public final Point position = new Point(0.0d, 0.0d);
    /**
     * The container the item is attached to: a level's furniture layer, a room or a group.
     */
    protected PositionedItem parent;
    protected Type type;
    /**
     * The catalog key of a symbol made from SymbolLibrary's command strings; null otherwise.
     */
    protected String command;
    protected String name;
    protected String customName;
    protected String note;
    protected String label;
    protected double rotation;
    protected boolean reversedX;
    protected boolean reversedY;
    protected boolean hidden;
    protected boolean lockMove;
    protected boolean lockSize;
    protected boolean lockRotate;
    protected HatchStyle hatch;

    /**
     * computeTop and computeBottom run here, before subclass field initializers, so overrides must
     * not read subclass fields. They must also not touch labels or the layout points, which are
     * still null at this point.
     */
    public Furniture(int id) {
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
        this.pointD = new LayoutPoint();
        this.pointN = setPoint(new LayoutPoint(), 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d);
        this.pointO = setPoint(new LayoutPoint(), 0.0d, 0.0d, 1.0d, 0.0d, 0.0d, 0.0d);
        this.pointP = setPoint(new LayoutPoint(), 0.0d, 0.0d, 1.0d, 0.0d, 0.0d, 1.0d);
        this.pointQ = setPoint(new LayoutPoint(), 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 1.0d);
        this.layoutPoints = new LayoutPoint[]{this.pointN, this.pointO, this.pointP, this.pointQ};
        int[] defaults = getDefaultColors();
        if (defaults != null && this.colors == null) {
            this.colors = defaults.clone();
        }
        this.xAxis = new Vector2(1.0d, 0.0d, 1.0d);
        this.yAxis = new Vector2(0.0d, 1.0d, 1.0d);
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
        ImageTile label = new ImageTile(imageKey, p.x, p.y, this.rotation, this.offsetX, this.offsetY, mirrorX, mirrorY);
        this.shapes.add(label);
    }

    /**
     * The end point only supplies the length; the bar is anchored at from.
     */
    void addSegment(LayoutPoint from, LayoutPoint to, boolean isNegative, int index, HatchStyle texture) {
        Point p0 = from.toPoint();
        Point p1 = to.toPoint();
        double length = MathUtil.distance(p0.x, p0.y, p1.x, p1.y);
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
        double length = MathUtil.distance(p0.x, p0.y, p1.x, p1.y);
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
        double length = MathUtil.distance(p0.x, p0.y, p1.x, p1.y);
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

    protected final LayoutPoint setPoint(LayoutPoint pt, double baseX, double offsetX, double scaleX, double baseY, double offsetY, double scaleY) {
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

    /**
     * A cubic curve from the end of the pending path: start and control are its two control
     * points, end its end (as TruckLevel's bowl and BathroomSink's basin use it).
     */
    void setArcPoints(LayoutPoint start, LayoutPoint control, LayoutPoint end) {
        Point p0 = start.toPoint();
        double x0 = p0.x;
        double y0 = p0.y;
        Point p1 = control.toPoint();
        double x1 = p1.x;
        double y1 = p1.y;
        Point p2 = end.toPoint();
        this.pendingShape.addCubic(x0, y0, x1, y1, p2.x, p2.y);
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

    /**
     * Hands the open path to the list as it is, without closing it.
     */
    void endPath() {
        flushPending();
    }

    void finalizePending() {
        this.pendingShape.setWidth(this.scale);
    }

    public double getBottom() {
        return this.bottom;
    }

    /**
     * Default elevation of the underside, taken once by the constructor.
     */
    public double computeBottom() {
        return 0.0d;
    }

    /**
     * Default elevation of the top, taken once by the constructor: the bottom plus the default
     * height, or 100 above the bottom when the type gives no height.
     */
    public double computeTop() {
        double height = getDefaultHeight();
        return computeBottom() + (height > 0.0d ? height : 100.0d);
    }

    public final double getOffsetY() {
        return this.offsetY;
    }

    public double getMinValue() {
        return Double.MAX_VALUE;
    }

    public double getMaxValue() {
        return Double.MAX_VALUE;
    }

    /**
     * Least height (top minus bottom) the item keeps; setHeight and the height field of the
     * properties do not go below it.
     */
    public double getMinHeight() {
        return 0.0d;
    }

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
            if (styledLabel.isLabelLocked()) {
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
    public void invalidate() {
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

    /**
     * Mirrored along its width: layout x is measured from the far side.
     */
    public boolean isReversedX() {
        return this.reversedX;
    }

    /**
     * Flipped along its depth: layout y is measured from the far side.
     */
    public boolean isReversedY() {
        return this.reversedY;
    }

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
            if (debugEnabled) {
                debugClassName = getTypeName();
                debugTitle = getName();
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
    public List<StyledLabel> getItems() {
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
                map.put("c" + i, getPointType(i) == IconType.FULL_PALETTE ? MathUtil.formatColor(this.colors[i]) : MathUtil.formatColor(this.colors[i]));
            }
        }
        map.put("top", MathUtil.formatDouble(getTop()));
        map.put("bottom", MathUtil.formatDouble(getBottom()));
        map.put(AppConstants.transparentType, MathUtil.formatDouble(this.opacity));
        map.put("name", getTypeName());
        if (this.type != null) {
            map.put("shape", this.type.fileName());
        }
        if (this.command != null) {
            map.put("definition", this.command);
        }
        map.put("x", MathUtil.formatDouble(this.position.x));
        map.put("y", MathUtil.formatDouble(this.position.y));
        map.put("width", MathUtil.formatDouble(this.offsetX));
        map.put("height", MathUtil.formatDouble(this.offsetY));
        map.put("angle", MathUtil.formatDouble(this.rotation));
        map.put("mx", this.reversedX ? "1" : "");
        map.put("my", this.reversedY ? "1" : "");
        map.put("hidden", this.hidden ? "1" : "");
        map.put("lockMove", this.lockMove ? "1" : "");
        map.put("lockSize", this.lockSize ? "1" : "");
        map.put("lockRotate", this.lockRotate ? "1" : "");
        map.put("tag", this.name);
        map.put("custName", this.customName);
        map.put("note", this.note);
        map.put("label", this.label);
        if (this.hatch != null) {
            map.put("hatch", this.hatch.name());
        }
        saveProperties(map);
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
            addImageShape(setPoint(this.workPoint, pt0.baseX, pt0.offsetX, pt0.scaleX, pt0.baseY - leftInset, pt0.offsetY, pt0.scaleY), hatchStyle, scale, colorIndex);
        } else if (imageKey != null) {
            addTextShape(setPoint(this.workPoint, pt0.baseX, pt0.offsetX, pt0.scaleX, pt0.baseY - leftInset, pt0.offsetY, pt0.scaleY), imageKey);
        } else {
            addMarkerPointIndexed(setPoint(this.workPoint, pt0.baseX, pt0.offsetX, pt0.scaleX, pt0.baseY - leftInset, pt0.offsetY, pt0.scaleY), isNegative, colorIndex);
        }
        if (leftInset != 0.0d) {
            addLine(pt0, setPoint(this.workPoint, pt0.baseX + leftInset, pt0.offsetX, pt0.scaleX, pt0.baseY, pt0.offsetY, pt0.scaleY));
        }
        addPendingPoint(setPoint(this.workPoint, pt1.baseX - topInset, pt1.offsetX, pt1.scaleX, pt1.baseY, pt1.offsetY, pt1.scaleY));
        if (topInset != 0.0d) {
            addLine(pt1, setPoint(this.workPoint, pt1.baseX, pt1.offsetX, pt1.scaleX, pt1.baseY - topInset, pt1.offsetY, pt1.scaleY));
        }
        addPendingPoint(setPoint(this.workPoint, pt2.baseX, pt2.offsetX, pt2.scaleX, pt2.baseY + rightInset, pt2.offsetY, pt2.scaleY));
        if (rightInset != 0.0d) {
            addLine(pt2, setPoint(this.workPoint, pt2.baseX - rightInset, pt2.offsetX, pt2.scaleX, pt2.baseY, pt2.offsetY, pt2.scaleY));
        }
        addPendingPoint(setPoint(this.workPoint, pt3.baseX + bottomInset, pt3.offsetX, pt3.scaleX, pt3.baseY, pt3.offsetY, pt3.scaleY));
        if (bottomInset != 0.0d) {
            addLine(pt3, setPoint(this.workPoint, pt3.baseX, pt3.offsetX, pt3.scaleX, pt3.baseY + bottomInset, pt3.offsetY, pt3.scaleY));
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
            addImageShape(setPoint(this.workPoint, pt0.baseX, pt0.offsetX, pt0.scaleX, pt0.baseY - leftInset2, pt0.offsetY, pt0.scaleY), hatchStyle, scale, colorIndex);
        } else if (imageKey != null) {
            addTextShape(setPoint(this.workPoint, pt0.baseX, pt0.offsetX, pt0.scaleX, pt0.baseY - leftInset2, pt0.offsetY, pt0.scaleY), imageKey);
        } else {
            addMarkerPointPlain(setPoint(this.workPoint, pt0.baseX, pt0.offsetX, pt0.scaleX, pt0.baseY - leftInset2, pt0.offsetY, pt0.scaleY), isNegative, refreshStroke, colorIndex);
        }
        if (leftInset2 != 0.0d) {
            addLine(pt0, setPoint(this.workPoint, pt0.baseX + leftInset2, pt0.offsetX, pt0.scaleX, pt0.baseY, pt0.offsetY, pt0.scaleY));
        }
        double topInset2 = topInset;
        addPendingPoint(setPoint(this.workPoint, pt1.baseX - topInset2, pt1.offsetX, pt1.scaleX, pt1.baseY, pt1.offsetY, pt1.scaleY));
        if (topInset2 != 0.0d) {
            addLine(pt1, setPoint(this.workPoint, pt1.baseX, pt1.offsetX, pt1.scaleX, pt1.baseY - topInset2, pt1.offsetY, pt1.scaleY));
        }
        addPendingPoint(setPoint(this.workPoint, pt2.baseX, pt2.offsetX, pt2.scaleX, pt2.baseY + rightInset2, pt2.offsetY, pt2.scaleY));
        if (rightInset2 != 0.0d) {
            addLine(pt2, setPoint(this.workPoint, pt2.baseX - rightInset2, pt2.offsetX, pt2.scaleX, pt2.baseY, pt2.offsetY, pt2.scaleY));
        }
        addPendingPoint(setPoint(this.workPoint, pt3.baseX + bottomInset, pt3.offsetX, pt3.scaleX, pt3.baseY, pt3.offsetY, pt3.scaleY));
        if (bottomInset != 0.0d) {
            addLine(pt3, setPoint(this.workPoint, pt3.baseX, pt3.offsetX, pt3.scaleX, pt3.baseY + bottomInset, pt3.offsetY, pt3.scaleY));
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

    /**
     * An outline circle around center (a tap, a drain, a button), drawn like addBarAt.
     */
    void addCircle(LayoutPoint center, double radius) {
        addBarAt(center, radius, false);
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

    /**
     * A straight line from one point to another, as an open path of its own (addLine instead
     * continues the pending path with a curve).
     */
    void addSegmentLine(LayoutPoint from, LayoutPoint to) {
        addPoint(from);
        addPendingPoint(to);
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
        setPoint(this.labelPoint, 0.0d, 0.0d, x, 0.0d, 0.0d, y);
        Point point = this.labelPoint.toPoint();
        textLabel.setText(text, point.x, point.y, angle, height, justification);
        this.shapes.add(textLabel);
    }

    // ----------------------------------------------------------------------------------------
    // Defaults and limits given by each type. Sizes are in plan units: width along the item's x
    // axis, depth along its y axis, and height between bottom and top.

    public double getDefaultWidth() {
        return 100.0d;
    }

    public double getDefaultDepth() {
        return 100.0d;
    }

    /**
     * Default height above the bottom; 0 leaves computeTop at its own default.
     */
    public double getDefaultHeight() {
        return 0.0d;
    }

    public double getMinWidth() {
        return 1.0d;
    }

    /**
     * 0 or less sets no upper limit.
     */
    public double getMaxWidth() {
        return 0.0d;
    }

    public double getMinDepth() {
        return 1.0d;
    }

    /**
     * 0 or less sets no upper limit.
     */
    public double getMaxDepth() {
        return 0.0d;
    }

    /**
     * 0 or less sets no upper limit.
     */
    public double getMaxHeight() {
        return 0.0d;
    }

    /**
     * The colours a new item starts with, one per colour slot (getPointCount, at least one), all
     * white. It is called by the constructor, so getPointCount must not read subclass fields here.
     */
    public int[] getDefaultColors() {
        int[] colors = new int[Math.max(getPointCount(), 1)];
        java.util.Arrays.fill(colors, 16777215);
        return colors;
    }

    /**
     * The kind reported by the item's sides when they act as snapping barriers.
     */
    public int getKind() {
        return 1;
    }

    public boolean isResizable() {
        return true;
    }

    public boolean isRotatable() {
        return true;
    }

    public boolean isMovable() {
        return true;
    }

    public boolean isFlippable() {
        return true;
    }

    /**
     * Resource id of the title shown for the item, 0 when it has none.
     */
    public int getTitleResId() {
        return this.type != null ? this.type.titleRes : 0;
    }

    /**
     * Element name written for the item; Factory.fromAttributes reads the "shape" elements.
     */
    public String getTypeName() {
        return "shape";
    }

    /**
     * Drawing order among the furniture of a level: higher values are drawn later.
     */
    public int getSortOrder(Project project) {
        return 0;
    }

    /**
     * Hatch styles the item can be filled with; null when it takes none.
     */
    public HatchStyle[] getHatchTypes() {
        return null;
    }

    // ----------------------------------------------------------------------------------------
    // Hooks for the attributes, the property page and copies.

    /**
     * Takes the catalog key the item is made from: the SymbolLibrary key of a drawn symbol, the
     * image of a texture. Types made from a key override it.
     */
    protected void loadSource(String source) {
    }

    /**
     * Reads the type's own attributes; the common ones are read by Type.fromAttributes.
     */
    protected void loadProperties(Map<String, String> attrs) {
    }

    /**
     * Writes the type's own attributes beside the common ones of putAttributes.
     */
    protected void saveProperties(Map<String, String> attrs) {
    }

    /**
     * Adjusts attributes of projects saved by older versions, after loadProperties.
     */
    protected void applyLegacyDefaults(Map<String, String> attrs) {
    }

    /**
     * Links to other items of the same file, once all of them are read (ids as saved).
     */
    public void linkNeighbours(Level level, Map shapesById, boolean copy) {
    }

    /**
     * Takes the type's own settings from an item of the same type.
     */
    protected void copyFrom(Furniture source) {
    }

    /**
     * Adds the type's own rows to the property page.
     */
    public void addProperties(ArrayList<Widget> rows) {
    }

    /**
     * Applies the rows of the property page that the common code did not handle.
     */
    public void applyProperties(List<Widget> rows, Level level, PlanController controller) {
    }

    /**
     * Takes the settings a new item starts with from the preferences.
     */
    public void loadStyle(PreferenceStore prefs, Level level) {
    }

    /**
     * Sets the width; overrides may keep other sizes in step.
     */
    protected void onWidthChanged(double value) {
        this.offsetX = value;
    }

    /**
     * Sets the depth; overrides may keep other sizes in step.
     */
    protected void onDepthChanged(double value) {
        this.offsetY = value;
    }

    /**
     * Builds the 3D model. The stack's top places the item's box; height is top minus bottom.
     */
    public void buildGeometry(RenderContext context, MatrixStack stack, double height) {
    }

    /**
     * A change made to the plan, after it happened.
     */
    @Override
    public void apply(Level level, Selectable.ActionType action) {
    }

    /**
     * A change about to be made to the plan: the item is being deleted.
     */
    public void onRemove(Level level, Selectable.ActionType action) {
    }

    // ----------------------------------------------------------------------------------------
    // Size, elevation and placement.

    public double getWidth() {
        return this.offsetX;
    }

    public double getDepth() {
        return this.offsetY;
    }

    /**
     * What the item measures along its run, for reports: the width unless a type measures
     * otherwise.
     */
    public double getLength() {
        return getWidth();
    }

    /**
     * Plan area of the footprint.
     */
    public double getArea() {
        return getWidth() * getDepth();
    }

    public double getPerimeter() {
        return 2.0d * (getWidth() + getDepth());
    }

    /**
     * Adds the item's plan outline to a profile segment, for the cut-outs of the 3D view; false
     * when the item cuts nothing.
     */
    public boolean buildProfile(ProfileSegment segment) {
        return false;
    }

    public void setWidth(double width) {
        onWidthChanged(width);
        refresh();
    }

    public void setDepth(double depth) {
        onDepthChanged(depth);
        refresh();
    }

    public void setSize(double width, double depth) {
        onWidthChanged(width);
        onDepthChanged(depth);
        refresh();
    }

    /**
     * Keeps the bottom and moves the top, within getMinHeight and getMaxHeight.
     */
    public void setHeight(double height) {
        double max = getMaxHeight();
        if (max > 0.0d && height > max) {
            height = max;
        }
        if (height < getMinHeight()) {
            height = getMinHeight();
        }
        setTop(getBottom() + height);
        reset();
    }

    /**
     * Position relative to the parent's origin.
     */
    public double getX() {
        return this.position.x;
    }

    public double getY() {
        return this.position.y;
    }

    public Point getPosition() {
        return this.position;
    }

    /**
     * Centre of the item on the plan.
     */
    public double getCenterX() {
        return (this.parent != null ? this.parent.getX3() : 0.0d) + this.position.x;
    }

    public double getCenterY() {
        return (this.parent != null ? this.parent.getY3() : 0.0d) + this.position.y;
    }

    /**
     * Moves the centre of the item to a plan position.
     */
    public void setPosition(double x, double y) {
        setLocalPosition(x - (this.parent != null ? this.parent.getX3() : 0.0d), y - (this.parent != null ? this.parent.getY3() : 0.0d));
    }

    /**
     * Moves the centre of the item to a position relative to the parent's origin.
     */
    public void setLocalPosition(double x, double y) {
        this.position.x = x;
        this.position.y = y;
        refresh();
    }

    /**
     * Angle in radians, counter-clockwise.
     */
    public double getAngle() {
        return this.rotation;
    }

    public void setAngle(double angle) {
        this.rotation = angle;
        refresh();
    }

    public void setReversedX(boolean reversed) {
        this.reversedX = reversed;
        reset();
    }

    public void setReversedY(boolean reversed) {
        this.reversedY = reversed;
        reset();
    }

    /**
     * Mirrors the item about the line through its centre along its depth.
     */
    public void mirror() {
        this.reversedX = !this.reversedX;
        setAngle(-getAngle());
        invalidate();
    }

    public PositionedItem getParent() {
        return this.parent;
    }

    /**
     * Moves the item to another container without changing its relative position; see
     * ReparentHelper.reparent for a move that keeps the plan position.
     */
    public void setParent(PositionedItem newParent) {
        if (this.parent != null) {
            this.parent.addTo(this);
        }
        this.parent = newParent;
        if (newParent != null) {
            newParent.attachTo(this);
        }
        refresh();
    }

    public Level getLevel() {
        return this.parent != null ? this.parent.getLayer() : null;
    }

    /**
     * Plan position of a point given in the item's layout frame (x along the width from its first
     * corner, y along the depth), written back into the array.
     */
    public void transformPoint(double[] xy) {
        double x = isReversedX() ? this.offsetX - xy[0] : xy[0];
        double y = isReversedY() ? this.offsetY - xy[1] : xy[1];
        xy[0] = this.originX + this.xAxis.unitX * x + this.yAxis.unitX * y;
        xy[1] = this.originY + this.xAxis.unitY * x + this.yAxis.unitY * y;
    }

    /**
     * The inverse of transformPoint: a plan position into the item's layout frame.
     */
    public void mapPoint(double[] xy) {
        double dx = xy[0] - this.originX;
        double dy = xy[1] - this.originY;
        double x = dx * this.xAxis.unitX + dy * this.xAxis.unitY;
        double y = dx * this.yAxis.unitX + dy * this.yAxis.unitY;
        xy[0] = isReversedX() ? this.offsetX - x : x;
        xy[1] = isReversedY() ? this.offsetY - y : y;
    }

    /**
     * Recomputes the placement after a change of position, size, angle or parent: the layout
     * frame, the plan box, the sides, and drops the drawn shapes.
     */
    public void refresh() {
        double cos = Math.cos(this.rotation);
        double sin = Math.sin(this.rotation);
        this.xAxis = new Vector2(cos, sin, 1.0d);
        this.yAxis = new Vector2(-sin, cos, 1.0d);
        double cx = getCenterX();
        double cy = getCenterY();
        this.originX = cx - (cos * this.offsetX - sin * this.offsetY) / 2.0d;
        this.originY = cy - (sin * this.offsetX + cos * this.offsetY) / 2.0d;
        this.bounds.reset();
        for (LayoutPoint corner : this.layoutPoints) {
            Point p = corner.toPoint();
            this.bounds.include(p.x, p.y);
        }
        extendBounds(this.bounds);
        if (this.pieces.isEmpty()) {
            for (int i = 0; i < 4; i++) {
                this.pieces.add(new PieceView(i));
            }
        }
        reset();
    }

    /**
     * Widens the plan box by what the item draws outside its footprint.
     */
    public void extendBounds(BoundingBox box) {
    }

    /**
     * True when the item's plan box meets the area.
     */
    public boolean intersects(BoundingBox area) {
        return area.intersects(this.bounds);
    }

    /**
     * Distance from a plan point to the item, 0 inside it. out[0] receives the kind of hit.
     */
    public double distanceTo(double x, double y, double[] out) {
        out[0] = getKind();
        double[] p = {x, y};
        mapPoint(p);
        double dx = Math.max(Math.max(-p[0], p[0] - this.offsetX), 0.0d);
        double dy = Math.max(Math.max(-p[1], p[1] - this.offsetY), 0.0d);
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * An extra snap point besides the corners; null when the item has none.
     */
    public Point getPivot() {
        return null;
    }

    // ----------------------------------------------------------------------------------------
    // Names, flags and locks.

    /**
     * The tag the user gave the item.
     */
    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCustomName() {
        return this.customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public String getNote() {
        return this.note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Text drawn with the item, as a catalog entry sets it.
     */
    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
        reset();
    }

    /**
     * The catalog key of a symbol drawn from SymbolLibrary, or null.
     */
    public String getCommand() {
        return this.command;
    }

    /**
     * What items of one kind share, for selecting matching items: the custom name, else the
     * catalog key, else the type's title key (the name the catalog shows it under).
     */
    public String getCommonName() {
        if (!MathUtil.isEmpty(this.customName)) {
            return this.customName;
        }
        if (this.command != null) {
            return this.command;
        }
        return this.type != null ? this.type.title : getTypeName();
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isGroup() {
        return false;
    }

    public boolean isMoveLocked() {
        return this.lockMove;
    }

    public void setMoveLocked(boolean locked) {
        this.lockMove = locked;
    }

    public boolean isSizeLocked() {
        return this.lockSize;
    }

    public void setSizeLocked(boolean locked) {
        this.lockSize = locked;
    }

    public boolean isRotateLocked() {
        return this.lockRotate;
    }

    public void setRotateLocked(boolean locked) {
        this.lockRotate = locked;
    }

    public HatchStyle getHatch() {
        return this.hatch;
    }

    public void setHatch(HatchStyle hatch) {
        this.hatch = hatch;
        reset();
    }

    /**
     * Colour of slot index.
     */
    public int getColor(int index) {
        return this.colors != null && index < this.colors.length ? this.colors[index] : 16777215;
    }

    public int getColorCount() {
        return this.colors != null ? this.colors.length : 0;
    }

    // ----------------------------------------------------------------------------------------
    // Labels kept while the item turns (see RotateAngleAction).

    /**
     * Snapshot of the item's labels, for countMatching to put back.
     */
    public List collectChildLists() {
        return RotateAngleAction.snapshotPieces(this);
    }

    /**
     * Puts back the labels of a snapshot from collectChildLists; returns how many entries it used.
     */
    public int countMatching(List snapshot) {
        return RotateAngleAction.restoreLabels(this, snapshot);
    }

    /**
     * The item's height, the measure a group scales its members by.
     */
    public double computeScale() {
        return getTop() - getBottom();
    }

    // ----------------------------------------------------------------------------------------
    // Selection and copies.

    /**
     * Picking the item selects it, and so does picking the group it belongs to.
     */
    @Override
    public boolean canSelect(Selectable owner) {
        return owner == this || owner == this.parent;
    }

    @Override
    public Dimension[] getPrimitives(Project project, Level level) {
        return null;
    }

    /**
     * The corners of the footprint, as x,y pairs.
     */
    @Override
    public void collectPoints(Project project, Level level, ViewTransform transform, DoubleList out) {
        for (LayoutPoint corner : this.layoutPoints) {
            Point p = corner.toPoint();
            out.add(p.x);
            out.add(p.y);
        }
    }

    /**
     * One resize handle on each side, unless the size is locked or fixed.
     */
    @Override
    public List getDrawables(Project project, Level level, double scale) {
        List handles = new ArrayList();
        if (isResizable() && !isSizeLocked()) {
            for (PieceView piece : this.pieces) {
                handles.add(new MarkerDrawer(piece, scale));
            }
        }
        if (isRotatable() && !isRotateLocked()) {
            Point h = getRotateHandle(scale);
            handles.add(new MarkerDrawer(h.x, h.y, getCenterX(), getCenterY()));
        }
        return handles;
    }

    /**
     * The handle that turns the item (a drag of it starts RotateAngleAction): on the item's axis,
     * beyond its back side by four touch radii, as a room's turning handle lies below the room.
     */
    public Point getRotateHandle(double touchSize) {
        double r = getDepth() / 2.0d + touchSize * 4.0d;
        return new Point(getCenterX() - Math.sin(this.rotation) * r, getCenterY() + Math.cos(this.rotation) * r);
    }

    /**
     * Length labels of the width and the depth.
     */
    @Override
    public ArrowRenderer[] getArrowRenderers() {
        if (this.pieces.size() < 2) {
            return null;
        }
        return new ArrowRenderer[]{new ConnectorArrowRenderer(this.pieces.get(0)), new ConnectorArrowRenderer(this.pieces.get(1))};
    }

    /**
     * A new instance of the same type for a copy; types with their own constructors for copies
     * override it. The caller takes the settings across with copyTo.
     */
    protected Furniture copy(PositionedItem newParent, double dx, double dy, Bounds ids) {
        return this.type.instantiate(ids.nextId(), this.command);
    }

    /**
     * Copies the item into a container, at a position relative to it.
     */
    public Furniture duplicate(Level level, PositionedItem newParent, double x, double y, Bounds ids) {
        Furniture copy = copy(newParent, 0.0d, 0.0d, ids);
        copy.type = this.type;
        copy.command = this.command;
        copy.offsetX = this.offsetX;
        copy.offsetY = this.offsetY;
        copy.setTop(getTop());
        copy.setBottom(getBottom());
        copy.rotation = this.rotation;
        copy.reversedX = this.reversedX;
        copy.reversedY = this.reversedY;
        copy.lockMove = this.lockMove;
        copy.lockSize = this.lockSize;
        copy.lockRotate = this.lockRotate;
        copy.name = this.name;
        copy.customName = this.customName;
        copy.note = this.note;
        copy.label = this.label;
        copy.hatch = this.hatch;
        copy.opacity = this.opacity;
        if (this.colors != null) {
            copy.colors = this.colors.clone();
        }
        copy.copyFrom(this);
        if (copy instanceof PointFurniture && this instanceof PointFurniture) {
            ((PointFurniture) copy).copyPoints((PointFurniture) this);
        }
        copy.position.x = x;
        copy.position.y = y;
        copy.setParent(newParent);
        copy.apply(level, Selectable.ActionType.CLONE_FURNITURE);
        return copy;
    }

    /**
     * Placement helper shown while the item is dragged onto the plan.
     */
    public Layer createHelper() {
        return new ShadowLayer(this);
    }

    /**
     * Attributes common to all furniture, read when a project is loaded.
     */
    protected void readCommonAttributes(Map<String, String> attrs) {
        this.position.x = MathUtil.parseDouble(attrs.get("x"));
        this.position.y = MathUtil.parseDouble(attrs.get("y"));
        if (attrs.get("width") != null && !attrs.get("width").isEmpty()) {
            this.offsetX = MathUtil.parseDouble(attrs.get("width"));
        }
        if (attrs.get("height") != null && !attrs.get("height").isEmpty()) {
            this.offsetY = MathUtil.parseDouble(attrs.get("height"));
        }
        if (attrs.get("top") != null) {
            setTop(MathUtil.parseDouble(attrs.get("top")));
        }
        if (attrs.get("bottom") != null) {
            setBottom(MathUtil.parseDouble(attrs.get("bottom")));
        }
        this.rotation = MathUtil.parseDouble(attrs.get("angle"));
        this.reversedX = "1".equals(attrs.get("mx"));
        this.reversedY = "1".equals(attrs.get("my"));
        this.hidden = "1".equals(attrs.get("hidden"));
        this.lockMove = "1".equals(attrs.get("lockMove"));
        this.lockSize = "1".equals(attrs.get("lockSize"));
        this.lockRotate = "1".equals(attrs.get("lockRotate"));
        this.name = attrs.get("tag");
        this.customName = attrs.get("custName");
        this.note = attrs.get("note");
        this.label = attrs.get("label");
        if (attrs.get("hatch") != null) {
            this.hatch = HatchStyle.valueOf(attrs.get("hatch"));
        }
        if (attrs.get(AppConstants.transparentType) != null) {
            setOpacity((float) MathUtil.parseDouble(attrs.get(AppConstants.transparentType)));
        }
        // A file may hold fewer colours than the type has slots (older versions had fewer): the
        // slots it leaves out keep their defaults.
        int count = MathUtil.parseInt(attrs.get("colors"));
        if (count > 0) {
            int[] defaults = this.colors != null ? this.colors : new int[0];
            this.colors = java.util.Arrays.copyOf(defaults, Math.max(count, defaults.length));
            for (int i = 0; i < count; i++) {
                this.colors[i] = MathUtil.parseColor(attrs.get("c" + i), 16777215);
            }
        }
    }

    // ----------------------------------------------------------------------------------------
    // Hierarchy hooks of groups; a single item is its own only member.

    /**
     * True when colour slot index holds one colour throughout; a group's slot may mix several.
     */
    public boolean isUniformAt(int index) {
        return true;
    }

    /**
     * True when the item is ready to be edited in the canvas's focus mode (a group: when all its
     * members are); the editor turns focus mode on while a tool works on a ready item.
     */
    public boolean isAllChildrenReady() {
        return true;
    }

    /**
     * True when the item carries a name, so it counts in the level's named totals (a group: when
     * one of its members does); adding or removing such an item invalidates the totals.
     */
    public boolean hasChildMatching() {
        return !MathUtil.isBlank(getName());
    }

    public boolean isMarked() {
        return false;
    }

    public void resetChildren() {
        invalidate();
    }

    // ----------------------------------------------------------------------------------------
    // Snapping, export and 3D flags.

    /**
     * A sensor takes no part in snapping: other items neither snap to its sides nor to its
     * vertices.
     */
    public boolean isSensor() {
        return false;
    }

    /**
     * A dynamic item snaps to the barriers around it while it is dragged.
     */
    public boolean isDynamic() {
        return true;
    }

    /**
     * Visits the lines other items snap to: the item's sides and its extra anchor line.
     */
    public void addBarriers(RayTracer.BarrierVisitor visitor) {
        for (PieceView piece : this.pieces) {
            visitor.visit(piece);
        }
        if (this.anchor != null) {
            visitor.visit(this.anchor);
        }
    }

    /**
     * Visits the points other items snap to; a box item offers none besides its sides (polygon
     * items offer their vertices).
     */
    public void addVertices(RayTracer.VertexVisitor visitor) {
    }

    /**
     * True when the item is left out of exports and of the name highlights (e.g. the level's
     * underlay image).
     */
    public boolean isExcluded() {
        return false;
    }

    /**
     * True for an item that only holds a place on the plan and has no 3D body.
     */
    public boolean isPlaceholder() {
        return false;
    }

    /**
     * True when a placed item attaches to the room it stands in (and moves with it); false keeps
     * it on the level.
     */
    public boolean isAnchored() {
        return true;
    }

    /**
     * Drops what the item derived from its children; a single item only drops its shapes.
     */
    public void detachChildren() {
        reset();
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
        public boolean canSelect(Selectable owner) {
            return owner == Furniture.this;
        }

        public double getX() {
            return this.baseX + ((Furniture.this.offsetX + this.offsetX) * this.scaleX);
        }

        public double getY() {
            return this.baseY + ((Furniture.this.offsetY + this.offsetY) * this.scaleY);
        }

        /**
         * Returns this LayoutPoint's own Point, which the next toPoint call overwrites; read x and
         * y before converting the same LayoutPoint again. Example: baseX 2, component offsetX 10,
         * point offsetX 1, scaleX 0.5 gives x = 2 + 11 * 0.5 = 7.5. When reversed, 10 - 7.5 = 2.5
         * is laid along xAxis instead.
         */
        public Point toPoint() {
            this.point.x = Furniture.this.originX;
            this.point.y = Furniture.this.originY;
            double x = this.baseX + ((Furniture.this.offsetX + this.offsetX) * this.scaleX);
            Point point2 = this.point;
            point2.addScaled(Furniture.this.xAxis, Furniture.this.isReversedX() ? Furniture.this.offsetX - x : x);
            double y = this.baseY + ((Furniture.this.offsetY + this.offsetY) * this.scaleY);
            Point point3 = this.point;
            // A reversed Y is measured from getInnerHeight(), which is offsetY unless a subclass
            // overrides it.
            point3.addScaled(Furniture.this.yAxis, Furniture.this.isReversedY() ? Furniture.this.getInnerHeight() - y : y);
            return this.point;
        }

        /**
         * Takes the reversal flags from the caller. Unlike toPoint, a reversed Y is simply
         * negated, not measured from getInnerHeight().
         */
        Point toPointFlipped(boolean reversedX, boolean reversedY) {
            this.point.x = Furniture.this.originX;
            this.point.y = Furniture.this.originY;
            double x = this.baseX + ((Furniture.this.offsetX + this.offsetX) * this.scaleX);
            Furniture chartComponent = Furniture.this;
            this.point.addScaled(chartComponent.xAxis, reversedX ? chartComponent.offsetX - x : x);
            double y = this.baseY + ((Furniture.this.offsetY + this.offsetY) * this.scaleY);
            Furniture chartComponent2 = Furniture.this;
            this.point.addScaled(chartComponent2.yAxis, reversedY ? -y : y);
            return this.point;
        }

        @Override
        public void collectPoints(Project project, Level level, ViewTransform transform, DoubleList doubleList) {
            Point pt = toPoint();
            doubleList.add(pt.x);
            doubleList.add(pt.y);
        }
    }


    /**
     * The kinds of furniture the catalog places and a project file names; each makes its class.
     * PARSED draws a symbol of SymbolLibrary named by its key; TEXTURE_RECT shows an image. Some
     * types are built-in symbols of SymbolLibrary and make a PARSED item with that key.
     */
    public enum Type {
        CABINET("Cabinet", null),
        CORNER_CABINET("DoorFront", null),
        BOOKCASE("StairFlight", null),
        STAIRS("Staircase", null),
        STAIRS_CIRCLE("SpiralStaircase", null),
        LADDER("StairShape", null),
        SOFA("LivingSofa", null),
        RECTANGLE_HATCH("HatchedRectangle", null),
        RECTANGLE_VOID("ColoredFloorTable", null),
        X("FloorLevel", null),
        HEATMAP("HeatMapPlaceholder", null),
        HEATMAP_MARKER("HeatmapMarker", null),
        CYLINDER("TubeShape", null),
        BOX("SlopeTriangleShape", null),
        WAVE("HelitechShape", null),
        NUMBERED_CIRCLE("NumberedLabel", null),
        COAT_HANGER("HangerStyle", null),
        CLOSET("StyledPanel", null),
        RACKS("StairFlight", null),
        TABLE("TableLevel", null),
        TABLEROUND("Signboard", null),
        TABLE_CORNER("BoundedLevel", null),
        CHAIR("Frame", null),
        CLOCK("ClockFace", null),
        VENTS("RowPattern", null),
        RAILING("SpacedRadiator", null),
        LAMP("Stool", null),
        RADIATOR("RadiatorShape", null),
        BATHROOM_RADIATOR("StyledRadiator", null),
        CURTAIN("WaveCurtain", null),
        STOOL("Signboard", null),
        TRIANGLE("FlatShape", null),
        FIREPLACE("FigureShape", null),
        BILLIARD("LivingBilliardTable", null),
        BED("PillowTable", null),
        STOWE("Lattice", null),
        FRIDGE("SpringLevel", null),
        DISHWASHER("DishwasherShape", null),
        SINK("BatterySink", null),
        SINK_DOUBLE("KitchenSinkLevel", null),
        HANDBASIN("BathroomSink", null),
        TUB("CrateLevel", null),
        CORNERTUB("PointerShape", null),
        SHOWER("ShapeView", "mediapointti.shower"),
        SHOWER_RECT("RoundedPanel", null),
        SHOWER_ARC("Cupboard", null),
        SHOWER_CORNER("TrimFrame", null),
        JACUZZI("BridgeSprite", null),
        TOILET("TruckLevel", null),
        URINAL("FigureShape", null),
        LAUNDRY("BracketShape", null),
        OFFICE_DESK("OfficeDesk", null),
        OFFICE_CHAIR("OfficeChair", null),
        OFFICE_MONITOR("MonitorPanel", null),
        PERGOLA("ScreenRack", null),
        FIRE_EXIT("Pictogram", null),
        RADIAL("PolygonRegion", null),
        SCALE_BAR("Shelf", null),
        PARSED("ShapeView", null),
        TEXTURE_RECT("ModelItem", null);

        /**
         * Key of the type's name, shown in the catalog.
         */
        public final String title;
        public final int titleRes;
        /**
         * Simple name of the class in this package that makes the type's items; it is looked up
         * when the first item is made, so the types do not tie this class to every kind of
         * furniture at compile time.
         */
        private final String className;
        private final String symbol;
        private Constructor<? extends Furniture> maker;

        Type(String className, String symbol) {
            this.title = "furniture_" + name().toLowerCase(Locale.ROOT);
            this.titleRes = 0;
            this.className = className;
            this.symbol = symbol;
        }

        /**
         * The name of the type in a project file's "shape" attribute: TEXTURE_RECT is "textureRect".
         */
        public String fileName() {
            StringBuilder sb = new StringBuilder();
            for (String part : name().toLowerCase(Locale.ROOT).split("_")) {
                sb.append(sb.length() == 0 ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
            }
            return sb.toString();
        }

        private synchronized Constructor<? extends Furniture> maker() throws ReflectiveOperationException {
            if (this.maker == null) {
                Class<? extends Furniture> type = Class.forName(Furniture.class.getPackage().getName() + "." + this.className).asSubclass(Furniture.class);
                Constructor<? extends Furniture> constructor = type.getDeclaredConstructor(int.class);
                constructor.setAccessible(true);
                this.maker = constructor;
            }
            return this.maker;
        }

        /**
         * A new item of this type with the given id, not yet attached or placed. key names the
         * symbol of PARSED types and the image of TEXTURE_RECT.
         */
        Furniture instantiate(int id, String key) {
            Furniture f;
            try {
                f = maker().newInstance(id);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot make furniture of type " + this, e);
            }
            f.type = this;
            String source = this.symbol != null ? this.symbol : key;
            if (source != null) {
                // The image of a texture is no symbol: ModelItem keeps and writes it itself.
                if (this != TEXTURE_RECT) {
                    f.command = source;
                }
                f.loadSource(source);
            }
            return f;
        }

        /**
         * A new item at its default size, centred at (x, y) relative to the container and
         * attached to it.
         */
        public Furniture create(int id, PositionedItem container, String key, double x, double y) {
            Furniture f = instantiate(id, key);
            f.onWidthChanged(Math.max(f.getDefaultWidth(), f.getMinWidth()));
            f.onDepthChanged(Math.max(f.getDefaultDepth(), f.getMinDepth()));
            if (f instanceof PointFurniture) {
                ((PointFurniture) f).addDefaultPoints();
            }
            f.position.x = x;
            f.position.y = y;
            f.setParent(container);
            return f;
        }

        /**
         * Same as create with an id, taking a new id from Bounds.DEFAULT.
         */
        public Furniture create(PositionedItem container, String key, double x, double y) {
            return create(Bounds.DEFAULT.nextId(), container, key, x, y);
        }

        /**
         * Reads a "shape" element of a project file (the map Furniture.putAttributes wrote) and
         * attaches the item to the container.
         */
        public static Furniture fromAttributes(PositionedItem container, Map attrs, Bounds ids) {
            Map<String, String> map = attrs;
            Type type = PARSED;
            String name = map.get("shape");
            for (Type t : values()) {
                if (t.fileName().equalsIgnoreCase(name)) {
                    type = t;
                }
            }
            // A texture names its image under "texture" (see BackgroundExportTask), a symbol its key
            // under "definition".
            Furniture f = type.instantiate(XmlNode.parseId(map, ids), map.get(type == TEXTURE_RECT ? "texture" : "definition"));
            f.readCommonAttributes(map);
            f.loadProperties(map);
            f.applyLegacyDefaults(map);
            f.setParent(container);
            return f;
        }
    }

    /**
     * One side of the footprint: index 0 runs along y = 0 (from pointN to pointO), 1 along
     * x = width (pointO to pointP), 2 along y = depth (pointP to pointQ) and 3 along x = 0 (pointQ
     * to pointN). Other items snap to it as a barrier, and dragging it resizes the item with the
     * opposite side held in place.
     */
    public class PieceView extends NullRenderer implements RayTracer.Barrier {
        public final int index;
        public final LayoutPoint start;
        public final LayoutPoint end;
        /**
         * The corner across the item from this side's first corner (on the opposite side, which
         * stays in place while this side is dragged): the first corner moves towards or away from it.
         */
        public final LayoutPoint pivot;

        PieceView(int index) {
            this.index = index;
            this.start = Furniture.this.layoutPoints[index];
            this.end = Furniture.this.layoutPoints[(index + 1) % 4];
            this.pivot = Furniture.this.layoutPoints[(index + 3) % 4];
        }

        public Furniture getOwner() {
            return Furniture.this;
        }

        public double getLength() {
            return (this.index % 2 == 0) ? Furniture.this.offsetX : Furniture.this.offsetY;
        }

        @Override
        public double getX1() {
            return this.start.toPoint().x;
        }

        @Override
        public double getY1() {
            return this.start.toPoint().y;
        }

        @Override
        public double getX2() {
            return this.end.toPoint().x;
        }

        @Override
        public double getY2() {
            return this.end.toPoint().y;
        }

        @Override
        public boolean isFrontOpen(int depth) {
            return false;
        }

        @Override
        public boolean isBackOpen(int depth) {
            return true;
        }

        @Override
        public boolean isSolid() {
            return true;
        }

        @Override
        public int getKind() {
            return Furniture.this.getKind();
        }

        @Override
        public boolean canSelect(Selectable owner) {
            return owner == Furniture.this;
        }

        /**
         * Fills out with the middle of the side (x, y), the end of its handle stroke 20 screen
         * units outwards (divided by scale) and the side's angle.
         */
        public void fillMarkerGeometry(double[] out, double scale, boolean outward) {
            Point a = this.start.toPoint();
            double ax = a.x;
            double ay = a.y;
            Point b = this.end.toPoint();
            double mx = (ax + b.x) / 2.0d;
            double my = (ay + b.y) / 2.0d;
            double angle = Math.atan2(b.y - ay, b.x - ax);
            double reach = (outward ? 20.0d : -20.0d) / (scale > 0.0d ? scale : 1.0d);
            out[0] = mx;
            out[1] = my;
            out[2] = mx + Math.sin(angle) * reach;
            out[3] = my - Math.cos(angle) * reach;
            out[4] = angle;
        }

        /**
         * Moves this side to the point (x, y) (the place the solver found for its first corner),
         * within the item's size limits, keeping the side opposite it where it was when the drag
         * began.
         */
        public void dragTo(HandleState state, double x, double y) {
            Furniture f = Furniture.this;
            if (f.isSizeLocked() || !f.isResizable()) {
                return;
            }
            boolean alongX = this.index % 2 == 1;
            Vector2 axis = alongX ? f.xAxis : f.yAxis;
            double sign = (this.index == 1 || this.index == 2) != (alongX ? f.isReversedX() : f.isReversedY()) ? 1.0d : -1.0d;
            double start = alongX ? state.width : state.depth;
            // along the axis: from the centre at the start to the point, less the half size the side had
            double delta = sign * ((x - state.centerX) * axis.unitX + (y - state.centerY) * axis.unitY) - start / 2.0d;
            double size = start + delta;
            double min = alongX ? f.getMinWidth() : f.getMinDepth();
            double max = alongX ? f.getMaxWidth() : f.getMaxDepth();
            if (max > 0.0d && size > max) {
                size = max;
            }
            if (size < min) {
                size = min;
            }
            if (alongX) {
                f.onWidthChanged(size);
            } else {
                f.onDepthChanged(size);
            }
            // the size taken (a #widths/#heights list may have snapped it) keeps the opposite side in place
            double shift = (alongX ? f.getWidth() - state.width : f.getDepth() - state.depth) / 2.0d * sign;
            f.setPosition(state.centerX + axis.unitX * shift, state.centerY + axis.unitY * shift);
        }
    }

    /**
     * The size and place of an item when a drag of one of its sides began.
     */
    public static final class HandleState {
        public final PieceView piece;
        final double width;
        final double depth;
        final double centerX;
        final double centerY;

        public HandleState(PieceView piece) {
            this.piece = piece;
            Furniture f = piece.getOwner();
            this.width = f.getWidth();
            this.depth = f.getDepth();
            this.centerX = f.getCenterX();
            this.centerY = f.getCenterY();
        }
    }

    /**
     * A line an item offers for snapping besides its sides, given in plan coordinates.
     */
    public static final class Anchor implements RayTracer.Barrier {
        private final double x1;
        private final double y1;
        private final double x2;
        private final double y2;
        private final int kind;

        public Anchor(double x1, double y1, double x2, double y2, int kind) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
            this.kind = kind;
        }

        @Override
        public double getX1() {
            return this.x1;
        }

        @Override
        public double getY1() {
            return this.y1;
        }

        @Override
        public double getX2() {
            return this.x2;
        }

        @Override
        public double getY2() {
            return this.y2;
        }

        @Override
        public boolean isFrontOpen(int depth) {
            return true;
        }

        @Override
        public boolean isBackOpen(int depth) {
            return true;
        }

        @Override
        public boolean isSolid() {
            return false;
        }

        @Override
        public int getKind() {
            return this.kind;
        }
    }

}
