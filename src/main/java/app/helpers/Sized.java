package app.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import annotation.AppSettings;
import annotation.Sector;

import app.drawing.GraphicsSurface;
import app.drawing.HatchPattern;
import app.drawing.Matrix2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayDeque;

/**
 * The Android implementation of GraphicsSurface: draws on an android.graphics.Canvas (the
 * screen, a Bitmap, a PDF page). Without a canvas it only measures texts and makes images.
 * Member meanings follow GraphicsSurface (and SvgCanvas, the SVG twin of this class).
 */
public class Sized implements GraphicsSurface {
	/** Name shared by all Android surfaces: paths built on one can be drawn on any other. */
	private static final String NAME = "android";

	private Canvas canvas;
	private final Context context;
	private final Paint fillPaint;
	private final Paint strokePaint;
	private final Paint textPaint;
	/** Output units of one line-width unit (PDF pages draw finer lines than bitmaps). */
	private final float lineUnit;
	private final String fontKey;

	private int fontSize;
	private int color = 0xFF000000;
	private float opacity = 1f;
	private double scale = 1.0;
	private final ArrayDeque<Double> savedScales = new ArrayDeque<>();

	/**
	 * A surface that draws nothing: it measures texts at the given font size and makes images.
	 */
	public Sized(int fontSize) {
		this(new Paint(Paint.ANTI_ALIAS_FLAG), null, null, null, 1f);
		this.fontSize = fontSize;
	}

	public Sized(Paint paint, Canvas canvas, Context context, String fontSize) {
		this(paint, canvas, context, fontSize, 1f);
	}

	/**
	 * @param paint base paint (flags such as anti-aliasing are kept)
	 * @param canvas where to draw, or null for a measuring surface
	 * @param context for assets and resources (may be null)
	 * @param fontSize font size key: "s", "m" or other (large)
	 * @param divisor line widths are divided by it (PDF pages: 3.333, so a width of 1 is 0.3 pt)
	 */
	public Sized(Paint paint, Canvas canvas, Context context, String fontSize, float divisor) {
		this.canvas = canvas;
		this.context = context;
		this.fontKey = fontSize;
		this.fontSize = fontSizeOf(fontSize);
		this.lineUnit = divisor > 0 ? 1f / divisor : 1f;
		Paint base = paint == null ? new Paint(Paint.ANTI_ALIAS_FLAG) : paint;
		fillPaint = new Paint(base);
		fillPaint.setStyle(Paint.Style.FILL);
		strokePaint = new Paint(base);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeWidth(lineUnit);
		textPaint = new Paint(base);
		textPaint.setStyle(Paint.Style.FILL);
		applyColor();
	}

	private static int fontSizeOf(String key) {
		// Same sizes as SvgCanvas: "s" 17, "m" 20, anything else 23.
		return "s".equals(key) ? 17 : "m".equals(key) ? 20 : 23;
	}

	public Canvas getCanvas() {
		return canvas;
	}

	/**
	 * Draws on another canvas from now on (a view gets a new one every frame); the paint state is
	 * kept, the saved states are dropped.
	 */
	public void setCanvas(Canvas canvas) {
		this.canvas = canvas;
		savedScales.clear();
	}

	private void applyColor() {
		int alpha = Math.round(((color >>> 24) & 0xFF) * opacity);
		for (Paint p : new Paint[] { fillPaint, strokePaint, textPaint }) {
			p.setColor(color);
			p.setAlpha(alpha);
		}
	}

	@Override
	public void clearCanvas() {
		savedScales.push(scale);
		if (canvas != null) canvas.save();
	}

	@Override
	public void restore() {
		if (!savedScales.isEmpty()) scale = savedScales.pop();
		if (canvas != null && canvas.getSaveCount() > 1) canvas.restore();
	}

	@Override
	public void moveOrigin(double x, double y) {
		if (canvas != null) canvas.translate((float) x, (float) y);
	}

	@Override
	public void setSpacing(double spacing) {
		if (canvas != null) canvas.scale((float) spacing, (float) spacing);
		scale *= spacing;
	}

