package app.helpers;

import android.app.Activity;
import android.content.Context;

import app.drawing.Messages;
import app.tools.PlanController;
import app.tools.TextureFillTool;

import com.ml.planik.android.activity.plan.PlanMieszkaniaActivity;

/**
 * The app's texts from the Android resources of the activity set by Resources2.initialize.
 * Without an activity every text is empty.
 */
public class MessageStore implements Messages {
	private Context context;
	private PlanController controller;

	public void setActivity(Activity activity) {
		context = activity == null ? null : activity.getApplicationContext() != null ? activity.getApplicationContext() : activity;
	}

	@Override
	public String getString(int id) {
		if (context == null) return "";
		try {
			return context.getString(id);
		} catch (RuntimeException e) {
			return "";
		}
	}

	@Override
	public String[] lookup(int arrayId) {
		if (context == null) return new String[0];
		try {
			return context.getResources().getStringArray(arrayId);
		} catch (RuntimeException e) {
			return new String[0];
		}
	}

	@Override
	public String format(int id, Object... args) {
		if (context == null) return "";
		try {
			return args == null || args.length == 0 ? context.getString(id) : context.getString(id, args);
		} catch (RuntimeException e) {
			return "";
		}
	}

	/**
	 * Keeps the editor's controller, which shows the messages of the current plan, selects the
	 * level's background image with its tools and opens the editor's background images (import
	 * one, remove the unused ones).
	 */
	@Override
	public void register(PlanController controller) {
		this.controller = controller;
		if (controller.getHost() instanceof PlanMieszkaniaActivity) {
			controller.setMode(new TextureFillTool(true));
			((PlanMieszkaniaActivity) controller.getHost()).manageResources();
		}
	}

	public PlanController getController() {
		return controller;
	}

	/**
	 * A text that names a string resource ("@string/name" or "name") becomes that string; any
	 * other text is returned as it is.
	 */
	@Override
	public String localize(String text) {
		if (text == null || context == null) return text;
		String name = text.startsWith("@string/") ? text.substring(8) : text;
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return id == 0 ? text : context.getString(id);
	}
}
