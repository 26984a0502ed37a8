/*
 * Turns editing input into an undoable history of styles. Color picks on the selected part become
 * ColorStyle entries; in modes 2 and 3, drags over a surface mesh are collected as points in the
 * mesh's local space and committed as a FillStyle clip. StyleStack splits its entries into applied
 * and redoable ones, pushShape applies them to meshes, and undo and redo move the split point.
 * setTouchTarget must be called before a color is picked, a drag happens, or cancel or commit runs
 * with a surface selected, because those paths use the target without a check.
 */
package app.style;

import android.opengl.Matrix;

import app.collision.Path;
import app.collision.Project;
import app.drawing.Resources2;
import app.math.PurchaseManager;
import app.render.torus.SceneBuilder;
import annotation.IconType;
import app.tools.Measure;

import com.ml.planik.view.colorpicker.ColorPickerListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.util.DoubleList2;

/**
 * Style-related state.
 */
public class StyleTool
        implements ColorPickerListener {
    // 0 when idle; 2 and 3 track a polygon drawn on the selected surface
    private int mode = 0;
    private final Listener host;
    private SceneBuilder.MeshPart selectedShape;
    /**
     * Previous hit on the selected part; null makes the next hit start a new segment without
     * recording a point.
     */
    private float[] lastValues;
    /**
     * Set by the last color pick and passed to clipWith on commit; mode 3 sets it to -1.
     */
    private int frameIndex;
    /**
     * Inverse of the selected surface's transform, taken on each color pick, so drag points are
     * stored in mesh-local coordinates.
     */
    private final float[] matrix = new float[16];
    private final float[] vector = new float[4];
    /**
     * x, y pairs of the polygon being drawn, turned into a Path on commit.
     */
    private final DoubleList2 trail = new DoubleList2();
    private boolean editable;
    private boolean hasFocus;
    private Resources2.ChangeListener touchTarget;
    private final StyleStack stack;

    public StyleTool(Listener c, String[] s, Integer n, Project x,
                     PurchaseManager pm) {
        host = c;
        editable = ! x.isReadOnly();
        // Saved descriptors are parsed again, with n as the count of applied entries and null
        // meaning none; resolveAll then binds them to the project's objects.
        stack = s == null ? new StyleStack()
                : new StyleStack(s, n == null ? 0 : n);
        hasFocus = pm.isPolygonEnabled();
        stack.resolveAll(x);
    }

    @Override
    public void onCancel() {
        mode = 0;
        if (selectedShape != null && selectedShape instanceof SceneBuilder.SurfaceMesh) {
            SceneBuilder.SurfaceMesh path = (SceneBuilder.SurfaceMesh) selectedShape;
            touchTarget.onPartSelected(path);
        }
    }

    @Override
    public void onColorPicked(final Measure value) {
        frameIndex = value.toInt();
        lastValues = null;
        touchTarget.onStart();
        touchTarget.onEnd();
        if (selectedShape != null && selectedShape instanceof SceneBuilder.SurfaceMesh) {
            SceneBuilder.SurfaceMesh path = (SceneBuilder.SurfaceMesh) selectedShape;
            Matrix.invertM(matrix, 0, path.getTransform(), 0);
            trail.clear();
        }
    }

    /**
     * Sets the tool mode.
     */
    public void setMode(int newMode) {
        // Locking makes the next color change push a new entry instead of merging into the newest
        // color style; push unlocks it again.
        stack.locked = true;
        mode = newMode;
        switch (newMode) {
            case 1:
                host.setColors(null);
                break;
            case 2:
                lastValues = null;
                host.setColors(IconType.POLYGON_MARKING.defaultColors);
                break;
            case 3:
                lastValues = null;
                // Mode 3 starts drawing at once with frame index -1, which also captures the
                // inverse transform and clears the trail.
                onColorPicked(new Measure.IntMeasure(-1));
                break;
        }
    }

    /**
     * Returns all serialized style descriptors.
     */
    public String[] getStyleDescriptors(boolean brief) {
        return stack.getDescriptors(brief);
    }

    /**
     * Returns the style stack position.
     */
    public int getPosition() {
        return stack.position;
    }

    public Resources2.ChangeListener getTouchTarget() {
        return touchTarget;
    }

    /**
     * Returns the identifier for the selected style.
     */
    public int getCurrentId() {
        return selectedShape != null ? selectedShape.getColor() : 0;
    }

    /**
     * Returns whether there is a style-manipulable selection.
     */
    public boolean hasSelection() {
        return editable && selectedShape != null;
    }

    public boolean canRotate() {
        // Requires the polygon feature, an editable project and a double-sided surface mesh as the
        // selection.
        return hasFocus && editable && selectedShape != null && selectedShape instanceof SceneBuilder.SurfaceMesh &&
                ((SceneBuilder.SurfaceMesh) selectedShape).isDoubleSided();
    }

    public boolean canRedo() {
        return editable && stack.canRedoSteps();
    }

    public boolean canUndo() {
        return editable && stack.canUndoSteps();
    }

    /**
     * Assigns a new color to the (selected) shape.
     *
     * @return whether the color changed
     */
    public boolean applyColor(int value) {
        // Nothing is recorded when there is no selection or the color does not change.
        boolean resaved = selectedShape != null && selectedShape.getColor() != value;
        if (resaved) {
            // Must run before assignIndex, because a new ColorStyle reads the part's current color
            // as its revert value. Example: a part at 5 picked to 9 gives end 5 and start 9;
            // picking 7 next without a lock only updates start, so one undo returns the part to 5.
            stack.addOrUpdateColor(selectedShape, value);
            selectedShape.assignIndex(value);
            host.refresh();
        }
        return resaved;
    }

    /**
     * Event handler for drag operations.
     *
     * @return whether the color tool consumes the operation
     */
    public boolean drag(float x, float y) {
        if ((mode == 2 || mode == 3) && selectedShape != null) {
            // The ray joins the touch point's world positions at depths 0 and 1; a null result is
            // not recorded and, once stored in lastValues, makes the next hit start a new segment.
            float[] newValues = selectedShape.raycast(
                    touchTarget.toWorld(x, y, 0.0f), touchTarget.toWorld(x, y, 1.0f));
            // A point is added only when both this hit and the previous one exist; it is moved
            // into mesh-local space through the inverse matrix, and only its x and y are kept.
            if (lastValues != null && newValues != null) {
                touchTarget.mapVector(lastValues, newValues);
                Matrix.multiplyMV(vector, 0, matrix, 0, newValues, 0);
                trail.add(vector[0]);
                trail.add(vector[1]);
                touchTarget.onEnd();
            }
            lastValues = newValues;
            return true;
        }
        return false;
    }

    /**
     * Applies the style to a shape.
     *
     * @param shape    shape reference
     */
    public synchronized void pushShape(SceneBuilder.MeshPart shape) {
        stack.applyToShape(shape, touchTarget);
    }

    /**
     * Finishes the current operation.
     */
    public boolean commit() {
        if (mode == 2 || mode == 3) {
            if (selectedShape != null && selectedShape instanceof SceneBuilder.SurfaceMesh) {
                SceneBuilder.SurfaceMesh path = (SceneBuilder.SurfaceMesh) selectedShape;
                // Mode 2 passes true and mode 3 passes false; a null style leaves nothing to
                // record, but the part is reselected either way.
                FillStyle style = path.clipWith(mode == 2, frameIndex, Path.toPath(trail), touchTarget);
                touchTarget.onPartSelected(path);
                if (style != null) {
                    stack.addFill(style);
                    host.refresh();
                }
            }
        }
        // The tool always returns to idle, and the result is false in every case.
        mode = 0;
        return false;
    }

    /**
     * Sets the shape that triggered the last selection event.
     *
     * @return whether the shape changed
     */
    public boolean select(SceneBuilder.MeshPart shape) {
        boolean resaved = shape != this.selectedShape;
        this.selectedShape = shape;
        return resaved;
    }

    public void redo() {
        stack.redo(touchTarget);
    }

    public void setTouchTarget(Resources2.ChangeListener target) {
        this.touchTarget = target;
    }

    public void undo() {
        stack.undo(touchTarget);
    }

    /**
     * Listener for style-related events.
     */
    public interface Listener {
        /**
         * Sets the colors that are selectable in the UI.
         */
        void setColors(int[] colors);

        /**
         * Refreshes the interface.
         */
        void refresh();
    }

    /**
     * Stack of styles.
     */
    private static class StyleStack {
        /**
         * Entries 0 to position - 1 are applied and entries up to size - 1 can be redone; push can
         * leave older entries past size in the list.
         */
        private final List styles = new ArrayList();
        private int size;
        private int position;
        private boolean locked;

        private StyleStack() {
        }

        private StyleStack(String[] styles, int offset) {
            for (String s : styles) {
                this.styles.add(Style.parse(s));
            }
            size = styles.length;
            position = offset;
        }

        private void resolveAll(Project x) {
            Map map2 = Style.indexDocument(x);
            for (Object obj : styles) {
                ((Style) obj).resolve(map2);
            }
        }

        /**
         * Returns whether there are additional styles to redo.
         */
        private boolean canRedoSteps() {
            return position < size;
        }

        /**
         * Returns whether there are additional styles to undo.
         */
        private boolean canUndoSteps() {
            return position > 0;
        }

        /**
         * Adds a new color to the style stack.
         */
        private void addOrUpdateColor(SceneBuilder.MeshPart shape, int index) {
            // Merges only into the newest applied entry, and only when that entry is a color style
            // for the same owner and side and no mode change came in between.
            if (!locked && position > 0 && ((Style) styles.get(position - 1)).matches(Style.Kind.COLOR, shape.getOwnerId(), shape.getSide())) {
                ((ColorStyle) styles.get(position - 1)).setStartValue(index); // Update the last style.
            } else {
                ColorStyle style = new ColorStyle(shape, shape.getColor());
                style.setStartValue(index); // Set the new start index.
                push(style);
            }
        }

        /**
         * Adds a new fill to the style stack.
         */
        private void addFill(FillStyle style) {
            push(style);
        }

        /**
         * Attaches all matching styles to a shape, newest first; only the newest
         * style below the stack position is visually applied.
         */
        private void applyToShape(SceneBuilder.MeshPart shape, Resources2.ChangeListener lastEdge) {
            synchronized (styles) {
                boolean render = true;
                // Older matching styles are still attached without rendering, so each has the mesh
                // it needs for a later restore or revert. Example: matches at indices 0 to 2 with
                // position 2 make index 2 attach without rendering, index 1 render, and index 0
                // attach without rendering.
                for (int i = styles.size() - 1; i >= 0; --i) {
                    Style style = (Style) styles.get(i);
                    if (style.matches(Style.Kind.ANY, shape.getOwnerId(), shape.getSide())) {
                        boolean visual = render && i < position;
                        style.attach(shape, visual, lastEdge);
                        if (visual) {
                            render = false;
                        }
                    }
                }
            }
        }

        private void redo(Resources2.ChangeListener lastEdge) {
            synchronized (styles) {
                if (position < styles.size()) {
                    // The position advances only when the style could reapply itself, such as a
                    // color style that has an attached shape.
                    if (((Style) styles.get(position)).restore(lastEdge)) {
                        position++;
                    }
                }
            }
        }

        /**
         * Returns all styles with relevant information.
         *
         * @param brief whether to list only the applied styles, newest first and each once,
         *              without the information needed to revert them
         */
        private String[] getDescriptors(boolean brief) {
            if (brief) {
                // Styles compare equal by kind, owner and item, so only the newest applied entry
                // for each target is listed.
                Set seen = new HashSet();
                List descriptors = new ArrayList();
                for (int i = position - 1; i >= 0; --i) {
                    Style style = (Style) styles.get(i);
                    if (!seen.contains(style)) {
                        seen.add(style);
                        descriptors.add(style.toDescriptor(true));
                    }
                }
                return (String[]) descriptors.toArray(new String[descriptors.size()]);
            }
            final String[] result = new String[size];
            for (int i = 0; i < result.length; ++i) {
                result[i] = ((Style) styles.get(i)).toDescriptor(false);
            }
            return result;
        }

        /**
         * Inserts a new style.
         */
        private void push(Style style) {
            // A new entry overwrites the slot at position, and setting size to the new position
            // drops the redo branch. Example: size 5 and position 3 put the entry at index 3 and
            // give position 4 and size 4, so canRedoSteps turns false.
            if (position < styles.size()) {
                styles.set(position, style);
            } else {
                styles.add(style);
            }
            locked = false;
            size = ++position;
        }

        private void undo(Resources2.ChangeListener lastEdge) {
            synchronized (styles) {
                if (position > 0) {
                    // Steps back only when the newest applied style could revert; a fill style
                    // always reports success.
                    if (((Style) styles.get(position - 1)).revert(lastEdge)) {
                        position--;
                    }
                }
            }
        }
    }
}
