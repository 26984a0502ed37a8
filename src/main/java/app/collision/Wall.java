/*
 * Models a straight wall inside a room as a rectangle built from a start offset relative to the
 * room, a delta vector to the far end and a thickness, and derives its four corners, outline and
 * handles from those numbers. Mutators change the offset or delta and then call reset, which
 * empties the bounding box, so the next updateGeometry recomputes the corner array that the nested
 * endpoint and side classes read. getOutline subtracts the doors' shapes from a slightly enlarged
 * corner polygon with the clipper and caches the result until reset or refresh. Attributes and
 * child lists are written out by putAttributes and putChildren, and the map constructor reads a
 * wall back from such attributes. Markings are merged into highlight ranges that paint draws along
 * the wall.
 */
package app.collision;

import annotation.ArrowRenderer;
import annotation.BoundingBox;
import annotation.IconType;
import annotation.LineArrowRenderer;
import annotation.ViewTransform;
import app.action.Action;
import app.constants.StringConstants;
import app.diagram.BaseStrokeListener;
import app.diagram.Element;
import app.diagram.ElementFactory;
import app.diagram.RayTracer;
import app.dimension.Dimension;
import app.dimension.Sentinel;
import app.dimension.Track;
import app.drawing.GraphicsSurface;
import app.drawing.Resources2;
import app.export.dxf.OutlinePath;
import app.math.ClipperUtils;
import app.math.ConnectorList;
import app.math.MathUtil;
import app.render.MarkerDrawer;
import app.layer.Overlappable;
import app.tools.EditorTool;
import app.tools.PreferenceStore;
import app.tools.ResizeWallAction;
import app.util.DoubleList;
import app.geometry.Clipper;
import app.geometry.ClipperImpl;
import app.geometry.Contour;
import app.geometry.PathList;
import com.google.android.gms.ads.mediation.rtb.Bc.dUjMkKhTNaSML;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The nested WallEndpoint and WallCorner objects hold no coordinates of their own; both index into
 * endpointCoords, so they see new values only after updateGeometry has run.
 */
public final class Wall extends XmlNode implements Shape, Selectable.PlanListener, Layer2, DimensionSettings, EditorFactory, Sentinel, Layer, Painter {
   /**
    * Maps each corner to its partner on the same long side, 0 with 1 and 2 with 3;
    * WallEndpoint.getPoint uses it to find the fixed anchor of a drag.
    */
   private static final int[] segmentOrder = new int[]{1, 0, 3, 2};
   /**
    * One drag handle per corner, indexed like the corner pairs in endpointCoords.
    */
   public final WallEndpoint[] endpoints = new WallEndpoint[4];
   /**
    * Holds the x,y pairs of corners 0 to 3 in order; updateGeometry fills it only when the wall
    * has nonzero length, so a zero-length wall keeps the previous (or initial zero) values.
    */
   private final double[] endpointCoords = new double[8];
   /**
    * Bounding box of the corners that doubles as the geometry-valid flag: while it is non-empty
    * updateGeometry returns at once, and reset empties it to force a recompute.
    */
   public final BoundingBox drawPath = new BoundingBox();
   /**
    * Copy of corner 3, the start of the second long side; together with cornerB it forms the
    * segment used by snapTo and moveBy.
    */
   private Point cornerA = new Point(0.0, 0.0);
   /**
    * Copy of corner 2, the far end of that same side.
    */
   private Point cornerB = new Point(0.0, 0.0);
   /**
    * The four sides of the rectangle, each joining two consecutive corners and wrapping from 3
    * back to 0.
    */
   public final WallCorner[] corners = new WallCorner[]{new WallCorner(0, 1), new WallCorner(1, 2), new WallCorner(2, 3), new WallCorner(3, 0)};
   private boolean sizeLocked = false;
   private boolean positionLocked = false;
   private boolean rotateLocked = false;
   /**
    * Five per-point colors, one for each index 0 to 4 named by getPointName, written and read as
    * the attributes c0 to c4.
    */
   private int[] colors = new int[]{16775133, 16775133, 16775133, 16775133, 16775133};
   private Room parent;
   /**
    * Doors hosted by this wall; their positions are distances along the wall, which moveDoors
    * shifts and getFreeLength reads.
    */
   private final ConnectorList doors;
   /**
    * Start point relative to the parent room's position (getX3, getY3); the absolute start is the
    * room position plus this offset.
    */
   public double offsetX;
   public double offsetY;
   /**
    * Vector from the start to the far end; its length is the wall length and its angle is the wall
    * direction.
    */
   private double deltaX;
   private double deltaY;
   private double thickness;
   private double height;
   private double slope;
   private String note;
   private boolean hasIgg;
   /**
    * Raw marking paths; highlights holds the ranges that refreshHighlights merges from them and is
    * null when there are no markings.
    */
   private List markings;
   public Collection highlights;
   /**
    * Direction cached by getDirection and cleared by reset.
    */
   private Vector2 boundsCache;
   /**
    * Wall outline minus doors, cleared by both reset and refresh.
    */
   private PathList areaCache;
   private OutlinePath renderCache;

