/*
 * Models one wall edge of a room outline. The edge is stored as an offset of its start from the
 * room's origin plus a delta vector to its end, and its live endpoints are read from the start and
 * end joints. Walls are chained through their previous and next neighbours, and moving, splitting
 * or thickening a wall resets the room's caches and moves its doors to match. Doors are kept as
 * distances along the wall from the start joint. The class also reads and writes its attribute
 * map, holds five colours and optional markings, and opens sessions that edit the thickness or
 * drag the wall's ends while honouring locks on the neighbours.
 */
package app.collision;

import app.support.BtOF.bfnpvUhTqxRcs;

import app.action.Action;
import app.util.DoubleList;
import app.dimension.Dimension;
import app.dimension.Sentinel;
import app.dimension.Track;
import app.layer.Overlappable;
import app.diagram.BaseStrokeListener;
import app.diagram.DualEndShape;
import app.diagram.Element;
import app.diagram.ElementFactory;
import app.diagram.RayTracer;
import geom.Slider;
import app.render.MarkerDrawer;
import annotation.ArrowRenderer;
import annotation.BoundingBox;
import annotation.Extent;
import annotation.IconType;
import annotation.LineArrowRenderer;
import annotation.ViewTransform;
import app.tools.EditorTool;
import app.tools.PreferenceStore;
import app.tools.ResizeWallAction;
import app.drawing.GraphicsSurface;
import app.drawing.Resources2;
import app.math.ConnectorList;
import app.math.MathUtil;

import com.google.android.gms.common.internal.uPd.GrQSrpWLMxzMGW;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Most methods read start, end, prevWall and nextWall directly, so setStart, setEnd and
 * setNeighbors (or the single setters) must run before the wall is used.
 */
public final class Wall2 extends XmlNode implements DimensionSettings, Shape, Layer, Painter, Layer2, Selectable.PlanListener, RayTracer.Barrier, Overlappable, Sentinel, EditorFactory {
   /**
    * The neighbour before this wall in the room's chain. isConstrained, openSession and moveTo
    * read it.
    */
   private Wall2 prevWall;
   private Wall2 nextWall;
   public WallJoint start;
   public WallJoint end;
   private boolean locked = false;
   private boolean moveLocked = false;
   private double defaultLength = 250.0D;
   /**
    * Invalidated on every reset so that it is rebuilt from the new geometry.
    */
   public final OffsetCoords handles = new OffsetCoords(this);
   /**
    * The five colours are slots 0 to 4 for getPointIndex, setPoint and getPointName, in this field
    * order. The four offset and side colours are written out only when they differ from their
    * default.
    */
   private int color2 = 16775133;
   private int offset0Color = 14607811;
   private int offset1Color = 14607811;
   private int side0Color = 14607811;
   private int side1Color = 14607811;
   /**
    * Set active after moves, splits and thickness changes. getDrawables shows it only while it has
    * attractions.
    */
   public final AttractionBody handle = new AttractionBody(this);
   private final Room plan;
   /**
    * Each door's position is its distance along the wall from the start joint: split compares it
    * against such a distance, and getFreeLength subtracts it from the length.
    */
   private final ConnectorList doors;
   /**
    * The start point relative to the room origin: getX3 adds the room's getX3 back to get an
    * absolute coordinate.
    */
   private double offsetX;
   private double offsetY;
   /**
    * The vector from the start to the end. isSamePosition, isCloseTo and isBlockedBySides compare
    * these deltas, not positions.
    */
   public double deltaX;
   public double deltaY;
   private double thickness;
   /**
    * Set to true by setOffsets and reset to false by clearPositioned. It is saved as "pos".
    */
   private boolean positioned;
   /**
    * Saved under the "igDim" attribute.
    */
   private boolean dimensioned;
   private String note;
   /**
    * Null until getPaths(true), applyPaths or the copy constructor creates it.
    */
   private List markings;
   /**
    * Ranges merged from the markings by updateRegistry, or null when there are no markings. paint
    * draws these.
    */
   public Collection renderedMarkings;

   /**
    * Turns the given end point into a delta. For example, a start of (10,20) and an end of
    * (110,20) give a delta of (100,0). The start and end joints are not assigned here.
    */
   public Wall2(Room plan, double offsetX, double offsetY, double endX, double endY, double thickness, Bounds bounds) {
      super(bounds.nextId());
      this.plan = plan;
      this.doors = new ConnectorList(plan.getLayer());
      this.offsetX = offsetX;
      this.offsetY = offsetY;
      this.deltaX = endX - offsetX;
      this.deltaY = endY - offsetY;
      this.thickness = thickness;
   }

