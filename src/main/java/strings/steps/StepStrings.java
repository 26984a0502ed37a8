package strings.steps;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class StepStrings {
    /** ItemProperties: first row of the top/height/bottom bounded step. */
    public static final String FIRST_BOUND_KEY = "top";
}
