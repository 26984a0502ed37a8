/*
 * Builds a rectangular table in 3D from a 2-high top, four 5 by 5 legs and a 10-high apron. The
 * plan is a plain rectangle, and positions snap to 1.
 */
package app.furniture;

import annotation.Painter;
import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;

public class TableLevel
extends Furniture
{
  public TableLevel(int script) {
    super(script);
  }

  @Override
  public double getMinWidth() { return 0.0D; }

  @Override
  public double getMaxWidth() { return 85.0D; }

  @Override
  public double getDefaultHeight() { return 20.0D; }

  @Override
  public void buildGeometry(RenderContext rc, MatrixStack ms, double maxHeight) {
    ms.setBounds(rc.endCapStrip);
    rc.endCapStrip.setWidth(getWidth());
    rc.endCapStrip.setDepth(getDepth());
    rc.endCapStrip.setHeight(2.0D);
    
    // The offset is computed in float and then widened, which places the top at half of maxHeight
    // minus 1.
    rc.endCapStrip.render(ms.copyTop().translate(0.0D, (float) maxHeight / 2.0F - 1.0F, 0.0D));
    
    ms.setBounds(rc.outerStrip);
    rc.outerStrip.setWidth(5.0D);
    rc.outerStrip.setDepth(5.0D);
    rc.outerStrip.setHeight(maxHeight - 2.0D);
    rc.outerStrip.setEdge(false, 4);
    
    // Width 80 gives leg offsets of ±32 from the centre.
    double halfWidth = getWidth() / 2.0D - 8.0D;
    double halfDepth = getDepth() / 2.0D - 8.0D;

    rc.outerStrip.render(ms.copyTop().translate(halfWidth, -1.0D, halfDepth));
    rc.outerStrip.render(ms.copyTop().translate(-halfWidth, -1.0D, halfDepth));
    rc.outerStrip.render(ms.copyTop().translate(halfWidth, -1.0D, -halfDepth));
    rc.outerStrip.render(ms.copyTop().translate(-halfWidth, -1.0D, -halfDepth));
    
    // The apron is 13 narrower and 13 shallower than the top. Its offset of maxHeight/2 - 7 sits 6
    // below the top's offset.
    rc.outerStrip.setWidth(getWidth() - 13.0D);
    rc.outerStrip.setDepth(getDepth() - 13.0D);
    rc.outerStrip.setHeight(10.0D);
    rc.outerStrip.render(ms.copyTop().translate(0.0D, maxHeight / 2.0D - 5.0D - 2.0D, 0.0D));
  }
  
  @Override
  protected void layoutContent(Painter prim) {
    addSymmetricRectangle(this.pointQ, this.pointP, this.pointO, this.pointN, 0.0D, true);
    addSymmetricRectangle(this.pointQ, this.pointP, this.pointO, this.pointN, 0.0D, false);
    commitShapes();
  }
  
  protected double getSnapX() { return 1.0D; }

  protected double getSnapY() { return 1.0D; }
}
