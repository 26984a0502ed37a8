package app.math;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import annotation.ArrowRenderer;
import annotation.LineArrowRenderer;
import app.collision.Point;
import app.collision.Positioned;
import app.collision.Shape;

/**
 * Stateless helpers apart from the scratch buffers, which isInsidePolygonList overwrites on every
 * call; calls to it must not overlap across threads.
 */
public abstract class MathUtil {

	/**
	 * Powers of 10 up to 10^8.
	 */
	private static final int[] powersOfTen = {1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000};

	// shared buffers for reading polygon points
	private static final double[] scratchA = new double[2];
	private static final double[] scratchB = new double[2];

	public static double angleOf(double x, double y) {
		// x == 0 is handled apart to avoid dividing by zero; the origin falls through to 3π/2.
		if (x == 0) return y > 0 ? Math.PI / 2 : (Math.PI * 3 / 2);

		double angle = Math.atan(y / x);

		// atan covers (-π/2, π/2) and adding π reaches the left half, so results lie in (-π/2,
		// 3π/2). Example: (1,-1) gives -π/4, (-1,0) gives π.
		return x < 0 ? angle + Math.PI : angle;
	}

	/**
	 * extendSamples is passed for both lines, so either both are held to [tolerance, 1 -
	 * tolerance] or both are infinite.
	 */
	public static boolean intersectSegments(double[] carrier, double l1x1, double l1y1, double l1x2, double l1y2, double l2x1, double l2y1, double l2x2,
											double l2y2, boolean extendSamples, double tolerance) {
		return intersectLines(carrier, l1x1, l1y1, l1x2, l1y2, l2x1, l2y1, l2x2, l2y2, extendSamples, extendSamples, tolerance);
	}

	/**
	 * A true flag limits that line's fraction to [tolerance, 1 - tolerance]; a positive tolerance
	 * excludes the endpoints and a negative one widens the range. With both flags false the lines
	 * are infinite and only parallel lines are rejected. carrier needs at least 2 slots; a third
	 * slot receives fraction1 only on the checked path.
	 */
	public static boolean intersectLines(double[] carrier, double l1x1, double l1y1, double l1x2, double l1y2, double l2x1, double l2y1, double l2x2, double l2y2,
										 boolean extend1, boolean extend2, double tolerance) {
		// Example: (0,0)-(2,0) against (1,-1)-(1,1) gives denominator 4, fraction1 = 0.5 and
		// fraction2 = 0.5, meeting at (1,0).
		double deltaX1 = l1x2 - l1x1, deltaX2 = l2x2 - l2x1, deltaY1 = l1y2 - l1y1, deltaY2 = l2y2 - l2y1;

		double denominator = (deltaX1 * deltaY2) - (deltaY1 * deltaX2), deltaX = l1x1 - l2x1, deltaY = l1y1 - l2y1;

		// The denominator is the cross product of the directions, zero for parallel, collinear or
		// degenerate lines. isZero is an absolute 1e-9 test, so two directions of length 1e-5
		// always count as parallel.
		if(isZero(denominator)) return false; // the lines are not intersecting.

		// fraction along the first line at which the intersection lies
		double fraction1 = ((deltaX2 * deltaY) - (deltaY2 * deltaX)) / denominator;

		if(!extend1 && !extend2) {
			carrier[0] = l1x1 + (deltaX1 * fraction1);
			carrier[1] = l1y1 + (deltaY1 * fraction1);

			return true;
		}

		// check the extent range of the intersection point in the first line
		if(extend1) {
			if(fraction1 < tolerance || fraction1 > 1 - tolerance) return false;
		}

		// check the extent range of the second line
		double fraction2 = ((deltaY * deltaX1) - (deltaX * deltaY1)) / denominator;

		if(extend2) {
			if(fraction2 < tolerance || fraction2 > 1 - tolerance) return false;
		}

		carrier[0] = l1x1 + (deltaX1 * fraction1);
		carrier[1] = l1y1 + (deltaY1 * fraction1);

		if(carrier.length >= 3)
			carrier[2] = fraction1;

		return true;
	}

	/**
	 * Each line has two flags: samples accepts a fraction inside [tolerance, 1 - tolerance],
	 * missing accepts one outside it; both true places no limit and both false rejects at once.
	 * Unlike intersectLines, carrier[2] is never written.
	 */
	public static boolean intersectSegmentsMixed(double[] carrier, double l1x1, double l1y1, double l1x2, double l1y2, double l2x1, double l2y1, double l2x2,
												 double l2y2, boolean extendSamples1, boolean extendMissing1, boolean extendSamples2, boolean extendMissing2,
												 double tolerance) {
		if(!extendSamples1 && !extendMissing1) return false;
		if(!extendSamples2 && !extendMissing2) return false;

		double deltaX1 = l1x2 - l1x1, deltaX2 = l2x2 - l2x1, deltaY1 = l1y2 - l1y1, deltaY2 = l2y2 - l2y1;

		double denominator = (deltaX1 * deltaY2) - (deltaY1 * deltaX2), deltaX = l1x1 - l2x1, deltaY = l1y1 - l2y1;

		if(isZero(denominator)) return false;

		double fraction1 = ((deltaX2 * deltaY) - (deltaY2 * deltaX)) / denominator;

		if(extendSamples1 && !extendMissing1) {
			if(fraction1 < tolerance || fraction1 > 1 - tolerance) return false;
		}
		else if(!extendSamples1 && extendMissing1) {
			if(fraction1 >= tolerance && fraction1 <= 1 - tolerance) return false;
		}

		// No limit applies to the second line, so fraction2 is not needed.
		if(extendSamples2 && extendMissing2) {
			carrier[0] = l1x1 + (deltaX1 * fraction1);
			carrier[1] = l1y1 + (deltaY1 * fraction1);

			return true;
		}

		double fraction2 = ((deltaY * deltaX1) - (deltaX * deltaY1)) / denominator;

		if(extendSamples2 && !extendMissing2) {
			if(fraction2 < tolerance || fraction2 > 1 - tolerance) return false;
		}
		else if(!extendSamples2 && extendMissing2) {
			if(fraction2 >= tolerance && fraction2 <= 1 - tolerance) return false;
		}

		carrier[0] = l1x1 + (deltaX1 * fraction1);
		carrier[1] = l1y1 + (deltaY1 * fraction1);

		return true;
	}

