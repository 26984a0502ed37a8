package app.geometry;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Grows (positive delta) or shrinks (negative delta) polygons by a distance, or turns lines into
 * polygons of width 2 * delta. Done with java.awt: a BasicStroke of width 2 * |delta| along the
 * outlines, added to the polygon area to grow it and subtracted to shrink it.
 */
public class Offsetter {

	private final double miterLimit;
	private final double arcTolerance;
	private final List<Entry> entries = new ArrayList<>();

	private static final class Entry {
		final Contour path;
		final Clipper.JoinType join;
		final Clipper.EndType end;

		Entry(Contour path, Clipper.JoinType join, Clipper.EndType end) {
			this.path = path;
			this.join = join;
			this.end = end;
		}
	}

	/**
	 * miterLimit: how far a mitred corner may reach, in multiples of delta (at least 2).
	 * arcTolerance: how far flattened round joins and ends may stray from the true arc, in fixed
	 * units (0.25 when not positive).
	 */
	public Offsetter(double miterLimit, double arcTolerance) {
		this.miterLimit = Math.max(2, miterLimit);
		this.arcTolerance = arcTolerance > 0 ? arcTolerance : 0.25;
	}

	public void addPath(Contour path, Clipper.JoinType joinType, Clipper.EndType endType) {
		if (path.isEmpty()) {
			return;
		}
		entries.add(new Entry(new Contour(path), joinType, endType));
	}

	public void addPaths(PathList paths, Clipper.JoinType joinType, Clipper.EndType endType) {
		for (Contour path : paths) {
			addPath(path, joinType, endType);
		}
	}

	public void clear() {
		entries.clear();
	}

	/**
	 * Replaces the content of solution with the offset contours, outer contours positive and
	 * holes negative as the clipper gives them.
	 */
	public void execute(PathList solution, double delta) {
		solution.clear();
		List<Contour> polygons = new ArrayList<>();
		for (Entry e : entries) {
			if (e.end == Clipper.EndType.CLOSED_POLYGON) {
				polygons.add(e.path);
			}
		}
		// Holes are given with the opposite orientation, so non-zero filling leaves them empty.
		Area result = ClipperBase.toArea(polygons, Clipper.FillRule.NON_ZERO);
		double width = 2 * Math.abs(delta);
		if (width > 0) {
			for (Entry e : entries) {
				boolean polygon = e.end == Clipper.EndType.CLOSED_POLYGON;
				if (!polygon && delta < 0) {
					continue;
				}
				Area band = new Area(stroke(e, width));
				if (polygon && delta < 0) {
					result.subtract(band);
				} else {
					result.add(band);
				}
			}
		}
		ClipperBase.nest(ClipperBase.readContours(result, arcTolerance, null, false), false, solution, null);
	}

	private Shape stroke(Entry e, double width) {
		int join;
		switch (e.join) {
			case ROUND:
				join = BasicStroke.JOIN_ROUND;
				break;
			case SQUARE:
				// A square corner is cut at delta from the vertex; a bevel is the nearest of the
				// java.awt joins.
				join = BasicStroke.JOIN_BEVEL;
				break;
			default:
				join = BasicStroke.JOIN_MITER;
				break;
		}
		int cap;
		switch (e.end) {
			case OPEN_ROUND:
				cap = BasicStroke.CAP_ROUND;
				break;
			case OPEN_SQUARE:
				cap = BasicStroke.CAP_SQUARE;
				break;
			default:
				cap = BasicStroke.CAP_BUTT;
				break;
		}
		boolean closed = e.end == Clipper.EndType.CLOSED_POLYGON || e.end == Clipper.EndType.CLOSED_LINE;
		Path2D.Double line = new Path2D.Double();
		PathPoint.Point p0 = e.path.get(0);
		line.moveTo(p0.getX(), p0.getY());
		for (int i = 1; i < e.path.size(); i++) {
			line.lineTo(e.path.get(i).getX(), e.path.get(i).getY());
		}
		if (closed) {
			line.closePath();
		}
		// BasicStroke's miter limit is the ratio of the miter length to the stroke width, which is
		// the clipper's limit on the corner's reach in multiples of delta.
		return new BasicStroke((float) width, cap, join, (float) miterLimit).createStrokedShape(line);
	}
}
