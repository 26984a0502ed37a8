/*
 * Lets the user choose a hatch pattern for one furniture model through a picker dialog.
 * handleSelection opens the picker with the model's hatch types and current hatch, then returns
 * false. Choosing a pattern sets it on the model, refreshes the model, stores its code under
 * "defHatch" and releases through context.onRelease; cancelling only releases. Either outcome sets
 * hatchApplied, which switches checkRoomHit from the base tool's handling to a forced redraw that
 * reports the hit as handled.
 */
package app.tools;

import app.action.Action;
import annotation.PlanCanvas;
import app.collision.HatchStyle;
import app.collision.Level;
import app.collision.Project;
import app.drawing.GameListener;
import app.drawing.Resources2;
import app.furniture.Furniture;

public class HatchTool extends BaseTool {
    private final Furniture hatchModel;
    private final HatchStyle[] hatches;
    /**
     * Stays false until the picker closes by either path, and nothing here resets it afterwards.
     */
    private boolean hatchApplied;

    public HatchTool(Furniture hatchModel) {
        this.hatchModel = hatchModel;
        this.hatches = hatchModel.getHatchTypes();
    }

    @Override
    public boolean handleSelection(final PlanController context, Project project, Level level, PlanCanvas canvas, Action[] pending) {
        Resources2.dialogs.showPatternPicker(this.hatches, this.hatchModel.getHatch(), new GameListener.Callback() {
            @Override
            public void onResult(Object value) {
                applyHatch((HatchStyle) value);
            }

            @Override
            public void onCancel() {
                hatchApplied = true;
                context.onRelease(0.0d, 0.0d);
            }

            public void applyHatch(HatchStyle hatch) {
                hatchApplied = true;
                hatchModel.setHatch(hatch);
                hatchModel.refresh();
                context.activity.putString("defHatch", hatch.code);
                context.onRelease(0.0d, 0.0d);
            }
        });
        return false;
    }

    @Override
    public boolean checkRoomHit(PlanController context, Project project, Level level, PlanCanvas canvas, double hitX, double hitY) {
        if (!this.hatchApplied) {
            return super.checkRoomHit(context, project, level, canvas, hitX, hitY);
        }
        canvas.requestRedraw(true);
        return true;
    }

    @Override
    public int getPriority() {
        return 2131231089;
    }

    @Override
    public int getLayer() {
        return app.R.string.action_hatch;
    }
}
