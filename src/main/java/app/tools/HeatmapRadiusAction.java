/*
 * Lets the user set one radius for every heatmap marker on a level. handleSelection averages the
 * current marker sizes and opens a text dialog seeded with that average, passing itself as the
 * callback. onResult then hands the entered number to applyRadius, which resizes the markers,
 * switches the controller to an ActionItem and only afterwards applies the radius to each
 * placeholder. handleSelection must run first, because it stores the level and controller that
 * applyRadius reads.
 */
package app.tools;

import annotation.AppSettings;
import annotation.PlanCanvas;
import app.action.Action;
import app.collision.Level;
import app.collision.Project;
import app.collision.Selectable;
import app.furniture.HeatmapMarker;
import app.furniture.HeatMapPlaceholder;
import app.drawing.GameListener;
import app.drawing.Resources2;
import app.furniture.Furniture;
import java.util.ArrayList;
import java.util.List;

public class HeatmapRadiusAction extends BaseTool implements GameListener.Callback {
    private Level sheet;
    private PlanController controller;

    public @Override boolean handleSelection(PlanController controller, Project f, Level sheet,
                                             PlanCanvas svc, Action[] reference) {
        this.sheet = sheet;
        this.controller = controller;
        int count = 0;
        double totalRadius = 0;
        for (Furniture item : sheet.furniture.getAll()) {
            if (item instanceof HeatmapMarker) {
                totalRadius += ((HeatmapMarker) item).getSize();
                ++count;
            }
        }
        // With no markers the dialog starts at 0 rather than dividing by zero; markers of size 2
        // and 4 seed it with 3.
        Resources2.dialogs.onTextRequest(null, count == 0 ? 0 : (totalRadius / count),
                AppSettings.layoutMode, this);
        return true;

        // Activity dialog will call applyRadius()
    }

    public @Override void onCancel() {
        // User has cancelled; no need to do anything else.
    }

    public @Override void onResult(Object value) {
        applyRadius((Double) value);
    }

    public void applyRadius(Double d) {
        // Zero or negative entries leave every item unchanged.
        if (d <= 0) return;
        // Placeholders are gathered during the marker loop and applied only after the mode switch.
        List<HeatMapPlaceholder> step2 = new ArrayList<>();
        for (Furniture item : sheet.furniture.getAll()) {
            if (item instanceof HeatmapMarker) {
                ((HeatmapMarker) item).setSize(d);
            } else if (item instanceof HeatMapPlaceholder) {
                step2.add((HeatMapPlaceholder) item);
            }
        }
        controller.setMode(new ActionItem());
        for (HeatMapPlaceholder placeholder : step2) {
            placeholder.apply(sheet, Selectable.ActionType.HEATMAP_SET_RADIUS);
        }
    }
}
