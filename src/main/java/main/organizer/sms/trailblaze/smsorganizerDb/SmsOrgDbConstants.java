package main.organizer.sms.trailblaze.smsorganizerDb;

/**
 * Inbox and sent IDs are fixed numbers, not looked up from the FOLDER table.
 */
public class SmsOrgDbConstants {

    //V max number of rules
    public static final int MAX_RULE_ALLOWED = 10;
    //V max number of folders
    public static final int MAX_FOLDER_ALLOWED = 10;

    //V INBOX Folder ID
    public static final int FOLDER_ID_INBOX = 1;
    //V SENT Folder ID
    public static final int FOLDER_ID_SENT = 2;
}
