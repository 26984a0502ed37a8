/*
 * Catalog entry for a Connector.Kind. A tap starts a WallTool and ignores the tap coordinates. The
 * row shows the kind's title resource with a rendered preset image.
 */
package app.catalog;

import app.collision.Connector;
import app.tools.EditorTool;
import app.tools.PlanController;
import app.tools.WallTool;

import annotation.ShapeImages;

public class DescriptorItem extends BaseItem {

    private final Connector.Kind descriptor;

    DescriptorItem(Connector.Kind descriptor) {
        // Has no name or title of its own; writeTo takes the title from the descriptor instead.
        super(null, 0);
        this.descriptor = descriptor;
    }

    @Override
    public boolean onTap(PlanController controller, double modelX, double modelY) {
        EditorTool mode = new WallTool(descriptor);
        controller.setMode(mode);
        return true;
    }

    @Override
    public void writeTo(ItemWriter writer) {
        writer.writeResource(descriptor.titleRes);
        writer.writeLayer(ShapeImages.renderPreset(descriptor));
    }

}
