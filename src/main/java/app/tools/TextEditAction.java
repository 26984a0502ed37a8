/*
 * Opens a text dialog to edit an item's description. On a result the text is written back, then
 * the optional TextCallback and onSubmitted run, followed by a redraw and controller release. On
 * cancel only the callback and the release run. Subclasses can override getItem to choose the
 * target at selection time, and onSubmitted to react after a change.
 */
package app.tools;

import annotation.PlanCanvas;
import app.action.Action;
import app.collision.Describable;
import app.collision.Level;
import app.collision.Project;
import app.drawing.GameListener.Callback;
import app.drawing.GameListener.TypedEntry;
import app.drawing.Resources2;
import app.label.MeasureLabel;
import app.label.StyledLabel;
import app.math.MathUtil;

public class TextEditAction extends BaseTool
{
	private final Describable item;
	private final String title;
	private final int nameResId, iconResId;
	private final TextCallback callback;
	/**
	 * The varargs array; the five-argument constructor passes a null callback and no choices,
	 * which gives an empty array.
	 */
	private final TypedEntry[] choices;
	private final boolean multiline;

	public TextEditAction(Describable item, String title, int nameResId, int iconResId, boolean multiline)
	{
		this(item, title, nameResId, iconResId, multiline, null);
	}

	public TextEditAction(Describable item, String title, int nameResId, int iconResId, boolean multiline, TextCallback callback, TypedEntry... choices)
	{
		this.item = item;
		this.title = title;
		this.nameResId = nameResId;
		this.iconResId = iconResId;
		this.callback = callback;
		this.choices = choices;
		this.multiline = multiline;
	}

	public static TextEditAction createTextEdit(StyledLabel label)
	{
		String title = "renameLabel";
		int nameResId = R.string.act_rename_label;
		int iconResId = 2130903090;

		return new TextEditAction(label, title, nameResId, iconResId, true, new TextCallback()
		{
			@Override
			public void onConfirm(String input, PlanController context)
			{
				// Blank input detaches the label by clearing its parent and clears the selection;
				// the description itself was already set by the dialog's result handler.
				if(MathUtil.isBlank(input))
				{
					label.setParent(null);
					context.selectAction(null, false);
				}
			}

			@Override
			public void onCancel(PlanController context)
			{

			}
		}, MeasureLabel.VALUES);
	}

	@Override
	public boolean handleSelection(PlanController context, Project project, Level level, PlanCanvas canvas, Action[] action)
	{
		final Describable label = getItem(context, project, level);

		// When getItem returns null, no dialog opens; the method returns false either way.
		if(label != null)
		{
			Resources2.dialogs.showRoomNameDialogDefault(title, label.getDescription(), iconResId, choices, new Callback<String>()
			{
				@Override
				public void onResult(String input)
				{
					label.setDescription(input);

					//Callback for additional data
					if(callback != null) callback.onConfirm(input, context);

					//Listener
					onSubmitted();

					canvas.requestRedraw(true);
					context.onRelease(0, 0);
				}

				@Override
				public void onCancel()
				{
					if(callback != null) callback.onCancel(context);
					context.onRelease(0.0, 0.0);
				}
			}, multiline);
		}

		return false;
	}

	@Override
	public int getPriority()
	{
		return R.id.enlarge;
	}

	@Override
	public int getLayer()
	{
		return nameResId;
	}

	public Describable getItem(PlanController context, Project project, Level level)
	{
		return item;
	}

	public void onSubmitted()
	{
	}

	public interface TextCallback
	{
		void onConfirm(String input, PlanController context);

		void onCancel(PlanController context);
	}

	@Override
	public boolean isModal()
	{
		return true;
	}
}
