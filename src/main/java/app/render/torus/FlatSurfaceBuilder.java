/*
 * Collects the three points of one flat triangle through setPointX, setPointY and setPointZ.
 * fillSurface then copies them into the inherited per-vertex arrays at the current cursor, adds
 * the face from FloatMath.faceNormal under the stack's matrix to the pen, and grows the pen's
 * bounds by each transformed point. Any point not set again keeps its values from earlier setter
 * calls.
 */
package app.render.torus;

import app.math.FloatMath;

public class FlatSurfaceBuilder extends RenderContext.StripBuilder {

    /**
     * Nine floats holding x, y and z for each of three points in turn, with point order reversed.
     */
    private final float[] pointData;

    private double sizeX,sizeZ,sizeY;

    public FlatSurfaceBuilder(SceneBuilder.MeshPart partA, SceneBuilder.MeshPart partB, Geometry geom) {
        super(partA, partB, 1, geom);
        pointData = new float[9];
    }

    @Override
    public double getExtentY() {
        return sizeY;
    }

    @Override
    public double getThickness() {
        return sizeZ;
    }

    @Override
    public double getExtentX() {
        return sizeX;
    }

    public void fillSurface(MatrixStack matrices) {
        setFillColor(indices[cursor][0]);
        float[] matrix = matrices.getMatrix();
        // Each array gets one axis of the three points: positions gets x, normals gets y and
        // colors gets z, with i as the vertex.
        for (int i = 0; i < 3; i++) {
            positions[cursor][i] = pointData[i * 3];
            normals[cursor][i] = pointData[i * 3 + 1];
            colors[cursor][i] = pointData[i * 3 + 2];
        }

        pen.addVertexArray(FloatMath.faceNormal(positions[cursor][0], normals[cursor][0], colors[cursor][0], positions[cursor][1], normals[cursor][1], colors[cursor][1], positions[cursor][2], normals[cursor][2], colors[cursor][2], matrix));
        for (int k = 0; k < 3; k++) {
            pen.extendBounds(FloatMath.transform(matrix, positions[cursor][k], normals[cursor][k], colors[cursor][k], true));
        }

    }

    // Points are stored in reverse order
    public void setPointX(int i, float v) {
        // Point i goes to slot 2 - i, so setPointX(0, v) writes pointData[6] and point 0 becomes
        // the third vertex in fillSurface; i must be 0 to 2.
        pointData[(2 - i) * 3] = v;
    }

    public void setPointY(int i, float v) {
        pointData[(2 - i) * 3 + 1] = v;
    }

    public void setPointZ(int i, float v) {
        pointData[(2 - i) * 3 + 2] = v;
    }
}
