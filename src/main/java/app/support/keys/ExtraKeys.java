package app.support.keys;

/**
 * Intent extra names; only the fields read by the app are declared.
 */
public final class ExtraKeys {
    /** The array of recipient addresses of a mail intent (ReceiptDialog). */
    public static String arrayExtraKey = "android.intent.extra.EMAIL";
}
