package app.intents;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class IntentExtras {
    /** SymbolLibrary: key of the drawing whose #sizeKey names it. */
    public static final String recessedDoubleElectronicKey = "guymin.recessedDoubleElectronic0";
}
