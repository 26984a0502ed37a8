package app.collision;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the ids of plan objects and maps the ids read from a file while it is loaded. All
 * instances draw from one counter, so ids never repeat within the process. A plain Bounds keeps
 * the ids a file carries (a project read back has the ids it was saved with); a {@link Loader}
 * gives every object read a fresh id, for pasting into a plan that may hold the same ids already.
 */
public class Bounds {
	/**
	 * The shared id source used when no load context is at hand.
	 */
	public static final Bounds DEFAULT = new Bounds();

	private static int next = 1;

	/**
	 * File id to the id given out, for the objects read through this context since clear().
	 */
	protected final Map<Integer, Integer> ids = new HashMap<>();

	/**
	 * A new, unused id.
	 */
	public int nextId() {
		synchronized (Bounds.class) {
			return next++;
		}
	}

	/**
	 * The id for an object read with the given file id. A missing id (0 or less) gets a new one.
	 */
	public int lookup(long fileId) {
		if (fileId <= 0 || fileId > Integer.MAX_VALUE)
			return nextId();
		Integer known = ids.get((int) fileId);
		if (known != null)
			return known;
		int id = assign((int) fileId);
		ids.put((int) fileId, id);
		return id;
	}

	/**
	 * Keeps the file id and moves the counter past it.
	 */
	protected int assign(int fileId) {
		synchronized (Bounds.class) {
			if (fileId >= next)
				next = fileId + 1;
		}
		return fileId;
	}

	/**
	 * Forgets the ids read so far, before another file is read.
	 */
	public void clear() {
		ids.clear();
	}

	/**
	 * Turns a map from the ids given out to objects into one keyed by the ids the file used, which
	 * are the ids that links between objects in the file refer to.
	 */
	public Map resolveShapes(Map shapesById) {
		Map resolved = new HashMap();
		for (Map.Entry<Integer, Integer> e : ids.entrySet()) {
			Object shape = shapesById.get(e.getValue());
			if (shape != null)
				resolved.put(e.getKey(), shape);
		}
		return resolved;
	}

	/**
	 * A load context that gives every object read a fresh id.
	 */
	public static class Loader extends Bounds {
		@Override
		protected int assign(int fileId) {
			return nextId();
		}
	}
}
