/*
 * Contract for drawable items: builds an outline handler for a surface, exposes a contour and
 * tests a bounding area.
 */
package app.collision;

import annotation.BoundingBox;
import app.drawing.GraphicsSurface;
import app.geometry.Contour;
import app.export.dxf.OutlinePath;

public interface Renderer {

  public OutlinePath createHandler(GraphicsSurface surface);

  public Contour getPaint();

  public boolean acceptsPoint(BoundingBox boundingArea);

}
