/*
 * Lets the user enter a target length for each edge of a room's chain, one edge at a time, then
 * reshapes the chain to fit. handleSelection sizes the length and fixed arrays and selects the
 * first edge. finishStep makes a tapped chain edge the current one, and canSnapTo stores each
 * entered value and moves on to the next edge that has no length yet. Once every edge has a
 * length, relaxChain moves the joints and the room's own action is selected again.
 */
package app.tools;

import app.action.Action;
import annotation.PlanCanvas;
import app.collision.Level;
import app.collision.NullRenderer;
import app.collision.Project;
import app.collision.Room;
import app.collision.Wall2;
import app.collision.WallJoint;
import app.tools.RoomTool;

public final class ChainTool extends PointerTool {
    private final Room chain;
    /**
     * Target length per edge, indexed like chain.edges; set from user input when an edge is fixed,
     * or from the edge's current length for edges not yet fixed.
     */
    private double[] lengths;
    private boolean[] fixed;
    private int index;

    public ChainTool(Room chain) {this.chain = chain;}

    /**
     * True only when every edge has had a length entered; an empty array counts as done.
     */
    private boolean allChecked() {
        for (boolean f : fixed) if (!f) return false;
        return true;
    }

    /**
     * Reports whether any chain edge intersects any wall from plan.encodeCoordinates; relaxChain
     * uses this to decide whether the room is repositioned.
     */
    private boolean hasSharedNode(Level plan) {
        for (Wall2 c : chain.edges) for (Wall2 other : plan.encodeCoordinates())
            if (other.intersects(c)) return true;
        return false;
    }

    /**
     * Steps to the next edge, wrapping from the last edge back to the first.
     */
    private void advanceIndex() {
        index++;
        if (index >= chain.edges.size()) index = 0;
    }

    // Lays the edges out with their target lengths and spreads the remaining
    // closing gap over all edges, weighted by each edge's direction.
    private void relaxChain(Project settings, Level plan, PlanCanvas view) {
        for (int i = 0; i < chain.edges.size(); i++) {
            Wall2 v = chain.edges.get(i);
            if (!fixed[i]) lengths[i] = v.getLength();
        }
        double xStart, yStart, xEnd, yEnd, length, edgeLength, cx, cy;
        double[] letters = new double[chain.edges.size()];
        double[] vectors = new double[chain.edges.size()];
        double[] lengthsX = new double[chain.edges.size()];
        double[] lengthsY = new double[chain.edges.size()];
        double totalX = 0, totalY = 0, dx, dy;
        WallJoint origin = chain.edges.get(0).start;
        double x = origin.posX, y = origin.posY;
        cx = x;
        cy = y;
        for (int i = 0; i < chain.edges.size(); i++) {
            Wall2 v = chain.edges.get(i);
            edgeLength = v.getLength();
            length = edgeLength;
            if (fixed[i]) length = lengths[i];
            xStart = v.start.posX;
            yStart = v.start.posY;
            xEnd = v.end.posX;
            yEnd = v.end.posY;
            lengthsX[i] = (xEnd - xStart) / edgeLength;
            lengthsY[i] = (yEnd - yStart) / edgeLength;
            // letters[i] is 1 for a horizontal edge and 0 for a vertical one, because with dirY 0
            // the value acos(0)*2/π is 1. vectors[i] does the opposite for y, so each axis' error
            // goes mostly to edges lying along that axis.
            letters[i] = Math.acos(Math.abs(lengthsY[i])) * 2 / Math.PI;
            totalX += letters[i];
            vectors[i] = Math.acos(Math.abs(lengthsX[i])) * 2 / Math.PI;
            totalY += vectors[i];
            // cx and cy walk the chain with target lengths along the current directions, so after
            // the loop they hold where the walk ends; for a closed chain it should end back at the
            // origin.
            cx += lengthsX[i] * length;
            cy += lengthsY[i] * length;
        }
        // dx and dy are the closing gap: how far the walk ends from the start joint.
        dx = cx - x;
        dy = cy - y;
        for (int i = 0; i < chain.edges.size(); i++) {
            Wall2 v = chain.edges.get(i);
            length = v.getLength();
            if (fixed[i]) length = lengths[i];
            // Each end joint goes to the running position minus this edge's share of the gap. The
            // shares sum to dx and dy, so the last end lands back on the origin, since origin +
            // (cx - origin) - dx equals the origin.
            x += lengthsX[i] * length - letters[i] * dx / totalX;
            y += lengthsY[i] * length - vectors[i] * dy / totalY;
            v.end.moveTo(x, y);
        }
        // When the chain crosses other walls, the room is moved to the position given by
        // RoomTool.computeBounds.
        if (hasSharedNode(plan)) {
            double[] position = RoomTool.computeBounds(settings, plan, view, true);
            chain.setPosition(position[0], position[1]);
        }
    }

