/*
 * Labels an open shape with its formatted length on an arrow between two converted screen points.
 * Closed shapes get no arrow. The arrow sits further from the line as the shape's scaled thickness
 * grows.
 */
package annotation;

import app.collision.Point;
import app.collision.Shape;
import app.dimension.ValueFormatter;
import app.drawing.GraphicsSurface;

public final class LineArrowRenderer extends ArrowRenderer {
   private final Shape shape;
   private final TextLabel label = new TextLabel(false);

   public LineArrowRenderer(Shape shape) {
      this.shape = shape;
   }

   @Override
   public void prepare(GraphicsSurface gc, Painter painter, ViewTransform zoom, PlanCanvas transform) {
      if (shape.isClosed()) {
         return;
      }

      // The outline value depends only on whether the shape is locked.
      label.setOutline(shape.isLocked() ? 2131230975 : 0);
      Point a = zoom.toScreenShared(shape.getAngle(), shape.getDepth());
      float ax = (float) a.x;
      float ay = (float) a.y;
      a = zoom.toScreenShared(shape.getWidth(), shape.getMinX());
      float dx = (float) a.x;
      float dy = (float) a.y;
      // Offset is 10 plus the thickness scaled by the zoom; e.g. a thickness that scales to 6
      // gives an offset of 16.
      setPoints(10.0 + zoom.scaleLength(shape.getThickness()), ax, ay, dx, dy);
      drawArrow(gc, painter, label.setText(ValueFormatter.instance.format(shape.getLength())), 0, Double.MAX_VALUE);
   }
}
