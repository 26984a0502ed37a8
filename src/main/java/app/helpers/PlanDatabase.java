/*
 * Stores floor plans and user library items in one SQLite database and tracks the sync state of
 * each plan against a remote copy. The process-wide instance from getInstance must be opened with
 * openDatabase before any other call, because that call creates the writable connection and the
 * compiled statements that the other methods share. Local edits (updatePlan, savePlan, deletePlan)
 * raise version above version_remote when the plan has a remote ID, and queryPendingChanges picks
 * those rows up. Remote data goes through mergeRemotePlan, which either writes the row directly or
 * returns a SyncChange that applyChanges later commits. Thumbnails are cached by local ID in
 * m_Bitmaps and evicted when a plan's model is replaced.
 */
package app.helpers;

import common.tables.DbTables;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.AbstractWindowedCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;

import cache.SizedCache;

import com.google.android.gms.ads.mediation.rtb.Bc.dUjMkKhTNaSML;
import com.google.android.gms.common.internal.uPd.GrQSrpWLMxzMGW;
import com.google.android.material.behavior.kkx.doTFNMhbOX;
import com.google.android.material.snackbar.HBQ.rTxSbcxPv;
import com.ml.planik.android.activity.list.PlanListSortPrefs;

import app.strings2.AppStrings;

import export.BitmapExporter;

import app.tools.PlanWriter;
import app.tools.FloorplanLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import shared.columns.LibraryColumns;

import app.collision.Bounds;
import app.collision.Project;

import annotation.Painter;

import app.math.MathUtil;

/**
 * Database accessor.
 */
public class PlanDatabase {

	/**
	 * Created lazily by the synchronized getInstance and kept for the life of the process.
	 */
	private static PlanDatabase instance;
	/**
	 * Doubles as the opened flag: openDatabase builds the connection and statements only while
	 * this is null, so later calls reuse them.
	 */
	private DatabaseHelper m_Helper;
	/**
	 * Used only by mergeRemotePlan for remote plans with no local row; its seven parameters follow
	 * the column order in its SQL.
	 */
	private SQLiteStatement m_StatementInsert;
	/**
	 * Its WHERE clause requires version=version_remote, so it overwrites only rows without an
	 * unsynced local edit; it also clears the stored image.
	 */
	private SQLiteStatement m_StatementUpdate;
	private SQLiteStatement m_StatementCount;
	/**
	 * Maps a remote ID to the local _id when mergeRemotePlan gets no cache map.
	 */
	private SQLiteStatement m_StatementSelectId;
	/**
	 * Yields 1 when the row with the given local and remote IDs is marked deleted locally, and 0
	 * otherwise.
	 */
	private SQLiteStatement m_StatementDeleted;
	private SQLiteDatabase m_Database;
	/**
	 * Set by beginTransaction and cleared by endTransaction; renderPreview reads it to skip
	 * writing an image while a transaction is open. It is a plain flag, not a depth count.
	 */
	private boolean m_InTransaction;

	/**
	 * Cache for thumbnails
	 */
	public final SizedCache m_Bitmaps = new SizedCache((int) ((Runtime.getRuntime().maxMemory() / 1024) / 16)) {

		// The capacity passed above is one sixteenth of the heap limit in kilobytes; for example,
		// a 256 MB heap gives 262,144 / 16 = 16,384 KB. Entry sizes are given in the same unit,
		// and the casts require Long keys and Bitmap values.
		@Override
		protected int computeSize(Object key, Object value) {
			return sizeOf((Long) key, (Bitmap) value);
		};
		/**
		 * Returns the estimated size in kilobytes for a bitmap.
		 */
		protected int sizeOf(Long key, Bitmap value) {
			// Assumes 4 bytes per pixel and uses integer division: a 200x200 bitmap gives 160,000
			// / 1024 = 156 KB, and any bitmap under 256 pixels counts as 0.
			return (value.getWidth() * value.getHeight() * 4) / 1024; // 4 bytes
																	  // per
																	  // pixel
		}
	};

	/**
	 * Private constructor.
	 * 
	 * @see #getInstance()
	 */
	private PlanDatabase() {
	
	}

