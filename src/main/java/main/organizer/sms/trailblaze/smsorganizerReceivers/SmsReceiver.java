/*
 * Handles incoming SMS broadcasts on KitKat and later and does nothing on earlier versions. The
 * broadcast's PDUs are grouped by sender, with each sender's parts joined into one body. For each
 * sender it resolves a contact name from the shared contacts list, loading the list first with a
 * timed wait if it is empty. It then builds a message stamped with the current time, and the
 * observer singleton stores it and notifies listeners. After that all rules run with observer
 * refreshes, and a toast and a notification are shown. The latest broadcast's context is kept in a
 * field for the rule run.
 */
package main.organizer.sms.trailblaze.smsorganizerReceivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import main.organizer.sms.trailblaze.smsorganizer.R;
import main.organizer.sms.trailblaze.smsorganizer.SMSOrgMainActivity;
import main.organizer.sms.trailblaze.smsorganizerExecuteActions.ExecuteRules;
import main.organizer.sms.trailblaze.smsorganizerUtil.Contact;
import main.organizer.sms.trailblaze.smsorganizerUtil.ContactsList;
import main.organizer.sms.trailblaze.smsorganizerUtil.ContactsLoader;
import main.organizer.sms.trailblaze.smsorganizerUtil.SMessage;

public class SmsReceiver extends BroadcastReceiver {

    /**
     * Set at the start of each onReceive and read by executRules.
     */
    Context ctx;

    /**
     * Holds the raw sender of the most recently handled message and is overwritten for each
     * sender.
     */
    public String phoneNumber = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        ctx = context;

        // IncomingSmsReceiver covers the versions below KitKat.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            Map<String, String> msg = retrieveMessages(intent);
            for (String sender : msg.keySet()) {
                String smsMessageStr = "";

                String smsBody = msg.get(sender);
                String address = sender;
                phoneNumber = sender;

                ContactsList contactsList = ContactsList.getContactList();
                ArrayList<Contact> contactsArrayList = contactsList.getContactArrayList();
                ContactsLoader contactsLoader = null;

                // The loader starts only when the shared list is empty; otherwise contactsLoader
                // stays null and the wait below is skipped.
                if (contactsArrayList.size() < 1) {
                    try {
                        contactsLoader = new ContactsLoader(ctx, contactsList);
                        contactsLoader.execute("");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Wait up to about 5 seconds for the loader's background work, then hand its
                // contacts to the shared list on this thread. If the loader is still running after
                // that, lookup proceeds anyway.
                if (contactsLoader != null) {
                    try {
                        // Blocks the receiver's thread. A timeout or failure throws here, which
                        // also skips the onPostExecute call, so the lookup sees only what the
                        // shared list already holds.
                        contactsLoader.get(5, TimeUnit.SECONDS);
                        contactsLoader.onPostExecute(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // There is no break, so if several contacts match, the last match's name replaces
                // the number.
                for (Contact c : contactsArrayList) {
                    if (PhoneNumberUtils.compare(ctx, address, c.getPhone())) {
                        address = c.getName();
                    }
                }

                // Two sender values are kept: phoneNumber is the raw number, and address is the
                // contact name when one matched, otherwise the number.
                SMessage s = new SMessage(smsBody, phoneNumber, address, null, System.currentTimeMillis(), 1);
                // The message is stored and sent to observers before the rules run, so the rule
                // scan below can include it.
                SmsOrgObservers.getSmsOrgObserverInst().doMessageReceivedActions(s, ctx);
                // Uses execute, which also refreshes observers after each rule thread starts.
                executRules();

                smsMessageStr += "SMS From: " + address + "\n";
                smsMessageStr += smsBody + "\n";

                Toast.makeText(context, smsMessageStr, Toast.LENGTH_SHORT).show();
                showNotification(context, s);
            }
        }
    }

    /**
     * The fixed id 1001 makes each new notification replace the previous one. Request code 0 with
     * FLAG_UPDATE_CURRENT makes the one pending intent carry the latest sender's extras. Tapping
     * the notification opens the main activity with phoneNumber and contactName.
     */
    private void showNotification(Context ctx, SMessage sms) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx)
                .setSmallIcon(R.drawable.ic_new_sms_notification)
                .setContentTitle(sms.getSenderContactname())
                .setContentText(sms.getContent())
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND);

// Creates an explicit intent for an Activity in your app
        Intent notificationIntent = new Intent(ctx, SMSOrgMainActivity.class);

        Bundle bundle = new Bundle();

        bundle.putString("phoneNumber", sms.getSenderPhoneNo());
        bundle.putString("contactName", sms.getSenderContactname());

        notificationIntent.putExtras(bundle);

        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,   notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(1001, builder.build());

    }


    /**
     * Relies on the ctx field, so it must only be called after onReceive has set it.
     */
    private void executRules() {
        ExecuteRules er = new ExecuteRules();
        er.execute(ctx);
    }

    /**
     * Returns null when the intent has no extras or no pdus entry. Parts from the same sender are
     * appended in PDU order. Example: PDUs from A, B and A with bodies "Hel", "Hi" and "lo" give A
     * mapped to "Hello" and B mapped to "Hi". Because the map is a HashMap, senders come back in
     * no fixed order.
     */
    private static Map<String, String> retrieveMessages(Intent intent) {
        Map<String, String> msg = null;
        SmsMessage[] msgs;
        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.containsKey("pdus")) {
            Object[] pdus = (Object[]) bundle.get("pdus");
            if (pdus != null) {
                int nbrOfpdus = pdus.length;
                msg = new HashMap<String, String>(nbrOfpdus);
                msgs = new SmsMessage[nbrOfpdus];
                for (int i = 0; i < nbrOfpdus; i++) {
                    msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    String originatinAddress = msgs[i].getOriginatingAddress();
                    // Check if index with number exists
                    if (!msg.containsKey(originatinAddress)) {
                        // Index with number doesn't exist
                        // Save string into associative array with sender number
                        // as
                        // index
                        msg.put(msgs[i].getOriginatingAddress(),
                                msgs[i].getMessageBody());
                    } else {
                        // Number has been there, msg.get(originatinAddress)
                        // already contains the previous parts of the SMS,
                        // so just add the part of the current PDU
                        String previousparts = msg.get(originatinAddress);
                        String msgString = previousparts
                                + msgs[i].getMessageBody();
                        msg.put(originatinAddress, msgString);
                    }
                }
            }
        }
        return msg;
    }
}
