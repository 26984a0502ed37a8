package app.helpers;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import app.collision.Bounds;
import app.collision.Project;
import app.collision.XmlNode;
import app.drawing.Resources2;
import app.tools.FloorplanLoader;

/**
 * The plan clipboard (Resources2.clipboard): a level, room, label or piece of furniture goes to the
 * system clipboard as the project file writes it, and is read back through the project loader.
 * Only clips made here (marked by their label) count as content.
 */
public class ClipboardImpl implements Resources2.Clipboard {
	private static final String LABEL = "floor plan items";

	private Context context;

	public void setActivity(Activity activity) {
		this.context = activity.getApplicationContext();
	}

	private ClipboardManager manager() {
		return context == null ? null : (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	/**
	 * The XML of the current clip, or null when the clipboard holds no clip of ours.
	 */
	private String current() {
		ClipboardManager cm = manager();
		ClipData clip = cm == null ? null : cm.getPrimaryClip();
		if (clip == null || clip.getItemCount() == 0 || clip.getDescription() == null
				|| !LABEL.equals(String.valueOf(clip.getDescription().getLabel()))) return null;
		CharSequence text = clip.getItemAt(0).getText();
		return text == null || text.length() == 0 ? null : text.toString();
	}

	@Override
	public boolean copy(XmlNode node) {
		ClipboardManager cm = manager();
		if (cm == null || node == null) return false;
		try {
			StringWriter text = new StringWriter();
			BufferedWriter writer = new BufferedWriter(text);
			node.writeXml(writer);
			writer.flush();
			if (text.getBuffer().length() == 0) return false;
			cm.setPrimaryClip(ClipData.newPlainText(LABEL, text.toString()));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public XmlNode paste(Project project, Bounds loadContext) {
		String text = current();
		if (text == null) return null;
		return FloorplanLoader.loadLevel(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), project, loadContext);
	}

	@Override
	public boolean hasContent() {
		return current() != null;
	}
}
