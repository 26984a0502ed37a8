/*
 * Flips a furniture item when selected. The flipped flag chooses between mirror() and toggling the
 * reversed-Y flag; the item is then reset, applied to the level as a mirror action, and the view
 * is redrawn.
 */
package app.tools;

import app.action.Action;
import annotation.PlanCanvas;
import app.collision.Level;
import app.collision.Project;
import app.collision.Selectable;
import app.furniture.Furniture;

public final class MirrorTool extends BaseTool {
    private final Furniture mirror;
    private final boolean flipped;
    public MirrorTool(Furniture mirror, boolean flipped) {
        this.mirror = mirror;
        this.flipped = flipped;
    }
    @Override public boolean handleSelection(PlanController controller, Project s, Level p, PlanCanvas v, Action[] selected) {
        if (flipped) mirror.mirror();
        else mirror.setReversedY(!mirror.isReversedY());
        mirror.reset();
        mirror.apply(p, Selectable.ActionType.MIRROR);
        v.requestRedraw(true);
        return true;
    }
    /**
     * The priority value depends on which of the two flips this tool performs.
     */
    @Override public int getPriority() {return flipped ? 2131230921 : 2131230922;}
    @Override public int getLayer() {return 2131886266;}
}
