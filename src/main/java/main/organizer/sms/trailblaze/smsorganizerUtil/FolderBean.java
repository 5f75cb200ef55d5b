/*
 * Carries one folder's id, name, passcode, and total and unread message counts as a mutable object
 * with no logic. The counts and id are boxed Integers, so they may be null.
 * FolderListCustomAdapter reads them when it draws each folder.
 */
package main.organizer.sms.trailblaze.smsorganizerUtil;

public class FolderBean {

    Integer folderId;
    String folderName, passcode;
    Integer messagesCount;
    Integer unreadMessageCount;

    /**
     * The passcode comes last in the parameters although it is declared second among the fields.
     */
    public FolderBean(Integer folderId, String folderName, Integer messagesCount, Integer unreadMessageCount, String passCode) {
        this.folderId = folderId;
        this.folderName = folderName;
        this.messagesCount = messagesCount;
        this.unreadMessageCount = unreadMessageCount;
        this.passcode = passCode;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public Integer getMessagesCount() {
        return messagesCount;
    }

    public void setMessagesCount(Integer messagesCount) {
        this.messagesCount = messagesCount;
    }

    public Integer getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(Integer unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    /**
     * FolderListCustomAdapter unboxes this into its row id, which throws NullPointerException when
     * it is null.
     */
    public Integer getFolderId() {
        return folderId;
    }
    public void setFolderId(Integer folderId) {
        this.folderId = folderId;
    }
    public String getPasscode() {
        return passcode;
    }
    public void setPasscode(String passcode) {
        this.passcode = passcode;
    }
}
