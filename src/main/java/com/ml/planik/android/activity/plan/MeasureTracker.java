/*
 * Remembers a baseline revision number and reports whether the plan controller's current revision
 * differs from it. The baseline is restored from saved state only when the stored key matches the
 * state store's key.
 */
package com.ml.planik.android.activity.plan;

import android.os.Bundle;

import app.tools.PlanController;

class MeasureTracker {
	private final String hash;
	private final long initial;

	MeasureTracker(Bundle savedInstanceState, PlanController.StateStore stateStore, PlanController touchHandler) {
		this.hash = stateStore.getKey();
		// A missing bundle or a key saved for another store makes the baseline the controller's
		// first revision.
		this.initial = (savedInstanceState == null || !hash.equals(savedInstanceState.getString("MTHash")) ? touchHandler.getFirstRevision() : savedInstanceState
				.getLong("MTInitial"));
	}

	boolean isChanged(PlanController touchHandler) {
		// A baseline of -1 always counts as changed.
		return initial == -1 || initial != touchHandler.getCurrentRevision();
	}

	void saveTo(Bundle b) {
		b.putString("MTHash", hash);
		b.putLong("MTInitial", initial);
	}

}
