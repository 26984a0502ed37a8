/*
 * Labels a furniture piece with its formatted length on an arrow running between its first point
 * and its end point in screen space, offset 30 units to one side. The arrow direction depends on
 * whether the owner is mirrored.
 */
package annotation;

import app.collision.Point;
import app.dimension.ValueFormatter;
import app.drawing.GraphicsSurface;
import app.furniture.Furniture;

public final class ConnectorArrowRenderer extends ArrowRenderer {
   private final Furniture.PieceView pieceView;
   private final TextLabel label = new TextLabel(false);

   public ConnectorArrowRenderer(Furniture.PieceView endpoint) {
      this.pieceView = endpoint;
   }

   @Override
   public void prepare(GraphicsSurface gc, Painter painter, ViewTransform zoom, PlanCanvas transform) {
      // XOR: the arrow is reversed when exactly one axis is mirrored; mirroring both cancels out.
      boolean reversed = pieceView.getOwner().isReversedY() ^ pieceView.getOwner().isReversedX();
      Point s = zoom.toScreenShared(pieceView.getX1(), pieceView.getY1());
      // The start coordinates are copied into floats before s is reassigned by the second
      // conversion.
      float sx = (float) s.x;
      float sy = (float) s.y;
      s = zoom.toScreenInPlace(pieceView.end.toPoint());
      float ex = (float) s.x;
      float ey = (float) s.y;
      if (reversed) {
         setPoints(30, ex, ey, sx, sy);
      } else {
         setPoints(30, sx, sy, ex, ey);
      }

      label.setText(ValueFormatter.instance.format(pieceView.getLength()));
      // Draws from 0 to the full screen length.
      drawArrow(gc, painter, label, 0, getLength());
   }
}
