package annotation;

/**
 * Colour kind of one colour slot of a plan item: says whether the slot takes any colour
 * (colorable, the colour picker) or one of a fixed palette (defaultColors, shown as swatches).
 */
public enum IconType {
    /** The slot has no editable colour. */
    NONE(false),
    /** Any RGB colour. */
    FULL_PALETTE(true),
    /** Text colours of labels. */
    LABEL(false, 0x000000, 0xFFFFFF, 0xD32F2F, 0x1976D2, 0x388E3C, 0xF57C00),
    /** Circle colours of numbered polygon markers. */
    POLYGON_MARKING(false, 0xF44336, 0x2196F3, 0x4CAF50, 0xFF9800, 0x9C27B0, 0x607D8B),
    /** Heat-map marker levels: cold, medium, hot. */
    HEATMAP_MARKER(false, 0x2196F3, 0xFFEB3B, 0xF44336),
    /** Heat-map gradient. */
    HEAT_MAP(false, 0x0000FF, 0x00FFFF, 0x00FF00, 0xFFFF00, 0xFF0000),
    /** Frame colours of the bc2e label style. */
    BC2E(false, 0x000000, 0xFFFFFF, 0xFFD600, 0xD32F2F);

    /** True when the slot takes any colour, false when it is limited to defaultColors. */
    public final boolean colorable;
    /** The palette offered for the slot; its first entry is the default colour. */
    public final int[] defaultColors;

    IconType(boolean colorable, int... defaultColors) {
        this.colorable = colorable;
        this.defaultColors = defaultColors;
    }

    /**
     * The type stored under the given value (its ordinal), or null for null and unknown values.
     */
    public static IconType fromValue(Integer value) {
        if (value == null) return null;
        IconType[] types = values();
        return value >= 0 && value < types.length ? types[value] : null;
    }
}
