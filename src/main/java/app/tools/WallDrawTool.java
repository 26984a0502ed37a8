/*
 * Places a room on a level and lets the pointer drag it into place, cutting its outline out of any
 * rooms it lands on. handleSelection builds the room when only a polygon was given, fills in
 * default colors and attaches a renderer with a change log. onDrag feeds pointer positions to that
 * renderer and, when room dragging is enabled, lazily creates a RoomDragger that snaps corners and
 * records an anchor. onDragStart clears the active flag, applies the pending move and then hands a
 * room-name label to text editing. Applying a move replaces each overlapped room with rooms traced
 * from its remainder, and mergeCollinearEdges carries their contents and wall properties over to
 * the new walls.
 */
package app.tools;

import app.action.Action;
import annotation.AppSettings;
import annotation.BoundingBox;
import annotation.Painter;
import annotation.PlanCanvas;
import annotation.ViewTransform;
import app.collision.Connector;
import app.collision.Level;
import app.collision.Point;
import app.collision.Positioned;
import app.collision.Project;
import app.collision.Room;
import app.collision.Selectable;
import app.collision.Solver;
import app.collision.Wall2;
import app.collision.WallJoint;
import app.diagram.ConnectorTool;
import app.diagram.Element;
import app.diagram.ElementFactory;
import app.diagram.PaintFactory;
import app.diagram.RayTracer;
import app.drawing.GraphicsSurface;
import app.furniture.Furniture;
import app.geometry.PathList;
import app.geometry.Ring;
import app.label.RoomType;
import app.label.StyledLabel;
import app.math.ClipperUtils;
import app.math.MathUtil;
import app.collision.NullRenderer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Tool that creates a room, either as a rectangle or from a given polygon, and lets it be
 * dragged into place. When the room is moved onto other rooms, the overlapping parts are cut
 * out of them and shared walls are merged.
 */
public final class WallDrawTool extends DragAction {

    /**
     * Room being placed; null after the polygon constructor until handleSelection creates it.
     */
    private Room room;

    /**
     * Renderer attached to the room in handleSelection; onDrag and RoomDragger.tryMove position
     * the room through it.
     */
    private Element renderer;

    /**
     * Change log passed to the renderer when it is attached; onDrag applies its changes to the
     * project and level after each pointer move.
     */
    private Element.ChangeLog renderState;

    /**
     * Created on the first qualifying drag and kept afterwards; its moved flag decides whether
     * canStart draws a preview and whether tryMove applies anything.
     */
    private RoomDragger dragState;

    /**
     * Label from createMarker; null when no label text is configured or when the room was passed
     * in rather than built here.
     */
    private StyledLabel markerItem;

    /**
     * Returned by isActive; onDragStart sets it to false, so the tool reports inactive once the
     * drag has started.
     */
    private boolean live = true;

    /**
     * Outline for a new room; null for both constructors that receive an existing room, in which
     * case handleSelection never reads it.
     */
    private final double[][] polygon;

    /**
     * Multiplier for the marker label's vertical offset in createMarker; only the polygon
     * constructor sets it to a non-zero value.
     */
    private final double depth;

    /**
     * When true, handleSelection refits and recenters the view and onDragStart zooms to and
     * selects the room; otherwise onDragStart only asks for a redraw.
     */
    private final boolean fromPolygon;

    /**
     * Wraps an existing room with the room's own X3/Y3 as the reference point; fromPolygon stays
     * false, so no view refit or selection follows.
     */
    public WallDrawTool(Room room, Point x) {
        super(x, room.getX3(), room.getY3());
        this.room = room;
        this.polygon = null;
        this.depth = 0;
        this.fromPolygon = false;
    }

