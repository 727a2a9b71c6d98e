/*
 * Wraps one writable SQLite database and routes every query, insert, update, replace, delete and
 * SQL statement through it. Each routed call catches SQLiteDatabaseCorruptException, and execSql
 * also catches SQLiteDiskIOException. On such an error it sets the is_database_corrupted
 * preference and ends the process, so the next open() sees the flag and first tries
 * DbMaintenance.restoreDb. open() must run once before any routed call, since each of them uses
 * the database field directly. replaceAsync writes from a single background thread, and the other
 * calls run on the caller's thread.
 */
package app.launcher;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.os.Build;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class DatabaseWrapper {
    private Context context;
    /**
     * A single worker thread, so replaceAsync tasks run one at a time in the order they were
     * submitted.
     */
    private ExecutorService executor;
    /**
     * Shared by all instances. setOpened writes it only while it is still 0, so it keeps the time
     * of the first open report and never changes after that.
     */
    public static long lastOpenedAt = 0L;

    /**
     * Volatile so that other threads, such as the replaceAsync worker, see the instance that
     * open() assigns.
     */
    private volatile SQLiteDatabase database = null;
    /**
     * Starts as true, so once open() has set the database, isOpen() reports open until
     * setOpened(false) is called.
     */
    private AtomicBoolean opened = new AtomicBoolean(true);

    public DatabaseWrapper(Context context) {
        this.context = context;
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Opens the database only once; a second call throws IllegalStateException. It returns
     * isOpen(), so the result also depends on the opened flag.
     */
    public boolean open() {
        if (database != null) {
            throw new IllegalStateException("Database is already opened");
        }
        // A set flag means an earlier run hit corruption and ended the process. If restoring the
        // backup fails, the named database file is deleted, if it exists, before the helper below
        // opens a database.
        if (PrefsUtil.getBoolean(context, "is_database_corrupted", false)) {
            boolean result = DbMaintenance.restoreDb(context);
            if (!result) {
                File file = context.getDatabasePath("bam1.0");
                if (file.exists()) {
                    file.delete();
                }
                Logger.e("SQLWRAPPER", "failed to restore DB, recreate DB ... ");
            }
        }
        database = new DatabaseHelper(context, this).getWritableDatabase();
        // Caps the file at about 500 MB; SQLite rounds the cap to a whole number of pages.
        database.setMaximumSize(500000000L);
        File dbfile = new File(database.getPath());
        // Sets the read permission bit for the owner only.
        dbfile.setReadable(true, true);
        // The flag is cleared only after the open succeeded, so an exception above leaves it set
        // and the restore is tried again on the next open().
        PrefsUtil.setBoolean(context, "is_database_corrupted", false);

        return isOpen();
    }

    public boolean isOpen() {
        return database != null && opened.get();
    }

    /**
     * lastOpenedAt is recorded only for the first true while it is still 0; a false call leaves it
     * unchanged.
     */
    void setOpened(boolean opened) {
        this.opened.set(opened);
        if (opened && lastOpenedAt == 0) {
            lastOpenedAt = System.currentTimeMillis();
        }
    }

    /**
     * Like every routed call below, a corruption error here goes through handleCorruption, which
     * sets the corrupted flag and ends the process.
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        try {
            return database.rawQuery(sql, selectionArgs);
        }catch (SQLiteDatabaseCorruptException exception) {
            handleCorruption();
            throw exception;
        }
    }

    public Cursor queryDistinct(boolean distinct, String table, String[] columns, String selection,
                                String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        try {
            return database.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        } catch (SQLiteDatabaseCorruptException exception) {
            handleCorruption();
            throw exception;
        }
    }

    /**
     * Same as query but with no LIMIT clause.
     */
    public Cursor querySimple(String table, String[] columns, String selection,
                        String[] selectionArgs, String groupBy, String having,
                        String orderBy) {
        return query(table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
    }

    public Cursor query(String table, String[] columns, String selection,
                        String[] selectionArgs, String groupBy, String having,
                        String orderBy, String limit) {
        try {
            return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        } catch (SQLiteDatabaseCorruptException exception) {
            handleCorruption();
            throw exception;
        }
    }

    /**
     * Uses CONFLICT_REPLACE, so a row that clashes on a unique or primary key replaces the
     * existing row instead of failing. Returns the new row id, or -1 on error.
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        try {
            return database.insertWithOnConflict(table, nullColumnHack, values, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
        } catch (SQLiteDatabaseCorruptException exception) {
            handleCorruption();
            throw exception;
        }
    }

    /**
     * The caller picks the conflict algorithm, one of the SQLiteDatabase.CONFLICT_* constants.
     */
    public long insertWithConflict(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
        try {
            return database.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
        } catch (SQLiteDatabaseCorruptException exception) {
            handleCorruption();
            throw exception;
        }
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            return database.update(table, values, whereClause, whereArgs);
        } catch (SQLiteDatabaseCorruptException exception) {
            handleCorruption();
            throw exception;
        }
    }

    public long replace(String table, String nullColumnHack, ContentValues values) {
        try {
            return database.replace(table, nullColumnHack, values);
        } catch (SQLiteDatabaseCorruptException exception) {
            handleCorruption();
            throw exception;
        }
    }

    /**
     * Queues the replace on the worker thread and returns at once. Because the task goes through
     * submit, any other exception is held in the returned Future, which is not kept, and the row
     * id never reaches the caller.
     */
    public void replaceAsync(final String table, final String nullColumnHack, final ContentValues values) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    database.replace(table, nullColumnHack, values);
                } catch (SQLiteDatabaseCorruptException exception) {
                    handleCorruption();
                    throw exception;
                }
            }
        });
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        try {
            return database.delete(table, whereClause, whereArgs);
        } catch (SQLiteDatabaseCorruptException exception) {
            handleCorruption();
            throw exception;
        }
    }

    /**
     * Unlike the other routed calls, this one also treats a disk I/O error as corruption.
     */
    public void execSql(String sql) {
        try {
            database.execSQL(sql);
        } catch (SQLiteDatabaseCorruptException exception) {
            handleCorruption();
            throw exception;
        } catch (SQLiteDiskIOException exception) {
            handleCorruption();
            throw exception;
        }
    }

    /**
     * Writes a log line only and starts no transaction on the database; endTransaction likewise
     * only logs.
     */
    public void beginTransaction() {
        Logger.v("SQLWRAPPER", "BEGIN TX");
    }

    public void endTransaction() {
        Logger.v("SQLWRAPPER", "END TX");
    }

    public void onUpgradeComplete() {
    }

    /**
     * Opens the file read-write (flags 0) and hands it to checkIntegrity, which closes it on API
     * 11 and above.
     */
    public static boolean checkFileIntegrity(File file) {
        return checkIntegrity(SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, 0));
    }

    @TargetApi(11)
    public static boolean checkIntegrity(SQLiteDatabase db) {
        boolean result = true;
        // Below API 11 the check is skipped and the result stays true. Otherwise any exception
        // from the integrity check counts as a failed check, and the database is closed in every
        // case.
        if (Build.VERSION.SDK_INT >= 11) {
            try {
                result = db.isDatabaseIntegrityOk();
            } catch (Exception e) {
                Logger.e("SQLWRAPPER", "isDatabaseIntegrityOk() fail", e);
                result = false;
            } finally {
                try {
                    if (db != null) {
                        db.close();
                    }
                } catch (Exception e) {
                    Logger.e("SQLWRAPPER", "Error when closing database: ", e);
                }
            }
        }
        return result;
    }

    // Marks the database as corrupted so the next start can restore it, then kills the process.
    private void handleCorruption() {
        Logger.e("SQLWRAPPER", "Database Corrupted, restart MobileMD to restore to previous backup");
        PrefsUtil.setBoolean(context, "is_database_corrupted", true);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }
}
