/*
 * Builds an indexed triangle mesh from polygon outlines. createMesh appends every polygon's
 * coordinates to one shared vertex list and records where each polygon begins. It passes the flat
 * array and those start indices to Triangulator and wraps the result in IndexedTriangles, which
 * callers read one triangle at a time through TriangleSource.
 */
package app.render.torus;

import app.util.DoubleList;
import app.util.IdSet;
import app.math.Triangulator;
import java.util.List;

public abstract class MeshFactory {

    public static TriangleSource createMesh(DoubleList vertices, List polygons, int dim) {
        int[] idx = new int[polygons.size()];
        for (int i = 0; i < polygons.size(); i++) {
            // This counts vertices, not coordinates: with dim 2 and 6 values already present, the
            // next polygon starts at vertex 3. The caller's list grows by every polygon appended.
            idx[i] = vertices.size() / dim;
            vertices.addAll((DoubleList)polygons.get(i));
        }
        double[] points = vertices.toArray();
        return new IndexedTriangles(points,
                new Triangulator().triangulate(points, idx, dim), dim);
    }

    private static final class IndexedTriangles implements TriangleSource {

        private final double[][] triangleVertices;
        private final double[] coords;
        private final int[] indices;
        private final int dims;

        private IndexedTriangles(double[] coords, IdSet ids, int i) {
            triangleVertices = new double[3][3];
            this.coords = coords;
            indices = ids.toArray();
            dims = i;
        }

        @Override
        public int triangleCount() {
            // Integer division drops any trailing indices that do not make a full triangle.
            return indices.length / 3;
        }

        @Override
        public double[][] getTriangle(int k) {
            // Each call returns the same 3x3 array and overwrites it, so a caller must copy a
            // triangle before asking for the next. With dims 2 the third column is never written
            // and stays 0.
            k *= 3;
            triangleVertices[0][0] = coords[indices[k] * dims];
            triangleVertices[0][1] = coords[indices[k] * dims + 1];
            triangleVertices[1][0] = coords[indices[k + 1] * dims];
            triangleVertices[1][1] = coords[indices[k + 1] * dims + 1];
            triangleVertices[2][0] = coords[indices[k + 2] * dims];
            triangleVertices[2][1] = coords[indices[k + 2] * dims + 1];
            if (dims >= 3) {
                triangleVertices[0][2] = coords[indices[k] * dims + 2];
                triangleVertices[1][2] = coords[indices[k + 1] * dims + 2];
                triangleVertices[2][2] = coords[indices[k + 2] * dims + 2];
            }
            return triangleVertices;
        }
    }

    public static interface TriangleSource {        

        public abstract int triangleCount();
        public abstract double[][] getTriangle(int i);

    }

}
