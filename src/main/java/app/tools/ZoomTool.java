/*
 * Toolbar tool that zooms in, zooms out or fits the current level, depending on its ZoomAction.
 */
package app.tools;

import annotation.AppSettings;
import annotation.PlanCanvas;
import app.action.Action;
import app.collision.Level;
import app.collision.Project;

public class ZoomTool extends BaseTool {
	private final ZoomTool.ZoomAction action;

	public ZoomTool(ZoomTool.ZoomAction action) {
		this.action = action;
	}

	@Override
	public boolean handleSelection(PlanController controller, Project project, Level level, PlanCanvas canvas, Action[] actions) {
		switch(this.action) {
		case IN:
			// Zooms about the view centre. In (1.2) followed by out (1 / 1.2) restores the scale.
			canvas.zoomAt(1.2F, canvas.view.getWidth() / 2.0F, canvas.view.getHeight() / 2.0F, canvas.view.getWidth() / 2.0F, canvas.view.getHeight() / 2.0F);
			break;
		case OUT:
			canvas.zoomAt(1 / 1.2F, canvas.view.getWidth() / 2.0F, canvas.view.getHeight() / 2.0F, canvas.view.getWidth() / 2.0F, canvas.view.getHeight() / 2.0F);
			break;
		case RESET:
			// RESET fits the view to the current level's collected bounds with no margin.
			canvas.zoomToBounds(project.getCurrentLevel().collectBounds(true, true, true, AppSettings.layoutMode), 0.0D);
		}

		// Returns true for every action.
		return true;
	}

	@Override
	public boolean acceptsAction(EditorTool.PointerAction pointerAction) {
		return false;
	}

	@Override
	public int getPriority() {
		// getPriority returns iconRes, the second constructor argument, while getLayer returns
		// labelRes, the first.
		return this.action.iconRes;
	}

	@Override
	public int getLayer() {
		return this.action.labelRes;
	}

	public static enum ZoomAction {
		IN(2131886723, 2131231100),
		OUT(2131886724, 2131231101),
		RESET(2131886279, 2131231102);

		private final int labelRes;
		private final int iconRes;

		private ZoomAction(int labelRes, int iconRes) {
			this.labelRes = labelRes;
			this.iconRes = iconRes;
		}
	}
}
