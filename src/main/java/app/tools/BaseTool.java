/*
 * Supplies fixed answers for a tool: no hit is ever reported and the tool is never active, while
 * room hit checks and stretch checks always return true.
 */
package app.tools;

import annotation.PlanCanvas;
import app.collision.Level;
import app.collision.Project;

public abstract class BaseTool extends DefaultTool {
    @Override public boolean isHitAt(Project s, Level p, PlanCanvas v, double h, double h0, int v0, int v1) {return false;}
    @Override public boolean isActive() {return false;}
    @Override public boolean checkRoomHit(PlanController controller, Project s, Level l, PlanCanvas v, double x, double y) {
        return true;
    }
    @Override public boolean canStretch(Project s, Level l, PlanCanvas v, double x, double y, int vX, int vY) {return true;}
}
