/*
 * Records a clipping of a surface mesh as an undoable style: shapes holds the paths in effect
 * after the change, and otherShapes holds those from before it. restore hands shapes to the source
 * layer and rebuilds the mesh holes from them, revert does the same with otherShapes, and apply
 * writes shapes back with swapping turned on. resolve rebinds every parsed path to the layer found
 * under groupId.
 */
package app.style;

import app.collision.Layer;
import app.collision.Level;
import app.collision.Path;
import app.collision.XmlNode;
import app.drawing.Resources2;
import app.math.MathUtil;
import app.render.torus.SceneBuilder;
import app.tools.PreferenceStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FillStyle extends Style {
    /**
     * Paths from before the change; only revert and the full descriptor use them.
     */
    private final List otherShapes;
    private Layer fillSource;
    private SceneBuilder.SurfaceMesh path;
    private List shapes;

    public FillStyle(SceneBuilder.SurfaceMesh path, Layer view, int colorId, List holes) {
        super(Kind.FILL, view.getId(), colorId);
        this.fillSource = view;
        this.path = path;
        // Takes the layer's paths whose sub id is colorId and wraps them read-only.
        this.shapes = Collections.unmodifiableList(Path.filterBySubId(view.getPaths(false), colorId));
        this.otherShapes = holes;
    }

    FillStyle(String string) {
        super(Kind.FILL, string);

        List shapes2 = null;
        // Data is read in triples of flag, color and s value, as appendShapes writes them; flag
        // "1" puts a path in shapes and any other flag puts it in otherShapes. Example:
        // "1:A:B:0:C:D" gives one path in each list. Empty data leaves both lists null, and a
        // token count not divisible by three throws.
        if (data.length() > 0) {
            String[] tokens = data.split(":");
            for (int slot = 0; slot < tokens.length; ) {
                boolean opaque = "1".equals(tokens[slot++]);
                if (opaque) {
                    if (shapes == null) {
                        shapes = new ArrayList();
                    }
                } else if (shapes2 == null) {
                    shapes2 = new ArrayList();
                }
                (opaque ? shapes : shapes2).add(new Path(tokens[slot++], tokens[slot++], itemId));
            }
        }
        otherShapes = shapes2;
        data = null;
    }

    private void appendShapes(StringBuilder builder, List list, String suffix) {
        if (list == null) return;
        Map map = new HashMap();
        for (Object poly : list) {
            map.clear();
            ((Path) poly).putAttributes(map);
            String string = (String) map.get("s");
            builder.append(":").append(suffix).append(":").append((String) map.get("color")).append(":");
            // A blank s value is written as "#" so the field is never empty; split drops a
            // trailing empty field, which would break the triples when the data is parsed.
            if (MathUtil.isBlank(string)) {
                string = "#";
            }
            builder.append(string);
        }
    }

    private void applyShapes(List shapes, boolean swap) {
        // Does nothing until a layer is known from the constructor or resolve; only paths carrying
        // this style's item id are passed on.
        if (fillSource == null) return;
        fillSource.applyPaths(Path.filterBySubId(shapes, itemId), swap);
    }

    @Override
    public void apply(PreferenceStore s, Level v) {
        applyShapes(this.shapes, true);
    }

    @Override
    public Style resolve(Map model) {
        XmlNode obj = (XmlNode) model.get(groupId);
        if (obj != null && obj instanceof Layer) {
            fillSource = (Layer) obj;
            if (otherShapes != null)
                for (Object poly : otherShapes) {
                    ((Path) poly).setView(fillSource);
                }
            if (shapes != null)
                for (Object poly : shapes) {
                    ((Path) poly).setView(fillSource);
                }

        }
        return this;
    }

    /**
     * Applies the style to a shape.
     *
     * @param s        shape reference
     * @param render   whether the style should be visually reflected
     * @param lastEdge change listener
     */
    @Override
    void attach(SceneBuilder.MeshPart s, boolean render, Resources2.ChangeListener lastEdge) {
        // Only surface meshes are taken; the mesh is stored even when render is false, so restore
        // and revert can rebuild its holes later.
        if (s instanceof SceneBuilder.SurfaceMesh) {
            path = (SceneBuilder.SurfaceMesh) s;
            if (render) {
                applyShapes(shapes, false);
                path.buildHoles(shapes, lastEdge);
            }
        }
    }

    @Override
    boolean restore(Resources2.ChangeListener lastEdge) {
        applyShapes(shapes, false);
        path.buildHoles(shapes, lastEdge);
        return true;
    }

    @Override
    void appendDetails(StringBuilder builder, boolean brief) {
        // The brief form keeps only the applied paths.
        appendShapes(builder, shapes, "1");
        if (!brief) {
            appendShapes(builder, otherShapes, "0");
        }
    }

    @Override
    boolean revert(Resources2.ChangeListener lastEdge) {
        applyShapes(otherShapes, false);
        path.buildHoles(otherShapes, lastEdge);
        return true;
    }
}
