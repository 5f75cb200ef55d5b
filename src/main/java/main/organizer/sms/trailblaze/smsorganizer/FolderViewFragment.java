/*
 * Shows the messages of one folder in a list and lets the user compose, forward, search, copy,
 * call, file into another folder and delete them. onCreateView reads the folder name, wires the
 * activity's two floating buttons and registers with the shared observer. onActivityCreated then
 * calls populateMessageList, which opens the folder cursor, builds the adapter and attaches the
 * list, search and popup listeners; it runs again after deletes, folder copies and observer
 * updates. Delete mode is shared with SMSOrgMainActivity through its deleteSelect and
 * deleteOptionAvailable flags, which the options menu reads. Contacts picked in
 * ContactsPickerActivity come back through onActivityResult into the compose or forward dialog
 * opened last.
 */
package main.organizer.sms.trailblaze.smsorganizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;

import main.organizer.sms.trailblaze.smsorganizerDb.SMSOrgDBUtil;
import main.organizer.sms.trailblaze.smsorganizerReceivers.SmsOrgObservers;
import main.organizer.sms.trailblaze.smsorganizerUtil.Contact;
import main.organizer.sms.trailblaze.smsorganizerUtil.ContactsList;
import main.organizer.sms.trailblaze.smsorganizerUtil.SMSOrgUtil;
import main.organizer.sms.trailblaze.smsorganizerUtil.SMessage;
import main.organizer.sms.trailblaze.smsorganizerUtil.SingleMessageCustomAdapter;

/**
 * Implements Observer so that update can reload the list whenever SmsOrgObservers notifies its
 * observers.
 */
public class FolderViewFragment extends Fragment implements Observer {