   /**
    * Only the exact string "1" turns a flag on, so a missing flag reads as false. Missing colours
    * fall back to their defaults, and note stays null when absent.
    */
   public Wall2(Room plan, Map attributes, Bounds bounds) {
      super(XmlNode.parseId(attributes, bounds));
      this.plan = plan;
      this.doors = new ConnectorList(plan.getLayer());
      this.offsetX = MathUtil.parseDouble((String)attributes.get("x"));
      this.offsetY = MathUtil.parseDouble((String)attributes.get("y"));
      this.deltaX = MathUtil.parseDouble((String)attributes.get(bfnpvUhTqxRcs.tsxd));
      this.deltaY = MathUtil.parseDouble((String)attributes.get("dy"));
      this.positioned = "1".equals(attributes.get("pos"));
      this.thickness = MathUtil.parseDouble((String)attributes.get("t"));
      // a missing thickness falls back to the layer's default
      if (this.thickness == 0.0D) {
         this.thickness = plan.getLayer().building.getInteriorSnap();
      }

      this.locked = "1".equals(attributes.get("locked"));
      this.moveLocked = "1".equals(attributes.get("moveLocked"));
      this.color2 = MathUtil.parseColor((String)attributes.get("c"), 16775133);
      this.offset0Color = MathUtil.parseColor((String)attributes.get("of0"), 14607811);
      this.offset1Color = MathUtil.parseColor((String)attributes.get("of1"), 14607811);
      this.side0Color = MathUtil.parseColor((String)attributes.get(GrQSrpWLMxzMGW.qjeMkFPl), 14607811);
      this.side1Color = MathUtil.parseColor((String)attributes.get("os1"), 14607811);
      this.dimensioned = "1".equals(attributes.get("igDim"));
      this.note = (String)attributes.get("note");
   }

   /**
    * Places the copy at the source's joint positions minus the shift. It then copies the flags and
    * colours and clones every door and marking so that they belong to the new wall.
    */
   public Wall2(Wall2 source, double shiftX, double shiftY, Room plan, Bounds bounds) {
      this(plan, source.start.posX - shiftX, source.start.posY - shiftY, source.end.posX - shiftX, source.end.posY - shiftY, source.thickness, bounds);
      this.positioned = source.positioned;
      this.locked = source.locked;
      this.moveLocked = source.moveLocked;
      this.color2 = source.color2;
      this.offset0Color = source.offset0Color;
      this.offset1Color = source.offset1Color;
      this.side0Color = source.side0Color;
      this.side1Color = source.side1Color;
      Iterator iterator = source.doors.items().iterator();

      while(iterator.hasNext()) {
         Connector door = (Connector)iterator.next();
         this.doors.add(new Connector(door, this, bounds), this);
      }

      if(source.markings != null) {
         this.markings = new ArrayList(source.markings.size());
         iterator = source.markings.iterator();

         while(iterator.hasNext()) {
            Path marking = (Path)iterator.next();
            this.markings.add(new Path(marking, this, 0.0D, 0.0D, bounds));
         }

         // Runs only when the source had markings, so a copy without markings keeps
         // renderedMarkings null and stays out of the layer's dependents.
         this.updateRegistry();
      }

      this.dimensioned = source.dimensioned;
      this.note = source.note;
   }

   /**
    * Compares delta vectors. If both neighbours share this wall's delta, the wall is not blocked.
    * If neither does, it is blocked unless the two neighbours share a delta. If only one does, it
    * is blocked unless the other neighbour's delta is near this one's.
    */
   private boolean isBlockedBySides() {
      boolean prevSame = this.isSamePosition(this.prevWall);
      boolean nextSame = this.isSamePosition(this.nextWall);
      if(prevSame && nextSame) {
         return false;
      } else if(!prevSame && !nextSame) {
         return !this.prevWall.isSamePosition(this.nextWall);
      } else {
         return !this.isCloseTo(prevSame?this.nextWall:this.prevWall);
      }
   }

   @Override
   public void setLocked(boolean locked) {
      this.locked = locked;
   }

   public Wall2 getNextWall() {
      return this.nextWall;
   }

   public Wall2 getPrevWall() {
      return this.prevWall;
   }

   @Override
   public double getWidth() {
      return this.end.posX;
   }

   @Override
   public IconType getPointType(int index) {
      return IconType.FULL_PALETTE;
   }

   public Room getPlan() {
      return this.plan;
   }

   @Override
   public double getDepth() {
      return this.start.posY;
   }

   /**
    * Returns this wall first, then the previous and next neighbours.
    */
   public Wall2[] getChain() {
      return new Wall2[]{this, this.prevWall, this.nextWall};
   }

   /**
    * Called after any change to the geometry. It clears the node, the layer, the room's cache and
    * shape, and the handle geometry.
    */
   @Override
   public void reset() {
      super.reset();
      this.plan.getLayer().reset();
      this.plan.resetCache();
      this.plan.resetShape();
      this.handles.invalidate();
   }

   @Override
   public void collectOverlaps(Collection selected, Collection moved, double dx, double dy) {
   }

