/*
 * Abstract base that gives an EditorTool fixed default answers. Its tools accept every pointer
 * action, take no buttons, and are neither selectable, rotatable nor modal. They report
 * isDraggable true but allowsDrag false, snap with SnapMode.NO and add nothing to the overlay.
 * Subclasses override only the queries that differ.
 */
package app.tools;

import annotation.PlanCanvas;
import annotation.Painter;
import annotation.ViewTransform;
import app.action.Action;
import app.collision.Level;
import app.collision.Project;
import app.drawing.GraphicsSurface;

abstract class DefaultTool implements EditorTool {
	@Override
	public boolean acceptsAction(EditorTool.PointerAction action) {
		return true;
	}

	@Override
	public boolean acceptsButton(int button) {
		return false;
	}

	@Override
	public boolean isSelectable() {
		return false;
	}

	@Override
	public boolean isOwnedBy(PlanController controller) {
		// Besides answering, this calls onRelease(0, 0) on the controller, so asking it has a side
		// effect.
		controller.onRelease(0.0D, 0.0D);
		return true;
	}

	@Override
	public boolean isHitAt(Project project, Level level, PlanCanvas canvas, double x, double y, int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean isFinished() {
		return false;
	}

	@Override
	public int getLayer() {
		return 0;
	}

	@Override
	public int getPriority() {
		return 0;
	}

	@Override
	public boolean isDraggable(PlanController controller, Project project, Level level, PlanCanvas canvas) {
		return true;
	}

	@Override
	public boolean isRepeatable() {
		// Tied to usesGrid: a subclass that makes usesGrid return true stops being repeatable
		// unless it also overrides this method.
		return !this.usesGrid();
	}

	@Override
	public boolean isRotatable() {
		return false;
	}

	@Override
	public boolean allowsDrag() {
		return false;
	}

	@Override
	public boolean isClosable() {
		return true;
	}

	@Override
	public boolean isModal() {
		return false;
	}

	@Override
	public EditorTool.SnapMode getSnapMode() {
		return EditorTool.SnapMode.NO;
	}

	@Override
	public boolean applyFilters(PlanController controller, Action[] actions) {
		return true;
	}

	@Override
	public void updateSelection(Level level, PlanController controller) {
	}

	@Override
	public EditorTool.FinishState finishStep(Project project, Level level, PlanCanvas canvas, PlanController controller, Action action) {
		// Steps report not finished and not handled unless a subclass takes them.
		return EditorTool.FinishState.NOTFINISHED_NOTHANDLED;
	}

	@Override
	public boolean canSnapTo(Project project, Level level, PlanCanvas canvas, PlanController controller, Measure measure) {
		return false;
	}

	@Override
	public boolean paintOverlay(GraphicsSurface surface, ViewTransform transform, Painter painter) {
		return true;
	}

	@Override
	public Action.ActionMode[] getFilter() {
		// Returns null, not an empty array, as getCursorStyle also does.
		return null;
	}

	@Override
	public boolean usesGrid() {
		return false;
	}

	@Override
	public Action.ToolFilterBase getCursorStyle() {
		return null;
	}
}
