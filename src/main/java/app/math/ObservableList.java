package app.math;

import app.furniture.Furniture;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The furniture attached to one container (a room or a level's free layer). Every change is
 * passed on to the level's {@link SymbolList}, so the level always sees all of its furniture.
 */
public class ObservableList extends AbstractList<Furniture> {
	private final List<Furniture> list = new ArrayList<>();
	private final SymbolList parent;

	/**
	 * A null parent keeps the list on its own.
	 */
	public ObservableList(SymbolList parent) {
		this.parent = parent;
	}

	@Override
	public Furniture get(int index) {
		return list.get(index);
	}

	@Override
	public int size() {
		return list.size();
	}

	@Override
	public void add(int index, Furniture furniture) {
		list.add(index, furniture);
		if (parent != null)
			parent.add(furniture);
		modCount++;
	}

	@Override
	public Furniture set(int index, Furniture furniture) {
		Furniture old = list.set(index, furniture);
		if (parent != null) {
			parent.remove(old);
			parent.add(furniture);
		}
		return old;
	}

	@Override
	public Furniture remove(int index) {
		Furniture old = list.remove(index);
		if (parent != null)
			parent.remove(old);
		modCount++;
		return old;
	}

	/**
	 * Restores the drawing order, here and in the level's list, after heights changed.
	 */
	public void notifyUpdate() {
		Collections.sort(list, SymbolList.comparator);
		if (parent != null)
			parent.sort();
	}
}
