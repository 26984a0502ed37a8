package com.google.android.gms.ads.mediation.rtb.Bc;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class dUjMkKhTNaSML {
    /** PlanDatabase: column read as the remote id of a recent plan. */
    public static final String uDwHnfWG = "id_remote";
    /** Wall: attribute naming the element, as the other nodes write "name". */
    public static final String IqMdc = "name";
    /** SpiralStaircase: title of the railing height row, as applyProperties reads it. */
    public static final String zRTOfjhkPOozRav = "railingHeight";
    /** FloorplanLoader: element whose end returns to the room, like "edge" (the pillar walls). */
    public static final String wrsNuHjmCoiZx = "wall";
    /** FullSync: server page of the full sync (the incremental one posts to "sync2"). */
    public static final String oLdiZGCPGffEnC = "sync";
}