	@Override
	public void setScale(double angle) {
		if (canvas != null) canvas.rotate((float) Math.toDegrees(angle));
	}

	@Override
	public void setRotation(double baseScale) {
		scale = baseScale;
	}

	@Override
	public double getRotation() {
		return scale;
	}

	@Override
	public void setAlpha(int color) {
		// A colour without alpha bits is opaque: 0x00FF00 is opaque green.
		this.color = (color >>> 24) == 0 ? 0xFF000000 | color : color;
		applyColor();
	}

	@Override
	public void setStrokeWidth(float opacity) {
		this.opacity = Math.max(0f, Math.min(1f, opacity));
		applyColor();
	}

	@Override
	public double getOpacity() {
		return lineUnit;
	}

	@Override
	public int getColor() {
		// Size of touch handles: a fraction of the smaller side, at least 24 pixels.
		if (canvas == null || canvas.getWidth() <= 0) return 48;
		int w = canvas.getWidth(), h = canvas.getHeight();
		int size = Math.min(Math.min(w, h) / 3, Math.max(w, h) / 8);
		float density = context == null ? 1f : context.getResources().getDisplayMetrics().density;
		return Math.max(24, Math.min(size, (int) (48 * density)));
	}

	private void setStroke(float width, float[] dashes) {
		strokePaint.setStrokeWidth(Math.max(width, 0f));
		float[] d = dashes == null || dashes.length < 2 ? null : dashes.clone();
		if (d != null) {
			if (d.length % 2 != 0) {
				float[] even = new float[d.length * 2];
				System.arraycopy(d, 0, even, 0, d.length);
				System.arraycopy(d, 0, even, d.length, d.length);
				d = even;
			}
			float k = (float) (lineUnit / scale);
			for (int i = 0; i < d.length; i++) d[i] = Math.max(d[i] * k, 0.01f);
		}
		strokePaint.setPathEffect(d == null ? null : new DashPathEffect(d, 0));
	}

	@Override
	public void drawSegments(float lineWidth, boolean isClosed, float... nodes) {
		// Width in output units: divided by the current scale, as in SvgCanvas.
		strokePaint.setStrokeCap(isClosed ? Paint.Cap.ROUND : Paint.Cap.BUTT);
		setStroke((float) (lineWidth * lineUnit / scale), nodes);
	}

	@Override
	public void drawPolyline(float lineWidth, boolean dashed, boolean onScreen, float... dashes) {
		// Dashed strokes are in output units; solid ones in model units (they scale with the plan).
		strokePaint.setStrokeCap(onScreen ? Paint.Cap.ROUND : Paint.Cap.BUTT);
		setStroke(dashed ? (float) (lineWidth * lineUnit / scale) : lineWidth, dashes);
	}

	@Override
	public void setAntiAlias(boolean antiAlias) {
		fillPaint.setAntiAlias(antiAlias);
		strokePaint.setAntiAlias(antiAlias);
		textPaint.setAntiAlias(antiAlias);
	}

	@Override
	public void fillRect(double x1, double y1, double x2, double y2) {
		if (canvas != null) canvas.drawLine((float) x1, (float) y1, (float) x2, (float) y2, strokePaint);
	}

	@Override
	public void drawArc(double x, double y, double w, double h, boolean fill) {
		if (canvas != null) canvas.drawRect((float) x, (float) y, (float) (x + w), (float) (y + h), fill ? fillPaint : strokePaint);
	}

	@Override
	public void drawEllipse(double x, double y, double rx, double ry, boolean fill) {
		if (canvas != null) canvas.drawOval(new RectF((float) (x - rx), (float) (y - ry), (float) (x + rx), (float) (y + ry)), fill ? fillPaint : strokePaint);
	}

	@Override
	public void drawShape(Sector sector, double radius) {
		if (canvas == null) return;
		// Sector angles are counter-clockwise with y up; the canvas turns clockwise with y down.
		float start = (float) -sector.endAngle;
		float sweep = (float) (((sector.endAngle - sector.startAngle) % 360 + 360) % 360);
		RectF oval = new RectF((float) (sector.originX - radius), (float) (sector.originY - radius),
				(float) (sector.originX + radius), (float) (sector.originY + radius));
		canvas.drawArc(oval, start, sweep, false, strokePaint);
	}

