/*
 * Works the Folders screen, a grid showing each folder as "name(count)" with an unread badge. It
 * creates folders through the floating button's dialog, opens them through a passcode dialog when
 * they have one, moves a conversation into a folder and deletes folders. It also checks the rules
 * the app enforces, each through its toast: default folders stay, names are unique and the count
 * is capped. The grid helpers at the bottom read every cell's name through AppTest.texts.
 */
package main.organizer.sms.trailblaze.smsorganizer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class FolderTest extends AppTest {

    @Test
    public void foldersAreListedCreatedOpenedAndDeleted() {
        // Ten unread messages from a number that is no contact, all older than the usual phone's
        // messages, so they take ids 1 to 10 and the usual phone's messages take 11 to 15.
        for (int i = 0; i < 10; i++) {
            phone.message("+15550004", "Newsletter " + i, 1, 0, now - (500 + i) * 60000L);
        }
        SMSOrgMainActivity main = start();
        drawer(main, R.id.nav_folders);
        assertEquals("Folders", main.getTitle().toString());
        // There are fourteen received messages in all, and Inbox(13) and OTPs(1) together account
        // for them. Sent(1) is Alice's one sent message.
        assertEquals(Arrays.asList("Inbox(13)", "Sent(1)", "OTPs(1)"), names(main));
        // Inbox has at least eleven unread messages, the ten newsletters and Alice's last one, so
        // its badge is capped as "9+". Sent has no unread message and its badge is hidden.
        assertEquals("9+", text(row(grid(main), 0), R.id.folder_notification_badge));
        assertEquals(View.INVISIBLE, row(grid(main), 1).findViewById(R.id.folder_notification_badge).getVisibility());
        assertEquals("1", text(row(grid(main), 2), R.id.folder_notification_badge));

        create(main, "Work", "1234");
        assertEquals(Arrays.asList("Inbox(13)", "Sent(1)", "OTPs(1)", "Work(0)"), names(main));
        // the cell that showed Work's passcode, reused for Inbox, shows none
        assertEquals("", text(grid(main).getAdapter().getView(0, row(grid(main), 3), grid(main)), R.id.folder_code));
        drawer(main, R.id.nav_folders);

        // A wrong passcode only shows a toast and does not open Work.
        tap(grid(main), 3);
        passcode("9999");
        assertEquals("Wrong or invalid passcode", ShadowToast.getTextOfLatestToast());
        tap(grid(main), 3);
        passcode("1234");
        assertEquals("Work", main.getTitle().toString());
        assertEquals(0, list(main).getAdapter().getCount());

        drawer(main, R.id.nav_all_messages);
        // Row 0 of All Messages is Alice's thread, whose latest message is id 13, so that message
        // moves to Work.
        longPress(list(main), 0);
        pick("Move To Folder");
        pick("Work");
        drawer(main, R.id.nav_folders);
        assertEquals("Work(1)", names(main).get(3));
        longPress(grid(main), 3);
        pick("Delete");
        // Deleting a folder asks for its passcode. Afterwards message 13 is back in Inbox, not
        // lost.
        passcode("1234");
        assertEquals(Arrays.asList("Inbox(13)", "Sent(1)", "OTPs(1)"), names(main));
        assertEquals(Arrays.asList("Inbox"), column("SELECT f.NAME FROM MESSAGE_FOLDER m JOIN FOLDER f ON f._id = m.FOLDER_ID WHERE m.MESSAGE_ID = 13"));
    }

    @Test
    public void folderRulesRefuseDefaultsDuplicatesAndTooMany() {
        SMSOrgMainActivity main = start();
        drawer(main, R.id.nav_folders);
        // Cell 1 is Sent, and it is refused just as Inbox would be.
        longPress(grid(main), 1);
        pick("Delete");
        assertEquals("Inbox and Sent are default folders and Cannot be deleted", ShadowToast.getTextOfLatestToast());

        create(main, "Bills", "");
        // The second "Bills" is refused with a toast, so the grid still has four folders.
        create(main, "Bills", "");
        assertEquals("Error: There is an existing folder with same name", ShadowToast.getTextOfLatestToast());
        assertEquals(4, names(main).size());

        // A folder created with an empty passcode opens directly, with no passcode dialog.
        tap(grid(main), 3);
        assertEquals("Bills", main.getTitle().toString());
        drawer(main, R.id.nav_folders);
        for (int i = 0; i < 7; i++) {
            create(main, "Extra " + i, "");
        }
        // Three defaults plus Bills and seven extras make eleven. The twelfth is refused, and the
        // count stays at eleven.
        assertEquals(11, names(main).size());
        create(main, "One too many", "");
        assertEquals("You have exceeded maximum number of folders", ShadowToast.getTextOfLatestToast());
        assertEquals(11, names(main).size());
    }

    @Test
    public void cancelClosesTheNewFolderDialog() {
        SMSOrgMainActivity main = start();
        drawer(main, R.id.nav_folders);
        main.getFab().performClick();
        AlertDialog dialog = dialog();
        type(dialog, R.id.folderName, "Trips");
        // The negative button closes the dialog without creating "Trips", so only the three
        // defaults remain.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);

        assertFalse(dialog.isShowing());
        assertEquals(3, names(main).size());
    }

    private GridView grid(SMSOrgMainActivity main) {
        return (GridView) main.findViewById(R.id.foldergridview);
    }

    private List<String> names(SMSOrgMainActivity main) {
        return texts(grid(main), R.id.folder_name);
    }

    /**
     * Fills name and passcode in the latest dialog and confirms. An empty code leaves the folder
     * without a passcode.
     */
    private void create(SMSOrgMainActivity main, String name, String code) {
        main.getFab().performClick();
        AlertDialog dialog = dialog();
        type(dialog, R.id.folderName, name);
        type(dialog, R.id.passCode, code);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    private void passcode(String code) {
        AlertDialog ask = dialog();
        // The passcode dialog's field is found as the first EditText in its window, not by id.
        find(ask.getWindow().getDecorView(), EditText.class).setText(code);
        press(ask, DialogInterface.BUTTON_POSITIVE);
    }
}
