/*
 * Models a closed ring of walls on a level and derives from it the corners, bounding boxes, floor
 * and wall outlines, areas and opening costs. The edges list is the primary data, in ring order.
 * updateCorners rebuilds the WallJoint corners from it and links each wall and corner to its
 * neighbours, so it must run after any change to edges and before anything reads corners or
 * neighbour walls. Derived values are cached lazily and cleared by reset(), resetCache() and the
 * setters: the outline and outlineArea in getOutline, cornerArea in createEditor, the wall contour
 * and wallArea in geometry, and every measure in the inner Metrics, where -1 marks a stale value.
 * A room is read from an attribute map, copied from another room or built from a polygon, and
 * putAttributes and putChildren write back the keys and child lists that the map constructor and
 * the XML layer read.
 */
package app.collision;

import T2.Yulv.czMXQ;

import androidx.core.graphics.drawable.fx.RkZFcjZwAyY;

import com.google.android.datatransport.cct.Toj.bJSJdoakwmce;
import com.ml.planik.android.R;
import com.ml.planik.android.activity.collision.JU.COgVx;

import app.action.Action;
import app.geometry.Clipper;
import app.geometry.Contour;
import app.geometry.PathList;
import app.geometry.PathPoint;
import app.dimension.Dimension;
import app.drawing.GraphicsSurface;
import app.drawing.Resources2;
import app.export.dxf.OutlinePath;
import app.furniture.Furniture;
import app.furniture.Placeable;
import app.label.PlanLayer;
import app.label.StyledLabel;
import app.math.ClipperUtils;
import app.math.MathUtil;
import app.math.ObservableList;
import app.render.MarkerDrawer;
import app.tools.EditorTool;
import app.tools.PreferenceStore;
import app.tools.ResizeWallAction;
import app.util.DoubleList;

import annotation.ArrowRenderer;
import annotation.BoundingBox;
import annotation.CachedGeometry;
import annotation.IconType;
import annotation.ViewTransform;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Several interface methods return room data that their names do not suggest: getRotation returns
 * the raised floor, getX3 and getY3 return the origin, getCount returns 2 for a right-angled
 * quadrilateral and 0 otherwise, and the Metrics getters return areas and costs.
 */
public final class Room extends XmlNode implements DimensionSettings, PositionedItem, PlanLayer, Layer, EditorFactory, NamedPoint, Selectable.PlanListener, Layer2 {
    /**
     * Derived list with one WallJoint per edge, rebuilt from scratch by updateCorners, so edits
     * made to it directly are lost on the next rebuild.
     */
    public final List<WallJoint> corners;
    /**
     * Walls in ring order: updateCorners treats wall i+1 as the successor of wall i and wraps the
     * last wall back to the first.
     */
    public final List<Wall2> edges;
    public final List<Wall> pillars;
    public final List<StyledLabel> labels;
    /**
     * Set to the same default in the constructor and parsed with that default, and putAttributes
     * omits it while it still equals that default.
     */
    private int ceilingColor;
    private boolean ignoreArea;
    /**
     * Multiplier applied to the raw shoelace area in Metrics.getArea. The map constructor replaces
     * any value below 0.001, including 0 and negatives, with 1.
     */
    private double areaUnit;
    private boolean hideCeiling;
    /**
     * Result of getOutline, kept until reset() sets it back to null.
     */
    private PathList outline;
    private double ceilingCost;
    private double floorCost;
    private double wallCost;
    /**
     * Bounding box of the corners, refilled by createEditor only while the inherited dirty flag is
     * set.
     */
    private final BoundingBox cornerArea;
    /**
     * Filled from every outline point at the end of getOutline, so it is valid only after
     * getOutline has run.
     */
    private final BoundingBox outlineArea;
    /**
     * Filled only in geometry's rebuild, from the points of the wall contour.
     */
    private final BoundingBox wallArea;
    public final CachedGeometry geometry;
    /**
     * Created on first use by getWallsShape and getFloorShape, then refilled whenever
     * matchesSource rejects the surface passed in.
     */
    private OutlinePath wallsCache;
    private OutlinePath floorCache;
    /**
     * Holds the floor colour (setPoint type 0, getPointIndex 0, the "floor" attribute), and
     * setLevel writes the same field.
     */
    public int floor;
    private double originX;
    private double originY;
    private final Level plan;
    public final ObservableList furniture;
    private boolean balcony;
    private boolean lockMove;
    private boolean lockRotate;
    private String note;
    private String tag;
    /**
     * Both values are subtracted in getHeight. raisedFloor reaches getHeight through getRotation,
     * which returns 0 for a balcony.
     */
    private double loweredCeiling;
    private double raisedFloor;
    /**
     * Stays null until getPaths(true) or applyPaths sets it, and the copy constructor, reset and
     * putChildren all check for null first.
     */
    private List markings;

    /**
     * Lazy cache of the room's measures, exposed through getFill. Each field holds -1 until its
     * getter computes it. Because a cache check needs a non-negative value, a negative result such
     * as a clockwise shoelace area is worked out again on every call.
     */
    private class Metrics implements PlanLayer.Extents {
        /**
         * floorArea is area multiplied by areaUnit. While getArea runs, it briefly holds the raw
         * shoelace sum.
         */
        private double floorArea = -1.0D;
        private double area = -1.0D;

        private double perimeter = -1.0D;

        private double wallAreaValue = -1.0D;

        private double ceilingAreaValue = -1.0D;

        private double adjacentCost = -1.0D;

        private double wallCostValue = -1.0D;

        private double totalCost = -1.0D;

        /**
         * Clears all eight measures. resetCache clears only the ones that depend on height and
         * openings.
         */
        private void reset() {
            this.totalCost = -1.0D;
            this.wallCostValue = -1.0D;
            this.adjacentCost = -1.0D;
            this.ceilingAreaValue = -1.0D;
            this.wallAreaValue = -1.0D;
            this.perimeter = -1.0D;
            this.area = -1.0D;
            this.floorArea = -1.0D;
        }

        /**
         * Returns the unscaled half shoelace sum, not floorArea. If area is negative, because it
         * is stale or the winding is clockwise, getArea is called first to refill it.
         */
        private double getFloorAreaValue() {
            if (this.area < 0.0D)
                getArea();
            return this.area;
        }

