/*
 * Runs the app's main screen: a navigation drawer that swaps fragments into one content container,
 * compose dialogs that send SMS, and the start-up sequence of permissions, the default-SMS prompt
 * and a repeating rules alarm. onCreate stores the launch extras, opens a compose dialog for
 * shared text, asks to become the default SMS app and schedules the alarm. onResume runs the
 * permission chain (contacts, then SMS); once both are granted it may start the setup screen and
 * then shows either the sender's conversation or the all-conversations folder. The start methods
 * share deleteOptionAvailable, which controls one menu item, and currFragTag, which onBackPressed
 * uses to remove the current fragment. The compose dialogs share phoneNoEditText, messageContent
 * and selectedContactsList with onActivityResult, which fills them from the contacts picker.
 */
package main.organizer.sms.trailblaze.smsorganizer;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import main.organizer.sms.trailblaze.smsorganizerExecuteActions.ExecuteRuleAlarmManager;
import main.organizer.sms.trailblaze.smsorganizerReceivers.SmsOrgObservers;
import main.organizer.sms.trailblaze.smsorganizerUtil.Contact;
import main.organizer.sms.trailblaze.smsorganizerUtil.ContactsList;
import main.organizer.sms.trailblaze.smsorganizerUtil.ContactsLoader;
import main.organizer.sms.trailblaze.smsorganizerUtil.SMSOrgUtil;

