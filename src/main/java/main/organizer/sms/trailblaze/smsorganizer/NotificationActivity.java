/*
 * Hosts the notification entry screen: it opens a conversation fragment for the contact named in
 * the launching intent, and offers a navigation drawer for swapping in the folder or rule list
 * fragments. The action bar menu toggles the floating button and opens a compose dialog. In that
 * dialog, recipients come from typed text, autocomplete suggestions or a contacts picker activity
 * whose result comes back through onActivityResult. Sending resolves each recipient entry in three
 * passes: picked contacts, then the shared contact list, then the raw text as a number. Each
 * message is stored after sending. The activity registers itself with a shared observer singleton
 * while it lives, although its update callback does nothing.
 */
package main.organizer.sms.trailblaze.smsorganizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;

import main.organizer.sms.trailblaze.smsorganizerDb.SMSOrgDBUtil;
import main.organizer.sms.trailblaze.smsorganizerReceivers.SmsOrgObservers;
import main.organizer.sms.trailblaze.smsorganizerUtil.Contact;
import main.organizer.sms.trailblaze.smsorganizerUtil.ContactsList;
import main.organizer.sms.trailblaze.smsorganizerUtil.ContactsLoader;
import main.organizer.sms.trailblaze.smsorganizerUtil.SMSOrgUtil;
import main.organizer.sms.trailblaze.smsorganizerUtil.SMessage;

public class NotificationActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,Observer {

    FloatingActionButton fab;
    ListView lvMsg;
    Context ctx;
    SmsOrgObservers smsOrgObservers;
    String currFragTag;
    /**
     * Passed as the thread id argument when the conversation fragment is started; nothing in this
     * class assigns it, so that argument is null.
     */
    String threadId = null;
    FragmentManager fm = getFragmentManager();
    SMSOrgUtil smsOrgUtil;
    /**
     * The two request codes let onActivityResult tell apart a recipient pick (69) from a pick
     * whose details go into the message body (70).
     */
    int CONTACT_PICK_REQUEST = 69;
    int CONTACT_PICK_FOR_INSERT_CONTACT = 70;
    SMSOrgDBUtil smsOrgDBUtil = new SMSOrgDBUtil();
    ContactsLoader contactsLoader;
    /**
     * Rebuilt each time the compose dialog opens, from whatever the shared contact list holds at
     * that moment.
     */
    private ArrayAdapter<Contact> contactSuggestionadapter;
    MultiAutoCompleteTextView phoneNoEditText;
    EditText messageContent;
    private ContactsList contactsList = ContactsList.getContactList();
    /**
     * Contacts chosen through suggestions or the picker, which the Send handler checks first by
     * name. Entries are only ever added, so the list grows across compose dialogs for the life of
     * the activity.
     */
    ArrayList<Contact> selectedContactsList = new ArrayList<>();
    /**
     * Tracks whether the floating button is currently shown by the select-to-delete menu item;
     * each tap of that item flips it.
     */
    boolean deleteSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stays null when the activity is launched without extras, and is then passed to the
        // conversation fragment as null.
        String contactName=null;
        if(getIntent().getExtras()!=null)
        {
            Bundle extras = getIntent().getExtras();
            extras.getString("sender");
            contactName = extras.getString("contactName");
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_smsorg_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.app_name);
        ctx=this;

        // Registration on the singleton is undone in onDestroy; without that the shared observer
        // would keep calling a destroyed activity.
        smsOrgObservers = SmsOrgObservers.getSmsOrgObserverInst();
        smsOrgObservers.addObserver(this);
        smsOrgUtil = new SMSOrgUtil();
        // Starts loading contacts in the background with no filter, so the compose dialog can
        // offer suggestions from the shared list.
        loadContacts("");


