/*
 * Builds and draws a dimension for a connector on its host shape. The full build runs lazily on
 * the first draw or prepare after reset(), placing tracks at the wall ends and at connector edges.
 * Later calls only compare the connector's flipped and locked flags with a saved snapshot, setting
 * the inherited dirty2 flag on a change. A hit on any child connector of the shape forces a full
 * rebuild.
 */
package app.dimension;

import app.action.Action;
import app.collision.Connector;
import app.collision.Level;
import app.collision.Point;
import app.collision.Project;
import app.collision.Shape;
import app.collision.Wall;
import app.collision.Wall2;
import app.drawing.GraphicsSurface;
import app.math.MathUtil;
import annotation.AppSettings;
import annotation.BoundingBox;
import annotation.Painter;

import java.util.List;

public class ConnectorShape extends Dimension {
   private final Connector owner;
   private final Project graph;
   private final Level level;
   /**
    * True until the geometry is built; reset() sets it again so that the next draw or prepare
    * rebuilds everything.
    */
   private boolean dirty3 = true;
   /**
    * Snapshot of owner.isFlipped() and owner.isLocked(), taken at construction and on each
    * rebuild; stateChanged() compares the owner's current flags against it.
    */
   private boolean lastActive;
   private boolean lastFlag;

   public ConnectorShape(Connector owner, Project graph, Level level) {
      this.owner = owner;
      this.graph = graph;
      this.level = level;
      this.fontSize = graph.dimensionTextSize;
      this.lastActive = owner.isFlipped();
      this.lastFlag = owner.isLocked();
   }

   private boolean stateChanged() {
      return this.lastActive != this.owner.isFlipped() || this.lastFlag != this.owner.isLocked();
   }

   private void saveState2() {
      this.lastActive = this.owner.isFlipped();
      this.lastFlag = this.owner.isLocked();
   }

   // Rebuilds the geometry and segments from the owner's shape; if already built,
   // only marks the dimension dirty when the owner's state changed.
   private void rebuild() {
      if (!this.dirty3) {
         if (this.stateChanged()) {
            this.dirty2 = true;
         }

         this.saveState2();
      } else {
         this.dirty3 = false;
         Shape shape = this.owner.getShape();
         // Snapshotting here keeps the next incremental pass from flagging a change that this full
         // rebuild already reflects.
         this.saveState2();
         this.x0 = shape.getAngle();
         this.y0 = shape.getDepth();
         this.x1 = shape.getWidth();
         this.y1 = shape.getMinX();
         // Unit direction from (x0, y0) to (x1, y1); it sets the 20-unit perpendicular offset of
         // the first point and places connector edges at their distances along the shape.
         double length = MathUtil.length(this.x1 - this.x0, this.y1 - this.y0);
         double dirX = (this.x1 - this.x0) / length;
         double dirY = (this.y1 - this.y0) / length;
         this.xs[0] = this.x0 - dirY * 20.0;
         this.ys[0] = this.y0 + dirX * 20.0;
         this.xs[1] = this.x0;
         this.ys[1] = this.y0;
         this.xs[3] = this.x0;
         this.ys[3] = this.y0;
         // super.reset() is called rather than this.reset(), which would only set dirty3 again.
         super.reset();
         Track track;
         if (shape instanceof Wall2) {
            Wall2 wall2 = (Wall2)shape;
            track = new Track(this.x0, this.y0, this.geometry, wall2.getPrevWall());
            this.addSegment(track);
            track = new Track(this.x0, this.y0, this.geometry, wall2.start);
            this.addSegment(track);
            track = new Track(this.x1, this.y1, this.geometry, wall2.getNextWall());
            this.addSegment(track);
            track = new Track(this.x1, this.y1, this.geometry, wall2.end);
            this.addSegment(track);
         } else if (shape instanceof Wall) {
            Wall wall = (Wall)shape;
            track = new Track(this.x0, this.y0, this.geometry, wall.corners[3]);
            this.addSegment(track);
            track = new Track(this.x1, this.y1, this.geometry, wall.corners[1]);
            this.addSegment(track);
         }

         double startOffset = this.owner.getPosition();
         double endOffset = this.owner.getEndOffset();
         double ownerEnd = startOffset + endOffset;

         // Only the owner is measured unless AppSettings.verbose is set, in which case every child
         // connector of the shape gets its own edge tracks.
         for (Connector child : (List<Connector>)shape.getChildren().items()) {
            if (AppSettings.verbose || child == this.owner) {
               Connector.EdgeSamples samples = child.computeSamples(this.graph, this.level);
               double childStart = child.getPosition();
               double childEnd = child.getEndOffset() + childStart;
               // A sibling's start track is skipped when it falls on the owner's end, so abutting
               // connectors share one track: with the owner at position 100 and end offset 50, a
               // sibling starting at 150 adds no start track.
               if (child == this.owner || !MathUtil.isZero(childStart - ownerEnd)) {
                  Track startTrack = new Track(this.x0 + childStart * dirX, this.y0 + childStart * dirY, this.geometry, samples.getFirst(), 1);
                  this.addSegment(startTrack);
               }

               // Zero-length children get only a start track, and a sibling's end track is dropped
               // when it coincides with the owner's start, such as a sibling ending at 100 in the
               // example above.
               if (childStart != childEnd && (child == this.owner || !MathUtil.isZero(childEnd - startOffset))) {
                  Track endTrack = new Track(this.x0 + childEnd * dirX, this.y0 + childEnd * dirY, this.geometry, samples.getSecond(), 1);
                  this.addSegment(endTrack);
               }
            }
         }
      }
   }

   @Override
   public void reset() {
      this.dirty3 = true;
   }

   @Override
   public Action getAction() {
      return Action.forConnector(this.owner, 0.0);
   }

   /**
    * Rebuilds first so that the inherited drawing uses points and segments matching the
    * connector's current state.
    */
   @Override
   public void draw(GraphicsSurface surface, Painter painter, BoundingBox bounds) {
      this.rebuild();
      super.draw(surface, painter, bounds);
   }

   @Override
   public void prepare() {
      this.rebuild();
   }

   /**
    * Forces a full rebuild only when the hit object is, by identity, one of the owner shape's
    * child connectors; other hits leave the cached geometry alone.
    */
   @Override
   public void updateOnHit(BoundingBox bounds, Sentinel hit) {
      for (Connector child : (List<Connector>)this.owner.getShape().getChildren().items()) {
         if (child == hit) {
            this.reset();
            this.rebuild();
            break;
         }
      }
   }

   /**
    * Tags a found segment with a handler that reports this dimension as its only child and the
    * owner's connector action as its style; a miss returns null unchanged.
    */
   @Override
   public TrackElement findNearestSegment(Point point, double[] xs, double[] ys, double tolerance, boolean selectable) {
      TrackElement element = super.findNearestSegment(point, xs, ys, tolerance, selectable);
      if (element == null) {
         return null;
      } else {
         element.setHandler(new TrackElement.ChildProvider() {
            @Override
            public Dimension[] getChildren(Project project, Level childLevel) {
               return new Dimension[]{ConnectorShape.this};
            }

            @Override
            public Action getStyle() {
               return Action.forConnector(ConnectorShape.this.owner, 0.0);
            }
         });
         return element;
      }
   }
}
