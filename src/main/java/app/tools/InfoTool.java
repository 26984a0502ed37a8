/*
 * Shows details of the clicked furniture, connector or room and highlights it along with visible
 * items of the same name on the level. handleSelection takes over the canvas selection and
 * installs a slot-0 action that deselects. Each finished step passes the hit target to
 * showSelection, which stores it and posts a message with or without its name. paintOverlay then
 * outlines the stored item and its namesakes.
 */
package app.tools;

import annotation.OutlineBuilder;
import annotation.Painter;
import annotation.PlanCanvas;
import annotation.ViewTransform;
import app.action.Action;
import app.collision.Connector;
import app.collision.Level;
import app.collision.NamedPoint;
import app.collision.NullRenderer;
import app.collision.Project;
import app.collision.Room;
import app.collision.Selectable;
import app.drawing.GraphicsSurface;
import app.furniture.Furniture;
import app.math.MathUtil;
import java.util.List;

public class InfoTool extends PointerTool {
	/**
	 * Null when the item is not a NamedPoint; a blank name also suppresses the namesake
	 * highlights.
	 */
	private String selectedName;
	private boolean needsRefresh;
	private Selectable selected;
	/**
	 * The level seen at handleSelection; paintOverlay reads its furniture, edges and rooms, so it
	 * must be set before anything is painted.
	 */
	private Level document;
	private static final OutlineBuilder highlighter = new OutlineBuilder();

	private void showSelection(Selectable item, PlanController controller) {
		// Null items are ignored, keeping the previous selection and message.
		if (item != null) {
			this.selected = item;
			this.selectedName = item instanceof NamedPoint ? ((NamedPoint)item).getName() : null;
			if (MathUtil.isBlank(this.selectedName)) {
				controller.showMessage(2131886719, false);
			} else {
				controller.showMessage(2131886720, false, this.selectedName);
			}

		}
	}

	@Override
	public boolean handleSelection(PlanController controller, Project project, Level level, PlanCanvas canvas, Action[] actions) {
		this.document = level;
		this.showSelection(canvas.getSelectedItem(), controller);
		// The canvas selection is cleared only after it has been read into this tool.
		canvas.selectItem(null, true);
		actions[0] = Action.create(Action.ActionMode.VERIFY_TAGS, new NullRenderer(), new ActionItem() {
			@Override
			public boolean handleSelection(PlanController controller, Project project, Level level, PlanCanvas canvas, Action[] actions) {
				controller.selectAction(null, true);
				return true;
			}
		});
		// handleSelection resets this flag, and updateSelection triggers the controller action
		// only while it is true.
		this.needsRefresh = false;
		return false;
	}

	@Override
	public boolean acceptsAction(EditorTool.PointerAction action) {
		return false;
	}

	@Override
	public Action.ActionMode[] getFilter() {
		return new Action.ActionMode[]{Action.ActionMode.FURNITURE, Action.ActionMode.DOOR, Action.ActionMode.ROOM};
	}

	@Override
	public void updateSelection(Level level, PlanController controller) {
		if (this.needsRefresh) {
			controller.triggerAction();
		}

	}

	@Override
	public EditorTool.FinishState finishStep(Project project, Level level, PlanCanvas canvas, PlanController controller, Action action) {
		if (action != null) {
			this.showSelection(action.target, controller);
		}

		return EditorTool.FinishState.NOTFINISHED_HANDLED;
	}

	@Override
	public boolean paintOverlay(GraphicsSurface surface, ViewTransform transform, Painter painter) {
		if (this.selected == null) {
			return true;
		} else {
			// A padding of 12 screen units converted to model units, so the outline keeps its
			// on-screen size at any zoom; namesakes use 6.
			double padding = transform.toModel(12.0D);
			if (this.selected instanceof Furniture) {
				highlighter.buildShapeOutline(surface, (Furniture)this.selected, padding);
			} else if (this.selected instanceof Connector) {
				OutlineBuilder builder = highlighter;
				Connector connector = (Connector)this.selected;
				Level document = this.document;
				builder.buildLineOutline(surface, connector.computeSamples(document.building, document), padding);
			} else {
				// Selected items of any other type draw nothing.
				if (!(this.selected instanceof Room)) {
					return true;
				}

				highlighter.buildBoundsOutline(surface, (Room)this.selected, padding);
			}

			surface.drawSegments(2.0F, false);
			surface.setAlpha(0);
			highlighter.fillPath(surface);
			surface.drawSegments(1.0F, false, 10.0F, 10.0F);
			if (!MathUtil.isBlank(this.selectedName)) {
				// Namesakes are matched with MathUtil.textEquals. Hidden or excluded furniture is
				// skipped, and connectors with empty samples are not outlined.
				for (Furniture furniture : (List<Furniture>) this.document.attachments.getItems()) {
					if (!furniture.isHidden() && !furniture.isExcluded() && MathUtil.textEquals(this.selectedName, furniture.getName())) {
						highlighter.buildShapeOutline(surface, furniture, transform.toModel(6.0D));
						// Each namesake is stroked with this alpha value and then filled with
						// alpha 0; rooms below use the same pair.
						surface.setAlpha(-2141324173);
						highlighter.strokePath(surface);
						surface.setAlpha(0);
						highlighter.fillPath(surface);
					}
				}

				for (Connector connector : (List<Connector>) this.document.edges.items()) {
					if (MathUtil.textEquals(this.selectedName, connector.getName())) {
						Level document = this.document;
						Connector.EdgeSamples samples = connector.computeSamples(document.building, document);
						if (!samples.isEmpty()) {
							highlighter.buildLineOutline(surface, samples, transform.toModel(6.0D));
							surface.setAlpha(-2141324173);
							highlighter.strokePath(surface);
							surface.setAlpha(0);
							highlighter.fillPath(surface);
						}
					}
				}

				for (Room room : (List<Room>) this.document.rooms) {
					if (MathUtil.textEquals(this.selectedName, room.getName())) {
						// Rooms use their wall shape path directly instead of going through the
						// outline builder.
						GraphicsSurface.PathBuilder path = room.getWallsShape(surface).output;
						surface.setAlpha(-2141324173);
						surface.applyPath(path);
						surface.setAlpha(0);
						surface.setPath(path);
					}
				}
			}

			return true;
		}
	}

	@Override
	public boolean usesGrid() {
		return true;
	}

	@Override
	public Action.ToolFilterBase getCursorStyle() {
		return GroupingMode.IDENTITY_TRANSFORM;
	}
}
