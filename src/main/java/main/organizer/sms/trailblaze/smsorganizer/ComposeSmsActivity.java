/*
 * Turns an external compose request into an in-app one and hands it to SMSOrgMainActivity. A
 * SENDTO intent supplies a stripped recipient number, which is matched against stored contacts to
 * find a display name; a plain-text SEND intent supplies only the message body. Before the name
 * lookup, the shared contact list is filled if it is empty, with a bounded wait. After either
 * handled action starts the main activity, this activity finishes.
 */
package main.organizer.sms.trailblaze.smsorganizer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import main.organizer.sms.trailblaze.smsorganizerUtil.Contact;
import main.organizer.sms.trailblaze.smsorganizerUtil.ContactsList;
import main.organizer.sms.trailblaze.smsorganizerUtil.ContactsLoader;

public class ComposeSmsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        if (intent != null) {
            if (Intent.ACTION_SENDTO.equals(intent.getAction())) {


                // The data is a URI such as "smsto:555-1234", possibly percent-encoded; a "+" stays
                // a plus. Dashes and the scheme are stripped, so "smsto:555-1234" becomes "5551234".
                String destionationNumber = intent.getDataString();
                destionationNumber = Uri.decode(destionationNumber);
                destionationNumber = destionationNumber.replace("-", "").replace("smsto:", "").replace("sms:", "");

                // The display name starts as the cleaned number and keeps that value when no
                // contact matches.
                String contactName = destionationNumber;

                ContactsLoader contactsLoader = null;

                ContactsList contactsList = ContactsList.getContactList();

                ArrayList<Contact> contactsArrayList = contactsList.getContactArrayList();
                // Contacts are loaded only when the shared list is still empty. If the loader
                // cannot be started, the error is printed, the list stays empty and the name falls
                // back to the number.
                if (contactsArrayList.size() < 1) {
                    try {
                        contactsLoader = new ContactsLoader(this, contactsList);
                        contactsLoader.execute("");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Waits at most 5 s for the loader's background work, and not at all when no loader
                // was started, then hands its contacts to the shared list on this thread.
                if (contactsLoader != null) {
                    try {
                        contactsLoader.get(5, TimeUnit.SECONDS);
                        // If get times out or throws, the catch skips onPostExecute, so the list
                        // can still be empty when the loop below runs.
                        contactsLoader.onPostExecute(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                // PhoneNumberUtils.compare matches numbers loosely rather than as exact strings.
                // After a match, contactName holds a name, so later iterations compare that name,
                // not the number, against each contact's phone.
                for (Contact c : contactsArrayList) {
                    if (PhoneNumberUtils.compare(this, contactName, c.getPhone())) {
                        contactName = c.getName();
                    }
                }

                Intent sendSMSIntent = new Intent(this, SMSOrgMainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("phoneNumber", destionationNumber);
                bundle.putString("contactName", contactName);
                // createMessage uses the same key that ConversationFragment reads from its
                // arguments to open its reply dialog at once.
                bundle.putBoolean("createMessage", true);
                sendSMSIntent.putExtras(bundle);
                startActivity(sendSMSIntent);
                finish();
            } else if (Intent.ACTION_SEND.equals(intent.getAction()) && "text/plain".equals(intent.getType())) {
                String message = intent.getStringExtra(Intent.EXTRA_TEXT);

                Intent sendSMSIntent = new Intent(this, SMSOrgMainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("messageText", message);
                sendSMSIntent.putExtras(bundle);
                startActivity(sendSMSIntent);
                finish();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        getPackageName();
    }
}
