/*
 * Keeps a fixed five-level stack of 4x4 transforms, each paired with the extents of the box it
 * lays out, and offers chainable translate, rotate, mirror and align calls that all act on the top
 * level. reset loads a base matrix and outer extents into level 0. pushBounds records a shape's
 * extents and moves up, copyTop then fills the new level from the one below it, and pop only moves
 * the index down. The align methods read the shape last given to setBounds and translate it so
 * that one of its faces meets the matching face of the extents at the top level.
 */
package app.render.torus;

import android.opengl.Matrix;

public final class MatrixStack {
    /**
     * Indexed by top; pushing past index 4 or popping below 0 throws
     * ArrayIndexOutOfBoundsException at the next access.
     */
    private final float[][] matrices = new float[5][16];
    /**
     * Per level, [0] comes from getExtentX or width, [1] from getThickness or height, and [2] from
     * getExtentY or depth.
     */
    private final float[][] extents = new float[5][3];
    public int top = 0;
    /**
     * These flags are shared by the whole stack, not kept per level: push and pop leave them as
     * they are, and only reset clears them.
     */
    private boolean mirroredX;
    private boolean mirroredY;
    public RenderContext.StripBuilder bounds;
    public double xOffset;
    public double yOffset;

    /**
     * Moves along z so the shape's -z face lies on the container's: -depth/2 + shapeDepth/2 +
     * offset, so depth 10 and a shape of 4 give -3.
     */
    public MatrixStack alignNear(double offset) {
        float[][] stack = this.matrices;
        int i = this.top;
        Matrix.translateM(stack[i], 0, 0.0f, 0.0f, ((-this.extents[i][2]) / 2.0f) + (((float) this.bounds.getExtentY()) / 2.0f) + ((float) offset));
        return this;
    }

    /**
     * The same rule on y, using thickness, moving toward -y.
     */
    public MatrixStack alignTop(double offset) {
        float[][] stack = this.matrices;
        int i = this.top;
        Matrix.translateM(stack[i], 0, 0.0f, ((-this.extents[i][1]) / 2.0f) + (((float) this.bounds.getThickness()) / 2.0f) + ((float) offset), 0.0f);
        return this;
    }

    public MatrixStack alignTopNear(double offsetY, double offsetZ) {
        float[][] stack = this.matrices;
        int i = this.top;
        Matrix.translateM(stack[i], 0, 0.0f, ((-this.extents[i][1]) / 2.0f) + (((float) this.bounds.getThickness()) / 2.0f) + ((float) offsetY), ((-this.extents[this.top][2]) / 2.0f) + (((float) this.bounds.getExtentY()) / 2.0f) + ((float) offsetZ));
        return this;
    }

    /**
     * The mirror of alignNear toward +z, where the offset pulls the shape back inward: depth 10, a
     * shape of 4 and offset 1 give 2.
     */
    public MatrixStack alignFar(double offset) {
        float[][] stack = this.matrices;
        int i = this.top;
        Matrix.translateM(stack[i], 0, 0.0f, 0.0f, (this.extents[i][2] / 2.0f) - (((float) this.bounds.getExtentY()) / 2.0f) - ((float) offset));
        return this;
    }

    /**
     * Returns the live top array, not a copy, so writing into it changes the stack.
     */
    public float[] getMatrix() {
        return this.matrices[this.top];
    }

    public float[] transformPoint(double x, double y, double z, Geometry geometry) {
        return geometry.transformPoint(this.matrices[this.top], x, y, z, false);
    }

    /**
     * True when exactly one of the two mirrors is in effect, which flips handedness so triangle
     * winding appears reversed; two mirrors cancel out.
     */
    public boolean isMirrored() {
        return this.mirroredX ^ this.mirroredY;
    }

    /**
     * Width 10 and a shape of 4 give -3 here, so the shape spans -5 to -1.
     */
    public MatrixStack alignLeft(double offset) {
        float[][] stack = this.matrices;
        int i = this.top;
        Matrix.translateM(stack[i], 0, ((-this.extents[i][0]) / 2.0f) + (((float) this.bounds.getExtentX()) / 2.0f) + ((float) offset), 0.0f, 0.0f);
        return this;
    }

    public MatrixStack mirrorX() {
        Matrix.scaleM(this.matrices[this.top], 0, -1.0f, 1.0f, 1.0f);
        this.mirroredX = !this.mirroredX;
        return this;
    }

    /**
     * Negates the local z axis and toggles mirroredY.
     */
    public MatrixStack mirrorY() {
        Matrix.scaleM(this.matrices[this.top], 0, 1.0f, 1.0f, -1.0f);
        this.mirroredY = !this.mirroredY;
        return this;
    }