	public static double[] intersectionPoint(double l1x1, double l1y1, double l1x2, double l1y2, double l2x1, double l2y1, double l2x2, double l2y2,
											 boolean extend, double tolerance) {
		double[] carrier = new double[2];

		return intersectSegments(carrier, l1x1, l1y1, l1x2, l1y2, l2x1, l2y1, l2x2, l2y2, extend, tolerance)?carrier:null;
	}

	public static boolean isBetween(double target, double x1, double x2) {
		// Inclusive at both ends with 1e-9 slack, whichever of x1 and x2 is larger.
		return isZero(target - x1) || isZero(target - x2) || (x1 <= x2?target >= x1 && target <= x2:target >= x2 && target <= x1);
	}

	public static boolean isOnSegment(double targetX, double targetY, double x1, double y1, double x2, double y2) {
		// Direction test first, then a bounding-box test; the box alone would accept any point in
		// the rectangle spanned by the ends.
		if(!isParallel(x2 - x1, y2 - y1, targetX - x1, targetY - y1)) return false;

		return isBetween(targetX, x1, x2) && isBetween(targetY, y1, y2);
	}

	public static boolean isBlank(String nil) {
		if(nil == null) return true;

		for(int i = nil.length() - 1; i >= 0; i--)
			if(!Character.isWhitespace(nil.charAt(i))) return false;

		return true;
	}

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/**
	 * The form in which a password is sent to the server: its SHA-1 as lowercase hex (as the sync
	 * sends it), or the password itself where SHA-1 is missing.
	 */
	public static String encodePassword(String password) {
		try {
			return sha1Hex(password);
		} catch (NoSuchAlgorithmException e) {
			return password;
		}
	}

	public static boolean textEquals(String left, String right) {
		// A blank left matches only a blank right; otherwise comparison is exact, so "a" and "a "
		// differ.
		return isBlank(left)?isBlank(right):left.equals(right);
	}

	public static boolean isFinite(double target) {
		// NaN fails every comparison and infinities exceed MAX_VALUE, so both give false.
		return Math.abs(target) <= Double.MAX_VALUE;
	}

	/**
	 * @return {@code true} iff the polygon forming from {@code items} encloses the point {@code (targetX, targetY)}.  The
	 * polygon is expected to be simple and for the last item to be implicitly connected to the first item.
	 */
	public static boolean isInsidePolygonList(List items, Positioned.PointReader reader, double targetX, double targetY) {
		// Even-odd ray cast towards +x. j trails i starting at the last item, so the first edge
		// closes the polygon; an empty list yields false.
		boolean inside = false;
		int j = items.size() - 1;

		for(int i = 0; i < items.size(); i++) {
			reader.readInto(items.get(i), scratchA);
			reader.readInto(items.get(j), scratchB);

			// Half-open in y, so a vertex exactly at targetY is counted once and horizontal edges
			// are skipped, which also keeps the division below off a zero divisor.
			if((scratchA[1] <= targetY && targetY < scratchB[1]) || (scratchB[1] <= targetY && targetY < scratchA[1])) {
				if(targetX < (scratchB[0] - scratchA[0]) * (targetY - scratchA[1]) / (scratchB[1] - scratchA[1]) + scratchA[0]) {
					inside = !inside;
				}
			}

			j = i;
		}

		return inside;
	}

	public static boolean isInsidePolygon(double[] polygon, double targetX, double targetY) {
		boolean inside = false;
		// Points are flat x,y pairs, so the length must be even; j starts at the last pair to
		// close the polygon, and an empty array yields false.
		int j = polygon.length - 2;

		for(int i = 0; i < polygon.length; i += 2) {
			if((polygon[i + 1] <= targetY && targetY < polygon[j + 1]) || (polygon[j + 1] <= targetY && targetY < polygon[i + 1])) {
				if(targetX < (polygon[j] - polygon[i]) * (targetY - polygon[i + 1]) / (polygon[j + 1] - polygon[i + 1]) + polygon[i]) {
					inside = !inside;
				}
			}

			j = i;
		}

		return inside;
	}

	/**
	 * @return {@code true} iff the point {@code (endX1, endY1)} is to the left of the vector {@code <startLX, startLY>
	 * -> <endLX, endLY>}.
	 */
	public static boolean isLeftOf(double endX1, double endY1, double startLX, double startLY, double endLX, double endLY) {
		return (startLX - endX1) * (endLY - endY1) - (startLY - endY1) * (endLX - endX1) > 0;
	}

