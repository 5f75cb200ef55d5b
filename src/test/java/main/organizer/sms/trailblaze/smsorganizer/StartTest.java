/*
 * Tests of the first launch: the title, the request to become the default SMS app, the contacts
 * permission and then the SMS permission, and closing the app when a permission is denied. After a
 * full start() it checks what the first run copied into the app's tables, the rule and log it
 * seeds, the preference it sets, and the rows of the conversation list.
 */
package main.organizer.sms.trailblaze.smsorganizer;

import android.Manifest;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void startsWithTheAppNameAndAsksForContacts() {
        // The activity is built without answer(), so its requests stay open for the assertions.
        SMSOrgMainActivity main = Robolectric.buildActivity(SMSOrgMainActivity.class).setup().get();

        assertEquals(main.getString(R.string.app_name), main.getTitle().toString());
        ShadowActivity shadow = shadowOf(main);
        Intent asked = shadow.getNextStartedActivityForResult().intent;
        // The queue of activities started for a result can hold other intents ahead of the
        // default-app request, so the loop skips them.
        while (!Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT.equals(asked.getAction())) {
            asked = shadow.getNextStartedActivityForResult().intent;
        }
        assertEquals(main.getPackageName(), asked.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
        // The latest permission request is READ_CONTACTS, sent with the activity's request code.
        assertEquals(SMSOrgMainActivity.MY_PERMISSIONS_REQUEST_READ_CONTACTS, shadow.getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.READ_CONTACTS, shadow.getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void contactsGrantedThenAsksForSmsAndADenialCloses() {
        SMSOrgMainActivity main = Robolectric.buildActivity(SMSOrgMainActivity.class).setup().get();
        // Granting contacts returns true because a request was open; the app then asks for
        // READ_SMS and keeps running.
        assertTrue(phone.answer(main, true));
        assertEquals(Manifest.permission.READ_SMS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(main.isFinishing());

        // Denying READ_SMS shows the toast and closes the app.
        assertTrue(phone.answer(main, false));
        assertEquals("This permission is necessary for this app to function.", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void firstRunCopiesFilesAndListsConversations() {
        SMSOrgMainActivity main = start();
        assertFalse(main.isFinishing());
        assertFalse(ShadowToast.showedToast("This permission is necessary for this app to function."));

        // The first run copies three threads and five messages from the phone's store.
        assertEquals(Arrays.asList("1", "2", "3"), column("SELECT THREAD_ID FROM CONV_LATEST ORDER BY THREAD_ID"));
        assertEquals(5, column("SELECT _id FROM SMS_MESSAGE").size());
        assertEquals(Arrays.asList("Inbox", "Sent", "OTPs"), column("SELECT NAME FROM FOLDER ORDER BY _id"));
        // Ordered by time, each copied message sits in Inbox, Sent or OTPs, with the OTP message
        // already filed by the seeded rule.
        assertEquals(Arrays.asList("Inbox:Parcel 7781 is out for delivery", "OTPs:Your OTP is 482913",
                "Inbox:Hi, are we still on for lunch?", "Sent:Yes, see you at noon", "Inbox:Great, the usual place"),
                column("SELECT f.NAME || ':' || m.TEXT FROM MESSAGE_FOLDER m JOIN FOLDER f ON f._id = m.FOLDER_ID ORDER BY m.TIME"));
        assertEquals(Arrays.asList("OTP"), column("SELECT NAME FROM RULES"));
        // The first run logs one rule execution and sets the firstTime preference.
        assertEquals(1, column("SELECT _id FROM EXECUTION_LOG").size());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("firstTime", false));

        assertEquals(main.getString(R.string.all_conv), main.getTitle().toString());
        ListView list = list(main);
        assertEquals(3, list.getAdapter().getCount());
        // Alice's thread is first, showing its latest message.
        assertEquals("Alice Smith", text(row(list, 0), R.id.smsContactNo));
        assertEquals("Great, the usual place", text(row(list, 0), R.id.lblMsg));
        assertEquals("Bob Jones", text(row(list, 1), R.id.smsContactNo));
        // The third sender has no contact, so its row shows the number itself.
        assertEquals("+15550003", text(row(list, 2), R.id.smsContactNo));
        assertTrue(bold(row(list, 1)));
        assertFalse(bold(row(list, 2)));
    }
}