    public void pop() {
        this.top--;
    }

    /**
     * Copies nothing, so the new level keeps whatever matrix and extents it last held until
     * copyTop or reset overwrites them.
     */
    public void push() {
        this.top++;
    }

    /**
     * Writes the shape's extents into the current level before moving up, so a copyTop right after
     * gives the new level the parent's matrix together with these extents.
     */
    public void pushBounds(RenderContext.StripBuilder baseShape) {
        this.extents[this.top][0] = (float) baseShape.getExtentX();
        this.extents[this.top][1] = (float) baseShape.getThickness();
        this.extents[this.top][2] = (float) baseShape.getExtentY();
        this.top++;
    }

    public MatrixStack copyTop() {
        float[][] stack = this.matrices;
        int i = this.top;
        // Needs top to be at least 1; at level 0 the source index would be -1.
        System.arraycopy(stack[i - 1], 0, stack[i], 0, stack[i].length);
        float[][] extentStack = this.extents;
        int i2 = this.top;
        System.arraycopy(extentStack[i2 - 1], 0, extentStack[i2], 0, extentStack[i2].length);
        return this;
    }

    public MatrixStack alignRight(double offset) {
        float[][] stack = this.matrices;
        int i = this.top;
        Matrix.translateM(stack[i], 0, (this.extents[i][0] / 2.0f) - (((float) this.bounds.getExtentX()) / 2.0f) - ((float) offset), 0.0f, 0.0f);
        return this;
    }

    public MatrixStack rotate(double angle, double x, double y, double z) {
        Matrix.rotateM(this.matrices[this.top], 0, (float) angle, (float) x, (float) y, (float) z);
        return this;
    }

    /**
     * Android's Matrix post-multiplies, so the three steps give M·T(-p)·R·T(p), which keeps the
     * local point (0, -y, -z) fixed; angle is in degrees.
     */
    public MatrixStack rotateX(double angle, double y, double z) {
        Matrix.translateM(this.matrices[this.top], 0, 0.0f, (float) (-y), (float) (-z));
        Matrix.rotateM(this.matrices[this.top], 0, (float) angle, 1.0f, 0.0f, 0.0f);
        Matrix.translateM(this.matrices[this.top], 0, 0.0f, (float) y, (float) z);
        return this;
    }

    /**
     * The same pattern; the fixed local point is (-x, 0, -z).
     */
    public MatrixStack rotateY(double angle, double x, double z) {
        Matrix.translateM(this.matrices[this.top], 0, (float) (-x), 0.0f, (float) (-z));
        Matrix.rotateM(this.matrices[this.top], 0, (float) angle, 0.0f, 1.0f, 0.0f);
        Matrix.translateM(this.matrices[this.top], 0, (float) x, 0.0f, (float) z);
        return this;
    }

    /**
     * The same pattern; the fixed local point is (-x, -y, 0).
     */
    public MatrixStack rotateZ(double angle, double x, double y) {
        Matrix.translateM(this.matrices[this.top], 0, (float) (-x), (float) (-y), 0.0f);
        Matrix.rotateM(this.matrices[this.top], 0, (float) angle, 0.0f, 0.0f, 1.0f);
        Matrix.translateM(this.matrices[this.top], 0, (float) x, (float) y, 0.0f);
        return this;
    }

    /**
     * matrix may hold at most 16 floats; a shorter array leaves the rest of level 0 unchanged.
     */
    public void reset(float[] matrix, double width, double height, double depth, double xOffset, double yOffset) {
        this.top = 0;
        System.arraycopy(matrix, 0, this.matrices[0], 0, matrix.length);
        float[] extent = this.extents[this.top];
        extent[0] = (float) width;
        extent[1] = (float) height;
        extent[2] = (float) depth;
        this.mirroredY = false;
        this.mirroredX = false;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    public void setBounds(RenderContext.StripBuilder baseShape) {
        this.bounds = baseShape;
    }

    public MatrixStack alignBottom(double offset) {
        float[][] stack = this.matrices;
        int i = this.top;
        Matrix.translateM(stack[i], 0, 0.0f, (this.extents[i][1] / 2.0f) - (((float) this.bounds.getThickness()) / 2.0f) - ((float) offset), 0.0f);
        return this;
    }

    public MatrixStack translate(double x, double y, double z) {
        Matrix.translateM(this.matrices[this.top], 0, (float) x, (float) y, (float) z);
        return this;
    }
}
