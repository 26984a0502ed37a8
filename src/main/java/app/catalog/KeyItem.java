/*
 * Catalog entry for a symbol library key. A tap starts placement of a PARSED furniture type for
 * that key in the owning layer.
 */
package app.catalog;

import app.furniture.Furniture;
import app.furniture.SymbolLibrary;
import app.math.MathUtil;
import app.tools.EditorTool;
import app.tools.ItemPlacementTool;
import app.tools.PlanController;

class KeyItem extends BaseItem {

    private final String key;

    KeyItem(String key) {
        super("symbolsVisible", R.string.sb_shape);
        this.key = key;
    }

    @Override
    public boolean onTap(PlanController controller, double modelX, double modelY) {
        // owner is set only through attach, so it is null here unless the item was attached first.
        EditorTool mode = new ItemPlacementTool(Furniture.Type.PARSED, owner, key, null, null, modelX, modelY);
        controller.setMode(mode);
        return true;
    }

    @Override
    public void writeTo(ItemWriter writer) {
        // The title is looked up from the description first, then from the display name. The raw
        // key is shown, checked, only when there is no description and the display name is blank.
        // For example, a key with a description shows that description unchecked.
        String title = SymbolLibrary.descriptions.get(key);
        boolean describe = title != null;
        if (!describe)
            title = SymbolLibrary.displayNames.get(key);
        boolean asKey = !describe && MathUtil.isBlank(title);
        writer.writeText(asKey ? key : title, asKey);
        writer.writeReference(key, owner);
    }

}
