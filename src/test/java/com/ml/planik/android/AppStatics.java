package com.ml.planik.android;

import androidx.core.content.FileProvider;

import app.helpers.PlanDatabase;
import app.helpers.PrefsStore;
import app.math.PurchaseManager;
import app.project.source.ActivityHost;
import app.tools.PlanController;

import java.lang.reflect.Field;
import java.util.Map;

/** The app's static fields, which outlive a Robolectric test (each test has a new app with new folders). */
public final class AppStatics {
	private AppStatics() {
	}

	/**
	 * Drops what a previous test's app left: its plan store, preferences and purchases, the undo
	 * history, the text of the last save (a load of the same project id reuses it for 2 s), the
	 * folder roots FileProvider keeps and the local broadcasts' receivers (editors left open).
	 */
	public static void reset() {
		set(PlanDatabase.class, "instance", null);
		set(PrefsStore.class, "instance", null);
		set(PurchaseManager.class, "instance", null);
		set(PlanController.class, "history", null);
		set(ActivityHost.ProjectLoadRequest.class, "cachedData", null);
		((Map<?, ?>) get(FileProvider.class, "sCache")).clear();
		set(androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance", null);
	}

	public static Object get(Class<?> type, String name) {
		try {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static void set(Class<?> type, String name, Object value) {
		try {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