        /**
         * Sums opening areas that lie on this room's walls. These are the connectors owned by each
         * wall, plus connectors on other rooms' walls that computeSamples reports as touching the
         * wall. The three flags choose window kinds, HOLE and all other kinds through isCountable.
         * Resetting wallAreaValue and the other sums does not re-run this method until a getter
         * asks for a value.
         */
        private double computeCost(boolean countHoles, boolean countOthers, boolean countFlagged) {
            double cost = 0.0D;
            for(Wall2 wall : (List<Wall2>) edges) {
                double wallLength = wall.getLength();
                for(Connector connector : (List<Connector>) wall.getChildren().items()) {
                    if (isCountable(connector, countHoles, countOthers, countFlagged)) {
                        // An owned opening is clipped to the span 0..wallLength along its wall.
                        // Example: a wall 300 long with an opening from 250 to 350 contributes a
                        // width of 50, while one starting at 300 or ending at 0 is skipped.
                        double connectorStart = connector.getPosition();
                        if (connectorStart >= wallLength)
                            continue;
                        if (connectorStart < 0.0D)
                            connectorStart = 0.0D;
                        double connectorEnd = connector.getEndOffset();
                        if (connectorEnd <= 0.0D)
                            continue;
                        if (connectorEnd > wallLength)
                            connectorEnd = wallLength;
                        cost += connector.computeArea(connectorEnd - connectorStart, Room.this.getHeight(), 0.0D);
                    }
                }
                WallJoint wallStart = wall.start;
                WallJoint wallEnd = wall.end;
                // The wall's bounding box is grown by thickness + 1 on every side. It is then
                // tested against each other room's outline bounds so that connector sampling only
                // runs for nearby rooms. getOutlineArea forces getOutline on those rooms.
                double quantIdx = wall.getThickness() + 1.0D;
                double quantOffset = Math.min(wallStart.posX, wallEnd.posX) - quantIdx;
                double quantBase = Math.min(wallStart.posY, wallEnd.posY) - quantIdx;
                double quantRange = Math.max(wallStart.posX, wallEnd.posX) + quantIdx;
                double quantMax = Math.max(wallStart.posY, wallEnd.posY) + quantIdx;
                for (Room other : (List<Room>) plan.rooms) {
                    if (other == Room.this || !other.getOutlineArea().intersectsRange(quantOffset, quantBase, quantRange, quantMax))
                        continue;
                    for (Wall2 otherWall : (List<Wall2>) other.edges) {
                        for (Connector connector : (List<Connector>) otherWall.getChildren().items()) {
                            if (!isCountable(connector, countHoles, countOthers, countFlagged))
                                continue;
                            Connector.EdgeSamples samples = connector.computeSamples(plan.building, plan);
                            if (!samples.getWalls().contains(wall))
                                continue;
                            // Both sampled end lines of the other room's opening are projected
                            // onto this wall. The w values of the two projections are clamped to
                            // 0..1, and their difference times wallLength gives the width. If
                            // either projection is null, the opening is skipped.
                            Point intersectStart = MathUtil.projectPoint(samples.endPoints[0], samples.endPoints[1], wallStart.posX, wallStart.posY, wallEnd.posX, wallEnd.posY, false);
                            Point intersectEnd = MathUtil.projectPoint(samples.endPoints[2], samples.endPoints[3], wallStart.posX, wallStart.posY, wallEnd.posX, wallEnd.posY, false);
                            if (intersectStart != null && intersectEnd != null) {
                                double relStart = intersectStart.w;
                                double relEnd = intersectEnd.w;
                                if (relStart < 0.0D)
                                    relStart = 0.0D;
                                if (relStart > 1.0D)
                                    relStart = 1.0D;
                                if (relEnd < 0.0D)
                                    relEnd = 0.0D;
                                if (relEnd > 1.0D)
                                    relEnd = 1.0D;
                                // The third argument is the difference between the two rooms'
                                // raised floors, since getRotation returns raisedFloor, or 0 on a
                                // balcony. Owned openings pass 0 here.
                                cost += connector.computeArea(Math.abs(relEnd - relStart) * wallLength, Room.this.getHeight(), other.getRotation() - Room.this.getRotation());
                            }
                        }
                    }
                }
            }
            return cost;
        }

        /**
         * Kinds with isWindow are tested first and gated by countFlagged. HOLE is gated by
         * countHoles, and every other kind by countOthers.
         */
        private boolean isCountable(Connector connector, boolean countHoles, boolean countOthers, boolean countFlagged) {
            Connector.Kind kind = connector.getKind();
            if (kind.isWindow) {
                if (!countFlagged)
                    return false;
            } else if (kind == Connector.Kind.HOLE) {
                if (!countHoles)
                    return false;
            } else if (!countOthers) {
                return false;
            }
            return true;
        }

        @Override
        public double getMinX() {
            // Sum of all the other measures. Both resetCache() and reset() clear it.
            if (this.totalCost < 0.0D)
                this.totalCost = getArea() + getRotation() + getHeight2() + getDepth() + getCenterY() + getMinY() + getWidth() + getCenterX();
            return this.totalCost;
        }

        @Override
        public double getMinY() {
            // Area of window kinds only.
            if (this.wallCostValue < 0.0D)
                this.wallCostValue = computeCost(false, false, true);
            return this.wallCostValue;
        }

        @Override
        public double getMaxX() {
            // The level's absolute height plus this room's raised floor, or 0 for a balcony.
            return Room.this.plan.getAbsoluteHeight() + Room.this.getRotation();
        }

        @Override
        public double getMaxY() {
            // The level's absolute height plus the level height, minus the lowered ceiling.
            return Room.this.plan.getAbsoluteHeight() + Room.this.plan.getHeight() - Room.this.loweredCeiling;
        }

        @Override
        public double getCenterX() {
            // For a room that getCount accepts as a rectangle, this is the length of the second
            // wall. Otherwise it is the height of the corner bounding box, or 0 if the room has no
            // corners. This value is not cached.
            if (Room.this.getCount() == 2)
                return ((Wall2)edges.get(1)).getLength();
            BoundingBox bounds = createEditor(null, null);
            return bounds.isEmpty() ? 0.0D : bounds.getHeight();
        }

        @Override
        public double getCenterY() {
            // Area of holes and non-window kinds, with windows left out.
            if (this.adjacentCost < 0.0D)
                this.adjacentCost = computeCost(true, true, false);
            return this.adjacentCost;
        }

        @Override
        public double getRotation() {
            // Sum of the wall lengths, cached. Example: four walls of 400 give 1600.
            if (this.perimeter >= 0.0D)
                return this.perimeter;
            this.perimeter = 0.0D;
            for(Wall2 wall : (List<Wall2>) edges)
                perimeter += wall.getLength();
            return this.perimeter;
        }

        @Override
        public double getDepth() {
            if (this.ceilingAreaValue >= 0.0D)
                return this.ceilingAreaValue;
            // Room height times perimeter, or 0 for a balcony. Example: height 250 and perimeter
            // 1600 give 400000.
            if (Room.this.isBalcony()) {
                this.ceilingAreaValue = 0.0D;
            } else {
                this.ceilingAreaValue = Room.this.getHeight() * getRotation();
            }
            return this.ceilingAreaValue;
        }

        @Override
        public double getHeight2() {
            if (this.wallAreaValue >= 0.0D)
                return this.wallAreaValue;
            // The same height × perimeter product, minus the area of every countable opening of
            // all three kinds. It is 0 for a balcony.
            if (Room.this.isBalcony()) {
                this.wallAreaValue = 0.0D;
            } else {
                this.wallAreaValue = Room.this.getHeight() * getRotation() - computeCost(true, true, true);
            }
            return this.wallAreaValue;
        }

        @Override
        public double getArea() {
            if (this.floorArea >= 0.0D) {
                return this.floorArea;
            }
            floorArea = 0.0D;
            // shoelace formula over the corners
            for(WallJoint joint : (List<WallJoint>) corners) {
                floorArea += joint.posX * (joint.getNext().posY - joint.getPrev().posY);
            }
            // Example: corners (0,0), (400,0), (400,400), (0,400) give terms 0, 160000, 160000 and
            // 0, so the sum is 320000. area becomes 160000, and with areaUnit 1 floorArea is also
            // 160000.
            this.area = this.floorArea / 2.0D;
            return this.floorArea = this.area * Room.this.areaUnit;
        }

        @Override
        public double getWidth() {
            // Length of the first wall for a rectangle, or else the width of the corner bounding
            // box. It is 0 when the box is empty.
            if (Room.this.getCount() == 2)
                return ((Wall2)edges.get(0)).getLength();
            BoundingBox bounds = createEditor(null, null);
            return bounds.isEmpty() ? 0.0D : bounds.getWidth();
        }
    }

    /**
     * The single Metrics instance, shared by getFill, getArea, getLength and getFloorArea, so
     * clearing it affects all four.
     */
    private final Metrics metrics = new Metrics();

