package E.cfi;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class GOCJvb {
    /** Staircase: title of the "fixed" property row, as its addProperties names it. */
    public static final String AGNe = "fixed";
}
