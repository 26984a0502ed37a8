/*
 * Prints the current level of a plan as a one-page PDF through the Android print framework. The
 * framework calls onStart, then onLayout, then onWrite. onStart reads a scale preference into the
 * scale field. onLayout builds the page layout from the chosen media and passes that scale into
 * it. onWrite uses that layout to render the styled plan into the destination file, and reports
 * the outcome through the write callback.
 */
package com.ml.planik.android.activity.plan;

import app.helpers.PrefUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import com.google.android.gms.appset.ads.gcYSz;

import java.io.FileOutputStream;
import java.io.IOException;

import annotation.AppSettings;
import annotation.BoundingBox;
import annotation.Painter;
import annotation.PlanCanvas;
import app.collision.Project;
import app.drawing.PageLayout;
import app.drawing.PdfRenderer;
import export.ImageRenderer;
import export.PdfExporter;

class PlanPrintAdapter extends PrintDocumentAdapter {
	private final Context context;
	private final Project plan;
	private final PlanCanvas options;
	/**
	 * Built in onLayout and read by onWrite, so it is null until a layout pass has run.
	 */
	private PageLayout pageLayout;
	/**
	 * Set in onStart and passed into the page layout in onLayout, so onStart must run first.
	 */
	private int scale;

	PlanPrintAdapter(Context context, Project plan, PlanCanvas options) {
		this.context = context;
		this.plan = plan;
		this.options = options;
	}

	/**
	 * Page size is the media size in mils times 0.072, which converts thousandths of an inch to
	 * points. Without media it falls back to 595 by 842, A4 in points. Minimum margins are passed
	 * on in mils as they are, or 0 when absent.
	 */
	@Override
	public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal signal, LayoutResultCallback callback,
						 Bundle metadata) {
		if (signal.isCanceled()) {
			callback.onLayoutCancelled();
			return;
		}
		// page size in points (1/72 inch)
		pageLayout = new PageLayout(
				(int) ((newAttributes.getMediaSize() == null ? 595.0 : newAttributes.getMediaSize().getWidthMils() * 0.072)),
				(int) ((newAttributes.getMediaSize() == null ? 842.0 : 0.072 * newAttributes.getMediaSize().getHeightMils())),
				newAttributes.getMinMargins() == null ? 0 : newAttributes.getMinMargins().getTopMils(),
				newAttributes.getMinMargins() == null ? 0 : newAttributes.getMinMargins().getBottomMils(),
				newAttributes.getMinMargins() == null ? 0 : newAttributes.getMinMargins().getLeftMils(),
				newAttributes.getMinMargins() == null ? 0 : newAttributes.getMinMargins().getRightMils(), scale);

		// The document is named from the plan's base name and always declares exactly one page.
		PrintDocumentInfo info = new PrintDocumentInfo.Builder(ImageRenderer.getBaseName(plan) + ".pdf").setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).setPageCount(1)
				.build();
		// Reports that the content changed on every layout, so the framework always requests a new
		// write.
		callback.onLayoutFinished(info, true);
	}

	@Override
	public void onStart() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Dividing by 0.35277… (millimetres per point) and multiplying by 10 turns the stored
		// value into points, reading it as centimetres. The default of 2.54 gives 2.54 / 0.35278 ×
		// 10 = 72.
		double scale1 = (((double) PrefUtils.getFloatSafe(prefs, gcYSz.HxgYXulX, 2.54f)) / 0.35277777777777775 * 10);
		// Truncates to an int, so 71.99 would become 71.
		scale = (int) scale1;
	}

	@Override
	public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal signal, final WriteResultCallback callback) {
		if (signal.isCanceled()) {
			callback.onWriteCancelled();
			return;
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final Painter.PdfPainter style = new Painter.PdfPainter(Painter.StyleParser.parseStyle(prefs.getString("exportStyle", null)));
		// The current level's bounds are widened by the style margin, so the page scaling sees the
		// drawing plus its border.
		BoundingBox fullBbox = plan.getCurrentLevel().collectBounds(AppSettings.showFooter, AppSettings.isVisible(style, plan), AppSettings.showBanner, AppSettings.layoutMode);
		fullBbox.expand(style.getMargin());

		// Uses the preferences, the layout from onLayout and the widened bounds.
		PdfExporter.applyPageScaling(prefs, context.getResources(), style, pageLayout, fullBbox);

		FileOutputStream fout = new FileOutputStream(destination.getFileDescriptor());
		final PdfRenderer renderer = new PdfRenderer(fout, context, style, plan, prefs.getString("fontsize", "s"), pageLayout);
		renderer.getCanvas().attachHost(options.host);
		// A one-element array lets the anonymous listener set a flag that the method reads after
		// refresh returns.
		final boolean[] failed = {false};
		renderer.setErrorListener(new PdfRenderer.ErrorListener() {
			@Override
			public void onError(IOException x) {
				failed[0] = true;
				callback.onWriteFailed(x.getMessage());
			}
		});
		// Any IOException reported while this call runs sets the flag and sends onWriteFailed, so
		// the success callback below is skipped.
		renderer.refresh(true);
		if (!failed[0]) {
			// A single range 0 to 0 matches the one page declared in onLayout.
			callback.onWriteFinished(new PageRange[]{new PageRange(0, 0)});
		}
	}
}
