package com.ml.planik.android.activity.plan;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import annotation.Painter;

import app.collision.Project;

import export.BitmapExporter;
import export.ImageRenderer;

import java.io.ByteArrayOutputStream;

/**
 * The small picture of a user library entry: the current level of the project drawn as a PNG
 * and Base64 encoded, as the library table keeps it (UserLibAdapter decodes it again).
 */
public final class PlanThumbnail {
	/** Longer edge of the picture in pixels. */
	private static final int SIZE = 160;

	private PlanThumbnail() {
	}

	/**
	 * Draws the current level of the project; null when the project has no level.
	 */
	public static String encode(Project project, Context context) {
		if (!project.hasCurrentLevel()) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BitmapExporter exporter = new BitmapExporter(context, out, project, ImageRenderer.ExportFormat.IMAGE_PNG,
				new Painter.Settings(), SIZE + "x" + SIZE);
		// keep the aspect ratio of the drawing, between 1:3 and 3:1
		double ratio = exporter.view.isEmpty() ? 1 : exporter.view.padIfDegenerate().getAspectRatio();
		ratio = Math.max(1 / 3.0, Math.min(3, ratio));
		int width = ratio >= 1 ? SIZE : (int) Math.round(SIZE * ratio);
		int height = ratio >= 1 ? (int) Math.round(SIZE / ratio) : SIZE;
		exporter.renderBitmap(width, height, Bitmap.CompressFormat.PNG, 100, null, false);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
