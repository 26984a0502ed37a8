package app.tools;

import app.action.Action;
import annotation.Painter;
import annotation.PlanCanvas;
import annotation.ViewTransform;
import app.collision.Level;
import app.collision.Project;
import app.drawing.GraphicsSurface;

/**
 * Contract for a plan-editor tool. It covers hit testing, pointer and button filtering, selection,
 * step completion, snapping, overlay painting and cursor style. Most queries receive the project,
 * level and canvas together, so an implementation keeps no reference to them between calls.
 */
public interface EditorTool {

    /**
     * Determines whether this tool claims the click at the given world coordinate.
     *
     * @param plan  the active project
     * @param level the level being edited
     * @param view  the plan canvas
     * @param x     the world-space X coordinate of the click
     * @param y     the world-space Y coordinate of the click
     * @param slop  the pick tolerance
     * @param zone  the hit zone flags
     * @return {@code true} if this tool should handle the click
     */
    boolean isHitAt(Project plan, Level level, PlanCanvas view, double x, double y, int slop, int zone);

    /**
     * Checks whether this tool is currently active.
     *
     * @return {@code true} if the tool is active
     */
    boolean isActive();

    /**
     * Returns whether this tool takes part in pointer drag interactions.
     *
     * @return {@code true} if this tool supports drag operations
     */
    boolean allowsDrag();

    /**
     * Processes item selection within the editor tool.
     *
     * @param plan       the plan controller
     * @param pathList   the active project
     * @param level      the level being edited
     * @param canvas     the plan canvas
     * @param editorSpec the editor actions
     * @return {@code true} if selection handling is complete
     */
    boolean handleSelection(PlanController plan, Project pathList, Level level, PlanCanvas canvas, Action[] editorSpec);

    /**
     * Returns whether items can be selected by clicking on them.
     *
     * @return {@code true} if item selection is enabled
     */
    boolean isSelectable();

    /**
     * Determines whether this tool accepts a specific type of pointer action.
     *
     * @param action the pointer action to check
     * @return {@code true} if the tool accepts this action type
     */
    boolean acceptsAction(PointerAction action);

    /**
     * Determines whether the given button is accepted by this tool.
     *
     * @param buttonCode the button code to check
     * @return {@code true} if this tool handles the specified button
     */
    boolean acceptsButton(int buttonCode);

    /**
     * Checks whether this tool is owned by the given plan controller.
     *
     * @param plan the candidate plan controller
     * @return {@code true} if this tool is owned by the specified controller
     */
    boolean isOwnedBy(PlanController plan);

    /**
     * Checks whether the current editing operation has been completed.
     *
     * @return {@code true} if the tool's operation is complete
     */
    boolean isFinished();

    /**
     * Checks whether a room hit occurs at the given world coordinates.
     *
     * @param plan    the plan controller
     * @param project the active project
     * @param level   the level being edited
     * @param canvas  the plan canvas
     * @param x       the world-space X coordinate
     * @param y       the world-space Y coordinate
     * @return {@code true} if a hit is detected
     */
    boolean checkRoomHit(PlanController plan, Project project, Level level, PlanCanvas canvas, double x, double y);

    /**
     * Returns the priority of this tool for event routing.
     *
     * @return the tool priority
     */
    int getPriority();

    /**
     * Applies the given actions as filters to this tool.
     *
     * @param plan             the plan controller
     * @param plan2dActionList the actions to apply
     * @return {@code true} if the filters were applied
     */
    boolean applyFilters(PlanController plan, Action[] plan2dActionList);

    /**
     * Returns the action modes that this tool responds to.
     *
     * @return an array of action modes
     */
    Action.ActionMode[] getFilter();

    /**
     * Returns the drawing layer for this tool's overlay.
     *
     * @return the drawing layer
     */
    int getLayer();

    /**
     * Indicates whether this tool is modal.
     *
     * @return {@code true} if this tool is modal
     */
    boolean isModal();

    /**
     * Indicates whether this tool can repeat its operation.
     *
     * @return {@code true} if this tool supports repeated use
     */
    boolean isRepeatable();

    /**
     * Updates the selection from the tool's current state.
     *
     * @param plan     the level being edited
     * @param pathList the plan controller
     */
    void updateSelection(Level plan, PlanController pathList);

