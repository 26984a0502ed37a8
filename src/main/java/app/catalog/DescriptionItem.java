/*
 * Catalog entry for a label style. A tap switches the controller to a LabelTool for that style at
 * the tapped model point. Its row shows the style's display name, checked when the style is
 * interactive, above a rendered preview of the style.
 */
package app.catalog;

import app.label.StyledLabel;
import app.tools.EditorTool;
import app.tools.LabelTool;
import app.tools.PlanController;

import annotation.ShapeImages;

public class DescriptionItem extends BaseItem {

    private final StyledLabel.Style description;

    DescriptionItem(StyledLabel.Style description) {
        super("descriptions", R.string.descriptions);
        this.description = description;
    }

    @Override
    public boolean onTap(PlanController controller, double modelX, double modelY) {
        EditorTool mode = new LabelTool(description, modelX, modelY);
        controller.setMode(mode);
        return true;
    }

    @Override
    public void writeTo(ItemWriter writer) {
        writer.writeText(description.getDisplayName(), description.isInteractive());
        writer.writeLayer(ShapeImages.renderSpec(description));
    }

}
