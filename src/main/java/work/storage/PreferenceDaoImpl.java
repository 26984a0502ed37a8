/*
 * Stores and reads long values keyed by string in the Preference table through Room. insert writes
 * one row inside a database transaction using a reusable insertion adapter. getLongValue runs a
 * pooled single-parameter query and returns the value from the first row.
 */
package work.storage;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class PreferenceDaoImpl implements PreferenceDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter insertionAdapter;

    public PreferenceDaoImpl(RoomDatabase database) {
        this.database = database;
        // The adapter binds key to the first placeholder and long_value to the second, matching
        // the column order in the INSERT text; null fields are bound through bindNull.
        this.insertionAdapter = new EntityInsertionAdapter(database) {
            @Override
            public String createQuery() {
                // With OR REPLACE, an insert that conflicts with an existing row's unique
                // constraint replaces that row instead of failing.
                return "INSERT OR REPLACE INTO `Preference` (`key`,`long_value`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement sqlStatement, Object preference) {
                bind(sqlStatement, (Cursor2) preference);
            }

            public void bind(SupportSQLiteStatement sqlStatement, Cursor2 preference) {
                String key = preference.key;
                if (key == null) {
                    sqlStatement.bindNull(1);
                } else {
                    sqlStatement.bindString(1, key);
                }
                Long value = preference.value;
                if (value == null) {
                    sqlStatement.bindNull(2);
                } else {
                    sqlStatement.bindLong(2, value.longValue());
                }
            }
        };
    }

    @Override // work.storage.PreferenceDao
    public Long getLongValue(String key) {
        Long value;
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT long_value FROM Preference where `key`=?", 1);
        // SQL equality never matches NULL, so a null key finds no row and the method returns null.
        if (key == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, key);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            // Null is returned both when no row exists and when the stored value is NULL, so
            // callers cannot tell the two cases apart.
            if (!cursor.moveToFirst() || cursor.isNull(0)) {
                value = null;
            } else {
                value = Long.valueOf(cursor.getLong(0));
            }
            return value;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override // work.storage.PreferenceDao
    public void insert(Cursor2 preference) {
        this.database.assertNotSuspendingTransaction();
        // If the insert throws, the transaction is never marked successful, and endTransaction
        // rolls it back.
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(preference);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
