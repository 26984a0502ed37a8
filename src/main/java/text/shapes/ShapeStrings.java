package text.shapes;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class ShapeStrings {
    /** SymbolLibrary: drawing of bc2e.circle. */
    public static final String circleCommands = "#ratio=1|#size=80,80|#min=10,10|#max=1000,1000|#hatch|#top=250|#bottom=240|V1:0.5,0.5|V2:0.5,1|CI2:1:2:f0|CI2:1:2";
}
