/*
 * Owns the per-level 3D scene: one SceneNode per project level, each filled in the background by a
 * SceneRenderTask on a thread pool and drawn with one GLES 2.0 program. init must run first on the
 * GL thread. It creates one vertex buffer per level, resolves shader locations and starts tasks
 * for visible levels. draw then finalizes ready buffers and draws opaque geometry, a
 * multiplicatively blended transparent range and the depthSorter overlay. The editable flag on
 * each node gates drawing, picking, bounds and hit tests alike, and activeLayers lets the executor
 * hooks report busy and idle changes.
 */
package app.render.torus;

import android.opengl.GLES20;

import androidx.core.graphics.drawable.fx.RkZFcjZwAyY;

import app.util.IdSet;
import app.collision.Level;
import app.collision.Project;
import app.drawing.Resources2;
import app.math.MathUtil;
import app.style.StyleTool;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Renders the shapes in 3D by layer.
 */
public final class LayerRenderer {
    /**
     * Tasks queued by startLayer and not yet finished. afterExecute removes each one and treats an
     * empty set as idle.
     */
    private final Set activeLayers = Collections.synchronizedSet(new HashSet());
    /**
     * Maps level id to SceneNode. It is a HashMap, so the iteration order used by draw, init and
     * getVisibleLayerIds is unspecified.
     */
    private final Map layers;
    private final StyleTool resources;
    private final RenderCallback errorHandler;
    private final ThreadPoolExecutor executor;
    private final Project project;
    final Resources2.ChangeListener listener;
    /**
     * Stays 0 until init links the shader program. afterExecute checks it to skip listener.onEnd
     * for tasks that finish before GL setup.
     */
    private int program;
    private int mvpMatrixUniform;
    private int mvMatrixUniform;
    private int lightPosUniform;
    private int alphaUniform;
    private int positionAttr;
    private int colorAttr;
    private int normalAttr;

    public final LineRenderer depthSorter = new LineRenderer();
    public static final int DEFAULT_FLAGS = 0;

    public LayerRenderer(Project project, RenderCallback handler, Resources2.ChangeListener listener, StyleTool resources, String layerIds) {
        this.project = project;
        this.listener = listener;
        this.errorHandler = handler;
        this.resources = resources;

        // layerIds is a comma-separated id list such as "3,5", the format getVisibleLayerIds
        // produces. Each token goes through Integer.valueOf, so spaces or non-numeric tokens throw
        // NumberFormatException. A blank string selects only the current level.
        Set active = new HashSet();
        if (!MathUtil.isBlank(layerIds)) {
            String[] tokens = layerIds.split(",");
            for (String token : tokens) {
                active.add(Integer.valueOf(token));
            }
        }
        else {
            active.add(project.getCurrentLevel().getId());
        }

        layers = buildLayers(project, active);

        // A fixed pool sized to the processor count, with an unbounded queue, so extra layer tasks
        // wait instead of being rejected.
        int mx = Runtime.getRuntime().availableProcessors();
        executor = new ThreadPoolExecutor(mx, mx, 0, TimeUnit.SECONDS, new LinkedBlockingQueue()) {
            @Override
            protected void beforeExecute(Thread t, Runnable r) {
                // Runs on the worker thread before each task, so the callback is invoked off the
                // caller's thread.
                handler.onBusyChanged(true, false, null);
            }

            @Override
            protected void afterExecute(Runnable r, Throwable t) {
                if (program != 0) {
                    listener.onEnd();
                }

                boolean idle;
                // Removal and the emptiness check share one lock, so only the task that actually
                // empties the set reports idle.
                synchronized (activeLayers) {
                    activeLayers.remove(r);
                    idle = activeLayers.isEmpty();
                }

                if (idle) {
                    String busyMessage = null;
                    boolean hovered = false;

                    // Reports the label and hover flag of the first node in map order that has
                    // either. If none has, the last node leaves null and false.
                    for (Object v : layers.values()) {
                        SceneNode node = (SceneNode) v;
                        busyMessage = node.label;
                        hovered = node.hovered;
                        if (busyMessage != null || hovered) {
                            break;
                        }
                    }

                    handler.onBusyChanged(false, hovered, busyMessage);
                }
            }
        };
    }

