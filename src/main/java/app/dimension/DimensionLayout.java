/*
 * Computes where a dimension's line, projected corners and end ticks lie from its end points and
 * reference points, then draws them to a painter or a DXF writer. layout() must run first, since
 * it fills every field that the drawing and query methods read. Intermediate points pass through
 * one static scratch array shared by all instances, so an array returned by buildOutline is
 * overwritten by the next layout or buildOutline call.
 */
package app.dimension;

import app.export.dxf.DxfWriter;
import app.drawing.GraphicsSurface;
import app.math.MathUtil;
import annotation.BoundingBox;
import annotation.Painter;

import java.io.IOException;

final class DimensionLayout {
   private static final double[] scratch = new double[2];
   final Dimension.AttachMode kind;
   double anchorX;
   double anchorY;
   double width;
   double height;
   double cosAngle;
   double sinAngle;
   /**
    * Half the font size along the dimension direction; lines are extended by this vector and the
    * ticks are built from it.
    */
   double offsetX;
   double offsetY;
   /**
    * halfWidth and halfHeight are the offset vector turned 45 degrees and halved, giving a slanted
    * tick: for a horizontal dimension with font size 10 the offset is (5, 0), so the tick runs
    * from center - (2.5, 2.5) to center + (2.5, 2.5).
    */
   double halfWidth;
   double halfHeight;
   double[] cornersX;
   double[] cornersY;
   double angle;
   double arrowSize;
   double tipX;
   double tipY;

   DimensionLayout(Dimension.AttachMode kind) {
      this.cornersX = new double[4];
      this.cornersY = new double[4];
      this.kind = kind;
   }

   /**
    * Writes the line between the two tracks' centers, extended past each end by the half-font
    * offset.
    */
   void drawFrame(DxfWriter writer, Track start, Track end) throws IOException {
      writer.writeLine(GraphicsSurface.LayerKind.DIMS, start.centerX - this.offsetX, start.centerY - this.offsetY, end.centerX + this.offsetX, end.centerY + this.offsetY);
   }

   void fillBox(GraphicsSurface surface, Painter painter) {
      // The kind's factor scales how far the segment runs past each end of the first corner's
      // span.
      double scale = this.kind.factor;
      painter.drawSegment(surface, this.cornersX[0] - this.offsetX * scale, this.cornersY[0] - this.offsetY * scale, this.cornersX[0] + this.width + this.offsetX * scale, this.cornersY[0] + this.height + this.offsetY * scale, false);
   }

   /**
    * DXF counterpart of paintDimension: a leader from the track end to a point beside the center,
    * on the side set by orientation, and then the slanted tick.
    */
   void drawHandles(DxfWriter writer, Track track) throws IOException {
      writer.writeLine(GraphicsSurface.LayerKind.DIMS, track.endX, track.endY, track.centerX - this.offsetY * track.orientation, track.centerY + this.offsetX * track.orientation);
      writer.writeLine(GraphicsSurface.LayerKind.DIMS, track.centerX - this.halfWidth, track.centerY - this.halfHeight, track.centerX + this.halfWidth, track.centerY + this.halfHeight);
   }

   void paintDimension(Track track, GraphicsSurface surface, Painter painter) {
      switch (this.kind) {
         // Only DIMENSION draws anything; every other kind reaches the empty default.
         case DIMENSION:
            painter.drawSegment(surface, track.endX, track.endY, track.centerX - this.offsetY * track.orientation, track.centerY + this.offsetX * track.orientation, false);
            painter.drawSegment(surface, track.centerX - this.halfWidth, track.centerY - this.halfHeight, track.centerX + this.halfWidth, track.centerY + this.halfHeight, true);
         default:
      }
   }

   protected double distanceTo(double x, double y) {
      return MathUtil.length(x - this.cornersX[0], y - this.cornersY[0]);
   }

   /**
    * Point at the given distance along the dimension from the first corner, shifted sideways by
    * arrowSize times the half-font offset; the sign of arrowSize picks the side.
    */
   double pointAlongX(double distance) {
      return this.cornersX[0] + this.cosAngle * distance + this.offsetY * this.arrowSize;
   }

   double pointAlongY(double distance) {
      return this.cornersY[0] + this.sinAngle * distance - this.offsetX * this.arrowSize;
   }

