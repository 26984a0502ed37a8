package com.ml.planik.android.activity.plan;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import annotation.PlanCanvas;
import app.collision.Bounds;
import app.collision.Point;
import app.collision.Project;
import app.helpers.PlanDatabase;
import app.tools.FloorplanLoader;
import app.tools.PlanController;

import com.ml.planik.android.AppStatics;
import com.ml.planik.android.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The plan editor as the project list opens it: a plan stored in PlanDatabase, PlanMieszkaniaActivity
 * started with its projectId, its decor view laid out at 480x800 and drawn, touched through its views.
 */
public final class EditorScreen {

	public final ActivityController<PlanMieszkaniaActivity> screen;
	public final PlanMieszkaniaActivity activity;
	public final DrawView view;
	public final PlanCanvas canvas;
	public final PlanController controller;
	public final Project project;
	public final long id;

	private EditorScreen(ActivityController<PlanMieszkaniaActivity> screen, long id) {
		this.screen = screen;
		this.id = id;
		activity = screen.get();
		view = activity.findViewById(R.id.planView);
		canvas = view.getCanvas();
		controller = canvas.host;
		project = canvas.model;
	}

	/** Stores the project as the project list does and opens it in the editor. */
	public static EditorScreen open(Project project) {
		AppStatics.set(PlanDatabase.class, "instance", null);
		AppStatics.set(PlanController.class, "history", null);
		// the text of the last save, which a load of the same project id reuses for 2 s
		AppStatics.set(app.project.source.ActivityHost.ProjectLoadRequest.class, "cachedData", null);
		Application app = RuntimeEnvironment.getApplication();
		PlanDatabase db = PlanDatabase.getInstance().open(app);
		long id = db.insertNewPlan(project);
		db.close();
		return reopen(id);
	}

	/** Opens the stored plan again, as the list does on a second visit. */
	public static EditorScreen reopen(long id) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, PlanMieszkaniaActivity.class).putExtra("projectId", id);
		EditorScreen e = new EditorScreen(Robolectric.buildActivity(PlanMieszkaniaActivity.class, intent).setup(), id);
		idle();
		e.draw();
		return e;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Lays the screen out and paints it, as a frame on the device does. */
	public Bitmap draw() {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** A PNG of the screen, read back. */
	public Bitmap png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(draw().compress(Bitmap.CompressFormat.PNG, 100, out));
		return BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
	}

	/** Where a plan point shows in the plan view, in the view's pixels. */
	public float[] screen(double x, double y) {
		canvas.refreshView();
		Point p = canvas.getTransform().toScreen(x, y);
		return new float[] {(float) p.x, (float) p.y};
	}

	/** The colour a drawing of the whole screen (draw, png) shows at a plan point. */
	public int pixel(Bitmap screenshot, double x, double y) {
		float[] s = screen(x, y);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return screenshot.getPixel(Math.round(s[0]) + at[0], Math.round(s[1]) + at[1]);
	}

	/** The plan point under a pixel of the plan view. */
	public Point world(float x, float y) {
		canvas.refreshView();
		Point p = canvas.getTransform().toWorld(x, y);
		return new Point(p.x, p.y);
	}

	/** A finger down and up 50 ms later at one point of the view. */
	public static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** A finger moved over the view in a few steps. */
	public static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
		idle();
	}

	/** A tap on the plan at a plan point. */
	public void tapPlan(double x, double y) {
		float[] s = screen(x, y);
		tap(view, s[0], s[1]);
	}

	/** A drag on the plan between two plan points. */
	public void dragPlan(double x0, double y0, double x1, double y1) {
		float[] a = screen(x0, y0);
		float[] b = screen(x1, y1);
		drag(view, a[0], a[1], b[0], b[1]);
	}

	/** The button of a toolbar list (bottomList, actionList) showing the text. */
	public View button(int listId, String text) {
		draw();
		RecyclerView list = activity.findViewById(listId);
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (text.contentEquals(((TextView) child.findViewById(R.id.title)).getText())) {
				return child;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** Taps the button of a toolbar list that shows the text; false when it shows disabled. */
	public boolean press(int listId, String text) {
		View b = button(listId, text);
		boolean enabled = b.isEnabled();
		b.performClick();
		idle();
		return enabled;
	}

	/** The project as stored in PlanDatabase now. */
	public static Project stored(long id) {
		PlanDatabase db = PlanDatabase.getInstance().open(RuntimeEnvironment.getApplication());
		String model = db.getModel(id);
		db.close();
		assertNotNull(model);
		Project p = new Project();
		assertTrue(FloorplanLoader.parseStream(new ByteArrayInputStream(Base64.decode(model, Base64.DEFAULT)), p, new Bounds()));
		return p;
	}

	/** The texts shown in a view tree, for messages. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
