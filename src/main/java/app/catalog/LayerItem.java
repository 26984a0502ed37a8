/*
 * Catalog entry for a Marker.LineStyle. A tap starts item placement with that line style at the
 * tapped point. Its row shows the style's name, checked, with a rendered image.
 */
package app.catalog;

import app.furniture.Marker;
import app.tools.EditorTool;
import app.tools.ItemPlacementTool;
import app.tools.PlanController;

import annotation.ShapeImages;

public class LayerItem extends BaseItem {

    private final Marker.LineStyle layer;

    LayerItem(Marker.LineStyle layer) {
        super("symbolsVisible", R.string.sb_shape);
        this.layer = layer;
    }

    @Override
    public boolean onTap(PlanController controller, double modelX, double modelY) {
        // Only the line style slot is filled here. SectionItem fills the next slot with its
        // pattern instead.
        EditorTool mode = new ItemPlacementTool(null, null, layer, null, modelX, modelY);
        controller.setMode(mode);
        return true;
    }

    @Override
    public void writeTo(ItemWriter writer) {
        writer.writeText(layer.getName(), true);
        writer.writeLayer(ShapeImages.renderSpecial(layer));
    }

}
