/*
 * Catalog entry for a Furniture.Type. A tap starts placement of that type in the owning layer at
 * the tapped point. Its row shows the type's title, checked, with a style preview for that layer.
 */
package app.catalog;

import app.furniture.Furniture;
import app.tools.EditorTool;
import app.tools.ItemPlacementTool;
import app.tools.PlanController;

class StyleItem extends BaseItem {
    protected final Furniture.Type style;

    StyleItem(Furniture.Type style) {
        super("symbolsVisible", R.string.sb_shape);
        this.style = style;
    }

    @Override
    public boolean onTap(PlanController controller, double modelX, double modelY) {
        EditorTool mode = new ItemPlacementTool(style, owner, null, null, null, modelX, modelY);
        controller.setMode(mode);
        return true;
    }

    @Override
    public void writeTo(ItemWriter writer) {
        writer.writeText(style.title, true);
        writer.writeStyle(style, owner);
    }

}
