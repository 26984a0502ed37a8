/*
 * Picks the object nearest the middle of a level, zooms to it and selects it. handleSelection
 * takes the level's bounding area, building it when missing, and measures from its center to
 * furniture centers, label origins, dimension midpoints and the centers of room pillars. The
 * winner decides both the box to frame and the action to select. When there are no candidates, a
 * failure message is shown.
 */
package app.tools;

import annotation.AppSettings;
import annotation.BoundingBox;
import annotation.PlanCanvas;
import app.action.Action;
import app.collision.Level;
import app.collision.XmlNode;
import app.collision.Project;
import app.collision.Room;
import app.collision.Wall;
import app.dimension.Dimension;
import app.furniture.Furniture;
import app.furniture.ModelItem;
import app.label.StyledLabel;
import app.math.MathUtil;

/**
 * Finds the object nearest to the center of the level and zooms to it.
 */
public final class NearestObjectAction extends BaseTool {
    public @Override boolean handleSelection(PlanController controller, Project f,
                                             Level sheet, PlanCanvas svc, Action[] reference) {
        BoundingBox bb = sheet.getBoundingArea();
        if (bb == null) {
            // Create bounding area.
            bb = sheet.collectBounds(false, false,
                    AppSettings.showBanner, AppSettings.layoutMode);
        }
        double cx = bb.getCenterX();
        double cy = bb.getCenterY();
        // Starts above any distance, so the first candidate always wins. A strict < keeps the
        // earlier candidate on ties, so the order furniture, labels, dimensions, pillars decides.
        double score = Double.MAX_VALUE;
        XmlNode winner = null;
        double t_score;
        // Each loop assigns t_score inside its comparison and reuses it only when that candidate
        // wins.
        for (Furniture item : sheet.furniture.getAll()) {
            if ((t_score = MathUtil.distance(cx, cy, item.getCenterX(), item.getCenterY()))<score) {
                score = t_score;
                winner = item;
            }
        }
        for (StyledLabel label : sheet.labels.getItems()) {
            double[] source = label.getOriginPoint();
            if ((t_score = MathUtil.distance(cx, cy, source[0], source[1])) < score) {
                score = t_score;
                winner = label;
            }
        }
        // A dimension is measured at the midpoint of its first segment; a start of (0,0) and an
        // end of (4,2) give (2,1).
        for (Dimension dimension : sheet.dimensions) {
            if ((t_score = MathUtil.distance(cx, cy,
                    (dimension.getStartX(0) + dimension.getEndX(0)) / 2,
                    (dimension.getStartY(0) + dimension.getEndY(0)) / 2)) < score) {
                score = t_score;
                winner = dimension;
            }
        }
        for (Room room : sheet.rooms) {
            for (Wall wall : room.pillars) {
                // A pillar is placed by the center of its editor bounds on this level.
                BoundingBox bounds = wall.createEditor(f, sheet);
                if ((t_score = MathUtil.distance(cx, cy,
                        bounds.getCenterX(), bounds.getCenterY())) < score) {
                    score = t_score;
                    winner = wall;
                }
            }
        }
        if (winner == null) {
            controller.showMessage(R.string.msg_nearest_center_fail, true);
        } else {
            Action zoomGoal;
            // A fresh box replaces the level bounds, so the zoom frames only the winner.
            bb = new BoundingBox();
            if (winner instanceof Furniture) {
                Furniture item = (Furniture) winner;
                bb.include(item.getCenterX(), item.getCenterY());
                // A movable model item gets the texture menu instead of the plain furniture
                // action.
                if (item.isMovable() && item instanceof ModelItem) {
                    zoomGoal = TextureFillTool.createMenu((ModelItem) item, true);
                } else {
                    zoomGoal = Action.forFurniture(item, 0);
                }
            } else if (winner instanceof StyledLabel) {
                StyledLabel label = (StyledLabel) winner;
                // drawAt fills the box with the label's drawn extent for the current layout mode.
                label.drawAt(bb, AppSettings.layoutMode, sheet);
                zoomGoal = Action.forLabel(label, sheet);
            } else if (winner instanceof Dimension) {
                Dimension dimension = (Dimension) winner;
                bb.include(dimension.getStartX(0), dimension.getStartY(0));
                bb.include(dimension.getEndX(0), dimension.getEndY(0));
                zoomGoal = Action.forDimension(dimension, 0);
            } else {
                Wall wall = (Wall) winner;
                bb.includeBox(wall.createEditor(f, sheet));
                zoomGoal = Action.forWall(wall);
            }
            // Zooming happens before the selection is made.
            svc.zoomToBounds(bb, 1.5);
            controller.selectAction(zoomGoal, true);
        }
        return true;
    }
}
