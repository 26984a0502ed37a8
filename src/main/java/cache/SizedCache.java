package cache;

import android.util.LruCache;

/** Memory cache bounded by the summed size of its entries, each measured by {@link #computeSize}. */
public abstract class SizedCache extends LruCache<Object, Object> {

	public SizedCache(int maxSize) {
		super(maxSize);
	}

	protected abstract int computeSize(Object key, Object value);

	@Override
	protected int sizeOf(Object key, Object value) {
		return computeSize(key, value);
	}
}
