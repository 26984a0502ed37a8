package app.math;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A sequence of collections read through a {@link Cursor}; iterating the source walks the elements
 * of every collection in turn.
 */
public abstract class CollectionSource<T> implements Iterable<T> {

	public abstract Cursor cursor();

	@Override
	public Iterator<T> iterator() {
		final Cursor cursor = cursor();
		return new Iterator<T>() {
			private Iterator<T> current = Collections.<T>emptyIterator();

			@Override
			public boolean hasNext() {
				while (!current.hasNext()) {
					if (!cursor.hasNext())
						return false;
					current = cursor.next().iterator();
				}
				return true;
			}

			@Override
			public T next() {
				if (!hasNext())
					throw new NoSuchElementException();
				return current.next();
			}
		};
	}

	/**
	 * Hands out the collections one by one.
	 */
	public interface Cursor {
		boolean hasNext();

		Collection next();
	}
}
