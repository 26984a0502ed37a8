package app.math;

import app.furniture.Furniture;
import app.furniture.ModelItem;
import app.furniture.NumberedLabel;
import app.furniture.Placeable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * All furniture of a level, kept in drawing order (by bottom height), with quick access to the
 * numbered labels ({@link #items}), the placeable items ({@link #entries}) and the underlay
 * texture ({@link #item}). Filled through the {@link ObservableList}s and {@link ObservableSet}s
 * made on it.
 */
public class SymbolList implements Iterable<Furniture> {
	/**
	 * Orders furniture from the lowest bottom height up.
	 */
	public static final Comparator comparator = new Comparator<Furniture>() {
		@Override
		public int compare(Furniture a, Furniture b) {
			return Double.compare(a.getBottom(), b.getBottom());
		}
	};

	private final List<Furniture> all = new ArrayList<>();
	/**
	 * The numbered labels of the level.
	 */
	public final List<NumberedLabel> items = new ArrayList<>();
	/**
	 * The placeable items of the level.
	 */
	public final List<Furniture> entries = new ArrayList<>();
	/**
	 * The underlay texture of the level: the first ModelItem (a "textureRect" shape) it holds, or null.
	 */
	public Furniture item;

	void add(Furniture furniture) {
		if (all.contains(furniture))
			return;
		all.add(furniture);
		if (furniture instanceof NumberedLabel)
			items.add((NumberedLabel) furniture);
		if (furniture instanceof Placeable)
			entries.add(furniture);
		if (item == null && furniture instanceof ModelItem)
			item = furniture;
	}

	void remove(Furniture furniture) {
		all.remove(furniture);
		items.remove(furniture);
		entries.remove(furniture);
		if (item == furniture) {
			item = null;
			for (Furniture f : all)
				if (f instanceof ModelItem) {
					item = f;
					break;
				}
		}
	}

	/**
	 * Restores the drawing order after heights changed.
	 */
	void sort() {
		Collections.sort(all, comparator);
	}

	/**
	 * All furniture of the level in drawing order, as a read-only view.
	 */
	public List<Furniture> getItems() {
		return Collections.unmodifiableList(all);
	}

	@Override
	public Iterator<Furniture> iterator() {
		return getItems().iterator();
	}
}
