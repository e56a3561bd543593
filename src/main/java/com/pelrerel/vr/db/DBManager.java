/*
 * Stores per-path video data in a SQLite file through one shared manager. There are four tables:
 * seek position, rotation, history and favorites. Each save method does an upsert keyed by path:
 * it queries for the path, then updates the matching rows or inserts a new row. The public add
 * methods wrap each save in a transaction. The get methods turn rows into MakePictureChoiceData
 * lists. History and favorites are split into local and web entries by whether the web column is
 * empty. Every public method synchronizes on the manager. The database opens lazily on the first
 * read or write, and that first open runs onCreate or onUpgrade.
 */
package com.pelrerel.vr.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelrerel.vr.data.MakePictureChoiceData;

import java.util.ArrayList;

import mun.common.manager.LogManager;

public class DBManager {
    /**
     * Shared instance returned by getInstance; it is rebuilt only when it is absent or its helper
     * is null.
     */
    private static DBManager instance;
    Context context;
    /**
     * Opens app.db when first asked for a database; every read and write in this class goes
     * through it.
     */
    private MyDatabaseOpenHelper helper = null;

    // Profiling hooks; they do nothing.
    private static class prof {
        public static prof start() {
            return null;
        }

        public static void stop(prof profVar) {
        }

        public static prof startNamed(String sqlVer) {
            return null;
        }
    }

    /**
     * Does not open the database. Calling this directly bypasses getInstance and creates a
     * separate helper for the same file.
     */
    public DBManager(Context context) {
        this.context = context;
        this.helper = new MyDatabaseOpenHelper(context);
    }

    private class MyDatabaseOpenHelper extends SQLiteOpenHelper {
        public MyDatabaseOpenHelper(Context context) {
            // The database file is app.db at schema version 10003. SQLiteOpenHelper calls onCreate
            // when no database exists yet, and onUpgrade when the stored version is lower.
            super(context, "app.db", null, 10003);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            LogManager.log("DBManager", "DBManager onCreate()");
            // Delegates to the outer synchronized createTables. When opening starts from
            // getWritableDatabase or getReadableDatabase, that lock is already held, and Java
            // monitors are reentrant, so this call does not block.
            DBManager.this.createTables(database);
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            LogManager.log("DBManager", "DBManager onUpgrade()");
            // The old version number encodes major * 10000 + minor * 100 + patch.
            int major = oldVersion / 10000;
            int minor = (oldVersion / 100) % 100;
            int patch = oldVersion % 100;
            // For example, oldVersion 10002 gives 1, 0 and 2, so the label is "1.0.2". That string
            // only names the profiling hook; oldVersion itself decides which schema changes run.
            DBManager.this.upgradeTables(database, DBManager.this.context, String.format("%d.%d.%d", new Object[]{Integer.valueOf(major), Integer.valueOf(minor), Integer.valueOf(patch)}), oldVersion);
        }
    }

    /**
     * The context is used only when a new instance is built. Later calls return the existing
     * instance and ignore their argument.
     */
    public static DBManager getInstance(Context context) {
        synchronized (DBManager.class) {
            if (instance == null) {
                instance = new DBManager(context);
            } else if (instance.helper == null) {
                instance = new DBManager(context);
            }
        }
        return instance;
    }

