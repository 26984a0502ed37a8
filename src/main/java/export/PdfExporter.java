/*
 * Lays out the current plan on a PDF page. exportDocument reads the margin, orientation and page
 * size preferences into a PageLayout. It then lets applyPageScaling set the painter's scale and
 * scale label from the pageScaling preference. Finally it creates a PdfRenderer, attaches the
 * shared controller to its canvas and refreshes it.
 */
package export;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import androidx.core.graphics.drawable.fx.RkZFcjZwAyY;

import app.drawing.PageLayout;
import app.drawing.PdfRenderer;

import app.helpers.PrefUtils;

import app.math.MathUtil;

import app.support.text.StringConstants;

import app.collision.Project;

import app.tools.PlanController;

import annotation.BoundingBox;
import annotation.Painter;
import annotation.PlanCanvas;

import com.ml.planik.android.MultiSelectListPreference;
import com.ml.planik.android.R;

import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Set;

public class PdfExporter extends Exporter {
	PdfExporter(final Context context, final OutputStream output, final Project plan, final Painter.Options settings) {
		super(context, output, plan, new Painter.PdfPainter(settings));
	}

	/**
	 * Called with the fit scale, a candidate, the candidate's distance to the fit scale, and the
	 * selected candidate and its distance. While the selected scale is below the fit scale, a
	 * candidate replaces it only if it is also below and closer. Otherwise any candidate below the
	 * fit scale wins, as does any closer one.
	 */
	private static boolean isCloserScale(double targetScale, double entryScale, double difference, double bestDifference, double bestScale) {
		if (bestDifference < targetScale) {
			if (entryScale < targetScale && difference < bestScale)
				return true;
		} else if (entryScale < targetScale)
			return true;
		else if (difference < bestScale)
			return true;
		return false;
	}

	public static void applyPageScaling(SharedPreferences preferences, Resources resources, Painter.PdfPainter settings, PageLayout layout, BoundingBox view) {
		// A blank mode clears the scale; an unrecognised mode leaves the painter untouched.
		String mode = preferences.getString("pageScaling", null);
		if (MathUtil.isBlank(mode)) {
			settings.setPageScale(layout, 0d, null);
		} else if ("fixed".equals(mode)) {
			double scale = PrefUtils.getFloatSafe(preferences, "scale", 100f);
			// For example, scale 100 gives the label "1 : 100" and a factor of 28.346... / 100.
			String scaleLabel = new DecimalFormat("'1 : '#.#").format(scale);
			settings.setPageScale(layout, 28.34645669291339 / scale, scaleLabel);
		} else if ("auto".equals(mode)) {
			Set<String> enabledScales = new java.util.HashSet<String>(java.util.Arrays.asList(MultiSelectListPreference.splitValues(preferences.getString("scales", ""))));
			if (enabledScales.isEmpty()) {
				settings.setPageScale(layout, 0d, null);
			} else {
				// page dimensions and the scale at which the plan fills the page
				double pageWidth = layout.contentWidth() * 0.35277777777777775 / 10.0;
				double pageHeight = layout.contentHeight() * 0.35277777777777775 / 10.0;
				double widthRatio = pageWidth / pageHeight;
				double buildingRatio = view.getWidth() / view.getHeight();
				// The tighter dimension sets the fit scale: if the page is relatively wider than
				// the plan, its height limits the scale.
				double printableScale = (widthRatio > buildingRatio) ?
						pageHeight / view.getHeight() :
						pageWidth / view.getWidth();

				// find the maximum scale which allows for the building to fit
				String selectedScale = null;
				double selectedPrintableScale = Double.MAX_VALUE;
				double selectedAutoScale = Double.MAX_VALUE;
				// HashSet order is unspecified, but the rule keeps the closest scale below the fit
				// scale, or the closest one overall if none is below. For example, with fit 0.012
				// and values "100" and "200", 0.01 is 0.002 away and 0.005 is 0.007 away, so "100"
				// is kept.
				for (String scale : enabledScales) {
					double autoScale = 1.0d / Double.valueOf(scale);
					double printerScale = Math.abs(autoScale - printableScale);
					if (isCloserScale(printableScale, autoScale, printerScale, selectedAutoScale, selectedPrintableScale)) {
						selectedScale = scale;
						selectedAutoScale = autoScale;
						selectedPrintableScale = printerScale;
					}
				}
				// select the label belonging to the chosen scale
				String scale;
				// The label comes from pdf_scales_values at the index where pdf_scales matches the
				// chosen value; with no match it stays null.
				CharSequence[] entries = resources.getTextArray(R.array.pdf_scales);
				scale = null;
				for (int i = 0; i < entries.length; i++) {
					if (entries[i].equals(selectedScale)) {
						scale = resources.getStringArray(R.array.pdf_scales_values)[i];
						break;
					}
				}
				settings.setPageScale(layout, selectedAutoScale * 28.34645669291339, scale);
			}
		}
	}

	@Override
	Exporter exportDocument() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The default 2.54 gives 2.54 / 0.352777... * 10 = 72.
		int margins = (int) (PrefUtils.getFloatSafe(preferences, "pageMargins", 2.54f) / 0.35277777777777775 * 10.0);
		String rotation = preferences.getString("pdfPageOrientation", "");
		// An explicit landscape setting wins; a blank setting follows the plan's shape.
		boolean landscape = "landscape".equals(rotation) ||
			MathUtil.isBlank(rotation) && view.getWidth() > view.getHeight();
		String pageSize = preferences.getString("pdfPageSize", StringConstants.a4PageSize);
		String[] sizes = pageSize.split(RkZFcjZwAyY.gOdbiihOUzIwzQ);
		int width = Integer.parseInt(sizes[0]);
		int height = Integer.parseInt(sizes[1]);
		// Landscape swaps the preference's width and height.
		PageLayout layout = new PageLayout(
				landscape ? height : width, landscape ? width : height, margins);

		applyPageScaling(preferences, context.getResources(), (Painter.PdfPainter)settings, layout, view);

		PdfRenderer canvas = new PdfRenderer(output, context, (Painter.PdfPainter)settings, plan, fontSize, layout);
		PlanCanvas planCanvas = canvas.getCanvas();
		// getRenderer returns the controller cached on this exporter, creating it here with the
		// PDF renderer as its callback if none exists yet.
		PlanController controller = getRenderer(canvas);
		planCanvas.attachHost(controller);
		canvas.refresh(true);
		return this;
	}

}
