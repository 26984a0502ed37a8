package app.math;

import app.collision.Connector;
import app.collision.Level;
import app.collision.Shape;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The openings (connectors) of one wall or shape, kept in the order of their position along it.
 * A list made for a level also registers every connector it holds in that level's list of all
 * connectors ({@link Level#edges}, made with the comparator constructor).
 */
public class ConnectorList {
	private static final Comparator<Connector> BY_POSITION = new Comparator<Connector>() {
		@Override
		public int compare(Connector a, Connector b) {
			return Double.compare(a.getPosition(), b.getPosition());
		}
	};

	private final List<Connector> list = new ArrayList<>();
	private final Level level;
	private final Comparator comparator;

	/**
	 * A list of one wall or shape of the level; a null level keeps no registry.
	 */
	public ConnectorList(Level level) {
		this.level = level;
		this.comparator = BY_POSITION;
	}

	/**
	 * The list of all connectors of a level, ordered by the comparator.
	 */
	public ConnectorList(Comparator comparator) {
		this.level = null;
		this.comparator = comparator;
	}

	private ConnectorList registry() {
		return level == null || level.edges == this ? null : level.edges;
	}

	/**
	 * Adds the connector and makes host its shape. A connector already in the list is not added
	 * twice.
	 */
	public void add(Connector connector, Shape host) {
		connector.setShape(host);
		if (!list.contains(connector))
			list.add(connector);
		ConnectorList registry = registry();
		if (registry != null && !registry.list.contains(connector))
			registry.list.add(connector);
	}

	public boolean remove(Connector connector) {
		boolean removed = list.remove(connector);
		ConnectorList registry = registry();
		if (registry != null)
			registry.list.remove(connector);
		return removed;
	}

	/**
	 * Moves the connector from this list to the target's list. With reset set, its cached geometry
	 * is dropped.
	 */
	public void move(Connector connector, Shape target, boolean reset) {
		remove(connector);
		target.getChildren().add(connector, target);
		if (reset)
			connector.reset();
	}

	/**
	 * Moves every connector to the target's list, keeping their positions.
	 */
	public void moveAllTo(Shape target) {
		for (Connector connector : new ArrayList<>(list))
			move(connector, target, false);
	}

	/**
	 * Removes every connector, from the level's registry too.
	 */
	public void clear() {
		ConnectorList registry = registry();
		if (registry != null)
			registry.list.removeAll(list);
		list.clear();
	}

	/**
	 * The connectors in order; the returned list is a read-only view. The list is sorted only when
	 * out of order, so reading it while it is iterated (a nested or a concurrent reader) does not
	 * break that iteration.
	 */
	public List<Connector> items() {
		for (int i = 1; i < list.size(); i++) {
			if (comparator.compare(list.get(i - 1), list.get(i)) > 0) {
				Collections.sort(list, comparator);
				break;
			}
		}
		return Collections.unmodifiableList(list);
	}

	public int size() {
		return list.size();
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}

	/**
	 * The connector nearest the start, or null when empty.
	 */
	public Connector first() {
		return list.isEmpty() ? null : items().get(0);
	}

	/**
	 * The connector nearest the end, or null when empty.
	 */
	public Connector last() {
		return list.isEmpty() ? null : items().get(list.size() - 1);
	}

	/**
	 * The neighbour before the connector, or null.
	 */
	public Connector findPrevious(Connector connector) {
		int i = items().indexOf(connector);
		return i > 0 ? list.get(i - 1) : null;
	}

	/**
	 * The neighbour after the connector, or null.
	 */
	public Connector findNext(Connector connector) {
		int i = items().indexOf(connector);
		return i >= 0 && i < list.size() - 1 ? list.get(i + 1) : null;
	}
}
