/*
 * Manages a background texture image stored as the level's attachment item, and its context menu.
 * The textured constructor places a new textured rectangle, or changes the image of an existing
 * one, and zooms to it; the other constructor only reopens the menu. After that, a present
 * attachment is selected and given a menu built by createMenu. Otherwise the bitmap cache is
 * trimmed and the host is notified.
 */
package app.tools;

import app.collision.BitmapCache;
import app.collision.Level;
import app.collision.Project;
import app.furniture.Furniture;
import app.furniture.ModelItem;
import app.action.Action;
import annotation.BoundingBox;
import annotation.PlanCanvas;

/**
 Places or updates a background texture image and shows its context menu.
 */
public class TextureFillTool extends BaseTool {

    private final boolean textured;

    /**
     * Set only by the menu entry built in createMenu, this flag makes handleSelection skip
     * selection and go straight to the cache-trim branch.
     */
    private final boolean empty;

    private final String imageName;

    private final int pixelWidth;
    private final int pixelHeight;
    private final float angleDegrees;
    private final boolean keepAspect;

    public TextureFillTool(String imageName, int pixelWidth, int pixelHeight, float angleDegrees) {
        this(true, false, imageName, pixelWidth, pixelHeight, angleDegrees, true);
    }

    public TextureFillTool(boolean keepAspect) {
        this(false, false, null, 0, 0, 0, keepAspect);
    }

    private TextureFillTool(boolean textured, boolean empty, String imageName,
                            int pixelWidth, int pixelHeight, float angleDegrees, boolean keepAspect) {
        this.textured = textured;
        this.empty = empty;
        this.imageName = imageName;
        this.pixelWidth = pixelWidth;
        this.pixelHeight = pixelHeight;
        this.angleDegrees = angleDegrees;
        this.keepAspect = keepAspect;
    }

    public static Action createMenu(ModelItem item, boolean keepAspect) {
        // With keepAspect false, the first entry is a tool with the empty flag set; with
        // keepAspect true, that slot is null and the remaining entries are delete, scale, pivot
        // rotate and mirror.
        return new Action(0, Action.ActionMode.BACKGROUND, item, (keepAspect ? null : new TextureFillTool(false, true, null, 0, 0, 0, false)), new DeleteFurnitureAction(item), new ScaleTool(item), new PivotRotateTool(item), new MirrorTool(item, true));
    }

    @Override
    public boolean handleSelection(PlanController controller, Project project, Level level, PlanCanvas canvas, Action[] actions) {
        if (textured) {
            // A non-positive pixel width means the image size is unknown, so a message is shown
            // and nothing is placed.
            if (pixelWidth > 0) {
                ModelItem sh = (ModelItem) level.attachments.item;
                if (sh == null) {
                    sh = (ModelItem) Furniture.Type.TEXTURE_RECT.create(level.furniture, imageName, 0.0, 0.0);
                    // The width is fixed at 1000 and the height keeps the image's proportions, for
                    // example 800 by 600 pixels gives 1000 by 750.
                    sh.setSize(1000.0, 1000.0*(double)pixelHeight/(double)pixelWidth);
                    sh.setOpacity(0.7f);
                    sh.setHidden(false);
                    // The constructor takes degrees, but the item's angle is stored in radians.
                    sh.setAngle(Math.toRadians(angleDegrees));
                    level.attachments.item = sh;
                    BoundingBox bb = level.getBoundingArea();
                    // The new rectangle stays at the origin when the level has no bounding area.
                    if (bb != null)
                        sh.setPosition(bb.getCenterX(), bb.getCenterY());
                } else {
                    // An existing attachment keeps its size, position and angle and only gets the
                    // new image.
                    sh.setUrl(imageName);
                }
                // Reset and refresh run in both branches before the canvas zooms to the item's
                // bounds.
                sh.reset();
                sh.refresh();
                canvas.zoomToBounds(sh.bounds, 0.0);
                canvas.requestRedraw(true);
            } else {
                controller.showMessage(2131886193, false);
            }
        }

        // Re-read here so that an attachment created just above is selected and given its menu.
        ModelItem sh = (ModelItem) level.attachments.item;
        if (!empty && sh != null) {
            canvas.selectItem(sh, true);
            actions[0] = createMenu(sh, keepAspect);
            // This extra message is shown only when snapping is on.
            if (project.isSnapEnabled())
                controller.showMessage(2131886194, false);
        } else {
            BitmapCache.trimInvalid();
            controller.notifyHost();
        }

        return true;
    }


    @Override
    public boolean acceptsAction(EditorTool.PointerAction action) {
        // Only the textured variant accepts pointer actions.
        return textured;
    }

    @Override
    public int getPriority() {
        return 2131230963;
    }

    @Override
    public int getLayer() {
        return 2131886202;
    }
}
