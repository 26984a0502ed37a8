/*
 * Abstract furniture whose shape is a polygon stored as x,y pairs in points, with vertex i at
 * slots 2i and 2i+1. Constructors build the pairs from an attribute map, from raw numbers or from
 * another polygon, then call updateShape. When usesCustomBounds is true, updateShape refits the
 * bounding box to the vertices, resizes the item and can shift its position so the shape stays
 * put. getPointAbs maps a vertex to world coordinates and toLocalPoint maps world coordinates
 * back. PointHandle and findHandleAt use these to hit-test and drag vertices. normalizedPoints,
 * when filled, is kept in step with points as fractions of the size.
 */
package app.furniture;

import annotation.ArrowRenderer;
import annotation.BoundingBox;
import annotation.ViewTransform;
import app.collision.Level;
import app.collision.NullRenderer;
import app.collision.PositionedItem;
import app.collision.Project;
import app.collision.Selectable;
import app.collision.XmlNode;
import app.diagram.RayTracer;
import app.math.MathUtil;
import app.render.MarkerDrawer;
import app.tools.EditorTool;
import app.tools.FurnitureDragAction;
import app.tools.ItemPlacementTool;
import app.util.DoubleList;
import app.outline.Cursor2;
import app.outline.Outline;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import app.action.Action;
import app.action.LabelLayer;

public abstract class PolygonItem extends Furniture {


    /**
     * Shared by every instance. The arrays returned by getPointAbs and toLocalPoint are this
     * array, so each call overwrites the previous result.
     */
    private static final double[] scratch=new double[2];

    /**
     * With custom bounds this is a box fitted to the vertices. Otherwise LocalBounds reports the
     * current size with its minimum at 0.
     */
    private final BoundingBox outline=usesCustomBounds()?new BoundingBox():new LocalBounds();

    protected final DoubleList points = new DoubleList();

    final DoubleList normalizedPoints = new DoubleList();

    protected PolygonItem(final int flag) {
        super(flag);

    }

    /**
     * A size of 0 leaves colors null, and getPointCount then reports 0.
     */
    private PolygonItem(final int flag, PositionedItem pi, int sz) {
        super(flag);
        this.parent =pi;
        // A size of 0 leaves `colors` null, and `getPointCount` then reports 0.
        this.colors =sz !=0? new int[sz] :null;

        pi.attachTo(this);
        refresh();
    }

    protected PolygonItem(final int flag, PositionedItem pi, int sz, Map<String, String> attrs) {
        this(flag, pi,sz);

        // Reads the coordinate pairs before the position and heights are read.
        parseCoords(attrs.get("coords"), points);

        this.position.x = MathUtil.parseDouble(attrs.get("x"));
        this.position.y = MathUtil.parseDouble(attrs.get("y"));
        double val = MathUtil.parseDouble(attrs.get("top"));

        // set default top when project version < 101
        if (val < 0.0001 && Project.version < 101) val = computeTop();
        setTop(val);

        val = MathUtil.parseDouble(attrs.get("bottom"));

        // set default bottom when project version < 102
        if (val < 0.0001 && Project.version < 102) val = computeBottom();

        setBottom(val);
        setAngle(MathUtil.parseDouble(attrs.get("angle")));
        setMoveLocked("1".equals(attrs.get("lockMove")));
        setSizeLocked("1".equals(attrs.get("lockSize")));
        setRotateLocked("1".equals(attrs.get("lockRotate")));
        setName(attrs.get("tag"));
        setNote(attrs.get("note"));
        setCustomName(attrs.get("custName"));

        // False keeps the x and y just loaded instead of shifting them to the new center.
        updateShape(false);
    }


    protected PolygonItem(final int flag, PositionedItem pi, int sz, double... ar) {
        this(flag, pi,sz);

        for( double i:ar) points.add(i);

        setAngle(0);
        updateShape(true);
    }

    protected PolygonItem(final int flag, PolygonItem src, PositionedItem pi) {
        this(flag, pi, src.getPointCount());

        // The copy is sized by the source's point count. A source with no indices copies none,
        // since `colors` stays null.
        for( int a=0;a<src.getPointCount();a++) colors[a] = src.colors[a];

        points.addAll(src.points);
        setTop(src.getTop());
        setBottom(src.getBottom());
        setAngle(src.getAngle());
        setName(src.getName());
        setNote(src.getNote());
        updateShape(false);
    }