	/**
	 * @return {@code true} if {@code (x1, y1)} and {@code (x2, y2)} have the same slope, or if either have the
	 * magnitude of {@code 0}.
	 */
	public static boolean isParallel(double x1, double y1, double x2, double y2) {
		double zLength = (x1 * y2) - (y1 * x2);

		// Comparing zLength squared to 1e-10 times both squared lengths bounds the sine of the
		// angle: below about 1e-5 radians counts as parallel. Example: (1,0) and (1,1e-6) pass,
		// (1,0) and (1,1e-4) do not.
		return (zLength * zLength < ((x1 * x1) + (y1 * y1)) * (1e-10) * ((x2 * x2) + (y2 * y2)));
	}

	/**
	 * @return {@code true} if {@code (x1, y1)} and {@code (x2, y2)} have slopes that are perpendicular, or if either
	 * have the magnitude of {@code 0}.
	 */
	public static boolean isPerpendicular(double x1, double y1, double x2, double y2) {
		double dot = (x1 * x2) + (y1 * y2);

		// Same relative bound applied to the dot product: the cosine must stay below about 1e-5.
		return (dot * dot < ((x1 * x1) + (y1 * y1)) * (1e-10) * ((x2 * x2) + (y2 * y2)));
	}

	/**
	 * @return {@code true} iff the point {@code (endX1, endY1)} is to the right of, or on, the vector {@code
	 * <startLX, startLY> -> <endLX, endLY>}.
	 */
	public static boolean isRightOrOn(double endX1, double endY1, double startLX, double startLY, double endLX, double endLY) {
		return (endX1 - startLX) * (endLY - startLY) - (endY1 - startLY) * (endLX - startLX) >= 0;
	}

	/**
	 * @param target the value to test
	 * @return {@code true} iff {@code target} is sufficiently close to zero, based on a tolerance threshold
	 */
	public static boolean isZero(double target) {
		// Absolute, not scaled to the inputs, so tiny but real lengths count as zero.
		return Math.abs(target) < 1e-9;
	}

	/**
	 * @param vectorX the X component of the vector
	 * @param vectorY the Y component of the vector
	 * @return the length of the vector as if its displacement started from the origin (its translation is unimportant)
	 */
	public static double length(double vectorX, double vectorY) {
		return Math.sqrt(squaredLength(vectorX, vectorY));
	}

	public static double squaredLength(double x, double y) {
		return (x * x) + (y * y);
	}

	public static double parseDouble(String string) {
		// Double.parseDouble ignores surrounding whitespace, unlike the Integer parsers here;
		// other non-numbers still throw.
		return isBlank(string)?0:Double.parseDouble(string);
	}

	public static int parseColor(String string, int defaultValue) {
		// Integer.valueOf rejects surrounding whitespace and a "0x" prefix with
		// NumberFormatException; a leading sign is accepted.
		return isBlank(string)?defaultValue:Integer.valueOf(string.toUpperCase(), 16);
	}

	public static int parseInt(String string) {
		return isBlank(string)?0:Integer.parseInt(string);
	}

	public static double[] parseDoubles(String text) {
		if(text == null) return null;

		// Limit -1 keeps trailing empty fields, so "1,,2," gives {1, 0, 2, 0}.
		String[] parts = text.split(",", -1);
		double[] result = new double[parts.length];
		int i = 0;

		for(String part:parts)
			result[i++] = parseDouble(part);

		return result;
	}

	/**
	 * @param string the {@link String} to parse
	 * @return an {@code int} mapped from the given {@code string} or {@code -1} if the code is blank
	 */
	public static int parseColor(String string) {
		// "b" and "y" are matched case-sensitively before hex parsing, so "B" parses as 11. toCode
		// inverts this for -1, -2, -3 and for 0 to 0xFFFFFF.
		if("b".equals(string)) return -2;
		else if("y".equals(string)) return -3;
		else return parseColor(string, -1);
	}

	/**
	 * @param a the angle to use as the reference for the distance measurement
	 * @param b the angle to measure the distance of
	 * @return the minimum difference between the given angles
	 */
	public static double angleDifference(double a, double b) {
		// Result lies in [0, π]. Example: 0.1 and 2π - 0.1 give a raw 2π - 0.2, reported as 0.2.
		double delta = Math.abs(b - a) % (2 * Math.PI);

		return delta > Math.PI?2 * Math.PI - delta:delta;
	}

	/**
	 * @return null if no segment can be formed between {@code (x1, y1)} and {@code (x2, y2)}, or if {@code segmentOnly}
	 * and the projection of {@code (targetX, targetY)} does not lie on the segment.  Otherwise, the projection of
	 * {@code (targetX, targetY)} onto the line through the two points. Z represents the squared distance between the
	 * target and the projection.  W represents the fraction along the segment that the point is.
	 */
	public static Point projectPoint(double targetX, double targetY, double x1, double y1, double x2, double y2, boolean segmentOnly) {
		double deltaX = x2 - x1, deltaY = y2 - y1;

		if(isZero(deltaX) && isZero(deltaY)) return null;

		// position is not clamped; with segmentOnly the range [0, 1] is inclusive and has no
		// tolerance.
		double position = ((targetX - x1) * deltaX + (targetY - y1) * deltaY) / (squaredLength(deltaX, deltaY));

		if(segmentOnly && (position < 0 || position > 1)) return null;

		double resultX = x1 + deltaX * position, resultY = y1 + deltaY * position;

		return new Point(resultX, resultY, MathUtil.squaredLength(targetX - resultX, targetY - resultY), position);
	}