   // true if the two walls cross each other; walls sharing a joint do not count
   public boolean intersects(Wall2 other) {
      // Joints are compared by identity, so two walls that meet at a shared joint never count as
      // crossing.
      if(this.end == other.start || this.end == other.end || this.start == other.start || this.start == other.end) {
         return false;
      }

      // The cross product of the two direction vectors. Zero means the walls are parallel or
      // collinear, and such walls are reported as not crossing even where they overlap.
      double denominator = (this.end.posX - this.start.posX) * (other.end.posY - other.start.posY) - (this.end.posY - this.start.posY) * (other.end.posX - other.start.posX);
      if(MathUtil.isZero(denominator)) {
         return false;
      }

      double offsetY = this.start.posY - other.start.posY;
      double offsetX = this.start.posX - other.start.posX;
      // The first value is the crossing's fraction along this wall and the second is its fraction
      // along the other wall. The small tolerance lets an end touching the other wall count. For
      // example, this wall from (0,0) to (2,0) and the other from (1,-1) to (1,1) give a
      // denominator of 4 and both values 0.5, so they cross at (1,0).
      double otherParam = (offsetY * (other.end.posX - other.start.posX) - offsetX * (other.end.posY - other.start.posY)) / denominator;
      if(otherParam < -1.0E-7D || otherParam > 1.0000001D) {
         return false;
      }

      double ownParam = (offsetY * (this.end.posX - this.start.posX) - offsetX * (this.end.posY - this.start.posY)) / denominator;
      return !(ownParam < -1.0E-7D) && !(ownParam > 1.0000001D);
   }

   public void clearPositioned() {
      this.positioned = false;
   }

   @Override
   public void moveTo(Object context, double x, double y) {
      // Casts the context to Void, so only a null context passes the cast.
      this.dragTo((Void)context, x, y);
   }

   /**
    * The wall is constrained when it is move-locked, when it is locked and blocked by its sides,
    * or when a locked neighbour's delta differs from its own.
    */
   public boolean isConstrained() {
      return this.isMoveLocked() || this.isLocked() && this.isBlockedBySides() || this.prevWall.isLocked() && !this.isSamePosition(this.prevWall) || this.nextWall.isLocked() && !this.isSamePosition(this.nextWall);
   }

   @Override
   public Point getOrigin() {
      return new Point(this.start.posX, this.start.posY);
   }

   public boolean isDimensioned() {
      return this.dimensioned;
   }

   /**
    * Slot indices follow the same order as getPointIndex. Any index outside 0 to 4 throws.
    */
   @Override
   public void setPoint(int index, int color) {
      switch(index) {
      case 0:
         this.color2 = color;
         break;
      case 1:
         this.offset0Color = color;
         break;
      case 2:
         this.offset1Color = color;
         break;
      case 3:
         this.side0Color = color;
         break;
      case 4:
         this.side1Color = color;
         break;
      default:
         throw new IllegalArgumentException();
      }

   }

   public boolean isSamePosition(Wall2 other) {
      return MathUtil.isSamePoint(this.deltaX, this.deltaY, other.deltaX, other.deltaY);
   }

   @Override
   public EditorTool newPainter(Layer2 layer, int index) {
      return new ResizeWallAction(layer, index);
   }

   /**
    * Like isSamePosition, but it uses MathUtil.isNear on the deltas.
    */
   public boolean isCloseTo(Wall2 other) {
      return MathUtil.isNear(this.deltaX, this.deltaY, other.deltaX, other.deltaY);
   }

   @Override
   public double getX2() {
      return this.end.posX;
   }

   /**
    * True when the stored delta is under 0.0001 on both axes. isDegenerate checks the joint
    * positions instead, with a tolerance of 0.001.
    */
   public boolean computeRanges() {
      return Math.abs(this.deltaX) < 0.0001D && Math.abs(this.deltaY) < 0.0001D;
   }

   boolean isPositioned() {
      return this.positioned;
   }

   @Override
   public boolean isClosed() {
      return this.computeRanges() || this.isDegenerate();
   }

   @Override
   public double getY1() {
      return this.start.posY;
   }

   public boolean isDegenerate() {
      return Math.abs(this.end.posX - this.start.posX) < 0.001D && Math.abs(this.end.posY - this.start.posY) < 0.001D;
   }

   @Override
   public boolean isRotateLocked() {
      return false;
   }

   void setNeighbors(Wall2 prevWall, Wall2 nextWall) {
      this.prevWall = prevWall;
      this.nextWall = nextWall;
   }

   @Override
   public boolean canSelect(Selectable target) {
      return target == this.plan;
   }

   @Override
   public String getNote() {
      return this.note;
   }

   /**
    * Takes an absolute point and stores it relative to the room origin. Every neighbour's handle
    * is activated at the end so that all three walls show the change.
    */
   public void moveTo(double x, double y) {
      this.offsetX = x - this.plan.getX3();
      this.offsetY = y - this.plan.getY3();
      this.reset();
      // Must be read before the joints are recomputed. For example, a free length of 50 before and
      // 70 after gives shiftDoors(-20), which adds 20 to each door position and brings the free
      // length back to 50.
      double freeLength = this.nextWall.getFreeLength();
      this.clearPositioned();
      this.nextWall.clearPositioned();
      this.start.recomputeCenter();
      this.end.recomputeCenter();
      // setOffsets inside getPath marks the wall positioned again, just after clearPositioned
      // reset it.
      this.getPath();
      this.nextWall.getPath();
      // keeps the free length after the next wall's last door unchanged
      this.nextWall.shiftDoors(freeLength - this.nextWall.getFreeLength());
      this.plan.reset();
      this.handle.setActive(true);
      this.prevWall.handle.setActive(true);
      this.nextWall.handle.setActive(true);
   }

