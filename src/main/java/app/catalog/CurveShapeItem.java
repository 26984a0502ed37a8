/*
 * Catalog entry for a curve shape. A tap puts the controller into a placeholder placement tool at
 * the tapped model point. Its row shows the fixed text "curveshape", checked, with the curve
 * image.
 */
package app.catalog;

import app.tools.EditorTool;
import app.tools.ItemPlacementTool;
import app.tools.PlanController;

import annotation.ShapeImages;

public class CurveShapeItem extends BaseItem {

    CurveShapeItem() {
        super("symbolsVisible", R.string.sb_shape);
    }

    @Override
    public boolean onTap(PlanController controller, double modelX, double modelY) {
        EditorTool mode = ItemPlacementTool.createPlaceholder(modelX, modelY);
        controller.setMode(mode);
        return true;
    }

    @Override
    public void writeTo(ItemWriter writer) {
        writer.writeText("curveshape", true);
        writer.writeLayer(ShapeImages.getCurveImage());
    }

}