	/**
	 * @param angle1 an angle represented in radians
	 * @param angle2 another angle represented in radians
	 * @return the angle representing the center angle between the first given angle and the second
	 */
	public static double bisectAngle(double angle1, double angle2) {
		// Java's % keeps the dividend's sign, hence the shift into [0, 2π).
		angle1 = angle1 % (Math.PI * 2);

		if(angle1 < 0) angle1 += Math.PI * 2;

		angle2 = angle2 % (Math.PI * 2);

		if(angle2 < 0) angle2 += Math.PI * 2;

		if(angle1 > angle2) {
			double temp = angle1;

			angle1 = angle2;
			angle2 = temp;
		}

		// When the gap exceeds π, the larger angle moves below zero so the mean lands on the
		// shorter arc. Example: 0.1 and 6.0 give -0.283 and 0.1, mean about -0.092, returned as
		// about 6.19.
		angle2 = angle2 - angle1 > Math.PI?(angle2 - 2 * Math.PI):angle2;

		double result = (angle2 + angle1) / 2;

		return result < 0?(result + Math.PI * 2):result;
	}


	/**
	 * Projects {@code (targetX, targetY)} onto the line through {@code (startX, startY)} and {@code (endX, endY)}.
	 *
	 * @param tolerance the margin the fraction along the segment must keep from either end when {@code tolerant}
	 * @return {@code false} if no line can be formed, or if {@code tolerant} and the projection lies outside the
	 * segment shrunk by {@code tolerance}; otherwise {@code true}, with {@code output} holding the projection, the
	 * squared distance to it and the fraction along the segment.
	 */
	public static boolean projectOntoSegment(double targetX, double targetY, double startX, double startY, double endX, double endY, double tolerance, boolean tolerant, Point output) {
		double deltaX = endX - startX, deltaY = endY - startY;

		if(isZero(deltaX) && isZero(deltaY)) return false;

		double relativeOffset = ((targetX - startX) * deltaX + (targetY - startY) * deltaY) / squaredLength(deltaX, deltaY);

		// output is left untouched whenever false is returned.
		if(tolerant && (relativeOffset < tolerance || relativeOffset > 1 - tolerance)) return false;

		double projectedX = deltaX * relativeOffset + startX;
		double projectedY = startY + deltaY * relativeOffset;
		double distance = MathUtil.squaredLength(targetX - projectedX, targetY - projectedY);

		output.x = projectedX;
		output.y = projectedY;
		output.z = distance;
		output.w = relativeOffset;

		return true;
	}

	/**
	 * @param centerX1 the X coordinate of the center of the first circle
	 * @param centerY1 the Y coordinate of the center of the first circle
	 * @param radius1  the radius of the first circle
	 * @param centerX2 the X coordinate of the center of the second circle
	 * @param centerY2 the Y coordinate of the center of the second circle
	 * @param radius2  the radius of the second circle
	 * @param status   an array of 1 entry, modified to contain the status of the first and second circle indicating their
	 *                 intersections.<br />
	 *                 <ul>
	 *                 <li>{@code -1} iff the circles are too far apart to intersect</li>
	 *                 <li>{@code 0} iff the circles intersect in at least one point</li>
	 *                 <li>{@code 1} iff one circle is inside the other</li>
	 *                 </ul>
	 *                 This status is not set if {@code status == null}.
	 * @return the intersection points as {@code {x1, y1, x2, y2}}, or {@code null} if the circles do not intersect or
	 * share the same center.
	 */
	public static double[] circleIntersections(double centerX1, double centerY1, double radius1, double centerX2, double centerY2, double radius2, int[] status) {
		double distance = distance(centerX1, centerY1, centerX2, centerY2);

		// If the distance is greater than the sum of the radii then no two points can intersect
		if(distance > radius1 + radius2) {
			if(status != null) status[0] = -1;

			return null;
		}

		// If one circle is inside of the other then they cannot intersect
		if(distance < Math.abs(radius1 - radius2)) {
			if(status != null) status[0] = 1;

			return null;
		}

		// The status is set before the coincident-center check, so two identical circles report 0
		// yet return null.
		if(status != null) status[0] = 0;

		if(isZero(distance)) return null;

		// Distance from the first center to the chord's midpoint, and half the length of the chord
		double radiusSOffsetDistance = (radius1 * radius1 - (radius2 * radius2) + (distance * distance)) / distance / 2,
			height = Math.sqrt((radius1 * radius1) - (radiusSOffsetDistance * radiusSOffsetDistance));
		// Example: centers (0,0) and (8,0), both radius 5, give offset 4, height 3 and points
		// (4,-3) and (4,3). Tangent circles give height 0 and the same point twice.
		double preAreaX = centerX1 + ((centerX2 - centerX1) * radiusSOffsetDistance / distance);
		double preAreaY = centerY1 + (centerY2 - centerY1) * radiusSOffsetDistance / distance;
		double chordX = height * (centerY2 - centerY1) / distance;
		double chordY = -height * (centerX2 - centerX1) / distance;

		return new double[]{preAreaX + chordX, preAreaY + chordY, preAreaX - chordX, preAreaY - chordY};
	}