   /**
    * Non-finite offsets fall back to 0 and a thickness below 5 is raised to 5, while the deltas
    * and height are stored as given; the doors list is bound to the parent's layer, so the parent
    * must already have one.
    */
   public Wall(int id, Room parent, double offsetX, double offsetY, double deltaX, double deltaY, double thickness, double height) {
      super(id);
      this.parent = parent;
      this.doors = new ConnectorList(parent.getLayer());
      this.offsetX = MathUtil.isFinite(offsetX) ? offsetX : 0.0;
      this.offsetY = MathUtil.isFinite(offsetY) ? offsetY : 0.0;
      this.deltaX = deltaX;
      this.deltaY = deltaY;
      this.thickness = thickness < 5.0 ? 5.0 : thickness;
      this.height = height;

      for(int i = 0; i < 4; ++i) {
         this.endpoints[i] = new WallEndpoint(i);
      }

      // The bounding box starts empty, so this call fills the corners and cornerA/B for the
      // initial values.
      this.updateGeometry();
   }

   public Wall(Room parent, double offsetX, double offsetY, double deltaX, double deltaY, double thickness) {
      this(Bounds.DEFAULT.nextId(), parent, offsetX, offsetY, deltaX, deltaY, thickness, 0.0);
   }

   /**
    * A wall made from preferences runs 300 units along x, with the stored wall thickness or 12
    * when none is stored.
    */
   public Wall(Room parent, double offsetX, double offsetY, PreferenceStore preferences) {
      this(Bounds.DEFAULT.nextId(), parent, offsetX, offsetY, 300.0, 0.0, preferences.getFloat("wallThickness", 12.0F), 0.0);
   }

   /**
    * Loads a wall from stored attributes; each lock flag counts as set only when its value is
    * exactly "1", matching what putAttributes writes, and each color uses the default passed to
    * parseColor.
    */
   public Wall(Room parent, Map attributes, Bounds bounds) {
      this(parseId(attributes, bounds), parent, MathUtil.parseDouble((String)attributes.get("x")), MathUtil.parseDouble((String)attributes.get("y")), MathUtil.parseDouble((String)attributes.get(StringConstants.dxTag)), MathUtil.parseDouble((String)attributes.get("dy")), MathUtil.parseDouble((String)attributes.get(StringConstants.wTag)), MathUtil.parseDouble((String)attributes.get("h")));
      // Slope does not enter the geometry, so setting it after the main constructor has built the
      // corners is enough.
      this.slope = MathUtil.parseDouble((String)attributes.get("slope"));
      this.sizeLocked = "1".equals(attributes.get("sizeLocked"));
      this.positionLocked = "1".equals(attributes.get("positionLocked"));
      this.rotateLocked = "1".equals(attributes.get("rotateLocked"));

      for(int i = 0; i < this.colors.length; ++i) {
         this.colors[i] = MathUtil.parseColor((String)attributes.get("c" + i), 16775133);
      }

      this.note = (String)attributes.get("note");
      this.hasIgg = "1".equals(attributes.get("igg"));
   }

   /**
    * Copies a wall into another room: the source's absolute start (its offset plus its room
    * position) is re-expressed relative to originX and originY, while the deltas, thickness and
    * height carry over. Example: source offset x 10 in a room at x 100 with originX 40 gives a new
    * offset x of 70.
    */
   public Wall(Wall source, Room parent, double originX, double originY, Bounds bounds) {
      this(bounds.nextId(), parent, source.offsetX + source.parent.getX3() - originX, source.parent.getY3() + source.offsetY - originY, source.deltaX, source.deltaY, source.thickness, source.height);
      Iterator doorIterator = source.doors.items().iterator();

      while(doorIterator.hasNext()) {
         Connector door = (Connector)doorIterator.next();
         // Each door is duplicated against this wall, with its id drawn from the given bounds.
         this.doors.add(new Connector(door, this, bounds), this);
      }

      this.slope = source.slope;
      this.sizeLocked = source.sizeLocked;
      this.positionLocked = source.positionLocked;
      this.rotateLocked = source.rotateLocked;
      System.arraycopy(source.colors, 0, this.colors, 0, this.colors.length);
      if (source.markings != null) {
         this.markings = new ArrayList(source.markings.size());
         Iterator markingIterator = source.markings.iterator();

         while(markingIterator.hasNext()) {
            Path marking = (Path)markingIterator.next();
            // Markings are duplicated with no extra shift, then merged into highlights so the copy
            // registers with its layer the way the source did.
            this.markings.add(new Path(marking, this, 0.0, 0.0, bounds));
         }

         this.refreshHighlights();
      }

      this.note = source.note;
      this.hasIgg = source.hasIgg;
   }

   @Override
   public void setLocked(boolean visible) {
      this.sizeLocked = visible;
   }

