/*
 * Builds a shaded surface between stacked contours, each a linked list of vertices at one level,
 * created with addContour and filled through addPoint. triangulate stitches each pair of
 * neighbouring contours into triangles, either zipping them vertex by vertex or following the
 * shorter diagonal from the nearest vertex pair. It then averages face normals per vertex and
 * emits each triangle through the inherited per-vertex arrays. Extents are cached and recomputed
 * lazily, and adding any point marks them stale.
 */
package app.render.torus;

import app.math.FloatMath;

import app.math.ContourBase;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SurfaceBuilder extends RenderContext.StripBuilder {

    /**
     * Contours in the order they were added; triangulate joins only neighbours in this list, so
     * this order is the stacking order.
     */
    private final List contours;
    /**
     * A negative sizeX marks the cached extents as stale. sizeZ spans the contour levels, and
     * sizeX and sizeY span vertex x and y.
     */
    private double sizeX,sizeZ,sizeY;
    private boolean smooth, inverted, useStrips;

    SurfaceBuilder(SceneBuilder.MeshPart partA, SceneBuilder.MeshPart partB, Geometry geom) {
        super(partA, partB, 1, geom);
        this.contours = new ArrayList();
        resetBounds();
    }

    private void updateBounds() {
        // The cache is still valid; resetBounds puts -1 here whenever a point is added.
        if (sizeX >= 0) {
            return;
        }
        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        double minZ = Double.MAX_VALUE;
        double maxZ = -Double.MAX_VALUE;
        // Every contour needs at least one point, since first is read without a null check.
        for (Iterator iter = contours.iterator(); iter.hasNext();) {
            Contour con = (Contour)iter.next();
            if (con.level < minZ) minZ = con.level;
            if (con.level > maxZ) maxZ = con.level;
            Vertex start = con.first;
            Vertex point = start;
            do {
                double x = point.x;
                if (x < minX) {
                    minX = x;
                }
                if (x > maxX) {
                    maxX = x;
                }
                double y = point.y;
                if (y < minY) {
                    minY = y;
                }
                if (y > maxY) {
                    maxY = y;
                }
                // Stops at null for an open contour, or on returning to start for one closed by
                // closeRing.
                point = point.next;
            } while (point != null && point != start);
        }
        sizeX = maxX - minX;
        // A single contour has zero thickness. With no contours at all, the x and y extents come
        // out negative.
        sizeZ = contours.size() > 1
                ? maxZ - minZ
                : 0;
        sizeY = maxY - minY;
    }

    private static double pointDistance(Vertex v1, Vertex v2) {
        // -1 stands for a missing neighbour. Real squared distances are never negative, so callers
        // test for d < 0.
        if (v1 == null || v2 == null) return -1;
        return v1.squaredDistance(v2);
    }

    private void resetBounds() {
        sizeY = sizeZ = sizeX = -1;
    }

    public void setSmooth(boolean isSmooth) {
        smooth = isSmooth;
    }
    
    @Override
    public double getExtentY() {
        updateBounds();
        return sizeY;
    }

    @Override
    public double getThickness() {
        updateBounds();
        return sizeZ;
    }

    @Override
    public double getExtentX() {
        updateBounds();
        return sizeX;
    }

    @Override
    public void reset() {
        super.reset();
        contours.clear();
        // Set to 0 rather than -1, so extents read 0 until the next addPoint marks them stale.
        sizeX = sizeY = sizeZ = 0;
        smooth = inverted = useStrips = false;
    }


    public void triangulate(MatrixStack matrices) {
        updateBounds();
        float[] matrix = matrices.getMatrix();
        boolean mirror = matrices.isMirrored();
        float sx = (float)sizeX / 2;
        float sz = (float)sizeZ / 2;
        float sy = (float)sizeY / 2;
        // A flat, single-contour or empty surface produces no triangles.
        if (sx <= 0 || sz <= 0 || sy <= 0) {
            return;
        }
        List triangles = new ArrayList();
        // con1 also becomes each triangle's ring, which computeNormals uses to tell faces of this
        // contour pair from those of neighbouring pairs.
        for (int con1 = 0, cons = contours.size(); con1 < (cons - 1); con1++) {
            if (useStrips) {
                // Walk both contours in parallel, zipping them into a strip
                Vertex p1a = ((Contour)contours.get(con1)).first;
                Vertex p2a = ((Contour)contours.get(con1 + 1)).first;
                // A contour whose first vertex has no successor is a single apex point, and the
                // other contour is fanned around it.
                boolean end1 = p1a.next == null;
                boolean end2 = p2a.next == null;
                Vertex p1b = p1a;
                Vertex p2b = p2a;
                do {
                    Vertex p1c = p1b.next;
                    Vertex p2c = p2b.next;
                    if (end1) {
                        // Fans from the apex p1b across each edge of contour 2 and ends once the
                        // walk wraps back to its first vertex.
                        triangles.add(new Triangle(
                                p1b, p2b, p2c,
                                matrix, con1, false,
                                context));
                        if (p2c == p2a) break;
                    } else if (end2) {
                        triangles.add(new Triangle(
                                p1b, p2b, p1c,
                                matrix, con1, true,
                                context));
                        if (p1c == p1a) break;
                        p1b = p1c;
                        // Keeps p2b on the apex when the second contour is a single point, since
                        // the step after the branches copies p2c into p2b.
                        p2c = p2b;
                    } else {
                        // Each quad between the contours becomes two triangles split from p1c to
                        // p2b. The third flag is true when the third vertex lies on the first
                        // contour, so the group comes from the contour that supplies two vertices.
                        triangles.add(new Triangle(
                                p1b, p2b, p1c,
                                matrix, con1, true,
                                context));
                        triangles.add(new Triangle(
                                p1c, p2b, p2c,
                                matrix, con1, false,
                                context));
                        // Stops when contour 1 wraps around, or when either contour has no vertex
                        // after the one just used.
                        if (p1a == p1c || p1c.next == null || p2c.next == null) break;
                        p1b = p1c;
                    }
                    p2b = p2c;
                } while (true);
                continue;
            }
            // Start at the nearest vertex pair and always take the shorter diagonal
            Contour cont1 = (Contour)contours.get(con1);
            Contour cont2 = (Contour)contours.get(con1 + 1);
            // Clearing is needed because Triangle marks its third vertex visited, and those flags
            // persist from earlier calls.
            Vertex p1 = cont1.clearVisited().first;
            // Nearest in x and y only. This pairing fixes where the walk begins on both contours.
            Vertex p2 = cont2.clearVisited().nearestVertex(p1.x, p1.y);
            boolean pr1 = p1.index < p1.prevLevel();
            boolean nx1 = p1.index < p1.nextLevel();
            boolean pr2 = p2.index < p2.prevLevel();
            boolean nx2 = p2.index < p2.nextLevel();
            if (pr1 && nx2 && !nx1 && !pr2) {
                p1 = p1.prevUnvisited();
                p2 = p2.nextUnvisited();
            }
            if (nx1 && pr2 && !pr1 && !nx2) {
                p1 = p1.nextUnvisited();
                p2 = p2.prevUnvisited();
            }
            do {
                // nextUnvisited yields null at an open end or once the next vertex has been used,
                // so on a closed ring the walk ends after it comes back round to its start.
                Vertex p1n = p1.nextUnvisited();
                Vertex p2n = p2.nextUnvisited();
                if (p1n == null && p2n == null) {
                    break;
                } else {
                    double d1 = pointDistance(p1, p2n);
                    double d2 = pointDistance(p2, p1n);
                    // Advances along whichever contour gives the shorter new edge, and a tie
                    // advances contour 2. Example: with p1 at (0,0), p2 at (0,1), p1n at (1,0) and
                    // p2n at (2,1), d1 = 5 and d2 = 2, so contour 1 advances. Once one contour is
                    // exhausted, the other always advances.
                    if (d2 < 0 || d1 >= 0 && d1 <= d2) {
                        triangles.add(new Triangle(
                                p1, p2, p2n,
                                matrix, con1, false,
                                context));
                        p2 = p2n;
                        continue;
                    }
                    if (d1 < 0 || d2 >= 0 && d2 < d1) {
                        triangles.add(new Triangle(
                                p1, p2, p1n,
                                matrix, con1, true,
                                context));
                        p1 = p1n;
                        continue;
                    }
                    continue;                }
            } while (true);
        }

        // The fill colour is set once, before any triangle is emitted.
        setFillColor(indices[cursor][0]);
        // When inverted is set, every vertex normal is negated.
        float sign = inverted
                ? -1
                : 1;
        for (Iterator ite = triangles.iterator(); ite.hasNext();) {
            Triangle tri = (Triangle)ite.next();
            // Runs only after every triangle exists, since it averages all the faces that share
            // each vertex.
            tri.computeNormals();
            for (int i = 0; i < 3; i++) {
                Vertex vi = tri.vertices[i];
                // positions, normals and colors carry x, level and y of vertex i; tangents,
                // bitangents and extras carry its normal's three components.
                positions[cursor][i] = (float)vi.x;
                normals[cursor][i] = (float)vi.level;
                colors[cursor][i] = (float)vi.y;
                tangents[cursor][i] = tri.normalsX[i] * sign;
                bitangents[cursor][i] = tri.normalsY[i] * sign;
                extras[cursor][i] = tri.normalsZ[i] * sign;
            }

            emitShaded(matrix, mirror, mirror, smooth);
        }

    }

    /**
     * The new contour goes after the existing ones, so it is stitched to the contour added before
     * it.
     */
    public Contour addContour(double level, int group, int ring) {
        Contour con = new Contour(this, level, group, ring);
        contours.add(con);
        return con;
    }

    public void setInverted(boolean inv) {
        inverted = inv;
    }

    public void setUseStrips(boolean val) {
        useStrips = val;
    }

    /**
     * One polyline of vertices at a fixed level. It stays open until closeRing links last back to
     * first, and the walks here handle both forms.
     */
    public static class Contour extends ContourBase {

        private final double level;
        private final SurfaceBuilder owner;
        private Vertex first;
        private Vertex last;
        private int group;
        private int ring;

        Contour(SurfaceBuilder owner, double level, int group, int ring) {
            super();
            this.owner = owner;
            this.level = level;
            this.group = group;
            this.ring = ring;
        }

        private Vertex nearestVertex(double x, double y) {
            Vertex vtx;
            Vertex start;
            double dist = Double.MAX_VALUE;
            double cdist;
            start = first;
            vtx = start;
            Vertex sel = null;
            do {
                double dx = vtx.x - x;
                double dy = vtx.y - y;
                // The strict comparison keeps the earliest vertex on ties.
                if ((cdist = dx * dx + dy * dy) < dist) {
                    dist = cdist;
                    sel = vtx;
                }
                vtx = vtx.next;
            } while (vtx != null && vtx != start);
            return sel;
        }

        private Contour clearVisited() {
            Vertex start = first;
            Vertex p = start;
            do {
                p.visited = false;
                p = p.next;
            } while (p != null && p != start);
            return this;
        }

        @Override
        protected double getLastX() {
            return last.x;
        }

        @Override
        protected double getLastY() {
            return last.y;
        }

        @Override
        protected void addPoint(double x, double y) {
            // Each vertex copies the contour's current group and ring, so advanceRingIndex and
            // advanceSideIndex affect only points added after them. Level is passed as the middle
            // coordinate.
            Vertex vertex = new Vertex(x, level, y, group, ring, last);
            if (first == null) {
                first = last = vertex;
            } else {
                last.next = vertex;
                last = vertex;
            }
            owner.resetBounds();
        }

        public void advanceRingIndex() {
            ring++;
        }

        public void advanceSideIndex() {
            group++;
        }

        public void closeRing() {
            // Needs at least one point. Afterwards, walks stop on returning to first instead of at
            // null.
            last.next = first;
            first.prev = last;
        }
    }

    /**
     * A contour point. triangles lists every Triangle that uses it, and visited is set when it
     * becomes some triangle's third vertex.
     */
    private static final class Vertex {

        private final double x;
        private final double level;
        private final double y;
        private final List triangles;
        final private int group, ring;
        private Vertex next, prev;
        private boolean visited;
        private int index;

        private Vertex(double x, double level, double y, int group, int ring,
                Vertex prev) {
            this.triangles = new ArrayList();
            this.x = x;
            this.level = level;
            this.y = y;
            this.group = group;
            this.ring = ring;
            this.prev = prev;
        }

        /**
         * Ignores level and compares only the x and y projection.
         */
        private double squaredDistance(Vertex a) {
            double dx = x - a.x;
            double dy = y - a.y;
            return dx * dx + dy * dy;
        }

        private Vertex nextUnvisited() {
            return next == null || next.visited ? null : next;
        }

        private double nextLevel() {
            return next == null || next.visited ? -1 : next.index;
        }

        private Vertex prevUnvisited() {
            return prev == null || prev.visited ? null : prev;
        }

        private double prevLevel() {
            return prev == null || prev.visited ? -1 : prev.index;
        }



    }

    /**
     * A face that registers itself with each of its vertices so computeNormals can find
     * neighbouring faces. ring holds the contour pair index, and group is taken from v1 or v2.
     */
    private static class Triangle {

        /**
         * Scratch sums shared by every Triangle and cleared at the start of each computeNormals
         * call.
         */
        private static final float[] sX = new float[3];
        private static final float[] sY = new float[3];
        private static final float[] sZ = new float[3];
        private final float[] normal;
        private final float[] normalsX;
        private final float[] normalsY;
        private final float[] normalsZ;
        private final Vertex[] vertices;
        private final int ring;
        private final int group;

        private Triangle(Vertex v1, Vertex v2, Vertex v3, float[] matrix,
                int con, boolean third,
                Geometry a) {
            normal = new float[3];
            normalsX = new float[3];
            normalsY = new float[3];
            normalsZ = new float[3];
            vertices = new Vertex[3];
            vertices[0] = v1;
            vertices[1] = v2;
            vertices[2] = v3;
            ring = con;
            // Face normal from x, level and y of the three vertices under the stack matrix.
            System.arraycopy(FloatMath.faceNormal(
                    (float)v1.x, (float)v1.level, (float)v1.y,
                    (float)v2.x, (float)v2.level, (float)v2.y,
                    (float)v3.x, (float)v3.level, (float)v3.y, matrix), 0, normal, 0, normal.length);
            // Marks v3 as used so the diagonal walk in triangulate does not step onto it again.
            v3.visited = true;
            for (int i = 0, len = vertices.length; i < len; i++) {
                vertices[i].triangles.add(this);
            }
            group = third
                    ? v1.group
                    : v2.group;
        }

        // Averages the face normals around each vertex; faces from other rings count half
        private void computeNormals() {
            Arrays.fill(normalsX, 0);
            Arrays.fill(normalsY, 0);
            Arrays.fill(normalsZ, 0);
            Arrays.fill(sX, 0);
            Arrays.fill(sY, 0);
            Arrays.fill(sZ, 0);
            int i = 0;
            do {
                if (i >= vertices.length) {
                    return;
                }
                // n is at least 1, since this triangle is registered with each of its vertices and
                // matches its own group and ring, so the division below never divides by zero.
                int n = 0;
                int m = 0;
                for (Iterator ite = vertices[i].triangles.iterator(); ite.hasNext();) {
                    Triangle tri = (Triangle)ite.next();
                    // Faces of another group are left out entirely, so normals do not blend across
                    // group boundaries.
                    if (tri.group != group) {
                        continue;
                    }
                    if (tri.ring == ring) {
                        normalsX[i] += tri.normal[0];
                        normalsY[i] += tri.normal[1];
                        normalsZ[i] += tri.normal[2];
                        n++;
                    } else {
                        sX[i] += tri.normal[0];
                        sY[i] += tri.normal[1];
                        sZ[i] += tri.normal[2];
                        m++;
                    }
                }

                normalsX[i] /= (float)n;
                normalsY[i] /= (float)n;
                normalsZ[i] /= (float)n;
                if (m > 0) {
                    // Example: an own-ring average of (0,0,1) and an other-ring average of (1,0,0)
                    // give (0.5,0,0.5), which normalizes below to about (0.707,0,0.707).
                    normalsX[i] = normalsX[i] / 2 + sX[i] / (float)m / 2;
                    normalsY[i] = normalsY[i] / 2 + sY[i] / (float)m / 2;
                    normalsZ[i] = normalsZ[i] / 2 + sZ[i] / (float)m / 2;
                }
                double magnitude = Math.sqrt(
                        normalsX[i] * normalsX[i]
                        + normalsY[i] * normalsY[i]
                        + normalsZ[i] * normalsZ[i]);
                if (magnitude != 1) {
                    normalsX[i] = (float)(normalsX[i] / magnitude);
                    normalsY[i] = (float)(normalsY[i] / magnitude);
                    normalsZ[i] = (float)(normalsZ[i] / magnitude);
                }
                i++;
            } while (true);
        }
    }
}