	/**
	 * @return {@code false} if no segment can be formed between {@code (startX, startY)} and {@code (endX, endY)}, or
	 * if {@code mustHit} and the projection of {@code (targetX, targetY)} does not lie on the segment.  Otherwise
	 * {@code result} holds the projection of {@code (targetX, targetY)} onto the line. The Z component of the result
	 * stores the quadrance between the target point and the projection.  The W component stores the ratio of the
	 * position of the resulting point along the segment as startX + (endX - startX) * w = result.x,
	 * startY + (endY - startY) * w = result.y.
	 */
	public static boolean projectOntoSegment(double targetX, double targetY, double startX, double startY, double endX, double endY, boolean mustHit, Point result) {
		double tx = endX - startX;
		double ty = endY - startY;

		if(isZero(tx) && isZero(ty)) return false;

		double fraction = ((targetX - startX) * tx + (targetY - startY) * ty) / squaredLength(tx, ty);

		// result is written only when true is returned.
		if(mustHit && (fraction < 0 || fraction > 1)) return false;

		double projectedX = startX + tx * fraction, projectedY = startY + ty * fraction;

		result.x = projectedX;
		result.y = projectedY;
		result.z = squaredLength(targetX - projectedX, targetY - projectedY);
		result.w = fraction;

		return true;
	}

	/**
	 * @param values the {@code double[]} to search
	 * @param target the target value to search for
	 * @return the index, in {@code values}, closest to the value {@code target}
	 */
	public static int nearestIndex(double[] values, double target) {
		double minimumDelta = Double.MAX_VALUE;
		int index = 0;

		// Ties keep the first index; an empty array or a NaN target returns 0.
		for(int i = 0; i < values.length; i++) {
			double delta = Math.abs(values[i] - target);

			if(delta < minimumDelta) {
				minimumDelta = delta;
				index = i;
			}
		}

		return index;
	}

	public static boolean canSeeSegment(double pointX, double pointY, double startX, double startY, double endX, double endY, boolean enforceThreshold, boolean invert, Point result) {
		// Same flag scheme as intersectSegmentsMixed: enforceThreshold alone needs the fraction in
		// [0, 1], invert alone needs it outside, both place no limit, neither rejects.
		if(!enforceThreshold && !invert) return false;

		double changeX = endX - startX;
		double changeY = endY - startY;

		if(isZero(changeX) && isZero(changeY)) return false;

		double alongLine = ((pointX - startX) * changeX + (pointY - startY) * changeY) / squaredLength(changeX, changeY);

		if(enforceThreshold && !invert && (alongLine < 0 || alongLine > 1)) return false;
		if(!enforceThreshold && invert && (alongLine >= 0 && alongLine <= 1)) return false;

		double resultX = startX + changeX * alongLine;
		double resultY = startY + changeY * alongLine;

		result.x = resultX;
		result.y = resultY;
		result.z = squaredLength(pointX - resultX, pointY - resultY);
		result.w = alongLine;

		return true;
	}

	/**
	 * @param values the {@code int[]} to search
	 * @param target the target value to search for
	 * @return the index, in {@code values}, closest to the value {@code target}
	 */
	public static int indexOf(int[] values, int target) {
		int minimumDelta = Integer.MAX_VALUE;
		int index = 0;

		// Ties keep the first index; an empty array returns 0.
		for(int i = 0; i < values.length; i++) {
			int delta = Math.abs(values[i] - target);

			if(delta < minimumDelta) {
				minimumDelta = delta;
				index = i;
			}
		}

		return index;
	}

	/**
	 * Rotates {@code (x, y)} by {@code angle} radians with respect to {@code centerX, centerY}.
	 *
	 * @param result  the {@code double[2]} to contain the result of the rotation.  The first entry is the <em>x</em> and the
	 *                second is the <em>y</em>.
	 */
	public static void rotatePoint(double[] result, double centerX, double centerY, double angle) {
		double angleSine = Math.sin(angle), angleCosine = Math.cos(angle);
		// Both coordinates are read before either is written, since result is both input and
		// output.
		double x = result[0], y = result[1];

		result[0] = (x - centerX) * angleCosine - (y - centerY) * angleSine + centerX;
		result[1] = (x - centerX) * angleSine + (y - centerY) * angleCosine + centerY;
	}

	public static String bytesToHex(byte[] bytes) {
		StringBuilder builder = new StringBuilder(bytes.length * 2);

		for(byte b:bytes) {
			// A byte promotes to a sign-extended int, so the mask is required: (byte) 0xAB >>> 4
			// is a large int, masked to 0xA. Each byte yields two lowercase digits.
			int high = (b >>> 4) & 0x0F;
			builder.append((char) (high <= 9?'0' + high:'a' + (high - 10)));

			int low = b & 0x0F;
			builder.append((char) (low <= 9?'0' + low:'a' + (low - 10)));
		}

		return builder.toString();
	}

	/**
	 * Rotates the vector {@code (vx, vy)} by the angle with the given sine and cosine and builds the result from the
	 * rotated components.
	 */
	public static double[] rotateVector(int length, double vx, double vy, double angleSin, double angleCos) {
		double nvx = vx * angleCos - vy * angleSin;
		double nvy = vx * angleSin + vy * angleCos;

		return new double[]{nvx, nvy};
	}

	/**
	 * @param x  the first X coordinate
	 * @param y  the first Y coordinate
	 * @param x1 the second X coordinate
	 * @param y1 the second Y coordinate
	 * @param x2 the third X coordinate
	 * @param y2 the third Y coordinate
	 * @return twice the signed area of the triangle consisting of the points {@code (x, y)} and {@code (x1, y1)} and
	 * {@code (x2, y2)}.
	 */
	public static double cross(double x, double y, double x1, double y1, double x2, double y2) {
		return (x2 - x1) * (y - y1) - (y2 - y1) * (x - x1);
	}

