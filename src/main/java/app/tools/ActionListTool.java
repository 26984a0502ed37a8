/*
 * Applies a fixed list of named styles to the current level. An index is built once from the
 * project, and each name is parsed, resolved against it and applied. The canvas is redrawn once
 * after the loop.
 */
package app.tools;

import app.action.Action;
import annotation.PlanCanvas;
import app.collision.Level;
import app.collision.Project;
import app.style.Style;
import java.util.Map;

public class ActionListTool extends BaseTool {

    private final String[] names;

    public ActionListTool(String[] names) {
        this.names = names;
    }

    @Override
    public boolean handleSelection(PlanController ctx, Project project, Level gcl,
                                   PlanCanvas canvas, Action[] actions) {

        // The index is built once per selection and shared by every name, so a project change made
        // by an earlier apply is not seen by a later resolve.
        Map index = Style.indexDocument(project);
        for (String name : this.names) {
            Style s = Style.parse(name);
            s = s.resolve(index);
            s.apply(ctx.activity, gcl);
        }
        canvas.requestRedraw(true);
        return true;
    }

}
