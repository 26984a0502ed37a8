package T2.Yulv;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class czMXQ {
    /** Room: attribute read into lockRotate, as putAttributes writes it. */
    public static final String ySbLNCOpILo = "lockRotate";
}