   @Override
   public double getWidth() {
      this.updateGeometry();
      return this.cornerB.x;
   }

   @Override
   public IconType getPointType(int index) {
      return IconType.FULL_PALETTE;
   }

   @Override
   public double getDepth() {
      this.updateGeometry();
      return this.cornerA.y;
   }

   // Recomputes the four corner points once the cached bounding box has been cleared.
   public void updateGeometry() {
      if (!this.drawPath.isEmpty()) {
         return;
      }

      double length = this.getLength();
      // ratio is the length per unit of thickness, so dividing the rotated delta (deltaY, -deltaX)
      // by it gives a normal that is exactly one thickness long.
      double ratio = length / this.thickness;
      // For a zero-length wall only the bounding box gets the two ends of a vertical segment one
      // thickness tall through the start point; endpointCoords and cornerA/B keep their previous
      // values.
      if (ratio == 0.0) {
         this.drawPath.include(this.parent.getX3() + this.offsetX, this.parent.getY3() + this.offsetY - this.thickness / 2.0);
         this.drawPath.include(this.parent.getX3() + this.offsetX, this.parent.getY3() + this.offsetY + this.thickness / 2.0);
         return;
      }

      double normalX = this.deltaY / ratio;
      double normalY = -this.deltaX / ratio;
      // The walk starts at the centre-line start shifted half a thickness along the normal, then
      // goes along delta, back across the normal and back along delta. Example: delta (300,0),
      // thickness 12, with room and offset at the origin, gives normal (0,-12) and corners (0,-6),
      // (300,-6), (300,6) and (0,6).
      double x = this.parent.getX3() + this.offsetX + normalX / 2.0;
      double y = this.parent.getY3() + this.offsetY + normalY / 2.0;
      this.endpointCoords[0] = x;
      this.endpointCoords[1] = y;
      this.drawPath.include(x, y);
      x += this.deltaX;
      y += this.deltaY;
      this.endpointCoords[2] = x;
      this.endpointCoords[3] = y;
      this.drawPath.include(x, y);
      x -= normalX;
      y -= normalY;
      this.endpointCoords[4] = x;
      this.endpointCoords[5] = y;
      this.cornerB.x = x;
      this.cornerB.y = y;
      this.drawPath.include(x, y);
      x -= this.deltaX;
      y -= this.deltaY;
      this.endpointCoords[6] = x;
      this.endpointCoords[7] = y;
      this.cornerA.x = x;
      this.cornerA.y = y;
      this.drawPath.include(x, y);
   }

   @Override
   public void reset() {
      this.boundsCache = null;
      this.areaCache = null;
      this.drawPath.reset();
      this.parent.getLayer().reset();
      resetAll(this.doors.items());
      if (this.renderCache != null) {
         this.renderCache.reset();
      }

   }

   public double encodeCoordinates() {
      return MathUtil.length(this.deltaX, this.deltaY);
   }

   /**
    * Gives the length left past the first door's position, or 0 when there are no doors. Example:
    * a length of 300 with the first door at 100 gives 200; dragEndpoint compares this value before
    * and after a start move.
    */
   public double getFreeLength() {
      return this.doors.isEmpty() ? 0.0 : this.getLength() - this.doors.first().getPosition();
   }

   @Override
   public void moveTo(Object point, double x, double y) {
      this.dragTo((Void)point, x, y);
   }

   public double getDeltaX() {
      return this.deltaX;
   }

   @Override
   public Point getOrigin() {
      this.updateGeometry();
      return new Point(this.cornerA.x, this.cornerA.y);
   }

   public double getDeltaY() {
      return this.deltaY;
   }

   /**
    * Sets one of the five colors; an index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
    */
   @Override
   public void setPoint(int index, int color) {
      this.colors[index] = color;
   }

   public PathList getOutline() {
      // The margin of 0.001 enlarges the rectangle a little before the door shapes are subtracted.
      // A two-point contour comes only from a zero-length wall and is stored as is, without
      // clipping; otherwise each door's sampled path is a clip polygon that a difference removes
      // from the wall.
      if (this.areaCache != null) {
         return this.areaCache;
      }

      Contour outline = this.buildOutline(0.001);
      if (outline.size() == 2) {
         this.areaCache = new PathList();
         this.areaCache.add(outline);
      } else {
         Clipper clipper = new ClipperImpl(0);
         clipper.addPath(outline, Clipper.ClipRole.SUBJECT, true);
         Iterator doorIterator = this.doors.items().iterator();

         while(doorIterator.hasNext()) {
            Connector door = (Connector)doorIterator.next();
            clipper.addPath(door.computeSamples(null, null).getPath(), Clipper.ClipRole.CLIP, true);
         }

         this.areaCache = ClipperUtils.executeDifference(clipper);
      }

      return this.areaCache;
   }

   @Override
   public EditorTool newPainter(Layer2 layer, int index) {
      return new ResizeWallAction(layer, index);
   }

