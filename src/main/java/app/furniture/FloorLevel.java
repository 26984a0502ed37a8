/*
 * Produces a round floor item: getContour traces its outline, and layoutContent draws dashed guide
 * lines inside it. A single colour value travels with the point indices. setPoint and
 * getPointIndex send any index of 10 or more to that colour. loadProperties reads it from the sc
 * key, putAttributes writes it, and copyFrom carries it over.
 */
package app.furniture;

import annotation.CachedGeometry;
import annotation.Painter;
import app.collision.ConstraintBuilder;
import app.collision.Point;
import app.export.dxf.DxfWriter;
import app.export.dxf.LineListElement;
import app.math.ClipperUtils;
import app.math.MathUtil;
import app.geometry.Contour;
import java.util.Map;

public class FloorLevel
  extends Furniture
  implements Placeable
{
  /**
   * This default is also the fallback given to parseColor, and putAttributes leaves it out when
   * saving.
   */
  private int color = 14607811;

  
  public FloorLevel(int script) {
    super(script);
  }

  @Override
  public CachedGeometry getGeometry() { return null; }

  @Override
  public void setPoint(int idx, int color) {
    // Indices below 10 go to the base class, and any higher index sets the colour, which matches
    // getPointIndex.
    if (idx < 10) {
      super.setPoint(idx, color);
    } else {
      this.color = color;
    } 
  }

  @Override
  public LineListElement getDxfElement() { return null; }

  @Override
  public double getMinWidth() { return 0.0D; }

  @Override
  public double getMaxWidth() { return 0.0D; }

  @Override
  public double getMinDepth() { return 0.0D; }

  @Override
  public double getMaxDepth() { return 0.0D; }

  @Override
  public double getDefaultHeight() { return 0.0D; }

  @Override
  public double getMinHeight() { return 0.0D; }

  @Override
  protected void loadProperties(Map attr) {
    this.color = MathUtil.parseColor((String)attr.get("sc"), 14607811);
  }

  @Override
  protected void copyFrom(Furniture from) {
    // from must be a FloorLevel, or the cast throws ClassCastException. Only the colour is copied
    // here.
    this.color = ((FloorLevel)from).color;
  }

  @Override
  public Contour getContour() {
    Contour con = new Contour();
    
    // Approximate the round outline with 47 points
    for (int i = 0; i < 47; i++) {
      // The angle steps by 2π/47. The third and sixth arguments trace a circle of radius 0.5
      // centred on 0.5, so i = 0 gives 1.0 and 0.5.
      double angle = i * 3.141592653589793D * 2.0D / 47.0D;
      setPoint(this.labelPoint, 0.0D, 0.0D, Math.cos(angle) * 0.5D + 0.5D, 0.0D, 0.0D, Math.sin(angle) * 0.5D + 0.5D);
      Point pt = this.labelPoint.toPoint();
      // Each vertex carries getPointIndex(0) as its flag value, and links are propagated only
      // after all 47 vertices are added.
      con.add(ClipperUtils.newPointWithFlags(pt.x, pt.y, getPointIndex(0), 0));
    } 
    ConstraintBuilder.propagateLinks(con);
    
    return con;
  }

  @Override
  protected void layoutContent(Painter prim) {
    setPoint(this.labelPoint, 0.0D, 0.0D, 0.5D, 0.0D, 0.0D, 1.0D);
    setPoint(this.pointA, 0.0D, 0.0D, 0.5D, 0.0D, 0.0D, 0.0D);
    setPoint(this.pointB, 0.0D, 0.0D, 1.0D, 0.0D, 0.0D, 0.5D);
    setPoint(this.pointC, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.5D);
    addPoint(this.labelPoint);
    // The dashed style is set before the four lines. Each line runs from one of pointP, pointO,
    // pointN and pointQ to the side midpoint set just above.
    addStyleEffect(true, 1.0F, DxfWriter.LineStyle.DASHED, ColoredFloorTable.dashPattern);
    addLine(this.pointP, this.pointB);
    addLine(this.pointO, this.pointA);
    addLine(this.pointN, this.pointC);
    addLine(this.pointQ, this.labelPoint);
    setPoint(this.labelPoint, 0.0D, 0.0D, 0.5D, 0.0D, 0.0D, 1.0D);
    setPoint(this.pointA, 0.0D, 0.0D, 0.5D, 0.0D, 0.0D, 0.0D);
    setPoint(this.pointB, 0.0D, 0.0D, 1.0D, 0.0D, 0.0D, 0.5D);
    setPoint(this.pointC, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.5D);
    // sin(π/4)/2 is about 0.354, so the bar ends sit at about 0.146 and 0.854. These ends lie on
    // the same radius-0.5 circle, because 0.354² + 0.354² = 0.25.
    double barLength = Math.sin(0.7853981633974483D) / 2.0D;
    addPoint(setPoint(this.labelPoint, 0.0D, 0.0D, 0.5D - barLength, 0.0D, 0.0D, 0.5D - barLength));
    addStyleEffect(true, 1.0F, DxfWriter.LineStyle.DASHED, ColoredFloorTable.dashPattern);
    // The two dashed diagonals form an X, and each one is a point followed by a pending point.
    addPendingPoint(setPoint(this.pointA, 0.0D, 0.0D, 0.5D + barLength, 0.0D, 0.0D, 0.5D + barLength));
    addPoint(setPoint(this.pointB, 0.0D, 0.0D, 0.5D - barLength, 0.0D, 0.0D, 0.5D + barLength));
    addStyleEffect(true, 1.0F, DxfWriter.LineStyle.DASHED, ColoredFloorTable.dashPattern);
    addPendingPoint(setPoint(this.pointC, 0.0D, 0.0D, 0.5D + barLength, 0.0D, 0.0D, 0.5D - barLength));
  }

  @Override
  public boolean isResizable() { return false; }

  /**
   * A floor item lies on the floor; it is not hung from the ceiling.
   */
  @Override
  public boolean isMounted() { return false; }

  @Override
  public int getPointIndex(int idx) {
    return (idx < 10) ? super.getPointIndex(idx) : this.color;
  }

  @Override
  public Placeable.MountType getType() { return Placeable.MountType.FLOOR; }

  @Override
  public void putAttributes(Map data) {
    super.putAttributes(data);
    
    // Only a colour that differs from the default is saved, so a default item has no sc entry.
    if (this.color != 14607811)
      data.put("sc", MathUtil.formatColor(this.color)); 
  }

  @Override
  public void refresh() { super.refresh(); }
}