    /**
     * Wraps an existing room at an explicit pointer position; the threshold is reset after the
     * superclass call, and fromPolygon is true, so the view is refit around the level.
     */
    public WallDrawTool(Room room, double x, double y) {
        super(x, y, room.getX3(), room.getY3());
        resetThreshold();
        this.room = room;
        this.polygon = null;
        this.depth = 0;
        this.fromPolygon = true;
    }

    /**
     * Defers creating the room: the polygon and label offset are stored, and handleSelection
     * builds the room on first use.
     */
    public WallDrawTool(double[][] x, double indent) {
        super(0, 0);
        this.room = null;
        this.polygon = x;
        this.depth = indent;
        this.fromPolygon = true;
    }

    /**
     * Hands a room name label over to text editing.
     * Returns false when the label was handed over, true otherwise.
     */
    public static boolean consumeRoomLabel(StyledLabel labelItem, PlanController plan) {
        // A null label, null text or text without the room-name key all fall through to true, so
        // callers can use the result directly as their own return value.
        if (labelItem != null && labelItem.getText() != null
                && labelItem.getText().contains(RoomType.ItemKind.ROOMNAME.key)) {
            plan.setMode(TextEditAction.createTextEdit(labelItem));
            return false;
        }
        return true;
    }

    /**
     * Moves the content of the replaced rooms onto the level, takes over the properties of
     * walls that lie on the new rooms' walls, removes the replaced rooms and then spreads the
     * taken-over wall thickness along the new rooms' remaining walls.
     */
    private static void mergeCollinearEdges(List<Room> oldRooms, List<Room> newRooms, Level level, Room excludeRoom) {
        // The set lets the attach helpers below skip the rooms being replaced when looking for a
        // new host.
        Set<Room> oldSet = new HashSet<>(oldRooms);
        List<Connector> buffer = new ArrayList<>();
        Set<Wall2> processedNewEdges = new HashSet<>();
        for (Room old : oldRooms) {
            // The index advances only when the item is still at position i; if the helper moved it
            // away, the next item has shifted into slot i and must be visited without advancing.
            for (int i = 0; i < old.getChildren().size(); ) {
                Furniture f = old.getChildren().get(i);
                ItemPlacementTool.attachToFloor(f, level, oldSet);
                if (i < old.getChildren().size() && old.getChildren().get(i) == f) {
                    i++;
                }
            }
            for (int i = 0; i < old.pillars.size(); ) {
                app.collision.Wall s = old.pillars.get(i);
                ConnectorTool.attachNearby(s, level, oldSet);
                if (i < old.pillars.size() && old.pillars.get(i) == s) {
                    i++;
                }
            }
            for (int i = 0; i < old.labels.size(); ) {
                StyledLabel ta = old.labels.get(i);
                LabelTool.selectWithin(ta, level, 5.0, oldSet);
                if (i < old.labels.size() && old.labels.get(i) == ta) {
                    i++;
                }
            }
            // Label for the continue below: once an old wall fully matches a new wall, the
            // remaining new rooms are not checked for that old wall.
            outer:
            for (Wall2 oe : old.edges) {
                if (oe.isDegenerate()) {
                    continue;
                }
                BoundingBox bh = oe.createEditor(null, null);
                for (Room newRoom : newRooms) {
                    BoundingBox bb = newRoom.createEditor(null, null);
                    // A cheap bounding-box test with a 0.01 margin rejects new rooms that cannot
                    // share this wall before any per-edge work.
                    if (!bb.intersectsWithMargin(bh, 0.01)) {
                        continue;
                    }
                    for (Wall2 ne : newRoom.edges) {
                        if (ne.isDegenerate()) {
                            continue;
                        }
                        // Cross product of the two direction vectors; near zero means the walls
                        // are parallel. It is not normalized, so the 0.05 tolerance is stricter
                        // for longer walls.
                        double cp = ne.deltaX * oe.deltaY - ne.deltaY * oe.deltaX;
                        if (Math.abs(cp) >= 0.05) {
                            continue;
                        }
                        // Parallel walls count as collinear only if the new wall's start lies
                        // within 0.01 of the old wall segment.
                        double d = MathUtil.distanceToSegment(ne.start.posX, ne.start.posY, oe.start.posX, oe.start.posY, oe.end.posX, oe.end.posY);
                        if (d >= 0.01) {
                            continue;
                        }
                        // Matching is direction-sensitive: start is compared with start and end
                        // with end, so a reversed but identical wall falls to the partial-overlap
                        // branch.
                        if (samePoint(oe.start, ne.start) && samePoint(oe.end, ne.end)) {
                            copyEdgeProps(oe, ne);
                            processedNewEdges.add(ne);
                            // The dragged room keeps its own room-level properties; only rooms
                            // traced from the remainders inherit them from the room they replace.
                            if (newRoom != excludeRoom) {
                                copyRoomProps(old, newRoom);
                            }
                            oe.getChildren().moveAllTo(ne);
                            continue outer;
                        } else if (isPointOnEdge(oe.start.posX, oe.start.posY, ne) || isPointOnEdge(oe.end.posX, oe.end.posY, ne) || isPointOnEdge(ne.start.posX, ne.start.posY, oe) || isPointOnEdge(ne.end.posX, ne.end.posY, oe)) {
                            copyEdgeProps(oe, ne);
                            processedNewEdges.add(ne);
                            if (newRoom != excludeRoom) {
                                copyRoomProps(old, newRoom);
                            }
                            // Connectors are copied into the buffer first because move removes
                            // them from the old wall's child list while it is being iterated.
                            buffer.clear();
                            buffer.addAll(oe.getChildren().items());
                            for (Connector c : buffer) {
                                Connector.EdgeSamples ep = c.computeSamples(level.building, level);
                                // Both sample points are projected onto the new wall and ordered,
                                // giving the connector's span as fractions of that wall's length.
                                double t1 = projectOntoEdge(ep.startPoints[2], ep.startPoints[3], ne);
                                double t2 = projectOntoEdge(ep.startPoints[0], ep.startPoints[1], ne);
                                if (t1 > t2) {
                                    double t = t1;
                                    t1 = t2;
                                    t2 = t;
                                }
                                // Connectors whose span lies wholly outside the new wall, e.g. t1
                                // = 1.2 and t2 = 1.5, stay on the old wall.
                                if (t1 >= 1.0 || t2 <= 0.0) {
                                    continue;
                                }
                                oe.getChildren().move(c, ne, true);
                                // Position is measured along the new wall; with length 400 and t1
                                // = 0.25 the connector is placed at 100.
                                c.setPosition(ne.getLength() * t1);
                            }
                        }
                    }
                }
            }
            // The old room is removed only after all of its items and walls have been moved off
            // it.
            level.removeRoom(old);
        }
        // For each new room, walls that did not take over an old wall's properties get the
        // thickness of the nearest preceding matched wall, walking the edge ring cyclically.
        for (Room r : newRooms) {
            double bt = Double.MAX_VALUE;
            int ei = 0;
            for (; ei < r.edges.size(); ei++) {
                Wall2 e = r.edges.get(ei);
                if (processedNewEdges.contains(e)) {
                    bt = e.getThickness();
                    break;
                }
            }
            // Rooms with no matched wall keep their thicknesses unchanged.
            if (bt == Double.MAX_VALUE) {
                continue;
            }
            // Walks the other size-1 edges once, starting after the first matched one. For edges
            // e0 to e3 with only e1 matched at thickness 20, e2, e3 and e0 are each set to 20.
            for (int k = 1; k < r.edges.size(); k++) {
                ei++;
                if (ei == r.edges.size()) {
                    ei = 0;
                }
                Wall2 supplemented = r.edges.get(ei);
                if (processedNewEdges.contains(supplemented)) {
                    bt = supplemented.getThickness();
                } else {
                    supplemented.setThickness(bt);
                }
            }
        }
    }

