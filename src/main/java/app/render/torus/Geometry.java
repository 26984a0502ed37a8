package app.render.torus;

import android.opengl.Matrix;

import app.math.FloatMath;
import app.util.DoubleList2;

/**
 * Vertex output shared by the strip builders of one RenderContext, and the matrix helpers of the
 * scene builder. Positions are in centimetres; world y is up and plan y runs along world z.
 * Matrices are 4x4 column-major, as android.opengl.Matrix uses them. Static helpers for single
 * points and normals are in FloatMath.
 */
public class Geometry {

    /**
     * Transforms (x, y, z) as a point by m and appends it to the part's positions.
     */
    public void emitVertex(double x, double y, double z, SceneBuilder.MeshPart part, float[] m) {
        part.extendBounds(FloatMath.transform(m, x, y, z, true));
    }

    /**
     * Emits a vertex with its own normal. The normal (nx, ny, nz) is already in world space: it
     * is only scaled to unit length. On an IndexedMesh addVertex opens a normal run, so the normal
     * covers this vertex.
     */
    public void emitShadedVertex(double x, double y, double z, double nx, double ny, double nz,
            SceneBuilder.MeshPart part, float[] m) {
        float[] n = normalize(nx, ny, nz);
        part.addVertex(n[0], n[1], n[2]);
        emitVertex(x, y, z, part, m);
    }

    /**
     * Emits a vertex whose normal is given in the local space of m: the normal is turned by m
     * (without the translation) and scaled to unit length, so a factor of -1 on it flips it.
     */
    public void emitScaledVertex(double x, double y, double z, double nx, double ny, double nz,
            SceneBuilder.MeshPart part, float[] m) {
        float[] d = FloatMath.transform(m, nx, ny, nz, false);
        float[] n = normalize(d[0], d[1], d[2]);
        part.addVertex(n[0], n[1], n[2]);
        emitVertex(x, y, z, part, m);
    }

    /**
     * The unit normal of a flat region drawn in the xy plane of m: the local +z axis turned by m.
     * For the floor transform (a quarter turn about x) this is (0, -1, 0).
     */
    public float[] applyTo(float[] m) {
        return normalize(m[8], m[9], m[10]);
    }

    /**
     * Transforms (x, y, z) as a point by m. With normalize set, (x, y, z) is first scaled to unit
     * length, so that the result less the matrix translation is a unit direction.
     */
    public float[] transformPoint(float[] m, double x, double y, double z, boolean normalize) {
        if (normalize) {
            double len = Math.sqrt(x * x + y * y + z * z);
            if (len > 0) {
                x /= len;
                y /= len;
                z /= len;
            }
        }
        return FloatMath.transform(m, x, y, z, true);
    }

    private static float[] normalize(double x, double y, double z) {
        double len = Math.sqrt(x * x + y * y + z * z);
        if (len == 0 || len == 1) {
            return new float[] {(float) x, (float) y, (float) z};
        }
        return new float[] {(float) (x / len), (float) (y / len), (float) (z / len)};
    }

    /**
     * Fills m with the frame of a wall segment from plan point (x1, y1) to (x2, y2) at the given
     * height: local x runs along the segment, local y up and local z is x cross y (the left side
     * of the segment seen from above with plan y down). Local (0, 0, 0) is (x1, height, y1).
     *
     * @return m
     */
    public static float[] buildTransform(double x1, double y1, double x2, double y2, float[] m, double height) {
        Matrix.setIdentityM(m, 0);
        Matrix.translateM(m, 0, (float) x1, (float) height, (float) y1);
        double angle = Math.atan2(y2 - y1, x2 - x1);
        Matrix.rotateM(m, 0, (float) -Math.toDegrees(angle), 0, 1, 0);
        return m;
    }

    /**
     * Fills m with a frame whose origin is the start point and whose x axis runs towards the end
     * point, and returns the segment length. The y axis is the world y axis made perpendicular to
     * the segment (world x for a vertical segment).
     */
    public static float segmentMatrix(float sx, float sy, float sz, float ex, float ey, float ez, float[] m) {
        double dx = ex - sx, dy = ey - sy, dz = ez - sz;
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        Matrix.setIdentityM(m, 0);
        m[12] = sx;
        m[13] = sy;
        m[14] = sz;
        if (length == 0) {
            return 0;
        }
        dx /= length;
        dy /= length;
        dz /= length;
        // up = (0, 1, 0) less its part along the segment, or (1, 0, 0) for a vertical segment
        double ux = 0, uy = 1, uz = 0;
        if (Math.abs(dy) > 0.99) {
            ux = 1;
            uy = 0;
        }
        double dot = ux * dx + uy * dy + uz * dz;
        ux -= dot * dx;
        uy -= dot * dy;
        uz -= dot * dz;
        double ul = Math.sqrt(ux * ux + uy * uy + uz * uz);
        ux /= ul;
        uy /= ul;
        uz /= ul;
        m[0] = (float) dx;
        m[1] = (float) dy;
        m[2] = (float) dz;
        m[4] = (float) ux;
        m[5] = (float) uy;
        m[6] = (float) uz;
        m[8] = (float) (dy * uz - dz * uy);
        m[9] = (float) (dz * ux - dx * uz);
        m[10] = (float) (dx * uy - dy * ux);
        return (float) length;
    }

    /**
     * Intersects the ray from p0 through p1 with the triangle stored at positions[offset ..
     * offset + 8] (Moller-Trumbore). Hits behind p0 do not count. With planeOnly set the edges are
     * not tested, so any point of the triangle's plane ahead of p0 is a hit (a drag keeps
     * drawing past the edge of a flat surface).
     *
     * @return 1 with the hit point in out[0..2], 0 for a miss, -1 when the ray runs parallel to
     *         the triangle or the triangle is degenerate
     */
    public static int intersectTriangle(float[] p0, float[] p1, DoubleList2 positions, int offset,
            float[] out, boolean planeOnly) {
        if (offset + 8 >= positions.size()) {
            return 0;
        }
        double ax = positions.get(offset), ay = positions.get(offset + 1), az = positions.get(offset + 2);
        double e1x = positions.get(offset + 3) - ax, e1y = positions.get(offset + 4) - ay, e1z = positions.get(offset + 5) - az;
        double e2x = positions.get(offset + 6) - ax, e2y = positions.get(offset + 7) - ay, e2z = positions.get(offset + 8) - az;
        double dx = p1[0] - p0[0], dy = p1[1] - p0[1], dz = p1[2] - p0[2];
        // p = d x e2
        double px = dy * e2z - dz * e2y;
        double py = dz * e2x - dx * e2z;
        double pz = dx * e2y - dy * e2x;
        double det = e1x * px + e1y * py + e1z * pz;
        if (Math.abs(det) < 1e-12) {
            return -1;
        }
        double inv = 1 / det;
        double tx = p0[0] - ax, ty = p0[1] - ay, tz = p0[2] - az;
        double u = (tx * px + ty * py + tz * pz) * inv;
        // q = t x e1
        double qx = ty * e1z - tz * e1y;
        double qy = tz * e1x - tx * e1z;
        double qz = tx * e1y - ty * e1x;
        double v = (dx * qx + dy * qy + dz * qz) * inv;
        if (!planeOnly && (u < 0 || v < 0 || u + v > 1)) {
            return 0;
        }
        double t = (e2x * qx + e2y * qy + e2z * qz) * inv;
        if (t < 0) {
            return 0;
        }
        out[0] = (float) (p0[0] + t * dx);
        out[1] = (float) (p0[1] + t * dy);
        out[2] = (float) (p0[2] + t * dz);
        return 1;
    }
}
