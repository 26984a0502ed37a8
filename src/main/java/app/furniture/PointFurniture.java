/*
 * Serves as the base for polygon items that hold editable points twice: as absolute x,y pairs in
 * points and as fractions of offsetX/offsetY in normalizedPoints. addPoints fills both lists
 * together, and copyPoints and readCommonAttributes clear and refill both, so the lists stay in
 * step. When resizeWithPoints is set, a width or depth change moves every point back to its stored
 * fraction of the new size through movePoint. DimensionDrawer draws a chain of dimension arrows
 * along a piece, ending at each point's distance.
 */
package app.furniture;

import annotation.ArrowRenderer;
import annotation.Painter;
import annotation.PlanCanvas;
import annotation.TextLabel;
import annotation.ViewTransform;
import app.collision.Level;
import app.collision.Point;
import app.collision.Project;
import app.diagram.RayTracer;
import app.drawing.GraphicsSurface;
import app.drawing.Resources2;
import app.dimension.ValueFormatter;
import text.logging.LogTemplates;

import java.util.Arrays;

public abstract class PointFurniture extends PolygonItem {
	/**
	 * Static: once any drawer logs an out-of-range index, prepare draws nothing in every
	 * DimensionDrawer for the rest of the run.
	 */
	private static boolean warned = false;
	private final boolean resizeWithPoints;

	public PointFurniture(int type, boolean resizeWithPoints) {
		super(type);
		this.resizeWithPoints = resizeWithPoints;
	}//PointFurniture

	@Override
	public boolean isResizable() {
		return true;
	}//PointFurniture

	/**
	 * The points a new item of the type starts with, as x,y pairs in its frame at its current size;
	 * null when it starts with none.
	 */
	protected double[] getDefaultPoints() {
		return null;
	}

	/**
	 * Gives a new item (Furniture.Type.create, once it has its size) its default points, each put
	 * in place by movePoint, when it has none yet.
	 */
	void addDefaultPoints() {
		double[] defaults = getDefaultPoints();
		if (defaults == null || !points.isEmpty()) {
			return;
		}
		addPoints(defaults);
		// Each default point is moved by pair number only after both lists hold all the defaults.
		for (int index = 0; index < defaults.length / 2; index++) {
			movePoint(index, defaults[index * 2], defaults[index * 2 + 1]);
		}
	}

	/**
	 * A copy (Furniture.duplicate) takes the points of its source.
	 */
	void copyPoints(PointFurniture source) {
		points.clear();
		points.addAll(source.points);
		normalizedPoints.clear();
		normalizedPoints.addAll(source.normalizedPoints);
	}

	/**
	 * A loaded item also takes its points, the "coords" PolygonItem.saveProperties wrote.
	 */
	@Override
	protected void readCommonAttributes(java.util.Map<String, String> attrs) {
		super.readCommonAttributes(attrs);
		String coords = attrs.get("coords");
		if (coords != null && !coords.isEmpty()) {
			// Loaded coordinates replace any existing points rather than being appended to them.
			points.clear();
			normalizedPoints.clear();
			addPoints(parseCoords(coords, new app.util.DoubleList()).toArray());
		}
	}

	/**
	 * Expects an even count, because an odd trailing value makes index + 1 run past the array.
	 * Fractions use the current offsets, so x 30 with offsetX 60 stores 0.5, and an offset of 0
	 * yields an infinite or NaN fraction.
	 */
	protected void addPoints(double... coordinates) {
		if (coordinates != null) {
			for (int index = 0; index < coordinates.length; index += 2) {
				double x = coordinates[index];
				double y = coordinates[index + 1];
				points.add(x);
				points.add(y);
				normalizedPoints.add(x / offsetX);
				normalizedPoints.add(y / offsetY);
			}//for
		}//if
	}//PointFurniture

	@Override
	protected void onWidthChanged(double value) {
		super.onWidthChanged(value);
		// Rescales from the fractions rather than the old absolute values. For example, a fraction
		// of 0.5 under a new offsetX of 80 moves the point to x 40.
		if (resizeWithPoints) {
			double offsetY = getOffsetY();
			int index = 0;
			int pointIndex = 0;
			// index steps through the flat coordinate list by 2, while pointIndex counts points.
			while (index < points.size()) {
				movePoint(pointIndex, normalizedPoints.get(index) * offsetX, normalizedPoints.get(index + 1) * offsetY);
				index += 2;
				++pointIndex;
			}//while
		}//if
	}//PointFurniture

	@Override
	protected void onDepthChanged(double value) {
		super.onDepthChanged(value);
		// Uses the same rescale as onWidthChanged, after a depth change.
		if (resizeWithPoints) {
			double offsetX = getOffsetX();
			int index = 0;
			int pointIndex = 0;

			while (index < points.size()) {
				movePoint(pointIndex, normalizedPoints.get(index) * offsetX, normalizedPoints.get(index + 1) * offsetY);
				index += 2;
				++pointIndex;
			}//while
		}//if
	}//PointFurniture

