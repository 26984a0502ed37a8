/*
 * Pairs an SQL string with an optional argument array. On bindTo, each argument is handed to a
 * SqlBinder at a 1-based position, using the bind method chosen by its runtime type.
 */
package app.sqlite;

public final class SimpleQuery implements SqlQuery {
    private final Object[] args;
    private final String sql;

    public SimpleQuery(String str) {
        // With null arguments, bindArgs returns at once and nothing is bound.
        this(str, null);
    }

    public SimpleQuery(String str, Object[] objArr) {
        this.sql = str;
        this.args = objArr;
    }

    @Override // app.sqlite.SqlQuery
    public String getSql() {
        return this.sql;
    }

    @Override // app.sqlite.SqlQuery
    public void bindTo(SqlBinder sqlBinder) {
        bindArgs(sqlBinder, this.args);
    }

    public static void bindArgs(SqlBinder sqlBinder, Object[] objArr) {
        if (objArr == null) {
            return;
        }
        int i = 0;
        for (Object obj : objArr) {
            // Incrementing before the call makes the first element bind at index 1, matching
            // SQLite parameter numbering.
            i++;
            bindArg(sqlBinder, i, obj);
        }
    }

    private static void bindArg(SqlBinder sqlBinder, int i, Object obj) {
        // A null element binds SQL NULL rather than being skipped, so later positions stay
        // aligned.
        if (obj == null) {
            sqlBinder.bindNull(i);
            return;
        }
        if (obj instanceof byte[]) {
            sqlBinder.bindBlob(i, (byte[]) obj);
            return;
        }
        // A Float is widened to double; Integer, Short and Byte below are widened to long.
        if (obj instanceof Float) {
            sqlBinder.bindDouble(i, ((Float) obj).floatValue());
            return;
        }
        if (obj instanceof Double) {
            sqlBinder.bindDouble(i, ((Double) obj).doubleValue());
            return;
        }
        if (obj instanceof Long) {
            sqlBinder.bindLong(i, ((Long) obj).longValue());
            return;
        }
        if (obj instanceof Integer) {
            sqlBinder.bindLong(i, ((Integer) obj).intValue());
            return;
        }
        if (obj instanceof Short) {
            sqlBinder.bindLong(i, ((Short) obj).shortValue());
            return;
        }
        if (obj instanceof Byte) {
            sqlBinder.bindLong(i, ((Byte) obj).byteValue());
            return;
        }
        if (obj instanceof String) {
            sqlBinder.bindString(i, (String) obj);
        } else if (obj instanceof Boolean) {
            // A Boolean is stored as the long 1 or 0.
            sqlBinder.bindLong(i, ((Boolean) obj).booleanValue() ? 1L : 0L);
        } else {
            // Any other type, such as a Character, throws, and the message names the value and its
            // index.
            throw new IllegalArgumentException("Cannot bind " + obj + " at index " + i + " Supported types: null, byte[], float, double, long, int, short, byte, string");
        }
    }
}
