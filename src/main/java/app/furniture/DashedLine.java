/*
 * Lays out a connector edge as two lines parallel to the centre line, one on each side at half the
 * depth offsetY, running in opposite directions. Connector type 0 gives plain outline edges, and
 * type 1 gives dashed curves that share one dash pattern and the DXF dashed style. The class
 * reports no handles, zero size limits and no anchor, and its 3D drawInto pass is empty, so it
 * produces plan lines only.
 */
package app.furniture;

import annotation.Painter;
import app.collision.Connector;
import app.export.dxf.DxfWriter;
import app.render.torus.DoorPainter;
import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;

/** Сплошная или пунктирная линия без объёмной геометрии */
public final class DashedLine extends BaseSprite {

  /**
   * Shared by both dashed edges; the same array is passed to every addCurve call, so editing it
   * changes all dashed lines.
   */
  private static final float[] DASH_PATTERN = {10.f, 10.f};

  //--------------------------------------------------------------------------

  public DashedLine(Connector connector, Connector.EdgeSamples edge) {
    super(connector, edge);
  }

  //--------------------------------------------------------------------------

  public boolean hasHandles() {
    return false;
  }

  //--------------------------------------------------------------------------

  public double getMaxLength() {
    return 0;
  }

  //--------------------------------------------------------------------------

  public double getMaxWidth() {
    return 0;
  }

  //--------------------------------------------------------------------------

  protected void layoutContent(Painter painter) {
    // Each edge is offset by half of offsetY, the depth, from the centre line. The two edges run
    // in opposite directions (fraction 0 to 1, then 1 to 0).
    double halfWidth = offsetY/2.0;

    // A type other than 0 or 1 matches no case and leaves the sprite with no edges at all.
    switch (connector.type) {
      case 0: {
        setOutline(setPoint(labelPoint, 0.0, 0.0, 0.0, halfWidth, 0.0, 0.0),
                   setPoint(pointA, 0.0, 0.0, 1.0, halfWidth, 0.0, 0.0));
        setOutline(setPoint(labelPoint, 0.0, 0.0, 1.0, -halfWidth, 0.0, 0.0),
                   setPoint(pointA, 0.0, 0.0, 0.0, -halfWidth, 0.0, 0.0));
        break;
      }
      case 1: {
        addCurve(setPoint(labelPoint, 0.0, 0.0, 0.0, halfWidth, 0.0, 0.0),
                 setPoint(pointA, 0.0, 0.0, 1.0, halfWidth, 0.0, 0.0),
                 -1, DASH_PATTERN, DxfWriter.LineStyle.DASHED,
                 0);
        addCurve(setPoint(labelPoint, 0.0, 0.0, 1.0, -halfWidth, 0.0, 0.0),
                 setPoint(pointA, 0.0, 0.0, 0.0, -halfWidth, 0.0, 0.0),
                 -1, DASH_PATTERN, DxfWriter.LineStyle.DASHED,
                 0);
        break;
      }
    }
  }

  //--------------------------------------------------------------------------

  protected Furniture.LayoutPoint getAnchorPoint() {
    // Null here means this sprite has no anchor point to offer.
    return null;
  }

  //--------------------------------------------------------------------------

  public void drawInto(RenderContext r, MatrixStack m, DoorPainter painter) {
  }
}
