/*
 * Catalog entry for dimensions, in two variants chosen by the generated flag. Selecting it
 * switches the controller to AutoDimensionTool for the generated variant and to WallEditor
 * otherwise. Only the manual variant reacts to taps, starting a DimensionTool at the tapped point.
 */
package app.catalog;

import app.tools.AutoDimensionTool;
import app.tools.DimensionTool;
import app.tools.EditorTool;
import app.tools.PlanController;
import app.tools.WallEditor;

import annotation.ShapeImages;

public class DimensionItem extends BaseItem {

    private final boolean generated;

    DimensionItem(boolean generated) {
        super("userDims", R.string.sb_user_dims);
        this.generated = generated;
    }

    @Override
    public boolean onSelect(PlanController controller) {
        EditorTool mode = generated
                          ? new AutoDimensionTool()
                          : new WallEditor();
        controller.setMode(mode);
        return true;
    }

    @Override
    public boolean onTap(PlanController controller, double modelX, double modelY) {
        // Returning false leaves the tap unhandled for the generated variant, so no mode change
        // happens here.
        if (generated) return false;
        EditorTool tool = new DimensionTool(modelX, modelY);
        controller.setMode(tool);
        return true;
    }

    @Override
    public void writeTo(ItemWriter writer) {
        // Both variants share the dimension image; only the text key differs.
        writer.writeText(generated ? "dim_generate" : "dim", true);
        writer.writeLayer(ShapeImages.getDimImage());
    }

}
