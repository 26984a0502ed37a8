/*
 * Maps model coordinates to screen as (model - origin) × scale + offset, and back again. The
 * four-argument constructor lets the painter fill the fields. setup sets the offset and the origin
 * from the bounds' min corner without touching scale. The shared variants and toScreenInPlace
 * write into one static point and return it, so the next such call on any instance overwrites the
 * result.
 */
package annotation;

import app.collision.Point;
import app.drawing.GraphicsSurface;

public final class ViewTransform {
   public double offsetX;
   public double offsetY;
   double originX;
   double originY;
   public double scale = 1.0D;
   private static final Point scratchPoint = new Point(0.0D, 0.0D);


   public ViewTransform() {}

   public ViewTransform(Painter painter, int width, int height, BoundingBox bounds) {
      painter.updateTransform(this, width, height, 0.0D, 0.0D, bounds, 0.0D, bounds);
   }

   private static double clampScale(double value) {
      if(value > Constants.MAX_SCALE) {
         value = Constants.MAX_SCALE;
      } else if(value < 0.005D) {
         value = 0.005D;
      }

      return value;
   }

   public void apply(GraphicsSurface surface) {
      // Same order as toScreen, so what is drawn on the surface matches points computed here.
      surface.moveOrigin(this.offsetX, this.offsetY);
      surface.setSpacing(this.scale);
      surface.moveOrigin(-this.originX, -this.originY);
   }

   public double scaleLength(double length) {
      return length * this.scale;
   }

   public Point toScreen(double x, double y) {
      // With origin (10,20), scale 2 and offset (5,5), model point (15,30) maps to (15,25);
      // toWorld maps (15,25) back to (15,30).
      return new Point((x - this.originX) * this.scale + this.offsetX, (y - this.originY) * this.scale + this.offsetY);
   }

   public Point toScreenPoint(Point point) {
      return this.toScreen(point.x, point.y);
   }

   public void toScreenInto(double x, double y, Point result) {
      result.x = (x - this.originX) * this.scale + this.offsetX;
      result.y = (y - this.originY) * this.scale + this.offsetY;
   }

   public Point toScreenShared(double x, double y) {
      Point result = scratchPoint;
      this.toScreenInto(x, y, result);
      return result;
   }

   /**
    * Returns the shared scratch point and leaves the argument unchanged.
    */
   public Point toScreenInPlace(Point point) {
      double x = point.x;
      double y = point.y;
      Point result = scratchPoint;
      this.toScreenInto(x, y, result);
      return result;
   }

   public double toModel(double length) {
      return length / this.scale;
   }

   public Point toWorld(double x, double y) {
      Point result = new Point(0.0D, 0.0D);
      this.toWorldInto(x, y, result);
      return result;
   }

   public Point toWorldInto(double x, double y, Point result) {
      result.x = (x - this.offsetX) / this.scale + this.originX;
      result.y = (y - this.offsetY) / this.scale + this.originY;
      return result;
   }

   public Point toWorldShared(double x, double y) {
      return this.toWorldInto(x, y, scratchPoint);
   }

   public void setup(double offsetX, double offsetY, int width, int height, BoundingBox bounds) {
      this.offsetX = offsetX;
      this.offsetY = offsetY;
      this.originX = bounds.getMinX();
      this.originY = bounds.getMinY();
   }

   /**
    * With clamp true, 0.001 becomes 0.005 and values above Constants.MAX_SCALE are capped, which
    * keeps toModel and toWorld away from division by zero.
    */
   public double setScale(double scale, boolean clamp) {
      if(clamp) {
         scale = clampScale(scale);
      }

      return this.scale = scale;
   }
}