	/**
	 * @param baseString the {@link String} to digest
	 * @return the SHA1 digest of the given {@code baseString} as 40 lowercase hex characters
	 * @throws NoSuchAlgorithmException if the {@code SHA-1} algorithm implementation fails to be found
	 */
	public static String sha1Hex(String baseString) throws NoSuchAlgorithmException {
		MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
		// Fixed UTF-8 keeps the digest independent of the platform charset; every Java platform
		// must provide SHA-1.
		byte[] bytes = baseString.getBytes(StandardCharsets.UTF_8);
		messageDigest.update(bytes, 0, bytes.length);

		return bytesToHex(messageDigest.digest());
	}

	public static double distance(double x1, double y1, double x2, double y2) {
		double deltaX = x2 - x1, deltaY = y2 - y1;

		// Axis-aligned deltas skip sqrt; a delta below 1e-9 on the other axis is dropped.
		if(isZero(deltaX)) return Math.abs(deltaY);
		if(isZero(deltaY)) return Math.abs(deltaX);

		return Math.sqrt((deltaX * deltaX) + (deltaY * deltaY));
	}

	public static double normalizeAngleDiff(double angle1, double angle2) {
		// Signed result in [-π, π]. Example: 0.1 minus (2π - 0.1) first gives about -6.08, then
		// 0.2.
		double delta = (angle1 - angle2) % (2 * Math.PI);

		if(delta < -Math.PI) delta = delta + 2 * Math.PI;

		return delta > Math.PI?delta - 2 * Math.PI:delta;
	}

	/**
	 * @return the distance from the point {@code (targetX, targetY)} to the infinite line through {@code (x1, y1)} and
	 * {@code (x2, y2)}, or to {@code (x1, y1)} if the two points coincide.
	 */
	public static double distanceToSegment(double targetX, double targetY, double x1, double y1, double x2, double y2) {
		double deltaX = x2 - x1, deltaY = y2 - y1;

		if(isZero(deltaX) && isZero(deltaY)) return length(targetX - x1, targetY - y1);

		double position = ((targetX - x1) * deltaX + (targetY - y1) * deltaY) / (squaredLength(deltaX, deltaY));

		return length(targetX - (x1 + deltaX * position), targetY - (y1 + deltaY * position));
	}

	public static double square(double target) {
		return target * target;
	}

	/**
	 * @param left  the first {@code Point}
	 * @param right the second {@code Point}
	 * @return the distance between {@code left} and {@code right}
	 */
	public static double distanceBetween(Point left, Point right) {
		return distance(left.x, left.y, right.x, right.y);
	}

	public static String truncateText(String text, int length, boolean ellipsize) {
		if(text == null) return null;

		// LF and CRLF become spaces before trimming, and the length check counts the result; the
		// ellipsis is added past length, so output can be length + 1 chars.
		text = text.replaceAll("\\r?\\n", " ").trim();

		return text.length() > length?(text.substring(0, length) + (ellipsize?"\u2026":"")):text;
	}

	/**
	 * @param x1 the X coordinate of the first point
	 * @param y1 the Y coordinate of the first point
	 * @param x2 the X coordinate of the second point
	 * @param y2 the Y coordinate of the second point
	 * @return the square of the distance between the two points specified by the inputs.
	 */
	public static double squaredDistance(double x1, double y1, double x2, double y2) {
		return squaredLength(x2 - x1, y2 - y1);
	}

	public static double normalizeAngle(double angle) {
		double result = angle % (2 * Math.PI);

		// avoid negative zero
		return result == 0?0:result < 0?result + 2 * Math.PI:result;
	}

	public static double squaredDistanceToSegment(double targetX, double targetY, double startX, double startY, double endX, double endY) {
		double deltaX = endX - startX, deltaY = endY - startY;

		if(isZero(deltaX) && isZero(deltaY)) return squaredLength(targetX - startX, targetY - startY);

		double tX = targetX - startX, tY = targetY - startY;
		double position = (tX * deltaX + tY * deltaY) / squaredLength(deltaX, deltaY);

		// Beyond either end the nearest point is that end, unlike squaredDistanceToLine.
		if(position < 0) return squaredLength(tX, tY);

		if(position > 1) return squaredLength(targetX - endX, targetY - endY);

		return squaredLength(targetX - (startX + deltaX * position), targetY - (startY + deltaY * position));
	}

	/**
	 * Writes x, y and w of result but never z; the squared distance is the return value instead.
	 */
	public static double closestPointOnSegment(double targetX, double targetY, double startX, double startY, double endX, double endY, Point result) {
		double deltaX = endX - startX, deltaY = endY - startY;

		// Start == end
		if(isZero(deltaX) && isZero(deltaY)) {
			result.x = startX;
			result.y = startY;
			result.w = 0;

			return squaredLength(targetX - startX, targetY - startY);
		}

		double tX = targetX - startX, tY = targetY - startY;
		double position = (tX * deltaX + tY * deltaY) / squaredLength(deltaX, deltaY);

		if(position < 0) {
			result.x = startX;
			result.y = startY;
			result.w = 0;

			return squaredLength(tX, tY);
		}

		if(position > 1) {
			result.x = endX;
			result.y = endY;
			result.w = 1;

			return squaredLength(targetX - endX, targetY - endY);
		}

		double nearX = startX + position * deltaX;
		double nearY = startY + position * deltaY;

		result.x = nearX;
		result.y = nearY;
		result.w = position;

		return squaredLength(targetX - nearX, targetY - nearY);
	}

	/**
	 * @param left  the first {@code Point}
	 * @param right the second {@code Point}
	 * @return the squared distance between {@code left} and {@code right}
	 */
	public static double squaredDistanceBetween(Point left, Point right) {
		return squaredDistance(left.x, left.y, right.x, right.y);
	}

