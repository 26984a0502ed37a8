/*
 * Coordinates editing of a floor plan by routing pointer, scroll, colour-picker and back events to
 * the current editor tool. Each tool's answer decides, through endMode, whether that tool is
 * finished. Finishing a tool records a serialized snapshot of the plan in an undo history. That
 * history is static and shared by every controller whose store reports the same key, so a
 * recreated controller keeps its undo stack. Undo and redo are requested by passing a
 * ConfirmAction or EnabledAction to setMode. The panel and toolbar must be attached through their
 * setters before events that use them arrive.
 */
package app.tools;

import annotation.AppSettings;
import annotation.BoundingBox;
import annotation.Painter;
import annotation.PlanCanvas;
import annotation.ViewTransform;
import app.action.Action;
import app.collision.Bounds;
import app.collision.Point;
import app.collision.Project;
import app.drawing.GraphicsSurface;
import app.drawing.GraphicsSurface.DisplayView;
import app.math.Hasher;
import com.ml.planik.view.colorpicker.ColorPickerListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PlanController implements ColorPickerListener {

	public interface PanelController {
		void showSelection(Action selection);
		boolean isVisible();
		boolean tryMove(double amount);
		void refreshUnits();
		void attach(PlanController controller);
		void setTab(int tab);
		void setDragging(boolean dragging);
		void reset();
	}

	public interface ActionPanel {
		void setActive(boolean active);
		boolean isSelecting();
		void clearAll();
		void setSelection(Action selection);
		void refresh();
	}

	public interface StateStore {
		String getKey();
		/**
		 * The returned flag decides whether the history's save counter resets and the controller
		 * marks the state as saved.
		 */
		boolean saveState(String title, byte[] data);
	}

	public interface ActionHandler {
		void slideIn();
		boolean slideOut();
	}

	public interface ControllerHost {
		void onPlanChanged();
		void addItems(ArrayList items, String catalogId, int categoryIndex, int subIndex, int targetFloor);
		void onReset();
		boolean isBusy();
		boolean onExitRequest(boolean promptSave);
		void onModeEnded(PlanController controller);
		/** True when the device reports its orientation (compass), which then reaches onColorPicked. */
		boolean isAvailable();
		/** Stops the orientation reports. */
		void release();
	}

	/**
	 * One undo entry: the serialized plan and the revision PlanWriter returned for it. The third
	 * value is filled by record with the canvas zoom level, and undo and redo hand it back to
	 * setZoomLevel.
	 */
	private static final class Snapshot {
		Snapshot(byte[] p_Serialized, long p_Revision, int p_Selection) {
			data = p_Serialized;
			revision = p_Revision;
			selection = p_Selection;
		}

		final byte[] data;
		final long revision;
		final int selection;
	}

	/**
	 * Linear undo list. current indexes the shown snapshot (-1 when empty), undoLimit is one past
	 * the last redoable entry, and totalBytes sums the serialized sizes against the byte budget.
	 */
	private static final class UndoHistory {

		void recordIfEmpty(Project plan, StateStore store, int zoom, PlanController controller) {
			if (snapshots.isEmpty()) {
				record(plan, store, zoom, controller);
			}
		}

		long currentRevision() {
			return current == -1 ? -1 : snapshots.get(current).revision;
		}

		long firstRevision() {
			return snapshots.isEmpty() ? -1 : snapshots.get(0).revision;
		}

		boolean hasSnapshot() {
			return current >= 0;
		}

		/**
		 * Saves on every third change counted since the last successful save. If saveState returns
		 * false the counter keeps growing, so each following change retries. A null store, as the
		 * constructor passes, counts nothing.
		 */
		private void maybeSave(StateStore store, String title, byte[] data, PlanController controller) {
			if (store == null) {
				return;
			}
			changesSinceSave++;
			if (changesSinceSave >= 3 && store.saveState(title, data)) {
				changesSinceSave = 0;
				controller.onHistoryChanged();
			}
		}

		/**
		 * Precondition canRedo: moves current forward one, reloads that snapshot into the plan and
		 * returns its stored zoom.
		 */
		int redo(Project plan, StateStore store, PlanController controller) {
			Snapshot snap = snapshots.get(++current);
			FloorplanLoader.parseStream(new ByteArrayInputStream(snap.data), plan, Bounds.DEFAULT);
			maybeSave(store, plan.getTitle(), snap.data, controller);
			return snap.selection;
		}

		boolean canRedo() {
			// After a record, undoLimit equals current + 1, so redo is possible only once undo has
			// moved current back.
			return current < undoLimit - 1;
		}

		boolean canUndo() {
			// Index 0 is the oldest kept state and is never undone past.
			return current > 0;
		}

		long record(Project plan, StateStore store, int zoom, PlanController controller) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			long rev = PlanWriter.write(plan, stream);
			byte[] data = stream.toByteArray();
			// An unchanged revision means the plan matches the current snapshot, so nothing is
			// stored and no save is counted.
			if (current != -1 && snapshots.get(current).revision == rev) {
				return rev;
			}
			current++;
			Snapshot snap = new Snapshot(data, rev, zoom);
			if (current == snapshots.size()) {
				snapshots.add(snap);
				totalBytes += data.length;
			} else {
				// Recording after an undo overwrites the next slot and drops the redo tail. With
				// entries 0 to 4 and current at 1, current becomes 2, slot 2 is replaced, slots 3
				// and 4 are cleared, and the total is recomputed over the three that remain.
				snapshots.set(current, snap);
				snapshots.subList(current + 1, snapshots.size()).clear();
				totalBytes = 0;
				for (Snapshot entry : snapshots) {
					totalBytes += entry.data.length;
				}
			}
			// Recording ends any redo chain.
			undoLimit = current + 1;
			// drop the oldest snapshots once the history exceeds its size budget
			while (totalBytes > MAX_HISTORY_BYTES && !snapshots.isEmpty()) {
				totalBytes -= snapshots.get(0).data.length;
				snapshots.remove(0);
				// Removing index 0 shifts every entry down by one, so both indexes follow it.
				current--;
				undoLimit--;
			}
			maybeSave(store, plan.getTitle(), data, controller);
			return snap.revision;
		}

		int undo(Project plan, StateStore store, PlanController controller) {
			Snapshot snap = snapshots.get(--current);
			FloorplanLoader.parseStream(new ByteArrayInputStream(snap.data), plan, Bounds.DEFAULT);
			maybeSave(store, plan.getTitle(), snap.data, controller);
			return snap.selection;
		}

		/**
		 * 20 MiB, measured as the sum of serialized snapshot lengths.
		 */
		private static final int MAX_HISTORY_BYTES = 20 * 1024 * 1024;

		private final List<Snapshot> snapshots = new ArrayList<>();
		private int current = -1;
		private int undoLimit = 0;
		private int totalBytes = 0;
		private int changesSinceSave = 0;
	}

	public final PreferenceStore activity;
	private final ControllerHost host;
	private PanelController panel;
	private ActionPanel toolbar;
	private ActionHandler actionHandler;

	private final Project plan;
	private final StateStore storage;

	private final DisplayView view;

	private EditorTool mode;
	/**
	 * Bounding area of the current level, captured after each mode change; overrideCursor returns
	 * it while the tool is active.
	 */
	private BoundingBox cursorOverride;
	/**
	 * Revision last known to be saved; hasUnsavedChanges compares against it.
	 */
	private long savedRevision;

	/**
	 * Static so it outlives a single controller; historyKey names the store it belongs to.
	 */
	private static UndoHistory history;
	private static String historyKey;

	public PlanController(PreferenceStore activity, Project plan, DisplayView view, StateStore storage, ControllerHost host) {
		this.activity = activity;
		this.host = host;
		this.plan = plan;
		this.view = view;
		this.storage = storage;
		if (storage != null) {
			// A new store key starts a fresh history. Its first snapshot is recorded with a null
			// store, so it never triggers a save, and with -1 as its zoom.
			if (history == null || !storage.getKey().equals(historyKey)) {
				history = new UndoHistory();
				history.recordIfEmpty(plan, null, -1, this);
			} else if (!history.hasSnapshot()) {
				history.recordIfEmpty(plan, null, -1, this);
			}
			historyKey = storage.getKey();
			// The state at construction counts as saved.
			savedRevision = history.currentRevision();
		}
	}

	/**
	 * Receives a tool's answer. With finishFlag false it only updates the canvas focus mode and
	 * the tool stays. With true it lets the tool update the selection and records a snapshot when
	 * allowed and the tool accepts any pointer action. It then refreshes the toolbar and panel,
	 * clears mode and tells the host.
	 */
	private void endMode(boolean finishFlag, boolean allowRecord) {
		// Focus mode is on when finishing, when there is no tool, or when the tool is modal.
		view.getCanvas().setFocusMode(finishFlag || mode == null || mode.isModal());
		if (!finishFlag) {
			return;
		}
		if (mode != null) {
			// Must run while mode is still set, before the clearing below.
			mode.updateSelection(plan.getCurrentLevel(), this);
		}
		if (allowRecord && (mode == null || mode.acceptsAction(EditorTool.PointerAction.ANY))) {
			history.record(plan, storage, view.getCanvas().getZoomLevel(), this);
		}
		if (toolbar != null) {
			toolbar.refresh();
		}
		onUpdate(false);
		if (panel != null && (mode == null || mode.acceptsAction(EditorTool.PointerAction.ANY))) {
			panel.reset();
		}
		mode = null;
		if (host != null) {
			host.onModeEnded(this);
		}
	}

	public void onUpdate(boolean canUndo) {
	}

	/**
	 * With no tool it only attaches the panel and returns false; otherwise the amount goes to the
	 * tool's snap handling.
	 */
	public boolean onScroll(double amount) {
		if (mode == null) {
			panel.attach(this);
		}
		if (mode == null) {
			return false;
		}
		EditorTool.SnapMode snap = mode.getSnapMode();
		if (snap == EditorTool.SnapMode.NO) {
			return false;
		}
		// Door snapping adds the global offset first and shows it to the user; amount 5 with
		// offset 2 sends 7.
		if (snap == EditorTool.SnapMode.DOOR && AppSettings.offset != 0) {
			amount += AppSettings.offset;
			showMessage(R.plurals.toast_offset, false, AppSettings.layoutMode.formatLength(AppSettings.offset, true));
		}
		// Only a move the panel does not consume reaches the tool, wrapped as a measure.
		if (!panel.tryMove(amount)) {
			endMode(mode.canSnapTo(plan, plan.getCurrentLevel(), view.getCanvas(), this, new Measure.DoubleMeasure(amount)), true);
		}
		return true;
	}

	public void onFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			panel.showSelection(Action.forLevel(plan.getCurrentLevel()));
		}
		toolbar.refresh();
	}

	public void showMessage(int resId, boolean isError, String... params) {
		view.showMessage(resId, isError, params);
	}

	public boolean onRelease(double x, double y) {
		// Returned so the caller knows the release happened with no tool active.
		boolean wasEmpty = mode == null;
		// Read before endMode, which may clear mode.
		boolean draggable = mode != null && mode.acceptsAction(EditorTool.PointerAction.RELEASE);
		if (mode != null) {
			endMode(mode.checkRoomHit(this, plan, plan.getCurrentLevel(), view.getCanvas(), x, y), true);
		}
		if (panel != null && draggable) {
			panel.setDragging(true);
		}
		if (toolbar != null) {
			toolbar.setActive(true);
		}
		return wasEmpty;
	}

	public void onDragMove(int move_x, int move_y) {
	}

	public void onPress(double x, double y, int modifiers, int xUnit) {
		if (mode != null) {
			endMode(mode.isHitAt(plan, plan.getCurrentLevel(), view.getCanvas(), x, y, modifiers, xUnit), true);
		}
	}

	public void setTime(long time, boolean baseLevel) {
		PlanCanvas canvas = view.getCanvas();
		// The world point under the view centre is taken before switching level and re-centred
		// afterwards, so the visible spot stays put.
		Point anchor = canvas.getTransform().toWorldShared(view.getWidth() / 2.0, view.getHeight() / 2.0);
		double anchorX = anchor.x;
		double anchorY = anchor.y;
		canvas.setLayer(plan.setCurrentLevel(time), baseLevel);
		canvas.centerOn(anchorX, anchorY);
		// An active overlay tool is replaced by a fresh ActionItem that keeps the same selectable
		// flag.
		if (hasActiveOverlay()) {
			setMode(new ActionItem(mode.isSelectable()));
		}
		if (baseLevel && !plan.isReadOnly()) {
			Action selection = Action.forLevel(plan.getCurrentLevel());
			panel.showSelection(selection);
			toolbar.setSelection(selection);
		}
		toolbar.refresh();
		view.refresh(true);
	}

	public void keepScreenOn(boolean awake) {
		view.setKeepScreenOn(awake);
	}

	public void setPanel(PanelController panel) {
		this.panel = panel;
	}

	public void updateSelection(Action selection) {
		if (selection != null) {
			toolbar.setSelection(selection);
			if (selection.mode != Action.ActionMode.ONLY_TOOLBAR) {
				panel.showSelection(selection);
			}
		}
	}

	public void onHistoryChanged() {
		// Reached after a successful store save, so the current snapshot becomes the saved
		// revision.
		savedRevision = history.currentRevision();
		if (host != null) {
			host.onModeEnded(this);
		}
	}

	public boolean applyAction(Action action) {
		if (mode == null) {
			return false;
		}
		EditorTool.FinishState state = mode.finishStep(plan, plan.getCurrentLevel(), view.getCanvas(), this, action);
		endMode(state.finished, true);
		return state.handled;
	}

	public void selectAction(Action target, boolean addToSelection) {
		applySelection(target, addToSelection, true);
	}

	public void applySelection(Action target, boolean addToSelection, boolean dropMode) {
		if (target == null) {
			view.getCanvas().clearTools();
			view.getCanvas().selectItem(null, addToSelection);
		} else {
			view.getCanvas().applyTools(target.target.getArrowRenderers(), target.target.getPrimitives(plan, plan.getCurrentLevel()));
			view.getCanvas().selectAt(target.target, target.context, addToSelection);
		}
		// With dropMode set, only a rotatable tool is swapped for a fresh ActionItem.
		if (mode != null && dropMode && mode.isRotatable()) {
			setMode(new ActionItem(mode.isSelectable()));
		}
		toolbar.setSelection(target);
		panel.showSelection(target);
		if (target != null && target.attach) {
			panel.attach(this);
		}
		if (target == null || target.mode != Action.ActionMode.LEVEL) {
			toolbar.isSelecting();
		}
	}

	public void setActionHandler(ActionHandler handler) {
		this.actionHandler = handler;
	}

	public void setToolbar(ActionPanel toolbar) {
		this.toolbar = toolbar;
	}

	public void setUnitSystem(app.collision.Project.LayoutMode unit) {
		if (AppSettings.layoutMode != unit) {
			plan.invalidateLayout();
		}
		AppSettings.layoutMode = unit;
		view.getCanvas().checkRedraw();
		panel.refreshUnits();
	}

	public void clearToolbarSelectionAndSelect() {
		if (!plan.isReadOnly()) {
			selectAction(Action.forLevel(plan.getCurrentLevel()), true);
		}
		toolbar.clearAll();
	}

	public void setPanelTab(int tab) {
		panel.setTab(tab);
	}

	public void triggerAction() {
		actionHandler.slideIn();
	}

	void updateCursorOverride() {
		// With no current level the previous override is kept.
		if (plan.getCurrentLevel() == null) {
			return;
		}
		cursorOverride = plan.getCurrentLevel().getBoundingArea();
	}

	@Override
	public void onCancel() {
		// Cancelling is handled as a release at 0,0, and it ends a tool that goes on after a
		// release (the colour tool while its picker is open).
		onRelease(0, 0);
		if (mode != null) {
			endMode(true, true);
		}
	}

	@Override
	public void onColorPicked(Measure color) {
		if (mode != null) {
			endMode(mode.canSnapTo(plan, plan.getCurrentLevel(), view.getCanvas(), this, color), true);
		}
	}

	public boolean handleBack() {
		if (panel.isVisible()) {
			return true;
		}
		if (mode != null && mode.isOwnedBy(this)) {
			return true;
		}
		if (clearToolbarSelection()) {
			return true;
		}
		if (view.getCanvas().getSelectedItem() != null) {
			selectAction(null, false);
			return true;
		}
		return false;
	}

	public void startDefaultMode() {
		if (plan.getCurrentLevel().getRoomCount() == 0) {
			setMode(new RoomTool());
		}
	}

	public void onDrag(double x, double y, int modifiers, int xUnit) {
		boolean draggable = mode != null && mode.acceptsAction(EditorTool.PointerAction.DRAG);
		if (mode != null) {
			endMode(mode.canStretch(plan, plan.getCurrentLevel(), view.getCanvas(), x, y, modifiers, xUnit), true);
		}
		onDragMove(modifiers, xUnit);
		if (panel != null && draggable) {
			panel.setDragging(false);
		}
		if (toolbar != null && draggable) {
			toolbar.setActive(false);
		}
	}

	public boolean isAllowed(GraphicsSurface surface, ViewTransform display, Painter painter) {
		return mode == null || mode.paintOverlay(surface, display, painter);
	}

	public void addFromList(ArrayList items, String catalogId, int categoryIndex, int subIndex, int targetFloor) {
		host.addItems(items, catalogId, categoryIndex, subIndex, targetFloor);
	}

	/**
	 * Swaps in a tool, then lets the new tool's handleSelection answer decide through endMode
	 * whether it ends immediately.
	 */
	public void setMode(EditorTool newMode) {
		if (mode == newMode) {
			return;
		}
		Action[] selectionBox = new Action[1];
		// A tool whose filters reject it is not started; only the selection it reported is
		// applied.
		boolean canAssign = newMode.applyFilters(this, selectionBox);
		if (!canAssign) {
			updateSelection(selectionBox[0]);
			return;
		}
		if (mode != null) {
			endMode(true, true);
		}
		if (!newMode.isSelectable()) {
			clearToolbarSelection();
		}
		boolean allowRecord = true;
		// Undo and redo never become the mode. They restore a snapshot and its zoom, reload the
		// layer and clear the selection, and no snapshot is recorded for the step itself.
		if (newMode instanceof ConfirmAction) {
			if (history.canUndo()) {
				view.getCanvas().setZoomLevel(history.undo(plan, storage, this));
			}
			view.getCanvas().setLayer(plan.getCurrentLevel(), true);
			toolbar.setSelection(null);
			panel.showSelection(null);
			allowRecord = false;
		} else if (newMode instanceof EnabledAction) {
			if (history.canRedo()) {
				view.getCanvas().setZoomLevel(history.redo(plan, storage, this));
			}
			view.getCanvas().setLayer(plan.getCurrentLevel(), true);
			toolbar.setSelection(null);
			panel.showSelection(null);
			allowRecord = false;
		} else {
			mode = newMode;
		}
		if (!newMode.allowsDrag()) {
			view.applyColor(false, null, 0, this);
		}
		// Cleared so it holds only what the new tool reports.
		selectionBox[0] = null;
		endMode(newMode.handleSelection(this, plan, plan.getCurrentLevel(), view.getCanvas(), selectionBox), allowRecord);
		updateSelection(selectionBox[0]);
		updateCursorOverride();
		// A tool that ended at once leaves no mode, so the view is refreshed here.
		if (mode == null) {
			view.refresh(true);
		}
	}

	public boolean confirmExit(boolean forced) {
		return host.onExitRequest(forced);
	}

	public ControllerHost getHost() {
		return host;
	}

	public BoundingBox overrideCursor(BoundingBox current) {
		// The level's bounding area replaces the given box only while a running tool reports
		// itself active.
		if (mode != null && mode.isActive() && cursorOverride != null) {
			return cursorOverride;
		}
		return current;
	}

	public EditorTool getMode() {
		return mode;
	}

	public long getCurrentRevision() {
		return history.currentRevision();
	}

	public Action.ActionMode[] getFilter() {
		return mode == null ? null : mode.getFilter();
	}

	public long getFirstRevision() {
		return history.firstRevision();
	}

	public Action.ToolFilterBase getModeCursor() {
		return mode == null ? null : mode.getCursorStyle();
	}

	public DisplayView getView() {
		return view;
	}

	public boolean clearToolbarSelection() {
		if (toolbar.isSelecting()) {
			selectAction(null, false);
			return true;
		}
		return false;
	}

	public boolean canTriggerAction() {
		return actionHandler.slideOut();
	}

	public void notifyHost() {
		host.onPlanChanged();
	}

	public boolean hasActiveOverlay() {
		// True when a tool accepts any pointer action or uses the grid.
		return mode != null && (mode.acceptsAction(EditorTool.PointerAction.ANY) || mode.usesGrid());
	}

	public boolean canEnterMode(EditorTool candidate) {
		return candidate.isDraggable(this, plan, plan.getCurrentLevel(), view.getCanvas());
	}

	public boolean hasUnsavedChanges() {
		// With no tool, the current snapshot's revision is compared. While a tool runs, the plan
		// is hashed through PlanWriter with a Hasher, because its edits have no snapshot yet.
		long current = mode == null ? history.currentRevision() : PlanWriter.write(plan, new Hasher());
		return savedRevision != current;
	}

	public boolean canRedo() {
		return history.canRedo();
	}

	public boolean canUndo() {
		return history.canUndo();
	}
}