    /**
     * Creates one SceneNode per level, passing whether its id is in active. If no node's editable
     * flag ends up set, the current level is made visible, so an id list naming no existing level
     * still shows one layer. Each node is then linked to the node of the preceding level in
     * getLevels order, together with that level's ceiling thickness. The first level gets no
     * parent and 0.
     */
    public static Map buildLayers(Project project, Set active) {
        Map layers = new HashMap();
        for (Level level : (List<Level>) project.getLevels()) {
            layers.put(level.getId(), new SceneNode(active.contains(level.getId()), level));
        }

        boolean set = false;
        for (Object v : layers.values()) {
            set = ((SceneNode) v).editable;
            if (set) {
                break;
            }
        }

        if (!set) {
            SceneNode activeNode = (SceneNode) layers.get(project.getCurrentLevel().getId());
            activeNode.editable = true;
        }

        Level parent = null;
        for (Level level : (List<Level>) project.getLevels()) {
            SceneNode node = (SceneNode) layers.get(level.getId());
            node.setParent(parent == null
                ? null
                : (SceneNode) layers.get(Integer.valueOf(parent.getId())), parent == null ? 0.0d : parent.getCeilingThickness());

            parent = level;
        }
        return layers;
    }

    /**
     * The task joins activeLayers before it is queued. Adding it after execute could let
     * afterExecute run first and leave the set permanently non-empty.
     */
    private void startLayer(int id) {
        Level level = project.findLevel(id);
        SceneRenderTask task = new SceneRenderTask(project, level, (SceneNode) layers.get(id), resources, true, null);
        activeLayers.add(task);
        executor.execute(task);
    }

    // interleaved vertex: 3 floats position, 4 bytes normal, 4 bytes color (20 bytes)
    private void bindVertexAttribs() {
        // Attribute pointers capture whichever array buffer is bound at call time, so callers bind
        // first. The normalized flag maps the signed normal bytes to -1..1 and the color bytes to
        // 0..1.
        GLES20.glEnableVertexAttribArray(positionAttr);
        GLES20.glVertexAttribPointer(
            positionAttr, 3, GLES20.GL_FLOAT, false, 20, 0);

        GLES20.glEnableVertexAttribArray(normalAttr);
        GLES20.glVertexAttribPointer(
            normalAttr, 4, GLES20.GL_BYTE, true, 20, 12);

        GLES20.glEnableVertexAttribArray(colorAttr);
        GLES20.glVertexAttribPointer(
            colorAttr, 4, GLES20.GL_UNSIGNED_BYTE, true, 20, 16);

        checkGlError("b.d#14");
    }

    public void addDrawable(Level level, SceneBuilder.MeshPart drawable) {
        // Locks the same bands list that draw iterates, so adding cannot race that loop. An
        // unknown level id throws NullPointerException.
        synchronized (((SceneNode) layers.get(level.getId())).bands) {
            ((SceneNode) layers.get(level.getId())).bands.add(drawable);
        }
    }

    /**
     * Drains every pending GL error, because glGetError returns one flag per call, and passes each
     * error with the tag to the callback.
     */
    void checkGlError(String tag) {
        int error;
        while ((error = GLES20.glGetError()) != 0) {
            errorHandler.onGlError(error, tag);
        }
    }

    /**
     * Same as checkGlError, but the tag becomes "tag,index".
     */
    void checkGlErrorAt(String tag, int index) {
        int error;
        while ((error = GLES20.glGetError()) != 0) {
            errorHandler.onGlError(error, tag + "," + index);
        }
    }