   @Override
   public Vector2 getDirection() {
      return new Vector2(this);
   }

   /**
    * Returns null when there are no markings and create is false.
    */
   @Override
   public List getPaths(boolean create) {
      if(create && this.markings == null) {
         this.markings = new ArrayList();
      }

      return this.markings;
   }

   public void dragTo(Void context, double x, double y) {
      this.moveTo(x, y);
   }

   /**
    * Each range's start and end are distances from the start joint, turned into points along the
    * unit direction. For example, on a wall from (0,0) to (200,0), a range from 50 to 80 fills
    * from (50,0) to (80,0).
    */
   @Override
   public void paint(GraphicsSurface surface) {
      double dirX = this.end.posX - this.start.posX;
      double dirY = this.end.posY - this.start.posY;
      double length = Math.sqrt(dirX * dirX + dirY * dirY);
      dirX /= length;
      dirY /= length;
      Iterator iterator = this.renderedMarkings.iterator();

      while(iterator.hasNext()) {
         Path.Range range = (Path.Range)iterator.next();
         // markings are drawn fully opaque
         surface.setAlpha(range.color | 0xff000000);
         double startX = this.start.posX;
         double startY = this.start.posY;
         surface.fillRect(startX + range.start * dirX, startY + range.start * dirY, startX + range.end * dirX, startY + range.end * dirY);
      }

   }

   @Override
   public boolean isVisible() {
      return this.plan.isBalcony();
   }

   /**
    * Subtracts the amount from every door position, so a positive amount moves the doors toward
    * the start joint.
    */
   public void shiftDoors(double amount) {
      Iterator iterator = this.doors.items().iterator();

      while(iterator.hasNext()) {
         Connector door = (Connector)iterator.next();
         door.setPosition(door.getPosition() - amount);
      }

   }

   /**
    * Labels for the five colour slots, using the same indices as getPointIndex. Any other index
    * throws.
    */
   @Override
   public String getPointName(int index) {
      switch(index) {
      case 0:
         return Resources2.strings.getString(2131887144);
      case 1:
         return Resources2.strings.getString(2131887145);
      case 2:
         return Resources2.strings.getString(2131887146);
      case 3:
         return Resources2.strings.getString(2131887148);
      case 4:
         return Resources2.strings.getString(2131887147);
      default:
         throw new IllegalArgumentException();
      }
   }

   /**
    * Moves one end to (x,y) and keeps the other end fixed. For example, with the start at (0,0)
    * and the end at (100,0), calling placeAt(100,50,false) sets the delta to (100,50), and the
    * offset still points to (0,0) relative to the room.
    */
   void placeAt(double x, double y, boolean atStart) {
      if(atStart) {
         this.deltaX = this.end.posX - x;
         this.deltaY = this.end.posY - y;
         this.offsetX = x - this.plan.getX3();
         this.offsetY = y - this.plan.getY3();
      } else {
         this.deltaX = x - this.start.posX;
         this.deltaY = y - this.start.posY;
         this.offsetX = x - this.deltaX - this.plan.getX3();
         this.offsetY = y - this.deltaY - this.plan.getY3();
      }

      this.reset();
      this.handle.setActive(true);
   }

   @Override
   public int getSlotCount() {
      return 0;
   }

   /**
    * Returns whether the flag actually changed.
    */
   public boolean setDimensioned(boolean dimensioned) {
      boolean changed = this.dimensioned != dimensioned;
      this.dimensioned = dimensioned;
      return changed;
   }

   /**
    * A lighter version of reset that touches only the room's cache and shape.
    */
   @Override
   public void refresh() {
      this.plan.resetCache();
      this.plan.resetShape();
   }

   public void setNextWall(Wall2 nextWall) {
      this.nextWall = nextWall;
   }

   @Override
   public int getKind() {
      return 5;
   }

   @Override
   public boolean isMoveLocked() {
      return this.moveLocked;
   }

   @Override
   public boolean isScaled() {
      return false;
   }

   public void setNote(String note) {
      this.note = note;
   }

   void setStart(WallJoint start) {
      this.start = start;
   }

   void setEnd(WallJoint end) {
      this.end = end;
   }

   @Override
   public double getMinX() {
      return this.end.posY;
   }

