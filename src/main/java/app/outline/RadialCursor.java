/*
 * Keeps the dragged point on the circle round the centre: requests are pushed along their ray from
 * the centre onto it, and barrier hits come from the circle's crossings with the segment.
 */
package app.outline;

import app.collision.Point;

/**
 * Movement at a fixed distance from a centre: the free end of a wall whose length is locked.
 */
public class RadialCursor implements Outline {
	private final double centerX, centerY, radius;

	public RadialCursor(double centerX, double centerY, double radius) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.radius = radius;
	}

	@Override
	public void setPosition(Point out, double x, double y) {
		double d = Math.hypot(x - centerX, y - centerY);
		// A request exactly at the centre has no direction, so it takes the point radius to the
		// right.
		if (d == 0) {
			out.x = centerX + radius;
			out.y = centerY;
		} else {
			// Scales the offset to length radius: centre (0,0), radius 5, request (6,8), d 10
			// gives (3,4).
			out.x = centerX + (x - centerX) * radius / d;
			out.y = centerY + (y - centerY) * radius / d;
		}
	}

	@Override
	public boolean isValid(double x, double y) {
		return Math.abs(Math.hypot(x - centerX, y - centerY) - radius) < Geometry.EPS;
	}

	@Override
	public boolean isInside(Point p) {
		return isValid(p.x, p.y);
	}

	@Override
	public Point find(Point out, double originX, double originY, double x1, double y1, double x2, double y2) {
		double[] t = Geometry.crossCircle(centerX, centerY, radius, x1, y1, x2, y2);
		// Each crossing parameter t becomes an x,y pair on the segment.
		double[] points = new double[t.length * 2];
		for (int i = 0; i < t.length; i++) {
			points[2 * i] = x1 + t[i] * (x2 - x1);
			points[2 * i + 1] = y1 + t[i] * (y2 - y1);
		}
		return Geometry.nearestOnSegment(out, points, originX, originY, x1, y1, x2, y2);
	}
}
