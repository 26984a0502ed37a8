/*
 * Does the same lazy caching as CachedGeometry, but keeps a PathList of several paths and emits
 * them with emitPaths. It reuses CachedGeometry's listener interface.
 */
package annotation;

import app.drawing.GraphicsSurface;
import app.export.dxf.OutlinePath;
import app.geometry.PathList;
import app.math.ClipperUtils;

public abstract class CachedPathGeometry {
   private final PathList buffer = new PathList();
   private boolean dirty = true;
   private CachedGeometry.InvalidationListener listener;
   private final GraphicsSurface.LayerKind renderer;
   private OutlinePath cachedShape;

   public CachedPathGeometry(GraphicsSurface.LayerKind layer) {
      renderer = layer;
   }

   public void invalidate() {
      cachedShape = null;
      dirty = true;
      if (listener != null) {
         listener.onInvalidated();
      }
   }

   protected abstract void rebuild(PathList geometry);

   public PathList getBuffer() {
      // Clears the reused PathList before rebuild; if rebuild throws, dirty stays true and the
      // next call retries.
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

      // If the path still matches the surface, nothing is re-emitted; otherwise the possibly
      // rebuilt buffer is written into the same path.
      if (cachedShape.matchesSource(gc)) {
         return cachedShape;
      }
      ClipperUtils.emitPaths(cachedShape, getBuffer());
      return cachedShape;
   }
}