   // Corner polygon widened by the margin along the wall's axis and normal.
   public Contour buildOutline(double margin) {
      double length = this.getLength();
      Contour outline;
      // A zero-length wall yields a two-point vertical segment, which getOutline uses without
      // clipping.
      if (length == 0.0) {
         outline = new Contour(2);
         outline.add(ClipperUtils.toPoint(this.parent.getX3() + this.offsetX, this.parent.getY3() + this.offsetY - this.thickness / 2.0));
         outline.add(ClipperUtils.toPoint(this.parent.getX3() + this.offsetX, this.parent.getY3() + this.offsetY + this.thickness / 2.0));
         return outline;
      } else {
         outline = new Contour(4);
         // The unit axis is scaled by margin. Corner 0 gets (-marginX+marginY, -marginY-marginX),
         // which is back along the axis and out along the normal, and each later corner is pushed
         // away from the rectangle's centre the same way, so the contour grows by 2*margin in both
         // length and width.
         double marginX = margin * this.deltaX / length;
         double marginY = margin * this.deltaY / length;
         double ratio = length / this.thickness;
         double normalX = this.deltaY / ratio;
         double normalY = -this.deltaX / ratio;
         double x = this.parent.getX3() + this.offsetX + normalX / 2.0;
         double y = this.parent.getY3() + this.offsetY + normalY / 2.0;
         outline.add(ClipperUtils.toPoint(x - marginX + marginY, y - marginY - marginX));
         x += this.deltaX;
         y += this.deltaY;
         outline.add(ClipperUtils.toPoint(x + marginX + marginY, y + marginY - marginX));
         x -= normalX;
         y -= normalY;
         outline.add(ClipperUtils.toPoint(x + marginX - marginY, y + marginY + marginX));
         x -= this.deltaX;
         y -= this.deltaY;
         outline.add(ClipperUtils.toPoint(x - marginX - marginY, y - marginY + marginX));
         ClipperUtils.removeOutOfRange(outline);
         return outline;
      }
   }

   public Room getParent() {
      return this.parent;
   }

   @Override
   public Action getState() {
      return null;
   }

   /**
    * The OutlinePath is created once, for the first surface passed in. It is returned unchanged
    * while it reports that it matches the surface; otherwise it is refilled from getOutline, which
    * has its own cache.
    */
   public OutlinePath getRenderedPath(GraphicsSurface surface) {
      if (this.renderCache == null) {
         this.renderCache = new OutlinePath(surface, 0, false, GraphicsSurface.LayerKind.WALLS);
      }

      if (this.renderCache.matchesSource(surface)) {
         return this.renderCache;
      } else {
         ClipperUtils.emitPaths(this.renderCache, this.getOutline());
         return this.renderCache;
      }
   }

   @Override
   public boolean isClosed() {
      return Double.isNaN(this.deltaX) && Double.isNaN(this.deltaY) || Math.abs(this.deltaX) > 1.0E12 || Math.abs(this.deltaY) > 1.0E12 || Math.abs(this.offsetX) > 1.0E12 || Math.abs(this.offsetY) > 1.0E12;
   }

   /**
    * Caps the slope at height/length*100, using the layer height when the wall's own height is
    * zero or less. Example: a height of 250 on a wall 500 long gives 50, so a slope of 30 stays 30
    * and a slope of 80 becomes 50. A zero length makes the cap infinite when the height is
    * positive.
    */
   public double getSlopeLimit() {
      double limit = this.height <= 0.0 ? this.parent.getLayer().getHeight() : this.height;
      limit = limit / this.getLength() * 100.0;
      return Math.min(this.slope, limit);
   }

   public boolean isIgg() {
      return this.hasIgg;
   }

   @Override
   public boolean isRotateLocked() {
      return this.rotateLocked;
   }

   /**
    * Tests against the corner array, so the result reflects the last updateGeometry; that array is
    * not refreshed for a zero-length wall.
    */
   public boolean containsPoint(double x, double y) {
      return MathUtil.isInsidePolygon(this.endpointCoords, x, y);
   }

   @Override
   public boolean canSelect(Selectable plan) {
      return false;
   }

   @Override
   public String getNote() {
      return this.note;
   }

   /**
    * Reflects both ends across the vertical line at axisX. doubledAxis is twice the axis in room
    * coordinates, the new start is the mirror of the old one, and deltaX works out to the old
    * deltaX negated. Example: room at 0, axis 100, offset 20 and deltaX 50 give a start of 180, an
    * end of 200-70=130, and so a deltaX of -50.
    */
   public void mirrorX(double axisX) {
      double doubledAxis = (axisX - this.parent.getX3()) * 2.0;
      double oldOffsetX = this.offsetX;
      this.offsetX = doubledAxis - oldOffsetX;
      this.deltaX = doubledAxis - (this.deltaX + oldOffsetX) - this.offsetX;
      this.reset();
   }

