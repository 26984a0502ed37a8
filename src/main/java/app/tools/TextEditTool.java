/*
 * Pointer tool that passes each incoming value, as an int, to the target's selectOption with the
 * controller's activity, then redraws; it always reports itself active and never snaps.
 */
package app.tools;

import annotation.PlanCanvas;
import app.collision.Configurable;
import app.collision.Level;
import app.collision.Project;

public final class TextEditTool extends PointerTool {

    private final Configurable target;

    public TextEditTool(Configurable target) {
        this.target = target;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public boolean canSnapTo(Project project, Level levelSet, PlanCanvas view, PlanController controller, Measure measure) {
        target.selectOption(measure.toInt(), controller.activity);
        view.requestRedraw(false);
        return false;
    }
}