    /**
     * The color argument goes into floor. The furniture list is tied to plan.attachments only when
     * plan is not null, so most other members, which dereference plan, need a real level.
     */
    public Room(int id, double x, double y, int color, Level plan) {
        super(id);
        this.ceilingColor = 16777215;
        this.ignoreArea = false;
        this.areaUnit = 1.0D;
        this.hideCeiling = false;
        this.ceilingCost = 0.0D;
        this.floorCost = 0.0D;
        this.wallCost = 0.0D;
        this.cornerArea = new BoundingBox();
        this.outlineArea = new BoundingBox();
        this.wallArea = new BoundingBox();
        // Rebuilds the wall contour by walking the walls from last to first. For each wall it adds
        // the end joint and then, in reverse order, four sampled points per connector: start 0-1,
        // end 0-1, end 2-3, start 2-3. A point equal to the one just added is dropped. Connectors
        // whose kind is exactly WINDOW, or whose samples are empty, add nothing. Finally wallArea
        // is refilled from the contour.
        this.geometry = new CachedGeometry(GraphicsSurface.LayerKind.WALLS) {
            @Override
            protected void rebuild(Contour path) {
                // Double.MAX_VALUE guarantees that the first point never matches the previous one
                // and is always added.
                double lastX = Double.MAX_VALUE;
                double lastY = Double.MAX_VALUE;
                for (int i = edges.size() - 1; i >= 0; i--) {
                    Wall2 wall = (Wall2) edges.get(i);
                    WallJoint joint = wall.end;
                    double x = joint.posX;
                    if (lastX != x || lastY != joint.posY) {
                        lastX = x;
                        lastY = joint.posY;
                        path.add(ClipperUtils.toPoint(x, lastY));
                    }
                    List connectors = wall.getChildren().items();
                    if (connectors.isEmpty())
                        continue;
                    for (int j = connectors.size() - 1; j >= 0; j--) {
                        Connector connector = (Connector)connectors.get(j);
                        if (connector.getKind() == Connector.Kind.WINDOW)
                            continue;
                        Connector.EdgeSamples geom = connector.computeSamples(Room.this.plan.building, Room.this.plan);
                        if (geom.isEmpty())
                            continue;
                        double px = geom.startPoints[0];
                        if (lastX != px || lastY != geom.startPoints[1]) {
                            lastX = px;
                            lastY = geom.startPoints[1];
                            path.add(ClipperUtils.toPoint(px, lastY));
                        }
                        px = geom.endPoints[0];
                        if (lastX != px || lastY != geom.endPoints[1]) {
                            lastX = px;
                            lastY = geom.endPoints[1];
                            path.add(ClipperUtils.toPoint(px, lastY));
                        }
                        px = geom.endPoints[2];
                        if (lastX != px || lastY != geom.endPoints[3]) {
                            lastX = px;
                            lastY = geom.endPoints[3];
                            path.add(ClipperUtils.toPoint(px, lastY));
                        }
                        px = geom.startPoints[2];
                        if (lastX != px || lastY != geom.startPoints[3]) {
                            lastX = px;
                            lastY = geom.startPoints[3];
                            path.add(ClipperUtils.toPoint(px, lastY));
                        }
                    }
                }
                wallArea.reset();
                double coords[] = new double[2];
                for(PathPoint.Point point : path) {
                    ClipperUtils.toDoubles(point, coords);
                    wallArea.include(coords[0], coords[1]);
                }
            }
        };
        this.corners = new ArrayList();
        this.edges = new ArrayList();
        this.pillars = new ArrayList();
        this.labels = new ArrayList();
        this.floor = color;
        this.originX = x;
        this.originY = y;
        this.plan = plan;
        this.furniture = new ObservableList(plan != null ? plan.attachments : null);

    }

    /**
     * Reads a room from its attribute map. Flags count as true only when the value is exactly "1".
     * The floor colour goes through parseColor, and each numeric value goes through
     * MathUtil.parseDouble.
     */
    public Room(Map<String, String> props, Bounds bounds, Level plan) {
        this(XmlNode.parseId(props, bounds),
                MathUtil.parseDouble(props.get("x")),
                MathUtil.parseDouble(props.get("y")),
                parseColor(props.get("floor")),
                plan);

        this.balcony = "1".equals(props.get("balcony"));

        this.ceilingColor = MathUtil.parseColor(props.get("ceil"), 16777215);

        this.ceilingCost = MathUtil.parseDouble(props.get("ceilingCost"));
        this.floorCost = MathUtil.parseDouble(props.get("floorCost"));
        this.wallCost = MathUtil.parseDouble(props.get("wallCost"));
        this.lockMove = "1".equals(props.get("lockMove"));

        this.lockRotate = "1".equals(props.get(czMXQ.ySbLNCOpILo));
        this.ignoreArea = "1".equals(props.get("ignoreArea"));

        this.areaUnit = MathUtil.parseDouble(props.get("amu"));
        // The check also catches a missing or zero "amu" value, so floor areas are never scaled by
        // zero.
        if (this.areaUnit < 0.001D)
            this.areaUnit = 1.0D;

        this.note = props.get("note");
        this.tag = props.get("tag");
        this.hideCeiling = "1".equals(props.get("hideCeiling"));

        this.loweredCeiling = MathUtil.parseDouble(props.get("loweredCeiling"));

        this.raisedFloor = MathUtil.parseDouble(props.get("raisedFloor"));
        // When Project.version is below 129, a balcony is forced to ignoreArea, and the level's
        // cached areas are cleared. This step dereferences plan.
        if (this.balcony && Project.version < 129) {
            this.ignoreArea = true;
            plan.clearCachedAreas();
        }
        // A non-blank description becomes a primary, transparent StyledLabel placed at lx, ly.
        String description = props.get("description");
        if (!MathUtil.isBlank(description)) {
            StyledLabel label = new StyledLabel(this, true, true, true, null);
            label.setText(description);
            label.setPosition(MathUtil.parseDouble(props.get("lx")),
                    MathUtil.parseDouble(props.get("ly")));

            label.setStyle(StyledLabel.Style.TRANSPARENT);
            label.setPrimary(true);
            this.labels.add(label);
        }
    }

    /**
     * Copies another room's settings, then rebases its geometry. minX and minY are the smallest
     * wall start coordinates. Walls, furniture and pillars are shifted by them, and markings by
     * the old origin minus them. Example: wall starts (100,50), (300,50), (300,200), (100,200)
     * give minX 100 and minY 50, and without useActualPosition the origin becomes (100,50) instead
     * of newPosX, newPosY.
     */
    public Room(Room other, boolean useActualPosition, double newPosX, double newPosY, Level plan, Bounds bounds, Selectable.ActionType visitor) {
        this(bounds.nextId(),
                newPosX, newPosY,
                other.floor, plan);
        this.ceilingColor = other.ceilingColor;
        this.balcony = other.balcony;
        this.ceilingCost = other.ceilingCost;
        this.floorCost = other.floorCost;
        this.wallCost = other.wallCost;
        this.lockMove = other.lockMove;
        this.lockRotate = other.lockRotate;
        this.ignoreArea = other.ignoreArea;
        this.areaUnit = other.areaUnit;
        this.note = other.note;
        this.tag = other.tag;
        this.hideCeiling = other.hideCeiling;
        this.loweredCeiling = other.loweredCeiling;
        this.raisedFloor = other.raisedFloor;
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        for(Wall2 wall : (List<Wall2>) other.edges) {
            WallJoint joint = wall.start;
            if (joint.posX < minX)
                minX = joint.posX;
            if (joint.posY < minY)
                minY = joint.posY;
        }
        if (!useActualPosition) {
            this.originX = minX;
            this.originY = minY;
        }
        for(Wall2 wall : (List<Wall2>) other.edges)
            this.edges.add(new Wall2(wall, minX, minY, this, bounds));
        for(Furniture ch : (Iterable<Furniture>) other.furniture)
            ch.duplicate(plan, this, ch.getCenterX() - minX, ch.getCenterY() - minY, bounds);
        for(Wall pillar : (List<Wall>) other.pillars)
            this.pillars.add(new Wall(pillar, this, minX, minY, bounds));
        for(StyledLabel label : (List<StyledLabel>) other.labels)
            this.labels.add(new StyledLabel(this, label, plan.building, bounds));
        if (other.markings != null) {
            this.markings = new ArrayList(other.markings.size());
            for(Path path : (List<Path>) other.markings)
                this.markings.add(new Path(path, this, other.originX - minX, other.originY - minY, bounds));
        }
        // Must come after the walls are added, because corners and wall neighbours exist only
        // after this call. Then each furniture item receives the visitor.
        updateCorners();
        for(Furniture furniture : (Iterable<Furniture>) this.furniture)
            furniture.apply(plan, visitor);
    }

