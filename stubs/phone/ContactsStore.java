package phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the phone's contacts (authority "com.android.contacts"), which the host lacks. An
 * in-memory SQLite database serves the three reads the app makes: the contacts with
 * has_phone_number, the phone rows of one contact, and the phone lookup of a number, which
 * matches numbers with PhoneNumberUtils.compare. addContact is the phone's owner adding one.
 */
public class ContactsStore extends ContentProvider {

    SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT)");
        // The columns of CommonDataKinds.Phone: data1 number, data2 type, data3 label
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " data1 TEXT, data2 INTEGER, data3 TEXT)");
        return true;
    }

    /** Adds a contact with one mobile number and returns its id. */
    public synchronized long addContact(String name, String number) {
        ContentValues contact = new ContentValues();
        contact.put("display_name", name);
        long id = db.insert("contacts", null, contact);
        ContentValues phone = new ContentValues();
        phone.put("contact_id", id);
        phone.put("data1", number);
        phone.put("data2", 2);
        db.insert("phones", null, phone);
        return id;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.get(0).equals("contacts")) {
            String table = "(SELECT _id, display_name, EXISTS (SELECT 1 FROM phones p WHERE p.contact_id = c._id)"
                    + " AS has_phone_number FROM contacts c)";
            return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        }
        if (path.get(0).equals("data")) {
            return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
        }
        // phone_lookup/NUMBER: the phone rows whose number compares equal to NUMBER
        List<String> ids = new ArrayList<>();
        Cursor phones = db.query("phones", new String[]{"_id", "data1"}, null, null, null, null, null);
        while (phones.moveToNext()) {
            if (PhoneNumberUtils.compare(path.get(1), phones.getString(1))) {
                ids.add(phones.getString(0));
            }
        }
        phones.close();
        String table = "(SELECT c._id AS _id, c.display_name AS display_name, p.data1 AS number,"
                + " p.contact_id AS contact_id, p._id AS phone_id FROM phones p JOIN contacts c ON c._id = p.contact_id)";
        String own = "phone_id IN (" + String.join(",", Collections.nCopies(ids.size(), "?")) + ")";
        String[] args = ids.toArray(new String[0]);
        return db.query(table, projection, DatabaseUtils.concatenateWhere(own, selection),
                selectionArgs == null ? args : DatabaseUtils.appendSelectionArgs(args, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
