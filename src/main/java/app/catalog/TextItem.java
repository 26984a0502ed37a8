/*
 * Catalog entry built from plain strings. A tap starts PasteMode with the label and hint at the
 * tapped point. The row shows the hint unchecked and passes the footer through writeKey.
 */
package app.catalog;

import app.tools.EditorTool;
import app.tools.PasteMode;
import app.tools.PlanController;

public class TextItem extends BaseItem {

    private final String label;
    private final String hint;
    private final String footer;
    private final long sourceId;

    public TextItem(long id, String label, String hint, String footer) {
        super(null, 0);
        sourceId = id;
        this.label = label;
        this.hint = hint;
        this.footer = footer;
    }

    @Override public boolean onTap(PlanController planController, double modelX, double modelY) {
        EditorTool mode = new PasteMode(label, modelX, modelY, hint);
        planController.setMode(mode);
        return true;
    }

    @Override public void writeTo(ItemWriter writer) {
        writer.writeText(hint, false);
        writer.writeKey(footer);
    }

}
