/*
 * Collects line segments, six floats each, under a lock on the vertex list and draws each one as
 * two crossed quads 6 units wide in a single vertex buffer. draw rebuilds that buffer only when
 * addSegment or clear has changed the list since the last upload. For each segment it gets a
 * matrix from Geometry.segmentMatrix, transforms twelve local corners with it on the CPU, and
 * passes them to a writer from Resources2.colorSource. The GL draw then applies the mvp uniform
 * with a shader that paints everything green. init must run first, with a GL context current, to
 * create the program and the buffer.
 */
package app.render.torus;

import android.opengl.GLES20;
import android.opengl.Matrix;

import app.util.DoubleList2;
import app.drawing.Resources2;

public class LineRenderer {
    /**
     * Scratch input for multiplyMV; w stays 1 so the translation part of the matrix applies.
     */
    private final float[] homogeneousPoint = {0.0f, 0.0f, 0.0f, 1.0f};
    /**
     * Per-segment matrix passed to Geometry.segmentMatrix and then used on the CPU by
     * emitTransformed; it is separate from the mvp uniform that draw uploads.
     */
    private final float[] mvpMatrix = new float[16];
    /**
     * Flat list holding start xyz and end xyz for each segment; it is also the lock that guards
     * both this list and dirty.
     */
    private final DoubleList2 vertices = new DoubleList2();
    private final float[] transformedPoint = new float[4];
    private int mvpLocation;
    private int positionLocation;
    private int program;
    private int vbo;
    /**
     * The segment count the buffer last grew to through finish().
     */
    private int uploadedCount;
    /**
     * False means the list has changed since the last upload. draw sets it to true after refilling
     * the buffer, and addSegment, clear and init set it back to false.
     */
    private boolean dirty;

    public void addSegment(float startX, float startY, float startZ, float endX, float endY, float endZ) {
        synchronized (this.vertices) {
            this.vertices.append(startX);
            this.vertices.append(startY);
            this.vertices.append(startZ);
            this.vertices.append(endX);
            this.vertices.append(endY);
            this.vertices.append(endZ);
            this.dirty = false;
        }
    }

    /**
     * Multiplies the local point by mvpMatrix, drops the resulting w, and passes x, y and z to the
     * writer in that order, each times 0.01; with an identity matrix a local x of 100 becomes 1.0.
     */
    void emitTransformed(Resources2.VertexWriter writer, float x, float y, float z) {
        float[] point = this.homogeneousPoint;
        point[0] = x;
        point[1] = y;
        point[2] = z;
        Matrix.multiplyMV(this.transformedPoint, 0, this.mvpMatrix, 0, point, 0);
        writer.setScale(this.transformedPoint[0] * 0.01f);
        writer.setScale(this.transformedPoint[1] * 0.01f);
        writer.setScale(this.transformedPoint[2] * 0.01f);
    }

    public void clear() {
        synchronized (this.vertices) {
            this.vertices.clear();
            this.dirty = false;
        }
    }