    private class LocalBounds extends BoundingBox{
        @Override
        public double getCenterX(){
            return PolygonItem.this.offsetX / 2.0;
        }

        @Override
        public double getCenterY(){
            return PolygonItem.this.offsetY / 2.0;
        }

        @Override
        public double getHeight()
        {
            return PolygonItem.this.offsetY;
        }

        @Override
        public double getWidth() {
            return PolygonItem.this.offsetX;
        }

        @Override
        public double getMinX(){
            return 0.0;
        }

        @Override
        public double getMinY(){
            return 0.0;
        }

    }

    private boolean exceedsLimit(double h) {
        // True when width or depth is more than three times h. For h 20, a width of 70 exceeds 60.
        return getWidth() > h * 3 || getDepth() > h * 3;
    }

    public static DoubleList parseCoords(final String ar, DoubleList out) {

        if (!MathUtil.isBlank(ar)) {
            // The limit -1 keeps empty trailing tokens. Every token is parsed, so "1,2,3,4"
            // appends four values, which is two vertices.
            final String[] tokens = ar.split(",", -1);

            for( String t:tokens)
                 out.add(MathUtil.parseDouble(t));

        }

        return out;
    }


    protected abstract boolean usesCustomBounds();

     protected boolean allowsHandleEdit( PolygonItem.PointHandle handle) {
        return true;
    }

    public boolean hasSizeLimit() {
        return false;
    }

    private void updateShape(final boolean move) {

        // Without custom bounds, the size is left to the item and this does nothing.
        if (!usesCustomBounds()) return;

        // save old center
        final double oldX = outline.getCenterX();
        final double oldY = outline.getCenterY();

        // update bounding box
        outline.reset();

        for (int a = 0; a < points.size();) {
            outline.include(points.get(a++), points.get(a++));
        }

        // resize item to the new bounds
        setWidth(outline.getWidth());
        setDepth(outline.getHeight());

        // keep the shape in place after its center moved
        if (move) {
            // Moves the position by the center shift, turned by the item angle. With angle 0, a
            // center moving from (50,30) to (60,30) adds 10 to x.
            scratch[0] = outline.getCenterX() - oldX;
            scratch[1] = outline.getCenterY() - oldY;
            MathUtil.rotatePoint(scratch, 0, 0, getAngle());
            position.x += scratch[0];
            position.y += scratch[1];
        }

        invalidate();
        refresh();
    }

    private static double safeDivide(double a, double b) {
        // A zero divisor gives 0 instead of dividing, so a flat bounding box yields fraction 0.
        return b != 0.0D?a / b:0.0;
    }

    double[] toLocalPoint(final double absX, final double absY) {

        // Removes the parent and item offsets, undoes the rotation, moves to box coordinates and
        // mirrors x when the item is reversed.
        scratch[0] = absX - parent.getX3() - position.x;
        scratch[1] = absY - parent.getY3() - position.y;
        MathUtil.rotatePoint(scratch, 0, 0, -getAngle());

        scratch[0] += outline.getCenterX();
        scratch[1] += outline.getCenterY();
        if (isReversedX()) scratch[0] = outline.getWidth() - scratch[0];
        return scratch;
    }

    public void movePoint(int index, double absX, double absY) {

        index *= 2;
        // Stores the values as given. Callers pass local coordinates, as dragTo does. No refit
        // happens here.
        points.set(index, absX);
        points.set(index+1, absY);

        if (!normalizedPoints.isEmpty()) {
            // Fractions of the current size: x 30 with offsetX 120 stores 0.25.
            normalizedPoints.set(index, absX / offsetX);
            normalizedPoints.set(index+1, absY / offsetY);
        }
    }

    protected LayoutPoint placeAtCorner( LayoutPoint resolver, double x, double y) {
        return setPoint(resolver, x - outline.getMinX(), 0, 0, y - outline.getMinY(), 0, 0);
    }

    protected LayoutPoint placeOnEdgeX( LayoutPoint resolver, int a, double x) {
        a *= 2;
        // The fractions place vertex a within the bounding box. A vertex at x 40 with minX 10 and
        // width 60 gives 0.5.
        return setPoint(resolver, x, 0, safeDivide(points.get(a) - outline.getMinX(), outline.getWidth()), x,
                            0, safeDivide(points.get(a+1) - outline.getMinY(), outline.getHeight()));
    }

