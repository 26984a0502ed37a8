/*
 * Base for hooks over furniture items: subclasses must report a point count and handle onBody,
 * while accepts and isVisible answer true for every item unless overridden.
 */
package app.shadow;

import annotation.BoundingBox;
import annotation.Painter;
import annotation.ViewTransform;

import app.drawing.GraphicsSurface;

import app.furniture.Furniture;

public abstract class LayerHook {

    public boolean accepts(Furniture body, BoundingBox bounds) {
		return true;
	}

    public abstract int pointCount();

    public abstract void onBody(Furniture body);

    public boolean isVisible(Furniture body) {
        return true;
    }

    /**
    * Does nothing by default.
    */
    public void onPaint(
        Furniture body,
        GraphicsSurface surface, 
        Painter painter,
        ViewTransform view
    ) {
	}
}
