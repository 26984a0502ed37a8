package app.math;

import app.furniture.Furniture;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A set of furniture, such as the members of a group, whose changes are passed on to the level's
 * {@link SymbolList}.
 */
public class ObservableSet extends AbstractSet<Furniture> {
	private final Set<Furniture> set = new LinkedHashSet<>();
	private final SymbolList parent;

	/**
	 * A null parent keeps the set on its own.
	 */
	public ObservableSet(SymbolList parent) {
		this.parent = parent;
	}

	@Override
	public boolean add(Furniture furniture) {
		if (!set.add(furniture))
			return false;
		if (parent != null)
			parent.add(furniture);
		return true;
	}

	@Override
	public Iterator<Furniture> iterator() {
		final Iterator<Furniture> it = set.iterator();
		return new Iterator<Furniture>() {
			private Furniture last;

			@Override
			public boolean hasNext() {
				return it.hasNext();
			}

			@Override
			public Furniture next() {
				return last = it.next();
			}

			@Override
			public void remove() {
				it.remove();
				if (parent != null)
					parent.remove(last);
			}
		};
	}

	@Override
	public int size() {
		return set.size();
	}

	/**
	 * Restores the drawing order of the level's list after heights changed.
	 */
	public void notifyUpdate() {
		if (parent != null)
			parent.sort();
	}
}
