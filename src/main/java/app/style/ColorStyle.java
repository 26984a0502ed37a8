/*
 * Records one color change on a mesh part as an undoable style: restore assigns the new color
 * index and revert puts back the old one. apply writes the new color into a resolved polyline and
 * the preference store and, for selectable targets, applies it to the level. The parsing
 * constructor and appendDetails round-trip both values as start:end after the common style header.
 */
package app.style;

import app.collision.Level;
import app.collision.Polyline;
import app.collision.Selectable;
import app.collision.XmlNode;
import app.drawing.Resources2;
import app.math.MathUtil;
import app.render.torus.SceneBuilder;
import app.tools.DefaultColorTool;
import app.tools.PreferenceStore;

import java.util.Map;

/**
 * Color definition style.
 *
 */
public class ColorStyle extends StyleBase {
    /**
     * Color the part had before the change; revert reassigns it.
     */
    private final int endValue;
    /**
     * Color the user chose; attach and restore assign it.
     */
    private int startValue;
    private Polyline target;

    /**
     * Constructor.
     *
     * @param shape shape reference
     * @param index color index value
     */
    ColorStyle(SceneBuilder.MeshPart shape, int index) {
        super(Style.Kind.COLOR, shape);
        this.endValue = index;
    }

    /**
     * Parsing constructor.
     */
    ColorStyle(String string) {
        super(Style.Kind.COLOR, string);
        String[] tokens = data.split(":");
        this.startValue = MathUtil.parseInt(tokens[0], 0);
        // Example: data "9:5" gives start 9 and end 5; a brief descriptor carries only "9", so end
        // becomes 0.
        this.endValue = tokens.length > 1 ? MathUtil.parseInt(tokens[1], 0) : 0;
        this.data = null;
    }

    @Override
    public void apply(PreferenceStore s, Level v) {
        if (target != null) {
            target.setPoint(itemId, startValue);
            if (target instanceof Polyline) {
                String key = DefaultColorTool.defaultColorKey(target, itemId);
                if (key != null) {
                    s.putInt(key, startValue);
                }
                if (target instanceof Selectable) {
                    ((Selectable) target).apply(v, Selectable.ActionType.SET_COLOR);
                }
            }
        }
    }

    @Override
    public Style resolve(Map model) {
        // Only a Polyline found under groupId is bound; otherwise target stays unset and apply
        // does nothing.
        XmlNode obj = (XmlNode) model.get(groupId);
        if (obj != null && obj instanceof Polyline) {
            target = (Polyline) obj;
        }
        return this;
    }

    @Override
    void attach(SceneBuilder.MeshPart shape, boolean render, Resources2.ChangeListener lastEdge) {
        this.shape = shape;
        if (render) {
            shape.assignIndex(startValue);
        }
    }

    @Override
    boolean restore(Resources2.ChangeListener lastEdge) {
        // Returns false when no shape has been attached, which keeps StyleStack.redo and undo from
        // moving the position.
        if (shape != null) {
            shape.assignIndex(startValue);
            return true;
        }
        return false;
    }

    @Override
    void appendDetails(StringBuilder builder, boolean brief) {
        builder.append(":").append(MathUtil.formatInt(startValue));
        if (!brief) {
            builder.append(":").append(MathUtil.formatInt(endValue));
        }
    }

    @Override
    boolean revert(Resources2.ChangeListener lastEdge) {
        if (shape != null) {
            shape.assignIndex(endValue);
            return true;
        }
        return false;
    }

    /**
     * When a shape is attached, the new color is also assigned to it at once.
     */
    void setStartValue(int value) {
        this.startValue = value;
        restore(null);
    }
}
