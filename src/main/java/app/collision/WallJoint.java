/*
 * Models the corner where one Wall2 ends and the next begins. The constructor ties both walls to
 * the joint and puts it where their lines cross, and moveTo drags the corner by placing both walls
 * and recomputing. Joints form a chain through setNeighbors, and the angle queries, wall
 * splitting, merging in applyMove and the lock walk in getStatus all read those neighbours, so
 * setNeighbors must run before any of them. Many of the editing and layer interface methods here
 * return fixed values or do nothing; a joint is edited with a RotateTool2, drawn with a
 * MarkerDrawer, and offers its two walls as ray-tracing barriers.
 */
package app.collision;

import annotation.ArrowRenderer;
import annotation.IconType;
import annotation.ViewTransform;
import app.action.Action;
import app.diagram.Element;
import app.diagram.ElementFactory;
import app.diagram.RayTracer;
import app.dimension.Dimension;
import app.dimension.Track;
import app.math.MathUtil;
import app.layer.Overlappable;
import app.render.MarkerDrawer;
import app.tools.EditorTool;
import app.tools.PreferenceStore;
import app.tools.RotateTool2;
import app.util.DoubleList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/** Joint between two connected walls. Its position is the intersection of the lines of both walls. */
public final class WallJoint extends XmlNode implements Selectable.PlanListener, Positioned, RayTracer.Vertex, Overlappable, Layer2 {
   /**
    * Source of the negative ids of joints.
    */
   private static int idCounter = 1;
   /**
    * World coordinates of the corner, written only by recomputeCenter.
    */
   public double posX;
   public double posY;
   /** Reference to neighbouring control point. */
   private WallJoint prevJoint;
   /**
    * Following joint in the chain; like prevJoint it stays null until setNeighbors runs.
    */
   private WallJoint nextJoint;
   /**
    * Incoming wall, whose end is this joint; end is the outgoing wall, whose start is this joint.
    */
   public final Wall2 start;
   public final Wall2 end;
   /**
    * Room that owns the corner; it is reset after each recompute of the position.
    */
   private final Room level;

   /**
    * Constructor for a corner
    */
   public WallJoint(final Room l, final Wall2 start, final Wall2 end) {
      // Ids are the shared counter negated, so joints get -1, -2 and so on, and XmlNode, which
      // writes only positive ids, never writes an id for them.
      super(-(idCounter++));
      level = l;
      this.start = start;
      this.end = end;
      // Both walls are linked to this joint before the position is computed from their lines.
      start.setEnd(this);
      end.setStart(this);
      recomputeCenter();
   }

   /** Difference of the angles of the legs (tp1 - tp2) and (tp3 - tp2), shifted into the positive range by 2*PI. */
   public static double angleBetween(final double tp1X, final double tp1Y, final double tp2X, final double tp2Y, final double tp3X, final double tp3Y) {
      // A negative difference has 2*PI added, so -PI/2 becomes 3*PI/2; zero or positive
      // differences are returned unchanged.
      final double D = MathUtil.angleOf(tp1X - tp2X, tp1Y - tp2Y) - MathUtil.angleOf(tp3X - tp2X, tp3Y - tp2Y);
      return D < 0 ? D + 6.283185307179586 : D;
   }

   // --------------------- Getters / Setters ---------------------
   public Room getLevel() {
      return level;
   }

   public Wall2[] getEnds() {
      // A new two-element array each call, incoming wall first and outgoing wall second.
      return new Wall2[]{start, end};
   }

   @Override
   public IconType getPointType(final int typeIndex) {
      return IconType.NONE;
   }

   /**
    * Tells whether the corner can move.
    *
    * @return With a locked wall, true if one of the walls is free; otherwise true if both walls are free and not at the same position.
    */
   public boolean isJoinable() {
      // If either wall is locked, the result is whether at least one wall is move-locked;
      // otherwise both walls must be move-locked and not at the same position.
      return start.isLocked() || end.isLocked() ? start.isMoveLocked() || end.isMoveLocked() : start.isMoveLocked() && end.isMoveLocked() && !start.isSamePosition(end);
   }