    /**
     * Draws all visible layers; returns false while a visible layer's buffer is not built yet.
     */
    public boolean draw(float[] vpMatrix, float[] mvMatrix) {
        // Both matrices are uploaded once per frame for all layers, and alpha is fixed at 1.
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(mvpMatrixUniform, 1, false, vpMatrix, 0);
        GLES20.glUniformMatrix4fv(mvMatrixUniform, 1, false, mvMatrix, 0);
        GLES20.glUniform1f(alphaUniform, 1.0f);

        boolean done = true;
        SceneNode node;
        for (Object value : layers.values()) {
            node = (SceneNode) value;
            if (node.editable) {
                // A ready node is finalized into its buffer once, with node.state bound. built
                // then stays true until release.
                if (node.ready && !node.built) {
                    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, node.state);
                    checkGlError(RkZFcjZwAyY.nRQ);
                    node.buffer.finish();
                    checkGlError("b.d#11");
                    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
                    node.built = true;
                    node.buffer.setFlags(0);
                }

                // uploadBuffer is called for each shape on every frame while the node is ready,
                // under the same shapes lock that pick uses.
                if (node.ready) {
                    synchronized(node.shapes) {
                        for (SceneBuilder.MeshPart drawable : (List<SceneBuilder.MeshPart>) node.shapes) {
                            drawable.uploadBuffer(node.state);
                        }
                    }
                }

                checkGlError("b.d#13");

                if (node.built) {
                    GLES20.glDisable(GLES20.GL_BLEND);
                    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, node.state);
                    bindVertexAttribs();
                    // Draws the first getIndex() vertices as opaque triangles. The range from
                    // activeIndex to count is drawn later in the blended pass.
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, node.getIndex());
                    checkGlError("b.d#16");

                    synchronized(node.bands) {
                        for (SceneBuilder.MeshPart drawable : (List<SceneBuilder.MeshPart>) node.bands) {
                            SceneBuilder.VboGroup group = (SceneBuilder.VboGroup) drawable;
                            group.ensureBuffer();
                            // Set again for each group, so its attributes follow whatever buffer
                            // is bound after ensureBuffer.
                            bindVertexAttribs();
                            group.draw();
                        }
                    }

                    GLES20.glDisableVertexAttribArray(positionAttr);
                    GLES20.glDisableVertexAttribArray(normalAttr);
                    GLES20.glDisableVertexAttribArray(colorAttr);
                    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

                    checkGlError("b.d#18");
                }
                else {
                    // Any visible node without a built buffer makes draw return false.
                    done = false;
                }
            }
        }

        // draw transparent parts:
        GLES20.glDepthMask(false);
        // With depth writes off, blend GL_ZERO/GL_SRC_COLOR multiplies the framebuffer by the
        // fragment color. Transparent parts therefore tint what lies behind them without hiding
        // geometry drawn later.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ZERO, GLES20.GL_SRC_COLOR);
        for (Object value : layers.values()) {
            node = (SceneNode) value;
            // Skips nodes whose transparent range between activeIndex and count is empty.
            if (node.editable && node.built && node.count != node.activeIndex) {
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, node.state);
                bindVertexAttribs();
                GLES20.glDrawArrays(GLES20.GL_TRIANGLES, node.activeIndex, node.count - node.activeIndex);
                GLES20.glDisableVertexAttribArray(positionAttr);
                GLES20.glDisableVertexAttribArray(normalAttr);
                GLES20.glDisableVertexAttribArray(colorAttr);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            }
        }
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDepthMask(true);

        // The depthSorter overlay draws with depth test and face culling off under the same
        // multiplicative blend. Culling and depth writes are restored afterwards, but blending is
        // still enabled when draw returns.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDepthMask(false);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ZERO, GLES20.GL_SRC_COLOR);
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        depthSorter.draw(vpMatrix, this);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glDepthMask(true);

        return done;
    }

    /**
     * Returns the shape nearest to near that the ray from near to far hits, or null.
     */
    public SceneBuilder.MeshPart pick(float[] near, float[] far) {
        // The unnormalized ray direction and its squared length feed mightIntersect as a cheap
        // reject before the exact rayDistanceSq. The smallest squared distance wins, and ties keep
        // the first drawable found.
        final float distX = far[0] - near[0];
        final float distY = far[1] - near[1];
        final float distZ = far[2] - near[2];
        final float lengthSq = distX * distX + distY * distY + distZ * distZ;
        double minimum = Double.MAX_VALUE;
        SceneBuilder.MeshPart nearest = null;
        SceneNode node;

        for (Object value : layers.values()) {
            node = (SceneNode) value;
            if (node.editable && node.ready) {
                synchronized(node.shapes) {
                    for (SceneBuilder.MeshPart drawable : (List<SceneBuilder.MeshPart>) node.shapes) {
                        if (drawable.mightIntersect(near, distX, distY, distZ, lengthSq)) {
                            double distance = drawable.rayDistanceSq(near, far);
                            if (distance < minimum) {
                                minimum = distance;
                                nearest = drawable;
                            }
                        }
                    }
                }
            }
        }

        return nearest;
    }

    /**
     * Returns the union of visible nodes' bounds as xmin, xmax, ymin, ymax, zmin, zmax. With no
     * visible node the x minimum stays Float.MAX_VALUE, and a -1..1 cube is returned instead.
     */
    public float[] getBounds() {
        // min/max pairs for x, y and z
        float[] cube = new float[] {
            Float.MAX_VALUE, -Float.MAX_VALUE,
            Float.MAX_VALUE, -Float.MAX_VALUE,
            Float.MAX_VALUE, -Float.MAX_VALUE
        };

        SceneNode node;
        for (Object value : layers.values()) {
            node = (SceneNode) value;
            if (node.editable) {
                float[] bounds = node.bounds;
                if (bounds[0] < cube[0]) {
                    cube[0] = bounds[0];
                }
                if (bounds[1] > cube[1]) {
                    cube[1] = bounds[1];
                }
                if (bounds[2] < cube[2]) {
                    cube[2] = bounds[2];
                }
                if (bounds[3] > cube[3]) {
                    cube[3] = bounds[3];
                }
                if (bounds[4] < cube[4]) {
                    cube[4] = bounds[4];
                }
                if (bounds[5] > cube[5]) {
                    cube[5] = bounds[5];
                }
            }
        }

        if (cube[0] == Float.MAX_VALUE) {
            cube[0] = cube[2] = cube[4] = -1.0f;
            cube[1] = cube[3] = cube[5] = 1.0f;
        }

        return cube;
    }

    /**
     * True if any visible node reports the point as near; hidden levels are ignored.
     */
    public boolean containsPoint(float x, float y, float z) {
        for (Object layer : layers.values()) {
            SceneNode layerNode = (SceneNode) layer;
            if (layerNode.editable && layerNode.isNear(x, y, z)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as containsPoint, but using each node's isInside test.
     */
    public boolean hitTest(float cx, float cy, float cz) {
        for (Object v : layers.values()) {
            SceneNode node = (SceneNode) v;
            if (node.editable && node.isInside(cx, cy, cz)) {
                return true;
            }
        }

        return false;
    }

    /**
     * An id with no entry in the map throws NullPointerException.
     */
    public boolean isLayerVisible(int id) {
        return ((SceneNode) layers.get(id)).editable;
    }

    /**
     * Stops queued and running tasks with shutdownNow. It then locks every node and clears its
     * ready and built flags, so draw no longer draws from those buffers. After shutdownNow the
     * executor rejects new tasks, so startLayer cannot run again.
     */
    public void release() {
        executor.shutdownNow();

        IdSet drop = new IdSet(layers.size());
        for (Object v : layers.values()) {
            SceneNode node = (SceneNode) v;
            node.locked = true;
            if (node.ready && node.built) {
                drop.add(node.state);
            }

            node.built = false;
            node.ready = false;
        }
    }

    /**
     * Needs a current GL context and must precede the first draw. One buffer name is generated per
     * level and handed to nodes in map iteration order.
     */
    public void init() {
        int[] vbos = new int[project.getLevelCount()];
        GLES20.glGenBuffers(project.getLevelCount(), vbos, 0);

        program = ShaderProgram.buildProgram(this);
        GLES20.glUseProgram(program);

        positionAttr = GLES20.glGetAttribLocation(program, "a_Position");
        colorAttr = GLES20.glGetAttribLocation(program, "a_Color");
        normalAttr = GLES20.glGetAttribLocation(program, "a_Normal");
        mvpMatrixUniform = GLES20.glGetUniformLocation(program, "u_MVPMatrix");
        mvMatrixUniform = GLES20.glGetUniformLocation(program, "u_MVMatrix");
        lightPosUniform = GLES20.glGetUniformLocation(program, "u_LightPos");
        alphaUniform = GLES20.glGetUniformLocation(program, "u_Alpha");

        // The light position is set once, at (0, 0, -0.2), and is not changed by draw.
        GLES20.glUniform3f(lightPosUniform, 0.0f, 0.0f, -0.2f);

        Set entrySet = layers.entrySet();
        int i = 0;
        for (Object v : entrySet) {
            Map.Entry entry = (Map.Entry) v;
            ((SceneNode) entry.getValue()).reset(vbos[i++]);
            if (((SceneNode) entry.getValue()).editable) {
                // Only visible levels get a build task here. Hidden ones start when
                // setLayerVisible shows them.
                startLayer((Integer) entry.getKey());
            }
        }

        depthSorter.init(this);
    }

    public void removeDrawable(Level level, SceneBuilder.MeshPart drawable) {
        // As in addDrawable, an unknown level id throws NullPointerException.
        synchronized (((SceneNode) layers.get(level.getId())).bands) {
            ((SceneNode) layers.get(level.getId())).bands.remove(drawable);
        }
    }

    /**
     * Produces the comma-separated id list the constructor accepts, such as "2,7", in HashMap
     * order.
     */
    public String getVisibleLayerIds() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry e : (Set<Map.Entry>) layers.entrySet()) {
            if (((SceneNode) e.getValue()).editable) {
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(e.getKey());
            }
        }
        return builder.toString();
    }

    /**
     * Showing a level starts a new build task unless node.pending is set. Otherwise, whether
     * hiding or showing a pending node, listener.onEnd is called only when the node is ready.
     */
    public void setLayerVisible(int id, boolean isVisible) {
        SceneNode node = (SceneNode) layers.get(id);
        node.editable = isVisible;
        if (isVisible && !node.pending) {
            startLayer(id);
        }
        else if (node.ready) {
            listener.onEnd();
        }
    }

    /**
     * Projects the eight corners of the visible bounds onto dirXYZ from the eye position and
     * writes the nearest and farthest signed distances to out[0] and out[1]. It then clamps near
     * into 0.1..2 and makes far at least 2 and at least near + 1. Example: raw 5 and 2.5 become
     * near 2, then far 2.5, then far 3.
     */
    public void computeClipRange(float[] out, float posX, float posY, float posZ, float[] dirXYZ) {
        // near/far distances of the visible bounds' corners along the view direction
        float xMax = -Float.MAX_VALUE;
        float yMax = -Float.MAX_VALUE;
        float zMax = -Float.MAX_VALUE;
        float xMin = Float.MAX_VALUE;
        float yMin = Float.MAX_VALUE;
        float zMin = Float.MAX_VALUE;

        for (Object value : layers.values()) {
            SceneNode n = (SceneNode) value;
            if (n.editable) {
                float[] bb = n.bounds;
                if (bb[0] < xMin) {
                    xMin = bb[0];
                }
                if (bb[1] > xMax) {
                    xMax = bb[1];
                }
                if (bb[2] < yMin) {
                    yMin = bb[2];
                }
                if (bb[3] > yMax) {
                    yMax = bb[3];
                }
                if (bb[4] < zMin) {
                    zMin = bb[4];
                }
                if (bb[5] > zMax) {
                    zMax = bb[5];
                }
            }
        }

        out[0] = Float.MAX_VALUE;
        out[1] = -Float.MAX_VALUE;

        accumulateExtent(xMin, yMin, zMin, out, posX, posY, posZ, dirXYZ);
        accumulateExtent(xMax, yMin, zMin, out, posX, posY, posZ, dirXYZ);
        accumulateExtent(xMax, yMax, zMin, out, posX, posY, posZ, dirXYZ);
        accumulateExtent(xMin, yMax, zMin, out, posX, posY, posZ, dirXYZ);
        accumulateExtent(xMin, yMin, zMax, out, posX, posY, posZ, dirXYZ);
        accumulateExtent(xMax, yMin, zMax, out, posX, posY, posZ, dirXYZ);
        accumulateExtent(xMax, yMax, zMax, out, posX, posY, posZ, dirXYZ);
        accumulateExtent(xMin, yMax, zMax, out, posX, posY, posZ, dirXYZ);

        if (out[0] == Float.MAX_VALUE) {
            // Fallback range, used when no corner distance fell below Float.MAX_VALUE.
            out[0] = 0.2f;
            out[1] = 40.0f;
        }
        else {
            if (out[0] < 0.1) {
                out[0] = 0.1f;
            }
            if (out[0] > 2) {
                out[0] = 2.0f;
            }
            if (out[1] < 2) {
                out[1] = 2.0f;
            }
            if (out[1] <= out[0] + 1) {
                out[1] = out[0] + 1;
            }
        }
    }

    private static void accumulateExtent(float x, float y, float z, float[] range, float posX, float posY, float posZ, float[] dirXYZ) {
        // Dot product of the corner offset with dirXYZ. With a unit-length direction this is the
        // distance along the view axis, negative behind the eye.
        float dist = (x - posX) * dirXYZ[0] + (y - posY) * dirXYZ[1] + (z - posZ) * dirXYZ[2];
        if (dist < range[0]) {
            range[0] = dist;
        }
        if (dist > range[1]) {
            range[1] = dist;
        }
    }

    /**
     * Called from GL error checks on the drawing thread and from the executor hooks on worker
     * threads.
     */
    public interface RenderCallback {
        void onGlError(int errorCode, String tag);
        void onBusyChanged(boolean busy, boolean hovered, String label);
    }
}