   @Override
   public Vector2 getDirection() {
      if (this.boundsCache != null) {
         return this.boundsCache;
      }

      double directionX = this.deltaX;
      if (this.deltaX == 0.0 && this.deltaY == 0.0) {
         directionX = 1.0;
      }

      this.boundsCache = new Vector2(directionX, this.deltaY);
      return this.boundsCache;
   }

   @Override
   public List getPaths(boolean create) {
      if (create && this.markings == null) {
         this.markings = new ArrayList();
      }

      return this.markings;
   }

   /**
    * dragTo, moveTo and setDelta all end here, so the caches are cleared once per move.
    */
   public void setOffset(double offsetX, double offsetY) {
      this.offsetX = offsetX;
      this.offsetY = offsetY;
      this.reset();
   }

   @Override
   public void paint(GraphicsSurface surface) {
      if (this.highlights.isEmpty()) {
         return;
      }

      double length = this.getLength();
      if (length != 0.0 && MathUtil.isFinite(length)) {
         this.updateGeometry();
         double directionX = this.deltaX / length;
         double directionY = this.deltaY / length;

         for(Iterator iterator = this.highlights.iterator(); iterator.hasNext(); ) {
            Path.Range range = (Path.Range)iterator.next();
            // Sets the top byte of the range color to all ones before it is used.
            surface.setAlpha(range.color | -16777216);
            double startX = (range.subId == 0 ? this.endpoints[3] : this.endpoints[0]).getX();
            double startY = (range.subId == 0 ? this.endpoints[3] : this.endpoints[0]).getY();
            double from = range.start;
            double to = range.end;
            surface.fillRect(startX + from * directionX, from * directionY + startY, startX + to * directionX, to * directionY + startY);
         }
      }

   }

   @Override
   public boolean isVisible() {
      return false;
   }

   /**
    * The deltas are stored first, so the single reset inside setOffset covers both changes.
    */
   public void setDelta(double offsetX, double offsetY, double deltaX, double deltaY) {
      this.deltaX = deltaX;
      this.deltaY = deltaY;
      this.setOffset(offsetX, offsetY);
   }

   /**
    * Indices 0 to 4 match the five colors and getPointCount; any other index throws.
    */
   @Override
   public String getPointName(int index) {
      switch(index) {
      case 0:
         return Resources2.strings.getString(2131887182);
      case 1:
         return Resources2.strings.getString(2131887184);
      case 2:
         return Resources2.strings.getString(2131887181);
      case 3:
         return Resources2.strings.getString(2131887183);
      case 4:
         return Resources2.strings.getString(2131887185);
      default:
         throw new IllegalArgumentException();
      }
   }

   public void dragTo(Void unused, double x, double y) {
      this.setOffset(x, y);
   }

   @Override
   public int getSlotCount() {
      return -1;
   }

   /**
    * Subtracts distance from every door position; a negative distance pushes the doors further
    * along the wall.
    */
   public void moveDoors(double distance) {
      Iterator doorIterator = this.doors.items().iterator();

      while(doorIterator.hasNext()) {
         Connector door = (Connector)doorIterator.next();
         door.setPosition(door.getPosition() - distance);
      }

   }

   @Override
   public void refresh() {
      this.areaCache = null;
      if (this.renderCache != null) {
         this.renderCache.reset();
      }

   }

   /**
    * Keeps the start point and length and points the delta at angle, in radians as Math.cos and
    * Math.sin take it; the parent layer is notified afterwards.
    */
   public void rotateTo(double angle) {
      double length = this.getLength();
      this.deltaX = Math.cos(angle) * length;
      this.deltaY = Math.sin(angle) * length;
      this.reset();
      this.getParent().getLayer().notifyAfterChange(this, this);
   }

   @Override
   public int getPointCount() {
      return 5;
   }

   @Override
   public boolean isMoveLocked() {
      return this.positionLocked;
   }

   public void setHeight(double height) {
      this.height = height;
   }

   @Override
   public boolean isScaled() {
      return false;
   }

   public void setIgg(boolean igg) {
      this.hasIgg = igg;
   }

   @Override
   public double getMinX() {
      this.updateGeometry();
      return this.cornerB.y;
   }

   public void setNote(String note) {
      this.note = note;
   }

   @Override
   public Handle openSession(final Project project, PreferenceStore preferences, int index) {
      return new BaseStrokeListener(index) {
         @Override
         protected void onValue(double value, Level level) {
            if (this.index == 0) {
               // Lengths entered here are capped at 10000.
               if (value > 10000.0) {
                  value = 10000.0;
               }

               double length = Wall.this.getLength();
               double directionX = Wall.this.deltaX;
               double directionY = Wall.this.deltaY;
               // For a zero-length wall the direction stays (0,0), so the new delta is zero as
               // well.
               if (length != 0.0) {
                  directionX /= length;
                  directionY /= length;
               }

               // Grow or shrink symmetrically around the wall's center.
               double shift = (value - length) / 2.0;
               // Example: a wall 300 long along x at offset 0, set to 400, gives shift 50, offset
               // -50 and delta 400, so it spans -50 to 350 with its centre still at 150.
               Wall.this.offsetX -= directionX * shift;
               Wall.this.offsetY -= shift * directionY;
               Wall.this.deltaX = directionX * value;
               Wall.this.deltaY = directionY * value;
            } else {
               // Other indices set the thickness, clamped between 5 and 300.
               Wall.this.thickness = value < 5.0 ? 5.0 : (value > 300.0 ? 300.0 : value);
            }

            // reset forces new corners and a new outline before the current level is told of the
            // change.
            Wall.this.reset();
            Level target = project.getCurrentLevel();
            target.notifyAfterChange(Wall.this, Wall.this);
         }
      };
   }

