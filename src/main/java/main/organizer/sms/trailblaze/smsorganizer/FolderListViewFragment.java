/*
 * Shows the folders as a grid, lets the user create a folder through the shared floating action
 * button, open a folder by tapping it, and delete it from a long-press menu. Folder data comes
 * from SMSOrgDBUtil.getFolderListWithCount and is shown through FolderListCustomAdapter. Each
 * change made here reloads the whole grid through populateFolderList, and so does each update from
 * the SmsOrgObservers instance this fragment joins in onCreateView and leaves in onDestroy. A
 * folder whose cell shows a non-empty code asks for that passcode before it can be opened or
 * deleted, and an opened folder is passed to the activity's startFolderViewFragment.
 */
package main.organizer.sms.trailblaze.smsorganizer;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.PopupMenu;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import main.organizer.sms.trailblaze.smsorganizerDb.SMSOrgDBUtil;
import main.organizer.sms.trailblaze.smsorganizerReceivers.SmsOrgObservers;
import main.organizer.sms.trailblaze.smsorganizerUtil.FolderBean;
import main.organizer.sms.trailblaze.smsorganizerUtil.FolderListCustomAdapter;

public class FolderListViewFragment extends Fragment implements Observer {

    /**
     * Application context set in onCreateView; used for database calls, toasts, inflating the
     * dialog layout and building the passcode EditText.
     */
    Context ctx;

    SMSOrgMainActivity parentActivity;

    FragmentManager fm;
    FloatingActionButton floatActionButton;
    GridView gridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /* Handling the Action Bar */
        parentActivity = (SMSOrgMainActivity) getActivity();
        parentActivity.setTitle("Folders");
        floatActionButton = parentActivity.getFab();
        fm = parentActivity.getMyFragmentManager();

        ctx = getActivity().getApplicationContext();
        final View view = inflater.inflate(R.layout.folder_list_view_layout, container, false);

        gridView = (GridView) view.findViewById(R.id.foldergridview);
        // The button is shared with other screens, so its icon, visibility and click action are
        // all reset here each time this view is created.
        floatActionButton.setImageResource(android.R.drawable.ic_input_add);
        floatActionButton.setVisibility(View.VISIBLE);
        floatActionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The dialog layout is inflated with no parent because the AlertDialog takes it as
                // its content view.
                LayoutInflater li = LayoutInflater.from(ctx);
                View mView = li.inflate(R.layout.folder_name_dialog_layout, null);

                AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(getActivity());
                alertDialogBuilderUserInput.setView(mView);
                final EditText folderNameEditText = (EditText) mView.findViewById(R.id.folderName);
                final EditText passCodeEditText = (EditText) mView.findViewById(R.id.passCode);
                // Not cancellable, so the dialog closes only through Create or Cancel. Create
                // passes the raw text of both fields to createFolder, an empty passcode included,
                // and createFolder decides whether the folder can be made.
                alertDialogBuilderUserInput.setCancelable(false).setPositiveButton("Create", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogBox, int id) {
                        createFolder(folderNameEditText.getText().toString(), passCodeEditText.getText().toString());
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogBox, int id) {
                        dialogBox.cancel();
                        // Cancel also hides the soft keyboard that the text fields opened; the
                        // Create path does not call this.
                        hideKeyboardFrom(ctx);
                    }
                });
                AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
                alertDialogAndroid.show();

            }
        });
        // Registered before the first load so that observer updates refresh the grid while this
        // fragment lives; onDestroy removes it.
        SmsOrgObservers.getSmsOrgObserverInst().addObserver(this);
        // Loaded here rather than in onActivityCreated because gridView and ctx are already set at
        // this point.
        populateFolderList();

        return view;

    }


    /**
     * Reloads every folder with its count from the database and builds a new adapter and new click
     * listeners on each call. Because of this, the listeners always work on the same folder list
     * that gives the grid its current positions. Called on create, after a folder is created or
     * deleted, and on each observer update.
     */
    public void populateFolderList() {

        SMSOrgDBUtil smsOrgDBUtil = new SMSOrgDBUtil();

        // Final because the long-press listener looks the folder up by position in this same list.
        final ArrayList<FolderBean> folderNames = smsOrgDBUtil.getFolderListWithCount(ctx);

        gridView.setVisibility(View.VISIBLE);

        FolderListCustomAdapter folderAdapter = new FolderListCustomAdapter(folderNames, this);
        gridView.setAdapter(folderAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The tapped cell is a LinearLayout holding the folder_name and folder_code text
                // views. Their displayed text is read back here rather than taken from a
                // FolderBean.
                final LinearLayout gridElement = (LinearLayout) v;
                TextView folderNameView = (TextView) gridElement.findViewById(R.id.folder_name);
                final String folderName = folderNameView.getText().toString();

                TextView folderCodeView = (TextView) gridElement.findViewById(R.id.folder_code);
                final String folderCode = folderCodeView.getText().toString();
                // A non-empty folder_code locks the folder, so a tap shows a passcode prompt
                // instead of opening it. For example, with code "1234" the folder opens only if
                // the user types exactly "1234"; any other text, empty included, shows the
                // wrong-passcode toast.
                if (folderCode != null && folderCode.length() > 0) {
                    AlertDialog.Builder pCodeAlert = new AlertDialog.Builder(getActivity());
                    final EditText edittext = new EditText(ctx);
                    // Digits-only keypad, with black text for the typed passcode.
                    edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
                    edittext.setTextColor(Color.BLACK);
                    pCodeAlert.setMessage("Enter PassCode");
                    pCodeAlert.setTitle("PassCode Required");

                    pCodeAlert.setView(edittext);

                    pCodeAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String pcode = edittext.getText().toString();
                            if (pcode.equals(folderCode)) {
                                // The displayed name must contain "("; only the part before the
                                // last "(" is passed on, e.g. "Work(12)" gives "Work" and "Bills
                                // (old)(3)" gives "Bills (old)". Without a "(", substring(0, -1)
                                // throws StringIndexOutOfBoundsException.
                                startFolderViewFragment(folderName.substring(0, folderName.lastIndexOf("(")));
                            } else {
                                Toast.makeText(ctx, "Wrong or invalid passcode", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    // Cancel does nothing beyond the dialog closing itself.
                    pCodeAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }

                    });

                    pCodeAlert.show();

                } else {
                    // An unlocked folder opens at once, with the same cut before the last "(" as
                    // in the passcode path.
                    startFolderViewFragment(folderName.substring(0, folderName.lastIndexOf("(")));
                }
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                                @Override
                                                public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                                                               int pos, long id) {
                                                    // The position indexes the list captured by this
                                                    // populateFolderList call, which is the list the
                                                    // adapter shows.
                                                    final FolderBean folder = folderNames.get(pos);
                                                    PopupMenu popup = new PopupMenu(parentActivity, arg1);
                                                    MenuInflater mInflater = popup.getMenuInflater();
                                                    // Reuses the rule_folder_long_press menu; only its
                                                    // deleteRuleOrFolder item does anything here.
                                                    mInflater.inflate(R.menu.rule_folder_long_press, popup.getMenu());
                                                    TextView folderCodeView = (TextView) arg1.findViewById(R.id.folder_code);
                                                    final String folderCode = folderCodeView.getText().toString();

                                                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                                        @Override
                                                        public boolean onMenuItemClick(MenuItem item) {
                                                            switch (item.getItemId()) {
                                                                case R.id.deleteRuleOrFolder:
                                                                    // Checked before the passcode, so Inbox and Sent are
                                                                    // never deleted from this menu, even when they carry
                                                                    // a code.
                                                                    if(folder.getFolderName().equals("Inbox") || folder.getFolderName().equals("Sent")) {
                                                                        Toast.makeText(ctx, "Inbox and Sent are default folders and Cannot be deleted", Toast.LENGTH_LONG).show();
                                                                        return true;
                                                                    }
                                                                    // A locked folder needs its passcode before
                                                                    // deletion, using the same exact-text comparison as
                                                                    // opening.
                                                                    if (folderCode != null && folderCode.length() > 0) {
                                                                        AlertDialog.Builder pCodeAlert = new AlertDialog.Builder(getActivity());
                                                                        final EditText edittext = new EditText(ctx);
                                                                        edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
                                                                        edittext.setTextColor(Color.BLACK);
                                                                        pCodeAlert.setMessage("Enter PassCode");
                                                                        pCodeAlert.setTitle("PassCode Required");

                                                                        pCodeAlert.setView(edittext);

                                                                        pCodeAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                                                String pcode = edittext.getText().toString();
                                                                                if (pcode.equals(folderCode)) {
                                                                                    // The grid is reloaded after deleting so the removed
                                                                                    // folder's cell goes away; the reload also replaces
                                                                                    // these listeners.
                                                                                    smsOrgDBUtil.deleteFolder(ctx, folder);
                                                                                    populateFolderList();
                                                                                } else {
                                                                                    Toast.makeText(ctx, "Wrong or invalid passcode", Toast.LENGTH_SHORT).show();
                                                                                }
                                                                            }
                                                                        });

                                                                        pCodeAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialog, int whichButton) {

                                                                            }

                                                                        });

                                                                        pCodeAlert.show();

                                                                    } else {
                                                                        smsOrgDBUtil.deleteFolder(ctx, folder);
                                                                        populateFolderList();
                                                                    }

                                                                    break;
                                                                default:
                                                                    break;
                                                            }

                                                            // Every menu item is reported as handled, including
                                                            // items that do nothing here.
                                                            return true;
                                                        }
                                                    });
                                                    popup.show();
                                                    // Returning true consumes the long press, so it does
                                                    // not also fire the item click that would open the
                                                    // folder.
                                                    return true;
                                                }
                                            }

        );

    }

    /**
     * Asks the database whether another folder is allowed before inserting. A constraint failure
     * from the insert is reported as a likely duplicate name. Any other exception gets a general
     * error toast and its message printed. The grid is reloaded after every insert attempt,
     * whether it succeeded or failed, but not when the folder limit blocks creation.
     */
    private void createFolder(String name, String passCode) {
        SMSOrgDBUtil smsOrgDBUtil = new SMSOrgDBUtil();
        int retCode = smsOrgDBUtil.checkFolderCreateValidity(ctx);
        // 1 means the folder limit has been reached
        if (retCode == 1) {
            Toast.makeText(ctx, "You have exceeded maximum number of folders", Toast.LENGTH_LONG).show();
        } else {
            try {
                smsOrgDBUtil.createFolder(name, passCode, ctx);
            } catch (SQLiteConstraintException e) {
                Toast.makeText(ctx, "There was an error in folder creation.Was the folder name unique?", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(ctx, "There was an internal error in folder creation", Toast.LENGTH_LONG).show();
                System.out.println(e.getMessage());
            }
            populateFolderList();
        }
    }

    /**
     * Hands the bare folder name, with its count suffix already cut off, to the hosting
     * SMSOrgMainActivity's method of the same name.
     */
    public void startFolderViewFragment(String name) {
        ((SMSOrgMainActivity) getActivity()).startFolderViewFragment(name);
    }

    /**
     * Uses the window token of the activity's decor view, which is there whether or not a view
     * has focus.
     */
    public void hideKeyboardFrom(Context ctx) {
        View v = parentActivity.getWindow().getDecorView();

        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void update(Observable o, Object arg) {
        System.out.println("Robin InboxFragment update called");
        populateFolderList();
    }

    @Override
    public void onDestroy() {
        // Leaves the observer set so that later updates no longer call populateFolderList on this
        // destroyed fragment.
        SmsOrgObservers.getSmsOrgObserverInst().deleteObserver(this);
        super.onDestroy();
    }

}
