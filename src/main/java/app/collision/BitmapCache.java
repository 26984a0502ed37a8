package app.collision;

import android.util.LruCache;
import app.drawing.GraphicsSurface;
import app.drawing.GraphicsSurface.PixelBuffer;
import app.drawing.Resources2;
import app.math.RenderQueue;
import java.util.HashMap;
import java.util.Map;

/**
 * Cache for reusable drawing images.
 */
public abstract class BitmapCache extends XmlNode {
	
	public static RenderQueue host;
	
	private static final Map              overflow    = new HashMap();
	private static final LruCache<String, GraphicsSurface.PixelBuffer> bitmapCache = new LruCache<String, GraphicsSurface.PixelBuffer>(computeCacheSize()) {
		@Override
		protected int sizeOf(final String key, final GraphicsSurface.PixelBuffer value) {
			return weightOf(key, value);
		}
		
		protected int weightOf(final String name, final GraphicsSurface.PixelBuffer value) {
			final int result;
			
			// Weight in KB at 4 bytes per pixel, so 256 x 256 weighs 262144 / 1024 = 256. A
			// negative product is clamped to 0 so it never lowers the total cache weight.
			result = value.getWidth() * value.getHeight() * 4 / 1024;
			return result < 0 ? 0 : result;
		}
	};

	/**
	 * Adds empty bitmap of specified dimensions to cache, or returns cached one for same width/height.
	 */
	public static GraphicsSurface.PixelBuffer getBitmap(final String name, final int width, final int height) {
		GraphicsSurface.PixelBuffer bitmap;
		
		// A cached buffer whose size differs from the request is dropped and replaced, so callers
		// always get the requested width and height.
		if ((bitmap = bitmapCache.get(name)) != null && (width != bitmap.getWidth() || height != bitmap.getHeight())) {
			bitmapCache.remove(name);
			bitmap = null;
		}
		if (bitmap == null) {
			bitmap = Resources2.defaultCanvas.createPixelBuffer(width, height);
			bitmapCache.put(name, bitmap);
		}
		return bitmap;
	}
	
	public static PixelBuffer loadBitmap(String name, GraphicsSurface graphics) {
		PixelBuffer bitmap;
		
		// Buffers with a zero width or height live in overflow, outside the size-limited cache.
		// They move into the cache only once both dimensions are positive.
		if ((bitmap = bitmapCache.get(name)) == null && (bitmap = (PixelBuffer)overflow.get(name)) != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
			bitmapCache.put(name, bitmap);
			overflow.remove(name);
		}
		if (bitmap == null) {
			bitmap = graphics.createBuffer(name);
			if (bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
				overflow.put(name, bitmap);
			} else {
				bitmapCache.put(name, bitmap);
			}
		}
		return bitmap;
	}
	
	/**
	 * Primitive estimate of cache size based on the maximum heap memory.
	 * 
	 * @return number of KB (1024B) worth of bitmaps that can live in memory cache
	 */
	private static int computeCacheSize() {
		// Capacity is in the same KB units as weightOf, a quarter of the maximum heap. For
		// example, a 512 MB heap gives 524288 / 4 = 131072 KB.
		return (int)(Runtime.getRuntime().maxMemory() / 1024 / 4);
	}

	/**
	 * Scans cached images and removes all those with non-positive dimensions.
	 */
	public static void trimInvalid() {
		PixelBuffer bitmap;
		
		for (final String key : bitmapCache.snapshot().keySet()) {
			if ((bitmap = bitmapCache.get(key)) != null && (bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0)) {
				bitmapCache.remove(key);
			}
		}
	}

	public static void evict(final String name) {
		bitmapCache.remove(name);
	}
	
	protected BitmapCache() {
		super(0);
	}
	
}