	@Override
	public void drawCurve(double width, double height, double dx, double dy, double delta, double x1, double y1) {
		HatchPattern.drawHatch(this, width, height, dx, dy, delta, x1, y1);
	}

	@Override
	public PathBuilder getPath() {
		return new AndroidPath();
	}

	@Override
	public void applyPath(PathBuilder path) {
		if (canvas != null && path != null) canvas.drawPath(((AndroidPath) path).path, fillPaint);
	}

	@Override
	public void setPath(PathBuilder path) {
		if (canvas != null && path != null) canvas.drawPath(((AndroidPath) path).path, strokePaint);
	}

	// ---- images

	@Override
	public PixelBuffer createPixelBuffer(int width, int height) {
		// A resource id (0x7f......) in place of the width asks for that drawable, height pixels tall.
		if (width >= 0x01000000 && context != null) {
			Bitmap b = loadDrawable(width, height);
			if (b != null) return new Image(b);
		}
		return createMatrix(width, height);
	}

	@Override
	public PixelBuffer createMatrix(int width, int height) {
		if (width <= 0 || height <= 0 || width >= 0x01000000 || height >= 0x01000000) return new Image(null);
		return new Image(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
	}

	@Override
	public PixelBuffer createBuffer(String name) {
		Bitmap b = loadImage(name);
		return new Image(b == null ? null : b.isMutable() ? b : b.copy(Bitmap.Config.ARGB_8888, true));
	}

	private Bitmap loadDrawable(int resId, int height) {
		try {
			Drawable d = context.getResources().getDrawable(resId, null);
			int ih = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : height;
			int iw = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : height;
			int h = height > 0 ? height : ih;
			int w = Math.max(1, Math.round(iw * (float) h / ih));
			Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			d.setBounds(0, 0, w, h);
			d.draw(new Canvas(b));
			return b;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * Images by name: an asset (patterns, textures), then a file (an absolute path or one in the
	 * app's image folder). Null when there is none.
	 */
	private Bitmap loadImage(String name) {
		if (name == null || name.length() == 0) return null;
		if (context != null) {
			for (String asset : new String[] { name, "images/" + name, "textures/" + name }) {
				try (InputStream in = context.getAssets().open(asset)) {
					Bitmap b = BitmapFactory.decodeStream(in);
					if (b != null) return b;
				} catch (Exception e) {
					// not this one
				}
			}
		}
		File file = new File(name);
		if (!file.isAbsolute() && context != null) file = new File(new File(context.getFilesDir(), "images"), name);
		return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	@Override
	public void drawRectangle(PixelBuffer image, double x, double y, double w, double h, boolean flipH, boolean flipV) {
		Bitmap b = image == null ? null : ((Image) image).bitmap;
		if (canvas == null || b == null) return;
		canvas.save();
		canvas.translate((float) (x + w / 2), (float) (y + h / 2));
		canvas.scale(flipH ? -1f : 1f, flipV ? -1f : 1f);
		Paint p = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
		p.setAlpha(Math.round(255 * opacity));
		canvas.drawBitmap(b, null, new RectF((float) (-w / 2), (float) (-h / 2), (float) (w / 2), (float) (h / 2)), p);
		canvas.restore();
	}

	@Override
	public void drawPoint(PixelBuffer image, double x, double y) {
		Bitmap b = image == null ? null : ((Image) image).bitmap;
		if (canvas == null || b == null) return;
		Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
		p.setAlpha(Math.round(255 * opacity));
		canvas.drawBitmap(b, (float) x, (float) y, p);
	}

	// ---- patterns

	@Override
	public Marker createMarker(String texture) {
		Bitmap b = loadImage(texture);
		return b == null ? null : new Pattern(b);
	}

	@Override
	public Marker createSymbolMarker(String imageFile, int color) {
		Bitmap b = loadImage(imageFile);
		if (b == null) return null;
		// The hatch is drawn in the given colour: its pixels keep their alpha and take the colour.
		Bitmap tinted = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
		Paint p = new Paint();
		p.setColorFilter(new PorterDuffColorFilter((color >>> 24) == 0 ? 0xFF000000 | color : color, PorterDuff.Mode.SRC_IN));
		new Canvas(tinted).drawBitmap(b, 0, 0, p);
		return new Pattern(tinted);
	}

	@Override
	public void placeMarker(Marker marker, double size) {
		if (!(marker instanceof Pattern)) {
			fillPaint.setShader(null);
			return;
		}
		BitmapShader shader = new BitmapShader(((Pattern) marker).bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		// The pattern keeps its size in output pixels, times size.
		Matrix m = new Matrix();
		float k = (float) ((size > 0 ? size : 1.0) / scale);
		m.setScale(k, k);
		shader.setLocalMatrix(m);
		fillPaint.setShader(shader);
	}

	// ---- text

	@Override
	public void setFontName(String font) {
		Typeface t = font == null ? Typeface.DEFAULT : Typeface.create(font, Typeface.NORMAL);
		textPaint.setTypeface(t);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public void drawLabel(String label, boolean drawBackground, int size) {
		// Sets the font size of later texts.
		fontSize = size;
	}

	@Override
	public double measureText(String str, int size) {
		if (str == null) return 0;
		Paint p = new Paint(textPaint);
		p.setTextSize(size > 0 ? size : fontSize);
		return p.measureText(str);
	}

	@Override
	public void drawTextAt(String text, double x, double y) {
		if (canvas == null || text == null) return;
		Paint p = new Paint(textPaint);
		p.setTextSize(fontSize);
		if (AppSettings.forceBlackText) p.setColor(0xFF000000);
		canvas.drawText(text, (float) x, (float) y, p);
	}

	@Override
	public SizeProvider createFont(String text, int size) {
		return new TextBlock(text, size);
	}

	@Override
	public void drawSizedElement(SizeProvider provider, int color, int alignment) {
		TextBlock tb = (TextBlock) provider;
		if (canvas == null || tb.lines == null) return;
		int argb = AppSettings.forceBlackText ? 0 : color;
		Paint fill = tb.paint(), halo = null;
		int textColor;
		if (argb == -1 || argb == -2 || argb == -3) {
			// Outlined styles: -1 white on black, -2 black on white, -3 the accent colour on black.
			textColor = argb == -1 ? 0xFFFFFFFF : argb == -2 ? 0xFF000000 : 0xFF000000 | AppSettings.accentColor;
			halo = tb.paint();
			halo.setStyle(Paint.Style.STROKE);
			halo.setStrokeJoin(Paint.Join.ROUND);
			halo.setStrokeWidth((float) Math.max(tb.size * 0.15, 1.5 * lineUnit / scale));
			halo.setColor(argb == -2 ? 0xFFFFFFFF : 0xFF000000);
			halo.setAlpha(Math.round(255 * opacity));
		} else {
			textColor = (argb >>> 24) == 0 ? 0xFF000000 | argb : argb;
		}
		fill.setColor(textColor);
		fill.setAlpha(Math.round(((textColor >>> 24) & 0xFF) * opacity));
		Paint.Align align = alignment == 0 ? Paint.Align.CENTER : alignment == 2 ? Paint.Align.RIGHT : Paint.Align.LEFT;
		float x = alignment == 1 ? -tb.getWidth() / 2 : alignment == 2 ? tb.getWidth() / 2 : 0;
		fill.setTextAlign(align);
		if (halo != null) halo.setTextAlign(align);
		// Lines go bottom up from just above the origin, as in SvgCanvas.
		float y = (float) (-0.2 * tb.size);
		for (int i = tb.lines.length - 1; i >= 0; i--) {
			if (halo != null) canvas.drawText(tb.lines[i], x, y, halo);
			canvas.drawText(tb.lines[i], x, y, fill);
			y -= tb.size;
		}
	}

	// ---- unused by the plan, kept for the interface

	@Override
	public void drawBounds(double x, double y, double w, double h, PropertyListener listener) {
		if (canvas == null) return;
		canvas.drawRect((float) x, (float) y, (float) (x + w), (float) (y + h), strokePaint);
		if (listener != null) {
			listener.onAlphaChanged(color);
			listener.onStrokeWidthChanged(strokePaint.getStrokeWidth());
		}
	}

	@Override
	public PropertyListener getListener() {
		return new PropertyListener() {
			@Override
			public void onAlphaChanged(int alpha) {
				setAlpha(alpha);
			}

			@Override
			public void onStrokeWidthChanged(float strokeWidth) {
				drawSegments(strokeWidth, true);
			}
		};
	}

	/**
	 * A block of text lines measured with this surface's paint. A size of 0 or less takes the
	 * surface's font size.
	 */
	private final class TextBlock implements SizeProvider {
		final String[] lines;
		final int size;
		private final float width;

		TextBlock(String text, int size) {
			this.size = size > 0 ? size : fontSize;
			if (text != null) {
				lines = text.trim().split("\\r?\\n");
				Paint p = paint();
				float w = 0;
				for (String line : lines) w = Math.max(w, p.measureText(line));
				width = w;
			} else {
				lines = null;
				width = 0;
			}
		}

		Paint paint() {
			Paint p = new Paint(textPaint);
			p.setTextSize(size);
			return p;
		}

		@Override
		public float getWidth() {
			return width;
		}

		@Override
		public float getHeight() {
			return lines == null ? 0 : size * lines.length;
		}
	}

	/**
	 * A path on android.graphics.Path.
	 */
	private static final class AndroidPath implements PathBuilder {
		final Path path = new Path();

		@Override
		public void moveTo(double x, double y) {
			path.moveTo((float) x, (float) y);
		}

		@Override
		public void lineTo(double x, double y) {
			path.lineTo((float) x, (float) y);
		}

		@Override
		public void cubicTo(double c1x, double c1y, double c2x, double c2y, double x, double y) {
			path.cubicTo((float) c1x, (float) c1y, (float) c2x, (float) c2y, (float) x, (float) y);
		}

		@Override
		public void quadTo(double cx, double cy, double x, double y) {
			path.quadTo((float) cx, (float) cy, (float) x, (float) y);
		}

		@Override
		public void close() {
			path.close();
		}

		@Override
		public void reset() {
			path.reset();
		}

		@Override
		public boolean isEmpty() {
			return path.isEmpty();
		}
	}

	/** A fill pattern (texture or tinted hatch). */
	private static final class Pattern implements Marker {
		final Bitmap bitmap;

		Pattern(Bitmap bitmap) {
			this.bitmap = bitmap;
		}
	}

	/**
	 * An image on a Bitmap; an image without a bitmap is empty (0 x 0) and draws nothing.
	 */
	private final class Image implements PixelBuffer {
		final Bitmap bitmap;
		private Sized surface;

		Image(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		@Override
		public GraphicsSurface getSurface() {
			if (bitmap == null || !bitmap.isMutable()) return null;
			if (surface == null) {
				surface = new Sized(new Paint(Paint.ANTI_ALIAS_FLAG), new Canvas(bitmap), context, fontKey);
				surface.fontSize = fontSize;
			}
			return surface;
		}

		@Override
		public void writeTo(Matrix2 out) {
			// As a data URI, for SVG image elements.
			if (bitmap == null) return;
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
			out.write("data:image/png;base64,");
			out.write(Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
		}

		@Override
		public int[] getPixels() {
			if (bitmap == null) return new int[0];
			int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
			bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
			return pixels;
		}

		@Override
		public int getWidth() {
			return bitmap == null ? 0 : bitmap.getWidth();
		}

		@Override
		public int getHeight() {
			return bitmap == null ? 0 : bitmap.getHeight();
		}

		@Override
		public void setPixels(int[] pixels) {
			if (bitmap == null || !bitmap.isMutable()) return;
			bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		}
	}
}
