/*
 * Provides static helpers over PlanLayer items: drawing each non-empty StyledLabel into a
 * BoundingBox buffer, finding a label by id across a level's rooms, attachments and labels, and
 * choosing a layer's display text. EMPTY_LAYER is a layer that does nothing. The helpers walk
 * getItems with raw iterators and casts, so every item must be a StyledLabel or a
 * ClassCastException follows.
 */
package app.label;

import annotation.BoundingBox;
import app.action.Action;
import app.collision.Level;
import app.collision.Project;
import app.collision.Room;
import app.furniture.Furniture;
import app.math.MathUtil;

import java.util.Iterator;
import java.util.List;

public abstract class PlanUtils {
    /**
     * getItems and getFill return null here, so this layer can't be passed to drawLayers,
     * findItemInLayer or getLabel, which call getItems().iterator() or isEmpty directly.
     */
    public static final PlanLayer EMPTY_LAYER = new PlanLayer() {
        public void setLevel(int levelNumber) {
        }

        public void clearSelection() {
        }

        public Action getStyle() {
            return null;
        }

        // Needs an array of length two or more; any other slots are left untouched.
        public void getOrigin(double[] origin) {
            origin[0] = 0.0D;
            origin[1] = 0.0D;
        }

        public PlanLayer.Extents getFill() {
            return null;
        }

        public List<StyledLabel> getItems() {
            return null;
        }
    };

    /**
     * Empty items are skipped, and drawing goes item by item through drawItem, which calls drawAt
     * with the same mode and level.
     */
    public static void drawLayers(BoundingBox buffer, PlanLayer layer, Project.LayoutMode mode, Level level) {
        Iterator iterator = layer.getItems().iterator();

        while (iterator.hasNext()) {
            StyledLabel li = (StyledLabel) iterator.next();
            if (!li.isEmpty()) {
                drawItem(buffer, li, mode, level);
            }
        }

    }

    public static void drawItem(BoundingBox buffer, StyledLabel li, Project.LayoutMode mode, Level level) {
        li.drawAt(buffer, mode, level);
    }

    /**
     * Searches the rooms in list order, then the attachment furniture, then the level's own
     * labels, and the first match wins. An id repeated in two rooms therefore resolves to the
     * earlier room, and null comes back when no layer holds the id.
     */
    public static StyledLabel findItemById(Level level, int id) {
        List rooms = level.rooms;
        Iterator iterator = rooms.iterator();

        while (iterator.hasNext()) {
            Room room = (Room) iterator.next();
            StyledLabel li = findItemInLayer(room, id);
            if (li != null) {
                return li;
            }
        }

        iterator = level.attachments.getItems().iterator();

        while (iterator.hasNext()) {
            Furniture furniture = (Furniture) iterator.next();
            StyledLabel li = findItemInLayer(furniture, id);
            if (li != null) {
                return li;
            }
        }

        return findItemInLayer(level.labels, id);
    }

    /**
     * The do-while checks hasNext before each fetch, so an empty list returns null, and otherwise
     * the first item with a matching id is returned.
     */
    public static StyledLabel findItemInLayer(PlanLayer layer, int id) {
        Iterator iterator = layer.getItems().iterator();

        StyledLabel li;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            li = (StyledLabel) iterator.next();
        } while (li.getId() != id);

        return li;
    }

    /**
     * The text comes from the first primary item, or else from the first item; blank text gives
     * noLabel, and a negative maxLength skips truncation. For example, items [A, B primary] yield
     * B's text, and with maxLength 10 that text goes through MathUtil.truncateText.
     */
    public static String getLabel(PlanLayer layer, String noLabel, Project.LayoutMode mode, Level level, int maxLength) {
        if (layer.getItems().isEmpty()) {
            return noLabel;
        } else {
            String loopLabel = null;
            Iterator iterator = layer.getItems().iterator();

            while (iterator.hasNext()) {
                StyledLabel li = (StyledLabel) iterator.next();
                if (li.isPrimary()) {
                    loopLabel = li.resolveText(mode, level);
                    break;
                }
            }

            // Also reached when the primary item's text resolves to null, in which case the first
            // item's text is tried instead.
            if (loopLabel == null) {
                loopLabel = ((StyledLabel) layer.getItems().get(0)).resolveText(mode, level);
            }

            String label;
            if (!MathUtil.isBlank(loopLabel)) {
                if (maxLength < 0) {
                    label = loopLabel;
                } else {
                    label = MathUtil.truncateText(loopLabel, maxLength, true);
                }
            } else {
                label = noLabel;
            }

            return label;
        }
    }
}