    protected LayoutPoint placeOnEdgeY( LayoutPoint resolver, int a, double y, double constant) {
        a *= 2;
        return setPoint(resolver, y, 0, safeDivide(points.get(a) - outline.getMinX(), outline.getWidth()), constant,
                        0, safeDivide(points.get(a+1) - outline.getMinY(), outline.getHeight()));
    }

    @Override
    public int getPointCount() {
        return colors ==null?0: colors.length;
    }

    public Action findHandleAt(Action.ToolEvent event, double x, double y, double squaredRadius, LabelLayer layer, double zoom) {

        // Handles are offered only when the size limit is off or the item is large enough for the
        // zoom, the layer accepts furniture handles, and the size is not locked for an item
        // without custom bounds.
        if (hasSizeLimit() && !exceedsLimit(zoom)) return null;
        if (!layer.accepts(Action.ActionMode.FURNITURE_HANDLE)) return null;
        if (!usesCustomBounds() && isSizeLocked()) return null;

        final int n=points.size()/2;

        for( int a=0;a<n;a++) {

            final double[] q = getPointAbs(a);
            final double dist = MathUtil.length(x - q[0], y - q[1]);

            // The distance is compared with squaredRadius as given, without squaring.
            if (dist < squaredRadius) {
                final PolygonItem.PointHandle pr = new PolygonItem.PointHandle(a);

                // The first vertex in range answers MOVE or PRESS. Other events fall through to
                // the next vertex and end with null.
                switch (event) {
                    case MOVE:
                        return new Action( dist, Action.ActionMode.FURNITURE_HANDLE, pr,  new EditorTool[0]);

                    case PRESS:
                        // A press drags the vertex when allowsHandleEdit permits. Otherwise it
                        // starts placing the whole item.
                        return new Action( dist, Action.ActionMode.FURNITURE_HANDLE, pr, new EditorTool[]{
                                allowsHandleEdit(pr) ? new FurnitureDragAction(pr, this, x, y) : new ItemPlacementTool(this, x, y, false) });

                    default:
                        break;
                }
            }
        }

        return null;
    }

    public PolygonItem.PointHandle newPointHandle(final int a) {
        return new PolygonItem.PointHandle(a);
    }


    public Outline getHandleStyle(int idx) {
        return Cursor2.DEFAULT;
    }

    public ArrowRenderer[] getHandleParts( PointHandle h) {
        return null;
    }

    public int getTypeId() {
        return 30001;
    }

    public abstract RayTracer createPlanBehavior(Project project, Level level, PointHandle pr);

    public double[] getPointAbs(int a) {

        a *= 2;
        final double centerX=outline.getWidth()/2;
        final double centerY=outline.getHeight()/2;

        // Mirrors x before centering, then rotates about the box center and adds the parent and
        // item offsets. With width 100, height 50, min 0 and angle 0, vertex (100,50) becomes
        // (50,25) plus those offsets.
        double px=isReversedX()?outline.getWidth()-points.get(a):points.get(a);

        scratch[0] = px - outline.getMinX()-centerX;
        scratch[1] = points.get(a+1) - outline.getMinY()-centerY;

        MathUtil.rotatePoint(scratch, 0, 0, getAngle());

        scratch[0] += parent.getX3() + position.x;
        scratch[1] += parent.getY3() + position.y;
        return scratch;
    }

    @Override
    public List getDrawables(final Project project, Level lev, final double zoom) {

        // With custom bounds the list starts empty instead of taking the base drawables.
        final List ll = usesCustomBounds()?new ArrayList(): super.getDrawables(project, lev, zoom);

        if (!hasSizeLimit() || exceedsLimit(zoom)) {
            if (usesCustomBounds() || !isSizeLocked()) {

                for( int a=0;a<points.size()/2;a++) {
                    // Each result is read before the next getPointAbs call overwrites the shared
                    // array.
                    final double[] points = getPointAbs(a);
                    ll.add(new MarkerDrawer(points[0], points[1]));
                }

            }
        }

        return ll;
    }

    @Override
    public void saveProperties( Map<String,String> out) {
        super.saveProperties(out);
        out.put("coords", XmlNode.joinValues(points));

        // Empty size entries are written because the size is derived from the coordinates.
        if (usesCustomBounds()) {
            out.put("width", "");
            out.put("height", "");
        }

    }

