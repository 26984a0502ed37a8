/*
 * Scales double coordinates into rounded long points and back, and wraps a polygon clipper for
 * difference, intersection, union and offsetting, with non-zero fill on both sides in every
 * clipping call. Helpers that take a Clipper or Offsetter only run the operation, so the caller
 * must load paths into it first; the helpers that take path lists build a fresh ClipperImpl(0) per
 * call. Points can carry an index and flags packed into Z. Results come back as flat PathLists or
 * Mesh trees, and a PathList can be emitted to an OutlinePath or flattened into a vertex list.
 */
package app.math;

import java.util.List;

import app.collision.Point;
import app.geometry.Clipper;
import app.geometry.ClipperImpl;
import app.geometry.Contour;
import app.geometry.Mesh;
import app.geometry.Offsetter;
import app.geometry.PathList;
import app.geometry.PathPoint;
import annotation.BoundingBox;
import app.export.dxf.OutlinePath;
import app.util.DoubleList;

/**
 * Converts between double coordinates and the clipper's fixed-point values (scaled by 10000).
 */
public abstract class ClipperUtils {

    /**
     * Grows the bounds to cover each contour point after scaling it back to doubles; an empty
     * contour makes no include calls.
     */
    public static void forEachPoint(Contour contour, BoundingBox bounds) {

        for (PathPoint.Point p : (Iterable<PathPoint.Point>) contour) {

            double x = ClipperUtils.fromFixed(p.getX() );
            double y = ClipperUtils.fromFixed(p.getY() );

            bounds.include(x, y);
        }
    }

    // Adds the contour to the clipper; contours that are too small or rejected go to the list instead.
    public static boolean collectSimplePath(Clipper clipper, Contour contour, Clipper.ClipRole role, List skipped) {

        // The flag ends true only when the contour was not added, so the method returns true for
        // an added contour and false for a skipped one.
        boolean isSimple = false;

        // Contours of two or fewer points are never offered to the clipper and always land in the
        // skipped list.
        if (contour.size() > 2) {

            if (clipper.addPath(contour, role, true)) {

                return !isSimple;
            }
        }

        // Reached when the contour was too short or addPath returned false; the contour then goes
        // to skipped and the method returns false.
        isSimple = true;

        if (isSimple) {
            skipped.add(contour);
        }
        return !isSimple;
    }

    /**
     * Returns true when at least one contour went into the clipper, and false for an empty list or
     * when every contour was skipped.
     */
    public static boolean collectPaths(Clipper clipper, PathList paths, Clipper.ClipRole role, List skipped) {

        boolean isSimple = false;

        for (Contour cont: (Iterable<Contour>) paths) {

            // The non-short-circuit |= keeps calling collectSimplePath after the first success, so
            // every contour is either added or recorded in skipped.
            isSimple |= collectSimplePath(clipper, cont, role, skipped);
        }

        return isSimple;
    }

    /**
     * Each point is sent as its own moveTo in double units; emitPath calls this for every point of
     * a contour.
     */
    static void emitPoint(OutlinePath path, PathPoint.Point p) {

        double x = ClipperUtils.fromFixed(p.getX());
        double y = ClipperUtils.fromFixed(p.getY());

        path.moveTo(x, y);
    }

    /**
     * Divides by 10000 twice, for values in squared fixed units: 250000000 gives 25000 and then
     * 2.5.
     */
    public static double fromFixedSquared(double value) {

        double fixedunit = ClipperUtils.fromFixed(value);

        return fixedunit / 10000;
    }

    /**
     * The offsetter must already hold its paths; delta is in double units, so 0.5 becomes an
     * offset of 5000 fixed units.
     */
    public static  PathList offsetPolygon(Offsetter offsetter, double delta) {

        double offset = delta * 10000;

        PathList result = new PathList();

        offsetter.execute(result, offset);

        return result;
    }

    public static  PathList offsetOutline(PathList paths, double delta) {

        // Passed to Offsetter unscaled, unlike delta.
        double arcTolerance = 0.25;

        double offset = delta * 10000;

        PathList so = new PathList();

        Offsetter offs = new Offsetter(2, arcTolerance);

        // All paths are offset as closed polygons with miter joins.
        offs.addPaths(paths, Clipper.JoinType.MITER, Clipper.EndType.CLOSED_POLYGON);

        offs.execute(so, offset);

        return so;
    }

    /**
     * Runs on whatever subject and clip paths the caller already added; the clipper is not cleared
     * afterwards.
     */
    public static  PathList executeDifference(Clipper clipper) {

        PathList result = new PathList();
        clipper.execute(Clipper.ClipOp.DIFFERENCE, result, Clipper.FillRule.NON_ZERO, Clipper.FillRule.NON_ZERO);

        return result;
    }