   /**
    * Mode 1 returns a listener that edits the thickness. Any other mode opens a drag session whose
    * free ends and anchor are chosen from the neighbours' locks and deltas.
    */
   @Override
   public Layer2.Handle openSession(final Project project, final PreferenceStore preferences, int mode) {
      if(mode == 1) {
         return new BaseStrokeListener(mode) {
            @Override
            protected void onValue(double value, Level level) {
               Wall2.this.setThickness(value);
               // The box is grown by the new thickness. Only rooms whose outline touches it within
               // a margin of 1 are reset, and within those rooms only the walls whose own boxes
               // touch it have their doors reset.
               BoundingBox segment = Wall2.this.toSegment(project);
               Iterator roomIterator = Wall2.this.plan.getLayer().rooms.iterator();

               while(roomIterator.hasNext()) {
                  Room room = (Room)roomIterator.next();
                  if(room.getOutlineArea().intersectsWithMargin(segment, 1.0D)) {
                     room.resetCache();
                     Iterator wallIterator = room.edges.iterator();

                     while(wallIterator.hasNext()) {
                        Wall2 wall = (Wall2)wallIterator.next();
                        if(segment.intersectsWithMargin(wall.toSegment(project), 1.0D)) {
                           XmlNode.resetAll(wall.doors.items());
                        }
                     }
                  }
               }

               // Only values below 60 are stored as the preference.
               if(value < 60.0D) {
                  preferences.putFloat("exteriorWallThickness", (float)value);
               }

            }
         };
      } else {
         // An end is linked when its neighbour is constrained or shares this wall's delta. The
         // matching free flag is 0 only when that end is linked and its joint is joinable.
         boolean startLinked = this.prevWall.isConstrained() || MathUtil.isSamePoint(this.prevWall.deltaX, this.prevWall.deltaY, this.deltaX, this.deltaY);
         int startFree = !startLinked || !this.start.isJoinable()?1:0;
         boolean endLinked = this.nextWall.isConstrained() || MathUtil.isSamePoint(this.nextWall.deltaX, this.nextWall.deltaY, this.deltaX, this.deltaY);
         int endFree = !endLinked || !this.end.isJoinable()?1:0;
         int anchor = 0;
         // The anchor stays 0 unless both ends are free. If exactly one end is loose, 1 picks a
         // loose start and 2 a loose end. If neither is loose, the linked side wins. For example,
         // an unlinked start whose previous wall has no attractions, with a linked end, gives 1.
         if(startFree != 0 && endFree != 0) {
            boolean bothLinked = startLinked && endLinked;
            boolean startLoose = (bothLinked || !startLinked) && !this.prevWall.handle.hasAttractions();
            boolean endLoose = (bothLinked || !endLinked) && !this.nextWall.handle.hasAttractions();
            if(startLoose && !endLoose) {
               anchor = 1;
            } else if(!startLoose && endLoose) {
               anchor = 2;
            } else if(!startLoose && !endLoose) {
               if(startLinked && !endLinked) {
                  anchor = 1;
               } else if(!startLinked && endLinked) {
                  anchor = 2;
               }
            }
         }

         ElementFactory factory = ElementFactory.factory;
         // Each element is null when its end is not free. A linked end gets a frame, of this wall
         // for the start and of the next wall for the end. An unlinked end gets the neighbour's
         // wall element.
         Element startElement = startFree == 0?null:(startLinked?factory.createFrame(this):factory.createWallElement(this.prevWall, null, null));
         Element endElement = endFree == 0?null:(endLinked?factory.createFrame(this.nextWall):factory.createWallElement(this.nextWall, null, null));
         return new Wall2.WallDragger(project, startElement, startLinked, endElement, endLinked, anchor, preferences);
      }
   }

   /**
    * Any call marks the wall as positioned.
    */
   public void setOffsets(double offsetX, double offsetY) {
      this.positioned = true;
      this.offsetX = offsetX;
      this.offsetY = offsetY;
   }

   @Override
   public double getThickness() {
      return this.thickness;
   }

   public void setPrevWall(Wall2 prevWall) {
      this.prevWall = prevWall;
   }

   @Override
   public double getAngle() {
      return this.start.posX;
   }

   /**
    * The value is clamped first. An unchanged value does nothing, while a changed one resets the
    * wall, the room and every door and activates the handle.
    */
   public void setThickness(double thickness) {
      thickness = Project.clampThickness(thickness);
      boolean changed = thickness != this.thickness;
      this.thickness = thickness;
      if(changed) {
         this.reset();
         this.plan.reset();
         XmlNode.resetAll(this.doors.items());
         this.handle.setActive(true);
      }

   }

   /**
    * Without an update, renderedMarkings and the layer's dependents still reflect the old list
    * until updateRegistry runs.
    */
   @Override
   public void applyPaths(List paths, boolean update) {
      this.markings = paths;
      if(update) {
         this.updateRegistry();
      }

   }

   /**
    * Takes an absolute x and stores it relative to the room origin.
    */
   public void setOffsetX(double x) {
      this.offsetX = x - this.plan.getX3();
   }

   @Override
   public double getX3() {
      return this.plan.getX3() + this.offsetX;
   }

   @Override
   public void setRotateLocked(boolean onlyWalls) {
   }

   public void setOffsetY(double y) {
      this.offsetY = y - this.plan.getY3();
   }