	EditText inputSearchBox;
	ImageButton searchButton;
	Context ctx;
    SingleMessageCustomAdapter messageAdapter;
	ListView lvMsg;
	/**
	 * Cast from getActivity, so the fragment only works inside SMSOrgMainActivity; its
	 * deleteSelect, deleteOptionAvailable and deleteFab are read and written throughout.
	 */
	SMSOrgMainActivity parentActivity;
	SMSOrgUtil smsOrgUtil = new SMSOrgUtil();
	String folderName;
	/**
	 * This field and phoneNoEditText point at the views of whichever compose or forward dialog was
	 * built last. Both stay null until a dialog exists, which is why onActivityResult checks them
	 * before writing.
	 */
	EditText messageContent;
	MultiAutoCompleteTextView phoneNoEditText;
	FloatingActionButton floatActionButton;
	FloatingActionButton deleteFab;
	HashMap<String, Bitmap> contactImageMap ;
	/**
	 * Request codes for ContactsPickerActivity; onActivityResult uses them to decide whether
	 * picked contacts become recipients (269) or text appended to the message (270).
	 */
	int CONTACT_PICK_REQUEST = 269;
	int CONTACT_PICK_FOR_INSERT_CONTACT = 270;
    private ArrayAdapter<Contact> contactSuggestionadapter;
	private ContactsList contactsList = ContactsList.getContactList();
	/**
	 * Contacts chosen from the suggestion dropdown or the picker, shared by the compose and
	 * forward dialogs; the Send handlers match recipient names against this list before anything
	 * else.
	 */
	ArrayList<Contact> selectedContactsList = new ArrayList<>();
    /**
     * Cursor produced by the last search filter, kept so the long-press handler can read rows from
     * it and onDestroy can close it.
     */
    Cursor filteredMsgCursor = null;
	/**
	 * Cursor over the folder's messages; populateMessageList closes the previous one before each
	 * re-query.
	 */
	Cursor folderCursor = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        // Without arguments folderName stays null: the title falls back to the app name and null
        // is passed to the folder query.
        Bundle bundle = getArguments();
        if(null != bundle) {
            // The default applies only when the bundle exists but lacks the key.
            folderName = bundle.getString("folderName", getString(R.string.all_conv));
        }
		contactImageMap =  new HashMap<String, Bitmap>();
		parentActivity = (SMSOrgMainActivity) getActivity();
		floatActionButton = parentActivity.getFab();
		deleteFab = parentActivity.deleteFab;
        if(folderName!=null){
        	parentActivity.setTitle(folderName);}
        else
        	parentActivity.setTitle(R.string.app_name);
		// Invalidating the menu makes onCreateOptionsMenu run again, so the select-to-delete item
		// appears; onPause clears the flag and hides it again.
		parentActivity.deleteOptionAvailable=true;
		parentActivity.invalidateOptionsMenu();
		setHasOptionsMenu(true);
		// The application context serves inflation, toasts and database calls; the dialog builders
		// below take getActivity() instead.
		ctx  =getActivity().getApplicationContext();
		View view = inflater.inflate(R.layout.inbox_view_layout, container,
				false);
		lvMsg = (ListView) view.findViewById(R.id.lvMsg);
		floatActionButton.setImageResource(android.R.drawable.ic_input_add);
		inputSearchBox = (EditText)view.findViewById(R.id.inputSearch);
		searchButton = (ImageButton)view.findViewById(R.id.searchMessagesButton);
		// Registered here and removed in onDestroy; each notification reaches update, which
		// re-runs populateMessageList.
		SmsOrgObservers.getSmsOrgObserverInst().addObserver(this);
		return view;
	}

	@Override
	public void onResume() {
		floatActionButton.setVisibility(View.VISIBLE);
		// The floating button belongs to the activity, so its listener is set again on every
		// resume. Each click builds a fresh compose dialog.
		floatActionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				LayoutInflater li = LayoutInflater.from(ctx);
				final View mView = li.inflate(R.layout.compose_sms_layout,
						null);
				AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(
						getActivity());
				alertDialogBuilderUserInput.setView(mView);
				// Stored in the field so onActivityResult can write picked contact names into this
				// dialog's recipient box.
				phoneNoEditText = (MultiAutoCompleteTextView) mView
						.findViewById(R.id.recipientNumber);
				// The comma tokenizer separates entries and appends ", " after a chosen
				// suggestion, which matches the split on ", " in the Send handler.
				phoneNoEditText
						.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
				contactSuggestionadapter = new ArrayAdapter<Contact>(
						ctx,
						android.R.layout.simple_dropdown_item_1line,
						contactsList.getContactArrayList());
				// Suggestions appear from the first typed character.
				phoneNoEditText.setThreshold(1);

				phoneNoEditText.setAdapter(contactSuggestionadapter);
				phoneNoEditText.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
						// The picked Contact object is remembered so Send can map the name in the
						// text box to that contact's phone.
						Contact c = (Contact)parent.getItemAtPosition(position);
						selectedContactsList.add(c);
					}
				}

				);
				ImageView insertOptions = (ImageView) mView.findViewById(R.id.insertOptions);

				final PopupMenu popup = new PopupMenu(parentActivity, insertOptions);

				insertOptions.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//inflating the popup menu
						popup.getMenu().clear();
						// Clearing first stops repeated clicks from inflating the menu items again
						// on top of the previous ones.
						popup.getMenuInflater().inflate(R.menu.msg_insert_options, popup.getMenu());
						//adding click listener
						popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								// Every item of this menu opens the picker with
								// CONTACT_PICK_FOR_INSERT_CONTACT, so the chosen contacts end up
								// appended to the message text rather than to the recipients.
								Intent i = new Intent(getActivity(), ContactsPickerActivity.class);
								startActivityForResult(i, CONTACT_PICK_FOR_INSERT_CONTACT);
								return true;
							}
						});
						//displaying the popup
						popup.show();
					}
				});
				messageContent = (EditText) mView.findViewById(R.id.msgContent);

				ImageButton showContactsBtn = (ImageButton) mView.findViewById(R.id.showContactOptions);
				showContactsBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(getActivity(), ContactsPickerActivity.class);
						// Fragment.startActivityForResult routes the result back to this
						// fragment's onActivityResult with CONTACT_PICK_REQUEST.
						startActivityForResult(i, CONTACT_PICK_REQUEST);
					}
				});
				// Not cancelable, so the dialog closes only through Send or Cancel, not by back
				// press or an outside tap.
				alertDialogBuilderUserInput
						.setCancelable(false)
						.setPositiveButton("Send",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialogBox,
														int id) {
										// Splits on exactly ", ", the separator the tokenizer and
										// onActivityResult write. For example "Ann, Bob, 5551234"
										// gives three entries; text joined by a bare comma stays
										// one entry.
										String[] phoneNumbers = phoneNoEditText
												.getText().toString().split(", ");
										// The set drops duplicates, so a name typed twice is
										// messaged once.
										HashSet<String> namesSet = new HashSet<String>();
										for (int i = 0; i < phoneNumbers.length; i++) {
											namesSet.add(phoneNumbers[i]);
										}
										// A blank recipient field splits to a single empty string,
										// which lands here and shows the toast instead of sending.
										if (!(namesSet.size() >= 0)|| (namesSet.size() == 1 && namesSet
												.contains(""))) {

											Toast.makeText(
													ctx,
													"Empty Adress List, message Not sent",
													Toast.LENGTH_LONG).show();
										} else {
											// First pass: names of contacts picked in the dialogs
											// are sent to those contacts' phones.
											for (Contact contact : selectedContactsList) {
												if (namesSet.contains(contact
														.getName())) {

													smsOrgUtil.sendSMS(
															contact.getPhone(),
															messageContent.getText()
																	.toString(),
															ctx);
													// Removing the name means a contact picked twice
													// still receives one message, and the later passes
													// skip it.
													namesSet.remove(contact
															.getName());
												}
											}
											// Second pass: remaining names are looked up in the
											// full contact list. Iterating over a copy is needed
											// because the loop removes from namesSet, which would
											// otherwise throw ConcurrentModificationException.
											if (namesSet.size() > 0) {

												for (String cntctName : new ArrayList<String>(namesSet)) {
													// The inner loop keeps going after a match, so every
													// contact carrying that name gets the message.
													for (Contact cntct : contactsList
															.getContactArrayList()) {
														if (cntct.getName()
																.equals(cntctName)) {
															smsOrgUtil
																	.sendSMS(
																			cntct.getPhone(),
																			messageContent
																					.getText()
																					.toString(),
																			ctx);
															namesSet.remove(cntct
																	.getName());
														}
													}
												}
											}
											// Whatever is left matched no contact name and is sent
											// as a raw number. Tracing "Ann, Bob, 5551234" with
											// Ann picked: Ann goes to her phone in the first pass,
											// Bob is found in the contact list, and 5551234 is
											// sent as typed.
											if (namesSet.size() > 0) {

												for (String cntctName : new ArrayList<String>(namesSet)) {
													smsOrgUtil.sendSMS(
															cntctName,
															messageContent
																	.getText()
																	.toString(),
															ctx);
													namesSet.remove(cntctName);
												}
											}
										}

									}

								})

						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialogBox,
														int id) {
										dialogBox.cancel();
									}
								});

				AlertDialog alertDialogAndroid = alertDialogBuilderUserInput
						.create();
				alertDialogAndroid.show();
			}
		});

        super.onResume();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu,
									MenuInflater inflater) {

		// Visibility follows deleteOptionAvailable, which onCreateView sets and onPause clears;
		// the title switches between "Unselect" and the resource string according to deleteSelect.
		menu.findItem(R.id.action_select_to_del).setVisible(parentActivity.deleteOptionAvailable);
		if(parentActivity.deleteSelect)
		{
			menu.findItem(R.id.action_select_to_del).setTitle("Unselect");
		}
		else
			menu.findItem(R.id.action_select_to_del).setTitle(getString(R.string.action_select_to_del));
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so ctx, lvMsg, searchButton and inputSearchBox, all used by
        // populateMessageList, are already set.
        populateMessageList(folderName);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean wasSuccessful = false;

		if (item.getItemId() == R.id.action_select_to_del) {
			// Entering select mode shows the delete button and lets row taps mark messages instead
			// of opening conversations; invalidating the menu switches the item title to
			// "Unselect".
			if(!parentActivity.deleteSelect)
			{
				floatActionButton.setVisibility(View.VISIBLE);
				deleteFab.setVisibility(View.VISIBLE);
				parentActivity.deleteSelect = true;
				parentActivity.invalidateOptionsMenu();
			}
			else
			{
				// Leaving select mode reloads the list through a fresh adapter and hides the
				// delete button.
				populateMessageList(folderName);
				deleteFab.setVisibility(View.GONE);
				parentActivity.deleteSelect = false;
				parentActivity.invalidateOptionsMenu();
			}
			// The event is consumed here; other items go to the default handling.
			wasSuccessful = true;
		} else {
			wasSuccessful = super.onOptionsItemSelected(item);
		}
		return wasSuccessful;
	}


	/**
	 * Re-queries the folder, puts a new adapter on the list and attaches the row, long-press and
	 * search listeners again. It needs ctx and the views from onCreateView, and any
	 * SQLiteException raised on the way is reported with a toast.
	 */
	public void populateMessageList(final String folderName) {
        try{

			final SMSOrgDBUtil smsOrgDBUtil  = new SMSOrgDBUtil();
			// The old cursor is closed before being replaced so each reload leaves only one folder
			// cursor open.
			if (folderCursor != null)
				folderCursor.close();
			folderCursor = smsOrgDBUtil.getFolderMessages(ctx, folderName);
        	messageAdapter = new SingleMessageCustomAdapter(ctx,
                    R.layout.folder_view_row,
					folderCursor,
                    0,folderName);
			// The list starts unfiltered; a search string is set only when the search button runs
			// a filter.
			messageAdapter.setSearchString(null);
        	lvMsg.setAdapter(messageAdapter);
        	lvMsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        		@Override
        		public void onItemClick(AdapterView<?> parent, final View view,
        				int position, long id) {
					// Outside select mode a tap opens the conversation, reading the thread id and
					// contact number from the row's own text views.
					if (!parentActivity.deleteSelect) {
						TextView threadIdView = (TextView) view
								.findViewById(R.id.threadId);
						TextView contactNameView = (TextView) view
								.findViewById(R.id.smsContactNo);
						String threadId = threadIdView.getText().toString();
						String contactName = contactNameView.getText().toString();
						((SMSOrgMainActivity) getActivity()).startConversatonFragment(threadId, contactName);
					}
					else {
						String selected = "selected";
						// A row is marked only when it has a tag other than "selected"; a row
						// already tagged "selected", or one with no tag, goes to the branch below.
						if (view.getTag() != null && !view.getTag().equals(selected)) {

							view.setTag("selected");
							RelativeLayout parentRl = (RelativeLayout) view.findViewById(R.id.msgRowLayout);
							parentRl.setBackgroundColor(getResources().getColor(R.color.LightBlue));
							// Column 1 of the tapped row in the adapter's cursor (the folder's, or the
							// search result's) is the message id, the same column the long-press
							// handler reads.
							Long msgId = ((Cursor) messageAdapter.getItem(position)).getLong(1);
							// The id joins the adapter's selection, which the delete dialog later
							// walks.
							messageAdapter.getSelectedForDelList().add(msgId);
							parentActivity.deleteFab.setVisibility(View.VISIBLE);
							// The delete button's listener is replaced on each new selection;
							// every version deletes the whole selection list, not just the tapped
							// row.
							parentActivity.deleteFab.setOnClickListener(new View.OnClickListener() {
								final SMSOrgDBUtil sMSOrgDBUtil = new SMSOrgDBUtil();
								@Override
								public void onClick(View view) {
									AlertDialog.Builder alertDialogBuilderDel = new AlertDialog.Builder(getActivity());
									alertDialogBuilderDel.setTitle("Confirm Delete Type");
									alertDialogBuilderDel.setPositiveButton("Permanent",
											new DialogInterface.OnClickListener() {

												public void onClick(DialogInterface dialogBox,
																	int id) {
													// Deletes each selected message, then reloads the
													// list and leaves select mode.
													for (Long messageId : messageAdapter.getSelectedForDelList()) {
														sMSOrgDBUtil.deleteMessagePermanently(ctx, messageId);

													}
													populateMessageList(folderName);
													parentActivity.deleteFab.setVisibility(View.GONE);
													parentActivity.deleteSelect = false;
												}
											}).setNegativeButton("From App Only",
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialogBox, int id) {
													for (Long messageId : messageAdapter.getSelectedForDelList()) {
														sMSOrgDBUtil.deleteMessageFromApp(ctx, messageId);

													}
													populateMessageList(folderName);
													parentActivity.deleteFab.setVisibility(View.GONE);
													parentActivity.deleteSelect = false;
												}
											})
									.setOnDismissListener(new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface dialog) {
											parentActivity.deleteFab.setVisibility(View.GONE);
											parentActivity.deleteSelect = false;
											populateMessageList(folderName);
										}
									});
									AlertDialog alertDialogDel = alertDialogBuilderDel.create();
									alertDialogDel.show();
								}
							});
						}
						else
						{
							// Unmarking clears the highlight and drops the message id from the
							// selection.
							view.setTag("unselected");
							RelativeLayout parentRl = (RelativeLayout) view.findViewById(R.id.msgRowLayout);
							parentRl.setBackgroundColor(getResources().getColor(R.color.WhiteFullTransparent));
							Long msgId = ((Cursor) messageAdapter.getItem(position)).getLong(1);
							messageAdapter.getSelectedForDelList().remove(msgId);
							// Once nothing is selected the delete button is hidden.
							if(messageAdapter.getSelectedForDelList().size()<1)
							{
								parentActivity.deleteFab.setVisibility(View.INVISIBLE);
							}
						}
					}
        		}
        		});

        	lvMsg.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

        		@Override
        		public boolean onItemLongClick(
        				AdapterView<?> parent, 
        				final View view, 
        				int pos,
						long id) {
                    // Reads from the folder cursor while it is open and otherwise from the search
                    // cursor; if both are closed or null, returning false leaves the long press
                    // unconsumed and no menu appears.
                    Cursor currCursor = null;

                    if (folderCursor != null && !folderCursor.isClosed())
                        currCursor = folderCursor;
                    else if (filteredMsgCursor != null && !filteredMsgCursor.isClosed())
                        currCursor = filteredMsgCursor;
                    else
                        return false;
                    // Positions the cursor on the pressed row before the reads below; the values
                    // are copied into finals because the cursor may move or be closed by a reload
                    // before a menu item is picked.
                    currCursor.moveToPosition(pos);
        			// Cursor columns as read here, at the pressed row: 1 message id, 2 contact number,
        			// 3 body, 5 thread id. Columns 4, 6 and 7 are passed on to SMessage as they are.
        			final String contactName = currCursor.getString(2);
                    final String smsContent = currCursor.getString(3);
                    final long msgId = currCursor.getLong(1);

        			final long threadId = currCursor.getLong(5);
        			final SMSOrgDBUtil sMSOrgDBUtil = new SMSOrgDBUtil();
        			// Snapshot of the row kept for the move-to-folder action.
        			final SMessage sms = new SMessage(currCursor.getLong(1),
                            currCursor.getString(2),
                            currCursor.getString(3),
                            null,
                            currCursor.getLong(4),
                            currCursor.getLong(5),
                            currCursor.getInt(6),
                            currCursor.getInt(7));
        			PopupMenu popup = new PopupMenu(parentActivity, view);
        			popup.getMenuInflater().inflate(R.menu.sms_long_press, popup.getMenu());
					final Menu popupMenu = popup.getMenu();

					// The add-to-contact item appears only when the number is not already in the
					// contacts.
					if(sMSOrgDBUtil.numberExistsInContacts(ctx, contactName))
					{
						popupMenu.findItem(R.id.addToContact).setVisible(false);
					}
					else
					{
						popupMenu.findItem(R.id.addToContact).setVisible(true);
					}
					// In the all-conversations folder the delete item targets the whole thread;
					// the dialog handlers test this title to choose between thread and message
					// deletion.
					if(ctx.getString(R.string.all_conv).equals(folderName))
					{
						popupMenu.findItem(R.id.deleteMsg).setTitle("Delete Conversation");
					}
        			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

        				@Override
        				public boolean onMenuItemClick(
        						MenuItem item) {
        					switch (item.getItemId()) {

        					case R.id.call:

        						// Without the CALL_PHONE permission this item does nothing.
        						if (ContextCompat.checkSelfPermission(ctx,
        								android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
        							Intent intent = new Intent(
        									Intent.ACTION_CALL);
        							// The call is started from the application context, and
        							// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is
        							// launched from a non-activity context.
        							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        							intent.setData(Uri
        									.parse("tel:" + contactName));
        							ctx.startActivity(intent);
        					        }
        						break;
        					case R.id.deleteMsg:

        						AlertDialog.Builder alertDialogBuilderDel = new AlertDialog.Builder(
        								getActivity());
        						alertDialogBuilderDel
        								.setTitle("Confirm Delete Type");
        						alertDialogBuilderDel
        								.setPositiveButton(
        										"Permanent",
        										new DialogInterface.OnClickListener() {

        											public void onClick(
        													DialogInterface dialogBox,
        													int id) {
        												// Both the folder and the item title must match for
        												// the whole thread to be deleted; otherwise only the
        												// pressed message is removed.
        												if(ctx.getString(R.string.all_conv).equals(folderName) && popupMenu.findItem(R.id.deleteMsg).getTitle().equals("Delete Conversation"))
        												{
        													sMSOrgDBUtil.deleteThreadPermanently(ctx, threadId);
        												}
        												else
        												{
        													sMSOrgDBUtil.deleteMessagePermanently(ctx,msgId);
        												}
                                                        populateMessageList(folderName);
        											}
        										})
        								.setNegativeButton(
        										"From App Only",
        										new DialogInterface.OnClickListener() {
        											public void onClick(
        													DialogInterface dialogBox,
        													int id) {
        												if(ctx.getString(R.string.all_conv).equals(folderName) && popupMenu.findItem(R.id.deleteMsg).getTitle().equals("Delete Conversation"))
        												{
        													sMSOrgDBUtil.deleteThreadFromApp(ctx, threadId);
        												}
        												else
        												{
        													sMSOrgDBUtil.deleteMessageFromApp(ctx,msgId);
        												}
        												populateMessageList(folderName);
        											}
        										});
        							AlertDialog alertDialogDel = alertDialogBuilderDel
        									.create();
        							alertDialogDel.show();
        						break;
        					case R.id.selectTxt:
								// Shows the message body in a dialog so the text can be selected
								// and copied.
								LayoutInflater layoutInflaterAndroid = LayoutInflater.from(ctx);
								View mView = layoutInflaterAndroid.inflate(R.layout.copy_text_dialog, null);
								AlertDialog.Builder alertDialogBuilderCopy = new AlertDialog.Builder(getActivity());
								alertDialogBuilderCopy.setView(mView);
								TextView copyTextView = (TextView)mView.findViewById(R.id.copyTextView);
								copyTextView.setText(smsContent);
								AlertDialog alertDialogCopy = alertDialogBuilderCopy.create();
								alertDialogCopy.show();
        						
        						break;
        					case R.id.addToContact:
        						Intent intent = new Intent(Intent.ACTION_INSERT);
        						intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        						intent.putExtra(ContactsContract.Intents.Insert.PHONE, contactName);

        						int PICK_CONTACT = 100;
        						// Started through the activity, so the result goes to the
        						// activity's onActivityResult, not to this fragment's.
        						parentActivity.startActivityForResult(intent, PICK_CONTACT);

        						break;
        					case R.id.forwardMsg:
        						// Builds the same dialog as the compose button, with the pressed
        						// message's body filled in as the text to forward.
        						LayoutInflater layoutInflaterAndroid2 = LayoutInflater.from(ctx);
        						final View msgForwardView = layoutInflaterAndroid2.inflate(R.layout.compose_sms_layout,
        								null);
        						AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(
        								getActivity());
        						alertDialogBuilderUserInput.setView(msgForwardView);
        						phoneNoEditText = (MultiAutoCompleteTextView) msgForwardView
        								.findViewById(R.id.recipientNumber);
        						phoneNoEditText
        								.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        						contactSuggestionadapter = new ArrayAdapter<Contact>(
        								ctx,
        								android.R.layout.simple_dropdown_item_1line,
        								contactsList.getContactArrayList());
        						phoneNoEditText.setThreshold(1);

        						phoneNoEditText.setAdapter(contactSuggestionadapter);
        						phoneNoEditText.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener(){
        							@Override
        							public void onItemClick(AdapterView<?> parent,
        									View view, int position, long id) {
        								Contact c = (Contact)parent.getItemAtPosition(position);
        								selectedContactsList.add(c);
        							}
        						}

        						);
        						ImageView insertOptions2 = (ImageView) msgForwardView.findViewById(R.id.insertOptions);

        						final PopupMenu popup2 = new PopupMenu(getActivity(), insertOptions2);

        						insertOptions2.setOnClickListener(new View.OnClickListener() {
        							@Override
        							public void onClick(View v) {
        								//inflating the popup menu
        								popup2.getMenu().clear();
        								popup2.getMenuInflater().inflate(R.menu.msg_insert_options, popup2.getMenu());
        								//adding click listener
        								popup2.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
        									@Override
        									public boolean onMenuItemClick(MenuItem item) {
        										Intent i = new Intent(getActivity(), ContactsPickerActivity.class);
        										startActivityForResult(i, CONTACT_PICK_FOR_INSERT_CONTACT);
        										return true;
        									}
        								});
        								//displaying the popup
        								popup2.show();
        							}
        						});

        						messageContent = (EditText) msgForwardView.findViewById(R.id.msgContent);
        						// The body is prefilled, so forwarding sends the original text
        						// unless the user edits it.
        						messageContent.setText(smsContent);
        						ImageButton showContactsBtn2 = (ImageButton) msgForwardView.findViewById(R.id.showContactOptions);
        						showContactsBtn2.setOnClickListener(new View.OnClickListener() {
        							@Override
        							public void onClick(View v) {
        								Intent i2 = new Intent(getActivity(), ContactsPickerActivity.class);
        								startActivityForResult(i2, CONTACT_PICK_REQUEST);
        							}
        						});
        						alertDialogBuilderUserInput
        								.setCancelable(false)
        								.setPositiveButton(
        										"Send",
        										new DialogInterface.OnClickListener() {
        											public void onClick(
        													DialogInterface dialogBox,
        													int id) {
        												// Recipients are resolved exactly as in the compose
        												// dialog: picked contacts first, then the full
        												// contact list by name, then the remaining entries
        												// as raw numbers.
        												String[] phoneNumbers = phoneNoEditText
        														.getText().toString().split(", ");
        												HashSet<String> namesSet = new HashSet<String>();
        												for (int i = 0; i < phoneNumbers.length; i++) {
        													namesSet.add(phoneNumbers[i]);
        												}
        												if (!(namesSet.size() >= 0)
        														|| (namesSet.size() == 1 && namesSet
        														.contains(""))) {

        													Toast.makeText(
        															ctx,
        															"Empty Adress List, message Not sent",
        															Toast.LENGTH_LONG).show();
        												} else {
        													for (Contact contact : selectedContactsList) {
        														if (namesSet.contains(contact
        																.getName())) {

        															smsOrgUtil.sendSMS(
        																	contact.getPhone(),
        																	messageContent.getText()
        																			.toString(),
        																			ctx);
        															namesSet.remove(contact
        																	.getName());
        														}
        													}
        													if (namesSet.size() > 0) {

        														for (String cntctName : new ArrayList<String>(namesSet)) {
        															for (Contact cntct : contactsList
        																	.getContactArrayList()) {
        																if (cntct.getName()
        																		.equals(cntctName)) {
        																	smsOrgUtil
        																	.sendSMS(
        																			cntct.getPhone(),
        																			messageContent
        																			.getText()
        																			.toString(),
        																			ctx);
        																	namesSet.remove(cntct
        																			.getName());
        																}
        															}
        														}
        													}
        													if (namesSet.size() > 0) {

        														for (String cntctName : new ArrayList<String>(namesSet)) {
        															smsOrgUtil.sendSMS(
        																	cntctName,
        																	messageContent
        																	.getText()
        																	.toString(),
        																	ctx);
        															namesSet.remove(cntctName);
        														}
        													}
        												}

        											}

        										})

        								.setNegativeButton("Cancel",
        										new DialogInterface.OnClickListener() {
        											public void onClick(
        													DialogInterface dialogBox,
        													int id) {
        												dialogBox.cancel();
        											}
        										});

        						AlertDialog alertDialogAndroid2 = alertDialogBuilderUserInput
        								.create();
        						alertDialogAndroid2.show();

        						break;
        					case R.id.sendMsgToFolder:


        						PopupMenu folderMenu = new PopupMenu(parentActivity, view);
        						// Each folder name, read from column 1 of the folder list, becomes
        						// one item of the destination menu.
        						Cursor fldrCursor =sMSOrgDBUtil.getFolderList(ctx);
        						if(fldrCursor.getCount()>0)
        						{
        							while(fldrCursor.moveToNext())
        							{
        								folderMenu.getMenu().add(fldrCursor.getString(1));
        							}
        						}
        						// Safe to close before showing because the menu items already hold
        						// copies of the titles.
        						fldrCursor.close();
        						folderMenu.show();
        						folderMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
									@Override
				                    public boolean onMenuItemClick(MenuItem item) {
										// Copies the snapshot taken at long-press time into the
										// chosen folder, then reloads this folder's list.
										smsOrgDBUtil.insertMessageIntoFolder(sms, item.getTitle().toString(), "-100", ctx);
										populateMessageList(folderName);
				                        return true;
				                    }
				                });
        						break;
        					}
        					// Every item, including the call item when permission is missing,
        					// reports the click as handled.
        					return true;
        				}
        			});

        			popup.show();
        			return true;

        		}
        	});
		// Each filter run queries the database with the typed text; the cursor is kept in
		// filteredMsgCursor so the long-press handler and onDestroy can reach it.
		messageAdapter.setFilterQueryProvider(new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence constraint) {
                filteredMsgCursor = smsOrgDBUtil.getFolderMessagesOnFilter(ctx, folderName, constraint.toString());
				return filteredMsgCursor;
			}
		});
		searchButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("Tomas search clicked: ");
				String s = inputSearchBox.getText().toString();
				// An empty search box runs no filter; the button still hides.
				if(s.length()>0) {
					messageAdapter.setSearchString(s);
					messageAdapter.getFilter().filter(s);
				}
				// The search button hides after a search and reappears on the next edit of the
				// box.
				searchButton.setVisibility(View.GONE);
			}
			});
		inputSearchBox.addTextChangedListener( new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				searchButton.setVisibility(View.VISIBLE);
				System.out.println("on text chnge text: " + text);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
			});
        } catch(SQLiteException e){
            Toast.makeText(ctx, "Some error occurred during fetching folders.Please close the app and retry",Toast.LENGTH_LONG).show();
        }
	}

	@Override
	public void update(final Observable o, final Object arg) {
		System.out.println("Tomas InboxFragment update called");
        // Each notification reloads the current folder from the database.
        populateMessageList(folderName);
	}

    @Override
    public void onPause() {
        // Hides the select-to-delete menu item while the fragment is not in front; onCreateView
        // turns it back on.
        parentActivity.deleteOptionAvailable=false;
        getActivity().invalidateOptionsMenu();
        super.onPause();
    }
	@Override
	public void onDestroy() {
		// Unregistering stops update from reloading a destroyed fragment; both cursors are closed
		// here because nothing else closes them on teardown.
		SmsOrgObservers.getSmsOrgObserverInst().deleteObserver(this);
        if(parentActivity!=null)
            parentActivity.invalidateOptionsMenu();
		if (null != folderCursor && folderCursor.isClosed() != true)
			folderCursor.close();
		if (null != filteredMsgCursor && filteredMsgCursor.isClosed() != true)
			filteredMsgCursor.close();
		super.onDestroy();
	}

	/**
	 * Handles contacts picked in ContactsPickerActivity: they are either added to the
	 * recipient list or inserted as name and number into the message text.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// See which child activity is calling us back.
		if (requestCode == CONTACT_PICK_REQUEST) {
				// Picked contacts become recipients only if a dialog's recipient box exists; each
				// one is also added to selectedContactsList so Send can map its name to its phone.
				if (resultCode == Activity.RESULT_OK) {
					if (phoneNoEditText != null) {
						ArrayList<Contact> selectedContacts = data.getParcelableArrayListExtra("SelectedContacts");
						StringBuffer contactList = new StringBuffer();
						for (int i = 0; i < selectedContacts.size(); i++) {
							contactList.append(selectedContacts.get(i).getName());
							contactList.append(", ");
							selectedContactsList.add(selectedContacts.get(i));
						}
						// Picked names go in front of the existing text, each followed by ", ".
						// With "Bob" already typed and Ann picked, the box becomes "Ann, Bob",
						// which Send splits back into two names.
						contactList.append(phoneNoEditText.getText().toString());
						phoneNoEditText.setText(contactList);
					}
				}
		} else if (requestCode == CONTACT_PICK_FOR_INSERT_CONTACT) {
				if (resultCode == Activity.RESULT_OK) {
					if (messageContent != null) {
						ArrayList<Contact> selectedContacts = data.getParcelableArrayListExtra("SelectedContacts");
						StringBuffer contactList = new StringBuffer();
						for (int i = 0; i < selectedContacts.size(); i++) {
							contactList.append(selectedContacts.get(i).getName());
							contactList.append(" : ");
							contactList.append(selectedContacts.get(i).getPhone());
							contactList.append(", ");
						}
						// Each picked contact is appended to the message as "name : phone, "; the
						// recipient box is not touched.
						messageContent.setText(messageContent.getText().toString() + contactList);
					}
				}
		}

	}

}
