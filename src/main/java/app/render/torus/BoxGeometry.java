/*
 * Builds a flat width-by-height rectangle centred on the local origin at z = 0 and feeds its
 * corners through the strip builder's pen. The size comes from setWidth and setHeight. getExtentX
 * and getThickness report it back, and getExtentY reports 0; MatrixStack reads these three values
 * when it aligns this shape. render writes each triangle's corners into the builder's per-cursor
 * arrays and then emits them one by one through emitVertex, each transformed by the stack's
 * current top matrix.
 */
package app.render.torus;

import app.math.FloatMath;

public class BoxGeometry extends RenderContext.StripBuilder {
    private double width;
    private double height;

    BoxGeometry(SceneBuilder.MeshPart firstPart, SceneBuilder.MeshPart secondPart, Geometry options) {
        super(firstPart, secondPart, 2, options);
    }

    /**
     * Transforms corner number vertex of the current cursor arrays by the matrix and sets the pen
     * colour from the indices entry in the given slot. The returned point is then handed to
     * extendBounds so the pen's bounds grow to cover it.
     */
    private void emitVertex(int vertex, int colorSlot, float[] matrix) {
        float[] point = FloatMath.transform(matrix, this.positions[this.cursor][vertex], this.normals[this.cursor][vertex], this.colors[this.cursor][vertex], true);
        this.pen.setColor(this.indices[this.cursor][colorSlot]);
        this.pen.extendBounds(point);
    }

    @Override
    public double getExtentY() {
        // Zero because the rectangle has no depth, so alignNear and alignFar put its plane exactly
        // on the container's face; with container depth 6, alignNear(0) moves it by -3.
        return 0.0d;
    }

    @Override
    public double getThickness() {
        return this.height;
    }

    @Override
    public double getExtentX() {
        return this.width;
    }

    // A flat rectangle in the XY plane, written as four triangles.
    public void render(MatrixStack matrixStack) {
        float[] matrix = matrixStack.getMatrix();
        float halfWidth = ((float) this.width) / 2.0f;
        float halfHeight = ((float) this.height) / 2.0f;
        // A zero or negative width or height emits nothing, not even the face normals.
        if (halfWidth <= 0.0f || halfHeight <= 0.0f) {
            return;
        }
        // positions, normals and colors for the current cursor serve as the x, y and z arrays of
        // three corners; every z is 0, and the arrays are refilled for each triangle before its
        // vertices are emitted.
        float[] x1 = this.positions[this.cursor];
        float[] y1 = this.normals[this.cursor];
        float[] z1 = this.colors[this.cursor];
        x1[0] = halfWidth;
        y1[0] = halfHeight;
        z1[0] = 0.0f;
        x1[1] = -halfWidth;
        y1[1] = -halfHeight;
        z1[1] = 0.0f;
        x1[2] = halfWidth;
        y1[2] = -halfHeight;
        z1[2] = 0.0f;
        // Triangles one and two wind counterclockwise seen from +z and split the rectangle along
        // the diagonal from (halfWidth, halfHeight) to (-halfWidth, -halfHeight); this normal
        // comes from the first triangle and is added once for the pair.
        this.pen.addVertexArray(FloatMath.faceNormal(x1[0], y1[0], z1[0], x1[1], y1[1], z1[1], x1[2], y1[2], z1[2], matrix));
        // The first triangle of each pair uses colour slots 0, 1, 1 and the second uses 1, 0, 0.
        emitVertex(0, 0, matrix);
        emitVertex(1, 1, matrix);
        emitVertex(2, 1, matrix);
        float[] x2 = this.positions[this.cursor];
        float[] y2 = this.normals[this.cursor];
        float[] z2 = this.colors[this.cursor];
        x2[0] = -halfWidth;
        y2[0] = -halfHeight;
        z2[0] = 0.0f;
        x2[1] = halfWidth;
        y2[1] = halfHeight;
        z2[1] = 0.0f;
        x2[2] = -halfWidth;
        y2[2] = halfHeight;
        z2[2] = 0.0f;
        emitVertex(0, 1, matrix);
        emitVertex(1, 0, matrix);
        emitVertex(2, 0, matrix);
        float[] x3 = this.positions[this.cursor];
        float[] y3 = this.normals[this.cursor];
        float[] z3 = this.colors[this.cursor];
        x3[0] = -halfWidth;
        y3[0] = halfHeight;
        z3[0] = 0.0f;
        x3[1] = halfWidth;
        y3[1] = -halfHeight;
        z3[1] = 0.0f;
        x3[2] = -halfWidth;
        y3[2] = -halfHeight;
        z3[2] = 0.0f;
        // Triangles three and four cover the same rectangle with clockwise winding seen from +z,
        // split along the other diagonal, so the back side gets its own normal and faces; for
        // width 4 and height 2 every corner is at (±2, ±1, 0).
        this.pen.addVertexArray(FloatMath.faceNormal(x3[0], y3[0], z3[0], x3[1], y3[1], z3[1], x3[2], y3[2], z3[2], matrix));
        emitVertex(0, 0, matrix);
        emitVertex(1, 1, matrix);
        emitVertex(2, 1, matrix);
        float[] x4 = this.positions[this.cursor];
        float[] y4 = this.normals[this.cursor];
        float[] z4 = this.colors[this.cursor];
        x4[0] = halfWidth;
        y4[0] = -halfHeight;
        z4[0] = 0.0f;
        x4[1] = -halfWidth;
        y4[1] = halfHeight;
        z4[1] = 0.0f;
        x4[2] = halfWidth;
        y4[2] = halfHeight;
        z4[2] = 0.0f;
        emitVertex(0, 1, matrix);
        emitVertex(1, 0, matrix);
        emitVertex(2, 0, matrix);
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public void setWidth(double width) {
        this.width = width;
    }
}