   /**
    * The point is absolute, and its array is changed in place to room-relative coordinates. For
    * example, splitting a wall from (0,0) to (300,0) at (100,0) leaves this wall ending at (100,0)
    * and adds a new wall from (100,0) to (300,0). A door at 150 moves to the new wall at position
    * 50, and a door at 40 stays.
    */
   public void split(double[] point, Project project) {
      this.setOffsets(this.start.posX - this.plan.getX3(), this.start.posY - this.plan.getY3());
      point[0] -= this.plan.getX3();
      point[1] -= this.plan.getY3();
      // The new wall's end is taken from this wall's delta before that delta is shortened below.
      Wall2 newWall = new Wall2(this.plan, point[0], point[1], this.offsetX + this.deltaX, this.offsetY + this.deltaY, this.thickness, Bounds.DEFAULT);
      newWall.setOffsets(point[0], point[1]);
      newWall.color2 = this.color2;
      newWall.offset0Color = this.offset0Color;
      newWall.offset1Color = this.offset1Color;
      newWall.side0Color = this.side0Color;
      newWall.side1Color = this.side1Color;
      // Inserts the new wall directly after this one so that the chain order stays intact.
      this.plan.edges.add(this.plan.edges.indexOf(this) + 1, newWall);
      this.setLocked(false);
      this.deltaX = point[0] - this.offsetX;
      this.deltaY = point[1] - this.offsetY;
      this.plan.updateCorners();
      this.plan.reset();
      this.handle.setActive(false);
      if(!this.doors.isEmpty()) {
         // doors beyond the split point move to the new wall
         double splitPosition = MathUtil.length(point[0] + this.plan.getX3() - this.start.posX, point[1] + this.plan.getY3() - this.start.posY);
         // Iterates over a copy because doors.move takes doors out of this list during the loop.
         Iterator iterator = (new ArrayList(this.doors.items())).iterator();

         while(iterator.hasNext()) {
            Connector door = (Connector)iterator.next();
            door.reset();
            if(door.getPosition() >= splitPosition) {
               door.setPosition(door.getPosition() - splitPosition);
               this.doors.move(door, newWall, true);
            }
         }
      }

   }

   @Override
   public double getY3() {
      return this.plan.getY3() + this.offsetY;
   }

   /**
    * Returns null when the projection fails. Otherwise it attaches the nearer joint, chosen by the
    * fraction w. For example, w = 0.7 picks the end joint.
    */
   @Override
   public Point snapTo(Point point, boolean clamp) {
      Point projected = MathUtil.projectPoint(point.x, point.y, this.start.posX, this.start.posY, this.end.posX, this.end.posY, clamp);
      if(projected == null) {
         return null;
      } else {
         projected.children = new WallJoint[]{projected.w > 0.5D?this.end:this.start};
         return projected;
      }
   }

   /**
    * The wall stays in the layer's dependents only while its merged ranges are non-empty.
    */
   void updateRegistry() {
      if(this.markings != null && !this.markings.isEmpty()) {
         this.renderedMarkings = Path.mergeRanges(this.markings);
         if(this.renderedMarkings.isEmpty()) {
            this.plan.getLayer().dependents.remove(this);
         } else {
            this.plan.getLayer().dependents.add(this);
         }
      } else {
         this.renderedMarkings = null;
         this.plan.getLayer().dependents.remove(this);
      }

   }

   /**
    * Adds at most four markers: the attraction handle, a move marker unless the wall is
    * move-locked, and one marker for each joint that is not joinable.
    */
   @Override
   public List getDrawables(Project project, Level level, double scale) {
      ArrayList handles = new ArrayList(4);
      if(this.handle.hasAttractions()) {
         handles.add(this.handle);
      }

      if(!this.moveLocked) {
         handles.add(new MarkerDrawer(this));
      }

      if(!this.start.isJoinable()) {
         handles.add(new MarkerDrawer(this.start));
      }

      if(!this.end.isJoinable()) {
         handles.add(new MarkerDrawer(this.end));
      }

      return handles;
   }

   @Override
   public boolean isSelected(int index) {
      return false;
   }

   @Override
   public int getPointCount() {
      return 5;
   }

   @Override
   public Project.LayoutMode getItem(int index) {
      return null;
   }

   @Override
   public int getPointIndex(int index) {
      switch(index) {
      case 0:
         return this.color2;
      case 1:
         return this.offset0Color;
      case 2:
         return this.offset1Color;
      case 3:
         return this.side0Color;
      case 4:
         return this.side1Color;
      default:
         throw new IllegalArgumentException();
      }
   }

   /**
    * A balcony room gives 1 and any other room gives 2.
    */
   @Override
   public int getCount() {
      return this.plan.isBalcony()?1:2;
   }

   @Override
   public double getHeight() {
      return this.plan.getHeight();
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
      return MathUtil.length(this.end.posX - this.start.posX, this.end.posY - this.start.posY);
   }

   @Override
   public ArrowRenderer[] getArrowRenderers() {
      return new ArrowRenderer[]{new LineArrowRenderer(this)};
   }