    /**
     * Builds walls between consecutive points, with the last point joined back to the first.
     * Coordinates are multiplied by 400. If the resulting unscaled area is not positive, a second
     * room is built with the points in reverse order and returned without checking again. An empty
     * array yields a room with no walls.
     */
    public static Room createFromPolygon(double[][] coordinates, double x, double y, Level plan, double wallHeight) {
        Room room = new Room(Bounds.DEFAULT.nextId(), x, y, 14275757, plan);
        for(int i = 0; i < coordinates.length; i++) {
            double[] p1 = coordinates[i];
            double[] p2 = coordinates[i + 1 == coordinates.length ? 0 : (i + 1)];
            room.addEdge(new Wall2(room, p1[0] * 400.0D, p1[1] * 400.0D, p2[0] * 400.0D, p2[1] * 400.0D, wallHeight, Bounds.DEFAULT));
        }
        room.updateCorners();
        if (room.getFloorArea() > 0.0D)
            return room;
        // wrong winding: build the walls again in reverse order
        room = new Room(Bounds.DEFAULT.nextId(), x, y, 14275757, plan);
        for(int j = coordinates.length - 1; j >= 0; j--) {
            double[] p1 = coordinates[j];
            int next = j - 1;
            double[] p2 = coordinates[next < 0 ? coordinates.length - 1 : next];
            room.addEdge(new Wall2(room, p1[0] * 400.0D, p1[1] * 400.0D, p2[0] * 400.0D, p2[1] * 400.0D, wallHeight, Bounds.DEFAULT));
        }
        room.updateCorners();
        return room;
    }

    public static Room createRectangle(double x, double y, Level plan, double wallHeight) {
        return createFromPolygon(new double[][] { { 0.0D, 0.0D }, { 1.0D, 0.0D }, { 1.0D, 1.0D }, { 0.0D, 1.0D } }, x, y, plan, wallHeight);
    }

    /**
     * Null or blank input gives the default colour. Otherwise the text is parsed as hexadecimal.
     * Integer.valueOf throws NumberFormatException for non-hex text and for values above
     * Integer.MAX_VALUE, such as eight digits whose first digit is 8 or higher.
     */
    private static int parseColor(String value) {
        if (value == null || "".equals(value.trim()))
            return 14275757;
        return Integer.valueOf(value.toUpperCase(), 16).intValue();
    }

    /**
     * Produces a text dump in the form "x,y,...|dx,dy,x3,y3@thickness|...|originX,originY" from
     * the corners, walls and origin. getOutline appends it to the message when it fails.
     */
    private String describe() {
        StringBuilder sb = new StringBuilder();
        for(WallJoint joint : (List<WallJoint>) corners) {
            if (sb.length() > 0)
                sb.append(",");
            sb.append(MathUtil.formatDecimal(joint.posX, false));
            sb.append(",");
            sb.append(MathUtil.formatDecimal(joint.posY, false));
        }
        sb.append("|");
        for(Wall2 wall : (List<Wall2>) edges) {
            sb.append(MathUtil.formatDouble(wall.deltaX));
            sb.append(",");
            sb.append(MathUtil.formatDouble(wall.deltaY));
            sb.append(",");
            sb.append(MathUtil.formatDouble(wall.getX3()));
            sb.append(",");
            sb.append(MathUtil.formatDouble(wall.getY3()));
            sb.append("@");
            sb.append(MathUtil.formatDouble(wall.getThickness()));
            sb.append("|");
        }
        sb.append(MathUtil.formatDouble(this.originX));
        sb.append(",");
        sb.append(MathUtil.formatDouble(this.originY));
        return sb.toString();
    }

    /**
     * Only furniture that is a Placeable is refreshed. The height setters call this after they
     * change the room height.
     */
    private void refreshPlaceables() {
        for(Furniture furniture : (Iterable<Furniture>) this.furniture) {
            if (furniture instanceof Placeable)
                ((Placeable)furniture).refresh();
        }
    }

    /**
     * Sets both the move lock and the lock on every wall. isLocked reports true only when every
     * wall has both.
     */
    @Override
    public void setLocked(boolean visible) {
        for(Wall2 wall : (List<Wall2>) this.edges) {
            wall.setMoveLocked(visible);
            wall.setLocked(visible);
        }
    }

    @Override
    public IconType getPointType(int index) {
        return IconType.FULL_PALETTE;
    }

    /**
     * Invalidates only the wall contour. The outline, metrics and drawing caches stay as they are.
     */
    public void resetShape() {
        this.geometry.invalidate();
    }

    public double getFloorArea() {
        return this.metrics.getFloorAreaValue();
    }

    /**
     * Clears every cache this room owns, after super.reset and a reset of the level. Each setter
     * that changes the shape or the balcony flag routes through here.
     */
    @Override
    public void reset() {
        super.reset();
        this.plan.reset();
        this.outline = null;
        this.metrics.reset();
        if (this.wallsCache != null)
            this.wallsCache.reset();
        if (this.floorCache != null)
            this.floorCache.reset();
        if (this.markings != null)
            resetAll(this.markings);
        this.geometry.invalidate();
    }

    public double encodeCoordinates() {
        return this.areaUnit;
    }

    /**
     * Writes the same field that holds the floor colour.
     */
    @Override
    public void setLevel(int level) {
        this.floor = level;
    }

    /**
     * Touches geometry.getBuffer() first, because wallArea is filled only when the contour is
     * rebuilt.
     */
    public BoundingBox getWallArea() {
        this.geometry.getBuffer();
        return this.wallArea;
    }

    /**
     * A non-null parent that is not a Void throws ClassCastException. The two values become the
     * new origin and are not added to it.
     */
    @Override
    public void moveTo(Object parent, double deltaX, double deltaY) {
        moveTo((Void)parent, deltaX, deltaY);
    }

    /**
     * Calls getOutline first because outlineArea is filled only there.
     */
    public BoundingBox getOutlineArea() {
        getOutline();
        return this.outlineArea;
    }

    public double getFloorCost() {
        return this.floorCost;
    }

    /**
     * Type 0 sets the floor colour, and any other value sets the ceiling colour. getPointIndex
     * reads them back the same way.
     */
    @Override
    public void setPoint(int type, int color) {
        if (type == 0) {
            this.floor = color;
        } else {
            this.ceilingColor = color;
        }
    }

    /**
     * Adds the item to furniture. Removal goes through addTo, which calls remove.
     */
    @Override
    public void attachTo(Furniture furniture) {
        this.furniture.add(furniture);
    }

    /**
     * Starts from the first non-degenerate wall and walks getNextWall edges.size() times,
     * beginning with the wall after it, so the starting wall comes last and closes the ring. Each
     * wall's start joint is added and tagged with the ids of the previous wall and this wall. A
     * wall at the same position as its predecessor is skipped unless all is set. Without a
     * non-degenerate wall, the result is an empty contour.
     */
    public Contour buildOutline(boolean all) {
        Contour path = new Contour(this.corners.size());
        Wall2 start = null;
        for(Wall2 wall : (List<Wall2>) this.edges) {
            if (!wall.isDegenerate()) {
                start = wall;
                break;
            }
        }
        if (start == null)
            return path;
        Wall2 previous = start;
        Wall2 wall = start.getNextWall();
        for(int i = this.edges.size(); i-- > 0; wall = wall.getNextWall()) {
            if (!wall.isDegenerate() && (all || !previous.isSamePosition(wall))) {
                WallJoint begin = wall.start;
                PathPoint.Point point = ClipperUtils.toPoint(begin.posX, begin.posY);
                ConstraintBuilder.setPoint(point, previous.getId(), wall.getId());
                path.add(point);
            }
            // previous advances even past degenerate walls, so the same-position test always
            // compares neighbours in ring order.
            previous = wall;
        }
        return path;
    }

