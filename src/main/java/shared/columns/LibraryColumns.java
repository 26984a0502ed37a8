package shared.columns;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class LibraryColumns {
    /** PlanDatabase: userlib column of the entry title. */
    public static final String TITLE = "title";
}