    /**
     * Subtracts clip from a single closed subject contour and returns the result as a Mesh tree
     * rather than a flat list.
     */
    public static  Mesh differenceTree(Contour subject, PathList clip) {

        Clipper clipper = new ClipperImpl(0);

        clipper.addPath(subject, Clipper.ClipRole.SUBJECT, true);

       clipper.addPaths(clip, Clipper.ClipRole.CLIP, true);

        Mesh tree = new Mesh();

        clipper.executeTree(
                Clipper.ClipOp.DIFFERENCE,

                tree,

                Clipper.FillRule.NON_ZERO,

                Clipper.FillRule.NON_ZERO
        );

        return tree;
    }

    public static  Mesh differenceTreeNullable(PathList subject, PathList clip) {

        Clipper clipper = new ClipperImpl(0);

        clipper.addPaths(subject, Clipper.ClipRole.SUBJECT, true);

        // A null clip is replaced by an empty list, so the difference still runs with nothing to
        // subtract.
        clipper.addPaths(
                clip == null ? new PathList() : clip,

                Clipper.ClipRole.CLIP,

                true
        );

        Mesh tree = new Mesh();

        clipper.executeTree(
                Clipper.ClipOp.DIFFERENCE,

                tree,

                Clipper.FillRule.NON_ZERO,

                Clipper.FillRule.NON_ZERO
        );

        return tree;
    }


    /**
     * Skips the clipper and returns the subject list itself, not a copy, when clip is null or
     * empty or subject is empty; only otherwise is a new list returned.
     */
    public static  PathList differencePaths(PathList subject, PathList clip) {

        if ( ( clip != null) && (! clip.isEmpty() ) &&  ( ! subject.isEmpty() ) ) {

            Clipper clipper = new ClipperImpl(0);

            clipper.addPaths(subject, Clipper.ClipRole.SUBJECT, true);

            clipper.addPaths(clip, Clipper.ClipRole.CLIP, true);

            // subject is rebound to a fresh list that receives the result, so the output never
            // goes into the caller's list.
            subject = new PathList();

            clipper.execute(
                    Clipper.ClipOp.DIFFERENCE,

                    subject,

                    Clipper.FillRule.NON_ZERO,

                    Clipper.FillRule.NON_ZERO

            );
        }

        return subject;
    }

    // The index is stored doubled, as an unsigned 32-bit value, in the point's Z.
    public static  PathPoint.Point newPointWithIndex(double x, double y, int index) {

        // Coordinates round after scaling, so x 1.23456 becomes 12346; index 3 gives Z 6, and
        // index −1 gives −2, masked to 4294967294.
        return new PathPoint.Point(
                Math.round(x * 10000),

                Math.round(y * 10000),

                index * 2 & 0xffffffffL
        );
    }

    /**
     * Returns null when subject or clip is empty, or when removing excluded leaves nothing;
     * otherwise intersects what is left of subject with clip. One clipper serves both passes.
     */
    public static  Mesh intersectionTree(PathList subject, PathList excluded, PathList clip) {

        Clipper clipper;

        if ( !subject.isEmpty() && !clip.isEmpty() ) {

            clipper = new ClipperImpl(0);

            if ( (excluded != null) && (!excluded.isEmpty()) ) {

                PathList remaining = new PathList();

                clipper.addPaths(subject, Clipper.ClipRole.SUBJECT, true);

                clipper.addPaths(excluded, Clipper.ClipRole.CLIP, true);

                clipper.execute(
                        Clipper.ClipOp.DIFFERENCE,

                        remaining,

                        Clipper.FillRule.NON_ZERO,

                        Clipper.FillRule.NON_ZERO
                );

                // Drops the subject and excluded paths of the first pass so they don't join the
                // intersection below.
                clipper.clear();

                subject = remaining;
            }

            // Only the excluded branch can empty subject here, since an empty subject was rejected
            // above.
            if ( subject.isEmpty() ) {
                return null;
            }

            clipper.addPaths(subject, Clipper.ClipRole.SUBJECT, true);

            clipper.addPaths(clip, Clipper.ClipRole.CLIP, true);

            Mesh tree = new Mesh();

            clipper.executeTree(
                    Clipper.ClipOp.INTERSECTION,

                    tree,

                    Clipper.FillRule.NON_ZERO,

                    Clipper.FillRule.NON_ZERO
            );

            return tree;
        }

        return null;
    }

    /**
     * out needs at least two slots; Z is filled, with the same 10000 scaling, only when out has a
     * third. A Z holding a packed index is divided too, so 6 becomes 0.0006.
     */
    public static  void toDoubles(PathPoint.Point point, double[] out) {

        double x = ClipperUtils.fromFixed(point.getX() );

        out[0] = x;

        double y = ClipperUtils.fromFixed(point.getY() );

        out[1] = y;

        if ( out.length >= 3 ) {

            double z = ClipperUtils.fromFixed(point.getZ() );

            out[2] = z;
        }
    }

