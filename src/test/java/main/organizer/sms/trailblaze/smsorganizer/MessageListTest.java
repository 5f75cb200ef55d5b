/*
 * Works the All Conversations list of the usual phone: the long-press menu on a thread row, search
 * with highlighting, and select-to-delete with its two delete choices. Each result is checked in
 * the phone's SMS store and in the app's SMS_MESSAGE, CONV_LATEST and MESSAGE_FOLDER tables. The
 * positive button of a delete dialog also deletes from the phone store, and the negative button
 * removes rows from the app only. Search goes through the search helper, which types into the
 * search box and presses its button.
 */
package main.organizer.sms.trailblaze.smsorganizer;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.Arrays;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageListTest extends AppTest {

    @Test
    public void longPressActsOnThePressedMessage() {
        SMSOrgMainActivity main = start();
        // Row 1 is Bob's thread. He is a contact, so the menu has no Add To Contacts.
        longPress(list(main), 1);
        assertEquals(Arrays.asList("Call", "Forward", "Delete Conversation", "Select Text", "Move To Folder"), menu());
        pick("Select Text");
        assertEquals("Your OTP is 482913", ((TextView) dialog().findViewById(R.id.copyTextView)).getText().toString());

        // Call only starts ACTION_CALL once CALL_PHONE is granted; the next test shows the case
        // without it.
        shadowOf(phone.app).grantPermissions(Manifest.permission.CALL_PHONE);
        longPress(list(main), 0);
        pick("Call");
        Intent call = shadowOf(phone.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+15550001", call.getDataString());

        // Moving a thread row moves its latest message, here Alice's message 3, into the folder.
        longPress(list(main), 0);
        pick("Move To Folder");
        pick("OTPs");
        assertEquals(Arrays.asList("OTPs"), column("SELECT f.NAME FROM MESSAGE_FOLDER m JOIN FOLDER f ON f._id = m.FOLDER_ID WHERE m.MESSAGE_ID = 3"));

        longPress(list(main), 1);
        pick("Forward");
        AlertDialog forward = dialog();
        assertEquals("Your OTP is 482913", ((TextView) forward.findViewById(R.id.msgContent)).getText().toString());
        // +15550009 has no thread yet, so forwarding creates a new thread, which then sorts first.
        type(forward, R.id.recipientNumber, "+15550009, ");
        press(forward, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Your OTP is 482913"), store("body", "address = '+15550009' AND type = 2"));

        // the forwarded message's thread is now on top
        longPress(list(main), 2);
        pick("Delete Conversation");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // The positive button removes Bob's thread from the phone store and from SMS_MESSAGE.
        // Three rows remain: the new thread, Alice and the stranger.
        assertEquals(Arrays.asList(), store("_id", "thread_id = 2"));
        assertEquals(Arrays.asList(), column("SELECT _id FROM SMS_MESSAGE WHERE THREAD_ID = 2"));
        assertEquals(3, list(main).getAdapter().getCount());
    }

    @Test
    public void callNeedsThePermissionAndAddToContactsNamesTheNumber() {
        SMSOrgMainActivity main = start();
        longPress(list(main), 2);
        pick("Call");
        // Without CALL_PHONE, Call starts nothing.
        assertNull(shadowOf(phone.app).getNextStartedActivity());

        longPress(list(main), 2);
        assertTrue(menu().contains("Add To Contacts"));
        pick("Add To Contacts");
        Intent insert = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("+15550003", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    @Test
    public void deletingAThreadPermanentlyLeavesOneRowPerOtherThread() {
        SMSOrgMainActivity main = start();
        // thread 3's id equals message 3, the latest of thread 1
        longPress(list(main), 2);
        pick("Delete Conversation");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);

        // Only thread 3's row leaves CONV_LATEST. Thread 1, whose latest message also has id 3,
        // keeps its row.
        assertEquals(Arrays.asList("1", "2"), column("SELECT THREAD_ID FROM CONV_LATEST ORDER BY THREAD_ID"));
        assertEquals(2, list(main).getAdapter().getCount());
        assertEquals(Arrays.asList(), store("_id", "thread_id = 3"));
    }

    @Test
    public void deletingAThreadFromTheAppKeepsItInThePhone() {
        SMSOrgMainActivity main = start();
        longPress(list(main), 0);
        pick("Delete Conversation");
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);

        // The negative button removes thread 1 from CONV_LATEST and MESSAGE_FOLDER, while all
        // three of its messages stay in the phone store.
        assertEquals(Arrays.asList("2", "3"), column("SELECT THREAD_ID FROM CONV_LATEST ORDER BY THREAD_ID"));
        assertEquals(Arrays.asList(), column("SELECT _id FROM MESSAGE_FOLDER WHERE THREAD_ID = 1"));
        assertEquals(3, store("_id", "thread_id = 1").size());
    }

    @Test
    public void searchMatchesTextNumberOrContactNameAndHighlightsIt() {
        SMSOrgMainActivity main = start();
        search(main, "lunch");
        assertEquals(1, list(main).getAdapter().getCount());
        Spanned body = (Spanned) ((TextView) row(list(main), 0).findViewById(R.id.lblMsg)).getText();
        assertEquals("Hi, are we still on for lunch?", body.toString());
        // The match is highlighted where "lunch" starts: "Hi, are we still on for " is 24
        // characters long.
        assertEquals(24, body.getSpanStart(body.getSpans(0, body.length(), ForegroundColorSpan.class)[0]));

        search(main, "alice");
        ListView found = list(main);
        // Searching a contact name lists each of Alice's three messages as its own row. Matching
        // ignores case, and the span covers 0 to 5, the "Alice" in the name.
        assertEquals(3, found.getAdapter().getCount());
        Spanned name = (Spanned) ((TextView) row(found, 1).findViewById(R.id.smsContactNo)).getText();
        assertEquals("Alice Smith", name.toString());
        ForegroundColorSpan mark = name.getSpans(0, name.length(), ForegroundColorSpan.class)[0];
        assertEquals(0, name.getSpanStart(mark));
        assertEquals(5, name.getSpanEnd(mark));

        // A partial number matches only the stranger's number, shown as-is because it has no
        // contact.
        search(main, "0003");
        assertEquals(1, list(main).getAdapter().getCount());
        assertEquals("+15550003", text(row(list(main), 0), R.id.smsContactNo));
    }

    private void search(SMSOrgMainActivity main, String text) {
        ((TextView) main.findViewById(R.id.inputSearch)).setText(text);
        main.findViewById(R.id.searchMessagesButton).performClick();
        Phone.settle();
    }

    /**
     * In select mode, rows 0 and 1 are Alice's and Bob's threads. Deleting them removes only each
     * row's latest message, 3 and 4, so the store keeps 1, 2 and 5.
     */
    @Test
    public void selectedRowsAloneAreDeleted() {
        SMSOrgMainActivity main = start();
        shadowOf(main).clickMenuItem(R.id.action_select_to_del);
        tap(list(main), 0);
        tap(list(main), 1);
        assertEquals("selected", row(list(main), 0).getTag());
        main.deleteFab.performClick();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);

        assertEquals(Arrays.asList("1", "2", "5"), store("_id", null));
        // Alice's thread stays with message 2 as its latest, and Bob's thread, which had one
        // message, is gone from CONV_LATEST.
        assertEquals(Arrays.asList("Yes, see you at noon", "Parcel 7781 is out for delivery"),
                column("SELECT TEXT FROM CONV_LATEST ORDER BY TIME DESC"));
    }

    @Test
    public void afterASearchTheTappedRowsAreDeleted() {
        SMSOrgMainActivity main = start();
        search(main, "alice");
        shadowOf(main).clickMenuItem(R.id.action_select_to_del);
        // After the search, rows are Alice's single messages. Row 1 is message 2, so selections
        // apply to the rows the search shows.
        String tapped = text(row(list(main), 1), R.id.lblMsg);
        tap(list(main), 0);
        tap(list(main), 1);
        // The second tap on row 0 unselects it, so only message 2 is deleted and the store keeps
        // 1, 3, 4 and 5.
        tap(list(main), 0);
        main.deleteFab.performClick();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);

        assertEquals("Yes, see you at noon", tapped);
        assertEquals(Arrays.asList("1", "3", "4", "5"), store("_id", null));
    }

    @Test
    public void aSecondTapUnselectsAndFromAppOnlyKeepsThePhoneCopy() {
        SMSOrgMainActivity main = start();
        shadowOf(main).clickMenuItem(R.id.action_select_to_del);
        tap(list(main), 0);
        tap(list(main), 1);
        tap(list(main), 0);
        assertEquals("unselected", row(list(main), 0).getTag());
        main.deleteFab.performClick();
        // Only row 1, Bob's message 4, is still selected. The negative button removes it from
        // SMS_MESSAGE, while the phone store keeps all five messages and Alice's latest stays in
        // CONV_LATEST.
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);

        assertEquals(Arrays.asList("1", "2", "3", "5"), column("SELECT MESSAGE_ID FROM SMS_MESSAGE ORDER BY MESSAGE_ID"));
        assertEquals(5, store("_id", null).size());
        assertTrue(column("SELECT TEXT FROM CONV_LATEST").contains("Great, the usual place"));
    }
}
