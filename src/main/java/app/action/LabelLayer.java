package app.action;

/**
 * Pick filter: the kinds of selection (Action.ActionMode) that a tap may produce while the
 * current tool runs (PlanController.getFilter). With no filter set every kind is accepted.
 */
public final class LabelLayer {
	private Action.ActionMode[] modes;

	/**
	 * Sets the accepted kinds; null accepts all.
	 */
	public void setFilter(Action.ActionMode[] modes) {
		this.modes = modes;
	}

	public boolean accepts(Action.ActionMode mode) {
		if (modes == null) {
			return true;
		}
		for (Action.ActionMode m : modes) {
			if (m == mode) {
				return true;
			}
		}
		return false;
	}
}
