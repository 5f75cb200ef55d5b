/*
 * Shows one SMS thread as a list and offers per-message actions, plus a reply dialog behind the
 * parent activity's floating button. Arguments supply the thread id, a display name and a flag
 * that opens the reply dialog at once. onCreateView wires the button and registers with the shared
 * observer, onActivityCreated fills the list, and each observer notification reloads it. Every
 * reload also marks the thread read on a background thread, in both the system SMS provider and
 * the app database. The reply and forward dialogs share messageContent and phoneNoEditText with
 * onActivityResult, which writes picked contacts into whichever field the request code targets.
 */
package main.organizer.sms.trailblaze.smsorganizer;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;

import main.organizer.sms.trailblaze.smsorganizerDb.SMSOrgDBUtil;
import main.organizer.sms.trailblaze.smsorganizerReceivers.SmsOrgObservers;
import main.organizer.sms.trailblaze.smsorganizerUtil.Contact;
import main.organizer.sms.trailblaze.smsorganizerUtil.ContactsList;
import main.organizer.sms.trailblaze.smsorganizerUtil.ConversationCustomAdapter;
import main.organizer.sms.trailblaze.smsorganizerUtil.SMSOrgUtil;
import main.organizer.sms.trailblaze.smsorganizerUtil.SMessage;

public class ConversationFragment extends Fragment implements Observer {
    /**
     * Sends every outgoing message from this screen: replies, forwards, and each recipient
     * resolved by the forward dialog.
     */
    SMSOrgUtil smsOrgUtil = new SMSOrgUtil();

    /**
     * Shared contact list. It feeds the forward dialog's suggestions and the name-to-number lookup
     * when a forward is sent.
     */
    private ContactsList contactsList = ContactsList.getContactList();
    private ArrayAdapter<Contact> contactSuggestionadapter;
    /**
     * Entries are only ever added here, from suggestion clicks and picker results, and nothing in
     * this class clears them, so choices from earlier forward dialogs remain.
     */
    ArrayList<Contact> selectedContactsList = new ArrayList<Contact>();//for contacts selected when forwarding a message

    String contactName;
    ListView lvMsg;
    /**
     * Points at the body field of whichever dialog was built last, reply or forward; picker
     * results with code 170 are appended to it.
     */
    EditText messageContent;
    /**
     * Set only when a forward dialog is built, so it is null until then; onActivityResult checks
     * for that before writing recipients.
     */
    MultiAutoCompleteTextView phoneNoEditText;
    Context ctx;
    FloatingActionButton floatActionButton;
    /**
     * Identifies the thread whose messages are listed, replied to and marked read; it comes from
     * the arguments.
     */
    String threadId;
    SMSOrgMainActivity parentActivity;
    /**
     * Read from the arguments; when true, onCreateView clicks the floating button so the reply
     * dialog opens immediately.
     */
    Boolean createMessage;

    /**
     * Request code 170 sends picked contacts into the message body as name and number text.
     */
    int CONTACT_PICK_FOR_INSERT_CONTACT = 170;

    /**
     * Request code 169 adds picked contacts as recipients in the forward dialog.
     */
    int CONTACT_PICK_REQUEST = 169;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing keys fall back to empty strings and false, so contactName is null only when no
        // arguments were passed at all.
        Bundle bundle = this.getArguments();
        if (bundle != null) {

            threadId = bundle.getString("threadId", "");
            contactName = bundle.getString("contactName", "");
            createMessage = bundle.getBoolean("createMessage", false);

        }
        parentActivity = ((SMSOrgMainActivity) getActivity());
        floatActionButton = parentActivity.getFab();

        if (contactName != null) {
            parentActivity.setTitle(contactName);
        } else {
            parentActivity.setTitle(R.string.app_name);
        }

        // The application context is used for inflating, provider queries and starting activities,
        // which is why the call intents add FLAG_ACTIVITY_NEW_TASK.
        ctx = getActivity().getApplicationContext();
        View view = inflater.inflate(R.layout.conversation_view_layout, container, false);
        lvMsg = (ListView) view.findViewById(R.id.lvMsg);

        // The button belongs to the parent activity, so this fragment sets its icon, visibility
        // and click handler itself each time its view is created.
        floatActionButton.setImageResource(android.R.drawable.ic_input_add);
        floatActionButton.setVisibility(View.VISIBLE);