    /**
     * Copies thickness and the three lock or dimension flags; wall colors and other wall settings
     * are not touched.
     */
    private static void copyEdgeProps(Wall2 source, Wall2 target) {
        target.setThickness(source.getThickness());
        target.setMoveLocked(source.isMoveLocked());
        target.setDimensioned(source.isDimensioned());
        target.setLocked(source.isLocked());
    }

    private static void copyRoomProps(Room source, Room target) {
        // Indices 0 and 1 are the values handleSelection fills from the room and ceiling color
        // settings for a new room.
        target.setPoint(0, source.getPointIndex(0));
        target.setPoint(1, source.getPointIndex(1));
        target.setCeilingCost(source.getCeilingCost());
        target.setWallCost(source.getWallCost());
        target.setBalcony(source.isBalcony());
        target.setIgnoreArea(source.isIgnoreArea());
        target.setRotateLocked(source.isRotateLocked());
        target.setMoveLocked(source.isMoveLocked());
        target.setLocked(source.isLocked());
    }

    /**
     * Returns null when the configured label text is blank; otherwise the label is added to the
     * room's items and returned. Its Y is shifted by indent times 400, e.g. indent 0.5 moves it
     * down by 200.
     */
    static StyledLabel createMarker(PlanController plan, Room r, double indent) {
        if (MathUtil.isBlank(AppSettings.label)) {
            return null;
        }
        StyledLabel ta = new StyledLabel(r, true, true, true, plan.activity);
        ta.setStyle(StyledLabel.Style.TRANSPARENT);
        ta.setText(AppSettings.label);
        ta.setPosition(ta.getX(), ta.getY() + indent * 400);
        r.getItems().add(ta);
        return ta;
    }