    /**
     * Uses the program, uniform, attribute and buffer ids that only init sets, so it must not be
     * called before init.
     */
    void draw(float[] mvp, LayerRenderer layerRenderer) {
        int segmentCount;
        GLES20.glUseProgram(this.program);
        layerRenderer.checkGlError("l.d#1");
        GLES20.glUniformMatrix4fv(this.mvpLocation, 1, false, mvp, 0);
        layerRenderer.checkGlError("l.d#2");
        synchronized (this.vertices) {
            // An empty list returns after the program and uniform are set but before any buffer is
            // bound, so nothing is drawn.
            if (this.vertices.isEmpty()) {
                return;
            }
            segmentCount = this.vertices.size() / 6;
            if (!this.dirty) {
                // Each segment needs 12 vertices of three floats, which is 36 floats.
                Resources2.VertexWriter writer = Resources2.colorSource.createStyle(segmentCount * 36);
                int index = 0;
                while (index < this.vertices.size()) {
                    float startX = this.vertices.get(index);
                    float startY = this.vertices.get(index + 1);
                    float startZ = this.vertices.get(index + 2);
                    float endX = this.vertices.get(index + 3);
                    float endY = this.vertices.get(index + 4);
                    float endZ = this.vertices.get(index + 5);
                    index += 6;
                    // The returned value is used as the length along local x; the quads then reach
                    // 3 units past each end.
                    float length = Geometry.segmentMatrix(startX, startY, startZ, endX, endY, endZ, this.mvpMatrix);
                    // Each segment is drawn as two crossed quads around its axis.
                    emitTransformed(writer, -3.0f, 0.0f, 3.0f);
                    float end = length + 3.0f;
                    emitTransformed(writer, end, 0.0f, 3.0f);
                    emitTransformed(writer, -3.0f, 0.0f, -3.0f);
                    emitTransformed(writer, -3.0f, 0.0f, -3.0f);
                    emitTransformed(writer, end, 0.0f, 3.0f);
                    emitTransformed(writer, end, 0.0f, -3.0f);
                    emitTransformed(writer, -3.0f, 3.0f, 0.0f);
                    emitTransformed(writer, end, 3.0f, 0.0f);
                    emitTransformed(writer, -3.0f, -3.0f, 0.0f);
                    emitTransformed(writer, -3.0f, -3.0f, 0.0f);
                    emitTransformed(writer, end, 3.0f, 0.0f);
                    emitTransformed(writer, end, -3.0f, 0.0f);
                }
                writer.setIndex(0);
                GLES20.glBindBuffer(34962, this.vbo);
                // uploadedCount only grows. A list no larger than the last upload goes through
                // setOffset(0); a larger one goes through finish() and raises uploadedCount.
                if (segmentCount <= this.uploadedCount) {
                    writer.setOffset(0);
                } else {
                    writer.finish();
                    this.uploadedCount = segmentCount;
                }
                GLES20.glBindBuffer(34962, 0);
                writer.setFlags(0);
                // Marks the buffer as current, so later frames skip the rebuild until the list
                // changes again.
                this.dirty = true;
                layerRenderer.checkGlErrorAt("l.d#3upload", this.vbo);
            }
        }
        GLES20.glBindBuffer(34962, this.vbo);
        layerRenderer.checkGlError("l.d#3");
        GLES20.glEnableVertexAttribArray(this.positionLocation);
        layerRenderer.checkGlErrorAt("l.d#4", this.positionLocation);
        GLES20.glVertexAttribPointer(this.positionLocation, 3, 5126, false, 0, 0);
        layerRenderer.checkGlError("l.d#5");
        // Mode 4 is GL_TRIANGLES: 12 vertices, which is four triangles, per segment, matching the
        // 36 floats written above.
        GLES20.glDrawArrays(4, 0, segmentCount * 12);
        layerRenderer.checkGlErrorAt("l.d#6", segmentCount);
        GLES20.glBindBuffer(34962, 0);
        GLES20.glDisableVertexAttribArray(this.positionLocation);
    }

    void init(LayerRenderer layerRenderer) {
        // The fragment shader paints every fragment solid green; the shaders take no colour
        // attribute.
        this.program = ShaderProgram.linkProgram(layerRenderer, "uniform mat4 uMVPMatrix;attribute vec4 vPosition;void main() {  gl_Position = uMVPMatrix * vPosition;}", "precision mediump float;void main() {  gl_FragColor = vec4(0.0, 1.0, 0.0, 1.0);}", "lines");
        GLES20.glUseProgram(this.program);
        this.mvpLocation = GLES20.glGetUniformLocation(this.program, "uMVPMatrix");
        this.positionLocation = GLES20.glGetAttribLocation(this.program, "vPosition");
        int[] buffers = new int[1];
        GLES20.glGenBuffers(1, buffers, 0);
        this.vbo = buffers[0];
        // Zeroing both makes the first draw after init rebuild the geometry and grow the buffer.
        this.uploadedCount = 0;
        this.dirty = false;
    }
}
