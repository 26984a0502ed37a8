/*
 * Draws a project's levels with OpenGL ES 2.0 through a LayerRenderer it creates, and also acts as
 * the style tool's touch target. Each frame asks the SceneHost for the view matrix, builds a
 * perspective projection whose near and far planes come from the scene's clip range, and draws.
 * The same matrices drive unproject and toLocal, which convert between screen and world points for
 * picking and touch mapping. Highlights are line segments in the scene's depthSorter, cleared and
 * refilled on selection or pick. Screenshot export is requested through requestExport and carried
 * out on the GL thread inside onDrawFrame once loading is complete.
 */
package com.ml.planik.android.activity.tour3d;

import app.render.torus.LayerRenderer;
import app.render.torus.LineRenderer;
import app.render.torus.SceneBuilder;

import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.collision.Level;
import app.collision.Project;

import app.drawing.Resources2;

import app.style.StyleTool;

/**
 * Handles rendering to a {@link GLSurfaceView}. This handles the OpenGL ES
 * basics and implements the {@link GLSurfaceView.Renderer} interface.
 */
public class Renderer3d implements GLSurfaceView.Renderer,
        Resources2.ChangeListener {

    interface RenderCallback {

        public void showMessage(final String message);

        public boolean isPickable(SceneBuilder.MeshPart drawable);

        public void saveImage(Bitmap b, boolean flip, Uri outputFile);

        public void onRenderFailed();
    }

    private final SceneHost host;
    private final LayerRenderer scene;
    private final RenderCallback callback;
    /**
     * Packed as ARGB and unpacked into float channels in onSurfaceCreated.
     */
    private final int clearColor;

    private float aspectRatio;
    private int viewWidth, viewHeight;
    /**
     * Once set, no further log text is fetched from the host.
     */
    private boolean messageSent;

    /**
     * Volatile and written last in requestExport, so the GL thread that reads it as true also sees
     * the exportFlag and exportUri values written before it.
     */
    private volatile boolean exportPending;
    private boolean exportFlag;
    private Uri exportUri;

    private final float[] viewProjection = new float[16];
    final float[] projectionMatrix = new float[16];
    private final float[] viewMatrix = new float[16];

    /**
     * Near and far clip distances, filled by computeClipRange on every frame.
     */
    private final float[] modelBounds = new float[2];

    Renderer3d(final Project model, final SceneHost sceneHost, final LayerRenderer.RenderCallback busyState,
            final Renderer3d.RenderCallback callback,
            final StyleTool styleTool,
            final String defaultMaterial, final int clearColor) {
        this.host = sceneHost;
        this.scene = new LayerRenderer(model, busyState, this, styleTool, defaultMaterial);
        this.callback = callback;
        this.clearColor = clearColor;
        sceneHost.setRenderer(scene);
        styleTool.setTouchTarget(this);
    }

    private static void perspectiveMatrix(final float[] m, final float angle,
            final float aspect, final float near, final float far) {
        // angle is the full field of view in degrees, so angle * PI / 360 is the half angle in
        // radians; for 80 degrees, f = 1 / tan(40°) ≈ 1.19. The array is column-major, and m[11] =
        // -1 makes clip w equal to -z.
        final float f = 1.0f / (float) Math.tan(angle * (Math.PI / 360));
        final float rangeReciprocal = 1.0f / (near - far);
        m[0] = f / aspect;
        m[1] = 0;
        m[2] = 0;
        m[3] = 0;

        m[4] = 0;
        m[5] = f;
        m[6] = 0;
        m[7] = 0;

        m[8] = 0;
        m[9] = 0;
        m[10] = (far + near) * rangeReciprocal;
        m[11] = -1;

        m[12] = 0;
        m[13] = 0;
        m[14] = far * 2 * near * rangeReciprocal;
        m[15] = 0;
    }

    /**
     * The outline holds x, y, z triples; a Float.MAX_VALUE entry closes the
     * current polygon by joining its last point back to its first one.
     */
    static private void drawPolygons(LineRenderer dest, float[] poly) {
        // start marks the first coordinate of the polygon being drawn.
        int start = 0;
        int i = 0;
        while (i < poly.length) {
            float f = poly[i];
            if (f == Float.MAX_VALUE) {
                dest.addSegment(poly[start], poly[start + 1], poly[start + 2],
                        poly[i - 3], poly[i - 2], poly[i - 1]);
                i++;
                start = i;
                continue;
            }
            // True for every point after the polygon's first, which is joined to the point before
            // it: for points A, B, C and a marker, this adds B-A and C-B, the marker adds A-C, and
            // start then moves past the marker.
            if (i + 1 - start >= 3) {
                dest.addSegment(f, poly[i + 1], poly[i + 2], poly[i - 3], poly[i - 2], poly[i
                        - 1]);
            }
            i += 3;
        }
    }

    @Override
    public void onPartUpdated(Level source,
            SceneBuilder.MeshPart drawable) {
        this.scene.removeDrawable(source, drawable);
    }

    @Override
    public int resolveCode(int type, String shaderCode) {
        // Returns the shader handle without checking the compile status.
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);
        return shader;
    }

    @Override
    public void onPartSelected(SceneBuilder.MeshPart part) {
        // Parts without an outline leave the current highlight unchanged.
        if (part.outline == null) {
            return;
        }
        scene.depthSorter.clear();
        drawPolygons(scene.depthSorter, part.outline);
        onEnd();
    }

    @Override
    public void onEnd() {
        this.host.redraw();
    }

    @Override
    public void onStart() {
        this.scene.depthSorter.clear();
    }

    @Override
    public float[] toWorld(float x, float y, float z) {
        return unproject(x, y, z, true);
    }

    @Override
    public void mapVector(float[] v1, float[] v2) {
        this.scene.depthSorter.addSegment(v1[0], v1[1], v1[2], v2[0], v2[1], v2[2]);
    }

    @Override
    public void onLevelChanged(Level levelId, SceneBuilder.MeshPart draw) {
        this.scene.addDrawable(levelId, draw);
    }

    @Override
    public float[] toLocal(float worldX, float worldY, float worldZ) {
        float[] result = new float[4];
        GLU.gluProject(worldX, worldY, worldZ, this.viewMatrix, 0,
                this.projectionMatrix, 0,
                new int[]{0, 0, this.viewWidth, this.viewHeight}, 0,
                result, 0);
        // Turns GL's bottom-up window y back into screen y, matching the flip in unproject.
        result[1] = this.viewHeight - result[1]; // flip y
        return result;
    }

    LayerRenderer getScene() {
        return this.scene;
    }

    public void requestRedraw() {
        this.host.redraw();
    }

    SceneBuilder.MeshPart pickAt(float x, float y) {
        // The points at depth 0 and depth 1 under the touch give the ray the scene is picked
        // against.
        float[] nearv = toWorld(x, y, 0);
        float[] farv = toWorld(x, y, 1);
        final SceneBuilder.MeshPart result = this.scene.pick(nearv, farv);
        // want to highlight the result
        this.scene.depthSorter.clear();
        // The old highlight is cleared whatever the result; a redraw is requested only for
        // pickable results, and an outline is drawn only when it holds more than one value.
        if (this.callback.isPickable(result)) {
            if (result != null && result.outline != null
                    && result.outline.length > 1) {
                drawPolygons(this.scene.depthSorter, result.outline);
            }
            onEnd();
        }
        return result;
    }

    void requestExport(boolean turnUp, Uri outputFile) {
        this.exportFlag = turnUp;
        this.exportUri = outputFile;
        // Set after the other two fields; the next frame that finishes loading consumes the
        // request.
        this.exportPending = true;
        onEnd();
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        host.updateView(this.viewMatrix);

        // At most one error is shown per renderer; after that getLog is no longer called.
        final String error = this.messageSent ? null : this.host.getLog();
        if (error != null) {
            this.messageSent = true;
            this.callback.showMessage(error);
        }

        // Wider-than-tall views get a 40 degree field of view, taller ones 80.
        float fov = this.aspectRatio > 1 ? 40 : 80;
        this.scene.computeClipRange(this.modelBounds, this.host.state.x, this.host.state.y, this.host.state.z, this.host.state.axisZ);
        perspectiveMatrix(this.projectionMatrix, fov, this.aspectRatio, this.modelBounds[0], this.modelBounds[1]);
        Matrix.multiplyMM(this.viewProjection, 0, this.projectionMatrix, 0, this.viewMatrix, 0);
        boolean loadingComplete = this.scene.draw(this.viewProjection, this.viewMatrix);

        // The request stays pending through any frame where loading is not yet complete.
        if (this.exportPending && loadingComplete) {
            try {
                int[] pixelBuffer = new int[this.viewWidth * this.viewHeight];
                ByteBuffer pixelFlipBuffer = ByteBuffer.allocateDirect(pixelBuffer.length * 4);
                pixelFlipBuffer.order(ByteOrder.nativeOrder());
                // Reads the frame just drawn as RGBA bytes; on a little-endian device these read
                // back as 0xAABBGGRR ints, and exchanging bits 0-7 with 16-23 below gives the
                // 0xAARRGGBB layout Bitmap expects.
                GLES20.glReadPixels(0, 0, this.viewWidth, this.viewHeight,
                        GLES20.GL_RGBA,
                        GLES20.GL_UNSIGNED_BYTE, pixelFlipBuffer);
                pixelFlipBuffer.asIntBuffer().get(pixelBuffer);

                // swap red and blue - int doens't have a configuration that has
                // them swapped.
                for (int i = 0; i < pixelBuffer.length; ++i) {
                    int pixel = pixelBuffer[i];
                    pixel = pixel & 0xff00ff00 | (pixel & 0x00ff0000) >> 16 | (pixel & 0x000000ff) << 16;
                    pixelBuffer[i] = pixel;
                }

                Bitmap b = Bitmap.createBitmap(this.viewWidth, this.viewHeight, Bitmap.Config.ARGB_8888);
                // Starting at the last row with a negative stride flips the image vertically,
                // because GL rows run from bottom to top.
                b.setPixels(pixelBuffer, pixelBuffer.length - this.viewWidth, -this.viewWidth, 0, 0, this.viewWidth, this.viewHeight);
                this.callback.saveImage(b, this.exportFlag, this.exportUri);
            } catch (Throwable ex) {
                this.callback.onRenderFailed();
            }
            // Cleared after a failure as well, so a failed export is not retried on later frames.
            this.exportPending = false;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        GLES20.glViewport(0, 0, width, height);

        this.viewWidth = width;
        this.viewHeight = height;

        aspectRatio = (float) width / height;
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        // For example, 0xFF336699 gives red 0.2, green 0.4, blue 0.6 and alpha 1.
        GLES20.glClearColor(
                ((this.clearColor >> 16) & 0xff) / 255F,
                ((this.clearColor >> 8) & 0xff) / 255F,
                (this.clearColor & 0xff) / 255F,
                ((this.clearColor >> 24) & 0xff) / 255F
        );
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);

        this.scene.init();
    }

    public float[] unproject(float x, float y, float z, boolean zIsNear) {
        float[] result = new float[4];
        // Screen y grows downward, so it is flipped to GL's bottom-up window y before
        // unprojecting.
        GLU.gluUnProject(x, this.viewHeight - y, z, this.viewMatrix, 0,
                this.projectionMatrix, 0,
                new int[]{0, 0, this.viewWidth, this.viewHeight}, 0,
                result, 0);

        // by default, result will be scaled by w. This scales it by w*scale,
        // trying to keep the clipping near plane and near rendering close to
        // each ther.
        float scaledNearPlane = .01F;
        // With zIsNear true the scale is 100 / w instead of 1 / w; toWorld always passes true, so
        // both ends of a pick ray get the larger scale.
        float scale = 1 / (zIsNear ? scaledNearPlane : 1) / result[3];

        result[0] *= scale;
        result[1] *= scale;
        result[2] *= scale;

        return result;
    }
}
