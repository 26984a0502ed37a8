/*
 * Keeps progress data for each work spec in the WorkProgress table through Room. insert stores a
 * row, deleteBySpecId removes the rows for one spec, and deleteAll clears the table. Inserts go
 * through a reusable insertion adapter and deletes through one of two shared statements. Each of
 * these operations runs in its own transaction.
 */
package work.storage;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.work.Data;

public final class WorkProgressDaoImpl implements ToolContext {
    /**
     * Shared statements are compiled once and reused, so each acquire must be paired with a
     * release; the delete methods release in finally.
     */
    private final SharedSQLiteStatement deleteAllStatement;
    private final SharedSQLiteStatement deleteByIdStatement;
    private final RoomDatabase database;
    private final EntityInsertionAdapter insertionAdapter;

    public WorkProgressDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter(database) {
            @Override
            public String createQuery() {
                // OR REPLACE overwrites a conflicting row, so when work_spec_id is unique, a newer
                // progress value for a spec replaces the stored one.
                return "INSERT OR REPLACE INTO `WorkProgress` (`work_spec_id`,`progress`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement sqlStatement, Object workProgress) {
                bind(sqlStatement, (Button2) workProgress);
            }

            public void bind(SupportSQLiteStatement sqlStatement, Button2 workProgress) {
                String workSpecId = workProgress.workSpecId;
                if (workSpecId == null) {
                    sqlStatement.bindNull(1);
                } else {
                    sqlStatement.bindString(1, workSpecId);
                }
                // The progress Data is serialized to bytes and stored as a blob; a null byte array
                // is stored as NULL.
                byte[] bytes = Data.toByteArrayInternal(workProgress.progress);
                if (bytes == null) {
                    sqlStatement.bindNull(2);
                } else {
                    sqlStatement.bindBlob(2, bytes);
                }
            }
        };
        this.deleteByIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE from WorkProgress where work_spec_id=?";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM WorkProgress";
            }
        };
    }

    @Override // work.storage.ToolContext
    public void deleteBySpecId(String spec_id) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement acquire = this.deleteByIdStatement.acquire();
        // A null id binds NULL, which SQL equality never matches, so nothing is deleted.
        if (spec_id == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, spec_id);
        }
        this.database.beginTransaction();
        try {
            // The delete commits only if setTransactionSuccessful is reached; an exception leaves
            // the transaction unmarked, and endTransaction rolls it back.
            acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // The release comes after endTransaction in finally, so the statement is handed back
            // for reuse even when the delete throws.
            this.deleteByIdStatement.release(acquire);
        }
    }

    @Override // work.storage.ToolContext
    public void insert(Button2 workProgress) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(workProgress);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override // work.storage.ToolContext
    public void deleteAll() {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement acquire = this.deleteAllStatement.acquire();
        this.database.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllStatement.release(acquire);
        }
    }
}
