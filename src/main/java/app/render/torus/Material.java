package app.render.torus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * A mesh model of a furniture part (a chair seat, a tap, a radiator end...), drawn by
 * MirroredMesh at any size. Vertices lie in the box -1..1 on each axis and are scaled by half the
 * drawn size; width, height and depth are the model's own extents, so their ratios give its
 * proportions. The index list holds, per triangle, three pairs (vertex index, normal index);
 * a negative entry -k switches to colour group k - 1, whose default colour is
 * getVertexIndices()[k - 1].
 */
public class Material {
    /** Colour slots of the stand-in box: more than any symbol's EXT3D step lists. */
    private static final int BOX_GROUPS = 64;
    private final float[] vertices;
    private final float[] normals;
    private final short[] indexList;
    private final int[] vertexIndices;
    private final double width;
    private final double height;
    private final double depth;
    private final double numX;
    private final double denX;
    private final double numY;
    private final double denY;

    public Material(float[] vertices, float[] normals, short[] indexList, int[] vertexIndices,
            double width, double height, double depth) {
        this(vertices, normals, indexList, vertexIndices, width, height, depth, 1, 1, 1, 1);
    }

    /**
     * numX / denX and numY / denY are the parts of the width and depth that the model's main
     * surface takes (a seat within its legs); 1 / 1 is the whole extent.
     */
    public Material(float[] vertices, float[] normals, short[] indexList, int[] vertexIndices,
            double width, double height, double depth, double numX, double denX, double numY, double denY) {
        this.vertices = vertices;
        this.normals = normals;
        this.indexList = indexList;
        this.vertexIndices = vertexIndices;
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.numX = numX;
        this.denX = denX;
        this.numY = numY;
        this.denY = denY;
    }

    public float[] getVertices() {
        return vertices;
    }

    public float[] getNormals() {
        return normals;
    }

    public short[] getIndexList() {
        return indexList;
    }

    /**
     * Default colour of each colour group.
     */
    public int[] getVertexIndices() {
        return vertexIndices;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public double getDepth() {
        return depth;
    }

    public float getWidthRatio() {
        return (float) (width / height);
    }

    public float getDepthRatio() {
        return (float) (depth / height);
    }

    public double numX() {
        return numX;
    }

    public double denX() {
        return denX;
    }

    public double numY() {
        return numY;
    }

    public double denY() {
        return denY;
    }

    /**
     * A closed box drawn in the first colour group (white), for a model that has no file. Its
     * colour table has room for the colours a symbol passes to the parts of the missing model
     * (MirroredMesh.setIndex fills slot i for the i-th colour of the symbol's EXT3D step).
     */
    public static Material box() {
        float[] v = {-1, -1, -1, 1, -1, -1, 1, 1, -1, -1, 1, -1, -1, -1, 1, 1, -1, 1, 1, 1, 1, -1, 1, 1};
        float[] n = {0, 0, -1, 0, 0, 1, -1, 0, 0, 1, 0, 0, 0, -1, 0, 0, 1, 0};
        // two counter-clockwise triangles per face, seen from outside: vertex, normal pairs
        int[][] faces = {{0, 3, 2, 1, 0}, {4, 5, 6, 7, 1}, {0, 4, 7, 3, 2}, {1, 2, 6, 5, 3}, {0, 1, 5, 4, 4}, {3, 7, 6, 2, 5}};
        short[] idx = new short[1 + faces.length * 12];
        int k = 0;
        idx[k++] = -1;
        for (int[] f : faces) {
            int[] order = {f[0], f[1], f[2], f[0], f[2], f[3]};
            for (int c : order) {
                idx[k++] = (short) c;
                idx[k++] = (short) f[4];
            }
        }
        int[] groups = new int[BOX_GROUPS];
        java.util.Arrays.fill(groups, 0xffffff);
        return new Material(v, n, idx, groups, 1, 1, 1);
    }

    /**
     * Reads a model in Wavefront OBJ form, as ObjWriter writes it: "v x y z" and "vn x y z" lines,
     * triangles as "f v//vn v//vn v//vn" (1-based, negative indices count back), and
     * "usemtl rrggbb" to start a colour group with that default colour. The vertices are moved
     * and scaled into the box -1..1; the extents become width, height and depth.
     */
    public static Material read(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        List<float[]> v = new ArrayList<>();
        List<float[]> vn = new ArrayList<>();
        List<Short> idx = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        String line;
        while ((line = reader.readLine()) != null) {
            String[] t = line.trim().split("\\s+");
            if (t.length == 4 && (t[0].equals("v") || t[0].equals("vn"))) {
                float[] p = {Float.parseFloat(t[1]), Float.parseFloat(t[2]), Float.parseFloat(t[3])};
                (t[0].equals("v") ? v : vn).add(p);
            } else if (t.length == 2 && t[0].equals("usemtl")) {
                int color;
                try {
                    color = Integer.parseInt(t[1], 16) & 0xffffff;
                } catch (NumberFormatException e) {
                    color = 0xffffff;
                }
                colors.add(color);
                idx.add((short) -colors.size());
            } else if (t.length == 4 && t[0].equals("f")) {
                if (colors.isEmpty()) {
                    colors.add(0xffffff);
                    idx.add((short) -1);
                }
                for (int i = 1; i < 4; i++) {
                    String[] ref = t[i].split("/");
                    int vi = Integer.parseInt(ref[0]);
                    int ni = ref.length > 2 && ref[2].length() > 0 ? Integer.parseInt(ref[2]) : vi;
                    idx.add((short) (vi < 0 ? v.size() + vi : vi - 1));
                    idx.add((short) (ni < 0 ? vn.size() + ni : ni - 1));
                }
            }
        }
        float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (float[] p : v) {
            for (int i = 0; i < 3; i++) {
                min[i] = Math.min(min[i], p[i]);
                max[i] = Math.max(max[i], p[i]);
            }
        }
        float[] vertices = new float[v.size() * 3];
        for (int k = 0; k < v.size(); k++) {
            for (int i = 0; i < 3; i++) {
                float size = max[i] - min[i];
                vertices[k * 3 + i] = size > 0 ? (v.get(k)[i] - min[i]) / size * 2 - 1 : 0;
            }
        }
        float[] normals = new float[vn.size() * 3];
        for (int k = 0; k < vn.size(); k++) {
            System.arraycopy(vn.get(k), 0, normals, k * 3, 3);
        }
        short[] indexList = new short[idx.size()];
        for (int i = 0; i < indexList.length; i++) {
            indexList[i] = idx.get(i);
        }
        int[] groups = new int[colors.size()];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = colors.get(i);
        }
        return new Material(vertices, normals, indexList, groups,
                v.isEmpty() ? 1 : max[0] - min[0], v.isEmpty() ? 1 : max[1] - min[1], v.isEmpty() ? 1 : max[2] - min[2]);
    }
}