	/**
	 * @return the squared distance from the point {@code (targetX, targetY)} to the line formed by
	 * {@code (startX, startY)} and {@code (endX, endY)}.
	 */
	public static double squaredDistanceToLine(double targetX, double targetY, double startX, double startY, double endX, double endY) {
		double deltaX = endX - startX, deltaY = endY - startY;

		if(isZero(deltaX) && isZero(deltaY)) return squaredLength(targetX - startX, targetY - startY);

		double position = ((targetX - startX) * deltaX + (targetY - startY) * deltaY) / (squaredLength(deltaX, deltaY));

		return squaredLength(targetX - (startX + deltaX * position), targetY - (startY + deltaY * position));
	}

	/**
	 * @return the cosine of the angle made between the vector formed by {@code (x1, y1) -> (targetX, targetY)} and the
	 * vector {@code (x1, y1) -> (x2, y2)}.
	 */
	public static double cosAngle(double targetX, double targetY, double x1, double y1, double x2, double y2) {
		double tx = x2 - x1;
		double ty = y2 - y1;
		double tempx = targetX - x1;
		double tempy = targetY - y1;

		// NaN when either vector has zero length.
		return (tx * tempx + ty * tempy) / length(tx, ty) / length(tempx, tempy);
	}

	// Ramanujan's approximation of the perimeter of an ellipse with the two given semi-axes
	public static double triangleArcArea(double radius, double chordLength) {
		// Example: both semi-axes 1 give π(6 - 4) = 2π, a unit circle's circumference.
		return ((radius + chordLength) * 3 - Math.sqrt((radius * 3 + chordLength) * (radius + chordLength * 3))) * Math.PI;
	}

	public static double circularSegmentArea(double minorLength, double radius, double majorLength) {
		// ratio must lie in [0, 2], else acos or sqrt yields NaN. With minorLength equal to radius
		// this is a circle's segment of height majorLength; majorLength equal to radius gives
		// ratio 1 and half the disc, π r² / 2.
		double ratio = majorLength / radius;
		double complement = 1 - ratio;

		return minorLength * radius * (Math.acos(complement) - complement * Math.sqrt(ratio * (2 - ratio)));
	}

	/**
	 * Provides a reasonable filename stem for {@code projectName} across common filesystems.
	 *
	 * @param projectName the text to use as a basis for the filename
	 * @return a filesystem-safe filename stem string
	 * */
	public static String sanitizeFileName(String projectName) {
		if(projectName == null) projectName = "unnamed";

		// Removing these characters before collapsing whitespace lets "a / b" end as "a b".
		String result = projectName.replaceAll("[\\\\/:*?\"<>|]", "");

		result = result.replaceAll("\\s+", " ").trim();

		if(result.length() > 180) result = result.substring(0, 180);

		// The 180-char cap applies after trimming; a null name becomes "unnamed", and names that
		// end up empty, "." or ".." become "project".
		if(result.isEmpty() || ".".equals(result) || "..".equals(result)) result = "project";

		return result;
	}

	/**
	 * @param value the value to format
	 * @return a string representation of {@code value} rounded to the nearest 0.00001, or an empty {@link String} if
	 * it rounds to zero.
	 */
	public static String formatDouble(double value) {
		return formatDecimal(value, true);
	}

	/**
	 * @param value the value to round and convert to a {@link String}
	 * @param blank {@code true} if zeroes should be converted to empty {@link String} instances
	 * @return a {@link String} containing the {@link String}-parsable representation of {@code value} rounded to the
	 * approximate nearest 0.00001 or an empty {@link String} if {@code value} rounds to zero, depending on {@code blank}
	 */
	public static String formatDecimal(double value, boolean blank) {
		// Math.round returns a long, so any value that rounds to zero comes back as +0.0 and never
		// prints as "-0".
		value = Math.round(value * 100000) / 100000.0;

		if(value == 0 && blank) return "";

		try {
			// Double.toString switches to exponent form below 0.001 and from 10^7 up, e.g. 0.00012
			// prints "1.2E-4"; only a plain ".0" ending is stripped.
			String result = Double.toString(value);

			return result.endsWith(".0")?result.substring(0, result.length() - 2):result;
		}
		catch(Exception ignored) {
			String result = formatFixedDigits(value, blank, 5);

			return result.endsWith(".0")?result.substring(0, result.length() - 2):result;
		}
	}

	/**
	 * factor sets the rounding step, e.g. 100 rounds to two places; output follows the same
	 * Double.toString rules as formatDecimal, including exponent form.
	 */
	public static String formatRounded(double value, boolean blank, double factor) {
		value = Math.round(value * factor) / factor;

		if(value == 0 && blank) return "";

		String result = Double.toString(value);

		return result.endsWith(".0")?result.substring(0, result.length() - 2):result;
	}

	public static String formatInt(int value) {
		return value == 0?"":String.valueOf(value);
	}

	/**
	 * @param numbers the array to join
	 * @param blank {@code true} if zeroes should be converted to empty {@link String} instances
	 * @return a comma-delimited list of numbers rounded to an approximate display value and represented in
	 * decimals, over fractions.
	 */
	public static String joinDoubles(double[] numbers, boolean blank) {
		StringBuilder builder = new StringBuilder();
		boolean first = true;

		for(double number:numbers) {
			if(!first) builder.append(",");

			builder.append(formatDecimal(number, blank));

			first = false;
		}

		return builder.toString();
	}