   /**
    * Modifies joint position and length/angles of walls accordingly.
    */
   public void moveTo(final double newPosX, final double newPosY) {
      // The positioned flags are cleared before placing, so recomputeCenter below takes the
      // line-crossing branch unless placeAt marks the outgoing wall positioned again.
      start.clearPositioned();
      end.clearPositioned();
      start.placeAt(newPosX, newPosY, false);
      end.placeAt(newPosX, newPosY, true);
      // The outgoing wall's free length is read before the recompute so that its change can be
      // passed to shiftDoors.
      final double oldFreeLength = end.getFreeLength();
      recomputeCenter();
      start.getPath();
      end.getPath();
      // Doors on the outgoing wall move by how much its free length shrank: 300 before and 280
      // after moves them by 20.
      end.shiftDoors(oldFreeLength - end.getFreeLength());
      level.reset();
   }

   @Override
   public void collectOverlaps(final Collection poiList, final Collection result, final double worldX, final double worldY) {
      // A single point of interest yields nothing.
      if (poiList.size() == 1) return;

      // The pair of walls is reported when the point matches a locked wall's delta, or misses a
      // constrained wall's delta; the same test then runs on the outgoing wall.
      if (MathUtil.isSamePoint(worldX, worldY, start.deltaX, start.deltaY) && start.isLocked() || !MathUtil.isSamePoint(worldX, worldY, start.deltaX, start.deltaY) && start.isConstrained()) {
         result.add(start);
         result.add(end);
      } else if (MathUtil.isSamePoint(worldX, worldY, end.deltaX, end.deltaY) && end.isLocked() || !MathUtil.isSamePoint(worldX, worldY, end.deltaX, end.deltaY) && end.isConstrained()) {
         result.add(start);
         result.add(end);
      } else if (Math.abs(getAngle()) >= 0.87) {
         result.add(start);
         result.add(end);
      } else result.add(this);
   }

   public void dragTo(final Void paramRA, final double newX, final double newY) {
      moveTo(newX, newY);
   }

   /** Inserts a new wall at this corner, perpendicular to the given wall, when the walls at this corner are nearly collinear. */
   public void splitWall(final Wall2 select) {
      // The selected wall's delta turned a quarter turn, (dx,dy) to (dy,-dx), gives the new wall's
      // direction: (10,0) becomes (0,-10).
      final double x2m = select.deltaY;
      final double y2m = -select.deltaX;

      // Splits only corners with a cosine magnitude of at least 0.87 whose two walls are both
      // non-degenerate.
      if (Math.abs(getAngle()) < 0.87) return;
      if (start.isDegenerate()) return;
      if (end.isDegenerate()) return;
      final Room plan = start.getPlan();
      // Ends are made relative to the room origin (X3/Y3), and the new wall takes the incoming
      // wall's thickness.
      final Wall2 newWall = new Wall2(plan, posX - plan.getX3(), posY - plan.getY3(), posX + x2m - plan.getX3(), posY + y2m - plan.getY3(), start.getThickness(), Bounds.DEFAULT);
      // Copies the selected wall's point settings index by index.
      for (int i = 0; i < select.getPointCount(); i++) newWall.setPoint(i, select.getPointIndex(i));

      final List<Wall2> walls = plan.edges;
      // The new wall goes right after the incoming wall in the edge list, and then the room's
      // corners are updated.
      walls.add(walls.indexOf(start) + 1, newWall);
      plan.updateCorners();
   }

   @Override
   public void moveTo(final Object dragState, final double worldX, final double worldY) {
      // The cast succeeds only for a null drag state, since Void has no instances.
      dragTo((Void) dragState, worldX, worldY);
   }

