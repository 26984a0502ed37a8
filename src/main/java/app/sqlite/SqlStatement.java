/*
 * A compiled statement that runs as either an insert or an update/delete.
 */
package app.sqlite;

public interface SqlStatement extends SqlBinder {
    long executeInsert();

    int executeUpdateDelete();
}
