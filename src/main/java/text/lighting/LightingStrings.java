package text.lighting;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class LightingStrings {
    /** SymbolLibrary: drawing of guymin.nd, its sibling guymin.cd with the text ND. */
    public static final String ndCommands = "#ratio=1.2|#size=20|#min=10|#max=50|#sizeKey=guymin.nd|#top=250|#bottom=240|Rtl:tr:br:bl:f0|Rtl:tr:br:bl|CLOSE|T0:ND:0.7:0.5:0.5";
    /** SymbolLibrary: key whose #sizeKey names it. */
    public static final String surfaceDoubleMagnetic0Key = "guymin.surfaceDoubleMagnetic0";
}
