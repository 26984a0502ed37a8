/*
 * Writes the plan through an SvgCanvas sized at half the view's width and height, with the
 * painter's scale set to 0.75. Drawing runs through a RenderView whose controller comes from the
 * shared getRenderer.
 */
package export;

import android.content.Context;

import annotation.Painter;
import annotation.PlanCanvas;

import app.collision.Project;
import app.drawing.SvgCanvas;
import app.drawing.Matrix2;
import app.drawing.RenderView;
import app.tools.PlanController;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

class ScaledExporter extends Exporter {
	ScaledExporter(final Context context, final OutputStream output, final Project plan, final Painter.Options settings) {
		super(context, output, plan, new Painter.ScaledPainter(0d, settings));
	}

	@Override
	Exporter exportDocument() throws UnsupportedEncodingException {
		int width = (int) (0.5d * view.getWidth());
		int height = (int) (0.5d * view.getHeight());
		// Each side is at least one unit, e.g. a view 300 by 1 gives 150 by 1 instead of 150 by 0.
		if (width == 0) width = 1;
		if (height == 0) height = 1;
		((Painter.ScaledPainter)settings).setScale(0.75d);
		RenderView renderView = new RenderView(
				new SvgCanvas(new Matrix2(output), width, height, fontSize), width, height, plan, settings);
		PlanCanvas canvas = renderView.getCanvas();
		PlanController planController = getRenderer(renderView);
		canvas.attachHost(planController);
		renderView.refresh(true);
		return this;
	}
}
