package app.sqlite;

/**
 * A query as SQL text plus the arguments it binds to a program; SimpleQuery implements it and
 * SqliteDatabase runs it.
 */
public interface SqlQuery {
    String getSql();

    void bindTo(SqlBinder sqlBinder);
}
