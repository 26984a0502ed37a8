/*
 * Catalog entry for a Marker.LinePattern. A tap starts item placement with that pattern at the
 * tapped point. Its row shows the pattern's title resource and rendered image.
 */
package app.catalog;

import app.furniture.Marker;
import app.tools.EditorTool;
import app.tools.ItemPlacementTool;
import app.tools.PlanController;

import annotation.ShapeImages;

public class SectionItem extends BaseItem {

    private final Marker.LinePattern section;

    SectionItem(Marker.LinePattern section) {
        super("symbolsVisible", R.string.sb_shape);
        this.section = section;
    }

    @Override
    public boolean onTap(PlanController controller, double modelX, double modelY) {
        // The pattern goes in the fourth slot, while LayerItem passes its line style in the third.
        EditorTool mode = new ItemPlacementTool(null, null, null, section, modelX, modelY);
        controller.setMode(mode);
        return true;
    }

    @Override
    public void writeTo(ItemWriter writer) {
        writer.writeResource(section.titleRes);
        writer.writeLayer(ShapeImages.renderLst(section));
    }

}
