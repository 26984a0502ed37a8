/*
 * Collects string constants as public static fields with no behaviour of their own. They include
 * messages, interface descriptors, configuration keys, a regular expression and an SQL statement.
 */
package com.google.android.gms.common.internal.uPd;

/**
 * Every field is public and non-final, so any code can change its value. Each access reads
 * whatever was last stored.
 */
public class GrQSrpWLMxzMGW {
    public static String CUuSXr = ".";
    public static String DLpuqjXjCGTT = "1";
    public static String DnOR = "Entries with 'withRandomId()' may only be followed by other entries with 'withRandomId()'.";
    public static String EizbLHRtMPwWV = "body_tag";
    /**
     * Spaces at both ends let this be placed between two other strings without extra separators.
     */
    public static String FEZMYNJTlYB = " for app ";
    public static String FgfkwQjADZotKV = "gads:timeout_for_app_set_id_info_gmscore:millis";
    /**
     * The leading space separates the unit from a preceding number, so 250 followed by this gives
     * "250 ms]".
     */
    public static String ILLaIPupWxTxHsK = " ms]";
    public static String ItJoAxPLfvhsO = "asset";
    public static String LMnxRIfIoaLYaXp = "Problem exporting backgrounds";
    public static String MYsvV = "#ratio=2.5|#size=120|#min=20|#max=2000|#top=299|#bottom=289|Rbl:br:tr:tl:f0|Rbl:br:tr:tl|CLOSE|T0:SKIP:0.4:0.5:0.5";
    public static String OYVDDYfizpt = "activity";
    public static String Ourj = "com.google.android.gms.ads.clearcut.IClearcut";
    public static String QOcLcqsrPNxSOr = "Not a printable ASCII character: ";
    public static String RAXyA = "general.aircond";
    public static String RFofDr = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    public static String RkIyp = "<this>";
    public static String RrEnLKqmL = "tryGetViewHolderForPositionByDeadline(";
    public static String SGPSPtcWJ = "#ratio=1.24|#size=20|#min=10|#max=400|#top=105|#bottom=95|V1:0.16,0.8|V2:0.16,1|CI2:1:2:f0|CI2:1:2|V1:0.268,0.651|V2:0.78,0.02|M1|L2|V3:1,0.3|L3|M2|V1:0.78,0.74|L1|V2:0.66,0.58|V3:0.91,0.58|M2|L1|L3";
    public static String SHTvbIGQ = "Animation from operation ";
    public static String UTgx = "defHatch";
    public static String VHGrRjzSB = "RSA_SSA_PKCS1_3072_SHA256_F4_RAW";
    public static String VPkHxvCz = " autoMetadata";
    public static String VYg = "3005";
    public static String XmNpcofpz = "Failed to call handleClick";
    public static String ZpFxTjAHz = "concrete-carbid";
    /**
     * Contains a comma, a line break and two tab characters, so text appended after it starts on a
     * new, doubly indented line.
     */
    public static String bcczJSeclNbm = ",\n\t\tbut emission happened in ";
    public static String brjxghhhasD = "PreloadedLoader.decodeRenderId";
    public static String btVvxG = "File not found";
    /**
     * Regular expression matching "BCS:" followed by three colon-separated groups. Each group
     * captures one or more letters, digits, commas, periods or hyphens, so "BCS:a,b:1.0:x-y"
     * captures "a,b", then "1.0", then "x-y".
     */
    public static String dCvRZ = "BCS:([0-9a-zA-Z,.-]+):([0-9a-zA-Z,.-]+):([0-9a-zA-Z,.-]+)";
    public static String djgQRdK = "buffer_after_max_attempts";
    /**
     * SQL update on the workspec table. Rows whose schedule_requested_at is -1, whose state is not
     * 2, 3 or 5, and whose interval_duration is nonzero get schedule_requested_at set to 0. All
     * other rows are left unchanged.
     */
    public static String eihR = "UPDATE workspec SET schedule_requested_at=0 WHERE state NOT IN (2, 3, 5) AND schedule_requested_at=-1 AND interval_duration<>0";
    public static String fmQVa = "75";
    public static String hAl = "Invalid ad response.";
    public static String jKDUIb = "leica-yeti";
    public static String lYBCCvgvLrpnJS = "rmx3231";
    public static String nzxIZX = "zza";
    public static String qjeMkFPl = "os0";
    public static String qxkHUYQooDqi = "androidx.room.IMultiInstanceInvalidationService";
    public static String rwrEzZf = "RecyclerView";
    public static String svWAUOpwz = "title";
    public static String tPF = "k";
    public static String tzI = ", codecs=";
    public static String ufsJkAONvtqbLXD = "API_NOT_CONNECTED";
    public static String wgFqr = "Nesting problem.";
    /**
     * Spaces on both sides mean that joining 1920, this and 1080 gives "1920 x 1080".
     */
    public static String wpPabZUJUskdCiq = " x ";
    public static String xHCmNcJ = "gads:add_device_language_code";
    public static String ywuMQdaN = "Unknown AVC level: ";
    public static String zKDugpg = "ViewConfigCompat";
    public static String ztGRajAtPRE = "androidx.media3.decoder.midi.MidiExtractor";
}