    void copyPointsTo( DoubleList dst) {
        for( int a=0;a< points.size()/2;a++) {
            final double[] points = getPointAbs(a);
            dst.add(points[0]);
            dst.add(points[1]);
        }
    }

    public void removePoint(int n) {

        n*=2;
        // Removing at the same slot twice drops x and then the y that has shifted into its place.
        points.removeAt(n);
        points.removeAt(n);

        if (!normalizedPoints.isEmpty()) {
            normalizedPoints.removeAt(n);
            normalizedPoints.removeAt(n);
        }

        updateShape(false);
    }

    public int size() {
        return points.size() / 2;
    }

    /**
     * Other items snap to the polygon's vertices.
     */
    @Override
    public void addVertices(RayTracer.VertexVisitor visitor) {
        for (int i = 0; i < size(); i++) {
            visitor.visit(newPointHandle(i));
        }
    }

    void reversePoints() {

        final BoundingBox bb = new BoundingBox();

        // Fits a box around the vertices in world space. Its center doubled gives the mirror
        // constant, sx.
        for( int a= points.size()/ 2 -1;a>=0;a--)
            bb.includeArray(getPointAbs(a));

        final double sx= bb.getCenterX()*2;

        for( int a= points.size() / 2 -1,b= points.size()-2;a>=0;a--){

            final double[] ar= getPointAbs(a);
            // Mirrors each vertex across the box's vertical center line. With x at 10 and 30, sx
            // is 40, so they swap to 30 and 10. Each vertex is written back to its own slot, so
            // the backward loop never reads a changed entry.
            final double[] pq= toLocalPoint(sx-ar[0], ar[1]);

            points.set(b, pq[0]);
            points.set(b+1, pq[1]);

            if (!normalizedPoints.isEmpty()) normalizedPoints.set(b, pq[0] / offsetX);
            if (!normalizedPoints.isEmpty()) normalizedPoints.set(b+1, pq[1] / offsetY);

            b -= 2;
        }
    }

    public final class PointHandle extends NullRenderer implements Selectable.PlanListener, RayTracer.Vertex {

        public final int index;

        private PointHandle(final int index) {
            this.index = index;
        }


        @Override
        public void moveTo(Object box, double nx, double ny) {
            // The box argument is cast to Void and ignored.
            dragTo((Void) box, nx, ny);
        }

        @Override
        public boolean canSelect( Selectable o) {
            return PolygonItem.this == o;
        }

        public void shiftToOrigin() {

            for( int a=0;a<points.size();a+=2){
                // Subtracts the minimum so the box starts at the origin, then refits.
                points.set(a, points.get(a) - outline.getMinX());
                points.set(a+1, points.get(a+1) - outline.getMinY());
            }

            updateShape(false);
        }

        @Override
        public double getX() {
            // Each of getX and getY recomputes the vertex through the shared array.
            return getPoint()[0];
        }

        public double[] getPoint() {
            return getPointAbs(index);
        }

        @Override
        public double getY() {
            return getPoint()[1];
        }

        public void dragTo(Void box, final double nx, final double ny) {

            final double[] ar = toLocalPoint(nx, ny);
            movePoint(index, ar[0], ar[1]);
            invalidate();

            // True moves the item so the other vertices keep their world positions while the box
            // changes.
            updateShape(true);
        }

        @Override
        public List getDrawables(final Project project, Level lev, final double zoom) {
            return new ArrayList<MarkerDrawer>(1);
        }

        @Override
        public int getIndex() {
            return 12;
        }

        @Override
        public void collectPoints(Project project, Level lev, ViewTransform px, DoubleList mPoints) {
            final double[] q= getPointAbs(index);
            mPoints.add(q[0]);
            mPoints.add(q[1]);
        }

        @Override
        public RayTracer.Barrier[] getBarriers() {
            final double[] q=getPoint();

            RayTracer.createBarrier(q[0], q[1], 0.0D, 1.0D, false, 0);
            // The two barriers through the vertex differ only in the swapped third and fourth
            // arguments, (0,1) and (1,0).
            return new RayTracer.Barrier[]{
                    RayTracer.createBarrier(q[0], q[1], 0.0D, 1.0D, false, 0),
                    RayTracer.createBarrier(q[0], q[1], 1.0D, 0.0D, false, 0)
            };
        }
    }
}
