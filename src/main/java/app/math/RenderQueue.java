package app.math;

import app.collision.Level;
import app.drawing.GraphicsSurface;
import app.furniture.HeatMapPlaceholder;

/**
 * Renders a heat map placeholder of a level into a pixel buffer, off the drawing path.
 */
public interface RenderQueue {
	void render(HeatMapPlaceholder placeholder, Level level, GraphicsSurface.PixelBuffer target);
}
