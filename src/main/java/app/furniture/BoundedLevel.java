/*
 * Builds a table whose top is cut by a notch, using one handle point stored in points as x then y.
 * movePoint clamps that point, and buildGeometry and layoutContent both read it back, so the 3D
 * top and legs and the 2D outline follow the same corner. Mirroring flips Y. The handle is shown
 * by two dimension arrows. Positions snap in steps of 50 up to a limit of 1000.
 */
package app.furniture;

import annotation.ArrowRenderer;
import annotation.Painter;
import app.collision.Level;
import app.collision.Project;
import app.diagram.PaintFactory;
import app.diagram.RayTracer;
import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;

public class BoundedLevel
  extends PointFurniture {
  
  public BoundedLevel(int script) {
    super(script, true);
  }
  
  // Keeps the point at least 5 units inside the bounds
  @Override
  public void movePoint(int id, double x, double y) {
    // The low bound is applied before the high one, so the high one wins when offsetX is under 10:
    // offsetX 8 and x 0 give x = 3.
    if (x < 5.0D) {
      x = 5.0D;
    }
    if (x > this.offsetX - 5.0D) {
      x = this.offsetX - 5.0D;
    }
    if (y < 5.0D) {
      y = 5.0D;
    }
    if (y > this.offsetY - 5.0D) {
      y = this.offsetY - 5.0D;
    }
    super.movePoint(id, x, y);
  }

  /**
   * The inner corner of the cut, at the middle of the table.
   */
  @Override
  protected double[] getDefaultPoints() {
    return new double[] { this.offsetX / 2.0D, this.offsetY / 2.0D };
  }

  @Override
  public double getMinWidth() { return 0.0D; }

  @Override
  public double getMaxWidth() { return 85.0D; }

  @Override
  public double getDefaultHeight() { return 30.0D; }

  @Override
  public void buildGeometry(RenderContext rc, MatrixStack ms, double maxHeight) {
    // Index 0 holds x and index 1 holds y, the same order that getDefaultPoints returns.
    double cutPointX = this.points.get(0);
    double cutPointY = this.points.get(1);
    
    // The top is two slabs sharing outerStrip, and the height of 2 stays set for the second
    // render. With width 80, depth 60 and a cut at (40, 30), the near slab is 80 by 30 and the
    // far-left slab is 40 by 30.
    rc.outerStrip.setWidth(getWidth());
    rc.outerStrip.setHeight(2.0D);
    rc.outerStrip.setDepth(cutPointY);
    rc.outerStrip.render(ms.copyTop().alignBottom(0.0D).alignNear(0.0D));
    
    double rightGap = getDepth() - cutPointY;
    
    rc.outerStrip.setWidth(cutPointX);
    rc.outerStrip.setDepth(rightGap);
    rc.outerStrip.render(ms.copyTop().alignBottom(0.0D).alignFar(0.0D).alignLeft(0.0D));
    
    // The edge setting and the 5 by 5 size set here stay on outerStrip for every leg render below.
    // Each leg starts on top of the 2-unit slab.
    rc.outerStrip.setEdge(false, 4);
    rc.outerStrip.setWidth(5.0D);
    rc.outerStrip.setDepth(5.0D);
    rc.outerStrip.setHeight(maxHeight - 2.0D);
    rc.outerStrip.render(ms.copyTop().alignBottom(2.0D).alignNear(4.0D).alignLeft(4.0D));
    rc.outerStrip.render(ms.copyTop().alignBottom(2.0D).alignNear(4.0D).alignRight(4.0D));
    rc.outerStrip.render(ms.copyTop().alignBottom(2.0D).alignFar(4.0D).alignLeft(4.0D));
    
    // A leg beside the notch is added only when the cut sits more than 20 in. The right offset,
    // width minus cutPointX plus 4, comes to 44 for width 80 and cut 40.
    if (cutPointX > 20.0D) {
      rc.outerStrip.render(ms.copyTop().alignBottom(2.0D).alignFar(4.0D).alignRight(getWidth() - cutPointX + 4.0D));
    }
    if (cutPointY > 20.0D) {
      rc.outerStrip.render(ms.copyTop().alignBottom(2.0D).alignFar(rightGap + 4.0D).alignRight(4.0D));
    }
  }
  
  public int getSlotCount() { return 1; }
  
  @Override
  protected void layoutContent(Painter prim) {
    // The outline is built twice, and the two passes differ only in the flag given to
    // addMarkerPointIndexed. Each pass ends with commitShapes so its shape stays separate. The
    // last three points use splitX and splitY to trace the notch.
    double splitX = this.points.get(0);
    double splitY = this.points.get(1);
    addMarkerPointIndexed(this.pointQ, true, 0);
    addPendingPoint(this.pointN);
    addPendingPoint(this.pointO);
    addPendingPoint(setPoint(this.labelPoint, 0.0D, 0.0D, 1.0D, splitY, 0.0D, 0.0D));
    addPendingPoint(setPoint(this.labelPoint, splitX, 0.0D, 0.0D, splitY, 0.0D, 0.0D));
    addPendingPoint(setPoint(this.labelPoint, splitX, 0.0D, 0.0D, 0.0D, 0.0D, 1.0D));
    commitShapes();
    addMarkerPointIndexed(this.pointQ, false, 0);
    addPendingPoint(this.pointN);
    addPendingPoint(this.pointO);
    addPendingPoint(setPoint(this.labelPoint, 0.0D, 0.0D, 1.0D, splitY, 0.0D, 0.0D));
    addPendingPoint(setPoint(this.labelPoint, splitX, 0.0D, 0.0D, splitY, 0.0D, 0.0D));
    addPendingPoint(setPoint(this.labelPoint, splitX, 0.0D, 0.0D, 0.0D, 0.0D, 1.0D));
    commitShapes();
  }

  @Override
  public void mirror() {
    // Only the Y reversal and the angle change here, and refresh must run afterwards to rebuild
    // from them.
    setReversedY(!isReversedY());
    setAngle(0.0D);
    refresh();
  }

  public double getLimitX() { return 1000.0D; }

  public double getLimitY() { return 1000.0D; }

  protected double getSnapX() { return 50.0D; }

  protected double getSnapY() { return 50.0D; }

  @Override
  public ArrowRenderer[] getHandleParts(PolygonItem.PointHandle ph) {
    // pieces must hold at least three entries, or get throws. The two arrows get opposite
    // Y-reversal flags and the indices 0 and 1.
    return new ArrowRenderer[] { new PointFurniture.DimensionDrawer((Furniture.PieceView)this.pieces.get(1), isReversedY(), 0), new PointFurniture.DimensionDrawer((Furniture.PieceView)this.pieces.get(2), !isReversedY(), 1) };
  }

  @Override
  public RayTracer createPlanBehavior(Project blueprint, Level drawLevel, PolygonItem.PointHandle ph) {
    return PaintFactory.createNearbyHighlight(blueprint, drawLevel, this);
  }
}