    public static boolean isOutOfRange(PathPoint.Point point) {

        boolean isOutOfRange = false;

        // Only the inner test against 4611686018427387903 decides the result; the outer test
        // against 1073741823 just skips it for small coordinates, so x = 2000000000 clears the
        // first limit yet still returns false.
        if ( (point.getX() > 1073741823) || (point.getY() > 1073741823) || (-point.getX() > 1073741823) || (-point.getY() > 1073741823)) {

            isOutOfRange =   ( (point.getX() > 4611686018427387903L ) || (point.getY() > 4611686018427387903L ) ||

                    (-point.getX() > 4611686018427387903L) || (-point.getY() > 4611686018427387903L)  );
        }

        return  isOutOfRange;
    }

    public static double fromFixed(double value) {

        return value / 10000;
    }

    /**
     * Rounding happens after scaling, so 0.00004 becomes 0 and −0.00006 becomes −1; positions
     * closer together than 0.0001 can merge.
     */
    public static  PathPoint.Point toPoint(double x, double y) {

        return new PathPoint.Point(
                Math.round(x * 10000),

                Math.round(y * 10000)
        );
    }

    /**
     * Same scaling and rounding as toPoint, reading the vector's x and y fields.
     */
    public static  PathPoint.Point toPointFromVector(Point vector) {

        double x = vector.x;

        double y = vector.y;

        return new PathPoint.Point(
                Math.round(x * 10000),

                Math.round(y * 10000)
        );
    }

    /**
     * Flattens points into x, y, x, y in double units, sized for exactly two values per point; any
     * element that is not a PathPoint.Point throws ClassCastException.
     */
    public static DoubleList toVertexList(List points)
    {

        DoubleList vertices = new DoubleList(points.size() * 2);

        for (Object ob : points) {

            PathPoint.Point p = (PathPoint.Point) ob;

            double fx = ClipperUtils.fromFixed(p.getX());

            vertices.add(fx);

            double fy = ClipperUtils.fromFixed(p.getY());

            vertices.add(fy);
        }

        return vertices;
    }

    public static void removeOutOfRange(Contour contour) {

        int i = 0;

        // i advances only when the point is kept, because remove shifts later points down into
        // slot i; size is re-read on each pass.
        while (i < contour.size())
        {

            PathPoint.Point test = (PathPoint.Point) contour.get(i);

            if ( ClipperUtils.isOutOfRange(test) ) {
                contour.remove(i);
            }
            else {
                ++i;
            }
        }
    }

    /**
     * Closes the path after the contour's points even when the contour is empty.
     */
    public static void emitPath(OutlinePath path, Contour contour) {

        for (PathPoint.Point p : (Iterable<PathPoint.Point>) contour) {
            ClipperUtils.emitPoint(path, p);
        }

        path.close();
    }

    public static void emitPaths(OutlinePath path, PathList paths) {

        // Clears earlier content first, so the path ends up holding only these contours, each
        // closed on its own.
        path.reset();

        for(Object ob : paths)
        {
            Contour contour = (Contour) ob;
            ClipperUtils.emitPath(path, contour);
        }
    }

    // Encodes index and flags into the point's Z as an unsigned 32-bit value.
    public static  PathPoint.Point newPointWithFlags(double x, double y, int index, int flags) {

        // With index 3: flags 1 gives 7, flags 2 gives −6 (Z 4294967290), flags 3 gives −7 (Z
        // 4294967289); flags 0 and any other value leave 6.
        int mux = 2 * index;
        if (flags == 1) {
            mux += 1;
        }
        else if (flags == 2) {
            mux = -mux;
        }
        else if (flags == 3) {
            mux = -mux - 1;
        }

        return new PathPoint.Point(
                Math.round(x * 10000),

                Math.round(y * 10000),

                mux & 0xffffffffL
        );
    }

    /**
     * Same scaling as fromFixed but from a long, dividing by 10000.0 so the result keeps its
     * fraction.
     */
    public static double fromLong(long value) {

        return value / 10000.0;
    }

    /**
     * Inverse of fromLong with rounding: 1.23456 becomes 12346.
     */
    public static long toLong(double value) {

        return Math.round(value * 10000);
    }

    /**
     * Unions whatever the caller loaded into the clipper; nothing is added or cleared here.
     */
    public static  PathList unionPaths(Clipper clipper) {

        PathList result = new PathList();

        clipper.execute(Clipper.ClipOp.UNION, result, Clipper.FillRule.NON_ZERO, Clipper.FillRule.NON_ZERO);

        return result;
    }
}