    /**
     * Resizes the wall at index, which must be a valid index into edges, with automatic thickness
     * turned off.
     */
    @Override
    public EditorTool newPainter(Layer2 layer, int index) {
        ResizeWallAction action = new ResizeWallAction((Layer2) this.edges.get(index), 0, index);
        action.setAutoThickness(false);
        return action;
    }

    /**
     * The floor colour is passed in only when the cache is created. A rebuild emits each corner
     * through moveTo and then closes the path.
     */
    public OutlinePath getWallsShape(GraphicsSurface buffer) {
        if (this.wallsCache == null)
            this.wallsCache = new OutlinePath(buffer, this.floor, false, GraphicsSurface.LayerKind.WALLS);
        if (this.wallsCache.matchesSource(buffer))
            return this.wallsCache;
        for(WallJoint corner : (List<WallJoint>) this.corners)
            this.wallsCache.moveTo(corner.posX, corner.posY);
        this.wallsCache.close();
        return this.wallsCache;
    }

    public double computeRanges() {
        return this.loweredCeiling;
    }

    /**
     * Returns the raised floor, or 0 for a balcony. getHeight, getMaxX and the rotation difference
     * in computeCost all depend on this.
     */
    @Override
    public double getRotation() {
        return this.balcony ? 0.0D : this.raisedFloor;
    }

    @Override
    public void detach() {}

    /**
     * Largest wall thickness. With no walls, it returns -Double.MAX_VALUE.
     */
    public double getThickness() {
        double value = -1.7976931348623157E308D;
        for(Wall2 wall : (List<Wall2>) this.edges) {
            double height = wall.getThickness();
            if (height > value)
                value = height;
        }
        return value;
    }

    /**
     * Builds the cached floor outline from the walls, and needs at least one edge. The first
     * non-degenerate wall becomes the anchor. Walking on, each later wall is joined to its
     * predecessor, and the loop ends after the anchor has been joined again, with 2 × edges.size()
     * steps as a cap. The raw contour is then cleaned, linked and merged into outline by a
     * ConstraintBuilder union. Any failure there is rethrown as IllegalArgumentException.
     */
    public PathList getOutline() {
        if (this.outline != null)
            return this.outline;
        Contour output = new Contour(this.corners.size());
        double point[] = new double[2];
        Wall2 current = (Wall2) this.edges.get(0);
        Wall2 anchor = null;
        Wall2 previous = null;
        // offsets each wall side by the wall thickness and joins consecutive walls at their corner
        for(int i = this.edges.size() * 2; i-- > 0;) {
            if (!current.isDegenerate()) {
                if (anchor == null) {
                    anchor = current;
                } else {
                    int stamp = current.getId();
                    boolean joinedSame = previous.isSamePosition(current);
                    // A balcony uses 0.01 for every wall thickness, and no thickness goes below
                    // 0.01, so the divisions that follow are never by zero.
                    double heightPrev = Math.max(0.01D, isBalcony() ? 0.01D : previous.getThickness());
                    double heightCur = Math.max(0.01D, isBalcony() ? 0.01D : current.getThickness());
                    double dirPrevX = previous.end.posX - previous.start.posX;
                    double dirPrevY = previous.end.posY - previous.start.posY;
                    double dirCurX = current.end.posX - current.start.posX;
                    double dirCurY = current.end.posY - current.start.posY;
                    boolean reversed = dirPrevX * dirCurX + dirPrevY * dirCurY < 0.0D;
                    double lenPrev = MathUtil.length(dirPrevX, dirPrevY);
                    double lenCur = MathUtil.length(dirCurX, dirCurY);
                    // Dividing the length by the thickness and then the direction by that ratio
                    // leaves each direction vector with a length equal to its wall's thickness.
                    // Example: direction (300,0) with thickness 20 gives a ratio of 15, a
                    // direction of (20,0) and an offset of (0,-20).
                    lenPrev /= heightPrev;
                    lenCur /= heightCur;
                    if (lenPrev < 1.0E-11D || lenCur < 1.0E-11D)
                        continue;
                    dirPrevX /= lenPrev;
                    dirPrevY /= lenPrev;
                    dirCurX /= lenCur;
                    dirCurY /= lenCur;
                    // Each offset is its direction turned a quarter turn, (dx,dy) to (dy,-dx), so
                    // adding it moves a wall line sideways by the wall's thickness.
                    double offPrevX = dirPrevY;
                    double offPrevY = -dirPrevX;
                    double offCurX = dirCurY;
                    double offCurY = -dirCurX;
                    // When the walls do not share a position, the crossing of the two offset lines
                    // is the miter point. The branches below choose between a cut-off corner, a
                    // stepped corner and the plain miter.
                    if (!joinedSame) {
                        MathUtil.intersectSegments(point, previous.start.posX + offPrevX, previous.start.posY + offPrevY, previous.end.posX + offPrevX, previous.end.posY + offPrevY, current.start.posX + offCurX, current.start.posY + offCurY, current.end.posX + offCurX, current.end.posY + offCurY, false, 0.0D);
                        int iCompare = (heightPrev > heightCur) ? 1 : ((heightPrev == heightCur) ? 0 : -1);
                        boolean sameHeight = (iCompare == 0);
                        boolean convex = MathUtil.isLeftOf(previous.end.posX, previous.end.posY, current.start.posX, current.start.posY, current.end.posX, current.end.posY);
                        double cosAngle = current.start.getNeighborAngle();
                        // Taken when isLeftOf holds and getNeighborAngle() exceeds 0.51. The miter
                        // point is pulled back toward the joint to a distance g, the larger
                        // thickness. A line through that point, perpendicular to the pull
                        // direction, is then crossed with both offset lines, which gives two
                        // points. Example: g = 20 with the miter 50 away gives scale 2.5 and a cut
                        // point 20 from the joint.
                        if (convex && cosAngle > 0.51D) {
                            double g = Math.max(heightPrev, heightCur);
                            double dx = point[0] - current.start.posX;
                            double dy = point[1] - current.start.posY;
                            double scale = MathUtil.length(dx, dy) / g;
                            double nx = current.start.posX + dx / scale;
                            double ny = current.start.posY + dy / scale;
                            MathUtil.intersectSegments(point, previous.start.posX + offPrevX, previous.start.posY + offPrevY, previous.end.posX + offPrevX, previous.end.posY + offPrevY, nx, ny, nx + dy, ny - dx, false, 0.0D);
                            output.add(ClipperUtils.newPointWithIndex(point[0], point[1], -stamp));
                            MathUtil.intersectSegments(point, current.start.posX + offCurX, current.start.posY + offCurY, current.end.posX + offCurX, current.end.posY + offCurY, nx, ny, nx + dy, ny - dx, false, 0.0D);
                            output.add(ClipperUtils.newPointWithIndex(point[0], point[1], stamp));
                        } else if (!sameHeight) {
                            double simX = point[0];
                            double simY = point[1];
                            double dist = (iCompare > 0) ? (previous.end.posX + offPrevX) : (current.start.posX + offCurX);
                            double distY = (iCompare > 0) ? (previous.end.posY + offPrevY) : (current.start.posY + offCurY);
                            int mode = 0;
                            double minDistSq = MathUtil.squaredDistance(dist, distY, simX, simY);

                            if (MathUtil.intersectLines(point, previous.start.posX + offPrevX, previous.start.posY + offPrevY, previous.end.posX + offPrevX, previous.end.posY + offPrevY, current.start.posX, current.start.posY, current.start.posX + offCurX, current.start.posY + offCurY, false, true, -0.001D)) {
                                double md2 = MathUtil.squaredDistance(dist, distY, point[0], point[1]);
                                if (md2 < minDistSq) {
                                    minDistSq = md2;
                                    simX = point[0];
                                    simY = point[1];
                                    mode = 1;
                                }
                            }
                            if (MathUtil.intersectLines(point, current.start.posX + offCurX, current.start.posY + offCurY, current.end.posX + offCurX, current.end.posY + offCurY, current.start.posX, current.start.posY, current.start.posX + offPrevX, current.start.posY + offPrevY, false, true, -0.001D)) {
                                double md2 = MathUtil.squaredDistance(dist, distY, point[0], point[1]);
                                if (md2 < minDistSq) {
                                    simX = point[0];
                                    simY = point[1];
                                    mode = -1;
                                }
                            }
                            // Mode 0 adds the winner alone. Modes -1 and 1 add a second point
                            // along the winning wall's thickness edge, the first point of the pair
                            // being tagged with the negated id.
                            switch(mode) {
                                case -1:
                                    output.add(ClipperUtils.newPointWithIndex(current.start.posX + offPrevX, current.start.posY + offPrevY, -stamp));
                                    output.add(ClipperUtils.newPointWithIndex(simX, simY, stamp));
                                    break;
                                case 0:
                                    output.add(ClipperUtils.newPointWithIndex(simX, simY, stamp));
                                    break;
                                case 1:
                                    output.add(ClipperUtils.newPointWithIndex(simX, simY, -stamp));
                                    output.add(ClipperUtils.newPointWithIndex(current.start.posX + offCurX, current.start.posY + offCurY, stamp));
                                    break;
                            }

                        } else {
                            output.add(ClipperUtils.newPointWithIndex(point[0], point[1], stamp));
                        }
                    } else if (reversed) {
                        double g = Math.max(0.01D, previous.getThickness());
                        double unitX = dirCurX / heightCur;
                        double unitY = dirCurY / heightCur;
                        double nx = current.start.posX - unitX * g;
                        double ny = current.start.posY - g * unitY;
                        MathUtil.intersectSegments(point, previous.start.posX + offPrevX, previous.start.posY + offPrevY, previous.end.posX + offPrevX, previous.end.posY + offPrevY, nx, ny, nx - unitY, ny + unitX, false, 0.0D);
                        output.add(ClipperUtils.newPointWithIndex(point[0], point[1], -stamp));
                        MathUtil.intersectSegments(point, nx, ny, nx - unitY, ny + unitX, current.start.posX + offCurX, current.start.posY + offCurY, current.end.posX + offCurX, current.end.posY + offCurY, false, 0.0D);
                        output.add(ClipperUtils.newPointWithIndex(point[0], point[1], stamp));
                    } else if (heightPrev != heightCur) {
                        output.add(ClipperUtils.newPointWithIndex(previous.end.posX + offPrevX, current.start.posY - dirPrevX, -stamp));
                        output.add(ClipperUtils.newPointWithIndex(previous.end.posX + offCurX, current.start.posY - dirCurX, stamp));
                    } else {
                        output.add(ClipperUtils.newPointWithIndex(previous.end.posX + offPrevX, current.start.posY - dirPrevX, stamp));
                    }
                    // The anchor was skipped on its first visit. Joining it here to the last wall
                    // closes the ring.
                    if (current == anchor)
                        break;
                }
                previous = current;
            }
            current = current.getNextWall();
        }
        ClipperUtils.removeOutOfRange(output);
        ConstraintBuilder.propagateLinks(output);
        if (!output.isClosed()) {
            output.reverse();
        }
        ConstraintBuilder builder = new ConstraintBuilder();
        this.outline = new PathList();
        try {
            builder.addGraphEdges(output, Clipper.ClipRole.SUBJECT);
            builder.unionShape(this.outline);
        } catch(Exception ex) {
            throw new IllegalArgumentException(ex.getMessage() + " ### " + describe());
        }
        // Recomputed from every point of every non-null contour, so getOutlineArea matches the
        // outline just built.
        this.outlineArea.reset();
        for(Contour path : this.outline) {
            if (path == null)
                continue;
            for(PathPoint.Point point1 : path) {
                ClipperUtils.toDoubles(point1, point);
                this.outlineArea.include(point[0], point[1]);
            }
        }
        return this.outline;
    }