    /**
     * Completes the current editing step.
     *
     * @param pathList          the active project
     * @param plan              the level being edited
     * @param plan2dController  the plan canvas
     * @param plan2dController2 the plan controller
     * @param plan2dActionList  the action to apply
     * @return a {@link FinishState} telling whether the step is finished and handled
     */
    FinishState finishStep(Project pathList, Level plan, PlanCanvas plan2dController, PlanController plan2dController2, Action plan2dActionList);

    /**
     * Checks whether this tool can snap to the given measure.
     *
     * @param plan              the active project
     * @param level             the level being edited
     * @param canvas            the plan canvas
     * @param plan2dController2 the plan controller
     * @param measure           the measure to test
     * @return {@code true} if this tool can snap to the given measure
     */
    boolean canSnapTo(Project plan, Level level, PlanCanvas canvas, PlanController plan2dController2, Measure measure);

    /**
     * Checks whether an item can be stretched at the given coordinates.
     *
     * @param plan   the active project
     * @param level  the level being edited
     * @param canvas the plan canvas
     * @param x      the world-space X coordinate
     * @param y      the world-space Y coordinate
     * @param slop   the pick tolerance
     * @param zone   the hit zone flags
     * @return {@code true} if the item can be stretched at these coordinates
     */
    boolean canStretch(Project plan, Level level, PlanCanvas canvas, double x, double y, int slop, int zone);

    /**
     * Renders tool-specific overlay graphics.
     *
     * @param surface the graphics surface for drawing
     * @param view    the view transformation
     * @param paint   the painter
     * @return {@code true} if the tool was rendered
     */
    boolean paintOverlay(GraphicsSurface surface, ViewTransform view, Painter paint);

    /**
     * Indicates whether this tool uses the grid.
     *
     * @return {@code true} if this tool uses the grid
     */
    boolean usesGrid();

    /**
     * Returns the cursor style of this tool.
     *
     * @return the cursor style
     */
    Action.ToolFilterBase getCursorStyle();

    /**
     * Checks whether an item can be dragged.
     *
     * @param plan     the plan controller
     * @param pathList the active project
     * @param level    the level being edited
     * @param canvas   the plan canvas
     * @return {@code true} if the item can be dragged
     */
    boolean isDraggable(PlanController plan, Project pathList, Level level, PlanCanvas canvas);

    /**
     * Indicates whether items can be rotated using this tool.
     *
     * @return {@code true} if rotation is supported
     */
    boolean isRotatable();

    /**
     * Returns the snapping mode supported by this tool.
     *
     * @return the snap mode
     */
    SnapMode getSnapMode();

    /**
     * Indicates whether this tool can be closed.
     *
     * @return {@code true} if the tool may be closed
     */
    boolean isClosable();

    /**
     * Possible results of an editing step.
     */
    enum FinishState {
        /**
         * The four constants cover every pairing of finished and handled. Callers can test the two
         * fields on their own instead of matching a constant.
         */
        FINISHED_HANDLED(true, true),
        /**
         * The step has ended, but this tool did not handle the action.
         */
        FINISHED_NOTHANDLED(true, false),
        /**
         * The tool handled the action, but the editing step carries on.
         */
        NOTFINISHED_HANDLED(false, true),
        /**
         * Neither flag is set: the step is still open and the action was not handled here.
         */
        NOTFINISHED_NOTHANDLED(false, false);

        /**
         * Whether the editing step has completed
         */
        public final boolean finished;

        /**
         * Whether the action was handled by this tool
         */
        public final boolean handled;

        /**
         * Creates a new finish state with the specified values.
         *
         * @param finished whether the step is complete
         * @param handled  whether the action was handled
         */
        FinishState(boolean finished, boolean handled) {
            // Both fields are final, so each constant keeps its pair for the life of the program.
            this.finished = finished;
            this.handled = handled;
        }
    }

    /**
     * Available snapping modes.
     */
    enum SnapMode {
        /**
         * No snapping
         */
        NO,
        /**
         * Snapping
         */
        YES,
        /**
         * Door snapping
         */
        DOOR
    }

    /**
     * Pointer action types that tools can respond to.
     */
    enum PointerAction {
        /**
         * Matches any pointer action
         */
        ANY,
        /**
         * Press
         */
        PRESS,
        /**
         * Release
         */
        RELEASE,
        /**
         * Drag
         */
        DRAG,
        /**
         * Value input
         */
        VALUE
    }

}
