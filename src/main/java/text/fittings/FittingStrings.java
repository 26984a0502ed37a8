package text.fittings;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class FittingStrings {
    /** SymbolLibrary: drawing of guymin.recessedTripleElectronic0. */
    public static final String recessedTripleElectronic0Commands = "#size=60,60|#min=60,60|#max=120,60|#widths=60,120|#top=250|#bottom=240|#extend=20,0,1,14,0,0.5|#sizeKey=guymin.recessedTripleElectronic0|Rbl:br:tr:tl:f0|Rbl:br:tr:tl|CLOSE|V1:0,0.25|V2:1,0.25|SL1:2,solid,3|V1:0,0.5|V2:1,0.5|SL1:2,solid,3|V1:0,0.75|V2:1,0.75|SL1:2,solid,3|V1:5,0,1,-14,0,0.5|V2:20,0,1,14,0,0.5|SL1:2,solid,3|V1:20,0,1,-14,0,0.5|V2:5,0,1,14,0,0.5|SL1:2,solid,3";
}
