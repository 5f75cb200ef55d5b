package main.organizer.sms.trailblaze.smsorganizer;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import main.organizer.sms.trailblaze.smsorganizerDb.SMSOrgDB;
import main.organizer.sms.trailblaze.smsorganizerReceivers.SmsOrgObservers;
import main.organizer.sms.trailblaze.smsorganizerUtil.ContactsList;
import phone.Phone;

/**
 * Each test starts on a fresh phone: the app's static database, contacts and observers from an
 * earlier test in the same run are dropped.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    Phone phone;
    long now = System.currentTimeMillis();

    @Before
    public void freshPhone() throws Exception {
        for (String field : new String[]{"smsOrganizerDbHelper", "db"}) {
            java.lang.reflect.Field f = SMSOrgDB.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        }
        java.lang.reflect.Field contacts = ContactsList.class.getDeclaredField("contactsList");
        contacts.setAccessible(true);
        contacts.set(null, null);
        java.lang.reflect.Field observers = SmsOrgObservers.class.getDeclaredField("smsOrgObserverInstance");
        observers.setAccessible(true);
        observers.set(null, null);
        phone = new Phone();
    }

    /** The app's database, as the app holds it. */
    SQLiteDatabase db() {
        return SMSOrgDB.getSISQLiteDatabase(phone.app);
    }

    /** The first column of each row a query on the app's database gives. */
    List<String> column(String sql, String... args) {
        List<String> out = new ArrayList<>();
        Cursor c = db().rawQuery(sql, args);
        while (c.moveToNext()) {
            out.add(c.getString(0));
        }
        c.close();
        return out;
    }

    /** The first column of each row of the phone's SMS store for the given selection. */
    List<String> store(String column, String selection) {
        List<String> out = new ArrayList<>();
        Cursor c = phone.app.getContentResolver().query(Uri.parse("content://sms"), new String[]{column}, selection, null, "_id");
        while (c.moveToNext()) {
            out.add(c.getString(0));
        }
        c.close();
        return out;
    }
}
