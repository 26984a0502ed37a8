package z.Db;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class CtPAAaCvLJoT {
    /** StairShape: title of the width row, as addProperties names it. */
    public static final String DLzj = "w";
}
