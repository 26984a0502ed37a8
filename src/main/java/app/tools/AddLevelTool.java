/*
 * Creates a new level, makes it the canvas layer and redraws. levelName picks a name format
 * resource from the number of existing levels. handleSelection builds the level with the stored
 * default height and two stored colour settings, then adds it to the project.
 */
package app.tools;

import app.action.Action;
import constants.strings.ConstantStrings;
import annotation.PlanCanvas;
import app.collision.Level;
import app.collision.Project;
import app.drawing.Resources2;

public final class AddLevelTool extends BaseTool {

    /**
     * The switch index is the current level count, moved up by one in a single case. The format
     * argument is always the unchanged count.
     */
    static String levelName(Project project, Level selection) {
        int index = project.getLevelCount();
        // With exactly one level described as "1st floor", the index becomes 2, so case 2 is used
        // instead of case 1.
        if (index == 1) {
            String desc = selection.getDescription();
            if ("1st floor".equals(desc)) {
                ++index;
            }
        }
        // name resource chosen by the resulting level index
        int nameId;
        switch (index) {
            case 0:  nameId = 2131886746; break;
            case 1:  nameId = 2131886745; break;
            case 2:  nameId = 2131886748; break;
            case 3:  nameId = 2131886749; break;
            default: nameId = 2131886747; break;
        }
        // The count is read again here rather than using index. Example: one level described as
        // "1st floor" picks case 2 but still formats with "1".
        return Resources2.strings.format(nameId, String.valueOf(project.getLevelCount()));
    }

    @Override
    public boolean handleSelection(PlanController ctx, Project project, Level gcl,
                                   PlanCanvas canvas, Action[] actions) {
        String         name = levelName(project, gcl);
        // The project's default level height is converted to float and passed with the key, so the
        // level takes whichever value the settings call returns.
        float          defHeight = ctx.activity.getFloat("defLevelHeight", (float) project.defaultLevelHeight);
        Level         
        level = new Level(Integer.MAX_VALUE, name, project, defHeight);
        // Points 0 and 1 are each read from their own setting key. Both pass the same literal as
        // the second argument.
        level.setPoint(0, ctx.activity.getInt("defLevelColorTop",
                        16745756));
        level.setPoint(1, ctx.activity.getInt(ConstantStrings.defLevelColorBottomAttr,
                        16745756));
        // The instance returned by addLevel, not the one built above, is the one made the canvas
        // layer.
        level = project.addLevel(level, true);
        canvas.setLayer(level, true);           // select the new level
        ctx.onUpdate(true);
        canvas.requestRedraw(true);
        return true;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public int getPriority() {
        return 2131230841;
    }

    @Override
    public int getLayer() {
        return 2131886252;
    }

}
