/*
 * A fixed catalogue of 26 label entries, each pairing an Android string resource id with a
 * RoomType.ItemKind, exposed through VALUES as GameListener.TypedEntry. Because the constructor is
 * private, VALUES holds every instance of this class. The two getters simply return the stored
 * pair.
 */
package app.label;

import app.drawing.GameListener;

public class MeasureLabel implements GameListener.TypedEntry {
    /**
     * Kept as an int resource id; no text is resolved in this class.
     */
    private final int labelResId;
    /**
     * The kind this entry stands for, returned unchanged by getType.
     */
    private final RoomType.ItemKind type;

    /**
     * Entries appear in the order listed here, and each kind appears once. A kind that is not
     * listed has no entry, so a new kind needs an element here with its R.string id before code
     * reading VALUES can see it.
     */
    public static final GameListener.TypedEntry[] VALUES = {
            new MeasureLabel(R.string.item_area, RoomType.ItemKind.AREA),
            new MeasureLabel(R.string.item_perimeter, RoomType.ItemKind.PERIMETER),
            new MeasureLabel(R.string.item_wall_area, RoomType.ItemKind.WALL_AREA),
            new MeasureLabel(R.string.item_d, RoomType.ItemKind.D),
            new MeasureLabel(R.string.item_door_area, RoomType.ItemKind.DOOR_AREA),
            new MeasureLabel(R.string.item_window_area, RoomType.ItemKind.WINDOW_AREA),
            new MeasureLabel(R.string.item_width, RoomType.ItemKind.WIDTH),
            new MeasureLabel(R.string.item_height, RoomType.ItemKind.HEIGHT),
            new MeasureLabel(R.string.item_area_level, RoomType.ItemKind.AREA_LEVEL),
            new MeasureLabel(R.string.item_gross_area_level, RoomType.ItemKind.GROSS_AREA_LEVEL),
            new MeasureLabel(R.string.item_perimeter_level, RoomType.ItemKind.PERIMETER_LEVEL),
            new MeasureLabel(R.string.item_gross_perimeter_level, RoomType.ItemKind.GROSS_PERIMETER_LEVEL),
            new MeasureLabel(R.string.item_wall_area_level, RoomType.ItemKind.WALL_AREA_LEVEL),
            new MeasureLabel(R.string.item_door_area_level, RoomType.ItemKind.DOOR_AREA_LEVEL),
            new MeasureLabel(R.string.item_window_area_level, RoomType.ItemKind.WINDOW_AREA_LEVEL),
            new MeasureLabel(R.string.item_area_project, RoomType.ItemKind.AREA_PROJECT),
            new MeasureLabel(R.string.item_top, RoomType.ItemKind.TOP),
            new MeasureLabel(R.string.item_bottom, RoomType.ItemKind.BOTTOM),
            new MeasureLabel(R.string.item_count, RoomType.ItemKind.COUNT),
            new MeasureLabel(R.string.item_length, RoomType.ItemKind.LENGTH),
            new MeasureLabel(R.string.item_area_tag, RoomType.ItemKind.AREA_TAG),
            new MeasureLabel(R.string.item_tag_area_formula, RoomType.ItemKind.FORMULA),
            new MeasureLabel(R.string.item_title, RoomType.ItemKind.TITLE),
            new MeasureLabel(R.string.item_level, RoomType.ItemKind.LEVEL),
            new MeasureLabel(R.string.item_date, RoomType.ItemKind.DATE),
            new MeasureLabel(R.string.item_room_group_name, RoomType.ItemKind.ROOMNAME),
    };

    /**
     * Private, so instances exist only in VALUES; neither argument is checked.
     */
    private MeasureLabel(int labelResId, RoomType.ItemKind type) {
        this.labelResId = labelResId;
        this.type = type;
    }

    @Override
    public int getLabelResId() {
        return labelResId;
    }

    @Override
    public RoomType.ItemKind getType() {
        return type;
    }
}