    /**
     * Creates all four tables in one transaction, and IF NOT EXISTS makes a repeat call harmless.
     * No insert here sets bno, an INTEGER PRIMARY KEY, so SQLite assigns it. Path has no UNIQUE
     * constraint, so one row per path depends on the save methods checking before they insert.
     */
    private synchronized void createTables(SQLiteDatabase database) {
        prof start = prof.start();
        database.beginTransaction();

        String createTable = "CREATE TABLE IF NOT EXISTS DB_TABLE_SEEK (bno INTEGER PRIMARY KEY, path TEXT, seek INTEGER, seek_max INTEGER, dateon INTEGER);";
        database.execSQL(createTable);

        createTable = ("CREATE TABLE IF NOT EXISTS DB_TABLE_ROTATION (bno INTEGER PRIMARY KEY, path TEXT, rotation INTEGER, dateon INTEGER);");
        database.execSQL(createTable);

        createTable = ("CREATE TABLE IF NOT EXISTS DB_TABLE_HISTORY (bno INTEGER PRIMARY KEY, path TEXT, title TEXT, image TEXT, web TEXT, dateon INTEGER);");
        database.execSQL(createTable);

        createTable = ("CREATE TABLE IF NOT EXISTS DB_TABLE_FAVORITE (bno INTEGER PRIMARY KEY, path TEXT, title TEXT, image TEXT, web TEXT, dateon INTEGER);");
        database.execSQL(createTable);

        database.setTransactionSuccessful();
        database.endTransaction();
        prof.stop(start);
    }

    private synchronized void upgradeTables(SQLiteDatabase database, Context context, String versionName, int oldVersion) {
        prof start = prof.startNamed(versionName);
        database.beginTransaction();
        // The rotation table is created unconditionally, so an older database that lacks it gains
        // it here.
        database.execSQL("CREATE TABLE IF NOT EXISTS DB_TABLE_ROTATION (bno INTEGER PRIMARY KEY, path TEXT, rotation INTEGER, dateon INTEGER);");
        // The ALTERs must run before the CREATE IF NOT EXISTS lines below. Those leave existing
        // tables untouched, so only this step adds web to history and favorites tables from older
        // versions. Rows already there get web = NULL, which the getLocal queries count as local.
        // A table that the old version did not have yet is left to the CREATE lines.
        if (oldVersion < 10003) {
            // For example, with oldVersion 10002 and both tables present, both ALTERs run. With
            // 10003 or higher, this whole block is skipped.
            if (DatabaseUtils.queryNumEntries(database, "sqlite_master", "type='table' AND name=?", new String[]{"DB_TABLE_HISTORY"}) > 0)
                database.execSQL("ALTER TABLE DB_TABLE_HISTORY ADD web TEXT");
            if (DatabaseUtils.queryNumEntries(database, "sqlite_master", "type='table' AND name=?", new String[]{"DB_TABLE_FAVORITE"}) > 0)
                database.execSQL("ALTER TABLE DB_TABLE_FAVORITE ADD web TEXT");
        }
        database.execSQL("CREATE TABLE IF NOT EXISTS DB_TABLE_HISTORY (bno INTEGER PRIMARY KEY, path TEXT, title TEXT, image TEXT, web TEXT, dateon INTEGER);");
        database.execSQL("CREATE TABLE IF NOT EXISTS DB_TABLE_FAVORITE (bno INTEGER PRIMARY KEY, path TEXT, title TEXT, image TEXT, web TEXT, dateon INTEGER);");
        database.setTransactionSuccessful();
        database.endTransaction();
        prof.stop(start);
    }

    /**
     * Synchronized on this manager, so opening the database, and any onCreate or onUpgrade that
     * opening triggers, runs on one thread at a time through this object.
     */
    public synchronized SQLiteDatabase getWritableDatabase() {
        return this.helper.getWritableDatabase();
    }

    public synchronized SQLiteDatabase getReadableDatabase() {
        return this.helper.getReadableDatabase();
    }

