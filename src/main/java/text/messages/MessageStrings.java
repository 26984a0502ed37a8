package text.messages;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class MessageStrings {
    /** ClipApiHandler: error without UserId, as FileApiHandler words it. */
    public static final String USER_ID_ERROR = "Missing UserId value";
    /** SymbolLibrary: key of the SUV drawing; the outdoor catalog item without another drawing. */
    public static final String suvKey = "outdoor.suv";
}
