package text.tables;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class DbTables {
    /** SymbolLibrary: drawing of electrical.singleReceptacle: doubleReceptacle's circle with one line. */
    public static final String singleReceptacleCommands = "#SingleReceptacle|#size=28.4,20|#min=14.2,10|#max=142,100|#ratio=1.42|#top=35|#bottom=25|#symVert|V1:0.65,0.5|V2:1,0.5|CI2:1:2:f0|CI2:1:2|V1:0,0.5|V2:0.3,0.5|M1|L2";
}
