/*
 * Reads contacts that have phone numbers from the Android contacts provider on a background thread
 * and hands them in batches to the ContactsListCustomAdapter or the ContactsList passed to the
 * constructor. doInBackground walks contacts sorted by display name, keeps one phone number per
 * contact, adds a Contact to tempContactHolder and calls publishProgress after each one. On the UI
 * thread, onProgressUpdate flushes the holder once it holds ten or more, and onPostExecute flushes
 * whatever remains. The holder is shared by both threads, so each access locks on it. txtProgress
 * is optional; when a caller sets it, it shows a running count.
 */
package main.organizer.sms.trailblaze.smsorganizerUtil;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class ContactsLoader  extends AsyncTask<String, Void, Void>{

    private ArrayList<Contact> tempContactHolder;
    Context context;
    ContactsList contactList;
    int loadedContactsCount, totalContactsCount;
    public TextView txtProgress;
    ContactsListCustomAdapter contactsListCustomAdapter;
    /**
     * Keeps the name and number of the last contact added, across contacts, so an immediate repeat
     * of the same pair is skipped.
     */
    String oldName, oldPhnNo;

    /**
     * Only the adapter is set, so contactList stays null and batches go to the adapter.
     */
    public ContactsLoader(Context context, ContactsListCustomAdapter contactsListCustomAdapter){
        this.context = context;
        this.contactsListCustomAdapter = contactsListCustomAdapter;
        tempContactHolder = new ArrayList<>();
        loadedContactsCount = 0;
        totalContactsCount = 0;
        txtProgress = null;
    }

    /**
     * Only the list is set, so contactsListCustomAdapter stays null and batches are appended
     * straight to the list.
     */
    public ContactsLoader(Context context, ContactsList contactList){
        this.context = context;
        this.contactList = contactList;
        tempContactHolder = new ArrayList<>();
        loadedContactsCount = 0;
        totalContactsCount = 0;
        txtProgress = null;
    }

    @Override
    protected Void doInBackground(String... filters){
        ContentResolver cr = context.getContentResolver();

        String column[] = {ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.HAS_PHONE_NUMBER};


        String sort = ContactsContract.Contacts.DISPLAY_NAME;
        // The query returns contacts sorted by display name. Contacts with the same name are
        // therefore adjacent, which is what the check against the last added name and number
        // relies on.
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, column, null, null, sort);
        if (cursor.moveToFirst()) {
            do {

                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                String contactname = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                // HAS_PHONE_NUMBER arrives as a string and is parsed; contacts whose value is not
                // positive get no phone query and are left out.
                if ((Integer.parseInt(hasPhone) > 0)) {
                    // A second query fetches only this contact's phone rows, matched on
                    // CONTACT_ID.
                    Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{contactId}, null);
                    while (pCur.moveToNext()) {
                        // This is the phone row's own _ID rather than the contact's id, and it
                        // becomes the Contact's id.
                        String contactID = pCur.getString(
                                pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));

                        String pName = pCur.getString(pCur.getColumnIndex(ContactsContract.
                                CommonDataKinds.Phone.LABEL));
                        // getTypeLabel turns the numeric TYPE into display text and uses the LABEL
                        // column when the type is custom.
                        String pType = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(),
                                pCur.getInt(pCur.getColumnIndex(ContactsContract.
                                        CommonDataKinds.Phone.TYPE)), pName);

                        String contactNumber = pCur.getString(pCur.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.NUMBER));
                        // Skip a number already added for the same contact name
                        if (!(contactname.equals(oldName) && contactNumber.equals(oldPhnNo))) {
                            // An entry is skipped only when both name and number equal the last
                            // one added, even when it came from an earlier contact. Two adjacent
                            // contacts named "Ann" with the same number therefore yield one entry.
                            oldName = contactname;
                            oldPhnNo = contactNumber;
                            synchronized (tempContactHolder) {
                                tempContactHolder.add(new Contact(contactID,
                                        contactname, contactNumber, pType));
                            }
                            loadedContactsCount++;
                            publishProgress();
                            // The first number that is kept ends the loop, so each contact adds at
                            // most one entry. If that number repeats the previous pair, the next
                            // phone row is tried instead.
                            break;
                        }
                    }
                    pCur.close();

                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        return  null;
    }

    protected void onProgressUpdate(Void... v){
        synchronized (tempContactHolder) {
            // publishProgress is handled later on the UI thread, so the holder may hold more than
            // ten by then; all of them are delivered at once. Both targets copy the elements
            // through addAll, which lets the holder be cleared right after.
            if (tempContactHolder.size()>=10){
                if (contactsListCustomAdapter!=null)
                    contactsListCustomAdapter.addContacts(tempContactHolder);
                else if (contactList!=null)
                    contactList.getContactArrayList().addAll(tempContactHolder);
                tempContactHolder.clear();
                if(txtProgress!= null){
                    txtProgress.setVisibility(View.VISIBLE);
                    // The count is every contact added so far, including any still waiting in the
                    // holder.
                    txtProgress.setText("Loading...("+loadedContactsCount+")");
                }
            }
        }

    }
    /**
     * Delivers whatever is left, which may be fewer than ten or none, then hides the progress
     * text. A caller on the UI thread that waited for the loader with get() calls it to take the
     * contacts at once.
     */
    public void onPostExecute(Void v){
        // Same delivery as onProgressUpdate but with no minimum size, so the last partial batch is
        // not lost.
        synchronized (tempContactHolder) {
            if (contactsListCustomAdapter!=null)
                contactsListCustomAdapter.addContacts(tempContactHolder);
            else if (contactList!=null)
                contactList.getContactArrayList().addAll(tempContactHolder);
            tempContactHolder.clear();
        }
        if(txtProgress!= null){
            txtProgress.setText("");
            txtProgress.setVisibility(View.GONE);
        }
    }

}