   /**
    * Adds the difference between the old and new room positions to the offset so the wall keeps
    * its absolute place. Example: moving from a room at x 100 to one at x 40 turns offset 10 into
    * 70, an absolute 110 both times. parent is replaced only after both offsets are adjusted,
    * because the y line still reads the old room through this.parent.
    */
   public void setParent(Room room) {
      Room previous = this.parent;
      if (room == previous) {
         return;
      }

      this.offsetX += previous.getX3() - room.getX3();
      this.offsetY += this.parent.getY3() - room.getY3();
      this.parent = room;
      this.reset();
   }

   @Override
   public double getThickness() {
      return this.thickness;
   }

   public void setSlope(double slope) {
      this.slope = slope;
   }

   @Override
   public double getAngle() {
      this.updateGeometry();
      return this.cornerA.x;
   }

   public void setThickness(double thickness) {
      this.thickness = thickness;
   }

   @Override
   public void applyPaths(List paths, boolean refresh) {
      if (paths == null) {
         this.markings = null;
      } else if (this.markings == null) {
         this.markings = new ArrayList(paths);
      } else {
         HashSet replacedIds = new HashSet();
         Iterator pathIterator = paths.iterator();

         while(pathIterator.hasNext()) {
            Path path = (Path)pathIterator.next();
            replacedIds.add(path.subId);
         }

         // The index advances only when nothing was removed, so the element shifted into slot i is
         // still checked.
         for(int i = 0; i < this.markings.size(); ) {
            if (replacedIds.contains(((Path)this.markings.get(i)).subId)) {
               this.markings.remove(i);
            } else {
               ++i;
            }
         }

         this.markings.addAll(paths);
      }

      if (refresh) {
         this.refreshHighlights();
      }

   }

   /**
    * Rebuilds highlights from the markings and keeps the wall in its layer's dependents set
    * exactly while at least one merged range exists; with no markings, highlights becomes null and
    * the wall is removed from that set.
    */
   void refreshHighlights() {
      if (this.markings != null && !this.markings.isEmpty()) {
         this.highlights = Path.mergeRanges(this.markings);
         if (this.highlights.isEmpty()) {
            this.parent.getLayer().dependents.remove(this);
         } else {
            this.parent.getLayer().dependents.add(this);
         }
      } else {
         this.highlights = null;
         this.parent.getLayer().dependents.remove(this);
      }

   }

   @Override
   public double getX3() {
      return this.offsetX;
   }

   @Override
   public void setRotateLocked(boolean locked) {
      this.rotateLocked = locked;
   }

   @Override
   public double getY3() {
      return this.offsetY;
   }

   @Override
   public Point snapTo(Point point, boolean clamp) {
      double x = point.x;
      double y = point.y;
      double startX = this.cornerA.x;
      double startY = this.cornerA.y;
      double endX = this.cornerB.x;
      double endY = this.cornerB.y;
      return MathUtil.projectPoint(x, y, startX, startY, endX, endY, clamp);
   }

   @Override
   public List getDrawables(Project project, Level level, double scale) {
      ArrayList handles = new ArrayList();
      if (this.sizeLocked && this.rotateLocked) {
         return handles;
      } else {
         WallEndpoint[] points = this.endpoints;
         int count = points.length;

         for(int i = 0; i < count; ++i) {
            WallEndpoint endpoint = points[i];
            handles.add(new MarkerDrawer(endpoint));
         }

         return handles;
      }
   }

   @Override
   public boolean isSelected(int index) {
      return false;
   }

   @Override
   public Project.LayoutMode getItem(int index) {
      return null;
   }

   @Override
   public int getPointIndex(int index) {
      return this.colors[index];
   }

   @Override
   public int getCount() {
      return 2;
   }

   @Override
   public double getHeight() {
      return this.height;
   }

   @Override
   public Dimension[] getPrimitives(Project project, Level level) {
      return null;
   }

   @Override
   public void apply(Level level, ActionType visitor) {
   }

   @Override
   public double getLength() {
      return Math.sqrt(this.deltaX * this.deltaX + this.deltaY * this.deltaY);
   }

   @Override
   public ArrowRenderer[] getArrowRenderers() {
      return new ArrowRenderer[]{new LineArrowRenderer(this)};
   }

