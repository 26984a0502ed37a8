package app.collision;

/**
 * An item that can carry a tag name and then counts in the level's named totals (see
 * {@link Measurements}): once, with its length and its area.
 */
public interface NamedPoint {
  /**
   * The tag name, blank when the item is not counted.
   */
  String getName();

  /**
   * The length the item adds to the totals of its name.
   */
  double getLength();

  /**
   * The area the item adds to the totals of its name.
   */
  double getArea();
}