    @Override public boolean handleSelection(PlanController controller, Project settings, Level plan,
                                             PlanCanvas view, Action[] actions) {
        // If confirmExit declines, nothing is set up and true is returned.
        if (!controller.confirmExit(false)) return true;
        // The arrays are sized here, so canSnapTo and relaxChain depend on this method having run
        // first.
        lengths = new double[chain.edges.size()];
        fixed = new boolean[chain.edges.size()];
        // The first action slot gets a measuring action; selecting it returns to the room's own
        // action.
        actions[0] = Action.create(Action.ActionMode.MEASURING, new NullRenderer(), new ActionItem() {
            @Override public boolean handleSelection(PlanController controller, Project settings,
                                                     Level plan, PlanCanvas view,
                                                     Action[] actions) {
                controller.selectAction(Action.forRoom(chain), false);
                return true;
            }

            @Override public int getPriority() {return 2131230873;}
            @Override public int getLayer() {return android.R.string.cancel;}
        });
        // The screen stays on while lengths are entered; canSnapTo turns this off once the chain
        // is done.
        controller.keepScreenOn(true);
        view.selectItem(chain.edges.get(0), false);
        return false;
    }

    @Override public Action.ActionMode[] getFilter() {return new Action.ActionMode[] {Action.ActionMode.EDGE};}
    @Override public int getPriority() {return 2131231070;}
    @Override public boolean usesGrid() {return true;}
    @Override public int getLayer() {return 2131886264;}

    @Override public EditorTool.FinishState finishStep(Project settings, Level plan,
                                                 PlanCanvas view, PlanController controller, Action s) {
        if (s != null) {
            Wall2 wall = (Wall2) s.target;
            // Tapping a chain edge makes it the edge that receives the next length; walls outside
            // the chain leave the index unchanged.
            for (int i = 0; i < chain.edges.size(); i++) if (chain.edges.get(i) == wall) {
                index = i;
                view.selectItem(wall, false);
                break;
            }
        }
        return EditorTool.FinishState.NOTFINISHED_HANDLED;
    }

    @Override public boolean canSnapTo(Project settings, Level plan, PlanCanvas view,
                                  PlanController controller, Measure coordinate) {
        // Stores the value for the current edge, then skips edges that are already fixed. The loop
        // stops once all edges are fixed, so it cannot spin forever. Example with three edges
        // where edge 1 is already fixed: an entry for edge 0 advances the index to 1, which is
        // fixed, so it moves on to 2.
        lengths[index] = coordinate.toDouble();
        fixed[index] = true;
        advanceIndex();
        while (fixed[index] && !allChecked()) advanceIndex();
        if (!allChecked()) {
            view.selectItem(chain.edges.get(index), false);
            return false;
        }
        // With every edge fixed, the chain is reshaped, the view zooms to the room and the room's
        // action is selected again.
        relaxChain(settings, plan, view);
        view.zoomToBounds(chain.createEditor(settings, plan), 0.5);
        controller.selectAction(Action.forRoom(chain), false);
        controller.keepScreenOn(false);
        return true;
    }

    @Override
    public EditorTool.SnapMode getSnapMode() {
        return EditorTool.SnapMode.YES;
    }
}
