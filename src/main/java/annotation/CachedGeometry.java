/*
 * Caches a Contour that a subclass fills in rebuild, plus an OutlinePath made from it for a given
 * surface. getBuffer rebuilds the contour only while dirty. getShape creates the path once and
 * refills it from getBuffer when matchesSource reports that it does not fit the surface.
 * invalidate drops the path, marks the contour dirty and notifies the optional listener.
 */
package annotation;

import app.drawing.GraphicsSurface;
import app.export.dxf.OutlinePath;
import app.geometry.Contour;
import app.math.ClipperUtils;

public abstract class CachedGeometry {
   private final Contour buffer = new Contour();
   private boolean dirty = true;
   private InvalidationListener listener;
   private final GraphicsSurface.LayerKind renderer;
   private OutlinePath cachedShape;

   public interface InvalidationListener {
      void onInvalidated();
   }

   public CachedGeometry(GraphicsSurface.LayerKind layer) {
      renderer = layer;
   }

   public void invalidate() {
      cachedShape = null;
      dirty = true;
      if (listener != null) {
         listener.onInvalidated();
      }
   }

   protected abstract void rebuild(Contour geometry);

   public Contour getBuffer() {
      // The same Contour is reused, so it is cleared before rebuild to avoid appending to old
      // geometry; dirty is reset only after rebuild returns.
      if (dirty) {
         buffer.clear();
         rebuild(buffer);
         dirty = false;
      }
      return buffer;
   }

   public OutlinePath getShape(GraphicsSurface gc) {
      if (cachedShape == null) {
         cachedShape = new OutlinePath(gc, 0, false, renderer);
      }

      // A mismatch refills the existing path object in place rather than creating a new one.
      if (cachedShape.matchesSource(gc)) {
         return cachedShape;
      }
      ClipperUtils.emitPath(cachedShape, getBuffer());
      return cachedShape;
   }

   public void setListener(InvalidationListener listener) {
      this.listener = listener;
   }
}
