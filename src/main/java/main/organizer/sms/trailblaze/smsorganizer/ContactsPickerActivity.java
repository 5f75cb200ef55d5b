/*
 * Builds the list with an empty adapter and hands that same adapter to a ContactsLoader, which
 * fills it once it is started here. Every edit of the filter box re-filters the adapter. Done
 * returns whatever the adapter's selectedContactsList holds at that moment. Nothing is read back
 * from the loader directly; the adapter is the only state the list, the filter and Done share.
 */
package main.organizer.sms.trailblaze.smsorganizer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import main.organizer.sms.trailblaze.smsorganizerUtil.Contact;
import main.organizer.sms.trailblaze.smsorganizerUtil.ContactsListCustomAdapter;
import main.organizer.sms.trailblaze.smsorganizerUtil.ContactsLoader;

/**
 * Lists the phone's contacts that have a number, filtered by name, and returns the ticked ones
 * as the ParcelableArrayList extra "SelectedContacts".
 */
public class ContactsPickerActivity extends Activity {

    ListView contactsChooser;
    EditText txtFilter;
    ContactsListCustomAdapter contactsListAdapter;
    ContactsLoader contactsLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_picker);

        contactsChooser = (ListView) findViewById(R.id.lstContacts);
        txtFilter = (EditText) findViewById(R.id.txtFilter);
        // Both lists start empty, so until the loader adds rows the list and any filter show
        // nothing. The loader, the filter watcher and Done all use this one adapter instance.
        contactsListAdapter = new ContactsListCustomAdapter(this, new ArrayList<Contact>(), new ArrayList<Contact>());
        contactsChooser.setAdapter(contactsListAdapter);

        contactsLoader = new ContactsLoader(this, contactsListAdapter);
        // txtProgress is set before execute, so the loader has its progress view from the start of
        // the load.
        contactsLoader.txtProgress = (TextView) findViewById(R.id.txtLoadInfo);
        contactsLoader.execute("");

        txtFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The whole current text is passed after each edit, so clearing the box calls
                // filter with an empty string.
                contactsListAdapter.filter(s.toString());
            }
        });

        Button btnDone = (Button) findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                // The adapter's own list is put into the result as it stands at the tap, not a
                // list built here.
                result.putParcelableArrayListExtra("SelectedContacts", contactsListAdapter.selectedContactsList);
                // setResult must come before finish for the caller to get RESULT_OK and the extra;
                // leaving by Back skips this, and Android then reports RESULT_CANCELED.
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
