/*
 * Turns north-arrow symbols on a level to follow device orientation measured against a chosen wall
 * edge. handleSelection gathers the arrows, placing one at the view centre if none exist, works
 * out a base rotation from the edge and installs a device-orientation action. canSnapTo then takes
 * a measured value and sets every gathered arrow's angle from it.
 */
package app.tools;

import java.util.ArrayList;
import java.util.List;

import annotation.PlanCanvas;
import app.action.Action;
import app.collision.Level;
import app.collision.NullRenderer;
import app.collision.Point;
import app.collision.Project;
import app.collision.Wall2;
import app.furniture.Furniture;
import app.furniture.ShapeView;
import app.math.MathUtil;

public class NorthArrowTool extends PointerTool {
    private final Wall2 edge;
    private final Point location;
    /**
     * Runs when the orientation action ends: it releases the host and selects the edge again.
     */
    private final EditorTool orientationListener = new ActionItem() {
        @Override
        public boolean handleSelection(
                final PlanController controller,
                final Project model, final Level level,
                final PlanCanvas view,
                final Action[] result
        ) {
            controller.getHost().release();
            controller.selectAction(Action.ofEdge(edge, location), true);
            return true;
        }
    };
    /**
     * Arrows found on the level or created here; canSnapTo turns each of them.
     */
    private final List northArrows = new ArrayList();
    /**
     * Base angle taken from the edge, added to every orientation value.
     */
    private double rotation;

    public NorthArrowTool(final Wall2 edge, final Point location) {
        this.edge = edge;
        this.location = location;
    }

    @Override
    public boolean handleSelection(final PlanController controller,
                     final Project project,
                     final Level level,
                     final PlanCanvas view,
                     final Action[] result) {
        // Arrows are recognised by the "general.northArrow" command among the level's attachment
        // items.
        for (Furniture shape: (List<Furniture>) level.attachments.getItems()) {
            if (shape instanceof ShapeView) {
                final ShapeView symbol = (ShapeView) shape;
                if (symbol.getCommand().equals("general.northArrow")) {
                    this.northArrows.add(symbol);
                }
            }
        }
        // The orientation action is installed only when the host reports it available; otherwise a
        // message is shown and true is returned.
        if (controller.getHost().isAvailable()) {
            result[0] = Action.create(Action.ActionMode.DEVICE_ORIENTATION, new NullRenderer(), orientationListener);
            if (northArrows.isEmpty()) {
                // A new arrow is placed at the world point under the view centre.
                final Point position = view.getTransform().toWorldShared(view.view.getWidth() / 2.0, view.view.getHeight() / 2.0);
                final ShapeView symbol = (ShapeView) Furniture.Type.PARSED.create(level.furniture, "general.northArrow", position.x, position.y);
                symbol.refresh();
                ItemPlacementTool.attach(symbol, level);
                this.northArrows.add(symbol);
            }
            // edge angle turned back a quarter turn, and by half a turn more when the direction is negative
            this.rotation = MathUtil.angleOf(edge.deltaX, edge.deltaY) - Math.PI / 2.0;
            // A negative floor area flips the rotation by half a turn.
            if (edge.getPlan().getFloorArea() < 0.0) {
                this.rotation += Math.PI;
            }
            // Returning false here, where the unavailable path returns true, lets the two outcomes
            // be told apart.
            return false;
        }
        controller.showMessage(R.string.north_indicator_not_available, true);
        return true;
    }

    @Override
    public int getPriority() {
        return R.drawable.shape_north_arrow;
    }

    @Override
    public int getLayer() {
        return R.string.north_indicator_info;
    }

    @Override
    public void updateSelection(final Level level, final PlanController controller) {
        // Keeps the edge selected while the tool is active.
        controller.applySelection(Action.ofEdge(edge, location), false, false);
    }

    @Override
    public boolean isClosable() {
        return false;
    }

    @Override
    public boolean canSnapTo(final Project project,
                             final Level level,
                             final PlanCanvas userInterface,
                             final PlanController controller,
                             final Measure rotationDegrees) {

        for (ShapeView symbol: (List<ShapeView>) northArrows) {
            // The angle is π minus the value plus the base rotation; for example a value of 1.0
            // with rotation 0.5 gives π − 0.5, about 2.64.
            symbol.setAngle(Math.PI - rotationDegrees.toDouble() + rotation);
        }
        userInterface.requestRedraw(false);

        // Always returns false.
        return false;
    }
}
