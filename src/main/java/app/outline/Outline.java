package app.outline;

import app.collision.Point;

/**
 * Where a dragged point may go (the solver's stepper): free, along a line, on a circle, at fixed
 * points, ... The solver snaps each requested position with setPosition, the ray tracer asks
 * isValid for snap candidates and find for the first allowed point on a barrier.
 */
public interface Outline {

	/**
	 * Writes into out the allowed position nearest to (x, y).
	 */
	void setPosition(Point out, double x, double y);

	/**
	 * True when (x, y) is an allowed position.
	 */
	boolean isValid(double x, double y);

	/**
	 * True when the solved position p is allowed.
	 */
	boolean isInside(Point p);

	/**
	 * The allowed point of the segment (x1, y1)-(x2, y2) nearest to (originX, originY), written into
	 * out with its distance from the origin in out.z; null when the segment holds no allowed point.
	 */
	Point find(Point out, double originX, double originY, double x1, double y1, double x2, double y2);
}
