package androidx.core.graphics.drawable.fx;

/**
 * String pool; only the fields read by the app are declared. rEVokw: separator in BillingManager's
 * acknowledge log line, as in its other purchase log lines.
 */
public final class RkZFcjZwAyY {
    public static String rEVokw = " ack: ";
    /** Room: value written for a true flag, as the map constructor reads "1". */
    public static final String hJJUdacMnML = "1";
    /** Room: attribute of the note, as the map constructor reads it. */
    public static final String zjrKyHAE = "note";
    /** LayerRenderer: GL error tag after binding a node's buffer, before b.d#11. */
    public static final String nRQ = "b.d#10";
    /** ShapeView: ST. offset axis that aligns the top (u, beside d, l, r, f, b). */
    public static final String iHOqyiq = "u";
    /** Staircase: attribute of windEndLeft, as the map constructor reads it. */
    public static final String XMgpwwiaq = "windEndLeft";
    /** Staircase: title of the tread-width row, as applyProperties reads it. */
    public static final String pjsdlnPml = "tread";
    /** SymbolLibrary: key of the drawing bound right after eess.viewingPanel's display name. */
    public static final String tBrmzXtIpuV = "eess.viewingPanel";
    /** SymbolLibrary: drawing of electrical.ceilingLight: the electrical.lighting circle with the cross of guymin.sl0. */
    public static final String Tfrt = "#ratio=1|#size=20,20|#min=10,10|#max=100,100|#top=250|#bottom=240|V1:0.5,0.5|V2:0.5,1|CI2:1:2:f0|CI2:1:2|a=0.14645|b=0.85355|V1:a,a|V2:b,b|M1|L2|V1:a,b|V2:b,a|M1|L2";
    /** SymbolLibrary: key of the display name, as the drawing's literal key. */
    public static final String OrKxOHaGSA = "guymin.otherlight";
    /** SymbolLibrary: key of the display name, as the drawing's literal key. */
    public static final String ZXwVkavkCzVdbjg = "rtk.breakLine";
    /** FloorplanLoader: element of a CurveShape, as endElement names it. */
    public static final String meSEn = "curveshape";
    /** PdfExporter: separator of the page size "595x842". */
    public static final String gOdbiihOUzIwzQ = "x";
    /** FullSync: reply status of a successful sync, as IncrementalSync reads it. */
    public static final String ixxzEz = "OK";
}
