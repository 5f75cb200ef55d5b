/*
 * Tests that an incoming SMS, sent as an SMS_DELIVER broadcast built from hand-encoded PDUs
 * straight to SmsReceiver, reaches the phone's store, the app's tables, a folder, a toast, the
 * conversation list and a notification whose intent opens the thread. A second test checks that
 * the stored rules run on the received message and add a row to the execution log. deliver() sends
 * the broadcast and settles; pdu() builds each part's bytes.
 */
package main.organizer.sms.trailblaze.smsorganizer;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import main.organizer.sms.trailblaze.smsorganizerReceivers.SmsReceiver;
import main.organizer.sms.trailblaze.smsorganizerUtil.ContactsList;
import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ReceiveTest extends AppTest {

    @Test
    public void anSmsIsJoinedNamedStoredShownAndNotified() {
        SMSOrgMainActivity main = start();
        // as when the SMS starts the app's process: no contacts loaded yet
        ContactsList.getContactList().getContactArrayList().clear();
        // Two PDUs from the same sender are parts of one message, which the assertions below
        // expect to be stored as the single body "Are you free tonight?".
        deliver(pdu("+15550002", "Are you free "), pdu("+15550002", "tonight?"));

        // Thread 2 already held a received OTP message, so the new one follows it in the phone's
        // store.
        assertEquals(Arrays.asList("Your OTP is 482913", "Are you free tonight?"), store("body", "thread_id = 2 AND type = 1"));
        assertEquals(Arrays.asList("Are you free tonight?"), column("SELECT TEXT FROM CONV_LATEST WHERE THREAD_ID = 2"));
        assertEquals(Arrays.asList("Inbox"), column("SELECT f.NAME FROM MESSAGE_FOLDER m JOIN FOLDER f ON f._id = m.FOLDER_ID WHERE m.TEXT = 'Are you free tonight?'"));
        // The toast names Bob Jones although the contact list was just cleared, so the receiver
        // has to resolve the name itself.
        assertEquals("SMS From: Bob Jones\nAre you free tonight?\n", ShadowToast.getTextOfLatestToast());
        assertEquals("Are you free tonight?", text(row(list(main), 0), R.id.lblMsg));

        // The notification is looked up by id 1001.
        Notification note = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1001);
        assertEquals("Bob Jones", note.extras.getString(Notification.EXTRA_TITLE));
        // The PendingIntent's saved intent is launched as a fresh main activity, which must open
        // straight into the sender's thread holding both messages.
        Intent open = shadowOf(note.contentIntent).getSavedIntent();
        SMSOrgMainActivity thread = Robolectric.buildActivity(SMSOrgMainActivity.class, open).setup().get();
        Phone.settle();
        assertEquals("Bob Jones", thread.getTitle().toString());
        assertEquals(2, list(thread).getAdapter().getCount());
    }

    @Test
    public void theRulesRunOnAReceivedSms() {
        start();
        // A message containing "OTP" matches the seeded OTP rule, so it is filed under OTPs, and
        // the run adds a second row to the execution log after the first-run one.
        deliver(pdu("+15550003", "Your OTP is 5555"));
        assertEquals(Arrays.asList("OTPs"), column("SELECT f.NAME FROM MESSAGE_FOLDER m JOIN FOLDER f ON f._id = m.FOLDER_ID WHERE m.TEXT = 'Your OTP is 5555'"));
        assertEquals(2, column("SELECT _id FROM EXECUTION_LOG").size());
    }

    /** The phone hands the default SMS app an SMS_DELIVER broadcast. */
    private void deliver(byte[]... pdus) {
        // The explicit component sends the broadcast to SmsReceiver alone; the "pdus" and "format"
        // extras have the shape the platform gives a real SMS_DELIVER broadcast.
        phone.app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION)
                .setComponent(new ComponentName(phone.app, SmsReceiver.class))
                .putExtra("pdus", (Object[]) pdus).putExtra("format", "3gpp"));
        // Settling lets the receiver's background storing and notifying finish before the caller
        // asserts.
        Phone.settle();
    }

    /** A GSM SMS-DELIVER PDU with UCS-2 text, as a network sends it. */
    private static byte[] pdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);
        out.write(0x04);
        // Dropping the first character takes off the '+', so from must be written in that form.
        String digits = from.substring(1);
        // This length is the number of digits, not of bytes.
        out.write(digits.length());
        out.write(0x91);
        // Digits are written two per byte with each pair swapped, and an F pads an odd count; for
        // "15550002" the pairs 15, 55, 00, 02 become 0x51, 0x55, 0x00, 0x20, and "123" is padded
        // to "123F", giving 0x21, 0xF3.
        String padded = digits.length() % 2 == 1 ? digits + "F" : digits;
        for (int i = 0; i < padded.length(); i += 2) {
            out.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        }
        out.write(0x00);
        out.write(0x08);
        out.writeBytes(new byte[]{0x62, 0x21, 0x71, 0x41, 0x21, 0x00, 0x00});
        // The text is written as big-endian UTF-16, two bytes per character, so "tonight?" gives
        // 16 bytes.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // The length takes a single byte, so the encoded text must stay within 255 bytes.
        out.write(body.length);
        out.writeBytes(body);
        return out.toByteArray();
    }
}
