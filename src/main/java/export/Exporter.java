/*
 * Base class for the export formats. It holds the output stream, plan, painter and context, plus
 * the current level's bounding box, which the formats use to size their output. Subclasses
 * implement exportDocument. Those that draw through a canvas call createCallback, whose
 * CanvasCallback creates the PlanCanvas, stores it in canvas and attaches the shared
 * PlanController from getRenderer.
 */
package export;

import android.content.Context;
import android.preference.PreferenceManager;

import app.tools.PlanController;

import java.io.IOException;
import java.io.OutputStream;

import annotation.AppSettings;
import annotation.BoundingBox;
import annotation.Painter;
import annotation.PlanCanvas;

import app.collision.Project;
import app.collision.Selectable;
import app.drawing.GraphicsSurface.DisplayView;

public abstract class Exporter {
	/**
	 * Null when no painter is given, as in the JSON and XML exporters, so those must not read it.
	 */
	public BoundingBox view;
	/**
	 * Starts true; only formats that reset it, such as the bitmap one, can report an incomplete
	 * export.
	 */
	protected boolean complete = true;
	protected final Context context;
	protected final OutputStream output;
	protected final Project plan;
	protected final Painter settings;
	protected PlanCanvas canvas;
	private PlanController renderer;
	private int resolution;
	protected final String fontSize;
	
	protected Exporter(final Context context, final OutputStream output, final Project plan, final Painter settings) {
		this.context = context;
		this.output = output;
		this.plan = plan;
		this.settings = settings;
		this.view = settings == null ? null : new BoundingBox(plan.getCurrentLevel().collectBounds(AppSettings.showFooter, AppSettings.isVisible(settings, plan), AppSettings.showBanner, AppSettings.layoutMode));
		// The fontsize preference, default "s", is passed on to the drawing surfaces.
		fontSize = PreferenceManager.getDefaultSharedPreferences(context).getString("fontsize", "s");
	}
	
	protected PlanController getRenderer(DisplayView callback) {
		// Created once and reused, so the callback given on the first call stays bound to the
		// controller for every later call.
		return renderer == null ? (renderer = new PlanController(null, plan, callback, null, null)) : renderer;
	}
	
	protected DisplayView createCallback(int width, int height) {
		return new CanvasCallback(width, height, settings);
	}
	
	/**
	 * Checks if the generation of the export was successful or not.
	 */
	public final boolean isComplete() {
		return complete;
	}
	
	/**
	 * Generates the export.
	 */
	abstract Exporter exportDocument() throws IOException;
	
	public final void setResolution(int resolution) {
		this.resolution = resolution;
	}
	
	/**
	 * Off-screen display host: it reports a fixed size, is always ready, and ignores messages,
	 * redraws and screen requests.
	 */
	protected class CanvasCallback implements DisplayView {
		private final int width;
		private final int height;
		
		private CanvasCallback(int width, int height, Painter settings) {
			this.width = width;
			this.height = height;
			// Each new callback replaces the outer canvas; a plan with a lower level also gets
			// that level set on the new canvas.
			Exporter.this.canvas = new PlanCanvas(this, plan, settings);
			canvas.attachHost(getRenderer(this));
			if (plan.hasLowerLevel()) {
				canvas.setLayer(plan.getLowerLevel(), false);
			}
		}

		@Override
		public void showMessage(int priority, boolean repetitive, String... message) {}

		@Override
		public int getHeight() {
			return height;
		}

		@Override
		public int getWidth() {
			return width;
		}

		@Override
		public void redraw() {}

		@Override
		public void refresh(boolean clearLayers) {}

		@Override
		public boolean isReady() {
			return true;
		}

		@Override
		public void applyColor(boolean fixedSize, int[] data, int offset, PlanController controller) {}

		@Override
		public void setKeepScreenOn(boolean keepScreenOn) {}

		@Override
		public void reveal(Selectable event, boolean enabled) {}

		@Override
		public PlanCanvas getCanvas() {
			return canvas;
		}
	}
}