   protected double[] buildOutline(double x, double y) {
      // Intersects the perpendicular through (x, y) with the line through the first corner along
      // the dimension direction.
      double[] result = scratch;
      MathUtil.intersectSegments(
         result,
         x,
         y,
         x - this.height,
         y + this.width,
         this.cornersX[0],
         this.cornersY[0],
         this.cornersX[0] + this.width,
         this.cornersY[0] + this.height,
         false,
         0.0
      );
      return result;
   }

   void layout(Dimension dimension, BoundingBox cutBounds, BoundingBox bounds) {
      // Orders the ends so that the anchor has the smaller x, which keeps width non-negative: with
      // x0 = 10 and x1 = 2 the anchor is (x1, y1) and width is 8.
      boolean reversed = dimension.x0 > dimension.x1;
      this.anchorX = reversed ? dimension.x1 : dimension.x0;
      this.anchorY = reversed ? dimension.y1 : dimension.y0;
      double endX = reversed ? dimension.x0 : dimension.x1;
      double endY = reversed ? dimension.y0 : dimension.y1;
      this.width = endX - this.anchorX;
      this.height = endY - this.anchorY;

      // Projects each of the four reference points onto the perpendicular through the anchor,
      // copying out of scratch before the next pass overwrites it.
      for (int i = 0; i < this.cornersX.length; i++) {
         double[] point = scratch;
         MathUtil.intersectSegments(
            point,
            this.anchorX,
            this.anchorY,
            this.anchorX - this.height,
            this.anchorY + this.width,
            dimension.xs[i],
            dimension.ys[i],
            dimension.xs[i] + this.width,
            dimension.ys[i] + this.height,
            false,
            1.0
         );
         this.cornersX[i] = point[0];
         this.cornersY[i] = point[1];
      }

      double length = MathUtil.length(this.width, this.height);
      this.cosAngle = this.width / length;
      this.sinAngle = this.height / length;
      this.offsetX = this.cosAngle * (dimension.fontSize * 0.5);
      this.offsetY = this.sinAngle * (dimension.fontSize * 0.5);
      this.halfWidth = 0.5 * (this.offsetX - this.offsetY);
      this.halfHeight = 0.5 * (this.offsetX + this.offsetY);
      cutBounds.reset();
      // Cut bounds span the second corner when cut or area is set and also the third corner when
      // area is set; otherwise they stay empty after the reset.
      if (dimension.cut || dimension.area) {
         cutBounds.include(this.cornersX[1], this.cornersY[1]);
         cutBounds.include(this.cornersX[1] + this.width, this.cornersY[1] + this.height);
      }

      if (dimension.area) {
         cutBounds.include(this.cornersX[2], this.cornersY[2]);
         cutBounds.include(this.cornersX[2] + this.width, this.cornersY[2] + this.height);
      }

      // Overall bounds cover the anchor span and the first reference point's span, padded by the
      // half-font offset, before the dimension extends them.
      bounds.reset();
      bounds.include(this.anchorX - this.offsetX, this.anchorY - this.offsetY);
      bounds.include(this.anchorX + this.width + this.offsetX, this.anchorY + this.height - this.offsetY);
      bounds.include(dimension.xs[0] - this.offsetX, dimension.ys[0] + this.offsetY);
      bounds.include(dimension.xs[0] + this.width + this.offsetX, dimension.ys[0] + this.height + this.offsetY);
      dimension.extendBounds(bounds);
      this.angle = MathUtil.angleOf(this.width, this.height);
      // A vertical angle is flipped so the label and arrow face the other way
      boolean vertical = Math.abs(this.angle - Math.PI / 2) < 1.0E-6;
      if (vertical) {
         this.angle = Math.PI * 3.0 / 2.0;
      }

      this.arrowSize = (vertical ? -1 : 1) * 2.5;
      // The tip is the unit vector (0, 1) rotated by the final angle, written into scratch and
      // copied out at once.
      double[] direction = scratch;
      direction[0] = 0.0;
      direction[1] = 1.0;
      MathUtil.rotatePoint(direction, 0.0, 0.0, this.angle);
      this.tipX = direction[0];
      this.tipY = direction[1];
   }
}
