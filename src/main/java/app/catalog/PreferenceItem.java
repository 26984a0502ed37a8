/*
 * Catalog entry whose row is a label resource plus a checked flag at the index that the subclass
 * reports.
 */
package app.catalog;

public abstract class PreferenceItem extends BaseItem {

    public PreferenceItem(String name, int titleRes) {
        super(name, titleRes);
    }

    public abstract int getIndex();

    public abstract int getLabelRes();

    @Override
    public void writeTo(ItemWriter writer) {
        writer.writeResource(getLabelRes());
        writer.writeFlag(getIndex(), true);
    }

}
