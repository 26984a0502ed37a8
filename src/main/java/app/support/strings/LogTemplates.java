package app.support.strings;

/**
 * Texts of messages the app sends; only the fields read by the app are declared.
 */
public final class LogTemplates {
    /** Subject of the mail that carries a purchase receipt (ReceiptDialog). */
    public static String mailSubject = "Purchase receipt";
}