	@Override
	public RayTracer createPlanBehavior(Project project, Level level, PolygonItem.PointHandle handle) {
		return new RayTracer();
	}//PointFurniture

	@Override
	protected final boolean usesCustomBounds() {
		return false;
	}//PointFurniture

	/**
	 * Works in one of two modes: one coordinate of every point, or listed indices into the flat
	 * points list.
	 */
	final class DimensionDrawer extends ArrowRenderer {
		private final TextLabel labelText;
		private final Furniture.PieceView piece;
		private final int[] pointIndices;
		private final boolean fromStart;
		private final boolean fromEnd;
		private double[] distances;

		/**
		 * Every point is measured: fromEnd selects its x coordinate (even index), otherwise its y
		 * coordinate.
		 */
		protected DimensionDrawer(Furniture.PieceView piece, boolean fromStart, boolean fromEnd) {
			labelText = new TextLabel(false);
			this.piece = piece;
			pointIndices = null;
			this.fromStart = fromStart;
			this.fromEnd = fromEnd;
		}

		/**
		 * The indices address the flat coordinate list directly, not point numbers, and fromEnd is
		 * fixed to true.
		 */
		protected DimensionDrawer(Furniture.PieceView piece, boolean fromStart, int... pointIndices) {
			labelText = new TextLabel(false);
			this.piece = piece;
			this.pointIndices = pointIndices;
			distances = new double[pointIndices.length];
			this.fromStart = fromStart;
			fromEnd = true;
		}

		@Override
		public void prepare(GraphicsSurface surface, Painter painter, ViewTransform transform, PlanCanvas canvas) {
			if (!PointFurniture.warned) {
				Point screenPoint = transform.toScreenShared(piece.getX1(), piece.getY1());
				float startX = (float) screenPoint.x;
				float startY = (float) screenPoint.y;
				screenPoint = transform.toScreenInPlace(piece.end.toPoint());
				// An owner reversed in x swaps the arrow's start and end on screen.
				if (piece.getOwner().isReversedX()) {
					setPoints(30.0, (float) screenPoint.x, (float) screenPoint.y, startX, startY);
				} else {
					setPoints(30.0, startX, startY, (float) screenPoint.x, (float) screenPoint.y);
				}
				double length = piece.getLength();
				if (pointIndices != null) {
					for (int index = 0; index < pointIndices.length; ++index) {
						int pointIndex = pointIndices[index];
						// An index at or beyond the list size logs the owner, the painter and the
						// surface, sets the static warned flag, and returns before anything is
						// drawn.
						if (pointIndex >= PointFurniture.this.points.size()) {
							Resources2.logger.log(LogTemplates.messagePrefix + piece.getOwner().getName() + ", def: " +
										piece.getOwner().getCommand() + " (" + PointFurniture.this.points.size() +
										") " + pointIndex + " (" + pointIndices.length + ") " +
										painter.getStrokeWidth() + ", " +
										painter.getTextSize() + ", " + painter + ", " + surface.getName(),
								null, 0);
							PointFurniture.warned = true;
							return;
						}
						// When not measured from the start, the distance counts back from the
						// piece length. For example, length 100 and coordinate 30 give 70.
						distances[index] = fromStart ? PointFurniture.this.points.get(pointIndex) : length - PointFurniture.this.points.get(pointIndex);
					}//for
				} else {
					int count = PointFurniture.this.points.size() / 2;
					// The array is reallocated only when the point count changes.
					if (distances == null || distances.length != count) {
						distances = new double[count];
					}
					for (int index = 0; index < count; ++index) {
						int coordinateIndex = index * 2 + (!fromEnd ? 1 : 0);
						distances[index] = fromStart ? PointFurniture.this.points.get(coordinateIndex) : length - PointFurniture.this.points.get(coordinateIndex);
					}
				}//if
				// Sorting lets the arrows chain outward from 0. The loop runs one step past the
				// array to add a final segment that ends at the piece length.
				Arrays.sort(distances);
				double previousDistance = 0.0;
				double previousScreen = 0.0;
				for (int index = 0; index <= distances.length; ++index) {
					double distance;
					if (index >= distances.length) {
						distance = length;
					} else {
						distance = distances[index];
					}
					double screenDistance = transform.scaleLength(distance);
					String text = ValueFormatter.instance.format(distance - previousDistance);
					// Segments that format as zero are skipped without advancing the previous
					// distance, so coincident points merge. For example, distances 20, 20 and 50
					// on length 100 draw 0–20, 20–50 and 50–100.
					if (!"0".equals(text) && !"0 (0)".equals(text)) {
						labelText.setText(text);
						drawArrow(surface, painter, labelText, previousScreen, screenDistance);
						previousDistance = distance;
						previousScreen = screenDistance;
					}
				}
			}//if
		}//prepare
	}//PointFurniture

}//PointFurniture
