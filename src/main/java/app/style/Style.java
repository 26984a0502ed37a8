package app.style;

import app.collision.Level;
import app.collision.Project;
import app.collision.Room;
import app.collision.Wall;
import app.collision.Wall2;
import app.drawing.Resources2;
import app.furniture.Furniture;
import app.furniture.Placeable;
import app.furniture.SymbolGroup;
import app.render.torus.SceneBuilder;
import app.tools.PreferenceStore;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Base class for styles.
 */
public abstract class Style {
    protected int groupId;
    protected String data;
    int itemId;
    private final Kind kind;

    /**
     * Constructor.
     *
     * @param kind    style kind
     * @param groupId id of the styled object
     * @param itemId  item index within object
     */
    Style(Kind kind, int groupId, int itemId) {
        this.kind = kind;
        this.groupId = groupId;
        this.itemId = itemId;
    }

    /**
     * Parsing constructor.
     */
    Style(Kind kind, String string) {
        // Splits into at most three tokens so data keeps its own colons: "12:3:5:7" gives group
        // 12, item 3 and data "5:7". A missing item id throws.
        String[] tokens = string.split("[:]", 3);
        this.kind = kind;
        this.groupId = Integer.valueOf(tokens[0]);
        this.itemId = Integer.valueOf(tokens[1]);
        this.data = tokens.length > 2 ? tokens[2] : "";
    }

    /**
     * Reverse index all objects by internal ID.
     */
    private static void mapShapes(Map map, Collection candidates) {
        // Symbol groups are walked recursively so nested pieces can be found by id too.
        for (Object obj : candidates) {
            if (obj instanceof Placeable) {
                map.put(((Furniture) obj).getId(), obj);
            } else if (obj instanceof SymbolGroup) {
                mapShapes(map, ((SymbolGroup) obj).getChildren());
            }
        }
    }

    /**
     * Parses a serialized style.
     */
    public static Style parse(String string) {
        // A descriptor starts with the kind code, and the rest goes to the subclass parser. An
        // unknown code throws IllegalArgumentException.
        int split = string.indexOf(':');
        String value = string.substring(split + 1);
        switch (Kind.fromCode(Integer.valueOf(string.substring(0, split)))) {
            case FILL:
                return new FillStyle(value);
            case COLOR:
                return new ColorStyle(value);
        }
        throw new IllegalArgumentException();
    }

    /**
     * Reverse maps all restorable objects.
     */
    public static Map indexDocument(Project project) {
        // All ids share one map, so an object with a repeated id replaces the earlier one.
        Map map = new HashMap();
        for (Level floor : project) {
            map.put(floor.getId(), floor);
            for (Room room : floor.rooms) {
                map.put(room.getId(), room);
                for (Object obj : room.edges) {
                    map.put(((Wall2) obj).getId(), obj);
                }
                for (Object obj : room.pillars) {
                    map.put(((Wall) obj).getId(), obj);
                }
                mapShapes(map, room.furniture);
            }
            mapShapes(map, floor.furniture.items);
        }
        return map;
    }

    /**
     * ANY is a wildcard on kind only; group and item must still match.
     */
    boolean matches(Kind kind, int ownerId, int shapeIndex) {
        return (kind == Kind.ANY || this.kind == kind) &&
                this.groupId == ownerId && this.itemId == shapeIndex;
    }

    /**
     * Apply the style.
     */
    public abstract void apply(PreferenceStore s, Level v);

    /**
     * Equality ignores the style data, so two changes to the same item count as the same style.
     * Brief descriptors rely on this to keep only the newest.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Style)) {
            return false;
        }
        Style other = (Style) obj;
        return this.kind == other.kind &&
                this.groupId == other.groupId &&
                this.itemId == other.itemId;
    }

    /**
     * Turn the style into live objects.
     */
    public abstract Style resolve(Map model);

    /**
     * Applies the style to a shape.
     *
     * @param shape    shape reference
     * @param render   whether the style should be visually reflected
     * @param lastEdge change listener
     */
    abstract void attach(SceneBuilder.MeshPart shape, boolean render, Resources2.ChangeListener lastEdge);

    /**
     * Reapplies the style.
     */
    abstract boolean restore(Resources2.ChangeListener lastEdge);

    @Override
    public int hashCode() {
        // Uses the same fields as equals. Example: COLOR (0), group 2, item 1 gives 27.
        return 137 * kind.code + groupId * 13 + itemId;
    }

    /**
     * Returns a serialized representation of the style.
     */
    String toDescriptor(boolean brief) {
        // The format is kind:group:item followed by the subclass details, which parse reads back.
        StringBuilder builder = new StringBuilder();
        builder.append(kind.code).append(':').append(groupId).append(':').append(itemId);
        appendDetails(builder, brief);
        return builder.toString();
    }

    /**
     * Appends extra data to the serialized representation.
     *
     * @param builder StringBuilder instance
     * @param brief   whether the method should omit optional information
     */
    abstract void appendDetails(StringBuilder builder, boolean brief);

    /**
     * Reverts the style from the shape.
     */
    abstract boolean revert(Resources2.ChangeListener lastEdge);

    /**
     * ANY (-1) serves matching only; parse has no case for it.
     */
    protected enum Kind {
        ANY(-1), COLOR(0), FILL(1);

        private final int code;

        private Kind(int code) {
            this.code = code;
        }

        static Kind fromCode(int code) {
            for (Kind kind : values()) {
                if (kind.code == code) {
                    return kind;
                }
            }
            throw new IllegalArgumentException();
        }
    }
}