   /**
    * Recomputes the new position, without updating the ends.
    *
    */
   public void recomputeCenter() {
      // A positioned outgoing wall fixes the corner at that wall's X3/Y3.
      if (end.isPositioned()) {
         posX = end.getX3();
         posY = end.getY3();
      } else {
         // Cross product of the two wall directions; zero means parallel lines, where the corner
         // falls back to the outgoing wall's X3/Y3 and returns without resetting the room.
         final double denA = start.deltaX * end.deltaY - start.deltaY * end.deltaX;
         if (MathUtil.isZero(denA)) {
            posX = end.getX3();
            posY = end.getY3();
            return;
         }
         // s is how far along the incoming wall the two lines cross: start (0,0) with delta (1,0)
         // and end (5,3) with delta (0,1) give denA 1 and s = ((0-3)*0 - (0-5)*1)/1 = 5, so the
         // corner is (5,0).
         final double s = (((start.getY3() - end.getY3()) * end.deltaX - (start.getX3() - end.getX3()) * end.deltaY) / denA);
         posX = (start.getX3() + s * start.deltaX);
         posY = (start.getY3() + s * start.deltaY);
      }
      level.reset();
   }

   @Override
   public void setPoint(final int index, final int value) {
   }

   @Override
   public EditorTool newPainter(final Layer2 layer, final int screenX) {
      // Editing a joint always goes through a rotate tool bound to it.
      return new RotateTool2(this);
   }

   @Override
   public boolean canSelect(final Selectable candidate) {
      // Only the two walls and the owning room are accepted as candidates.
      return candidate == start || candidate == end || candidate == level;
   }

   @Override
   public String getPointName(final int index) {
      return null;
   }

   @Override
   public int getSlotCount() {
      return 0;
   }

   @Override
   public int getPointCount() {
      return 0;
   }

   @Override
   public Layer2.Handle openSession(final Project arg0, final PreferenceStore arg1, final int arg2) {
      return null;
   }

   @Override
   public double getX() {
      return posX;
   }

   @Override
   public double getY() {
      return posY;
   }

   @Override
   public List getDrawables(final Project data, final Level layer, final double scaleBase) {
      final List result = new ArrayList<>(1);
      // A single drawable, a marker for this joint.
      result.add(new MarkerDrawer(this));
      return result;
   }

   @Override
   public boolean isSelected(final int handleId) {
      return false;
   }

   @Override
   public int getCount() {
      return 1;
   }

   @Override
   public int getIndex() {
      return 1;
   }

   @Override
   public Project.LayoutMode getItem(final int index) {
      return Project.LayoutMode.ANGLE;
   }

   @Override
   public int getPointIndex(final int arg0) {
      return 0;
   }

   @Override
   public Dimension[] getPrimitives(final Project docData, final Level viewLayer) {
      return null;
   }

   @Override
   public void apply(final Level layer, final Selectable.ActionType type) {
   }

   @Override
   public ArrowRenderer[] getArrowRenderers() {
      return null;
   }

   @Override
   public Layer2.LockState getStatus(final int index) {
      // Walks backward and forward from the corner at most once per room corner, so an all-closed
      // ring stops.
      final int loopCount = start.getPlan().corners.size();
      Wall2 prevWall = start;
      Wall2 nextWall = end;

      for (int i = loopCount; i-- > 0; ) {
         // Backward side: a closed wall hands the walk to the previous wall, an open wall ends
         // this side when its start joint is joinable, and otherwise OK is returned at once; the
         // forward side mirrors this with the next wall and the end joint.
         if (prevWall != null)
            if (prevWall.isClosed()) prevWall = prevWall.getPrevWall();
            else if (prevWall.start.isJoinable()) prevWall = null;
            else return Layer2.LockState.OK;

         if (nextWall != null)
            if (nextWall.isClosed()) nextWall = nextWall.getNextWall();
            else if (nextWall.end.isJoinable()) nextWall = null;
            else return Layer2.LockState.OK;
      }
      // LOCKED comes only when both sides ended at joinable joints or the corner count ran out.
      return Layer2.LockState.LOCKED;
   }

   @Override
   public double getValue(final int index) {
      // Reports the sweep angle in degrees for any index.
      return Math.toDegrees(getSweepAngle());
   }