         fab = (FloatingActionButton) findViewById(R.id.omnipresent_float_button);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        startConversatonFragment(threadId,contactName);
        lvMsg = (ListView) findViewById(R.id.lvMsg);



    }

    @Override
    protected void onResume() {
        super.onResume();
    }

  private Activity getActivity(){
        return this;
    }
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer consumes the back press on its own, and the fragment and activity state
        // stay untouched.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return;
        }
        setTitle(R.string.app_name);

        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        // Only fragments shown through the drawer are tagged with currFragTag; the conversation
        // fragment has no tag, so it is not found here.
        final Fragment fragment = fm.findFragmentByTag(currFragTag);
        if(fragment != null){
            fragmentTransaction.remove(fragment).commit();
        }

        // Default handling runs after the removal, so the back stack and the activity finish as
        // usual.
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.smsorg_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.


        int id = item.getItemId();

        if(id == R.id.action_select_to_del){
            // The first tap shows the button and sets the flag, and the next tap hides it and
            // clears the flag.
            if(!deleteSelect) {
                fab.setVisibility(View.VISIBLE);
                deleteSelect=true;
            }
            else {
                fab.setVisibility(View.INVISIBLE);
                deleteSelect=false;
        }

        }
        else if(id==R.id.action_compose_message){
            // The compose dialog is built fresh on each selection; phoneNoEditText and
            // messageContent are reassigned to the new dialog's views, which onActivityResult
            // later writes into.
            LayoutInflater li = LayoutInflater.from(ctx);
            View mView = li.inflate(R.layout.compose_sms_layout, null);

            AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(
                    getActivity());
            alertDialogBuilderUserInput
                    .setView(mView);
            phoneNoEditText = (MultiAutoCompleteTextView) mView.findViewById(R.id.recipientNumber);
            // The comma tokenizer separates entries with ", ", which is the same separator the
            // Send handler splits on.
            phoneNoEditText.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
            contactSuggestionadapter = new ArrayAdapter<Contact>(this, android.R.layout.simple_dropdown_item_1line, contactsList.getContactArrayList());
            phoneNoEditText.setThreshold(1);
            phoneNoEditText.setAdapter(contactSuggestionadapter);
            // A chosen suggestion is remembered as a Contact so the first send pass can resolve
            // its phone number by name.
            phoneNoEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Contact c = (Contact)parent.getItemAtPosition(position);
                    selectedContactsList.add(c);

                }
            });



            ImageView insertOptions = (ImageView) mView.findViewById(R.id.insertOptions);
            PopupMenu popup = new PopupMenu(this, insertOptions);
            insertOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup's menu is cleared before inflating again, otherwise every click
                    // would add a further copy of the items.
                    popup.getMenu().clear();
                    popup.getMenuInflater().inflate(R.menu.msg_insert_options, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        // Any item in the popup opens the picker with the insert-contact request
                        // code, so the result is appended to the message body, not the recipients.
                        public boolean onMenuItemClick(MenuItem item) {
                                Intent i = new Intent(getActivity(), ContactsPickerActivity.class);
                                startActivityForResult(i,CONTACT_PICK_FOR_INSERT_CONTACT);
                            return true;
                        }
                    });

                    popup.show();

                }
            });

            messageContent = (EditText) mView.findViewById(R.id.msgContent);

            ImageButton showContactsBtn = (ImageButton) mView.findViewById(R.id.showContactOptions);
            showContactsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(),ContactsPickerActivity.class);
                    // Opens the picker with the recipient request code; the names picked come back
                    // into the recipient field.
                    startActivityForResult(i,CONTACT_PICK_REQUEST);
                }
            });

            // set dialog message
            alertDialogBuilderUserInput
                    .setCancelable(false)
                    .setPositiveButton("Send",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogBox, int id) {
                                    SmsManager smsManager = SmsManager.getDefault();
                                    // The text is split on ", " and collected into a set, so a
                                    // name typed twice is sent to once. For example "Ann, Bob,
                                    // Ann" gives {Ann, Bob}, and "Ann, Bob, " gives {Ann, Bob}
                                    // because split drops trailing empty strings.
                                    String [] str = phoneNoEditText.getText().toString().split(", ");
                                    HashSet<String> namesSet = new HashSet<>();
                                    for (int i = 0; i <str.length ; i++) {
                                        namesSet.add(str[i]);
                                    }

                                    // An empty field splits to a single empty string, giving the
                                    // set {""}; that case shows the toast, and every other set
                                    // goes on to the send passes.
                                    if (namesSet.size()>=0 && (namesSet.size() != 1 || !namesSet.contains(""))){
                                        // First pass: each picked contact whose name is still in
                                        // the set gets the message at its stored phone, and the
                                        // outgoing message is recorded through the database
                                        // utility.
                                        for (Contact contact: selectedContactsList){
                                            if (namesSet.contains(contact.getName())){
                                                smsManager.sendMultipartTextMessage(contact.getPhone(), null, smsManager.divideMessage(messageContent.getText().toString()), null, null);
                                                SMessage sms = new SMessage(0L,contact.getPhone(),messageContent.getText().toString(),null,System.currentTimeMillis(),0L,2,1);
                                                smsOrgDBUtil.insertNewMessage(getActivity(),sms);
                                                // Removing the name stops the later passes from
                                                // sending to it again, and stops a duplicate picked
                                                // entry with the same name from matching.
                                                namesSet.remove(contact.getName());
                                            }
                                        }
                                        //Check for Contact List
                                        if (namesSet.size()>0){
                                                // The loop runs over a copy because names are
                                                // removed from namesSet inside it, which would break
                                                // iteration over the set itself.
                                                for (String cntctName: new ArrayList<>(namesSet)) {
                                                    // Second pass: every contact in the shared list
                                                    // whose name equals the entry is messaged, so two
                                                    // contacts sharing a name both receive it.
                                                    for (Contact cntct: contactsList.getContactArrayList()){
                                                        if (cntct.getName().equals(cntctName)){
                                                            smsManager.sendMultipartTextMessage(cntct.getPhone(), null, smsManager.divideMessage(messageContent.getText().toString()), null, null);
                                                            SMessage sms = new SMessage(0L,cntct.getPhone(),messageContent.getText().toString(),null,System.currentTimeMillis(),0L,2,1);
                                                            smsOrgDBUtil.insertNewMessage(getActivity(), sms);
                                                            namesSet.remove(cntct.getName());
                                                        }
                                                    }
                                                }
                                            }
                                        //Direct Number
                                        if (namesSet.size()>0){
                                            // Third pass: whatever is left was matched by no
                                            // contact name, so the entry text itself is used as
                                            // the destination number.
                                            for (String cntctName: new ArrayList<>(namesSet)) {
                                                smsManager.sendMultipartTextMessage(cntctName, null, smsManager.divideMessage(messageContent.getText().toString()), null, null);
                                                try {
                                                    // Only the database insert is guarded; an exception
                                                    // there is printed, and the name is still removed
                                                    // afterwards.
                                                    SMessage sms = new SMessage(0L, cntctName, messageContent.getText().toString(), null, System.currentTimeMillis(), 0L, 2, 1);
                                                    smsOrgDBUtil.insertNewMessage(getActivity(), sms);
                                                }
                                                catch (Exception e){e.printStackTrace();}
                                                namesSet.remove(cntctName);
                                            }
                                        }
                                    }
                                    else {
                                        Toast.makeText(ctx, "Empty Adress List, message Not sent", Toast.LENGTH_LONG).show();
                                    }

                                }
                            })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogBox, int id) {
                                    // Cancel only closes the dialog; names added to
                                    // selectedContactsList in this dialog stay there.
                                    dialogBox.cancel();
                                }
                            });

            // create alert dialog
            AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();

            // show it
            alertDialogAndroid.show();
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Clears the whole back stack before showing the chosen list, so drawer picks never stack
        // on top of each other.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        if (id == R.id.nav_folders) {
            currFragTag = "folderListViewFrag";
            Fragment fr = new FolderListViewFragment();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            // The tag is stored in currFragTag so onBackPressed can find and remove this fragment.
            fragmentTransaction.replace(R.id.content_smsorg_main, fr,currFragTag);
            fragmentTransaction.addToBackStack("folderTransaction");
            fragmentTransaction.commit();
        } else if (id == R.id.nav_rules) {
            currFragTag = "rulesListViewFrag";
            Fragment fr = new RulesListViewFragment();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.replace(R.id.content_smsorg_main, fr,currFragTag);
            fragmentTransaction.addToBackStack("inboxTransaction");
            fragmentTransaction.commit();


        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Packs the thread id, contact name and an origin marker into the fragment's arguments. It
     * then replaces the content area with a new ConversationFragment and adds the transaction to
     * the back stack.
     */
    public void startConversatonFragment(String threadId, String contactName){
        Bundle bundle = new Bundle();
        bundle.putString("threadId",threadId);
        bundle.putString("contactName",contactName);
        bundle.putString("originActivity", "notificationActivity");
        Fragment fr = new ConversationFragment();
        fr.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.addToBackStack("inboxTransaction");
        fragmentTransaction.replace(R.id.content_smsorg_main, fr);
        fragmentTransaction.commit();



    }
    private void loadContacts(String filter){
        // A loader that has not finished is cancelled before a new one starts; any exception from
        // cancelling is ignored.
        if(contactsLoader != null &&  contactsLoader.getStatus() != AsyncTask.Status.FINISHED){
            try {
                contactsLoader.cancel(true);}
            catch(Exception e){}
        }
        try{
            // A null filter becomes the empty string before being passed to the loader.
            filter = (filter == null) ? "" : filter;
            // The loader gets the shared ContactsList instance that the compose dialog's
            // suggestions are built from.
            contactsLoader = new ContactsLoader(this, contactsList);
            contactsLoader.execute(new String[]{filter});}
        catch(Exception e){
            e.printStackTrace();
        }
    }

    public void onDestroy() {
        SmsOrgObservers.getSmsOrgObserverInst().deleteObserver(this);
        super.onDestroy();

    }
    @Override
    public void update(Observable observable, Object data) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both result branches act only on RESULT_OK; a cancelled pick leaves the dialog fields as
        // they are.
        if (requestCode == CONTACT_PICK_REQUEST && resultCode == RESULT_OK) {
            // phoneNoEditText is null until a compose dialog has been opened, so a result arriving
            // before that is ignored.
            if(phoneNoEditText!=null){
                ArrayList<Contact> selectedContacts = data.getParcelableArrayListExtra("SelectedContacts");
                // Picked names go in front of the existing text, each followed by ", ". Picking
                // Ann and Bob while the field holds "555" gives "Ann, Bob, 555", which the Send
                // handler splits back into three entries.
                StringBuffer contactList = new StringBuffer();
                for (int i = 0; i < selectedContacts.size(); i++) {
                    contactList.append(selectedContacts.get(i).getName());
                    contactList.append(", ");
                    selectedContactsList.add(selectedContacts.get(i));
                }
                contactList.append(phoneNoEditText.getText().toString());
                phoneNoEditText.setText(contactList);

            }

        }
        else if(requestCode == CONTACT_PICK_FOR_INSERT_CONTACT && resultCode == RESULT_OK){
            // Each picked contact is appended to the body as "name : phone, ". Picking Ann with
            // phone 555 after "Hi " gives "Hi Ann : 555, ".
            if(messageContent!=null){
                ArrayList<Contact> selectedContacts = data.getParcelableArrayListExtra("SelectedContacts");
                StringBuffer contactList = new StringBuffer();
                for (int i = 0; i < selectedContacts.size(); i++) {
                    contactList.append(selectedContacts.get(i).getName());
                    contactList.append(" : ");
                    contactList.append(selectedContacts.get(i).getPhone());
                    contactList.append(", ");}

                messageContent.setText(messageContent.getText().toString()+contactList);

            }
        }

    }

}