   /**
    * The x and y values come from the start joint relative to the room, not from the offset
    * fields. A false flag is written as an empty string, and colours at their default are omitted,
    * so reading them back restores the default.
    */
   @Override
   public void putAttributes(Map attributes) {
      attributes.put("name", "edge");
      attributes.put("x", MathUtil.formatRounded(this.start.posX - this.plan.getX3(), true, 1.0E10D));
      attributes.put("y", MathUtil.formatRounded(this.start.posY - this.plan.getY3(), true, 1.0E10D));
      attributes.put("dx", MathUtil.formatRounded(this.deltaX, true, 1.0E10D));
      attributes.put("dy", MathUtil.formatRounded(this.deltaY, true, 1.0E10D));
      attributes.put("pos", this.positioned?"1":"");
      attributes.put("t", MathUtil.formatDouble(this.thickness));
      attributes.put("locked", this.locked?"1":"");
      attributes.put("moveLocked", this.moveLocked?"1":"");
      attributes.put(bfnpvUhTqxRcs.KdxyZRXCDpaPA, MathUtil.formatColor(this.color2));
      if(this.offset0Color != 14607811) {
         attributes.put("of0", MathUtil.formatColor(this.offset0Color));
      }

      if(this.offset1Color != 14607811) {
         attributes.put("of1", MathUtil.formatColor(this.offset1Color));
      }

      if(this.side0Color != 14607811) {
         attributes.put("os0", MathUtil.formatColor(this.side0Color));
      }

      if(this.side1Color != 14607811) {
         attributes.put("os1", MathUtil.formatColor(this.side1Color));
      }

      attributes.put("igDim", this.dimensioned?"1":"");
      attributes.put("note", this.note);
   }

   @Override
   public boolean isReady() {
      return false;
   }

   /**
    * Markings are added only when the list exists.
    */
   @Override
   public void putChildren(Map children) {
      children.put("doors", this.doors.items());
      if(this.markings != null) {
         children.put("markings", this.markings);
      }

   }

   @Override
   public Action getState() {
      return null;
   }

   /**
    * Finds the point the given distance from the start along the delta. For example, a delta of
    * (300,400) has length 500, so a distance of 100 gives a scale of 5 and a target of the start
    * plus (60,80).
    */
   @Override
   public void moveBy(double distance, Point target) {
      double scale = Math.sqrt(this.deltaX * this.deltaX + this.deltaY * this.deltaY) / distance;
      target.x = this.start.posX + this.deltaX / scale;
      target.y = this.start.posY + this.deltaY / scale;
   }

   @Override
   public boolean isLocked() {
      return this.locked;
   }

   @Override
   public boolean isClosedAt(int index) {
      return true;
   }

   /**
    * An unconstrained wall drags itself. A constrained one yields null for a single selection or a
    * move-locked room. Otherwise it drags the whole room, unless the room is already in the
    * selection.
    */
   @Override
   public Element createElement(Collection selection, boolean single, Dimension dimension, Track track, ElementFactory factory) {
      if(!this.isConstrained()) {
         return factory.createWallElement(this, dimension, track);
      } else if(single) {
         return null;
      } else if(this.plan.isMoveLocked()) {
         return null;
      } else {
         return selection != null && selection.contains(this.plan)?null:factory.createRoom(this.plan, track);
      }
   }

   /**
    * Only index 0 reports locks. LOCKED_OTHER means both neighbours are constrained and both
    * joints are joinable.
    */
   @Override
   public Layer2.LockState getStatus(int index) {
      if(index == 0) {
         if(this.locked) {
            return Layer2.LockState.LOCKED;
         }

         if(this.prevWall.isConstrained() && this.nextWall.isConstrained() && this.start.isJoinable() && this.end.isJoinable()) {
            return Layer2.LockState.LOCKED_OTHER;
         }
      }

      return Layer2.LockState.OK;
   }

   /**
    * Index 0 gives the length and any other index gives the thickness.
    */
   @Override
   public double getValue(int index) {
      return index == 0?this.getLength():this.thickness;
   }

   @Override
   public void setMoveLocked(boolean moveLocked) {
      this.moveLocked = moveLocked;
   }

   @Override
   public double getX1() {
      return this.start.posX;
   }

   @Override
   public double getY2() {
      return this.end.posY;
   }

   /**
    * Bounds only the two joints, unlike toSegment, which also grows the box by the thickness.
    */
   @Override
   public BoundingBox createEditor(Project project, Level level) {
      BoundingBox box = new BoundingBox();
      box.include(this.start.posX, this.start.posY);
      box.include(this.end.posX, this.end.posY);
      return box;
   }

   /**
    * Takes the offsets from the current start joint, which also marks the wall as positioned.
    */
   void getPath() {
      this.setOffsets(this.start.posX - this.plan.getX3(), this.start.posY - this.plan.getY3());
   }

   /**
    * Bit 1 of the flags opens the front and bit 2 opens the back.
    */
   @Override
   public final boolean isFrontOpen(int flags) {
      return (flags & 1) > 0;
   }

   @Override
   public final boolean isBackOpen(int flags) {
      return (flags & 2) > 0;
   }

   /**
    * The point of the wall nearest to (x, y), kept strictly inside the wall (between 1 % and 99 %
    * of its length); it follows the wall when the wall moves.
    */
   public Extent pointAt(double x, double y) {
      return new WallPoint(x, y);
   }

   /**
    * Returns 0 when there are no doors. Otherwise it is the length left past the position of the
    * door that doors.last() returns.
    */
   public double getFreeLength() {
      return this.doors.isEmpty()?0.0D:this.getLength() - this.doors.last().getPosition();
   }

