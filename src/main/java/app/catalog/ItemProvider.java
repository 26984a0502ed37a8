/*
 * Countable, indexed source of catalog items that can be asked to refresh its display.
 */
package app.catalog;

public interface ItemProvider {

    int getCount();

    BaseItem getItem(int index);

    void invalidate();

}
