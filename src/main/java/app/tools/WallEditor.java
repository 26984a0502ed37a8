/*
 * Draws a new dimension line by press and drag. handleSelection must run first, because it stores
 * the controller that isHitAt reads and it posts a pending cancel action. isHitAt then creates a
 * dimension, moves one end to the snapped press point and builds a Solver that drags the other
 * end. canStretch feeds each drag position to that solver and shows its result as the canvas
 * overlay. On release, checkRoomHit discards a dimension shorter than 1 or commits it through the
 * change log and selects it. It then triggers the controller's action if the controller allowed
 * that at selection time.
 */
package app.tools;

import app.action.Action;
import annotation.PlanCanvas;
import app.collision.Level;
import app.collision.NullRenderer;
import app.collision.Project;
import app.collision.Solver;
import app.outline.Cursor2;
import app.diagram.Element;
import app.diagram.PaintFactory;
import app.diagram.RayTracer;
import app.dimension.Dimension;
import app.dimension.LineElement;

public class WallEditor extends BaseTool {
    private Dimension selectedWall;
    private Solver dragHandler;
    private RayTracer selection;
    /**
     * Collects the new dimension in isHitAt so that checkRoomHit can apply it to the project and
     * level in one step.
     */
    private final Element.ChangeLog editor = new Element.ChangeLog();
    private PlanController context;
    /**
     * Snapshot of context.canTriggerAction() taken in handleSelection; it decides whether release
     * and updateSelection call triggerAction.
     */
    private boolean hasTouch;

    @Override
    public boolean isHitAt(Project project, Level level, PlanCanvas canvas, double hitX, double hitY, int actionId, int hitRadius) {
        selectedWall = DimensionTool.createDimension(0.0d, 0.0d, project, level, this.context.activity);
        selection = PaintFactory.createOptionalPaint(project, level, selectedWall, null);
        RayTracer.Projection projection = new RayTracer.Projection();
        projection.hitX = hitX;
        projection.hitY = hitY;
        RayTracer rayTracer = selection;
        if (rayTracer != null) {
            // The trace may replace projection.hitX and hitY with a snapped position; with no
            // paint, the raw press point is used unchanged.
            rayTracer.trace(projection, canvas.viewBounds, new Solver.Acceptor(), Cursor2.DEFAULT);
        }
        selectedWall.horizontalSide.moveEndpoint(new LineElement.EndpointSolver(selectedWall.horizontalSide), projection.hitX, projection.hitY);
        LineElement.EndpointSolver anchor = new LineElement.EndpointSolver(selectedWall.verticalSide);
        RayTracer wallPoint = PaintFactory.createOptionalPaint(project, level, this.selectedWall, this.selectedWall.horizontalSide);
        // The solver keeps the vertical side's endpoint following the drag and reports itself
        // terminal while the dimension is shorter than 1.
        this.dragHandler = new Solver(anchor, wallPoint) {
            @Override
            public boolean isTerminal() {
                return WallEditor.this.selectedWall.getLength() < 1.0d;
            }

            @Override
            protected void applyPosition(Object handle, double dx, double dy) {
                moveEndpoint((LineElement.EndpointSolver) handle, dx, dy);
            }

            protected void moveEndpoint(LineElement.EndpointSolver endpoint, double newX, double newY) {
                WallEditor.this.selectedWall.verticalSide.moveEndpoint(endpoint, newX, newY);
            }
        };
        this.editor.addDimension(this.selectedWall, this.selectedWall);
        return false;
    }

    @Override
    public boolean handleSelection(PlanController context, Project project, Level level, PlanCanvas canvas, Action[] result) {
        this.context = context;
        this.hasTouch = context.canTriggerAction();
        result[0] = new Action(0.0d, Action.ActionMode.DRAWING_DIM, new NullRenderer(), new ActionItem() {
            @Override
            public boolean handleSelection(PlanController context, Project project, Level level, PlanCanvas canvas, Action[] pending) {
                context.selectAction(null, true);
                return true;
            }

            @Override
            public boolean isFinished() {
                return true;
            }

            @Override
            public int getPriority() {
                return 2131230873;
            }

            @Override
            public int getLayer() {
                return android.R.string.cancel;
            }
        });
        return false;
    }

    @Override
    public boolean checkRoomHit(PlanController context, Project project, Level level, PlanCanvas canvas, double hitX, double hitY) {
        Dimension dimension = this.selectedWall;
        if (dimension == null) {
            context.selectAction(null, true);
        } else if (dimension.getLength() < 1.0d) {
            level.dimensions.remove(this.selectedWall);
            canvas.requestRedraw(true);
        } else {
            this.editor.applyChanges(project, level);
            context.selectAction(Action.forDimension(this.selectedWall, 0.0d), true);
        }
        if (!this.hasTouch) {
            return true;
        }
        context.triggerAction();
        return true;
    }

    @Override
    public boolean isModal() {
        return true;
    }

    @Override
    public void updateSelection(Level level, PlanController context) {
        if (this.hasTouch) {
            context.triggerAction();
        }
    }

    @Override
    public boolean canStretch(Project project, Level level, PlanCanvas canvas, double hitX, double hitY, int actionId, int hitRadius) {
        Dimension dimension = this.selectedWall;
        if (dimension == null) {
            return false;
        }
        // Each drag solves from the vertical side's current position toward the touch point within
        // the visible bounds, and the result becomes the canvas overlay.
        canvas.setOverlay(this.dragHandler.solve(dimension.verticalSide.getX(), this.selectedWall.verticalSide.getY(), hitX, hitY, canvas.viewBounds));
        canvas.requestRedraw(false);
        return false;
    }
}