   @Override
   public void putAttributes(Map attributes) {
      attributes.put(dUjMkKhTNaSML.IqMdc, "wall");
      attributes.put("x", MathUtil.formatDouble(this.offsetX));
      attributes.put("dx", MathUtil.formatDouble(this.deltaX));
      attributes.put("y", MathUtil.formatDouble(this.offsetY));
      attributes.put("dy", MathUtil.formatDouble(this.deltaY));
      attributes.put("w", MathUtil.formatDouble(this.thickness));
      attributes.put("h", MathUtil.formatDouble(this.height));
      attributes.put("slope", MathUtil.formatDouble(this.slope));
      attributes.put("sizeLocked", this.sizeLocked ? "1" : "");
      attributes.put("positionLocked", this.positionLocked ? "1" : "");
      attributes.put("rotateLocked", this.rotateLocked ? "1" : "");
      attributes.put("note", this.note);
      if (this.hasIgg) {
         attributes.put("igg", "1");
      }

      for(int i = 0; i < this.colors.length; ++i) {
         attributes.put("c" + i, MathUtil.formatColor(this.colors[i]));
      }

   }

   @Override
   public boolean isReady() {
      return false;
   }

   @Override
   public void putChildren(Map children) {
      children.put("doors", this.doors.items());
      if (this.markings != null) {
         children.put("markings", this.markings);
      }

   }

   @Override
   public void moveBy(double distance, Point result) {
      if (distance == 0.0) {
         result.x = this.cornerA.x;
         result.y = this.cornerA.y;
      } else {
         double dx = this.cornerB.x - this.cornerA.x;
         double dy = this.cornerB.y - this.cornerA.y;
         double steps = Math.sqrt(dx * dx + dy * dy) / distance;
         result.x = this.cornerA.x + dx / steps;
         result.y = this.cornerA.y + dy / steps;
      }

   }

   @Override
   public boolean isLocked() {
      return this.sizeLocked;
   }

   @Override
   public boolean isClosedAt(int index) {
      return index != 4 || this.height != this.parent.getLayer().getHeight() || this.slope != 0.0;
   }

   @Override
   public LockState getStatus(int index) {
      return index == 0 && this.sizeLocked ? LockState.LOCKED : LockState.OK;
   }

   @Override
   public double getValue(int index) {
      return index == 0 ? this.getLength() : this.thickness;
   }

   @Override
   public void setMoveLocked(boolean locked) {
      this.positionLocked = locked;
   }

   @Override
   public BoundingBox createEditor(Project project, Level level) {
      this.updateGeometry();
      return this.drawPath;
   }

   @Override
   public void collectPoints(Project project, Level level, ViewTransform transform, DoubleList points) {
      WallEndpoint[] corners = this.endpoints;
      int count = corners.length;

      for(int i = 0; i < count; ++i) {
         WallEndpoint endpoint = corners[i];
         points.add(endpoint.getX());
         points.add(endpoint.getY());
      }

   }

   @Override
   public ConnectorList getChildren() {
      return this.doors;
   }

   /**
    * Fixed coordinate pair used as a drag anchor. The static scratch point is shared by every
    * wall's dragEndpoint calls and holds meaningful values only within one call.
    */
   public static class WallPoint {
      private static final Point scratchPoint = new Point(0.0, 0.0);
      public final double x;
      public final double y;

      private WallPoint(double x, double y) {
         this.x = x;
         this.y = y;
      }
   }

   /**
    * Handle for one corner; it reads its coordinates from the outer wall's corner array at 2*index
    * and, when dragged, writes the outer wall's offset and deltas.
    */
   public final class WallEndpoint extends NullRenderer implements Selectable.PlanListener, Positioned, RayTracer.Vertex {
      private final int index;
      private final int coordIndex;

      private WallEndpoint(int index) {
         this.index = index;
         this.coordIndex = index * 2;
      }

      @Override
      public void moveTo(Object point, double x, double y) {
         this.dragEndpoint((WallPoint)point, x, y);
      }

      @Override
      public boolean canSelect(Selectable plan) {
         return plan == Wall.this;
      }

      /**
       * Returns the partner corner on the same long side (see segmentOrder), which is the anchor
       * that stays put while this corner is dragged.
       */
      public WallPoint getPoint() {
         int opposite = Wall.segmentOrder[this.index] * 2;
         return new WallPoint(Wall.this.endpointCoords[opposite], Wall.this.endpointCoords[opposite + 1]);
      }

      @Override
      public double getX() {
         return Wall.this.endpointCoords[this.coordIndex];
      }

