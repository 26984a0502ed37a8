/*
 * Lists fill styles, each with a code used for lookup, a filled flag, a bordered flag and an
 * optional image file name. fromCode turns a stored code back into its style.
 */
package app.collision;

public enum HatchStyle {
  TRANSPARENT("trans", false, false, null), SOLID("", true, false, null),
  RIGHT("right", true, true, "hatch02.png"), HOR_VER("03", true, true, "hatch03.png"), CROSS("04", true, true, "hatch04.png"), LEFT("05", true, true, "hatch05.png"), HORIZONTAL("06", true, true, "hatch06.png"),
  VERTICAL("07", true, true, "hatch07.png"), CROSS_RED("cross", true, true, "red-pattern.png");

  /** Code by which the style is looked up in {@link #fromCode(String)}. */
  public final String code;

  public final boolean filled;
  public final boolean bordered;
  public final String imageFile;

  HatchStyle(final String code, final boolean filled, final boolean bordered, final String imageFile) {
    this.code = code;
    this.filled = filled;
    this.bordered = bordered;
    this.imageFile = imageFile;
  }

  /**
   * Searches in declaration order for an exact code match; a null or unknown code falls back to
   * SOLID instead of failing.
   */
  public static HatchStyle fromCode(final String code) {
    if (code != null) for (final HatchStyle style : values())
      if (code.equals(style.code))
        return style;
    return HatchStyle.SOLID;
  }
}
