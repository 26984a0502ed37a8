package com.ml.planik.android.activity.plan.text;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class PlanStrings {
    /** SymbolLibrary: display name of rtk.arrow3, as its siblings are named. */
    public static final String arrow3Name = "Arrow3";
    /** SymbolLibrary: drawing of guymin.recessedDoubleElectronic1: its Magnetic1 twin plus #extend and the two crossing strokes. */
    public static final String recessedDoubleElectronic1Commands = "#size=60,30|#min=60,30|#max=120,60|#widths=60,120|#heights=30,60|#top=250|#bottom=240|#extend=20,0,1,14,0,0.5|#sizeKey=guymin.recessedDoubleElectronic1|Rbl:br:tr:tl:f0|Rbl:br:tr:tl|CLOSE|V1:0,0.3|V2:1,0.3|SL1:2,dash,3|V1:0,0.7|V2:1,0.7|SL1:2,solid,3|V1:5,0,1,-14,0,0.5|V2:20,0,1,14,0,0.5|SL1:2,solid,3|V1:20,0,1,-14,0,0.5|V2:5,0,1,14,0,0.5|SL1:2,solid,3";
}