    @Override
    public ObservableList getChildren() {
        return this.furniture;
    }

    @Override
    public boolean isRotateLocked() {
        return this.lockRotate;
    }

    public double getWallCost() {
        return this.wallCost;
    }

    @Override
    public boolean canSelect(Selectable item) {
        return false;
    }

    public String getNote() {
        return this.note;
    }

    /**
     * True as soon as any label reports isLabelLocked().
     */
    public boolean hasVisibleLabels() {
        for(StyledLabel label : (List<StyledLabel>) this.labels) {
            if (label.isLabelLocked())
                return true;
        }
        return false;
    }

    /**
     * With create false, this can return null.
     */
    @Override
    public List getPaths(boolean create) {
        if (create && this.markings == null)
            this.markings = new ArrayList();
        return this.markings;
    }

    /**
     * True if there is any furniture item that is not hidden, any wall or pillar that
     * LinkUtil.hasOpenEnd accepts, or a non-blank tag. A room with none of these falls through to
     * hasTag.
     */
    public boolean hasContent() {
        Iterator iterator = this.furniture.iterator();
        while (iterator.hasNext()) {
            if (!((Furniture) iterator.next()).isHidden())
                return true;
        }
        for(Wall2 wall : (List<Wall2>) this.edges) {
            if (LinkUtil.hasOpenEnd(wall))
                return true;
        }
        for(Wall pillar : (List<Wall>) this.pillars) {
            if (LinkUtil.hasOpenEnd(pillar))
                return true;
        }
        return hasTag();
    }

    public boolean hasTag() {
        return !MathUtil.isBlank(this.tag);
    }

    /**
     * Index 0 gives one resource string, and every other index gives the second.
     */
    @Override
    public String getPointName(int propertyIndex) {
        return Resources2.strings.getString((propertyIndex == 0) ? R.string.coding_property_app_label : R.string.coding_hint_red);
    }

    @Override
    public void clearSelection() {
        for(StyledLabel label : (List<StyledLabel>) this.labels) {
            label.setLabelLocked(false);
        }
    }

    /**
     * Rebuilds the corners and every neighbour link from edges. Each WallJoint is built from a
     * wall and its successor, and the ring wraps at both ends. Cached metrics are not cleared
     * here, so callers such as removeDegenerateWalls follow this with reset().
     */
    public void updateCorners() {
        this.corners.clear();
        for(int i=0;i<edges.size();i++) {
            Wall2 prev = (Wall2) edges.get(i - 1 < 0 ? edges.size()-1 : i-1);
            Wall2 next = (Wall2) edges.get(i + 1 == edges.size() ? 0 : i+1);
            Wall2 wall = (Wall2) edges.get(i);
            this.corners.add(new WallJoint(this, wall, next));
            wall.setNeighbors(prev, next);
            wall.updateRegistry();
        }
        // count starts at the last corner and corner at index 1, so each corner is linked to the
        // one before it and the one after it. Example with 4 corners: corner 0 gets 3 and 1,
        // corner 1 gets 0 and 2, and corner 3 gets 2 and then wraps to 0.
        int count = this.corners.size()-1;
        int corner = 1;
        for(int i=0;i<this.corners.size();i++) {
            if(corner == this.corners.size())
                corner = 0;
            ((WallJoint)this.corners.get(i)).setNeighbors((WallJoint)this.corners.get(count), (WallJoint)this.corners.get(corner));
            corner++;
            count = i;
        }
        // Runs after all links exist, because each wall's path and handles depend on its
        // neighbours and joints.
        for (Wall2 wall : (List<Wall2>) edges) {
            wall.getPath();
            wall.handles.invalidate();
        }
        for (Wall pillar : (List<Wall>) pillars) {
            pillar.refreshHighlights();
        }
    }

