package com.ml.planik.android.activity.collision.keys;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class PropertyKeys {
    /** Dimension: attribute of y0, as the map constructor reads it. */
    public static final String START_Y_KEY = "y0";
    /** ClipDataExportHandler: the API's new-plan action, as the sibling handlers name it. */
    public static final String createAction = "net.floorplancreator.action.new";
    /** SymbolLibrary: drawing of helitech.duraGripC: the C-channel box of helitech.wallAnchorC with Dura-Grip's DG. */
    public static final String duraGripCChannelCommands = "#ratio=1.5|#size=22.86|#min=5|#max=500|#top=250|#bottom=249|CP:0:7|COL:de2830|Rbl:br:tr:tl:f1|STR:m:1|Rbl:br:tr:tl:0|CLOSE|T0:DG:0.5:0.5:0.5:000000";
}
