/*
 * Draws a labelled arrow between two screen points. A subclass's prepare calls setPoints to fix
 * the origin, direction, perpendicular and side offset, and then calls drawArrow. drawArrow draws
 * the arrow from a segment template in a local frame (along the arrow and across it) and then
 * places the text label rotated to the arrow's angle. setPoints must run before drawArrow, since
 * delta and perp are unset until then.
 */
package annotation;

import app.collision.Vector2;
import app.drawing.GraphicsSurface;

public abstract class ArrowRenderer {
   private float originX;
   private float originY;
   private Vector2 delta;
   private Vector2 perp;
   private double angle;
   private boolean flipped;
   private double offsetX;
   // Each segment holds two endpoints: {constant, start weight, length weight, perpendicular offset}
   private static final double[][][] arrowTemplate = {
      {{0, 1, 0, 0}, {0, 1, 0, 30}}, {{0, 0, 1, 0}, {0, 0, 1, 30}},
      {{-5, 1, 0, 25}, {5, 0, 1, 25}}, {{-5, 1, 0, 30}, {5, 1, 0, 20}},
      {{-5, 0, 1, 30}, {5, 0, 1, 20}}
   };
   /**
    * Uses the same layout as a template endpoint; the 0.5 weights put the label halfway between
    * start and length, 30 units off the line plus offsetX.
    */
   private static final double[] baseCoeffs = new double[]{0, 0.5, 0.5, 30};

   private void drawSegments(GraphicsSurface surface, double start, double length) {
      for (double[][] segment : arrowTemplate) {
         // Along-arrow coordinate is constant + start weight × start + length weight × length;
         // e.g. {-5, 1, 0, 25} with start 0 gives -5, and the 25 becomes the across coordinate.
         double xa = segment[0][0] + segment[0][1] * start + segment[0][2] * length;
         double ya = segment[0][3] + offsetX;
         // Maps local (xa, ya) to the screen using the unitX/unitY components of delta and perp,
         // then adds the origin.
         double x1 = delta.unitX * xa + perp.unitX * ya + originX;
         double y1 = delta.unitY * xa + perp.unitY * ya + originY;

         xa = segment[1][0] + segment[1][1] * start + segment[1][2] * length;
         ya = segment[1][3] + offsetX;
         double x2 = delta.unitX * xa + perp.unitX * ya + originX;
         double y2 = delta.unitY * xa + perp.unitY * ya + originY;

         surface.fillRect(x1, y1, x2, y2);
      }
   }

   double getLength() {
      return delta.length;
   }

   protected void setPoints(double offset, float fromX, float fromY, float toX, float toY) {
      offsetX = offset;
      originX = fromX;
      originY = fromY;
      delta = new Vector2(toX - fromX, toY - fromY);
      perp = delta.perpendicular();
      angle = delta.angle();
      // Labels on arrows pointing leftwards are turned half a circle to stay readable
      flipped = angle > Math.PI * 0.5 && angle < Math.PI * 1.5;
   }

   public void drawArrow(GraphicsSurface surface, Painter painter, TextLabel label, double extStart, double extEnd) {
      // Clamps the drawn length to the arrow length, so callers passing Double.MAX_VALUE get the
      // full arrow.
      double length = extEnd > getLength() ? getLength() : extEnd;
      // Monochrome draws the segments once. Otherwise three passes each redraw every segment after
      // the surface is reconfigured through drawPolyline and setAlpha; later passes paint over
      // earlier ones.
      if (painter.isMonochrome()) {
         surface.setAlpha(0);
         drawSegments(surface, extStart, length);
      } else {
         surface.drawPolyline(3, true, true);
         surface.setAlpha(AppSettings.tintColor);
         drawSegments(surface, extStart, length);
         surface.drawPolyline(1, true, true);
         surface.setAlpha(16777215);
         drawSegments(surface, extStart, length);
      }

      double ba = baseCoeffs[0] + baseCoeffs[1] * extStart + baseCoeffs[2] * length;
      double bb = baseCoeffs[3] + offsetX;
      // hw and hh are the label anchor's offset from the origin, in screen axes.
      double hw = delta.unitX * ba + perp.unitX * bb;
      double hh = delta.unitY * ba + perp.unitY * bb;
      surface.clearCanvas();
      surface.moveOrigin(hw + originX, hh + originY);
      surface.setScale(angle + (flipped ? Math.PI : 0));
      // Applied after the rotation, so for flipped labels the shift of one text height is along
      // the rotated vertical.
      surface.moveOrigin(0, flipped ? label.getTextHeight(surface) : 0);
      if (painter.hasOutline()) {
         label.drawOutline(surface);
      }

      label.setAnchor(AppSettings.defaultValue);
      label.draw(surface, painter, 0);
      surface.restore();
   }

   public abstract void prepare(GraphicsSurface gc, Painter painter, ViewTransform zoom, PlanCanvas transform);
}
