package app.render.torus;

public class FlatSurfaceBuilder extends RenderContext.StripBuilder {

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

    /**
     * Emits exactly one triangle. Its flat normal comes from the three points in stored order,
     * before each point is transformed by the matrix.
     */
    public void fillSurface(MatrixStack matrices) {
        beginStrip(startIndices[slot][0]);
        float[] matrix = matrices.getMatrix();
        for (int i = 0; i < 3; i++) {
            vertexX[slot][i] = pointData[i * 3];
            vertexY[slot][i] = pointData[i * 3 + 1];
            vertexZ[slot][i] = pointData[i * 3 + 2];
        }

        mesh.setNormal(geometry.computeNormal(vertexX[slot][0], vertexY[slot][0], vertexZ[slot][0], vertexX[slot][1], vertexY[slot][1], vertexZ[slot][1], vertexX[slot][2], vertexY[slot][2], vertexZ[slot][2], matrix));
        for (int k = 0; k < 3; k++) {
            mesh.addVertex(geometry.transformPoint(matrix, vertexX[slot][k], vertexY[slot][k], vertexZ[slot][k]));
        }

    }

    // Points are stored in reverse order
    public void setPointX(int i, float v) {
        pointData[(2 - i) * 3] = v;
    }

    public void setPointY(int i, float v) {
        pointData[(2 - i) * 3 + 1] = v;
    }

    public void setPointZ(int i, float v) {
        pointData[(2 - i) * 3 + 2] = v;
    }
}