   @Override
   public void putAttributes(final Map out) {
   }

   @Override
   public void putChildren(final Map out) {
   }

   @Override
   public boolean isReady() {
      return false;
   }

   @Override
   public Action getState() {
      return Action.forJoint(this, 0.0);
   }

   @Override
   public Element createElement(final Collection selection, final boolean append, final Dimension dimension, final Track track, final ElementFactory factory) {
      // A joinable corner yields a room element, unless the room is move-locked or already
      // selected.
      if (isJoinable()) {
         final Room plan = start.getPlan();
         if (plan.isMoveLocked()) return null;
         if (selection != null && selection.contains(plan)) return null;
         return factory.createRoom(plan, track);
      }
      if (selection != null) {
         // Every selected item must be a Overlappable, or the cast fails.
         for (final Overlappable item : (Collection<Overlappable>) selection) {
            if (item instanceof WallJoint) {
               final WallJoint joint = (WallJoint) item;
               // A selected neighbour joint vetoes when the wall between them is locked.
               if (joint == prevJoint && start.isLocked()) return null;
               if (joint == nextJoint && end.isLocked()) return null;
               continue;
            }
            if (item instanceof Wall2) {
               // The dimension's direction at index 3 is compared with a selected neighbouring
               // wall's delta; a locked wall with the same direction vetoes.
               final double dx = dimension.getEndX(3) - dimension.getStartX(3);
               final double dy = dimension.getEndY(3) - dimension.getStartY(3);
               final Wall2 wall = (Wall2) item;
               if (prevJoint.start == wall && start.isLocked() && MathUtil.isSamePoint(start.deltaX, start.deltaY, dx, dy)) return null;
               if (nextJoint.end == wall && end.isLocked() && MathUtil.isSamePoint(end.deltaX, end.deltaY, dx, dy)) return null;
               continue;
            }
            if (item instanceof Connector.Graph) {
               final Shape shape = ((Connector.Graph) item).getConnector().getShape();
               // A connector on the incoming wall vetoes when that wall is locked or the outgoing
               // wall is move-locked, and the reverse holds for the outgoing wall.
               if (shape == start && (start.isLocked() || end.isMoveLocked())) return null;
               if (shape == end && (end.isLocked() || start.isMoveLocked())) return null;
            }
         }
      }
      // With no veto, the element is built for the outgoing wall.
      return factory.createWallElement(end, dimension, track);
   }

   /**
    * Removes a degenerate wall, or otherwise merges the end wall into the start wall unless {@code isOpposite} is set.
    *
    * @return Returns true if the plan was changed.
    */
   public boolean applyMove(final boolean isOpposite) {
      final Room plan = getLevel();
      // The room's length and area are saved before any edit, or null when the room's name is
      // blank, for the wall layer to use after the corners change.
      final double[] savedXY = PointUtil.toPoint(plan);

      final boolean removeStart = start.isDegenerate();
      boolean updateStart = false;
      boolean changed = true;
      // A degenerate incoming wall is removed from the edges, the dependents and the wall layer,
      // and its connectors are cleared; failing that, a degenerate outgoing wall gets the same
      // treatment.
      if (removeStart) {
         plan.edges.remove(start);
         plan.getLayer().dependents.remove(start);
         plan.getLayer().wallLayer.invalidateFor(start);
         start.getChildren().clear();
      } else if (end.isDegenerate()) {
         plan.edges.remove(end);
         plan.getLayer().dependents.remove(end);
         plan.getLayer().wallLayer.invalidateFor(end);
         end.getChildren().clear();
      } else if (!isOpposite) {
         plan.edges.remove(end);
         plan.getLayer().dependents.remove(end);

         final Wall2 otherWall = start;

         // A cosine of -1, a perfectly straight corner, keeps the connectors: each one is shifted
         // by the incoming wall's length and moved onto it, so one at 40 lands at 340 on an
         // incoming wall 300 long.
         if (MathUtil.isZero(getAngle() + 1)) {
            // Move the connectors of the end wall onto the start wall.
            final double offset = otherWall.getLength();
            for (final Connector c : (List<Connector>) end.getChildren()
               .items()) {
               c.setPosition(c.getPosition() + offset);
               end.getChildren()
                  .move(c, otherWall, false);
            }
         } else {
            // Drop the connectors of both walls
            plan.getLayer().wallLayer.invalidateFor(start);
            plan.getLayer().wallLayer.invalidateFor(end);
            start.getChildren()
               .clear();
            end.getChildren()
               .clear();
            // The incoming wall's direction becomes the span from the previous joint to the next
            // joint.
            otherWall.deltaX = (nextJoint.posX - prevJoint.posX);
            otherWall.deltaY = (nextJoint.posY - prevJoint.posY);
         }
         updateStart = true;
      } else {
         // With isOpposite set and two proper walls, the plan is left untouched and false is
         // returned.
         changed = false;
      }
      if (updateStart) {
         // After a merge, the incoming wall's start offset is set to the previous joint, relative
         // to the room origin.
         start.setOffsets(prevJoint.posX - plan.getX3(), prevJoint.posY - plan.getY3());
      }
      // The corners are updated after any change, and the saved length and area go to the wall
      // layer only when the room is named.
      if (changed) {
         plan.updateCorners();
         if (savedXY != null) {
            plan.getLayer().wallLayer.applyMove(plan, savedXY);
         }
      }
      return changed;
   }