        // Each click builds a new reply dialog addressed to the number stored for this thread.
        floatActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LayoutInflater layoutInflaterAndroid = LayoutInflater.from(ctx);
                View mView = layoutInflaterAndroid.inflate(R.layout.conversation_view_reply_layout, null);
                AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(getActivity());
                alertDialogBuilderUserInput.setView(mView);

                SMSOrgDBUtil sMSOrgDBUtil = new SMSOrgDBUtil();

                // Looked up from the thread id each time the dialog opens; it is final so the call
                // and send listeners can capture it.
                final String phoneNo = sMSOrgDBUtil.getSenderNoFromThreadId(ctx, threadId);


                TextView recepient = (TextView) mView.findViewById(R.id.recipientContactName);
                recepient.setText(contactName);

                ImageView callButton = (ImageView) mView.findViewById(R.id.callButton);

                callButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //try to call
                        try {
                            // ACTION_CALL dials directly. Without the CALL_PHONE permission,
                            // startActivity throws SecurityException, which is turned into a toast
                            // here.
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:" + phoneNo));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ctx.startActivity(intent);
                        } catch (SecurityException e) {
                            Toast.makeText(ctx, "This action requires call a number permission from this app", Toast.LENGTH_LONG).show();
                        }
                    }
                });

                final ImageView insertOptions = (ImageView) mView.findViewById(R.id.replyInsertOptions);
                // One popup serves this dialog for its lifetime. Its menu is cleared before each
                // inflate so repeated clicks do not stack duplicate items.
                final PopupMenu popup = new PopupMenu(parentActivity, insertOptions);
                insertOptions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        popup.getMenu().clear();
                        popup.getMenuInflater().inflate(R.menu.msg_insert_options, popup.getMenu());
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                            @Override
                            public boolean onMenuItemClick(android.view.MenuItem item) {
                                // Any item in the insert menu opens the picker. The result comes
                                // back to onActivityResult with code 170 and is appended to
                                // messageContent.
                                Intent i = new Intent(getActivity(), ContactsPickerActivity.class);
                                startActivityForResult(i, CONTACT_PICK_FOR_INSERT_CONTACT);
                                return true;
                            }
                        });
                        popup.show();

                    }
                });

                // Reassigning the shared field makes a later insert-contact result land in this
                // dialog's body.
                messageContent = (EditText) mView.findViewById(R.id.replyMsgContent);

                // With setCancelable(false), the dialog closes only through Send or Cancel. Send
                // passes the current body text, whatever it holds, to sendSMS for the thread's
                // number.
                alertDialogBuilderUserInput.setCancelable(false)
                        .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogBox, int id) {
                                smsOrgUtil.sendSMS(phoneNo, messageContent.getText().toString(), ctx);
                            }
                        })

                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogBox, int id) {
                                        dialogBox.cancel();
                                    }
                                }
                        );

                AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
                alertDialogAndroid.show();
            }
        });
        // Clicking here relies on the listener set just above; this is how a compose request from
        // outside reaches the reply dialog.
        if (createMessage) {
            floatActionButton.callOnClick();
        }

        // Registration lets update reload the list on each notification; onDestroy removes it
        // again.
        SmsOrgObservers.getSmsOrgObserverInst().addObserver(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list is filled here, after onCreateView, because populateConversation needs lvMsg
        // and ctx, which are set there.
        populateConversation(threadId);

    }

    /**
     * Rebuilds the adapter from the database on every call, reattaches the long-press menu,
     * scrolls to the last row and starts a thread that marks the conversation read. It runs on
     * creation, after each delete and on each observer notification.
     */
    public void populateConversation(final String threadId) {
        SMSOrgDBUtil sMSOrgDBUtil = new SMSOrgDBUtil();
        ArrayList<SMessage> smsList = sMSOrgDBUtil.getConvMsgs(threadId, ctx);
        ConversationCustomAdapter convAdapter = new ConversationCustomAdapter(smsList, ConversationFragment.this);

        lvMsg.setAdapter(convAdapter);
        lvMsg.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> arg0, View view, int pos, long arg3) {
                // The message under the long-pressed row; the final local lets every menu action
                // below use it.
                final SMessage sms = (SMessage) lvMsg.getItemAtPosition(pos);
                final SMSOrgDBUtil sMSOrgDBUtil = new SMSOrgDBUtil();
                final PopupMenu popup = new PopupMenu(parentActivity, view);

                popup.getMenuInflater().inflate(R.menu.sms_long_press, popup.getMenu());
                Menu popupMenu = popup.getMenu();
                // The option is hidden once the sender number is already a contact.
                if (sMSOrgDBUtil.numberExistsInContacts(ctx, sms.getSenderPhoneNo())) {
                    popupMenu.findItem(R.id.addToContact).setVisible(false);
                } else {
                    popupMenu.findItem(R.id.addToContact).setVisible(true);
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(android.view.MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.call:
                                // The call is placed only when CALL_PHONE is already granted;
                                // otherwise the item does nothing and the menu just closes.
                                int permissionCheck = ContextCompat.checkSelfPermission(ctx,
                                        Manifest.permission.CALL_PHONE);
                                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {

                                    Intent intent = new Intent(Intent.ACTION_CALL);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setData(Uri.parse("tel:" + sms.getSenderPhoneNo()));
                                    ctx.startActivity(intent);

                                }
                                break;


                            case R.id.addToContact:

                                // Opens the system contact editor with the sender number
                                // prefilled. Request code 100 goes to the parent activity, not to
                                // this fragment's onActivityResult.
                                Intent intent = new Intent(Intent.ACTION_INSERT);
                                intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                                intent.putExtra(ContactsContract.Intents.Insert.PHONE, sms.getSenderPhoneNo());
                                final int PICK_CONTACT = 100;
                                parentActivity.startActivityForResult(intent, PICK_CONTACT);
                                break;

                            case R.id.forwardMsg:

                                LayoutInflater layoutInflaterAndroid = LayoutInflater.from(ctx);
                                View msgForwardView = layoutInflaterAndroid.inflate(R.layout.compose_sms_layout, null);
                                AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(getActivity());
                                alertDialogBuilderUserInput.setView(msgForwardView);

                                // The forward dialog replaces phoneNoEditText, so picker results
                                // with code 169 are written into this dialog's recipient field.
                                phoneNoEditText = (MultiAutoCompleteTextView) msgForwardView.findViewById(R.id.recipientNumber);
                                // CommaTokenizer ends each chosen suggestion with ", ", which is
                                // exactly the separator the Send handler splits on.
                                phoneNoEditText.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
                                contactSuggestionadapter = new ArrayAdapter<Contact>(ctx,
                                        android.R.layout.simple_dropdown_item_1line, contactsList.getContactArrayList());

                                // With a threshold of 1, suggestions appear after a single typed
                                // character.
                                phoneNoEditText.setThreshold(1);
                                phoneNoEditText.setAdapter(contactSuggestionadapter);

                                phoneNoEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // Recording the chosen Contact lets Send use its stored
                                        // number directly, even when other contacts share the same
                                        // name.
                                        Contact c = (Contact) parent.getItemAtPosition(position);
                                        selectedContactsList.add(c);

                                    }
                                });


                                final ImageView insertOptions = (ImageView) msgForwardView.findViewById(R.id.insertOptions);
                                final PopupMenu popup = new PopupMenu(getActivity(), insertOptions);
                                insertOptions.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        popup.getMenu().clear();
                                        popup.getMenuInflater().inflate(R.menu.msg_insert_options, popup.getMenu());
                                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                                            @Override
                                            public boolean onMenuItemClick(android.view.MenuItem item) {
                                                Intent i = new Intent(getActivity(), ContactsPickerActivity.class);
                                                startActivityForResult(i, CONTACT_PICK_FOR_INSERT_CONTACT);
                                                return true;
                                            }
                                        });
                                        popup.show();

                                    }
                                });


                                messageContent = (EditText) msgForwardView.findViewById(R.id.msgContent);

                                //If forwarding
                                messageContent.setText(sms.getContent());

                                // This button opens the picker with code 169; the picked names are
                                // placed in front of the recipient text.
                                ImageButton showContactsBtn = (ImageButton) msgForwardView.findViewById(R.id.showContactOptions);
                                showContactsBtn.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Intent i = new Intent(getActivity(), ContactsPickerActivity.class);
                                        startActivityForResult(i, CONTACT_PICK_REQUEST);

                                    }
                                });


                                alertDialogBuilderUserInput.setCancelable(false)
                                        .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialogBox, int id) {
                                                // Recipients are resolved in three passes. For
                                                // example, with the text "Ann, Bob, 555" and Ann
                                                // chosen from the suggestions, pass one sends to
                                                // Ann's stored number, pass two finds Bob by exact
                                                // name in the full list, and pass three sends to
                                                // "555" as typed. split drops trailing empty tokens,
                                                // so a final ", " adds no recipient.
                                                String[] str = phoneNoEditText.getText().toString().split(", ");
                                                HashSet<String> namesSet = new HashSet<String>();
                                                //Make sure that we don't send a message more than once to a contact when a contact have same name
                                                for (int i = 0; i < str.length; i++) {
                                                    namesSet.add(str[i]);
                                                }

                                                // An empty field splits into a single empty token,
                                                // so the set holds only "" and this branch shows the
                                                // toast instead of sending.
                                                if (namesSet.size() < 0 || (namesSet.size() == 1 && namesSet.contains(""))) {
                                                    Toast.makeText(ctx, "Empty Adress List, message Not sent",
                                                            Toast.LENGTH_LONG).show();
                                                } else {
                                                    //send to selected contacts from suggestions list
                                                    for (Contact contact : selectedContactsList) {
                                                        // A name is removed after its first matching
                                                        // selected contact, so a later selected contact with
                                                        // the same name is skipped.
                                                        if (namesSet.contains(contact.getName())) {
                                                            smsOrgUtil.sendSMS(contact.getPhone(), messageContent.getText().toString(), ctx);
                                                            namesSet.remove(contact.getName());
                                                        }
                                                    }
                                                    //send to the contacts that we have obtain information from
                                                    if (namesSet.size() > 0) {
                                                        // Iterating over a copy lets names be removed during
                                                        // the loop. The inner loop continues after a match,
                                                        // so every stored contact with exactly that name is
                                                        // messaged.
                                                        for (String cntctName : new ArrayList<String>(namesSet)) {
                                                            for (Contact cntct : contactsList.getContactArrayList()) {
                                                                if (cntct.getName().equals(cntctName)) {
                                                                    smsOrgUtil.sendSMS(cntct.getPhone(), messageContent.getText().toString(), ctx);
                                                                    namesSet.remove(cntct.getName());
                                                                }
                                                            }
                                                        }
                                                    }
                                                    //send as is, that is, send to names
                                                    if (namesSet.size() > 0) {
                                                        // Whatever names remain matched no contact and are
                                                        // passed to sendSMS unchanged, as if they were
                                                        // numbers.
                                                        for (String cntctName : new ArrayList<String>(namesSet)) {
                                                            smsOrgUtil.sendSMS(cntctName, messageContent.getText().toString(), ctx);
                                                            namesSet.remove(cntctName);

                                                        }
                                                    }
                                                }

                                            }
                                        })

                                        .setNegativeButton("Cancel",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialogBox, int id) {
                                                        dialogBox.cancel();
                                                    }
                                                }
                                        );

                                AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
                                alertDialogAndroid.show();
                                break;

                            case R.id.deleteMsg:

                                // Permanent calls deleteMessagePermanently and From App Only calls
                                // deleteMessageFromApp; both reload the list afterwards so the
                                // removed row disappears.
                                AlertDialog.Builder alertDialogBuilderDel = new AlertDialog.Builder(getActivity());
                                alertDialogBuilderDel.setTitle("Confirm Delete Type");
                                alertDialogBuilderDel.setPositiveButton("Permanent", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogBox, int id) {
                                        //deleteMessage
                                        sMSOrgDBUtil.deleteMessagePermanently(ctx, sms.getMsgId());
                                        populateConversation(threadId);
                                    }
                                })

                                        .setNegativeButton("From App Only", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialogBox, int id) {
                                                sMSOrgDBUtil.deleteMessageFromApp(ctx, sms.getMsgId());
                                                populateConversation(threadId);
                                            }
                                        });
                                AlertDialog alertDialogAndroidDel = alertDialogBuilderDel.create();
                                alertDialogAndroidDel.show();
                                break;

                            // Puts the full message body into the text view of a separate dialog.
                            case R.id.selectTxt:
                                LayoutInflater layoutInflaterAndroid1 = LayoutInflater.from(ctx);
                                View mView = layoutInflaterAndroid1.inflate(R.layout.copy_text_dialog, null);
                                AlertDialog.Builder alertDialogBuilderCopy = new AlertDialog.Builder(getActivity());
                                alertDialogBuilderCopy.setView(mView);

                                TextView copyTextView = (TextView) mView.findViewById(R.id.copyTextView);
                                copyTextView.setText(sms.getContent());
                                AlertDialog alertDialogAndroidCopy = alertDialogBuilderCopy.create();
                                alertDialogAndroidCopy.show();
                                break;

                            case R.id.sendMsgToFolder:
                                PopupMenu folderMenu = new PopupMenu(parentActivity, view);
                                //Get the list of folders and their folder IDs from the database, and populate the menu accordingly
                                Cursor c = sMSOrgDBUtil.getFolderList(ctx);
                                if (c.getCount() > 0) {
                                    while (c.moveToNext()) {
                                        folderMenu.getMenu().add(c.getString(1));
                                    }
                                }
                                // The titles are copied into the menu before the cursor is closed.
                                // The click listener is attached after show, which is fine because
                                // it runs only when an item is tapped.
                                c.close();
                                folderMenu.show();

                                folderMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(android.view.MenuItem item) {
                                        sMSOrgDBUtil.insertMessageIntoFolder(sms, item.getTitle().toString(), "-100", ctx);
                                        return true;
                                    }
                                });

                                break;
                        }
                        return true;
                    }
                });
                popup.show();
                return true;
            }
        });
        // Scrolls to the final row of the adapter.
        lvMsg.setSelection(convAdapter.getCount() - 1);

        // The provider and database updates run off the UI thread; any exception is only printed.
        // Each reload starts a new thread.
        Thread background = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    markThisThreadAsRead(threadId);
                } catch (Exception e) {
                    System.out.println(e);
                }

            }

        });
        background.start();
        //end of thread update

    }

    /**
     * Sets read on the thread's inbox rows through the SMS content provider, then records the same
     * change in the app database through markMessageRead.
     */
    public void markThisThreadAsRead(String threadId) {
        //retrieve this thread
        //Use content provider to mark as read
        ContentValues values = new ContentValues();
        values.put("read", true);
        ctx.getContentResolver().update(Uri.parse("content://sms/inbox"), values, "thread_id=" + threadId, null);

        //update database
        SMSOrgDBUtil smsOrgDBUtil = new SMSOrgDBUtil();
        smsOrgDBUtil.markMessageRead(ctx, threadId);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void update(Observable o, Object arg) {
        populateConversation(threadId);
    }


    @Override
    public void onDestroy() {
        // Unregistering stops the shared observer from holding, or reloading, a destroyed
        // fragment.
        SmsOrgObservers.getSmsOrgObserverInst().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Picked names are placed before the existing text, each followed by ", ", and the
        // contacts join selectedContactsList so Send uses their stored numbers. For example,
        // existing text "555" plus picked Ann and Bob becomes "Ann, Bob, 555".
        if (requestCode == CONTACT_PICK_REQUEST && resultCode == SMSOrgMainActivity.RESULT_OK) {
            if (phoneNoEditText != null) {
                ArrayList<Contact> selectedContacts = data.getParcelableArrayListExtra("SelectedContacts");
                StringBuffer contactList = new StringBuffer();
                for (int i = 0; i < selectedContacts.size(); i++) {
                    contactList.append(selectedContacts.get(i).getName());
                    contactList.append(", ");
                    selectedContactsList.add(selectedContacts.get(i));
                }
                contactList.append(phoneNoEditText.getText().toString());
                phoneNoEditText.setText(contactList);

            }
            // Returning here keeps this result from also being checked against the insert-contact
            // request code.
            return;
        }

        // Each picked contact is appended to the body as "Name : number, ". For example, Ann with
        // 555 adds "Ann : 555, ". This only happens once a reply or forward dialog has set
        // messageContent.
        if (requestCode == CONTACT_PICK_FOR_INSERT_CONTACT && resultCode == SMSOrgMainActivity.RESULT_OK) {
            if (messageContent != null) {
                ArrayList<Contact> selectedContacts = data.getParcelableArrayListExtra("SelectedContacts");
                StringBuffer contactList = new StringBuffer();
                for (int i = 0; i < selectedContacts.size(); i++) {
                    contactList.append(selectedContacts.get(i).getName());
                    contactList.append(" : ");
                    contactList.append(selectedContacts.get(i).getPhone());
                    contactList.append(", ");
                }
                messageContent.setText(messageContent.getText().toString() + contactList);

            }
            return;
        }
    }
}
