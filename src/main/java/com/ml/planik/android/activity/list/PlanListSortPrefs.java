/*
 * Reads the project list's sort settings from the preferences; the direction defaults to
 * ascending.
 */
package com.ml.planik.android.activity.list;

import android.content.SharedPreferences;

/** Order of the project list, kept in the preferences. */
public final class PlanListSortPrefs {

	public enum SortOrder {
		CREATION, TITLE, MODIFICATION
	}

	private PlanListSortPrefs() {
	}

	public static SortOrder getSortOrder(SharedPreferences preferences) {
		try {
			// A missing key yields CREATION; an unknown stored name throws and also falls back to
			// it.
			return SortOrder.valueOf(preferences.getString("listSortOrder", SortOrder.CREATION.name()));
		} catch (IllegalArgumentException e) {
			return SortOrder.CREATION;
		}
	}

	public static boolean isAscending(SharedPreferences preferences) {
		return preferences.getBoolean("listSortAscending", true);
	}
}
