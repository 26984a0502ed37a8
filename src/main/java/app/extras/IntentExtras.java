package app.extras;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class IntentExtras {
    /** SvgCanvas: closing quote of the font-family attribute. */
    public static final String fontFamilySuffix = "\"";
    /** SvgCanvas: element that carries the "d" attribute. */
    public static final String shapeTag = "path";
    /** ExportApiHandler: result item of the project path, as the API intents name it. */
    public static final String projectPathKey = "path";
}
