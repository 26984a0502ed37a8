/*
 * Abstracts a SQLite database connection. It compiles statements, runs raw or cancellable SqlQuery
 * queries that return Cursors, and controls transactions through begin, setTransactionSuccessful
 * and end calls.
 */
package app.sqlite;

import android.database.Cursor;
import android.os.CancellationSignal;

import java.io.Closeable;
import java.util.List;

public interface SqliteDatabase extends Closeable {
    void beginTransaction();

    SqlStatement compileStatement(String str);

    void endTransaction();

    void execSQLWithArgs(String str, Object[] objArr);

    void executeSql(String str);

    List getAttachedDbs();

    String getPath();

    boolean isInTransaction();

    boolean isOpen();

    Cursor query(String str);

    Cursor rawQuery(SqlQuery sqlQuery);

    Cursor rawQueryWithCancel(SqlQuery sqlQuery, CancellationSignal cancellationSignal);

    void setTransactionSuccessful();
}