   @Override
   public boolean isSolid() {
      return false;
   }

   /**
    * Appends the start x and y, then the end x and y.
    */
   @Override
   public void collectPoints(Project project, Level level, ViewTransform transform, DoubleList points) {
      points.add(this.start.posX);
      points.add(this.start.posY);
      points.add(this.end.posX);
      points.add(this.end.posY);
   }

   public Extent createPoint(Point point) {
      return new Wall2.WallPoint(point.x, point.y);
   }

   @Override
   public ConnectorList getChildren() {
      return this.doors;
   }

   /**
    * An axis-aligned box around both joints, grown by the thickness. The thickness editor uses it
    * to find the rooms and walls it touches.
    */
   public BoundingBox toSegment(Project project) {
      BoundingBox box = new BoundingBox();
      box.include(this.start.posX, this.start.posY);
      box.include(this.end.posX, this.end.posY);
      box.expand(this.thickness);
      return box;
   }

   /**
    * Each update takes a snapshot of the room's points first. On draw the snapshot is applied to
    * the wall layer and then cleared, so each snapshot is applied at most once.
    */
   private final class WallDragger extends DualEndShape {
      private final boolean startLinked;
      private final boolean endLinked;
      private double[] savedPoints;
      private Point scratchPoint = new Point(0.0D, 0.0D);

      private WallDragger(Project project, Element startElement, boolean startLinked, Element endElement, boolean endLinked, int anchor, PreferenceStore preferences) {
         super(new Element.ChangeLog(), project, startElement, endElement, Wall2.this.start.posX, Wall2.this.start.posY, Wall2.this.end.posX, Wall2.this.end.posY, anchor, preferences);
         this.startLinked = startLinked;
         this.endLinked = endLinked;
      }

      @Override
      public double getLength() {
         return Wall2.this.getLength();
      }

      @Override
      protected void drawShape(Level level) {
         if(this.savedPoints != null) {
            level.wallLayer.applyMove(Wall2.this.plan, this.savedPoints);
         }

         this.savedPoints = null;
      }

      /**
       * For a linked end whose neighbour is locked, the point comes from Slider using the
       * neighbour's far joint, this wall's opposite joint, the neighbour's length and the
       * requested length. Every other end uses the default computation.
       */
      @Override
      protected void computePoint(boolean atStart, double length, double x, double y, double[] result) {
         // a locked neighbouring wall makes the shared joint slide along it
         if(atStart && this.startLinked && Wall2.this.prevWall.isLocked()) {
            Slider.slide(Wall2.this.prevWall.start.posX, Wall2.this.prevWall.start.posY, Wall2.this.end.posX, Wall2.this.end.posY, Wall2.this.prevWall.getLength(), length).computeInto(this.scratchPoint, x, y);
            result[0] = this.scratchPoint.x;
            result[1] = this.scratchPoint.y;
         } else if(!atStart && this.endLinked && Wall2.this.nextWall.isLocked()) {
            Slider.slide(Wall2.this.nextWall.end.posX, Wall2.this.nextWall.end.posY, Wall2.this.start.posX, Wall2.this.start.posY, Wall2.this.nextWall.getLength(), length).computeInto(this.scratchPoint, x, y);
            result[0] = this.scratchPoint.x;
            result[1] = this.scratchPoint.y;
         } else {
            super.computePoint(atStart, length, x, y, result);
         }

      }

      @Override
      protected void beforeUpdate() {
         // Called before each update so that drawShape has a snapshot to apply.
         this.savedPoints = PointUtil.toPoint(Wall2.this.plan);
      }
   }

   /**
    * Keeps only the anchor and reprojects it onto the wall on every getBounds call, so the result
    * follows the wall as it moves.
    */
   private class WallPoint extends Extent {
      private final double anchorX;
      private final double anchorY;
      private final Point scratchPoint;

      private WallPoint(double anchorX, double anchorY) {
         this.scratchPoint = new Point(0.0D, 0.0D);
         this.anchorX = anchorX;
         this.anchorY = anchorY;
      }

      @Override
      public double[] getBounds() {
         MathUtil.projectOntoSegment(this.anchorX, this.anchorY, Wall2.this.start.posX, Wall2.this.start.posY, Wall2.this.end.posX, Wall2.this.end.posY, false, this.scratchPoint);
         double ratio = this.scratchPoint.w;
         // keep the point strictly inside the wall
         if(ratio < 0.01D) {
            ratio = 0.01D;
         }

         if(ratio > 0.99D) {
            ratio = 0.99D;
         }

         // Interpolates between the joints at the clamped fraction. For example, on a wall from
         // (0,0) to (100,0), an anchor at (-20,5) clamps to 0.01 and gives (1,0).
         this.bounds[0] = Wall2.this.end.posX * ratio + Wall2.this.start.posX * (1.0D - ratio);
         this.bounds[1] = Wall2.this.end.posY * ratio + Wall2.this.start.posY * (1.0D - ratio);
         return this.bounds;
      }
   }
}