      /**
       * Rebuilds the wall from the dragged corner and its fixed anchor. The axis runs from start
       * to end whichever end is dragged: anchor minus point for corners 0 and 3, point minus
       * anchor for corners 1 and 2. The dragged point is shifted along the perpendicular by half
       * the thickness, with the sign set by which long side the corner is on, and for end corners
       * it is also stepped back along the axis; this gives the new start. Stepping forward along
       * the axis then gives the far end and so the new deltas.
       */
      public void dragEndpoint(WallPoint anchor, double x, double y) {
         // Dropping the corner onto its anchor would give a zero axis, so that case changes
         // nothing.
         boolean unchanged = anchor.x - x == 0.0 && anchor.y - y == 0.0;
         if (unchanged) {
            return;
         }

         int corner = this.index;
         boolean atStart = corner == 0 || corner == 3;
         // The free length is read before the move so the doors can be shifted by its change
         // afterwards.
         double freeLength = Wall.this.getFreeLength();
         double direction = this.index != 0 && this.index != 3 ? -1.0 : 1.0;
         Vector2 axis = new Vector2((anchor.x - x) * direction, (anchor.y - y) * direction);
         Vector2 normal = axis.perpendicular();
         WallPoint.scratchPoint.setXY(x, y);
         WallPoint.scratchPoint.addScaled(normal, -Wall.this.thickness * (this.index <= 1 ? 1 : -1) / 2.0);
         if (direction < 0.0) {
            WallPoint.scratchPoint.addScaled(axis, -axis.length);
         }

         Wall.this.offsetX = WallPoint.scratchPoint.x - Wall.this.parent.getX3();
         Wall.this.offsetY = WallPoint.scratchPoint.y - Wall.this.parent.getY3();
         WallPoint.scratchPoint.addScaled(axis, axis.length);
         Wall.this.deltaX = WallPoint.scratchPoint.x - Wall.this.offsetX - Wall.this.parent.getX3();
         Wall.this.deltaY = WallPoint.scratchPoint.y - Wall.this.offsetY - Wall.this.parent.getY3();
         Wall.this.reset();
         // Keep doors at the same place when the wall's start moves.
         if (atStart) {
            // Example: length 300, first door at 100, start pulled back so the length becomes 350;
            // the free length goes from 200 to 250, and moveDoors(-50) moves the door to 150, the
            // same absolute spot.
            Wall.this.moveDoors(freeLength - Wall.this.getFreeLength());
         }

      }

      @Override
      public double getY() {
         return Wall.this.endpointCoords[this.coordIndex + 1];
      }

      @Override
      public int getIndex() {
         return 1;
      }

      @Override
      public void collectPoints(Project project, Level level, ViewTransform transform, DoubleList points) {
         points.add(Wall.this.endpointCoords[this.coordIndex]);
         points.add(Wall.this.endpointCoords[this.coordIndex + 1]);
      }

      /**
       * Returns the two sides that meet at this corner, side index and the side before it,
       * wrapping so that corner 0 gives sides 0 and 3.
       */
      @Override
      public RayTracer.Barrier[] getBarriers() {
         WallCorner[] sides = Wall.this.corners;
         return new RayTracer.Barrier[]{sides[this.index], sides[this.index > 0 ? this.index - 1 : 3]};
      }
   }

   /**
    * One side of the wall rectangle, from corner startIndex to corner endIndex, read live from the
    * outer corner array; sides 0 and 2 are the long sides and sides 1 and 3 the end caps.
    */
   public final class WallCorner implements RayTracer.Barrier, Overlappable {
      private final int startIndex;
      private final int endIndex;

      private WallCorner(int startIndex, int endIndex) {
         this.startIndex = startIndex;
         this.endIndex = endIndex;
      }

      @Override
      public void collectOverlaps(Collection hits, Collection misses, double x, double y) {
      }

      @Override
      public double getX2() {
         return Wall.this.endpointCoords[this.endIndex * 2];
      }

      @Override
      public double getY1() {
         return Wall.this.endpointCoords[this.startIndex * 2 + 1];
      }

      public Wall getWall() {
         return Wall.this;
      }

      @Override
      public int getKind() {
         return 6;
      }

      @Override
      public Element createElement(Collection selection, boolean multiple, Dimension dimension, Track track, ElementFactory factory) {
         if (multiple) {
            throw new IllegalStateException("Not implemented");
         } else {
            Element element = null;
            if (selection == null || !selection.contains(Wall.this) && !Wall.this.positionLocked) {
               if (!Wall.this.positionLocked) {
                  element = factory.createWallEnd(Wall.this, track);
               }
            } else if (!Wall.this.sizeLocked || this.startIndex != 1 && this.startIndex != 3) {
               element = factory.createWall(Wall.this, Wall.this.deltaX, Wall.this.deltaY, this.startIndex, dimension, track);
            }

            return element;
         }
      }

      @Override
      public double getX1() {
         return Wall.this.endpointCoords[this.startIndex * 2];
      }

      @Override
      public double getY2() {
         return Wall.this.endpointCoords[this.endIndex * 2 + 1];
      }

      @Override
      public boolean isFrontOpen(int side) {
         return true;
      }

      @Override
      public boolean isBackOpen(int side) {
         return side == 1;
      }

      @Override
      public boolean isSolid() {
         return false;
      }
   }
}
