/*
 * Keeps two SQLite tables in one database file: the ids of notices read for good, and downloaded
 * banner images keyed by URL and notice id. Each method is synchronized on the helper, gets the
 * database itself and closes the helper before it returns, so callers need no open or close step
 * and can make a new helper for each call, as NotificationUtil does.
 */
package jp.quatenex.common.android.notice.notification.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The notices read for good, and the banner images downloaded.
 */
public class NotificationPrefDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "line_notice.db";

    public NotificationPrefDBHelper(Context context) {
        // Version 1; onCreate builds both tables the first time the file is opened.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key lets each id be stored at most once.
        db.execSQL("CREATE TABLE read_notification (id INTEGER PRIMARY KEY)");
        // The composite key allows one image for each pair of URL and notice id.
        db.execSQL("CREATE TABLE banner_img (url TEXT, noti_id INTEGER, img BLOB, PRIMARY KEY (url, noti_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void insertReadNotification(long id) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        // CONFLICT_IGNORE keeps a second marking of the same id from failing or adding a row.
        getWritableDatabase().insertWithOnConflict("read_notification", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        close();
    }

    public synchronized boolean isReadNotification(long id) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT id FROM read_notification WHERE id = ?",
                new String[] {String.valueOf(id)});
        try {
            // moveToFirst is true only when a row with this id exists; the finally block closes
            // the cursor before the helper.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
            close();
        }
    }

    public synchronized void insertBannerImg(String url, long notiId, byte[] img) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("noti_id", notiId);
        values.put("img", img);
        // CONFLICT_REPLACE overwrites the stored image when the same URL and notice id come again.
        getWritableDatabase().insertWithOnConflict("banner_img", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        close();
    }
}
