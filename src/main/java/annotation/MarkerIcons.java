/*
 * Builds square icon buffers, AppSettings.width on each side, and keeps them in iconCache under a
 * string key. getRotatedIcon traces the outline stored in a static table, and getShapeIcon draws a
 * fixed seven-point polygon once for each requested angle. Both draw a base ellipse first
 * (drawIconBase) and the shape after it (drawIconShape). When more than 200 icons are cached, the
 * whole cache is cleared.
 */
package annotation;

import app.drawing.GraphicsSurface;
import app.drawing.GraphicsSurface.PathBuilder;
import app.drawing.GraphicsSurface.PixelBuffer;
import app.drawing.Resources2;

import java.util.HashMap;
import java.util.Map;

import app.util.DoubleList2;

public abstract class MarkerIcons
{
	private static final Map markerCache = new HashMap();
	private static final Map iconCache = new HashMap();
	/**
	 * The static block fills this with 84 values: 19 points at radius 0.32, three joining points,
	 * 19 points at radius 0.17 and one repeated closing point, all multiplied by the width when
	 * used.
	 */
	private static DoubleList2 outlineTable = new DoubleList2(84);

	static
	{
		// i-- >= 0 tests the values 18 down to 0, so the loop runs 19 times. The last pass uses
		// π/4 + 18·π/12 = 7π/4, and r and t keep its cosine and sine for the joining points after
		// the loop.
		int i = 18;
		float t = 0, r = 0;
		double angle = Math.PI / 4;
		while (i-- >= 0)
		{
			t = (float) Math.sin(angle);
			r = (float) Math.cos(angle);
			outlineTable.add(r * 0.32f);
			outlineTable.add(t * 0.32f);
			angle += Math.PI / 12;
		}
		outlineTable.add(r * 0.42f);
		outlineTable.add(t * 0.42f);
		outlineTable.add(0.3712f);
		outlineTable.add(0.04f);

		outlineTable.add(r * 0.069999985f);
		outlineTable.add(t * 0.069999985f);

		// The inner arc steps backward from 7π/4 to π/4 in 19 passes. The final add repeats the
		// π/4 point because r and t still hold it.
		angle = (7f * Math.PI) / 4f;
		i = 18;
		while (i-- >= 0)
		{
			t = (float) Math.sin(angle);
			r = (float) Math.cos(angle);
			outlineTable.add(r * 0.16999999f);
			outlineTable.add(t * 0.16999999f);

			angle -= Math.PI / 12;
		}
		outlineTable.add(r * 0.16999999f);
		outlineTable.add(t * 0.16999999f);
	}

	/**
	 * Returns without drawing if the buffer or its surface is null. Otherwise the origin is placed
	 * one pixel short of the buffer's center, the angle is passed to setScale, and the path is
	 * applied with a value that depends on hover.
	 */
	private static void drawIconShape(PixelBuffer buff, PathBuilder path, double angle, boolean primaryHover)
	{
		if (buff == null) return;
		GraphicsSurface g = buff.getSurface();
		if (g == null) return;
		g.setAntiAlias(true);
		g.clearCanvas();
		g.moveOrigin(AppSettings.width / 2f - 1, AppSettings.width / 2f - 1);
		g.setScale(angle);
		g.setAlpha(primaryHover ? 0x00FF00 : 0xFFFFFF);
		g.applyPath(path);
		g.setAlpha(0);
		g.setPath(path);
		g.restore();
	}

	private static void drawIconBase(GraphicsSurface g)
	{
		if (g == null) return;
		g.setAntiAlias(true);
		double r = AppSettings.width * 0.5;
		g.setStrokeWidth(0.2f);
		g.setAlpha(0);
		g.drawEllipse(r, r, r, r, true);
		g.setStrokeWidth(1.0f);
	}

	/**
	 * Truncates the angle to thousandths, so π/2 becomes "1570", and two angles less than 0.001
	 * apart can share a key.
	 */
	private static String formatAngleKey(double angle)
	{
		return String.valueOf((int) (angle * 1000));
	}

	/**
	 * The key is the hover flag, then "-" plus an angle key for each angle, then the width with no
	 * separator. For example, getDefaultIcon(false) at width 32 gives "0-0-1570-3141-471232".
	 */
	public static PixelBuffer getShapeIcon(double rotationOffset, boolean primaryHover, double... angles)
	{
		StringBuilder qBuilder = new StringBuilder(primaryHover ? "1" : "0");
		for (double angle : angles)
			qBuilder.append("-").append(formatAngleKey(rotationOffset + angle));
		qBuilder.append(AppSettings.width);

		PixelBuffer matrix = (PixelBuffer) iconCache.get(qBuilder.toString());
		if (matrix != null) return matrix;
		if (iconCache.size() > 200) iconCache.clear();

		matrix = Resources2.defaultCanvas.createMatrix((int) AppSettings.width, (int) AppSettings.width);

		drawIconBase(matrix.getSurface());

		// Vertices are in 32nds of the width, so at width 64 every coordinate is doubled.
		float[][] objects = new float[][] { new float[] { -2, 3 }, new float[] { 2, 3 }, new float[] { 2, 5 }, new float[] { 4, 5 }, new float[] { 0, 14 }, new float[] { -4, 5 }, new float[] { -2, 5 } };

		PathBuilder p = Resources2.defaultCanvas.getPath();
		for (int i = 0; i < objects.length; i++)
		{
			float[] pos = objects[i];
			if (i == 0) p.moveTo(pos[0] * AppSettings.width / 32f, pos[1] * AppSettings.width / 32f);
			else p.lineTo(pos[0] * AppSettings.width / 32f, pos[1] * AppSettings.width / 32f);
		}
		p.close();
		for (double angle : angles)
			drawIconShape(matrix, p, rotationOffset + angle, primaryHover);
		iconCache.put(qBuilder.toString(), matrix);
		return matrix;
	}

	public static PixelBuffer getRotatedIcon(boolean primaryHover)
	{
		// The "rotate" prefix keeps these keys apart from getShapeIcon keys, which begin with "0"
		// or "1".
		String q = "rotate" + AppSettings.width + primaryHover;
		PixelBuffer matrix = (PixelBuffer) iconCache.get(q);
		if (matrix != null) return matrix;
		if (iconCache.size() > 200) iconCache.clear();

		PathBuilder p = Resources2.defaultCanvas.getPath();
		for (int i = 0; i < outlineTable.size();)
		{
			double x = outlineTable.get(i++);
			double y = outlineTable.get(i++);

			// i has already moved past the first point here
			if (i == 2) p.moveTo(x * AppSettings.width, y * AppSettings.width);
			else p.lineTo(x * AppSettings.width, y * AppSettings.width);
		}
		p.close();

		matrix = Resources2.defaultCanvas.createMatrix((int) AppSettings.width, (int) AppSettings.width);
		drawIconBase(matrix.getSurface());

		drawIconShape(matrix, p, 0, primaryHover);
		iconCache.put(q, matrix);

		return matrix;
	}

	public static PixelBuffer getDefaultIcon(boolean hover)
	{
		return getShapeIcon(0, hover, 0, Math.PI / 2, Math.PI, 3 * Math.PI / 2);
	}
}