    /**
     * Upsert keyed by path. It looks for any row with videoPath; if one exists, every matching row
     * is updated with all four values, otherwise a new row is inserted. Only SQLiteException is
     * caught. The result is true whatever happened, so a caller cannot detect a failed write.
     */
    private synchronized boolean saveSeek(String videoPath, long duration, long seek) {
        boolean result;
        ContentValues contentValues = new ContentValues();
        contentValues.put("path", videoPath);
        contentValues.put("seek_max", Long.valueOf(duration));
        contentValues.put("seek", Long.valueOf(seek));
        // Stamped with the current wall-clock milliseconds on each save, so both insert and update
        // refresh it.
        contentValues.put("dateon", Long.valueOf(System.currentTimeMillis()));
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query("DB_TABLE_SEEK", new String[]{"path"}, "path=? ", new String[]{videoPath}, null, null, null);
            if (cursor.moveToNext()) {
                getWritableDatabase().update("DB_TABLE_SEEK", contentValues, "path=? ", new String[]{videoPath});
            } else {
                DatabaseUtils.InsertHelper insertHelper = new DatabaseUtils.InsertHelper(getWritableDatabase(), "DB_TABLE_SEEK");
                // replace issues INSERT OR REPLACE. No bno is given and the table has no other
                // unique column, so this acts as a plain insert.
                insertHelper.replace(contentValues);
                insertHelper.close();
            }
        } catch (SQLiteException e) {
        }
        // Closed after the try block, so the cursor is also released after a caught
        // SQLiteException from the update or insert.
        if (cursor != null) {
            cursor.close();
        }
        result = true;
        return result;
    }

    /**
     * Same path-keyed upsert as saveSeek, for favorites. An empty or
     * null web marks a local entry; anything else marks a web entry.
     */
    private synchronized boolean saveFavorite(String path, String title, String imagePath, String web) {
        boolean result;
        ContentValues contentValues = new ContentValues();
        contentValues.put("path", path);
        contentValues.put("title", title);
        contentValues.put("image", imagePath);
        contentValues.put("dateon", Long.valueOf(System.currentTimeMillis()));
        // Stored exactly as passed. addFavorite passes "", so its rows fall in the local list.
        contentValues.put("web", web);
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query("DB_TABLE_FAVORITE", new String[]{"path"}, "path=? ", new String[]{path}, null, null, null);
            if (cursor.moveToNext()) {
                getWritableDatabase().update("DB_TABLE_FAVORITE", contentValues, "path=? ", new String[]{path});
            } else {
                DatabaseUtils.InsertHelper insertHelper = new DatabaseUtils.InsertHelper(getWritableDatabase(), "DB_TABLE_FAVORITE");
                insertHelper.replace(contentValues);
                insertHelper.close();
            }
        } catch (Throwable e) {
        }
        if (cursor != null) {
            cursor.close();
        }
        result = true;
        return result;
    }

    /**
     * Same path-keyed upsert as saveFavorite, against DB_TABLE_HISTORY. Saving an existing path
     * again refreshes its dateon, which moves it to the top of the newest-first history lists.
     */
    private synchronized boolean saveHistory(String path, String title, String imagePath, String web) {
        boolean result;
        ContentValues contentValues = new ContentValues();
        contentValues.put("path", path);
        contentValues.put("title", title);
        contentValues.put("image", imagePath);
        contentValues.put("dateon", Long.valueOf(System.currentTimeMillis()));
        contentValues.put("web", web);
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query("DB_TABLE_HISTORY", new String[]{"path"}, "path=? ", new String[]{path}, null, null, null);
            if (cursor.moveToNext()) {
                getWritableDatabase().update("DB_TABLE_HISTORY", contentValues, "path=? ", new String[]{path});
            } else {
                DatabaseUtils.InsertHelper insertHelper = new DatabaseUtils.InsertHelper(getWritableDatabase(), "DB_TABLE_HISTORY");
                insertHelper.replace(contentValues);
                insertHelper.close();
            }
        } catch (Throwable e) {
        }
        if (cursor != null) {
            cursor.close();
        }
        result = true;
        return result;
    }

    /**
     * Same upsert for rotation per path. Only path, rotation and dateon are written.
     */
    private synchronized boolean saveRotation(String videoPath, long rotation) {
        boolean result;
        ContentValues contentValues = new ContentValues();
        contentValues.put("path", videoPath);
        contentValues.put("rotation", Long.valueOf(rotation));
        contentValues.put("dateon", Long.valueOf(System.currentTimeMillis()));
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query("DB_TABLE_ROTATION", new String[]{"path"}, "path=? ", new String[]{videoPath}, null, null, null);
            if (cursor.moveToNext()) {
                getWritableDatabase().update("DB_TABLE_ROTATION", contentValues, "path=? ", new String[]{videoPath});
            } else {
                DatabaseUtils.InsertHelper insertHelper = new DatabaseUtils.InsertHelper(getWritableDatabase(), "DB_TABLE_ROTATION");
                insertHelper.replace(contentValues);
                insertHelper.close();
            }
        } catch (SQLiteException e) {
        }
        if (cursor != null) {
            cursor.close();
        }
        result = true;
        return result;
    }

    /**
     * Wraps saveFavorite in a transaction. saveFavorite swallows its own errors, so
     * setTransactionSuccessful is reached even after a failed write, and whatever part succeeded
     * is committed. The return value is true regardless.
     */
    public synchronized boolean addFavoriteWithWeb(String videoPath, String title, String imagePath, String web) {
        getWritableDatabase().beginTransaction();
        saveFavorite(videoPath, title, imagePath, web);
        getWritableDatabase().setTransactionSuccessful();
        getWritableDatabase().endTransaction();
        return true;
    }

    /**
     * Same transaction wrapper as addFavoriteWithWeb, around saveHistory.
     */
    public synchronized boolean addHistoryWithWeb(String videoPath, String title, String imagePath, String web) {
        getWritableDatabase().beginTransaction();
        saveHistory(videoPath, title, imagePath, web);
        getWritableDatabase().setTransactionSuccessful();
        getWritableDatabase().endTransaction();
        return true;
    }

    /**
     * Deletes every favorite row with this path. Returns true when delete does not throw, even if
     * no row matched. A null path becomes the text "null" through String.valueOf, so it matches
     * only a row stored with that literal path.
     */
    public synchronized boolean removeFavorite(String path) {
        boolean result;
        result = false;
        try {
            getWritableDatabase().delete("DB_TABLE_FAVORITE", " path = ? ", new String[]{String.valueOf(path)});
            result = true;
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * Same as removeFavorite, for history rows.
     */
    public synchronized boolean removeHistory(String path) {
        boolean result;
        result = false;
        try {
            getWritableDatabase().delete("DB_TABLE_HISTORY", " path = ? ", new String[]{String.valueOf(path)});
            result = true;
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * Same as removeFavorite, for seek rows, but only SQLiteException is caught, so other
     * exceptions reach the caller.
     */
    public synchronized boolean removeSeek(String videoPath) {
        boolean result;
        result = false;
        try {
            getWritableDatabase().delete("DB_TABLE_SEEK", " path = ? ", new String[]{String.valueOf(videoPath)});
            result = true;
        } catch (SQLiteException e) {
        }
        return result;
    }

    /**
     * Returns the favorite rows for exactly this path, in no set order; the upsert in saveFavorite
     * normally leaves at most one. Each row maps path to data, image to thumbnail, title to name,
     * dateon to date and web to web. After a caught error, the list built so far is returned,
     * which may be empty.
     */
    public synchronized ArrayList getFavorites(String path) {
        ArrayList arrayList = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query("DB_TABLE_FAVORITE", null, "path=?", new String[]{path}, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    MakePictureChoiceData makePictureChoiceData = new MakePictureChoiceData();
                    makePictureChoiceData.setData(cursor.getString(cursor.getColumnIndex("path")));
                    makePictureChoiceData.setThumbnail(cursor.getString(cursor.getColumnIndex("image")));
                    makePictureChoiceData.setName(cursor.getString(cursor.getColumnIndex("title")));
                    makePictureChoiceData.setDate(cursor.getLong(cursor.getColumnIndex("dateon")));
                    makePictureChoiceData.setWeb(cursor.getString(cursor.getColumnIndex("web")));
                    arrayList.add(makePictureChoiceData);
                } while (cursor.moveToNext());
            }
        } catch (Throwable e) {
        }
        if (cursor != null) {
            cursor.close();
        }
        return arrayList;
    }

    /**
     * Newest dateon first. getWebFavorites uses the exact complement of this web condition, so
     * every favorite row appears in exactly one of the two lists.
     */
    public synchronized ArrayList getLocalFavorites() {
        ArrayList arrayList = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query("DB_TABLE_FAVORITE", null, "web='' or web IS NULL ", null, null, null, "dateon desc");
            if (cursor.moveToFirst()) {
                do {
                    MakePictureChoiceData makePictureChoiceData = new MakePictureChoiceData();
                    makePictureChoiceData.setData(cursor.getString(cursor.getColumnIndex("path")));
                    makePictureChoiceData.setThumbnail(cursor.getString(cursor.getColumnIndex("image")));
                    makePictureChoiceData.setName(cursor.getString(cursor.getColumnIndex("title")));
                    makePictureChoiceData.setDate(cursor.getLong(cursor.getColumnIndex("dateon")));
                    makePictureChoiceData.setWeb(cursor.getString(cursor.getColumnIndex("web")));
                    arrayList.add(makePictureChoiceData);
                } while (cursor.moveToNext());
            }
        } catch (Throwable e) {
        }
        if (cursor != null) {
            cursor.close();
        }
        return arrayList;
    }

    /**
     * Same filter and order as getLocalFavorites, over DB_TABLE_HISTORY; getWebHistory uses the
     * complement.
     */
    public synchronized ArrayList getLocalHistory() {
        ArrayList arrayList = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query("DB_TABLE_HISTORY", null, "web='' or web IS NULL ", null, null, null, "dateon desc");
            if (cursor.moveToFirst()) {
                do {
                    MakePictureChoiceData makePictureChoiceData = new MakePictureChoiceData();
                    makePictureChoiceData.setData(cursor.getString(cursor.getColumnIndex("path")));
                    makePictureChoiceData.setThumbnail(cursor.getString(cursor.getColumnIndex("image")));
                    makePictureChoiceData.setName(cursor.getString(cursor.getColumnIndex("title")));
                    makePictureChoiceData.setDate(cursor.getLong(cursor.getColumnIndex("dateon")));
                    makePictureChoiceData.setWeb(cursor.getString(cursor.getColumnIndex("web")));
                    arrayList.add(makePictureChoiceData);
                } while (cursor.moveToNext());
            }
        } catch (Throwable e) {
        }
        if (cursor != null) {
            cursor.close();
        }
        return arrayList;
    }

    /**
     * Only the rotation field of each returned object is set here. Only SQLiteException is caught.
     */
    public synchronized ArrayList getRotations(String path) {
        ArrayList arrayList;
        arrayList = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query("DB_TABLE_ROTATION", null, "path=?", new String[]{path}, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    MakePictureChoiceData makePictureChoiceData = new MakePictureChoiceData();
                    makePictureChoiceData.setRotation(cursor.getLong(cursor.getColumnIndex("rotation")));
                    arrayList.add(makePictureChoiceData);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
        }
        if (cursor != null) {
            cursor.close();
        }
        return arrayList;
    }

    /**
     * seek_max is read back as duration, matching how saveSeek stored its duration argument. Name,
     * thumbnail and web are not set here.
     */
    public synchronized ArrayList getSeeks(String path) {
        ArrayList arrayList = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query("DB_TABLE_SEEK", null, "path=?", new String[]{path}, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    MakePictureChoiceData makePictureChoiceData = new MakePictureChoiceData();
                    makePictureChoiceData.setDuration(cursor.getLong(cursor.getColumnIndex("seek_max")));
                    makePictureChoiceData.setSeek(cursor.getLong(cursor.getColumnIndex("seek")));
                    makePictureChoiceData.setData(cursor.getString(cursor.getColumnIndex("path")));
                    makePictureChoiceData.setDate(cursor.getLong(cursor.getColumnIndex("dateon")));
                    arrayList.add(makePictureChoiceData);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
        }
        if (cursor != null) {
            cursor.close();
        }
        return arrayList;
    }

    /**
     * Same transaction wrapper as addFavoriteWithWeb. For example, addSeek(p, 120000, 45000) on a
     * new path inserts seek_max 120000 and seek 45000; a later call for p overwrites both values.
     */
    public synchronized boolean addSeek(String videoPath, long duration, long seek) {
        getWritableDatabase().beginTransaction();
        saveSeek(videoPath, duration, seek);
        getWritableDatabase().setTransactionSuccessful();
        getWritableDatabase().endTransaction();
        return true;
    }

    /**
     * Stores web as the empty string, which getLocalFavorites selects and getWebFavorites
     * excludes.
     */
    public synchronized boolean addFavorite(String videoPath, String title, String imagePath) {
        return addFavoriteWithWeb(videoPath, title, imagePath, "");
    }

    /**
     * Stores web as the empty string, so the entry shows up in getLocalHistory and not in
     * getWebHistory.
     */
    public synchronized boolean addHistory(String videoPath, String title, String imagePath) {
        return addHistoryWithWeb(videoPath, title, imagePath, "");
    }

    /**
     * Rows with a non-empty web value, newest first, mapped the same way as in getFavorites.
     */
    public synchronized ArrayList getWebFavorites() {
        ArrayList arrayList = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query("DB_TABLE_FAVORITE", null, "web IS NOT NULL AND web != ''", null, null, null, "dateon desc");
            if (cursor.moveToFirst()) {
                do {
                    MakePictureChoiceData makePictureChoiceData = new MakePictureChoiceData();
                    makePictureChoiceData.setData(cursor.getString(cursor.getColumnIndex("path")));
                    makePictureChoiceData.setThumbnail(cursor.getString(cursor.getColumnIndex("image")));
                    makePictureChoiceData.setName(cursor.getString(cursor.getColumnIndex("title")));
                    makePictureChoiceData.setDate(cursor.getLong(cursor.getColumnIndex("dateon")));
                    makePictureChoiceData.setWeb(cursor.getString(cursor.getColumnIndex("web")));
                    arrayList.add(makePictureChoiceData);
                } while (cursor.moveToNext());
            }
        } catch (Throwable e) {
        }
        if (cursor != null) {
            cursor.close();
        }
        return arrayList;
    }

    /**
     * Same filter, order and mapping as getWebFavorites, over DB_TABLE_HISTORY.
     */
    public synchronized ArrayList getWebHistory() {
        ArrayList arrayList = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query("DB_TABLE_HISTORY", null, "web IS NOT NULL AND web != ''", null, null, null, "dateon desc");
            if (cursor.moveToFirst()) {
                do {
                    MakePictureChoiceData makePictureChoiceData = new MakePictureChoiceData();
                    makePictureChoiceData.setData(cursor.getString(cursor.getColumnIndex("path")));
                    makePictureChoiceData.setThumbnail(cursor.getString(cursor.getColumnIndex("image")));
                    makePictureChoiceData.setName(cursor.getString(cursor.getColumnIndex("title")));
                    makePictureChoiceData.setDate(cursor.getLong(cursor.getColumnIndex("dateon")));
                    makePictureChoiceData.setWeb(cursor.getString(cursor.getColumnIndex("web")));
                    arrayList.add(makePictureChoiceData);
                } while (cursor.moveToNext());
            }
        } catch (Throwable e) {
        }
        if (cursor != null) {
            cursor.close();
        }
        return arrayList;
    }

    /**
     * Same transaction wrapper, around saveRotation; it returns true even when the write failed.
     */
    public synchronized boolean addRotation(String videoPath, long rotation) {
        getWritableDatabase().beginTransaction();
        saveRotation(videoPath, rotation);
        getWritableDatabase().setTransactionSuccessful();
        getWritableDatabase().endTransaction();
        return true;
    }
}
