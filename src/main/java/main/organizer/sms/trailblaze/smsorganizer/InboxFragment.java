/*
 * Lists the messages that SMSOrgUtil.getMessageList returns for "all", showing a contact name
 * wherever the address matches a contact. It also lets the user compose and send a text through
 * the shared floating action button. The list is backed by a cursor field that is closed in
 * onPause, reloaded in onResume when closed, and replaced on each reload, including each
 * SmsOrgObservers update. Tapping a row opens that thread's conversation through the activity and
 * marks the thread's inbox messages as read.
 */
package main.organizer.sms.trailblaze.smsorganizer;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.FloatingActionButton;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import main.organizer.sms.trailblaze.smsorganizerReceivers.SmsOrgObservers;
import main.organizer.sms.trailblaze.smsorganizerUtil.SMSOrgUtil;

public class InboxFragment extends Fragment implements Observer {

    Context ctx;
    /**
     * Cursor behind the list adapter. It is first assigned in onActivityCreated, which runs before
     * onResume reads it; populateMessageList closes the old one before taking a new one, and
     * onPause closes it.
     */
    Cursor c;
    FloatingActionButton floatActionButton;
    ListView lvMsg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SMSOrgMainActivity parentActivity = (SMSOrgMainActivity) getActivity();
        parentActivity.setTitle("Inbox");
        floatActionButton = parentActivity.getFab();

        ctx = getActivity().getApplicationContext();
        final View view = inflater.inflate(R.layout.inbox_view_layout, container, false);

        lvMsg = (ListView) view.findViewById(R.id.lvMsg);

        // Only the icon is set here. The shared button's visibility and click action are set in
        // onResume, so they are restored each time this screen comes back.
        floatActionButton.setImageResource(android.R.drawable.ic_input_add);
        // Added when the view is created and removed in onDestroy; while registered, each update
        // reloads the list.
        SmsOrgObservers.getSmsOrgObserverInst().addObserver(this);

        return view;
    }

    @Override
    public void onResume() {

        floatActionButton.setVisibility(View.VISIBLE);
        // onPause closed the list's cursor, so coming back loads the list again.
        if (c.isClosed()) {
            populateMessageList("all");
        }

        floatActionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                LayoutInflater li = LayoutInflater.from(ctx);
                View mView = li.inflate(R.layout.compose_sms_layout, null);
                AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(getActivity());
                alertDialogBuilderUserInput.setView(mView);
                final EditText Phone = (EditText) mView.findViewById(R.id.recipientNumber);
                final EditText Msg = (EditText) mView.findViewById(R.id.msgContent);

                // Send passes the typed number and text to SmsManager with no sent or delivery
                // intents, then writes a copy to the sent content provider with only address and
                // body set.
                alertDialogBuilderUserInput.setCancelable(false).setPositiveButton("Send", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogBox, int id) {

                        SmsManager smsManager = SmsManager.getDefault();
                        smsManager.sendTextMessage(Phone.getText().toString(), null, Msg.getText().toString(), null, null);
                        // Insert it into the database

                        ContentValues values = new ContentValues();
                        values.put("address", Phone.getText().toString());
                        values.put("body", Msg.getText().toString());
                        // This row is inserted right after sendTextMessage returns, whatever the
                        // outcome of the send.
                        ctx.getContentResolver().insert(Uri.parse("content://sms/sent"), values);

                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogBox, int id) {
                        dialogBox.cancel();
                    }
                });
                AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
                alertDialogAndroid.show();

            }
        });

        super.onResume();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The first load happens here, after onCreateView has set ctx and lvMsg.
        populateMessageList("all");
        super.onActivityCreated(savedInstanceState);
    }


    public void populateMessageList(String folderId) {

        SMSOrgUtil sMSOrgUtil = new SMSOrgUtil();
        // Closing the previous cursor before replacing it keeps only one list cursor open at a
        // time.
        if (c != null) {
            c.close();
        }
        c = sMSOrgUtil.getMessageList(folderId, ctx);

        // Columns and views are paired by position: CONTENT to lblMsg, ADDRESS to smsContactNo,
        // TIME to lblTime, THREAD_ID to threadId and MESSAGE_ID to msgId. Flags 0 means the
        // adapter registers no content observer, so new data appears only through a reload.
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(
                ctx, R.layout.folder_view_row,
                c, new String[]{
                "CONTENT",
                "ADDRESS",
                "TIME", "THREAD_ID", "MESSAGE_ID"},
                new int[]{R.id.lblMsg, R.id.smsContactNo, R.id.lblTime, R.id.threadId, R.id.msgId}, 0);
        // Returning true means the binder has set the view itself; returning false lets the
        // adapter bind the raw column text.
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {

            public boolean setViewValue(View aView, Cursor aCursor, int aColumnIndex) {
                // Column 5 is read as epoch milliseconds and shown in the device's default time
                // zone as month/day/year with a 24-hour time.
                if (aColumnIndex == 5) {
                    // if   Date aColumnIndex    == 5
                    Long longDate = aCursor.getLong(aColumnIndex);
                    TextView textView = (TextView) aView;
                    Date dateTime = new Date(longDate);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                    textView.setText(dateFormat.format(dateTime));
                    return true;
                }
                //if   Name aColumnIndex    == 2
                else if (aColumnIndex == 2) {
                    // The address in column 2 is looked up in the phone contacts, and the first
                    // matching display name is shown instead. With no match, the binder falls
                    // through to false and the raw address is shown.
                    String address = aCursor.getString(aColumnIndex);
                    Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address));
                    Cursor cs = ctx.getContentResolver().query(uri, new String[]{ContactsContract.Data.DISPLAY_NAME},
                            ContactsContract.PhoneLookup.NUMBER + "=?", new String[]{address}, null);
                    if (cs.getCount() > 0) {
                        cs.moveToFirst();
                        String contactName = cs.getString(cs.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                        cs.close();
                        TextView textView = (TextView) aView;
                        textView.setText(contactName);
                        return true;
                    }
                    cs.close();
                }
                return false;
            }
        });
        lvMsg.setAdapter(adapter);

        lvMsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                         @Override
                                         public void onItemClick(AdapterView<?> arg0, View view,
                                                                 int arg2, long arg3) {

                                             // Reads the thread id and the shown contact text back
                                             // from the row's views; the contact text is the
                                             // contact's name when one was found, otherwise the
                                             // address.
                                             TextView threadIdView = (TextView) view.findViewById(R.id.threadId);
                                             TextView contactNameView = (TextView) view.findViewById(R.id.smsContactNo);
                                             String threadId = threadIdView.getText().toString();
                                             String contactName = contactNameView.getText().toString();
                                             ((SMSOrgMainActivity) getActivity()).startConversatonFragment(threadId, contactName);
                                             //Marks this thread as read
                                             markThisThreadAsRead(threadId);

                                         }
                                     }

        );

    }

    public void markThisThreadAsRead(String threadId) {
        ContentValues values = new ContentValues();
        values.put("read", true);
        ctx.getContentResolver().update(Uri.parse("content://sms/inbox"), values, "thread_id=?", new String[]{threadId});

    }

    @Override
    public void update(Observable o, Object arg) {
        System.out.println("Robin InboxFragment update called");
        // Any notification rebuilds the list with a fresh cursor.
        populateMessageList("all");
    }


    @Override
    public void onPause() {
        // Closing the cursor here is what makes onResume reload the list on return.
        c.close();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stops observer updates from reaching this fragment after it is destroyed.
        SmsOrgObservers.getSmsOrgObserverInst().deleteObserver(this);
        super.onDestroy();
    }
}
