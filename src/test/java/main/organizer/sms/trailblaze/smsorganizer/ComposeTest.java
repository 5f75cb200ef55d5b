/*
 * Drives the compose dialog on the usual phone from AppTest and checks what ends up as sent rows
 * in the phone's SMS store. It covers recipients typed by name or number with repeats, an empty
 * recipient field, and contacts picked through ContactsPickerActivity into either the recipient or
 * the body field. It also covers the ACTION_SENDTO and ACTION_SEND intents that ComposeSmsActivity
 * forwards to SMSOrgMainActivity. Each test reads results through the store and column helpers, so
 * it checks stored data, not only the views.
 */
package main.organizer.sms.trailblaze.smsorganizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import main.organizer.sms.trailblaze.smsorganizerUtil.ContactsList;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class ComposeTest extends AppTest {

    @Test
    public void composeSendsOnceToEachRecipientByNameOrNumber() {
        SMSOrgMainActivity main = start();
        shadowOf(main).clickMenuItem(R.id.action_compose_message);
        AlertDialog compose = dialog();
        // Each of the two recipients is typed twice, one by contact name and one by a number that
        // is no contact. The assertion below expects exactly one sent row per distinct address,
        // with "Alice Smith" resolved to +15550001.
        type(compose, R.id.recipientNumber, "Alice Smith, +15550009, Alice Smith, +15550009, ");
        type(compose, R.id.msgContent, "Meeting moved to 5");
        press(compose, DialogInterface.BUTTON_POSITIVE);

        // The store returns rows by _id, and sending order is not under test, so the addresses are
        // sorted before comparing.
        assertEquals(Arrays.asList("+15550001", "+15550009"), sorted(store("address", "body = 'Meeting moved to 5' AND type = 2")));
    }

    @Test
    public void anEmptyRecipientFieldSendsNothing() {
        SMSOrgMainActivity main = start();
        // The compose dialog is reached here through the floating button rather than the overflow
        // menu item.
        main.getFab().performClick();
        AlertDialog compose = dialog();
        type(compose, R.id.msgContent, "Nobody gets this");
        press(compose, DialogInterface.BUTTON_POSITIVE);

        // The toast text is compared character for character with what the app shows, and the
        // store must hold no sent row with this body.
        assertEquals("Empty Adress List, message Not sent", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(), store("_id", "type = 2 AND body = 'Nobody gets this'"));
    }

    @Test
    public void pickedContactsBecomeRecipientsOrBodyText() {
        SMSOrgMainActivity main = start();
        shadowOf(main).clickMenuItem(R.id.action_compose_message);
        AlertDialog compose = dialog();
        compose.findViewById(R.id.showContactOptions).performClick();
        // The filter "bo" leaves only Bob Jones of the two contacts. The picked name lands in the
        // recipient field followed by ", ".
        pickContacts(main, "bo");
        assertEquals("Bob Jones, ", ((TextView) compose.findViewById(R.id.recipientNumber)).getText().toString());

        type(compose, R.id.msgContent, "Ask ");
        compose.findViewById(R.id.insertOptions).performClick();
        // Insert Contact appends "name : number, " after the text already typed, giving "Ask Alice
        // Smith : +15550001, ".
        pick("Insert Contact");
        pickContacts(main, "ali");
        assertEquals("Ask Alice Smith : +15550001, ", ((TextView) compose.findViewById(R.id.msgContent)).getText().toString());

        press(compose, DialogInterface.BUTTON_POSITIVE);
        // Only Bob gets the message. The inserted contact text is sent as part of the body and
        // does not become a recipient.
        assertEquals(Arrays.asList("+15550002"), store("address", "type = 2 AND body = 'Ask Alice Smith : +15550001, '"));
    }

    @Test
    public void outsideRequestsOpenTheThreadOrACompose() {
        SMSOrgMainActivity main = start();
        // as when the request starts the app's process: no contacts loaded yet
        ContactsList.getContactList().getContactArrayList().clear();
        // The dashed number +1-555-0001 must still lead to Alice's thread, with her name as title
        // and all three messages, even though the contacts list was just cleared.
        Activity compose = Robolectric.buildActivity(ComposeSmsActivity.class,
                new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:+1-555-0001"))).setup().get();
        // ComposeSmsActivity only starts another activity. That intent is fed to a new
        // SMSOrgMainActivity to see where it lands.
        Intent open = shadowOf(compose).getNextStartedActivity();
        SMSOrgMainActivity thread = Robolectric.buildActivity(SMSOrgMainActivity.class, open).setup().get();
        Phone.settle();
        assertEquals("Alice Smith", thread.getTitle().toString());
        assertEquals(3, list(thread).getAdapter().getCount());
        assertEquals("Alice Smith", ((TextView) dialog().findViewById(R.id.recipientContactName)).getText().toString());

        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Look at this");
        compose = Robolectric.buildActivity(ComposeSmsActivity.class, share).setup().get();
        ActivityController<SMSOrgMainActivity> shared = Robolectric.buildActivity(SMSOrgMainActivity.class, shadowOf(compose).getNextStartedActivity()).setup();
        Phone.settle();
        AlertDialog forward = dialog();
        assertEquals("Look at this", ((TextView) forward.findViewById(R.id.msgContent)).getText().toString());
        forward.findViewById(R.id.showContactOptions).performClick();
        // The main activity is stopped while the picker runs and restarted afterwards, as when the
        // picker covers it on screen.
        shared.pause().stop();
        pickContacts(shared.get(), "bo");
        shared.restart().resume();
        Phone.settle();
        // The same forward dialog must still be the latest after the restart, and it must carry
        // the picked contact.
        assertSame(forward, dialog());
        assertEquals("Bob Jones, ", ((TextView) forward.findViewById(R.id.recipientNumber)).getText().toString());
    }

    /**
     * Sorts the given list in place and returns that same list.
     */
    private static java.util.List<String> sorted(java.util.List<String> in) {
        java.util.Collections.sort(in);
        return in;
    }
}
