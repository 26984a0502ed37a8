package f.QkT;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class oiJhEhI {
    /** Path: attribute of the colour, as putAttributes writes it. */
    public static final String dnYrTAboIKKFjp = "color";
    /** MathFunctions: name of FUNCTIONS[8]. */
    public static final String nuVVCKLu = "atan";
}
