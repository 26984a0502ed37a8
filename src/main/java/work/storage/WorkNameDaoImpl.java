/*
 * Records pairs of a name and a work spec id in the WorkName table through Room, and lists the
 * names attached to one spec id. insert writes a row inside a transaction using a reusable
 * insertion adapter. getNames runs a pooled query and collects the first column of every matching
 * row.
 */
package work.storage;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class WorkNameDaoImpl implements Options {
    private final RoomDatabase database;
    private final EntityInsertionAdapter insertionAdapter;

    public WorkNameDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter(database) {
            @Override
            public String createQuery() {
                // With OR IGNORE, an insert that conflicts with an existing row's unique
                // constraint is skipped silently and the existing row is kept.
                return "INSERT OR IGNORE INTO `WorkName` (`name`,`work_spec_id`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement sqlStatement, Object workName) {
                bind(sqlStatement, (WorkName) workName);
            }

            // Binds name to placeholder 1 and work_spec_id to placeholder 2, in the column order
            // of the INSERT; null fields use bindNull.
            public void bind(SupportSQLiteStatement sqlStatement, WorkName workName) {
                String name = workName.name;
                if (name == null) {
                    sqlStatement.bindNull(1);
                } else {
                    sqlStatement.bindString(1, name);
                }
                String workSpecId = workName.workSpecId;
                if (workSpecId == null) {
                    sqlStatement.bindNull(2);
                } else {
                    sqlStatement.bindString(2, workSpecId);
                }
            }
        };
    }

    @Override // work.storage.Options
    public void insert(WorkName workName) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(workName);
            // The transaction is marked successful only after the adapter returns, so a failed
            // insert is rolled back by endTransaction.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override // work.storage.Options
    public List getNames(String spec_id) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT name FROM workname WHERE work_spec_id=?", 1);
        if (spec_id == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, spec_id);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            // The list is sized from the row count. When no rows match, including when spec_id is
            // null, an empty list is returned rather than null.
            ArrayList names = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
            return names;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
