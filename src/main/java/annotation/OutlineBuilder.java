/*
 * Builds closed four-corner paths around a connector edge, a room's bounding box or a furniture
 * item. It reuses a single PathBuilder that it takes from the first surface passed in. fillPath
 * and strokePath apply the most recently built path and do nothing before any build.
 */
package annotation;

import app.collision.Connector;
import app.collision.Room;
import app.drawing.GraphicsSurface;
import app.furniture.Furniture;
import app.furniture.Marker;
import app.math.MathUtil;

public class OutlineBuilder {
   GraphicsSurface.PathBuilder path = null;

   public void fillPath(GraphicsSurface gc) {
      if (path != null) {
         gc.setPath(path);
      }
   }

   public void strokePath(GraphicsSurface gc) {
      if (path != null) {
         gc.applyPath(path);
      }
   }

   public void buildLineOutline(GraphicsSurface gc, Connector.EdgeSamples segs, double r) {
      // The first call takes the builder from gc; later calls reset and reuse it, even if gc is a
      // different surface.
      if (path == null) {
         this.path = gc.getPath();
      } else {
         path.reset();
      }

      double dx = segs.startPoints[2] - segs.startPoints[0];
      double dy = segs.startPoints[3] - segs.startPoints[1];
      // Dividing by length/r scales the direction to length r; e.g. dx 30, dy 40, r 5 gives hi 10
      // and (ux, uy) = (3, 4). A zero-length edge divides by zero.
      double hi = MathUtil.length(dx, dy) / r;
      double ux = dx / hi;
      double uy = dy / hi;
      // Each corner moves r along the edge and r sideways, using (uy, -ux) as the perpendicular.
      path.moveTo(segs.startPoints[0] - ux + uy, segs.startPoints[1] - uy - ux);
      path.lineTo(segs.startPoints[2] + ux + uy, segs.startPoints[3] + uy - ux);
      path.lineTo(segs.endPoints[2] + ux - uy, segs.endPoints[3] + uy + ux);
      path.lineTo(segs.endPoints[0] - ux - uy, segs.endPoints[1] - uy + ux);
      path.close();
   }

   public void buildBoundsOutline(GraphicsSurface gc, Room room, double pad) {
      if (path == null) {
         this.path = gc.getPath();
      } else {
         path.reset();
      }

      BoundingBox b = room.createEditor(null, null);
      // Grows the bounding box by pad on every side.
      path.moveTo(b.getMinX() - pad, b.getMinY() - pad);
      path.lineTo(b.getMinX() + b.getWidth() + pad, b.getMinY() - pad);
      path.lineTo(b.getMinX() + b.getWidth() + pad, b.getMinY() + b.getHeight() + pad);
      path.lineTo(b.getMinX() - pad, b.getMinY() + b.getHeight() + pad);
      path.close();
   }

   public void buildShapeOutline(GraphicsSurface gc, Furniture item, double pad) {
      if (path == null) {
         this.path = gc.getPath();
      } else {
         path.reset();
      }

      double cx = item.getCenterX();
      double cy = item.getCenterY();
      double ax;
      double ay;
      double bx;
      double by;
      if (item instanceof Marker) {
         Marker m = (Marker) item;
         double[] end = m.getPointAbs(0);
         double ex = end[0] - cx;
         double ey = end[1] - cy;
         double len = MathUtil.length(ex, ey);
         // Half-width across the marker is pad plus half its thickness; the corners also extend
         // pad beyond the end point along the marker.
         double th = pad + m.getThickness() / 2.0;
         double ux = ex / len;
         double uy = ey / len;
         ax = ex - uy * th + ux * pad;
         ay = ey + ux * th + uy * pad;
         bx = ex + uy * th + ux * pad;
         by = ey - ux * th + uy * pad;
      } else {
         // Half extents are padded, then rotated by the item's angle; the second corner mirrors
         // the first across the depth axis before rotation.
         double su = item.getWidth() / 2.0 + pad;
         double sv = item.getDepth() / 2.0 + pad;
         double[] o = new double[]{su, sv};
         MathUtil.rotatePoint(o, 0.0, 0.0, item.getAngle());
         ax = o[0];
         ay = o[1];
         o[0] = su;
         o[1] = -sv;
         MathUtil.rotatePoint(o, 0.0, 0.0, item.getAngle());
         bx = o[0];
         by = o[1];
      }

      // Corners are ±a and ±b around the centre, so the shape is centred on the item; for a
      // marker, the negated corners mirror the end point through the centre.
      path.moveTo(cx - bx, cy - by);
      path.lineTo(cx + ax, cy + ay);
      path.lineTo(cx + bx, cy + by);
      path.lineTo(cx - ax, cy - ay);
      path.close();
   }
}
