package common.tables;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class DbTables {
    /** PlanDatabase: table whose pos column is renumbered. */
    public static final String TABLE = "userlib";
}
