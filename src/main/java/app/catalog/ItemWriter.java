/*
 * Sink that items write their row into. Items pass text or a resource id, flags, an image buffer,
 * a symbol key reference or a furniture style, each with its owning layer where needed.
 */
package app.catalog;

import app.drawing.GraphicsSurface;
import app.furniture.Furniture;
import app.shadow.LayerHook;

public abstract class ItemWriter {

    public abstract void writeFlag(int index, boolean checked);

    public abstract void writeLayer(GraphicsSurface.PixelBuffer source);

    public abstract void writeResource(int resId);

    public abstract void writeReference(String key, LayerHook structureLayer);

    public abstract void writeStyle(Furniture.Type style, LayerHook structureLayer);

    public abstract void writeText(String text, boolean checked);

    public abstract void writeKey(String key);

}
