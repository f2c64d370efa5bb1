/*
 * An SQLite helper for a single favourites table of id and JSON text. getDatabase keeps one helper
 * per application context. FavouriteDao wraps reads and writes in Single and Completable objects
 * that touch the database only when subscribed. Rows come back in rowid order, and insert replaces
 * rows by primary key, so ids stay unique.
 */
package com.evnelia.sharer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;


import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's database, holding the favourites table. The DAO's calls run when subscribed, on the
 * subscriber's scheduler.
 */
public class DBManager extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "sharer.db";
    /**
     * SQLiteOpenHelper stores this version; raising it makes onUpgrade run on existing databases.
     */
    private static final int DATABASE_VERSION = 1;

    private static DBManager instance;

    private final Context context;
    /**
     * There is one DAO per helper; as an inner class it can reach getReadableDatabase and
     * getWritableDatabase.
     */
    private final FavouriteDao favouriteDao = new FavouriteDao();

    private DBManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * One database per application.
     */
    public static synchronized DBManager getDatabase(Context context) {
        // Using the application context keeps the static instance from holding on to an activity.
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new DBManager(appContext);
        }
        return instance;
    }

    public FavouriteDao favouriteDao() {
        return favouriteDao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, when the database file is first created; id is the primary key that insert's
        // conflicts are checked against.
        db.execSQL("CREATE TABLE favourites (id TEXT PRIMARY KEY, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public class FavouriteDao {

        /**
         * All favourites, in the order they were added.
         */
        public Single<List<FavouriteEntity>> getAll() {
            return Single.fromCallable(() -> query(null, null));
        }

        /**
         * The favourite with this id as a list of one, or an empty list.
         */
        public Single<List<FavouriteEntity>> findById(String id) {
            return Single.fromCallable(() -> query("id = ?", new String[]{id}));
        }

        /**
         * Adds the favourite, or replaces the one with the same id.
         */
        public Completable insert(FavouriteEntity entity) {
            return Completable.fromAction(() -> {
                ContentValues values = new ContentValues();
                values.put("id", entity.id);
                values.put("json", entity.json);
                // CONFLICT_REPLACE deletes the old row and inserts a new one. A re-added favourite
                // therefore gets a new rowid and moves to the end of getAll's order.
                getWritableDatabase().insertWithOnConflict("favourites", null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
            });
        }

        public Completable deleteById(String id) {
            // Deleting an id that is not present changes nothing and still completes.
            return Completable.fromAction(() ->
                    getWritableDatabase().delete("favourites", "id = ?", new String[]{id}));
        }

        private List<FavouriteEntity> query(String selection, String[] selectionArgs) {
            List<FavouriteEntity> result = new ArrayList<>();
            // Null columns select every column, and ordering by rowid returns rows in insertion
            // order. try-with-resources closes the cursor even when reading a column throws.
            try (Cursor cursor = getReadableDatabase().query("favourites", null, selection,
                    selectionArgs, null, null, "rowid")) {
                while (cursor.moveToNext()) {
                    FavouriteEntity entity = new FavouriteEntity();
                    // getColumnIndexOrThrow throws if the column is missing, instead of returning
                    // -1.
                    entity.id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
                    entity.json = cursor.getString(cursor.getColumnIndexOrThrow("json"));
                    result.add(entity);
                }
            }
            return result;
        }
    }
}