public class SMSOrgMainActivity
        extends AppCompatActivity implements Observer
        , NavigationView.OnNavigationItemSelectedListener
        , ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Request code for the system prompt that makes this app the default SMS app. onActivityResult
     * matches it and then opens the first screen, whatever the user chose.
     */
    private static final int DEF_SMS_REQ = 72;
    /**
     * Request codes for the two runtime permission prompts, matched in onRequestPermissionsResult.
     * Any other code reaching that method restarts the activity.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 73;
    public static final int MY_PERMISSIONS_REQUEST_READ_SMS = 74;
    ListView lvMsg;
    /**
     * Thread of the launching sender, looked up from the sender's number. onResume builds the
     * forward dialog only while this is still null.
     */
    String threadId = null;
    /**
     * Every fragment transaction in this class uses this platform FragmentManager, and
     * getMyFragmentManager hands it out to callers.
     */
    FragmentManager fm = getFragmentManager();
    /**
     * Tag of the fragment most recently placed by the drawer or a start method, which
     * onBackPressed removes. startConversatonFragment adds its fragment with no tag and leaves
     * this unchanged, so afterwards it still names the screen shown before.
     */
    String currFragTag;
    FloatingActionButton fab;
    FloatingActionButton deleteFab;
    boolean deleteSelect;
    /**
     * Picker request codes. The first puts the chosen names into the recipient field. The second
     * appends "name : phone" text to the message body.
     */
    int CONTACT_PICK_REQUEST = 69;
    int CONTACT_PICK_FOR_INSERT_CONTACT = 70;

    SMSOrgDBUtil smsOrgDBUtil = new SMSOrgDBUtil();
    Context ctx;
    SmsOrgObservers smsOrgObservers;
    SMSOrgUtil smsOrgUtil;

    /**
     * Both point at the views of the compose dialog built most recently. onActivityResult writes
     * picker results into them, so building a new dialog redirects those results.
     */
    MultiAutoCompleteTextView phoneNoEditText;
    EditText messageContent;
    /**
     * Shared contact list. loadContacts clears it and refills it through a ContactsLoader, and the
     * suggestion adapters are built over its array list.
     */
    private ContactsList contactsList = ContactsList.getContactList();
    ContactsLoader contactsLoader;
    private ArrayAdapter<Contact> contactSuggestionadapter;
    /**
     * Contacts chosen from the suggestion dropdown or the picker. The Send handlers match typed
     * names against these before searching the full contact list.
     */
    ArrayList<Contact> selectedContactsList = new ArrayList<Contact>();
    /**
     * Read by onCreateOptionsMenu to show or hide the select-to-delete item. Each screen change
     * sets it and then calls invalidateOptionsMenu so the menu is rebuilt.
     */
    boolean deleteOptionAvailable = false;

    /**
     * Filled from the launch extras. A non-null sender routes start-up to that sender's
     * conversation. messageText with no sender opens the forward dialog in onResume.
     */
    String sender = null,contactName = null, messageText = null;
    Boolean createMessage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are only copied into fields here, so reading them before super.onCreate has
        // no effect on the view setup. messageText defaults to null and createMessage to false.
        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            sender = extras.getString("phoneNumber");
            contactName = extras.getString("contactName");
            messageText = extras.getString("messageText",null);
            createMessage = extras.getBoolean("createMessage",false);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smsorg_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setTitle(R.string.app_name);
        Intent rcvIntent = getIntent();
        String action = rcvIntent.getAction();
        String type = rcvIntent.getType();
        // A plain-text share (ACTION_SEND with type text/plain and a non-null EXTRA_TEXT) opens
        // the compose dialog pre-filled. Any other share type is ignored. The dialog is built
        // before ctx and smsOrgUtil are assigned below, but its Send handler reads them only when
        // clicked, after onCreate has finished.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                String sharedText = rcvIntent.getStringExtra(Intent.EXTRA_TEXT);
                if (sharedText != null) {
                    createNewMessageDialog(sharedText);
                }
            }
        }

        ctx = this;
        // Registers with the shared observer singleton. onDestroy deregisters, and update ignores
        // what it receives.
        smsOrgObservers = SmsOrgObservers.getSmsOrgObserverInst();
        smsOrgObservers.addObserver(this);
        smsOrgUtil = new SMSOrgUtil();

        fab = (FloatingActionButton) findViewById(R.id.omnipresent_float_button);
        deleteFab = (FloatingActionButton) findViewById(R.id.delete_float_button);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to the drawer's open state. syncState sets the
        // icon to match the current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // A null tint list shows the drawer icons in their own colours instead of a single tint.
        navigationView.setItemIconTintList(null);


        // From KitKat on, only the default SMS app may write to the SMS store, so the system
        // prompt is launched when this app isn't the default. Its result comes back to
        // onActivityResult as DEF_SMS_REQ.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !isDefaultSmsApp(this)){
            String currPackageName = getPackageName();
            Intent changeDefault = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            changeDefault.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, currPackageName);
            startActivityForResult(changeDefault,DEF_SMS_REQ);
        }

        // Reschedules the rules alarm on every onCreate. The equal PendingIntent replaces the
        // earlier alarm instead of adding a second one.
        setRulesAlarm();
        lvMsg = (ListView) findViewById(R.id.lvMsg);
    }

    @Override
    protected void onResume() {
        // Clears every notification this app has posted each time the screen comes to the front.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        // Runs before the forward dialog is built, so the contact reload it starts is already
        // under way when that dialog's adapter is created over the same list.
        doPermissionBasedActions();

        // This is the forward dialog for text passed in as "messageText" with no sender. It is
        // built once: messageText is cleared below, so a later resume (back from the contacts
        // picker) keeps this dialog and its recipients.
        if(threadId == null && sender == null && messageText != null) {

            final LayoutInflater li = LayoutInflater.from(ctx);

            View msgForwardView = li.inflate(R.layout.compose_sms_layout, null);

            AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(getActivity());

            alertDialogBuilderUserInput.setView(msgForwardView);
            phoneNoEditText = (MultiAutoCompleteTextView) msgForwardView.findViewById(R.id.recipientNumber);
            phoneNoEditText.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

            // The adapter wraps the shared list that loadContacts clears and refills in the
            // background.
            contactSuggestionadapter = new ArrayAdapter(ctx, android.R.layout.simple_dropdown_item_1line, contactsList.getContactArrayList());

            // Suggestions appear after one typed character. Picking one records the Contact so the
            // Send handler can resolve its name to a number.
            phoneNoEditText.setThreshold(1);
            phoneNoEditText.setAdapter(contactSuggestionadapter);
            phoneNoEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Contact c = (Contact) parent.getItemAtPosition(position);
                    selectedContactsList.add(c);
                }
            });

            ImageView insertOptions = (ImageView) msgForwardView.findViewById(R.id.insertOptions);
            final PopupMenu popup = new PopupMenu(getActivity(), insertOptions);
            insertOptions.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    popup.getMenu().clear();
                    popup.getMenuInflater().inflate(R.menu.msg_insert_options, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            Intent i = new Intent(getActivity(),ContactsPickerActivity.class);
                            startActivityForResult(i, CONTACT_PICK_FOR_INSERT_CONTACT);

                            return true;
                        }
                    });
                    popup.show();
                }
            });

            messageContent = (EditText) msgForwardView.findViewById(R.id.msgContent);
            messageContent.setText(messageText);

            ImageButton showContactsBtn = (ImageButton) msgForwardView.findViewById(R.id.showContactOptions);
            showContactsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(),ContactsPickerActivity.class);
                    startActivityForResult(i, CONTACT_PICK_REQUEST);
                }
            });

            alertDialogBuilderUserInput
                    .setCancelable(false)
                    .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogBox, int id) {
                            // Splits on ", ", the separator the comma tokenizer and
                            // onActivityResult put after each name. The set drops repeats. Java's
                            // split drops trailing empty strings, so "Ann, " gives only "Ann".
                            String[] numbers = phoneNoEditText.getText().toString().split(", ");
                            HashSet<String> namesSet = new HashSet<String>();
                            for (int i = 0; i < numbers.length; i++) {
                                namesSet.add(numbers[i]);
                            }
                            // namesSet.size() >= 0 can never fail, so only the second test
                            // decides. An empty field splits into one empty string, and that case
                            // shows the toast instead of sending.
                            if (namesSet.size() >= 0 && !(namesSet.size() == 1 && namesSet.contains(""))) {
                                // First pass: names of contacts picked in the dialog are sent to
                                // that contact's phone. Each name is removed after sending, so a
                                // second picked contact with the same name is skipped.
                                for (Contact contact : selectedContactsList) {
                                    if (namesSet.contains(contact.getName())) {
                                        smsOrgUtil.sendSMS(contact.getPhone(), messageContent.getText().toString(),ctx);
                                        namesSet.remove(contact.getName());
                                    }
                                }
                                // Second pass: leftover names are looked up in the full contact
                                // list. The inner loop keeps going after a match, so every contact
                                // sharing that name gets the message.
                                if (namesSet.size() > 0) {
                                    // iterate over a copy, entries are removed from namesSet inside the loop
                                    for (String cntctName : new ArrayList<String>(namesSet)) {
                                        for (Contact cntct : contactsList.getContactArrayList()) {
                                            if (cntct.getName().equals(cntctName)) {
                                                smsOrgUtil.sendSMS(cntct.getPhone(), messageContent.getText().toString(), ctx);
                                                namesSet.remove(cntct.getName());
                                            }
                                        }
                                    }

                                }
                                // Last pass: anything still unmatched is used as the destination
                                // address as typed, so a raw number like "12345" is sent to
                                // directly.
                                if (namesSet.size() > 0) {
                                    for (String cntctName : new ArrayList<String>(namesSet)) {
                                        smsOrgUtil.sendSMS(cntctName, messageContent.getText().toString(), ctx);
                                        namesSet.remove(cntctName);
                                    }
                                }
                            } else {
                                // Reached only when the recipient field was empty.
                                Toast.makeText(ctx, "Empty Adress List, message Not sent", Toast.LENGTH_LONG).show();
                            }

                        }
                    })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                // setCancelable(false) means the dialog closes only through its
                                // two buttons.
                                public void onClick(DialogInterface dialogBox, int id) {
                                    dialogBox.cancel();
                                }
                            });
            AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
            alertDialogAndroid.show();
            messageText = null;
        }
        super.onResume();
    }

    /**
     * Gives the anonymous listeners below a way to reach the activity, because inside them "this"
     * is the listener.
     */
    private Activity getActivity(){
        return this;
    }

    /**
     * Back first closes an open drawer and stops there. Otherwise it resets the title, hides the
     * delete button, removes the fragment tagged currFragTag, and then lets the framework pop the
     * back stack or finish the activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return;
        }
        setTitle(R.string.app_name);
        deleteFab.setVisibility(View.GONE);
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Fragment fragment = fm.findFragmentByTag(currFragTag);
        if(fragment != null){
            fragmentTransaction.remove(fragment).commit();
        }
        super.onBackPressed();
    }

    /**
     * invalidateOptionsMenu causes this to run again, so the select-to-delete item follows
     * deleteOptionAvailable each time the screen changes.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.smsorg_main, menu);
        MenuItem menuItem = menu.findItem(R.id.action_select_to_del);
        menuItem.setVisible(deleteOptionAvailable);
        return true;
    }

    /**
     * Returning false for select-to-delete leaves that item unhandled here, so the framework
     * passes it on to the fragments' own item handlers. Compose opens an empty compose dialog.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_select_to_del) {
            return false;
        }else if(id == R.id.action_compose_message){
            createNewMessageDialog(null);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Pops the whole back stack first (null with POP_BACK_STACK_INCLUSIVE), so each drawer choice
     * starts a fresh history holding only its own entry. Only the all-conversations entry turns on
     * the delete option. An unknown item id changes nothing except closing the drawer.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);


        if (id == R.id.nav_folders) {
            deleteOptionAvailable = false;
            invalidateOptionsMenu();
            currFragTag = "folderListViewFragNav";
            Fragment fr = new FolderListViewFragment();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.replace(R.id.content_smsorg_main, fr, currFragTag);
            fragmentTransaction.addToBackStack("folderTransaction");
            fragmentTransaction.commit();
        } else if (id == R.id.nav_rules) {
            currFragTag = "rulesListViewFragNav";
            deleteOptionAvailable = false;
            invalidateOptionsMenu();
            Fragment fr = new RulesListViewFragment();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.replace(R.id.content_smsorg_main, fr, currFragTag);
            fragmentTransaction.addToBackStack("rulesTransaction");
            fragmentTransaction.commit();
        } else if (id == R.id.nav_all_messages) {
            deleteOptionAvailable = true;
            invalidateOptionsMenu();
            currFragTag = "folderViewFragNav";
            Bundle bundle = new Bundle();
            bundle.putString("folderName",getString(R.string.all_conv));
            Fragment fr = new FolderViewFragment();
            fr.setArguments(bundle);
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.replace(R.id.content_smsorg_main, fr, currFragTag);
            fragmentTransaction.addToBackStack("inboxTransaction");
            fragmentTransaction.commit();
        } else if (id == R.id.nav_faq) {
            deleteOptionAvailable = false;
            invalidateOptionsMenu();
            currFragTag = "faqViewFragNav";
            Fragment fr = new FAQFragment();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.replace(R.id.content_smsorg_main, fr, currFragTag);
            fragmentTransaction.addToBackStack("faqTransaction");
            fragmentTransaction.commit();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Builds and shows a compose dialog. A null msgContent leaves the body empty. It reassigns
     * phoneNoEditText and messageContent, so later picker results go into this dialog.
     */
    public void createNewMessageDialog(String msgContent) {

        View mView = LayoutInflater.from(getActivity()).inflate(R.layout.compose_sms_layout, null);
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(getActivity());

        alertDialogBuilderUserInput.setView(mView);
        phoneNoEditText = (MultiAutoCompleteTextView) mView.findViewById(R.id.recipientNumber);
        phoneNoEditText.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

        contactSuggestionadapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, contactsList.getContactArrayList());

        phoneNoEditText.setThreshold(1);
        phoneNoEditText.setAdapter(contactSuggestionadapter);
        phoneNoEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Contact c = (Contact) parent.getItemAtPosition(position);
                selectedContactsList.add(c);
            }
        });

        // Losing focus on the recipient field hides the soft keyboard through that field's window
        // token.
        phoneNoEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm =  (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
        ImageView insertOptions = (ImageView) mView.findViewById(R.id.insertOptions);
        // The popup's menu is cleared and inflated again on each click, so items are not added
        // twice. Every item opens the picker in insert-into-body mode.
        final PopupMenu popup = new PopupMenu(this, insertOptions);
        insertOptions.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popup.getMenu().clear();
                popup.getMenuInflater().inflate(R.menu.msg_insert_options, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Intent i = new Intent(getActivity(),ContactsPickerActivity.class);
                        startActivityForResult(i, CONTACT_PICK_FOR_INSERT_CONTACT);

                        return true;
                    }
                });
                popup.show();
            }
        });

        messageContent = (EditText) mView.findViewById(R.id.msgContent);

        if(msgContent!=null){
            messageContent.setText(msgContent);
        }

        ImageButton showContactsBtn = (ImageButton) mView.findViewById(R.id.showContactOptions);
        showContactsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(),ContactsPickerActivity.class);
                startActivityForResult(i, CONTACT_PICK_REQUEST);
            }
        });

        alertDialogBuilderUserInput
                .setCancelable(false)
                .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogBox, int id) {
                        // Example: the field "Ann, Bob, 12345, " gives {Ann, Bob, 12345}. If Ann
                        // was picked from the dropdown, she is sent to in the first pass. Bob is
                        // found in the full contact list in the second. 12345 matches no name and
                        // is sent to as a raw address in the last pass.
                        String[] numbers = phoneNoEditText.getText().toString().split(", ");
                        HashSet<String> namesSet = new HashSet<String>();
                        for (int i = 0; i < numbers.length; i++) {
                            namesSet.add(numbers[i]);
                        }
                        // An empty field yields the single name "", which this test rejects, so
                        // the toast is shown instead.
                        if (namesSet.size() >= 0 && !(namesSet.size() == 1 && namesSet.contains(""))) {
                            for (Contact contact : selectedContactsList) {
                                if (namesSet.contains(contact.getName())) {
                                    smsOrgUtil.sendSMS(contact.getPhone(), messageContent.getText().toString(), ctx);
                                    namesSet.remove(contact.getName());
                                }
                            }
                            if (namesSet.size() > 0) {
                                // iterate over a copy, entries are removed from namesSet inside the loop
                                for (String cntctName : new ArrayList<String>(namesSet)) {
                                    // The same name can match several contacts here, and each of
                                    // them is sent the message.
                                    for (Contact cntct : contactsList.getContactArrayList()) {
                                        if (cntct.getName().equals(cntctName)) {
                                            smsOrgUtil.sendSMS(cntct.getPhone(), messageContent.getText().toString(), ctx);
                                            namesSet.remove(cntct.getName());
                                        }
                                    }
                                }

                            }
                            // Leftovers are treated as phone numbers. Copying the set lets names
                            // be removed while it is traversed.
                            if (namesSet.size() > 0) {
                                for (String cntctName : new ArrayList<String>(namesSet)) {
                                    smsOrgUtil.sendSMS(cntctName, messageContent.getText().toString(), ctx);
                                    namesSet.remove(cntctName);
                                }
                            }
                        } else {
                            Toast.makeText(ctx, "Empty Adress List, message Not sent", Toast.LENGTH_LONG).show();
                        }

                    }
                })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogBox, int id) {
                                dialogBox.cancel();
                            }
                        });

        AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
        alertDialogAndroid.show();
    }

    /**
     * Lets callers reach the shared floating button assigned in onCreate.
     */
    public FloatingActionButton getFab() {
        return fab;
    }


    public FragmentManager getMyFragmentManager() {
        return fm;
    }

    /**
     * Shows the inbox with the delete option. It adds no back-stack entry, so Back from it does
     * not return to the screen it replaced.
     */
    public void startInboxFragment(){
        deleteOptionAvailable = true;
        invalidateOptionsMenu();
        currFragTag = "inboxViewFrag";
        Fragment fr = new InboxFragment();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.content_smsorg_main, fr, currFragTag);
        fragmentTransaction.commit();
    }

    public void startConversatonFragment(String threadId,String contactName) {
        startConversatonFragment(threadId,contactName,false,false);
    }

    /**
     * Opened from a notification or launch extras, it skips the back stack so Back does not reveal
     * whatever was underneath. commitAllowingStateLoss lets it run from result callbacks even
     * after state was saved, at the cost of not restoring it.
     */
    public void startConversatonFragment(String threadId,String contactName,Boolean fromNotification,Boolean createMessage) {
        deleteOptionAvailable = false;
        invalidateOptionsMenu();
        Bundle bundle = new Bundle();
        bundle.putString("threadId", threadId);
        bundle.putString("contactName", contactName);
        bundle.putBoolean("createMessage",createMessage);
        Fragment fr = new ConversationFragment();
        fr.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        if(!fromNotification){
            fragmentTransaction.addToBackStack("toConvTransaction");
        }
        fragmentTransaction.replace(R.id.content_smsorg_main, fr);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Shows the rule editor. The null back-stack name still records an entry, so Back returns to
     * the previous screen.
     */
    public void startRuleCreateFragment(){
        deleteOptionAvailable = false;
        invalidateOptionsMenu();
        currFragTag = "ruleCreateFrag";
        Fragment fr = new RuleCreateFragment();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.content_smsorg_main, fr, currFragTag);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Passes the rule's name and id to RuleViewFragment through its arguments bundle.
     */
    public void startRuleViewFragment(String name,String id){
        deleteOptionAvailable = false;
        invalidateOptionsMenu();
        currFragTag = "ruleViewFrag";
        Bundle bundle = new Bundle();
        bundle.putString("ruleName",name);
        bundle.putString("ruleId",id);
        Fragment fr = new RuleViewFragment();
        fr.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.content_smsorg_main, fr,currFragTag);
        fragmentTransaction.addToBackStack("toRuleView");
        fragmentTransaction.commit();
    }

    /**
     * folderName must be non-null because of the equals call below. The all-conversations folder
     * is the root screen and gets no back-stack entry. Any other folder does, so Back returns from
     * it.
     */
    public void startFolderViewFragment(String folderName){
        deleteOptionAvailable = true;
        invalidateOptionsMenu();
        currFragTag = "folderViewFrag";
        Bundle bundle = new Bundle();
        bundle.putString("folderName", folderName);
        Fragment fr = new FolderViewFragment();
        fr.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.content_smsorg_main, fr, currFragTag);

        if(!folderName.equals(getString(R.string.all_conv))) {
            fragmentTransaction.addToBackStack("tofolderView");
        }

        fragmentTransaction.commit();
    }

    /**
     * Schedules a broadcast to ExecuteRuleAlarmManager that fires first now and then every 4 * 60
     * * 1000 = 240000 ms (four minutes). RTC_WAKEUP wakes the device for it. Request code 1234
     * plus the same intent gives an equal PendingIntent on each call.
     */
    public void setRulesAlarm(){
        Intent intent = new Intent(this, ExecuteRuleAlarmManager.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 1234, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 4 * 60 * 1000, pendingIntent);
    }

    @Override
    public void update(Observable o, Object arg) {

    }

    /**
     * Called from the permission paths while the "firstTime" preference is false or absent.
     */
    public void runSetUpCode(){
        Intent i = new Intent(SMSOrgMainActivity.this,SplashScreenActivity.class);
        startActivity(i);
    }

    /**
     * Cancels a loader that hasn't finished (with interruption) and ignores any error from that. A
     * null filter becomes "". The shared list is then cleared before a new loader starts refilling
     * it, so it is briefly empty.
     */
    private void loadContacts(String filter) {
        if (contactsLoader != null
                && contactsLoader.getStatus() != AsyncTask.Status.FINISHED) {
            try {
                contactsLoader.cancel(true);
            } catch (Exception ex) {

            }
        }
        try {
            if (null == filter) {
                filter = "";
            }
            contactsList.getContactArrayList().clear();
            contactsLoader = new ContactsLoader(SMSOrgMainActivity.this, contactsList);
            contactsLoader.execute(filter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks for contacts first and stops there when it is missing. onRequestPermissionsResult
     * carries the chain on once the user answers. Contacts reload only after that permission is
     * held, and the setup screen and first fragment only after both are held.
     */
    public void doPermissionBasedActions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, MY_PERMISSIONS_REQUEST_READ_CONTACTS);
        } else {
            loadContacts("");
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_SMS}, MY_PERMISSIONS_REQUEST_READ_SMS);
            } else {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                if(!prefs.getBoolean("firstTime", false)) {
                    runSetUpCode();
                }

                // A sender from the launching intent opens its thread directly. If no thread
                // matches, no fragment is started. A screen already shown stays, so a resume does
                // not take the user away from it.
                if(fm.findFragmentById(R.id.content_smsorg_main) == null) {
                    if(sender!=null){
                        threadId = smsOrgDBUtil.getThreadIdFromSender(this,sender);
                        if(threadId!=null) {
                            startConversatonFragment(threadId, contactName,true,createMessage);
                        }
                    }else{
                        startFolderViewFragment(getString(R.string.all_conv));
                    }
                }
            }
        }
    }

    /**
     * Mirrors the granted paths of doPermissionBasedActions but skips its empty-container check,
     * so a fragment is always started. An empty grantResults array, from an interrupted request,
     * counts as a denial, which shows a toast and finishes the activity. An unknown request code
     * restarts the activity with its original intent.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_CONTACTS: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadContacts("");
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_SMS}, MY_PERMISSIONS_REQUEST_READ_SMS);
                    } else {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                        if(!prefs.getBoolean("firstTime", false)) {
                            runSetUpCode();
                        }
                        if(sender!=null){
                            threadId = smsOrgDBUtil.getThreadIdFromSender(this,sender);
                            if(threadId!=null) {
                                startConversatonFragment(threadId, contactName,true,createMessage);
                            }
                        }else {
                            startFolderViewFragment(getString(R.string.all_conv));
                        }
                    }
                } else {
                    Toast.makeText(this, "This permission is necessary for this app to function.", Toast.LENGTH_SHORT).show();
                    this.finish();
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_READ_SMS: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                    if(!prefs.getBoolean("firstTime", false)) {
                        runSetUpCode();
                    }
                    if(sender!=null){
                        threadId = smsOrgDBUtil.getThreadIdFromSender(this,sender);
                        if(threadId!=null) {
                            startConversatonFragment(threadId, contactName,true,createMessage);
                        }
                    } else {
                        startFolderViewFragment(getString(R.string.all_conv));
                    }
                } else {
                    Toast.makeText(this, "This permission is necessary for this app to function.", Toast.LENGTH_SHORT).show();
                    this.finish();
                }
                return;
            }

            default: {
                Intent i = getIntent();
                finish();
                startActivity(i);
            }
        }
    }

    /**
     * Compares this package with the system's default SMS package. A null default compares
     * unequal. The API exists only from KitKat, which is why onCreate checks the version before
     * calling.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isDefaultSmsApp(Context context){
        return context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context));
    }

    /**
     * Deregisters from the observer singleton so it no longer holds a reference to this destroyed
     * activity.
     */
    @Override
    public void onDestroy() {
        SmsOrgObservers.getSmsOrgObserverInst().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * Results from a cancelled picker are ignored. A picker result is also dropped when no compose
     * dialog exists, since its target view is still null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picked names go in front of the existing text, each followed by ", ". For example,
        // picking Ann and Cy when the field holds "Bob, " gives "Ann, Cy, Bob, ". The contacts are
        // also recorded so Send matches them in its first pass.
        if (requestCode == CONTACT_PICK_REQUEST && resultCode == RESULT_OK) {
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
        }else if (requestCode == CONTACT_PICK_FOR_INSERT_CONTACT && resultCode == RESULT_OK) {
            if (messageContent != null) {
                ArrayList<Contact> selectedContacts = data.getParcelableArrayListExtra("SelectedContacts");

                StringBuffer contactList = new StringBuffer();
                for (int i = 0; i < selectedContacts.size(); i++) {
                    contactList.append(selectedContacts.get(i).getName());
                    contactList.append(" : ");
                    contactList.append(selectedContacts.get(i).getPhone());
                    contactList.append(", ");
                }
                messageContent.setText(messageContent.getText().toString()+contactList);
            }
        }else if(requestCode == DEF_SMS_REQ){
            if(sender!=null){
                threadId = smsOrgDBUtil.getThreadIdFromSender(this,sender);
                if(threadId!=null) {
                    startConversatonFragment(threadId, contactName,true,createMessage);
                }
            } else{
                startFolderViewFragment(getString(R.string.all_conv));
            }
            lvMsg = (ListView) findViewById(R.id.lvMsg);
        }
    }

    /**
     * Hands ctx to smsOrgUtil.onStop before the framework's own stop handling runs.
     */
    @Override
    protected void onStop() {
        smsOrgUtil.onStop(ctx);
        super.onStop();
    }

}