	/**
	 * From API 28 on, swaps the cursor's window for one of 4 * 1024 * 1024 = 4,194,304 bytes so
	 * that rows with long model text can be read. The cast relies on the cursor being windowed, as
	 * SQLite query cursors are. On older versions the cursor is returned unchanged.
	 */
	private static Cursor enlargeWindow(final Cursor cursor) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {		
			//enlarge window for large BLOB
			final CursorWindow w = CursorWindows.createCursorWindow(null, 4 * 1024 * 1024L);
			((AbstractWindowedCursor) cursor).setWindow(w);
		}
		return cursor;
	}

	/**
	 * Takes the database as a parameter so that it also works during DatabaseHelper.onCreate,
	 * before m_Database is assigned. The row gets version 0 and no id_remote, so
	 * queryPendingChanges reports it as not yet uploaded.
	 */
	private long insertPlan(final SQLiteDatabase db, final String encoded, final String title) {
		final ContentValues values = new ContentValues();
		values.put("model", encoded);
		values.put("title", title);
		values.put("modified", new Date().getTime());
		values.put("version", 0);
		return (int) db.insert("plan", null, values);
	}

	/**
	 * Returns the singleton instance.
	 */
	public static synchronized PlanDatabase getInstance() {
		// Only the first call creates the object; the database is not opened here.
		if (null == instance) {
			instance = new PlanDatabase();
		}
		return instance;
	}

	
	/**
	 * Returns the first row whose id_remote matches, or null if there is none. The model column is
	 * read, so the window is enlarged first. deleted is stored as the integer 1 and reads back as
	 * the string "1", which the comparison relies on.
	 */
	private PlanRecord findByRemoteId(long id) {
		final Cursor cursor = enlargeWindow(m_Database.query("plan", new String[] { "_id", "title", "id_remote", "version", "version_remote", "modified", "model", "deleted" }, "id_remote=" + id, null, null, null, null));
		try {
			if (cursor.moveToNext()) {
				return new PlanRecord(cursor.getLong(0), cursor.getString(1), cursor.getLong(2), cursor.getLong(3), cursor.getLong(4), cursor.getLong(5), cursor.getString(6), "1".equals(cursor.getString(7)));
			} else {
				return null;
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * Delegates to openDatabase.
	 */
	public PlanDatabase open(final Context context) {
		return openDatabase(context);
	}

	/**
	 * Opens the database.
	 * 
	 * @param context
	 *        Context.
	 */
	public PlanDatabase openDatabase(final Context context) {
		// Locks the instance so that concurrent first calls cannot both build a helper and compile
		// statements.
		synchronized (this) {
			if (null == m_Helper) {
				m_Helper = new DatabaseHelper(context);
				// getWritableDatabase can run DatabaseHelper.onCreate or onUpgrade at this point,
				// before m_Database is assigned, so those paths must use the database they are
				// handed.
				m_Database = m_Helper.getWritableDatabase();
				// Write-ahead logging lets reads proceed while a write transaction is open.
				m_Database.enableWriteAheadLogging();

				// The statements are compiled once and rebound on every use. Every parameter is
				// bound on each call so that values left from the previous call cannot leak in.
				m_StatementDeleted = m_Database.compileStatement("SELECT COUNT(*) FROM plan WHERE _id=? AND id_remote=? AND deleted=1");
				m_StatementInsert = m_Database.compileStatement("INSERT INTO plan (id_remote,title,model,modified,version,version_remote,deleted) VALUES (?,?,?,?,?,?,?)");
				m_StatementUpdate = m_Database.compileStatement("UPDATE plan SET id_remote=?,title=?,model=?,image=null,modified=?,version=?,version_remote=?,deleted=? WHERE _id=? AND id_remote=? AND version=version_remote");
				m_StatementCount = m_Database.compileStatement("SELECT COUNT(*) FROM plan");
				m_StatementSelectId = m_Database.compileStatement("SELECT _id FROM plan WHERE id_remote=?");
			}
		}
		return this;
	}

	/**
	 * Returns an open cursor over plans not marked deleted, which the caller must close. The model
	 * column is left out, so no window enlargement is needed.
	 */
	public Cursor queryPlans(final String filter, final Context context) {
		String field;

		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// TITLE sorts by title and MODIFICATION by modified; any other order falls back to _id,
		// which is insertion order.
		switch (PlanListSortPrefs.getSortOrder(preferences)) {
			case TITLE:
				field = "title";
				break;
			case MODIFICATION:
				field = "modified";
				break;
			default:
				field = "_id";
				break;
		}

		// The filter is passed as a bound argument wrapped in % wildcards: "kit" becomes "%kit%".
		// A blank filter adds no LIKE clause at all.
		final boolean hasFilter = !MathUtil.isBlank(filter);
		final StringBuilder where = new StringBuilder();
		where.append("deleted is null");
		if (hasFilter) where.append(" and title like ?");
		String[] selectionArgs = null;
		if (hasFilter) selectionArgs = new String[]{ "%" + filter + "%" };

		// Sorting is case-insensitive through collate nocase, and the direction comes from the
		// same preferences object.
		return m_Database.query("plan", new String[] { "_id", "title", "modified", "version", "version_remote", "id_remote" }
			, where.toString(), selectionArgs, null, null, (field + " collate nocase ") + (PlanListSortPrefs.isAscending(preferences) ? "asc" : "desc"));
	}

	/**
	 * Returns the model of every plan not marked deleted; the window is enlarged because models
	 * can be large.
	 */
	public Cursor queryModels() {
		return enlargeWindow(m_Database.query("plan", new String[] { "model" }, "deleted is null", null, null, null, null));
	}

	/**
	 * Higher pos values come first, so items added most recently appear at the top (see
	 * addUserLibrary).
	 */
	public Cursor queryUserLibrary() {
		return m_Database.query("userlib", new String[] { "_id", "model", "title", "image" }, null, null, null, null, "pos desc");
	}

	/**
	 * Orders by ascending pos; the middle column is the one named by doTFNMhbOX.ILGS.
	 */
	public Cursor queryUserLibraryTags() {
		return m_Database.query("userlib", new String[] { "model", doTFNMhbOX.ILGS, "tag" }, null, null, null, null, "pos asc");
	}

	public Cursor queryUserLibraryThumbs() {
		return m_Database.query("userlib", new String[] { "_id", "title", "image" }, null, null, null, null, "pos desc");
	}

	/**
	 * Renames a plan.
	 * 
	 * @param id
	 *        Local ID of the plan
	 * @param title
	 *        New title
	 */
	public void savePlan(final long id, final String title) {
		// Decodes the stored model, parses it, replaces only the title and writes it back. All of
		// this happens before the transaction starts, so the parsing holds no lock.
		Project project = new Project();
		FloorplanLoader.parseStream(new ByteArrayInputStream(Base64.decode(getModel(id), Base64.DEFAULT)), project, new Bounds());
		project.setTitle(title);
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		PlanWriter.write(project, out);
		// beginTransaction also sets m_InTransaction, which stops renderPreview from writing an
		// image until endTransaction runs.
		beginTransaction();
		final Cursor cursor = m_Database.query("plan", new String[] { "version_remote", "id_remote" }, "_id=" + id, null, null, null, null);
		try {
			final boolean found = cursor.moveToNext();
			// The new version is based on version_remote, not version. If the row is missing, 0 is
			// used and the later update matches nothing.
			final long oldVersion = found ? cursor.getLong(0) : 0;
			final ContentValues values = new ContentValues();
			values.put(GrQSrpWLMxzMGW.svWAUOpwz, project.getTitle());
			values.put("model", Base64.encodeToString(out.toByteArray(), 0, out.size(), Base64.DEFAULT));
			values.put("modified", new Date().getTime());
			// If this has a remote ID, increase version
			if (found && cursor.getLong(1) > 0) {
				// The key comes from AppStrings.versionKey. The value is version_remote + 1: with
				// version_remote at 4 it becomes 5 however many saves happened since, which is
				// enough for the version>version_remote test in queryPendingChanges.
				values.put(AppStrings.versionKey, oldVersion + 1);
			}
			// The update runs for local-only plans too; for them only title, model and modified
			// change.
			m_Database.update("plan", values, "_id=" + id, null);
			markTransactionSuccessful();
		} finally {
			cursor.close();
			// If markTransactionSuccessful was not reached, ending the transaction rolls back the
			// update.
			endTransaction();
		}
	}

	/**
	 * Adds a remote ID to the plan.
	 * 
	 * @param id
	 *        Local ID of the plan
	 * @param remoteId
	 *        Remote ID
	 */
	public void assignRemoteId(final long id, final long remoteId) {
		// Setting both counters to 0 makes version equal version_remote, and id_remote is no
		// longer null, so the plan drops out of queryPendingChanges.
		final ContentValues values = new ContentValues();
		values.put("id_remote", remoteId);
		values.put("version", 0);
		values.put("version_remote", 0);
		m_Database.update("plan", values, "_id=" + id, null);
	}

	/**
	 * Sets the remote version.
	 * 
	 * @param id
	 *        Local ID of the plan
	 * @param version
	 *        Version number of the remote
	 */
	public void setVersionRemote(final long id, final long version) {
		// Once version_remote equals version, the row stops counting as pending.
		final ContentValues values = new ContentValues();
		values.put("version_remote", version);
		m_Database.update("plan", values, "_id=" + id, null);
	}

	/**
	 * Replaces title and model, and marks the plan for upload when it has a remote ID. Returns
	 * true only when exactly one row was updated.
	 */
	public boolean updatePlan(final long id, final String title, final String encoded) {
		beginTransaction();
		// The WHERE clause is AppStrings.idParamPrefix followed by the ID, and the update below
		// uses the same clause.
		final Cursor cursor = m_Database.query("plan", new String[] { "version_remote", "id_remote" }, AppStrings.idParamPrefix + id, null, null, null, null);
		try {
			final boolean found = cursor.moveToNext();
			final long oldVersion = found ? cursor.getLong(0) : 0;
			final ContentValues values = new ContentValues();
			values.put("title", title);
			values.put("model", encoded);
			// Clearing the image and evicting the cached bitmap afterwards forces a new thumbnail
			// for the changed model.
			values.putNull("image");
			values.put("modified", new Date().getTime());
			// If this has a remote ID, increase version
			if (found && cursor.getLong(1) > 0) {
				values.put("version", oldVersion + 1);
			}
			int count = m_Database.update("plan", values, AppStrings.idParamPrefix + id, null);
			markTransactionSuccessful();
			m_Bitmaps.remove(id);
			// The cache is evicted only after the transaction is marked successful, so a failed
			// update leaves the cached thumbnail in place.
			return count == 1;
		} finally {
			cursor.close();
			endTransaction();
		}
	}

	/**
	 * Updates a local DB from an incoming change.
	 * 
	 * @param remoteIdsCache
	 *        Cache of local IDs by remote ID, may be updated with the change
	 * @param remoteId
	 *        Remote ID of this plan
	 * @param version
	 *        Remote version
	 * @param encoded
	 *        Encoded remote model
	 * @param modified
	 *        Time of modification
	 * @param isDeleted
	 *        Indicates if the plan was deleted remotely
	 */
	public SyncChange mergeRemotePlan(
		final Map remoteIdsCache,
		final long remoteId,
		final long version,
		final String encoded,
		final long modified,
		final boolean isDeleted
	) {
		// A blank encoded model leaves project and title null; title is then stored as NULL.
		// encoded itself is still bound with bindString below, which rejects null.
		final Project project = MathUtil.isBlank(encoded) ? null : FloorplanLoader.parseEncodedModel(encoded);
		final String title = null == project ? null : project.getTitle();

		Long id;
		// Without a cache map, the local ID is looked up through the compiled statement.
		if (null == remoteIdsCache) {
			id = null;
			m_StatementSelectId.bindLong(1, remoteId);
			try {
				// simpleQueryForLong throws SQLiteDoneException when no row matches; id then stays
				// null and the plan is treated as new.
				id = m_StatementSelectId.simpleQueryForLong();
			} catch (SQLiteDoneException e) {
				// Proceed
			}
		} else {
			// The lookup autoboxes remoteId to Long, so the map must use Long keys for hits to
			// occur.
			id = (Long) remoteIdsCache.get(remoteId);
		}

		// New plan?
		if (null == id) {
			// A new plan is inserted with the remote values as they come, since there is no local
			// state to conflict with.
			m_StatementInsert.bindLong(1, remoteId);
			if (null == title) {
				m_StatementInsert.bindNull(2);
			} else {
				m_StatementInsert.bindString(2, title);
			}
			m_StatementInsert.bindString(3, encoded);
			m_StatementInsert.bindLong(4, modified);
			// Parameters 5 and 6 both take the remote version, so the new row counts as synced and
			// is not uploaded back.
			m_StatementInsert.bindLong(5, version);
			m_StatementInsert.bindLong(6, version);
			// A remote deletion is stored as "1"; otherwise deleted is NULL, which keeps the row
			// visible to the "deleted is null" queries.
			if (isDeleted) {
				m_StatementInsert.bindString(7, "1");
			} else {
				m_StatementInsert.bindNull(7);
			}
			// executeInsert returns the new row ID, which is put into the cache so that later
			// changes for the same remote ID in this batch update the row instead of inserting a
			// duplicate.
			id = m_StatementInsert.executeInsert();
			// Update cache
			if (null != remoteIdsCache) {
				remoteIdsCache.put(remoteId, id);
			}
		}
		// Existing plan
		else {
			// The update only succeeds if the local row has no pending edit (version equals
			// version_remote) and both IDs match.
			m_StatementUpdate.bindLong(1, remoteId);
			if (null == title) {
				m_StatementUpdate.bindNull(2);
			} else {
				m_StatementUpdate.bindString(2, title);
			}
			m_StatementUpdate.bindString(3, encoded);
			m_StatementUpdate.bindLong(4, modified);
			m_StatementUpdate.bindLong(5, version);
			m_StatementUpdate.bindLong(6, version);
			if (isDeleted) {
				m_StatementUpdate.bindString(7, "1");
			} else {
				m_StatementUpdate.bindNull(7);
			}
			// Local ID
			m_StatementUpdate.bindLong(8, id);
			// Remote ID
			m_StatementUpdate.bindLong(9, remoteId);
			// Update
			if (1 != m_StatementUpdate.executeUpdateDelete()) {
				// Check if the plan was deleted locally
				if (isDeleted) {
					// The update matched no row. If both sides agree the plan is deleted, only
					// version_remote is advanced and no conflict is reported. For example, with a
					// local tombstone at version 3 and a remote deletion at version 3,
					// version_remote becomes 3 and the row is synced.
					m_StatementDeleted.bindLong(1, id);
					m_StatementDeleted.bindLong(2, remoteId);
					if (1 == m_StatementDeleted.simpleQueryForLong()) {
						setVersionRemote(id, version);
						return null;
					}
				}
				// Collect the remote state for a later merge
				final ContentValues values = new ContentValues();
				// The remote state is packed with version and version_remote both set to the
				// remote version and the image cleared, ready for applyChanges to write as is.
				values.put("id_remote", remoteId);
				values.put("title", title);
				values.put("model", encoded);
				values.putNull("image");
				values.put("modified", modified);
				values.put("version", version);
				values.put("version_remote", version);
				if (isDeleted) {
					values.put("deleted", "1");
				}
				else {
					values.putNull("deleted");
				}
				// A non-null result means a conflict the caller must resolve; the SyncChange loads
				// the local side lazily for comparison.
				return new SyncChange(values, id);
			} else {
				// The direct overwrite changed the model, so the cached thumbnail is stale.
				m_Bitmaps.remove(id);
			}
		}

		// Null means the change was applied directly or needed no action.
		return null;
	}

	/**
	 * Other rows keep their pos values, so gaps can remain; shiftUserLibraryPos copes with gaps
	 * because it uses the existing pos values rather than counting.
	 */
	public void deleteUserLibrary(final long id) {
		m_Database.delete("userlib", "_id=" + id, null);
	}

	/**
	 * Moves an item by relativePosition places in pos order; a positive value means towards higher
	 * pos. Zero is a no-op.
	 */
	public void shiftUserLibraryPos(final long id, final int relativePosition) {
		if (0 == relativePosition) {
			return;
		}

		// Select to-be-moved object and position
		long oldPosition;
		// An unknown ID leaves the list untouched.
		Cursor cursor = m_Database.query("userlib", new String[] { "pos" }, "_id=" + id, null, null, null, null);
		try {
			if (cursor.moveToNext()) {
				oldPosition = cursor.getLong(0);
			} else {
				return;
			}
		} finally {
			cursor.close();
		}

		// Select *all* affected entries, order by pos
		cursor = m_Database.query("userlib", new String[] { "_id", "pos" }, "pos" + (relativePosition > 0 ? ">=" : "<=") + oldPosition, null, null, null, "pos" + (relativePosition > 0 ? " asc" : " desc"));
		// Collects at most |relativePosition| + 1 rows, starting with the moved item. With
		// relativePosition 2 the check sees 2, 1 and 0 and adds three rows, then sees -1 and
		// stops. Fewer rows are taken near the end of the list.
		int ciphers = Math.abs(relativePosition);
		final List<long[]> all = new ArrayList<long[]>(ciphers + 1);
		try {
			while (cursor.moveToNext()) {
				if (ciphers-- < 0) {
					break;
				}
				all.add(new long[] { cursor.getLong(0), cursor.getLong(1) });
			}
		} finally {
			cursor.close();
		}

		// The loop below rotates IDs while the positions stay fixed. For rows A(5), B(6), C(7),
		// the first step gives B(5), A(6) and the second gives C(6), A(7), ending with B(5), C(6),
		// A(7): A moves two places and B and C each move back one.
		final ContentValues values = new ContentValues();

		// Assign new IDs, keeping the positions
		for (int i = 1; i < all.size(); i++) {
			final long[] previous = all.get(i - 1);
			final long[] current = all.get(i);
			final long newId = previous[0];
			previous[0] = current[0];
			current[0] = newId;
		}

		// Each rewritten pos is written in one transaction, so the list is never left half
		// rotated. The update targets the table named by DbTables.TABLE.
		m_Database.beginTransaction();
		try {
			// Update all
			for (long[] current : all) {
				values.put("pos", current[1]);
				m_Database.update(DbTables.TABLE, values, ("_id=" + current[0]), null);
			}
			m_Database.setTransactionSuccessful();
		} finally {
			m_Database.endTransaction();
		}
	}

	/**
	 * Changes only the title; pos and image are kept.
	 */
	public void renameUserLibrary(final long id, final String title) {
		final ContentValues values = new ContentValues();
		values.put("title", title);
		m_Database.update("userlib", values, ("_id=" + id), null);
	}

	/**
	 * pos is set to the new row's _id in a second step, because that ID is only known after the
	 * insert. This usually puts the new item first under the "pos desc" ordering. The title column
	 * is the one named by LibraryColumns.TITLE.
	 */
	public void addUserLibrary(final String model, final String title, final String image) {
		final ContentValues values = new ContentValues();
		values.put("model", model);
		values.put(LibraryColumns.TITLE, title);
		values.put("image", image);
		long id = m_Database.insert("userlib", null, values);
		values.clear();
		values.put("pos", id);
		m_Database.update("userlib", values, ("_id=" + id), null);
	}
	/**
	 * The flag is set before the transaction opens, so renderPreview stops writing images from
	 * this call onwards.
	 */
	public PlanDatabase beginTransaction() {
		m_InTransaction = true; // marks an open transaction
		m_Database.beginTransaction();
		return this;
	}

	/**
	 * Inserts a copy of the plan with the same title and thumbnail but no remote ID. Returns this
	 * in every case, including when nothing was copied.
	 */
	public PlanDatabase duplicatePlan(final long id) {
		String encoded = getModel(id);

		final Project project = FloorplanLoader.parseEncodedModel(encoded);
		if (null == project) {
			return this;
		}

		// A read-only plan is parsed again into a fresh Project, its flag is cleared and it is
		// re-encoded, so the copy can be edited. A writable plan is copied with its encoded text
		// unchanged.
		if (project.isReadOnly()) {
			final Project limitedProject = new Project();
			FloorplanLoader.parseStream(new ByteArrayInputStream(Base64.decode(encoded, Base64.DEFAULT)), limitedProject, new Bounds());

			limitedProject.setReadOnly(false);
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			PlanWriter.write(limitedProject, out);
			// The re-encoded copy uses NO_WRAP, while an unchanged copy keeps the original text as
			// stored.
			encoded = Base64.encodeToString(out.toByteArray(), 0, out.size(), Base64.NO_WRAP);
		}

		// If the source row disappeared since getModel, nothing is inserted.
		final Cursor cursor = m_Database.query("plan", new String[] { "image" }, "_id=" + id, null, null, null, null);
		try {
			if (cursor.moveToNext()) {
				final ContentValues values = new ContentValues();
				values.put("title", project.getTitle());
				values.put("image", cursor.getString(0));
				values.put("model", encoded);
				values.put("modified", new Date().getTime());
				// With version 0 and no id_remote, the copy is reported by queryPendingChanges as
				// new.
				values.put("version", 0);
				m_Database.insert("plan", null, values);
			}
		} finally {
			cursor.close();
		}

		return this;
	}

	/**
	 * Does nothing; the connection stays open, and a later open returns at once because m_Helper
	 * is already set.
	 */
	public void close() {
	}

	/**
	 * Commits conflict results from mergeRemotePlan in one transaction, so a failure rolls back
	 * the whole batch.
	 */
	public void applyChanges(final List changes) {
		beginTransaction();
		try {
			for (SyncChange change : (List<SyncChange>) changes) {
				// Need to increase version number?
				if (change.needsUpdate()) {
					final ContentValues values = new ContentValues();
					// Local wins: with remote version 7, version becomes 8 and version_remote 7,
					// so the local copy is uploaded as the next version.
					values.put("version", change.getVersion() + 1);
					values.put("version_remote", change.getVersion());
					m_Database.update("plan", values, ("id_remote=" + change.getRemoteId()), null);
				}
				// Take the remote change
				else {
					// Remote wins: the collected values, including the cleared image, overwrite
					// the row that matches the remote ID.
					m_Database.update("plan", change.values, ("id_remote=" + change.getRemoteId()), null);
					// Invalidate cache
					m_Bitmaps.remove(change.localId);
				}
			}
			markTransactionSuccessful();
		} finally {
			endTransaction();
		}
	}

	/**
	 * Must be called after beginTransaction and before endTransaction, or the transaction rolls
	 * back.
	 */
	public PlanDatabase markTransactionSuccessful() {
		m_Database.setTransactionSuccessful();
		return this;
	}

	/**
	 * Counts plans not marked deleted, using the same condition as queryPlans; returns 0 if the
	 * cursor has no row.
	 */
	public int countActivePlans() {
		final Cursor cursor = m_Database.rawQuery("SELECT COUNT(*) FROM plan WHERE deleted is null", null);
		try {
			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			} else {
				return 0;
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * Serialises the project and Base64-encodes it with DEFAULT flags before storing it through
	 * insertPlan, which works on any given database, including the one passed to onCreate.
	 */
	public long insertPlanDocument(final SQLiteDatabase db, final Project project) {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		PlanWriter.write(project, out);
		return insertPlan(db, Base64.encodeToString(out.toByteArray(), 0, out.size(), Base64.DEFAULT), project.getTitle());
	}

	/**
	 * Inserts a plan to the DB.
	 * 
	 * @return ID of the new plan, or -1 when the data doesn't read as a plan with a level (nothing is stored)
	 */
	public long importPlan(final String encoded, final Date date, final Bounds origin) {
		// Rejects data that does not parse or has no current level, so nothing incomplete is
		// stored. origin is handed to the parser as is.
		final Project project = new Project();
		if (!FloorplanLoader.parseStream(new ByteArrayInputStream(Base64.decode(encoded, Base64.DEFAULT)), project, origin)
				|| !project.hasCurrentLevel()) {
			return -1;
		}
		final ContentValues values = new ContentValues();
		values.put("model", encoded);
		values.put("title", project.getTitle());
		values.put("modified", date.getTime());
		values.put("version", 0);
		// The original encoded text is stored rather than a re-encoding, and modified comes from
		// the given date instead of the current time.
		return (int) m_Database.insert("plan", null, values);
	}

	/**
	 * Inserts on the opened database; the result is the new local ID.
	 */
	public long insertNewPlan(final Project project) {
		return insertPlanDocument(m_Database, project);
	}


	/**
	 * Deletes a plan without remote ID, otherwise marks it as deleted.
	 * 
	 * @param id
	 *        Local ID of the plan
	 */
	public void deletePlan(final long id) {
		// Plans without a remote ID are removed; plans with one are kept as deletion markers so
		// the deletion can be synced.
		beginTransaction();
		final Cursor cursor = m_Database.query("plan", new String[] { "version_remote", "id_remote" }, doTFNMhbOX.DVtkHjHkqyH + id, null, null, null, null);
		try {
			final boolean found = cursor.moveToNext();
			// A row whose id_remote reads as 0 was never uploaded, so no tombstone is needed.
			if (found && cursor.getLong(1) == 0) {
				m_Database.delete("plan", doTFNMhbOX.DVtkHjHkqyH + id, null);
			} else {
				// The tombstone gets version_remote + 1, for example 3 becomes 4, so
				// queryPendingChanges reports it. If the row was not found, the update matches
				// nothing.
				final long oldVersion = found ? cursor.getLong(0) : 0;
				final ContentValues values = new ContentValues();
				values.put("version", oldVersion + 1);
				values.putNull("image");
				values.put("deleted", 1);
				m_Database.update("plan", values, doTFNMhbOX.DVtkHjHkqyH + id, null);
			}
			markTransactionSuccessful();
			m_Bitmaps.remove(id);
		} finally {
			cursor.close();
			endTransaction();
		}
	}
	/**
	 * Clears the flag before ending, so renderPreview can write images again even if
	 * endTransaction throws.
	 */
	public PlanDatabase endTransaction() {
		m_InTransaction = false;
		m_Database.endTransaction();
		return this;
	}

	/**
	 * Creates and saves an image for the plan.
	 * 
	 * @param project
	 * @param id
	 * @param width
	 */
	public Bitmap renderPreview(final Project project, final long id, final int width, final Context context) {
		// The exporter hands back the bitmap through the one-element array while it writes the PNG
		// bytes to out.
		final Bitmap[] bm = new Bitmap[1];
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final BitmapExporter exporter = new BitmapExporter(context, out, project, null, new Painter.Settings(), "0");
		// Renders a square preview width pixels on each side, as a PNG at quality 100.
		exporter.renderBitmap(width, width, Bitmap.CompressFormat.PNG, 100, bm, true);
		final String image = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);

		// Do not overwrite the current image, if we're in a transaction
		// i.e. something else is being updated
		if (!m_InTransaction) {
			// Writes the image only when no transaction is open. The bitmap is returned either way
			// and is not put into m_Bitmaps here.
			final ContentValues values = new ContentValues();
			values.put("image", image);
			m_Database.update("plan", values, ("_id=" + id), null);
		}

		return bm[0];
	}

	/**
	 * Returns rows with local changes not yet uploaded (version ahead of version_remote) or never
	 * uploaded (no id_remote), at most 201 per call. deleted "1" marks tombstones to send as
	 * deletions. The title is left null.
	 */
	public List<PlanRecord> queryPendingChanges() {
		final List list = new ArrayList();
		final Cursor cursor = m_Database.query("plan", new String[] { "_id", "id_remote", "version", "version_remote", "modified", "model", "deleted" }, "version>version_remote OR id_remote is null", null, null, null, null, "201");
		try {
			while (cursor.moveToNext()) {
				list.add(new PlanRecord(cursor.getLong(0), null, cursor.getLong(1), cursor.getLong(2), cursor.getLong(3), cursor.getLong(4), cursor.getString(5), "1".equals(cursor.getString(6))));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Returns the model for an ID.
	 */
	public String getModel(final long id) {
		// Returns the Base64 model, "" when no row exists, or null when reading fails, for example
		// when the row is too large for the cursor window.
		final Cursor cursor = enlargeWindow(m_Database.query("plan", new String[] { "model" }, "_id=" + id, null, null, null, null));
		try {
			return cursor.moveToNext() ? cursor.getString(0) : "";
		} catch (Exception e) {
			return null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Returns the title and remote ID of a plan by local ID.
	 */
	public PlanRecord findPlanSummary(final long id) {
		// For a missing ID, returns a placeholder record with title "" and remote ID -1 instead of
		// null.
		final Cursor cursor = m_Database.query("plan", new String[] { "title", "id_remote" }, "_id=" + id, null, null, null, null);
		try {
			return cursor.moveToNext() ? new PlanRecord(id, cursor.getString(0), cursor.getLong(1)) : new PlanRecord(id);
		} finally {
			cursor.close();
		}
	}

	/**
	 * Returns the record of a plan by local ID, or null if there is none.
	 */
	public PlanRecord findPlanById(final long id) {
		// The WHERE clause is rTxSbcxPv.RZkAHTSIwL followed by the ID. The window is enlarged
		// because the model is read.
		final Cursor cursor = enlargeWindow(m_Database.query("plan", new String[] { "title", "id_remote", "version", "version_remote", "modified", "model", "deleted" }, rTxSbcxPv.RZkAHTSIwL + id, null, null, null, null));
		try {
			return cursor.moveToNext() ? new PlanRecord(id, cursor.getString(0), cursor.getLong(1), cursor.getLong(2), cursor.getLong(3), cursor.getLong(4), cursor.getString(5), "1".equals(cursor.getString(6))) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Returns the base information of plans required for sync. If id is
	 * negative, all plans with a remote ID of at least remote start are returned,
	 * otherwise only the one with that ID, regardless of remote ID.
	 * 
	 * @param remoteStart
	 *        Start remote ID
	 * @param id
	 *        Local ID or negative for all plans if remote ID is at least
	 *        start remote
	 */
	public List<PlanRecord> queryRecordsForSync(final long id, final long remoteStart) {
		// A negative ID selects every plan whose id_remote is at least remoteStart or equals '',
		// in ascending _id order. Any other ID selects just that row, whatever its remote ID.
		// Records carry only the IDs, the versions and the deleted flag.
		final List list = new ArrayList();
		Cursor cursor;
		if (id < 0) {
			cursor = m_Database.query("plan", new String[] { "_id", "id_remote", "version", "version_remote", "deleted" }, "id_remote='' or id_remote>=" + remoteStart, null, null, null, "_id asc");
		} else {
			cursor = m_Database.query("plan", new String[] { "_id", "id_remote", "version", "version_remote", "deleted" }, "_id=" + id, null, null, null, null);
		}
		try {
			while (cursor.moveToNext()) {
				list.add(new PlanRecord(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2), cursor.getLong(3), "1".equals(cursor.getString(4))));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Returns the stored Base64 PNG, or null when there is no row or the image was cleared by an
	 * edit.
	 */
	public String getPlanImage(final long id) {
		final Cursor cursor = m_Database.query("plan", new String[] { "image" }, "_id=" + id, null, null, null, null);
		try {
			return cursor.moveToNext() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Returns at most five synced plans with a remote ID, most recently modified first. The second
	 * column is the one named by dUjMkKhTNaSML.uDwHnfWG and is read as the remote ID.
	 */
	public List<PlanRecord> queryRecentPlans() {
		final List list = new ArrayList();
		final Cursor cursor = m_Database.query("plan", new String[] { "_id", dUjMkKhTNaSML.uDwHnfWG, "version", "version_remote", "deleted" }, "version=version_remote AND id_remote is not null", null, null, null, "modified desc", "5");
		try {
			while (cursor.moveToNext()) {
				list.add(new PlanRecord(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2), cursor.getLong(3), "1".equals(cursor.getString(4))));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Returns the title for a user library item.
	 */
	public String getUserLibraryTitle(final long id) {
		// Returns null when no item has the given ID.
		final Cursor cursor = m_Database.query("userlib", new String[] { "title" }, "_id=" + id, null, null, null, null);
		try {
			return cursor.moveToNext() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * An inner class so that onCreate can reach insertPlanDocument on the outer instance.
	 */
	class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(final Context context) {
			// Schema version 4; raising it makes SQLiteOpenHelper run onUpgrade on existing
			// installs.
			super(context, "floorplan.db", null, 4);
		}

		@Override
		public void onCreate(final SQLiteDatabase db) {
			// The plan schema already includes the deleted column, and userlib is created as well,
			// so a fresh install needs no upgrade steps.
			db.execSQL("CREATE TABLE plan (_id INTEGER PRIMARY KEY,id_remote INTEGER,version INTEGER,version_remote INTEGER,title TEXT,image TEXT,model TEXT,modified INTEGER,deleted INTEGER);");
			db.execSQL("CREATE TABLE userlib (_id INTEGER PRIMARY KEY,model TEXT,title TEXT,image TEXT,tag TEXT,pos INTEGER);");
			// Seeds a new database with one default plan, inserted through the db argument because
			// m_Database is not yet assigned.
			insertPlanDocument(db, createDefaultPlan());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Deleted column
			if (newVersion > 2 && oldVersion <= 2) {
				// Each step checks a range instead of an exact version, so one upgrade can apply
				// several steps: going from 2 to 4 runs both, going from 3 to 4 runs only the
				// second.
				db.execSQL("ALTER TABLE plan ADD COLUMN deleted INTEGER");
			}
			if (newVersion > 3 && oldVersion <= 3) {
				db.execSQL("CREATE TABLE userlib (_id INTEGER PRIMARY KEY,model TEXT,title TEXT,image TEXT,tag TEXT,pos INTEGER);");
			}
		}
	}

	/**
	 * An immutable snapshot of one plan row; fields a query did not read are filled with 0, null
	 * or false by the shorter constructors.
	 */
	public static class PlanRecord {

		/**
		 * Indicates whether the plan is marked as deleted.
		 */
		public final boolean deleted;

		public final String model;

		/**
		 * Modification time.
		 */
		public final long modified;

		public final long version;

		public final long remoteVersion;

		public final long remoteId;

		public final long localId;

		public final String title;

		public boolean isValid() {
			return true;
		}

		/**
		 * A placeholder for a missing row: title "" and remote ID -1.
		 */
		public PlanRecord(final long id) {
			this(id, "", -1);
		}

		/**
		 * Used by the sync queries, which read no title, model or time.
		 */
		PlanRecord(final long id, final long remoteId, final long version, final long remoteVersion, final boolean deleted) {
			this(id, null, remoteId, version, remoteVersion, 0, null, deleted);
		}

		PlanRecord(final long id, final String title, final long remoteId) {
			this(id, title, remoteId, 0, 0, 0, null, false);
		}

		PlanRecord(final long localId, final String title, final long remoteId, final long version, final long remoteVersion, final long modified, final String model, final boolean deleted) {
			this.localId = localId;
			this.title = title;
			this.remoteId = remoteId;
			this.version = version;
			this.remoteVersion = remoteVersion;
			this.modified = modified;
			this.model = model;
			this.deleted = deleted;
		}
	}

	/**
	 * A remote plan state that could not be applied directly. It holds the remote values and loads
	 * the matching local row on demand so that the two can be compared.
	 */
	public static class SyncChange {

		private final long localId;

		private PlanRecord cachedPlan;

		/**
		 * -1 means not yet computed, 1 means the remote copy is newer, and 0 means the local copy
		 * is at least as new; setState can override the computed value.
		 */
		private int state = -1;

		private final ContentValues values;

		SyncChange(final ContentValues values, final long localId) {
			this.values = values;
			this.localId = localId;
		}

		/**
		 * Loads the local row by remote ID once, through the shared instance, and computes the
		 * state once. Every getter that exposes local data calls it first.
		 */
		private void loadCachedPlan(final Context context) {

			if (null == cachedPlan) {
				PlanDatabase db = PlanDatabase.getInstance();
				db.open(context);
				cachedPlan = db.findByRemoteId(values.getAsLong("id_remote"));
				db.close();
			}

			if (state == -1) {
				// For example, remote modified 1,000 against local 900 gives 1; equal times give
				// 0, so a tie keeps the local copy.
				state = getModified() > cachedPlan.modified ? 1 : 0;;
			}
		}

		public long getLocalModified(final Context context) {
			loadCachedPlan(context);
			return cachedPlan.modified;
		}

		public String getLocalModel(final Context context) {
			loadCachedPlan(context);
			return cachedPlan.model;
		}

		@Override
		public boolean equals(final Object arg0) {
			if (!(arg0 instanceof SyncChange)) {
				return false;
			}
			// Two changes are equal when they share a remote ID; hashCode follows the same rule,
			// so a set keeps one change per remote plan.
			return ((SyncChange) arg0).values.getAsLong("id_remote").equals(values.getAsLong("id_remote"));
		}

		public String getLocalTitle(final Context context) {
			loadCachedPlan(context);
			return cachedPlan.title;
		}

		public long getModified() {
			return values.getAsLong("modified");
		}

		public long getRemoteId() {
			return values.getAsLong("id_remote");
		}

		@Override
		public int hashCode() {
			return values.getAsLong("id_remote").hashCode();
		}

		public String getModel() {
			return values.getAsString("model");
		}

		public String getTitle() {
			return values.getAsString("title");
		}

		public long getVersion() {
			return values.getAsLong("version");
		}

		public int getState(final Context context) {
			loadCachedPlan(context);
			return state;
		}

		public boolean isLocalDeleted(final Context context) {
			loadCachedPlan(context);
			return cachedPlan.deleted;
		}

		/**
		 * True only for state 0. A change whose state was never computed or set is applied as the
		 * remote copy by applyChanges.
		 */
		public boolean needsUpdate() {
			return state == 0;
		}

		public boolean isDeleted() {
			return "1".equals(values.getAsString("deleted"));
		}

		/**
		 * Lets the caller decide a conflict directly, for example 0 to keep the local copy or 1 to
		 * take the remote one.
		 */
		public void setState(int state) {
			this.state = state;
		}
	}

	/**
	 * Parses the embedded model into a new Project and returns it whether or not parsing succeeds;
	 * onCreate stores it as the first plan.
	 */
	public static Project createDefaultPlan() {
		final Project project = new Project();
		FloorplanLoader.parseStream(new ByteArrayInputStream(Base64.decode("eJztW1lvI8cR/isEA/iJavV9wJYBO86FGNnAfvAzRQ4lIhS5IGfXUn59qvqY7mH3kJS9AfIQL2CJxenq6jq/qml983JYd7tZv+133cP8h+7lMPu4W+7ns/X25c+Hff8wZ3I+2x+O/fPD/I4Srs189rk7nraHPXxH4cvtvu+O28Px5/3yI5D4fPbrcrf7ZbvGJZLPv/1m133udqf4c7ZdP8y5c/PZc7d9eoYduKLz2anbdau+g+/YPInzl+Ph03492+wOhyOwAZFO/v+ehaR6PntlD3NFHTHKCvhEYbXmxGhp57M3/OQEiCzguw1+mM92r7CAWaKEWAhpiNPGLNKaRbGYlYt3b8jYwSolFpwaopyTi/j1Ij+3+oQKm9+XUpoopQXOzgQhhw8o451G+R0PMpogI4hmtLULo4gwki1YXLLIS4GplIwYw6KEUgrCNNULMBIxVKpFYr3Ie2QR74M+D5/63XbfwS+773a72Qp0vT6BVNJoIuHAizumKLHWukWmSSv8xvAlE/ilKUjSEi61yBQG+oLl1eco/eLOsMijogjYUTBqFneOBq41Ja+SQkb5atIdozYeQxhHnHN2gsYtcbBstLZB4xzdSIosSIuUVzLNiNBSTdAGSfLSiiSoIIKjPQf9VBQuOZHg1sicaONYiyIoERQpYZVtULLvCNgCVzUojLFISkZvkgYHCgfhTVJUXtaxbtMa7jjQ0K/HfmwdYWzkfJyGYJ+kyIVQoARjmhRNibMaGILjO215iyIgap3hC6WYT00NCpcuZJGBwowhDL1ioNwxI4mmXCxijvMeY0AQ6QoSh6zltOIpfYEROeVEC64LEmOccCeBpByRnMvCVIwrYMp0k5Ss7nVM0Z4VZfAeLYh2WjYIyQdTQqsJEIBKg1iRq2pRrIZMS0XO2A1KYgxHBNM716Ik8fKqijKcknOIGgZnuMMUYT0f8H/tA4qC9xqpi2Xgz5IqV1AGY6RKNZiMFSQmNXEMnEcpwpC1sITC3kCAGGA+aBh4iIAvi1VgJiGcyqShPAmggMvqFiWdFv5HlKSiRUlai6tsk+IIBdJCcEYc9dmnplCMQAvlFpYrqloU5qLrD6eoKAKqrA8hARnKh1lNkVDZfSgOu9cUIWBTylw+RU2J5UNmI9YUYcAsUvDsnTVlKENDFqoIMQnViQucDXipIiSBwqnjLUry1WFRRUhr6o3uuKwLEwcsYaUxE7ShMhVrW7S4trWpVYS6MX+Lni/5BC3zH5Y2SJM7cgvBbxQ8Y1FrmJOAIjR3gSI8hRFqvYrBFbSRSILsTjmLJCncouJUbwbgFMzKUxGXCEkgCgVkn0ByUBOgdDvrZQbG4HeeIqGoBZJCNFIzCpv9dDi8nP47YO3/9bGqj/9D6OZ+wOtHdIHww7cagkIbBW3AEBbz0Dn98XDq0SMB+3dbWPoUCBwIr+g6EdCGti18J2hc+zBfy271uMYmbvnom7hT/7br1j/ip7AttlWPTw/z/hi3B3SoOOeBPRgB/Hg++3jcviyPb769Gxo/2KbvXuG3H7efQbCv/sDo11/t+q+Xx2751VP/tT9w2njz6bjf9p+OcPTT8/JjFw8NvP3Hh/lqdzh1vRcCvYBrZbwMkN6Z0Tzvi/3mCjov58zSLOH3w+5wPHnRfg1tK9Z1yrD17Q8f/cf5bLl/wqZUEsO4BIXc+23HwriWME6Bk4qgD8gAACawf3uXMA05oIkycPimHIwOcuyWLx/BPoe+P7xEBqgfKMEQONbL5NMPtq9JJHQGFGljNhtLWyLhE0EiEL8tAhtEOB02S7+rEBoc0wm/K8IdUxjFRT1seLde8aYeXNKDvM0cOIsYqcE3yRbc3fB0cu79dzi5hW5K6qvHT49d0YGodaCohGQUNc8gk3HFXa2Fzm34hBYUB8sLW6sCun/J9IQochClXz7uumAPKQmFRi7IohWm10IWZQCQMn3dPR1og4soEPrz7rD618/bf3f+scFfoVioCelUK24UwF0upQqmsvDB6VI8QJrcsNujhxfRc3dRWXoQ5+PyeOrWRQBpmmIaCowLR/3p0C/7cFifbqBkU8PqeGoIue42W8hqfpr21O2743JHVstHSPD9cAIockrKpF/OJxV8ISGYloIRNSnjVPMUTCK2sfkU+mqi4twUXvluGe2k1mVQOjaEjpkkoEIBi7SFelc4b1sx+NDhvyDx8HuUmLf13n/OTsPbKffMhe+LmtStn7pT+BGLAZr3NUQZtGB8PPD89ps11NdT+BEX8LNEfdhswFTg6b5Cm0E6J4nlSpdu3b+h3n752z9++PCLnz9mrmKCKwOEJZRWA1uA7YC6xI1sZcEJGjGKeOPlrXQHS2tWP3z48BM89zrMIIMS7lFtI+WFqG/rbrbG7ACgSEMNm7dW65BA0iNjVmiUuymr1LzMGa9KkrtalPvoDfeIzkqMxiNGyzPfDNHUFESLI7kJhNatOnMZoUk2QmhQeaW1KsI/Q7RP3pcB2t+3/eq5298AyHgO481xC2oIoQsHltKlqmuYKzKLsgQsIUKwrjT+a6UXPcSkua3+c9coegpaIOaiT0DJowUW08DNYKD58r9ZWdos/7mkoBZvSG0i47HV83IbzBB6PP8WA1MxgYShsygyZtvVitLNpiWFTOhUZiEAtVojJoRgDSGgpdcmYnUN+c3Y3yvCHQBcZdmEDBmRfe72/SmnJt8wvPkygAO9iEmg6AsD5h1k8q+XztwBENTEbgX+2u7/lTdTIT9wBfXPJ9ZXjy4Jc8VWgM2oVBH++ArSxGMWOjxHU9a0+jaHkFWti/JQ37XU9TiKV+AfrSYD5hZU4Uoffm+tFqolvzCgTgytKfHVF5PeKJyf6XeGYY3rMA4Nhx4Vv5sUm385uUdY7la5M3o79Ydfu+zIVoYjUEWksHqQmUrOR2lNOxmRsmHGQ6gL+bVw4ruLctWIrSUMKJDVCjQS/11VIBx335BQZgkvVQDhriL5aP5m0HE4CgSdqqH8FzH/b4Lykl49EuYRpjS7cCT+xY5kHdZTWR5p6hQX4TKPcBkKAXhr6TETcJlPwWXozqE3y3AZJ3vK2huBLZ/Ey1AQQEqRqx/gKOHYJbaT+BZr2uRhPaoUOILSyrUwKVch36ZHxqw8vr1djTofEcot811trm3CKFWf8K8ffvzT5fOZMwlr1FwfcBI1Sx5Hi/Ft102TzXyZYwI2r91l2KzGg00Gzac0EZFD0pFctZDy990aBb8BKasMTx4TAhCcOGHTyAMcbDQr9BbA7nbj/wtxawGcrd2oux26WEagy2Pzd42KlKynZkYTbmUY3AFTzV1jXMiWbZR4fVioVAOoQ5fr223cExyRcqFGwx+tnb6O1AFjS5NC3xQwleJ7pYl5lNItvC4E9McRK1tOrFE1Vp6urm24zjWbyPNqVPQPu2AHixc4gnsLHK3bwjvAd1RwjwGtNiaJ2T3C80mmthC2IYR0oIc4WodqAj2M+lJCZMWcGedi6UDH9C06pHlE4mHqoolzpcuU/Xp4sJEN0UrN7I8YSqs8LIGeld86K8GDtUsKx0C0hb9yfEXm7I189QRfjl29xrMkaRmxyvymSpUsPa1PEZJWs1L5u3TFI2NWvlIxBwjClm34xCQGm59zXgxOCvXdNsSCAmhoaIbPOamAkyDvEC01P+MUpGoybngMltgBeUB1wmRzNgfjRHIqa+37Ydgl3St+JufvqqIJHcarFaMiqieKaLo2URZRlYvo47pbdatLRdTo8dtB4Gd9fg1DOLxHJq8Nn75f9s831lST0XF/2O7S60DA+ACaIuZSkHV1sVER1SJ1lGoiIZo8RHle7tffL0/bfQ5CE+wF2Buyoomly+FMafQ2gAjGcwZUFOfYptF7XarS5uokhSEyj0KgN1NFdXOQAm27sEPKmRqmGFHAgk/79fEtvkmUxNmoWoaOalyxjcIzUFGmTUYHPHDrCxmTIcnpGTrC43fHVShFHBodmgIYNi/vFeP1Dorvh1Mcps8xDm9qt0xz0uGv4yphk4UVJpps4RtbJwCoWg6JAS06qYyL9Q+dGQObEnA6GdsoCsCHVemrSjGaj9dOLQ3ZJj3WYiTGi9ev4TW8oOYGKeQw77Oy9J9ha7zqwVHjrdUqRnl8ZMwqpHNwcuNo1Q7VvHTNCyKUKtcqfRyRBCD0FiMTuwYXru2MGHmZmmxbnOwZp9ouDICh1X7qWhUofGc6NHiQmGxOdxYKluINFHP5Nc1khTHhzOmi4KjCiMtvN8xEm7bSK+66SxUGl44qDKhJiVhhFOB0dq2+/HN5Oi2fuuH6idcO3j+Zvc7wc1hRXUip4tAkt5d4+6TGDpVlTQYx9fMBW5kwEW4stjQNXWm66ZIZoRgG53Dl8HxCCssqRnF60EIc2FZz6tFe5WqWF4AZGJg8SnCwyuILmXePEqwY3B+v2p7JVw47rr9itcVbS83w1p3OwWAIcng3SLPqTL5GeKbvWiIV8xcNFtM0iwSwxVnWmL9MCDUZmNa+PzCvzE+GwGwDMSdaNw6gN4YEFN8DGkGUf9OTgRgAkWL85DE4lUPfoi7BhYsVEruF9QDyxdWQcLToCUQrCoJFm4HpWOkQZsypaC5uEIOfcZp0LXMD/ncyJsj4VyojL+DvuR+I98sel7vVYe9T6oXk7IoZ2jWQ7/ldzrCpdt789t7pa/cInH8L22xeXShn6Ynfc4vA2TGr2pCVHFN2lOmeZ/ojgsvRzKajmRWN3Gq96h5vtKpEBJ+sWltydINz9vwW7tlBE3TRtpKGsNEUmmiurk9x0oO1tuVw5WNyNWMawJdgzdWx4KRHGjOLC5yx96O6zVgO3Wh4T9oIZ7yFjH9kOeUG9/Ha773/Y8r0Ewn+Lzm//Q/tsyRD",
			2)), project, new Bounds());
		return project;
	}
}