    /**
     * Each coordinate must agree to within 0.001; the test is per axis, not a Euclidean distance.
     */
    private static boolean samePoint(WallJoint p1, WallJoint p2) {
        return Math.abs(p1.posX - p2.posX) < 0.001 && Math.abs(p1.posY - p2.posY) < 0.001;
    }

    /**
     * Reads the exterior wall thickness from the activity settings, with a different default
     * depending on whether the layout mode is imperial.
     */
    public static double getWallThickness(PlanController ctrl, Project.LayoutMode layoutMode) {
        return ctrl.activity.getFloat("exteriorWallThickness", layoutMode.imperial ? 16.51f : 37);
    }

    /**
     * True only for a non-null point with a non-empty children array; onDrag uses this to suppress
     * room dragging.
     */
    private static boolean hasPolygons(Point activeDrag) {
        if (activeDrag == null) {
            return false;
        } else {
            Positioned[] polygons = activeDrag.children;
            return polygons != null && polygons.length > 0;
        }
    }

    /**
     * Returns on the first wall segment that intersects the box; a room without edges gives false.
     */
    public static boolean hasEdgeIntersecting(Room room, BoundingBox b) {
        for (Wall2 oe : room.edges) {
            if (b.intersectsRange(oe.start.posX, oe.start.posY, oe.end.posX, oe.end.posY)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks only the projection parameter, allowing 0.001 beyond either end, not the distance
     * from the wall; callers have already confirmed the walls are collinear.
     */
    private static boolean isPointOnEdge(double px, double py, Wall2 edge) {
        double t = projectOntoEdge(px, py, edge);
        return t >= -0.001 && t <= 1.001;
    }

    /**
     * Returns the parameter of the point's projection along the wall: 0 at start and 1 at end. For
     * the wall (0,0)-(10,0) and point (5,3) it is 50 / 100 = 0.5. Callers skip degenerate walls
     * before calling.
     */
    private static double projectOntoEdge(double px, double py, Wall2 edge) {
        double dx = edge.end.posX - edge.start.posX;
        double dy = edge.end.posY - edge.start.posY;
        return ((px - edge.start.posX) * dx + (py - edge.start.posY) * dy) / MathUtil.squaredLength(dx, dy);
    }

    @Override
    public boolean isActive() {
        return this.live;
    }

    @Override
    public boolean handleSelection(PlanController plan, Project pathList, Level level, PlanCanvas plan2dController, Action[] editorSpec) {
        if (room == null) {
            // The computed bounds give the center at which the new room is built.
            double[] centerXY = RoomTool.computeBounds(pathList, level, plan2dController, true);
            double[][] normalizedPolygon = polygon;
            if (normalizedPolygon != null) {
                RoomTool.normalizePoints(normalizedPolygon);
            }
            double wallThickness = getWallThickness(plan, AppSettings.layoutMode);
            // The room is built and added to the level before colors are set, so onUpdate below
            // sees the complete room.
            room = normalizedPolygon == null ? Room.createRectangle(centerXY[0], centerXY[1], level, wallThickness) : Room.createFromPolygon(normalizedPolygon, centerXY[0], centerXY[1], level, wallThickness);
            level.addRoom(room);
            room.setPoint(0, plan.activity.getInt("defRoomColor", 0xD9D4AD));
            room.setPoint(1, plan.activity.getInt("defCeilingColor", 0xFFFFFF));
            for (Wall2 e : room.edges) {
                e.setPoint(0, plan.activity.getInt("defEdgeColorIn", 0xFFF7DD));
                e.setPoint(1, plan.activity.getInt("defEdgeColorOut", 0xDEE5C3));
                e.setPoint(2, plan.activity.getInt("defEdgeColorOutCorner", 0xDEE5C3));
                e.setPoint(3, plan.activity.getInt("defEdgeColorOutSep", 0xDEE5C3));
                e.setPoint(4, plan.activity.getInt("defEdgeColorOutSepCorner", 0xDEE5C3));
            }
            plan.onUpdate(true);
            BoundingBox br = room.createEditor(pathList, level);
            // The drag start is set to half the room's width and height, measured from the
            // bounding box of the freshly built room.
            setStart(br.getWidth() / 2, br.getHeight() / 2);
            this.markerItem = createMarker(plan, room, this.depth);
        }
        if (fromPolygon) {
            plan.updateCursorOverride();
            plan2dController.markFitNeeded();
            plan2dController.refreshView();
            BoundingBox area = level.getBoundingArea();
            if (area != null) {
                // Centers on the level's bounding area when there is one, then refreshes again so
                // the zoom below works from the centered view.
                plan2dController.centerOn(area.getCenterX(), area.getCenterY());
            }
            plan2dController.refreshView();
            // Zooms out to 0.8 about the center of the view, using the center for both the focus
            // and the anchor.
            plan2dController.zoomAt(0.8f, plan2dController.view.getWidth() / 2, plan2dController.view.getHeight() / 2, plan2dController.view.getWidth() / 2, plan2dController.view.getHeight() / 2);
        }
        // A fresh change log and renderer are created on every call, replacing any previous ones.
        this.renderState = new Element.ChangeLog();
        this.renderer = ElementFactory.factory.createRoom(room, null).attach(pathList, this.renderState, plan.activity);
        return false;
    }

    @Override
    public boolean canStart(GraphicsSurface v, ViewTransform view, Painter paint) {
        // The preview is drawn only while the last drag update actually moved the room; the method
        // always returns true.
        if (dragState != null && dragState.moved) {
            dragState.drawPreview(v);
        }
        return true;
    }

    @Override
    public boolean onDragStart(PlanController plan, Project plan2dActionList, Level plan2dController, PlanCanvas plan2dController2) {
        this.live = false;
        RoomDragger dr = dragState;
        // A blocked move leaves the room at its original place, and the user sees a message; no
        // dragger or an unmoved one counts as success.
        if (dr != null && !dr.tryMove(plan2dController, renderer)) {
            plan.showMessage(R.string.edit_blocked, false);
        }
        if (fromPolygon) {
            plan2dController2.zoomToBounds(room.createEditor(plan2dActionList, plan2dController), 0.5);
            plan.selectAction(Action.forRoom(room), false);
        } else {
            plan2dController2.requestRedraw(true);
        }
        // The result comes from the marker label: false when it was handed to text editing, true
        // otherwise.
        return consumeRoomLabel(markerItem, plan);
    }

    @Override
    public void onDrag(Project plan, Level level, PlanCanvas plan2dController, double x, double y) {
        // The renderer positions the room at the pointer and returns the point used as the canvas
        // overlay.
        Point item = renderer.resolvePosition(x, y, plan2dController.viewBounds);
        plan2dController.setOverlay(item);
        renderState.applyChanges(plan, level);
        // Dragging applies only when the setting allows it, the resolved point has no polygon
        // children, and the pointer has moved more than 0.0001 from the room's reference point on
        // either axis.
        boolean tryDragging = AppSettings.dragRooms && !hasPolygons(item) && (Math.abs(x - room.getX3()) > 0.0001 || Math.abs(y - room.getY3()) > 0.0001);
        if (tryDragging) {
            if (dragState == null) dragState = new RoomDragger(room, level);
            // While dragging, the dragger's snapped point replaces the renderer's overlay set
            // above.
            plan2dController.setOverlay(dragState.pointAt(x, y, plan2dController.viewBounds));
        }
        if (dragState != null) {
            // Cleared on any update that does not qualify, so a later onDragStart applies nothing
            // unless the last update qualified.
            dragState.moved = tryDragging;
        }
        plan2dController.requestRedraw(false);
    }

    /**
     * Moves the placed room with the pointer. When the move is applied, the room's outline is
     * cut out of the rooms it overlaps and shared walls are merged.
     */
    private static final class RoomDragger extends NullRenderer implements Selectable.PlanListener {

        /**
         * The room being moved, shared with the enclosing tool.
         */
        private final Room room;
        /**
         * Snaps the room's corners; its snap targets come from the level only when snapping is
         * enabled on the building.
         */
        private final Solver pointSource;
        /**
         * Set by onDrag; tryMove and the preview act only when it is true.
         */
        private boolean moved;
        /**
         * Pending room position as set through setAnchor; the room is moved there only in tryMove.
         */
        private double anchorX;
        private double anchorY;

        private RoomDragger(Room room, Level level) {
            this.room = room;
            this.pointSource = new PointSource(level.building.isSnapEnabled() ? PaintFactory.createWayHighlight(level, room) : null);
        }

        /**
         * Returns true with no change when no move is pending. Otherwise it moves the room to the
         * anchor and cuts its outline, grown by the interior snap distance unless the room is a
         * balcony, out of each room whose bounds overlap. A remainder with a hole undoes the move
         * and returns false before the level is changed.
         */
        private boolean tryMove(Level plan2dController, Element r) {
            if (!moved) {
                return true;
            }
            PathList others = new PathList();
            // The original position is captured before the room is moved, so resolveAt can put it
            // back.
            double sx = room.getX3();
            double sy = room.getY3();
            r.setHighlighted(true);
            r.setState(0, false);
            r.resolvePosition(anchorX, anchorY, null);
            others.add(room.buildOutline(false));
            // Bounds are taken after the move, so only rooms overlapping the new position are
            // considered.
            BoundingBox bb = room.createEditor(null, null);
            if (!room.isBalcony()) {
                others = ClipperUtils.offsetOutline(others, plan2dController.building.getInteriorSnap());
            }
            List<Room> oldRooms = new ArrayList<>();
            List<Room> newRooms = new ArrayList<>();
            ArrayList<Point> tmp = new ArrayList<>();
            for (final Room o : plan2dController.rooms) {
                if (o == room || !bb.intersects(o.createEditor(null, null))) {
                    continue;
                }
                Ring difference = ClipperUtils.differenceTree(o.buildOutline(false), others);
                // a hole in the remainder cannot be traced back into a room
                for (Ring e : difference.getChildren()) {
                    if (e.getDepth() > 0) {
                        return resolveAt(r, sx, sy);
                    }
                }
                for (Ring e : difference.getChildren()) {
                    // Each outer remainder is traced back into a room; remainders that cannot be
                    // traced are dropped, and the original room still counts as replaced.
                    Room s = WallTracer.traceRoom(e.getContour(), plan2dController, plan2dController.building.getInteriorSnap(), tmp);
                    if (s != null) {
                        s.setIgnoreArea(o.isIgnoreArea());
                        s.setAreaUnit(o.encodeCoordinates());
                        s.setFloorCost(o.getFloorCost());
                        s.setRaisedFloor(o.getRotation());
                        s.setLoweredCeiling(o.computeRanges());
                        s.setNote(o.getNote());
                        s.setTag(o.getName());
                        newRooms.add(s);
                    }
                }
                // A room with no remainder left is still recorded, so mergeCollinearEdges removes
                // it.
                oldRooms.add(o);
            }
            for (Room room2 : newRooms) {
                plan2dController.addRoom(room2);
            }
            // The moved room joins the merge list last, so its walls can take over old wall
            // properties; it is passed as the excluded room so it keeps its own room properties.
            newRooms.add(room);
            WallDrawTool.mergeCollinearEdges(oldRooms, newRooms, plan2dController, this.room);
            return true;
        }

        /**
         * Puts the room back at the saved position and reports failure.
         */
        private boolean resolveAt(Element r, double sx, double sy) {
            r.resolvePosition(sx, sy, null);
            return false;
        }

        private Point pointAt(double x, double y, BoundingBox vr) {
            return pointSource.solveAt(x, y, vr);
        }

        /**
         * Draws the room's non-degenerate walls shifted by the anchor minus the room's current
         * reference point, showing the pending position without moving the room.
         */
        private void drawPreview(GraphicsSurface v) {
            v.drawPolyline(1, true, false, 8, 8);
            v.setAlpha(0);
            double dx = anchorX - room.getX3();
            double dy = anchorY - room.getY3();
            for (Wall2 s : this.room.edges) {
                if (s.isDegenerate()) {
                    continue;
                }
                v.fillRect(s.start.posX + dx, s.start.posY + dy, s.end.posX + dx, s.end.posY + dy);
            }
        }

        @Override
        public void moveTo(Object activeDrag, double offsetX, double offsetY) {
            // The object argument is cast to Void, so only null can be passed without a cast
            // failure.
            setAnchor((Void) activeDrag, offsetX, offsetY);
        }

        public void setAnchor(Void activeDrag, double offsetX, double offsetY) {
            this.anchorX = offsetX;
            this.anchorY = offsetY;
        }

        /**
         * Exposes the room's corners as snap candidates, as offsets from the room's reference
         * point; a position applied by the solver is forwarded to the enclosing dragger's anchor.
         */
        private class PointSource extends Solver {

            private PointSource(RayTracer traitFilters) {
                super(null, traitFilters);
            }

            @Override
            public int candidateCount() {
                return room.corners.size();
            }

            @Override
            public double offsetX(int index) {
                return room.corners.get(index).posX - room.getX3();
            }

            @Override
            public double offsetY(int index) {
                return room.corners.get(index).posY - room.getY3();
            }

            @Override
            protected void applyPosition(Object activeDrag, double offsetX, double offsetY) {
                forwardAnchor((Void) activeDrag, offsetX, offsetY);
            }

            protected void forwardAnchor(Void activeDrag, double offsetX, double offsetY) {
                RoomDragger.this.setAnchor(activeDrag, offsetX, offsetY);
            }
        }
    }
}
