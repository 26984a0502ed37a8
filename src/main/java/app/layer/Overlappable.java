package app.layer;

import app.diagram.Element;
import app.diagram.ElementFactory;
import app.dimension.Dimension;
import app.dimension.Track;

import java.util.Collection;

/**
 * Something a dimension line crosses (a wall side, an opening side, a corner, a dimension end):
 * moving the dimension's track can drag it.
 */
public interface Overlappable {
	/**
	 * Called for every item of a merged track with the items selected on it and the move (dx, dy)
	 * of the track; items to leave out of the move are added to expired.
	 */
	void collectOverlaps(Collection selected, Collection expired, double dx, double dy);

	/**
	 * The editing element that drags this item when the track is moved; null when it cannot be
	 * dragged.
	 */
	Element createElement(Collection selection, boolean multiple, Dimension dimension, Track track, ElementFactory factory);
}
