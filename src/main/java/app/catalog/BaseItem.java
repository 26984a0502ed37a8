/*
 * Base for catalog entries that pair a name key with a title resource, react to selection and taps
 * on a PlanController, and describe their row to an ItemWriter. Returning false from onSelect or
 * onTap means the event was not handled.
 */
package app.catalog;

import app.shadow.LayerHook;
import app.tools.PlanController;

public abstract class BaseItem {

    public final String name;
    public final int titleRes;
    LayerHook owner;

    protected BaseItem(String name, int titleRes) {
        this.name = name;
        this.titleRes = titleRes;
    }

    public boolean onSelect(PlanController planController) {
        return false;
    }

    public boolean onTap(PlanController planController, double modelX, double modelY) {
        return false;
    }

    public abstract void writeTo(ItemWriter writer);

    /**
     * Sets the owning layer that subclasses pass on when placing items. It returns this so that
     * creation and attachment can be chained.
     */
    BaseItem attach(LayerHook structureLayer) {
        this.owner = structureLayer;
        return this;
    }

}