	/**
	 * Format {@code value} in fixed-point notation rounded to {@code digits} digits after the decimal point.  Trailing
	 * zeros of the fraction are dropped, and no zero is written before the decimal point when the integer part is zero
	 * (e.g. {@code ".33"}, {@code "1"}, {@code "-.2"}).
	 *
	 * @param value the value to format
	 * @param digits the power of 10 to round {@code value} to
	 * @param blank {@code true} if zeroes should be converted to empty {@link String} instances
	 * @return a string representation of {@code value} rounded for {@code digits} base-10 digits after the decimal point
	 */
	public static String formatFixedDigits(double value, boolean blank, int digits) {
		// Works on the scaled value with integer arithmetic, so exponent notation never appears;
		// digits must be 0 to 8 because it indexes powersOfTen. Example: 1.05 with 2 digits scales
		// to 105, giving integer part 1 and fraction 5.
		StringBuilder builder = new StringBuilder();
		int factor = powersOfTen[digits];

		value = Math.round(value * factor);

		// Math.round yields a whole number with no sign on zero, so a value that rounds to zero
		// never reaches this branch and no lone '-' is written.
		if(value < 0) {
			builder.append('-');
			value = -value;
		}

		long fixedPoint = (long) (value);

		// do not bother with negative zero.
		if(fixedPoint == 0) return blank?"":"0";

		long factorLong = factor;
		long integerPart = fixedPoint / factorLong;

		if(integerPart != 0L) builder.append(integerPart);

		long fraction = fixedPoint % factorLong;

		if(fraction != 0L) {
			builder.append('.');

			// pad the fraction with its leading zeros
			for(int i = digits - 1; i > 0; i--) {
				// Leading zeros are counted from the untrimmed fraction, so padding must run
				// before trimming: fraction 5 with 2 digits gets one '0', giving "1.05".
				if(fraction < powersOfTen[i]) builder.append('0');
				else break;
			}

			// trim trailing zeros
			for(int i = 0; i < digits; i++) {
				// Example: 0.5 with 3 digits gives fraction 500, which needs no padding and trims
				// to 5, printed as ".5".
				if(fraction % 10 == 0) fraction /= 10;
				else break;
			}

			builder.append(fraction);
		}

		return builder.toString();
	}

	/**
	 * Format the lower 24 bits of the given int as a hex string, without leading zeroes.
	 *
	 * @param number the 24-bit integer to present as a hex string
	 * @return a {@link String} containing 24-bits represented in hexadecimal
	 */
	public static String formatIntToHex24(int number) {
		// Lowercase and unpadded, so 0x0000FF gives "ff".
		return Integer.toHexString(number & 0x00FFFFFF);
	}

	public static String formatColor(int number) {
		// Other values are masked to 24 bits, so -4 becomes "fffffc" and does not round-trip
		// through fromCode.
		if(number == -1) return "";

		else if(number == -2) return "b";
		else if(number == -3) return "y";

		return formatIntToHex24(number);
	}

	public static ArrowRenderer[] wrapSegments(Shape... shapes) {
		// Returns null, not an empty array, when there are no shapes.
		if(shapes == null || shapes.length == 0) return null;

		ArrowRenderer[] renderers = new ArrowRenderer[shapes.length];

		for(int i = 0; i < shapes.length; i++)
			renderers[i] = new LineArrowRenderer(shapes[i]);

		return renderers;
	}

	/**
	 * A decimal integer, or the default for blank text.
	 */
	public static int parseInt(String string, int defaultValue) {
		return isBlank(string)?defaultValue:Integer.parseInt(string.trim());
	}

	/**
	 * A decimal long, or 0 for blank text.
	 */
	public static long parseLong(String string) {
		return isBlank(string)?0:Long.parseLong(string.trim());
	}

	/**
	 * @return {@code true} iff the three points lie on one line (within the tolerance of {@link #isParallel}).
	 */
	public static boolean isCollinear(double x1, double y1, double x2, double y2, double x3, double y3) {
		return isParallel(x2 - x1, y2 - y1, x3 - x1, y3 - y1);
	}

	/**
	 * @return {@code true} iff the angle (radians) is a quarter or three quarters of a turn, within 0.001.
	 */
	public static boolean isRightAngle(double angle) {
		double quarters = normalizeAngle(angle) / (Math.PI / 2);
		return Math.abs(quarters - 1) < 0.001 * 2 / Math.PI || Math.abs(quarters - 3) < 0.001 * 2 / Math.PI;
	}

	/**
	 * @return {@code true} iff the two points coincide, each coordinate within the 1e-9 of {@link #isZero}.
	 */
	public static boolean isSamePoint(double x1, double y1, double x2, double y2) {
		return isZero(x1 - x2) && isZero(y1 - y2);
	}

	/**
	 * @return {@code true} iff the two points are less than 0.5 apart.
	 */
	public static boolean isNear(double x1, double y1, double x2, double y2) {
		return squaredDistance(x1, y1, x2, y2) < 0.25;
	}

	/**
	 * @return the distance from {@code (x, y)} to the axis-aligned box with the corners {@code (x1, y1)} and
	 * {@code (x2, y2)}; 0 inside it.
	 */
	public static double boxDistance(double x, double y, double x1, double y1, double x2, double y2) {
		double dx = Math.max(Math.max(Math.min(x1, x2) - x, 0), x - Math.max(x1, x2));
		double dy = Math.max(Math.max(Math.min(y1, y2) - y, 0), y - Math.max(y1, y2));

		return length(dx, dy);
	}
}
