package main.organizer.sms.trailblaze.smsorganizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import main.organizer.sms.trailblaze.smsorganizerDb.SMSOrgDB;
import main.organizer.sms.trailblaze.smsorganizerReceivers.SmsOrgObservers;
import main.organizer.sms.trailblaze.smsorganizerUtil.ContactsList;
import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

    /**
     * The phone of most tests: Alice and Bob are contacts, +15550003 is not. Thread 1 is Alice
     * (three messages, one sent, the last unread), thread 2 Bob (an unread OTP), thread 3 the
     * stranger (read). All Conversations lists them in that order.
     */
    void usualPhone() {
        phone.contacts.addContact("Alice Smith", "+15550001");
        phone.contacts.addContact("Bob Jones", "+15550002");
        phone.message("+15550001", "Hi, are we still on for lunch?", 1, 1, now - 50 * 60000L);
        phone.message("+15550001", "Yes, see you at noon", 2, 1, now - 40 * 60000L);
        phone.message("+15550001", "Great, the usual place", 1, 0, now - 30 * 60000L);
        phone.message("+15550002", "Your OTP is 482913", 1, 0, now - 120 * 60000L);
        phone.message("+15550003", "Parcel 7781 is out for delivery", 1, 1, now - 200 * 60000L);
    }

    /** The usual phone, with the app started and set up as on first run. */
    SMSOrgMainActivity start() {
        usualPhone();
        return launch();
    }

    SMSOrgMainActivity launch() {
        return phone.launch();
    }

    ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.lvMsg);
    }

    /** The row view the list shows at a position, laid out as on screen. */
    View row(AbsListView list, int position) {
        if (list.getChildCount() == 0 || list.isLayoutRequested()) {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 2000);
        }
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The text of one view in each row of a list or grid. */
    List<String> texts(AbsListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(text(row(list, i), id));
        }
        return texts;
    }

    String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    void tap(AbsListView list, int position) {
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
        Phone.settle();
    }

    void longPress(AbsListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position,
                list.getAdapter().getItemId(position));
        Phone.settle();
    }

    /** Whether a message list row shows its sender in bold, as unread. */
    boolean bold(View row) {
        Typeface face = ((TextView) row.findViewById(R.id.smsContactNo)).getTypeface();
        return face != null && (face.getStyle() & Typeface.BOLD) != 0;
    }

    /** The titles of the popup menu on top. */
    List<String> menu() {
        List<String> titles = new ArrayList<>();
        ListAdapter items = popupList().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            titles.add(items.getItem(i).toString());
        }
        return titles;
    }

    /** Chooses an item of the popup menu on top by its title. */
    void pick(String title) {
        ListView list = popupList();
        int position = menu().indexOf(title);
        assertTrue(title + " in " + menu(), position >= 0);
        list.performItemClick(null, position, position);
        Phone.settle();
    }

    private ListView popupList() {
        Phone.settle();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            ListView list = find(windows.get(i), ListView.class);
            if (list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0
                    && list.getAdapter().getItem(0) instanceof MenuItem) {
                return list;
            }
        }
        throw new AssertionError("no popup menu shown");
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    void press(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        Phone.settle();
    }

    /** Runs the picker the dialog started: filters by name, ticks the one row left, Done. */
    Intent pickContacts(SMSOrgMainActivity main, String filter) {
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ContactsPickerActivity.class.getName(), request.getComponent().getClassName());
        ContactsPickerActivity picker = Robolectric.buildActivity(ContactsPickerActivity.class, request).setup().get();
        Phone.settle();
        ListView contacts = (ListView) picker.findViewById(R.id.lstContacts);
        assertEquals(2, contacts.getAdapter().getCount());
        ((TextView) picker.findViewById(R.id.txtFilter)).setText(filter);
        assertEquals(1, contacts.getAdapter().getCount());
        find(row(contacts, 0), CheckBox.class).performClick();
        picker.findViewById(R.id.btnDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
        Phone.settle();
        return result;
    }

    /** Chooses a drawer item, as the user does. */
    void drawer(SMSOrgMainActivity main, int id) {
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(id));
        Phone.settle();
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
