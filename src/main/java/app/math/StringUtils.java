package app.math;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Null-safe text helpers, and the comma-separated lists stored in plan attributes.
 */
public abstract class StringUtils {

	/**
	 * null gives "".
	 */
	public static String nonNull(String text) {
		return text == null ? "" : text;
	}

	/**
	 * Trims whitespace and control characters from both ends; null gives "".
	 */
	public static String clean(String text) {
		return text == null ? "" : text.trim();
	}

	/**
	 * Composes the text to Unicode NFC, so that equal text typed in different ways compares
	 * equal; null gives "".
	 */
	public static String normalize(String text) {
		return text == null ? "" : Normalizer.normalize(text, Normalizer.Form.NFC);
	}

	/**
	 * Joins the items' text with the separator, without escaping (for display).
	 */
	public static String join(Collection items, String separator) {
		StringBuilder sb = new StringBuilder();
		for (Iterator it = items.iterator(); it.hasNext(); ) {
			if (sb.length() > 0) {
				sb.append(separator);
			}
			sb.append(it.next());
		}
		return sb.toString();
	}

	/**
	 * Joins with commas; a comma or backslash inside an item is escaped with a backslash, so that
	 * split gives the items back.
	 */
	public static String join(Collection items) {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (Iterator it = items.iterator(); it.hasNext(); ) {
			if (!first) {
				sb.append(',');
			}
			first = false;
			String item = String.valueOf(it.next());
			for (int i = 0; i < item.length(); i++) {
				char c = item.charAt(i);
				if (c == ',' || c == '\\') {
					sb.append('\\');
				}
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Reverses join: "a,b\,c" gives "a" and "b,c". An empty text gives an empty list.
	 */
	public static List<String> split(String text) {
		List<String> items = new ArrayList<>();
		if (text == null || text.isEmpty()) {
			return items;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\' && i + 1 < text.length()) {
				sb.append(text.charAt(++i));
			} else if (c == ',') {
				items.add(sb.toString());
				sb.setLength(0);
			} else {
				sb.append(c);
			}
		}
		items.add(sb.toString());
		return items;
	}
}