    @Override
    public void select() {
        this.furniture.notifyUpdate();
    }

    @Override
    public int getSlotCount() {
        return -1;
    }

    /**
     * Clears only the height-dependent measures: wall, ceiling and opening areas, and totalCost
     * built from them. Perimeter and floor area are kept. The level's cached costs are cleared as
     * well.
     */
    public void resetCache() {
        this.metrics.wallAreaValue = this.metrics.ceilingAreaValue = this.metrics.adjacentCost = this.metrics.wallCostValue = -1.0D;
        this.metrics.totalCost = -1.0D;
        this.plan.clearCachedCosts();
    }

    public boolean isBalcony() {
        return this.balcony;
    }

    /**
     * The two points are the floor colour and the ceiling colour, as used by setPoint,
     * getPointIndex and getPointName.
     */
    @Override
    public int getPointCount() {
        return 2;
    }

    @Override
    public boolean isMoveLocked() {
        return this.lockMove;
    }

    public boolean isHideCeiling() {
        return this.hideCeiling;
    }

    @Override
    public boolean isScaled() {
        return true;
    }

    public boolean isIgnoreArea() {
        return this.ignoreArea;
    }

    /**
     * Exact point-in-polygon test over the corners. isInsideRoom runs the cheaper bounding-box
     * test before calling this.
     */
    public boolean isInsideCorners(double x, double y) {
        return MathUtil.isInsidePolygonList(this.corners, Positioned.PointReader.CORNER, x, y);
    }

    /**
     * Forwards updates to a session on the first or second wall, so the room needs at least two
     * edges and handleIdx must be 0 or 1. The point is captured when the session opens, and
     * release applies it back through the level's wallLayer.
     */
    @Override
    public Layer2.Handle openSession(final Project cfg, final PreferenceStore actionPreferences, final int handleIdx) {
        return new Layer2.Handle() {

            {
                this.handles = new Layer2.Handle[] { ((Wall2) Room.this.edges.get(0)).openSession(cfg, actionPreferences, 0), ((Wall2) Room.this.edges.get(1)).openSession(cfg, actionPreferences, 0) };

                this.point = PointUtil.toPoint(Room.this);
            }
            Layer2.Handle[] handles;

            double[] point;
            @Override
            public void update(double value, Project config, Level level) {
                handles[handleIdx].update(value, config, level);
            }
            @Override
            public void release(Level level) {
                if (this.point != null)
                    level.wallLayer.applyMove(Room.this, this.point);
            }
            @Override
            public ArrowRenderer getStyle()
            {
                return this.handles[handleIdx].getStyle();
            }
        };
    }
    @Override
    public Action getStyle() {
        return Action.forRoom(this);
    }

    /**
     * Stores the new origin and calls reset() before the corner centres are recomputed, so nothing
     * derived from the old origin survives. Walls and pillars are reset, furniture is refreshed,
     * and the handle of every wall is reactivated.
     */
    public void setPosition(double posX, double posY) {
        this.originX = posX;
        this.originY = posY;
        reset();
        for(WallJoint corner : (List<WallJoint>) this.corners)
            corner.recomputeCenter();
        resetAll(this.edges);
        resetAll(this.pillars);
        // the items stand relative to the room's origin: each is placed anew from it
        for(Furniture furniture : (Iterable<Furniture>) this.furniture)
            furniture.refresh();

        for (Wall2 wall : (List<Wall2>) edges) wall.handle.setActive(true);
    }

    public void moveTo(Void parent, double posX, double posY) {
        setPosition(posX, posY);
    }

    /**
     * Stores the list passed in, not a copy.
     */
    @Override
    public void applyPaths(List paths, boolean capsEnabled) {
        this.markings = paths;
    }

    @Override
    public double getX3() {
        return this.originX;
    }

    @Override
    public void addTo(Furniture furniture) {
        this.furniture.remove(furniture);
    }

    @Override
    public void setRotateLocked(boolean onlyWalls) {
        this.lockRotate = onlyWalls;
    }

    /**
     * Acts only when the value changes. Then the level's area caches and the scaled floorArea are
     * cleared. area is left alone because it does not depend on the unit. The point captured
     * before the change is applied back through applyMove when it is not null. Example: area
     * 160000 with unit 0.0001 gives a floor area of 16.
     */
    public void setAreaUnit(double areaUnit) {
        boolean applied = this.areaUnit != areaUnit;
        double[] origPosition = PointUtil.toPoint(this);
        this.areaUnit = areaUnit;
        if (applied) {
            this.plan.clearCachedAreas();
            this.metrics.floorArea = -1.0D;
            if (origPosition != null)
                this.plan.wallLayer.applyMove(this, origPosition);
        }
    }

    /**
     * Centre of the corner bounding box.
     */
    @Override
    public void getOrigin(double[] out) {
        BoundingBox bounds = createEditor(null, null);
        out[0] = bounds.getCenterX();
        out[1] = bounds.getCenterY();
    }

    /**
     * Needs a full reset, because the balcony flag changes the outline thickness, the height
     * through getRotation, and several metrics.
     */
    public void setBalcony(boolean balcony) {
        this.balcony = balcony;
        reset();
    }

    @Override
    public double getY3() {
        return this.originY;
    }

    public void setFloorCost(double floorCost) {
        this.floorCost = floorCost;
    }

    /**
     * Cost per unit of ceiling area.
     */
    public double getCeilingCost() {
        return this.ceilingCost;
    }

    public void setCeilingCost(double ceilingCost) {
        this.ceilingCost = ceilingCost;
    }

    /**
     * Collects the edit markers. Walls that are degenerate or move-locked are skipped, a wall
     * handle is added only when it has attractions, and joinable corners get no marker.
     */
    @Override
    public List getDrawables(Project cfg, Level plan, double touchSize) {
        List drawables = new ArrayList();
        for(Wall2 wall : (List<Wall2>) this.edges) {
            if (wall.isDegenerate() || wall.isMoveLocked())
                continue;
            if (wall.handle.hasAttractions())
                drawables.add(wall.handle);
            drawables.add(new MarkerDrawer(wall));
        }
        for(WallJoint corner : (List<WallJoint>) this.corners) {
            if (corner.isJoinable())
                continue;
            drawables.add(new MarkerDrawer(corner));
        }
        // The centre marker is drawn only when isRotateLocked() is false, which reads
        // lockRotate.
        if (!isRotateLocked()) {
            BoundingBox bounds = createEditor(cfg, plan);
            // The marker runs from half the box height plus 4 × touchSize above the centre down to
            // the centre. Example: centre (200,200), height 400 and touchSize 10 give a segment
            // from (200,440) to (200,200).
            drawables.add(new MarkerDrawer(bounds.getCenterX(), bounds.getCenterY() + bounds.getHeight() / 2.0D + touchSize * 4.0D, bounds.getCenterX(), bounds.getCenterY()));
        }
        return drawables;
    }

    @Override
    public boolean isSelected(int index) {
        return false;
    }

    public void setHideCeiling(boolean hideCeiling) {
        this.hideCeiling = hideCeiling;
    }

    @Override
    public String getName() {
        return this.tag;
    }

    @Override
    public Project.LayoutMode getItem(int index) {
        return null;
    }

    @Override
    public int getPointIndex(int index) {
        return (index == 0) ? this.floor : this.ceilingColor;
    }

    /**
     * The level's area caches are cleared only when the flag actually changes.
     */
    public void setIgnoreArea(boolean ignoreArea) {
        boolean applied = this.ignoreArea != ignoreArea;
        this.ignoreArea = ignoreArea;
        if (applied)
            this.plan.clearCachedAreas();
    }

