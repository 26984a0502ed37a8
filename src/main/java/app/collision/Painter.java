package app.collision;

import app.drawing.GraphicsSurface;

/**
 * Draws onto a graphics surface.
 */
public interface Painter {
	
	/**
	 * Implementations draw their content onto the supplied surface.
	 */
	void paint(GraphicsSurface graphics);

}
