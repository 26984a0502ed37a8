package app.render;

import annotation.PlanCanvas;
import app.drawing.GraphicsSurface;

/**
 * A renderable object.
 */
public interface Renderer {

    /**
     * Draw an object into the specified graphics surface.
     * @param graphicsSurface GraphicsSurface used for drawing.
     * @param planCanvas plan canvas providing the view transform.
     */
    void render(GraphicsSurface graphicsSurface, PlanCanvas planCanvas);

}
