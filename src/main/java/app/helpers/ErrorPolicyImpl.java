package app.helpers;

import android.app.Activity;

import app.collision.Project;
import app.drawing.Resources2;

import com.ml.planik.android.R;

/**
 * How the app reports failures to the user, and whether a failed load is tried again.
 */
public class ErrorPolicyImpl implements Resources2.ErrorPolicy {
	/** A file is tried at most this many times. */
	private static final int MAX_TRIES = 2;

	private Activity activity;

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	@Override
	public String errorMessage(Throwable t) {
		if (t instanceof OutOfMemoryError && activity != null) return activity.getString(R.string.msg_out_of_memory);
		String message = t == null ? null : t.getLocalizedMessage();
		if (message != null && message.length() > 0) return message;
		if (activity != null) return activity.getString(R.string.unexpected_error);
		return t == null ? "" : t.getClass().getSimpleName();
	}

	/**
	 * A load that ran out of memory is tried again once, after freeing what can be freed.
	 */
	@Override
	public boolean shouldRetry(String file, Project plan, int retries) {
		if (retries + 1 >= MAX_TRIES) return false;
		System.gc();
		return true;
	}
}
