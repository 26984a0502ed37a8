/*
 * Serves a fixed array of catalog items by index and forwards invalidate to the DataSetTarget's
 * notifyDataSetChanged.
 */
package app.catalog;

class CompositeItemProvider implements ItemProvider {

    private final BaseItem[] items;
    private final DataSetTarget target;

    CompositeItemProvider(DataSetTarget target, BaseItem... items) {
        this.target = target;
        // The varargs array is stored as given, so later writes to the caller's array show through
        // getItem.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public BaseItem getItem(int index) {
        // An index outside 0 to count-1 throws ArrayIndexOutOfBoundsException.
        return items[index];
    }

    @Override
    public void invalidate() {
        target.notifyDataSetChanged();
    }

}
