package com.ml.planik.android.activity.plan;

import static org.robolectric.Shadows.shadowOf;

import com.ml.planik.android.AppStatics;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.collision.Level;
import app.collision.Project;
import app.helpers.PlanDatabase;
import app.tools.PlanController;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The editor as the project list opens it: a new plan of one empty level stored in PlanDatabase, the editor
 * started with its projectId (its room tool then draws the first room). Test helper of the settings,
 * properties, import and Bluetooth tests.
 */
public final class PlanEditorOpener {
	private PlanEditorOpener() {
	}

	/** Drops the singletons a previous test left (the database of another app instance, the undo history). */
	public static void reset() throws ReflectiveOperationException {
		AppStatics.set(PlanDatabase.class, "instance", null);
		AppStatics.set(PlanController.class, "history", null);
	}

	public static PlanMieszkaniaActivity open() throws ReflectiveOperationException {
		reset();
		Context app = RuntimeEnvironment.getApplication();
		Project project = new Project();
		project.addLevel(new Level(0, "Ground", project, 250), true);
		long id = PlanDatabase.getInstance().open(app).insertNewPlan(project);
		PlanMieszkaniaActivity editor = Robolectric.buildActivity(PlanMieszkaniaActivity.class,
				new Intent(app, PlanMieszkaniaActivity.class).putExtra("projectId", id)).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return editor;
	}

	/** The editor's plan view, whose canvas holds the plan (model) and the controller (host). */
	public static DrawView view(PlanMieszkaniaActivity editor) {
		return editor.findViewById(R.id.planView);
	}
}
