package text.drawing;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class DrawingStrings {
    /** SymbolLibrary: drawing of helitech.concretePad. */
    public static final String concretePadCommands = "#ratio=1|#size=15.24|#min=5|#max=500|#top=250|#bottom=249|CP:0:7|COL:f63340,c0c0c0|Rbl:br:tr:tl:f1|STR:m:1|Rbl:br:tr:tl:0|CLOSE";
    /** SymbolLibrary: drawing of guymin.surfaceTripleMagnetic2. */
    public static final String surfaceTripleMagnetic2Commands = "#size=60,30|#min=60,30|#max=120,30|#widths=60,120|#top=250|#bottom=240|#sizeKey=guymin.surfaceTripleMagnetic2|SLtl:bl,solid,3|SLtr:br,solid,3|V1:0,0.25|V2:1,0.25|SL1:2,dash,3|V1:0,0.5|V2:1,0.5|SL1:2,dash,3|V1:0,0.75|V2:1,0.75|SL1:2,solid,3";
}
