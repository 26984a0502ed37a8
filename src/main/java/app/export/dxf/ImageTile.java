package app.export.dxf;

import app.math.MathUtil;
import app.math.ThreadLocalBuffers;

import java.io.IOException;

import app.collision.BitmapCache;
import app.collision.Level;
import app.collision.Project;
import app.drawing.GraphicsSurface;
import annotation.Painter;

/**
 * An image placed around a center point with a rotation; written to DXF as
 * its outline and diagonals.
 */
public final class ImageTile implements DxfElement {
	private GraphicsSurface.PixelBuffer image;
	private final String imageName;
	private final double centerX;
	private final double centerY;
	private final double rotation;
	private final double width;
	private final double height;
	private final boolean flipH;
	private final boolean flipV;
	/**
	 * Constructs an image.
	 *
	 * @param resource the image name
	 * @param cx center x
	 * @param cy center y
	 * @param radians the rotation angle
	 * @param width
	 * @param height
	 * @param hflip if the image is flipped horizontally or not
	 * @param vflip if the image is flipped vertically or not
	 */
	public ImageTile(String resource, double cx, double cy, double radians, double width, double height,
			boolean hflip, boolean vflip) {
		imageName = resource;
		centerX = cx;
		centerY = cy;
		rotation = radians;
		this.width = width;
		this.height = height;
		flipH = hflip;
		flipV = vflip;
	}
	@Override public boolean writeEntities(DxfWriter writer, Project.LayoutMode mode, Level level) throws IOException {
		// These rows are shared per thread, so their values are read right away, before any other
		// use of the same rows.
		double[] points = ThreadLocalBuffers.getRow(0);
		points[0] = centerX - width / 2;
		points[1] = centerY - height / 2;
		// The bottom-left corner is rotated about the center. The opposite corners follow by
		// mirroring through the center as 2 * c - p.
		MathUtil.rotatePoint(points, centerX, centerY, rotation);
		double[] b = ThreadLocalBuffers.getRow(1);
		b[0] = centerX + width / 2;
		b[1] = centerY - height / 2;
		MathUtil.rotatePoint(b, centerX, centerY, rotation);
		GraphicsSurface.LayerKind layer = GraphicsSurface.LayerKind.SYMBOLS;
		writer.writeLine(layer, points[0], points[1], b[0], b[1]);
		// Example: center (10, 10), size 4 by 2, no rotation gives corners (8, 9), (12, 9), (12,
		// 11) and (8, 11).
		writer.writeLine(layer, b[0], b[1], centerX * 2 - points[0], centerY * 2 - points[1]);
		writer.writeLine(layer, centerX * 2 - points[0], centerY * 2 - points[1], centerX * 2 - b[0], centerY * 2 - b[1]);
		writer.writeLine(layer, centerX * 2 - b[0], centerY * 2 - b[1], points[0], points[1]);
		// The four outline edges are written first, then the two diagonals.
		writer.writeLine(layer, points[0], points[1], centerX * 2 - points[0], centerY * 2 - points[1]);
		writer.writeLine(layer, b[0], b[1], centerX * 2 - b[0], centerY * 2 - b[1]);
		return true;
	}
	@Override public void render(GraphicsSurface surface, Painter painter) {
		// The bitmap is loaded on the first render and kept for later calls.
		if (image == null) image = BitmapCache.loadBitmap(imageName, surface);
		surface.setAlpha(0);
		surface.moveOrigin(centerX, centerY);
		surface.setScale(rotation);
		double w = width / 2, h = height / 2;
		surface.drawRectangle(image, -w, -h, width, height, flipH, flipV);
		// empty image: draw a crossed box instead
		if (image.getWidth() == 0 || image.getHeight() == 0) {
			surface.setStrokeWidth(1);
			surface.drawPolyline(1, true, true);
			surface.drawArc(-w, -h, width, height, false);
			surface.fillRect(-w, -h, w, h);
			surface.fillRect(-w, h, w, -h);
		}
		// This undoes rotation and then origin, the reverse of setup, so later elements draw
		// untransformed.
		surface.setScale(-rotation);
		surface.moveOrigin(-centerX, -centerY);
	}
}
