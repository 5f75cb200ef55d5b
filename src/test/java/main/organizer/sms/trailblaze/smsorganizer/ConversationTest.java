/*
 * Opens Alice's thread from the usual phone and checks the conversation view against three stores:
 * the phone's SMS store, the app's SMS_MESSAGE and CONV_LATEST tables, and the MESSAGE_FOLDER
 * rows. It covers read marking, replies with their delivery reports, per-message long-press
 * actions and when Add To Contacts is offered. Replies go through ShadowSmsManager, whose recorded
 * delivery PendingIntent is fired by hand to simulate the report.
 */
package main.organizer.sms.trailblaze.smsorganizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Arrays;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ConversationTest extends AppTest {

    @Test
    public void tapOpensTheThreadOldestFirstAndMarksItRead() {
        SMSOrgMainActivity main = start();
        // Row 0 of All Conversations is Alice's thread.
        tap(list(main), 0);

        assertEquals("Alice Smith", main.getTitle().toString());
        ListView conversation = list(main);
        assertEquals(3, conversation.getAdapter().getCount());
        assertEquals("Hi, are we still on for lunch?", text(row(conversation, 0), R.id.msg_content));
        // Message 1 was received, so it shows no delivery text. Message 2, added with type 2, is a
        // sent message and shows "Delivered".
        assertEquals("", text(row(conversation, 0), R.id.msg_delivery));
        assertEquals("Yes, see you at noon", text(row(conversation, 1), R.id.msg_content));
        assertEquals("Delivered", text(row(conversation, 1), R.id.msg_delivery));
        assertEquals("Great, the usual place", text(row(conversation, 2), R.id.msg_content));

        // Opening the thread marks all three of Alice's messages read in the phone store, in
        // SMS_MESSAGE and in her CONV_LATEST row. Bob's thread 2 is left unread.
        assertEquals(Arrays.asList("1", "1", "1"), store("read", "thread_id = 1"));
        assertEquals(Arrays.asList("1", "1", "1"), column("SELECT READ FROM SMS_MESSAGE WHERE THREAD_ID = 1"));
        assertEquals(Arrays.asList("1"), column("SELECT READ FROM CONV_LATEST WHERE THREAD_ID = 1"));
        assertEquals(Arrays.asList("0"), store("read", "thread_id = 2"));
    }

    @Test
    public void replySendsStoresShowsAndTakesTheDeliveryReport() throws Exception {
        SMSOrgMainActivity main = start();
        tap(list(main), 0);
        main.getFab().performClick();
        AlertDialog reply = dialog();
        assertEquals("Alice Smith", ((TextView) reply.findViewById(R.id.recipientContactName)).getText().toString());
        type(reply, R.id.replyMsgContent, "On my way, ask ");
        reply.findViewById(R.id.replyInsertOptions).performClick();
        pick("Insert Contact");
        pickContacts(main, "bob");
        assertEquals("On my way, ask Bob Jones : +15550002, ", ((TextView) reply.findViewById(R.id.replyMsgContent)).getText().toString());
        // This replaces the whole text, inserted contact included, so only "On my way" is sent.
        type(reply, R.id.replyMsgContent, "On my way");
        press(reply, DialogInterface.BUTTON_POSITIVE);

        // The reply goes out as one multipart send to Alice's number with a single part.
        ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("+15550001", sent.getDestinationAddress());
        assertEquals(Arrays.asList("On my way"), sent.getParts());
        // The sent reply is written to four places: the phone store, SMS_MESSAGE with a TIME after
        // the test's start, Alice's CONV_LATEST row and the Sent folder.
        assertEquals(Arrays.asList("On my way"), store("body", "type = 2 AND thread_id = 1 AND body = 'On my way'"));
        assertEquals(Arrays.asList("On my way"), column("SELECT CONTENT FROM SMS_MESSAGE WHERE THREAD_ID = 1 AND RECEIVED_SENT = 2 AND TIME > ?", String.valueOf(now)));
        assertEquals(Arrays.asList("On my way"), column("SELECT TEXT FROM CONV_LATEST WHERE THREAD_ID = 1"));
        assertEquals(Arrays.asList("On my way"), column("SELECT m.TEXT FROM MESSAGE_FOLDER m JOIN FOLDER f ON f._id = m.FOLDER_ID WHERE f.NAME = 'Sent' AND m.TIME > ?", String.valueOf(now)));
        ListView conversation = list(main);
        assertEquals(4, conversation.getAdapter().getCount());
        assertEquals("On my way", text(row(conversation, 3), R.id.msg_content));
        // Until its delivery report arrives, the new row shows "Not Delivered".
        assertEquals("Not Delivered", text(row(conversation, 3), R.id.msg_delivery));

        // a second reply before the first one's delivery report
        main.getFab().performClick();
        reply = dialog();
        type(reply, R.id.replyMsgContent, "Almost there");
        press(reply, DialogInterface.BUTTON_POSITIVE);
        // A second reply while the first report is still pending must leave just one receiver
        // registered for the delivery action.
        assertEquals(1, shadowOf(phone.app).getReceiversForIntent(new Intent("CTS_SMS_DELIVERY_ACTION")).size());

        // Only the first reply's delivery intent is fired with RESULT_OK. That marks only "On my
        // way" as delivered, while row 4, "Almost there", stays "Not Delivered".
        sent.getDeliveryIntents().get(0).send(phone.app, Activity.RESULT_OK, null);
        Phone.settle();
        assertEquals(Arrays.asList("1"), column("SELECT DELIVERED FROM SMS_MESSAGE WHERE CONTENT = 'On my way'"));
        assertEquals("Delivered", text(row(list(main), 3), R.id.msg_delivery));
        assertEquals("Not Delivered", text(row(list(main), 4), R.id.msg_delivery));

        assertEquals(Arrays.asList("1"), store("read", "body = 'On my way'"));
        assertEquals(Arrays.asList("1"), column("SELECT READ FROM CONV_LATEST WHERE THREAD_ID = 1"));
        // With the BackButton shadow, back pops to the thread list, where Alice's row shows her
        // latest text, "Almost there", in normal weight because it has been read.
        main.onBackPressed();
        Phone.settle();
        assertEquals("Almost there", text(row(list(main), 0), R.id.lblMsg));
        assertFalse(bold(row(list(main), 0)));
    }

    @Test
    public void longPressActsOnOneMessageOfTheThread() {
        SMSOrgMainActivity main = start();
        tap(list(main), 0);
        // Row 1 of the thread is message 2, so the folder check below looks up MESSAGE_ID = 2.
        longPress(list(main), 1);
        pick("Select Text");
        assertEquals("Yes, see you at noon", ((TextView) dialog().findViewById(R.id.copyTextView)).getText().toString());
        longPress(list(main), 1);
        pick("Move To Folder");
        pick("OTPs");
        assertEquals(Arrays.asList("OTPs"), column("SELECT f.NAME FROM MESSAGE_FOLDER m JOIN FOLDER f ON f._id = m.FOLDER_ID WHERE m.MESSAGE_ID = 2"));

        // Row 2 is message 3. Deleting with the positive button removes it from the phone store
        // too, and CONV_LATEST falls back to message 2.
        longPress(list(main), 2);
        pick("Delete");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("1", "2"), store("_id", "thread_id = 1"));
        assertEquals(Arrays.asList("Yes, see you at noon"), column("SELECT TEXT FROM CONV_LATEST WHERE THREAD_ID = 1"));
        assertEquals(2, list(main).getAdapter().getCount());

        longPress(list(main), 0);
        pick("Delete");
        // The negative button deletes from the app only: the phone store keeps messages 1 and 2,
        // while SMS_MESSAGE keeps only message 2.
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("1", "2"), store("_id", "thread_id = 1"));
        assertEquals(Arrays.asList("2"), column("SELECT MESSAGE_ID FROM SMS_MESSAGE WHERE THREAD_ID = 1"));
        assertEquals(1, list(main).getAdapter().getCount());
    }

    @Test
    public void addToContactsIsOfferedForANumberThatIsNoContactWithThatNumber() {
        SMSOrgMainActivity main = start();
        tap(list(main), 0);
        // Alice is a contact, so a message of her thread offers no Add To Contacts.
        longPress(list(main), 0);
        assertFalse(menu().contains("Add To Contacts"));

        drawer(main, R.id.nav_all_messages);
        // In All Messages, row 2 is the thread of +15550003, which no contact has.
        tap(list(main), 2);
        longPress(list(main), 0);
        pick("Add To Contacts");
        // The offer starts a contacts ACTION_INSERT for a result, with the thread's number in the
        // PHONE extra.
        Intent insert = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("+15550003", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }
}
