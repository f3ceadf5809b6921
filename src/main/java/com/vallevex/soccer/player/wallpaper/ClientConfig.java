/*
 * Stores feed channels and their items in the SQLite database feeds.db, behind a content provider.
 * The first path segment of a uri names the table, and an optional second segment names a row id.
 * Each change notifies the uri it came through, and cursors from query watch their uri, so readers
 * of a uri hear of changes made through that same uri.
 */
package com.vallevex.soccer.player.wallpaper;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The provider of the stored feeds: channels, and the items of each channel.
 */
public class ClientConfig extends ContentProvider {

    static final String AUTHORITY = "com.vallevex.soccer.player.wallpaper.provider";

    public static final class ChannelsContract {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/channels");
    }

    public static final class ItemsContract {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/items");
    }

    private SQLiteOpenHelper database;

    @Override
    public boolean onCreate() {
        // The schema is built on first open at version 1. Channels keep their link unique; items
        // have no unique column.
        database = new SQLiteOpenHelper(getContext(), "feeds.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE channels (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                        + " link TEXT UNIQUE, last_update TEXT)");
                db.execSQL("CREATE TABLE items (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER,"
                        + " title TEXT, summary TEXT, description TEXT, content TEXT, link TEXT, media_link TEXT,"
                        + " pubdate TEXT, _data TEXT, thumb TEXT, last_update TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String getTable(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // A uri with an id reads that one row.
        if (uri.getPathSegments().size() > 1) {
            // Any selection the caller passed is replaced by the id match.
            selection = "_id=?";
            selectionArgs = new String[] { uri.getLastPathSegment() };
        }
        Cursor cursor = database.getReadableDatabase().query(getTable(uri), projection, selection,
                selectionArgs, null, null, sortOrder);
        // Observers of the cursor are told of any notifyChange on this uri, so they can reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = database.getWritableDatabase();
        String table = getTable(uri);
        // CONFLICT_IGNORE turns a clash on a unique column into a return of -1 instead of an
        // exception; for channels, that means a link already stored.
        long id = db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        if (id == -1) {
            // The link is stored already: that row is the answer, with its id and last_update.
            id = DatabaseUtils.longForQuery(db, "SELECT _id FROM " + table + " WHERE link=?",
                    new String[] { values.getAsString("link") });
        } else {
            // Only a real insert notifies; an ignored one changed nothing.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = database.getWritableDatabase().update(getTable(uri), values, selection, selectionArgs);
        // Readers are notified only when a row changed.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = database.getWritableDatabase().delete(getTable(uri), selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
