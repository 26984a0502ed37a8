package app.collision;

import app.math.MathUtil;

/**
 * Unit direction vector together with the length of the original vector.
 */
public final class Vector2 {
	
	/**
	 * Unit component for each axis
	 */
	public final double unitX, unitY;
	
	/**
	 * Length of the original vector
	 */
	public final double length;
	
	public Vector2(final double aSymid, final double aSymd) {
		length = MathUtil.length(aSymid, aSymd);
		// A near-zero length gives a zero unit vector instead of dividing by it. The length is
		// still kept.
		if (MathUtil.isZero(length)) {
			unitX = 0.0;
			unitY = 0.0;
		} else {
			unitX = aSymid / length;
			unitY = aSymd / length;
		}
	}
	
	/**
	 * Components are stored as given and are not normalized.
	 */
	public Vector2(final double aSymid, final double aSymd, final double aSymd1) {
		unitX = aSymid;
		unitY = aSymd;
		length = aSymd1;
	}

	public Vector2(final Wall2 dimension) {
		this(dimension.end.posX - dimension.start.posX, dimension.end.posY - dimension.start.posY);
	}
	
	public double angle() {
		// The result lies in [0, 2π). For example, (0, -1) gives 3π/2.
		return unitY >= 0.0 ? Math.acos(unitX) : Math.PI * 2.0 - Math.acos(unitX);
	}

	public Vector2 perpendicular() {
		// Rotated a quarter turn toward negative angle, with the same length.
		return new Vector2(unitY, -unitX, length);
	}
}