    /**
     * Returns 2 only when there are exactly four corners and each of the first three has a right
     * angle. Otherwise it returns 0. getWidth and getCenterX use this as their rectangle test.
     */
    @Override
    public int getCount() {
        if (this.corners.size() != 4)
            return 0;
        int index = 0;
        for(WallJoint corner : (List<WallJoint>) this.corners) {
            if (!MathUtil.isRightAngle(corner.getAngle()))
                return 0;
            index++;
            if (index == 3)
                break;
        }
        return 2;
    }

    /**
     * Example: level height 280, lowered ceiling 20 and raised floor 10 give 250. For a balcony
     * the raised floor counts as 0, which gives 260.
     */
    @Override
    public double getHeight() {
        return this.plan.getHeight() - this.loweredCeiling - getRotation();
    }

    /**
     * On a change, only the height-dependent metrics are cleared, and the placeable furniture is
     * refreshed so it follows the new height.
     */
    public void setLoweredCeiling(double loweredCeiling) {
        boolean applied = this.loweredCeiling != loweredCeiling;
        this.loweredCeiling = loweredCeiling;
        if (applied) {
            resetCache();
            refreshPlaceables();
        }
    }

    @Override
    public Dimension[] getPrimitives(Project config, Level plan) {
        return null;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public void apply(Level level, Selectable.ActionType type){}

    /**
     * Same change-only handling as setLoweredCeiling, because the raised floor also enters
     * getHeight.
     */
    public void setRaisedFloor(double raisedFloor) {
        boolean applied = (this.raisedFloor != raisedFloor);
        this.raisedFloor = raisedFloor;
        if (applied) {
            resetCache();
            refreshPlaceables();
        }
    }

    @Override
    public Extents getFill() {
        return this.metrics;
    }

    /**
     * Created with colour 0 and filled from getOutline, so the first draw also computes the
     * outline.
     */
    public OutlinePath getFloorShape(GraphicsSurface buffer) {
        if (this.floorCache == null)
            this.floorCache = new OutlinePath(buffer, 0, false, GraphicsSurface.LayerKind.WALLS);
        if (this.floorCache.matchesSource(buffer))
            return this.floorCache;
        ClipperUtils.emitPaths(this.floorCache, getOutline());
        return this.floorCache;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Perimeter, the length a tagged room adds to the totals.
     */
    @Override
    public double getLength() {
        return this.metrics.getRotation();
    }

    public void setWallCost(double wallCost) {
        this.wallCost = wallCost;
    }

    @Override
    public ArrowRenderer[] getArrowRenderers() {
        return null;
    }

    @Override
    public List<StyledLabel> getItems() {
        return this.labels;
    }

    /**
     * Writes the keys that the map constructor reads back. Flags are written as flagValue or as an
     * empty string, and note and tag may be null.
     */
    @Override
    public void putAttributes(Map props) {
        props.put("name", "room");

        props.put("x", MathUtil.formatDouble(this.originX));
        props.put(bJSJdoakwmce.SFZmIYp, MathUtil.formatDouble(this.originY));
        // Only the low 24 bits are compared with the default, so a colour that differs only above
        // them is not written.
        if((this.floor & 0xFFFFFF) != 14275757)
            props.put("floor", MathUtil.formatColor(this.floor));
        if((this.ceilingColor & 0xFFFFFF) != 16777215)
            props.put("ceil", MathUtil.formatColor(this.ceilingColor));
        props.put("ceilingCost", MathUtil.formatDouble(this.ceilingCost));
        props.put("floorCost", MathUtil.formatDouble(this.floorCost));
        props.put("wallCost", MathUtil.formatDouble(this.wallCost));
        String flagValue = RkZFcjZwAyY.hJJUdacMnML;
        props.put("balcony", this.balcony ? flagValue : "");
        props.put("lockMove", this.lockMove ? flagValue : "");
        props.put("lockRotate", this.lockRotate ? flagValue : "");
        props.put("ignoreArea", this.ignoreArea ? flagValue : "");
        props.put("amu", MathUtil.formatDouble(this.areaUnit));
        props.put(RkZFcjZwAyY.zjrKyHAE, this.note);
        props.put("tag", this.tag);
        props.put("hideCeiling", this.hideCeiling ? flagValue : "");
        props.put("loweredCeiling", MathUtil.formatDouble(this.loweredCeiling));
        props.put("raisedFloor", MathUtil.formatDouble(this.raisedFloor));
    }

    @Override
    public boolean isReady() {
        return false;
    }

    /**
     * markings is added only when it exists.
     */
    @Override
    public void putChildren(Map children) {
        children.put("edges", this.edges);
        children.put("furniture", this.furniture);
        children.put(COgVx.syDxuBgGbnBo, this.pillars);
        children.put("labels", this.labels);
        if (this.markings != null)
            children.put("markings", this.markings);
    }

    @Override
    public Action getState() {
        return Action.forRoom(this);
    }

    /**
     * A room with no walls counts as locked.
     */
    @Override
    public boolean isLocked() {
        for(Wall2 wall : (List<Wall2>) this.edges) {
            if (!wall.isLocked() || !wall.isMoveLocked())
                return false;
        }
        return true;
    }

    /**
     * Floor area, the area a tagged room adds to the totals.
     */
    @Override
    public double getArea() {
        return this.metrics.getArea();
    }

    @Override
    public boolean isClosedAt(int index) {
        return true;
    }

    @Override
    public Level getLayer() {
        return this.plan;
    }

    /**
     * index selects a wall in edges and must be in range.
     */
    @Override
    public Layer2.LockState getStatus(int index) {
        return ((Wall2) this.edges.get(index)).getStatus(0);
    }

    @Override
    public double getValue(int index) {
        return ((Wall2) this.edges.get(index)).getLength();
    }

    @Override
    public void setMoveLocked(boolean value) {
        this.lockMove = value;
    }

    /**
     * cfg and plan are not used. The same cornerArea instance is returned every time and refilled
     * in place when dirty, so an earlier result changes with it. With no corners, the box stays
     * empty after reset, which is what getWidth tests for.
     */
    @Override
    public BoundingBox createEditor(Project cfg, Level plan) {
        if (!this.dirty)
            return this.cornerArea;
        this.dirty = false;
        this.cornerArea.reset();
        for(WallJoint corner : (List<WallJoint>) this.corners)
            this.cornerArea.include(corner.posX, corner.posY);
        return this.cornerArea;
    }

    /**
     * Only appends. updateCorners must follow before corners or neighbours are used, as in
     * createFromPolygon.
     */
    public void addEdge(Wall2 wall) {
        this.edges.add(wall);
    }

    public void addPillar(Wall pillar) {
        this.pillars.add(pillar);
        this.plan.reset();
    }

    /**
     * Adds each corner as an x then y pair.
     */
    @Override
    public void collectPoints(Project cfg, Level plan, ViewTransform transform, DoubleList points) {
        for(WallJoint corner : (List<WallJoint>) this.corners) {
            points.add(corner.posX);
            points.add(corner.posY);
        }
    }

    /**
     * Degenerate walls are collected first and removed in one call, so the list is not changed
     * while it is being iterated. The ring is then relinked and the caches reset.
     */
    public void removeDegenerateWalls() {
        List deleted = new ArrayList();
        for(Wall2 wall : (List<Wall2>) this.edges) {
            if (wall.isDegenerate())
                deleted.add(wall);
        }
        this.edges.removeAll(deleted);
        updateCorners();
        reset();
    }

    /**
     * The bounding box rejects far points cheaply before the polygon test runs.
     */
    public boolean isInsideRoom(double posX, double posY) {
        BoundingBox wall = createEditor(null, null);
        return (wall.contains(posX, posY) && isInsideCorners(posX, posY));
    }
}
