package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/**
 * Stand-in for the phone's SMS store (authority "sms"), which the host lacks. It keeps messages in
 * an in-memory SQLite database and serves the calls the app makes: query all messages or one
 * (content://sms, content://sms/inbox, content://sms/ID), insert into content://sms/inbox or
 * content://sms/sent (messages outside the inbox stored read), update by selection, delete
 * content://sms/ID and content://sms/conversations/THREAD_ID. Each address gets its own thread id.
 */
public class SmsStore extends ContentProvider {

    SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT UNIQUE)");
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, body TEXT,"
                + " thread_id INTEGER, date INTEGER, type INTEGER, read INTEGER DEFAULT 0)");
        return true;
    }

    /** The rows a Uri names: a box by its type, one message by its id, or a whole thread. */
    private String where(Uri uri, String selection) {
        List<String> path = uri.getPathSegments();
        String own = null;
        if (path.size() == 1 && path.get(0).equals("inbox")) {
            own = "type = 1";
        } else if (path.size() == 1 && path.get(0).equals("sent")) {
            own = "type = 2";
        } else if (path.size() == 1) {
            own = "_id = ?";
        } else if (path.size() == 2 && path.get(0).equals("conversations")) {
            own = "thread_id = ?";
        }
        return DatabaseUtils.concatenateWhere(own, selection);
    }

    private String[] args(Uri uri, String[] selectionArgs) {
        List<String> path = uri.getPathSegments();
        String last = path.isEmpty() ? "" : path.get(path.size() - 1);
        if (last.equals("inbox") || last.equals("sent") || path.isEmpty()) {
            return selectionArgs;
        }
        return selectionArgs == null ? new String[]{last} : DatabaseUtils.appendSelectionArgs(new String[]{last}, selectionArgs);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("sms", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues given) {
        ContentValues values = new ContentValues(given);
        if (!values.containsKey("type")) {
            values.put("type", uri.getLastPathSegment().equals("sent") ? 2 : 1);
        }
        if (values.getAsInteger("type") != 1) {
            // As on the phone, every message outside the inbox is stored read.
            values.put("read", 1);
        }
        if (!values.containsKey("date")) {
            values.put("date", System.currentTimeMillis());
        }
        values.put("thread_id", threadOf(values.getAsString("address")));
        long id = db.insert("sms", null, values);
        return ContentUris.withAppendedId(Uri.parse("content://sms"), id);
    }

    private long threadOf(String address) {
        Cursor c = db.rawQuery("SELECT _id FROM threads WHERE address = ?", new String[]{address});
        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            c.close();
        }
        ContentValues thread = new ContentValues();
        thread.put("address", address);
        return db.insert("threads", null, thread);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("sms", values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("sms", where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