   /**
    * Returns the cosine of the angle between the incident edges.
    *
    * @return Returns the cosine of the angle between the incident edges.
    */
   public double getAngle() {
      // Going by the merge test in applyMove, -1 marks a straight corner.
      return MathUtil.cosAngle(prevJoint.posX, prevJoint.posY, posX, posY, nextJoint.posX, nextJoint.posY);
   }

   /**
    * Like getAngle(), but skips neighbouring corners that lie at the position of this corner.
    *
    * @return Value for the nearest neighbouring corners at other positions.
    */
   public double getNeighborAngle() {
      WallJoint nextOther = nextJoint;
      // Each walk is capped at the room's corner count, so a run of joints at one spot cannot loop
      // forever.
      for (int i = level.corners.size(); i-- > 0; ) {
         // Only exact coordinate equality counts as the same position; a nearby joint stops the
         // walk.
         if (nextOther.posX == posX && nextOther.posY == posY) {
            nextOther = nextOther.nextJoint;
            continue;
         }
         break;
      }

      WallJoint currOther = prevJoint;
      for (int i = level.corners.size(); i-- > 0; ) {
         if (currOther.posX == posX && currOther.posY == posY) currOther = currOther.prevJoint;
         else break;
      }

      return MathUtil.cosAngle(currOther.posX, currOther.posY, posX, posY, nextOther.posX, nextOther.posY);
   }

   /** Angle at this corner between the neighbouring corners, up to 2*PI. */
   public double getSweepAngle() {
      return angleBetween(prevJoint.posX, prevJoint.posY, posX, posY, nextJoint.posX, nextJoint.posY);
   }

   @Override
   public boolean isClosedAt(final int index) {
      return false;
   }

   @Override
   public void collectPoints(final Project project, final Level viewLayer, final ViewTransform coord, final DoubleList buffer) {
      // Adds x and then y as one point.
      buffer.add(posX);
      buffer.add(posY);
   }

   public WallJoint getNext() {
      return nextJoint;
   }

   @Override
   public RayTracer.Barrier[] getBarriers() {
      // Both walls act as the barriers of this corner.
      return new RayTracer.Barrier[]{start, end};
   }

   public WallJoint getPrev() {
      return prevJoint;
   }

   /**
    * Must be set before any angle, split, merge or lock query, since those dereference both
    * neighbours.
    */
   public void setNeighbors(final WallJoint prev, final WallJoint next) {
      this.prevJoint = prev;
      this.nextJoint = next;
   }
}
