/*
 * Defines the SmsOrganizer SQLite schema as CREATE and DROP statements built from the contract's
 * names, and hands them to SQLiteOpenHelper's lifecycle. On first open, onCreate builds all six
 * tables. When the stored version differs from DATABASE_VERSION, onUpgrade or onDowngrade decides
 * whether to drop and rebuild them. reCreate runs the same drop-then-create sequence on demand,
 * and SMSOrgDB shares one instance of this helper through a static field.
 */
package main.organizer.sms.trailblaze.smsorganizerDb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Single Source of Truth for the Schema of the SmsOrganizer database
 */
public class SmsOrganizerDbHelper extends SQLiteOpenHelper {
    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 5;

    /**
     * This is the file name under the app's database directory; a different name opens a separate,
     * empty database rather than migrating the old one.
     */
    public static final String DATABASE_NAME = "SmsOrganizer.db";

    /**
     * These fragments start with a space so they can be appended directly to a column name, e.g.
     * "NAME" + TEXT_TYPE gives "NAME TEXT". COMMA_SEP has no space, which SQL accepts.
     */
    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";

    /**
     * _ID comes from BaseColumns, so the key column is named _id, which Android cursor adapters
     * expect. Declared INTEGER PRIMARY KEY, it aliases SQLite's rowid and is assigned
     * automatically when omitted on insert.
     */
    private static final String SQL_CREATE_SMSMESSAGE_TABLE =
            "CREATE TABLE " + SmsOrganizerDbContract.SMSMessage.TABLE_NAME + " (" +
                    SmsOrganizerDbContract.SMSMessage._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                     SmsOrganizerDbContract.SMSMessage.COLUMN_NAME_MSG_ID + INTEGER_TYPE + COMMA_SEP +
                    SmsOrganizerDbContract.SMSMessage.COLUMN_NAME_ADDRESS + TEXT_TYPE + COMMA_SEP +
                    SmsOrganizerDbContract.SMSMessage.COLUMN_NAME_CONTENT + TEXT_TYPE + COMMA_SEP +
                    SmsOrganizerDbContract.SMSMessage.COLUMN_NAME_THREAD_ID + INTEGER_TYPE + COMMA_SEP +
                    SmsOrganizerDbContract.SMSMessage.COLUMN_NAME_TIME + INTEGER_TYPE + COMMA_SEP +
                    SmsOrganizerDbContract.SMSMessage.COLUMN_NAME_RECEIVED_SENT + INTEGER_TYPE + COMMA_SEP +
                    SmsOrganizerDbContract.SMSMessage.COLUMN_NAME_READ + INTEGER_TYPE + COMMA_SEP +
                    SmsOrganizerDbContract.SMSMessage.COLUMN_NAME_DELIVERED + INTEGER_TYPE +
                    " )";

    /**
     * IF EXISTS lets these drops run even when a table was never created, so onUpgrade and
     * reCreate do not fail on a partial schema.
     */
    private static final String SQL_DELETE_SMSMESSAGE_TABLE =
            "DROP TABLE IF EXISTS " + SmsOrganizerDbContract.SMSMessage.TABLE_NAME;


    /**
     * Expands to CREATE TABLE FOLDER (_id INTEGER PRIMARY KEY,NAME TEXT NOT NULL UNIQUE ,PCODE
     * TEXT ). Inserting a second folder with an existing NAME, or with a null NAME, violates the
     * constraint and the insert fails.
     */
    private static final String SQL_CREATE_FOLDER_TABLE =
            "CREATE TABLE " + SmsOrganizerDbContract.Folder.TABLE_NAME + " (" +
                    SmsOrganizerDbContract.Folder._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                    SmsOrganizerDbContract.Folder.COLUMN_NAME_NAME + TEXT_TYPE + " NOT NULL UNIQUE " + COMMA_SEP +
                    SmsOrganizerDbContract.Folder.COLUMN_NAME_PCODE + TEXT_TYPE +
                    " )";

    private static final String SQL_DELETE_FOLDER_TABLE =
            "DROP TABLE IF EXISTS " + SmsOrganizerDbContract.Folder.TABLE_NAME;


    /**
     * PERM_DELETE and APPLY_EXIST are INTEGER columns. RULE_DELAY and FOLDER are declared TEXT,
     * unlike the INTEGER FOLDER_ID used by MESSAGE_FOLDER and CONV_LATEST, so values written there
     * keep TEXT affinity.
     */
    private static final String SQL_CREATE_RULES_TABLE = "CREATE TABLE " + SmsOrganizerDbContract.Rules.TABLE_NAME + " (" +
            SmsOrganizerDbContract.Rules._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
            SmsOrganizerDbContract.Rules.COLUMN_NAME_NAME + TEXT_TYPE + COMMA_SEP +
            SmsOrganizerDbContract.Rules.COLUMN_NAME_ADDRESS_CONTAINS_TEXT + TEXT_TYPE + COMMA_SEP +
            SmsOrganizerDbContract.Rules.COLUMN_NAME_MSG_CONTENT_CONTAINS_TEXT + TEXT_TYPE + COMMA_SEP +
            SmsOrganizerDbContract.Rules.COLUMN_NAME_ACTION + TEXT_TYPE + COMMA_SEP +
            SmsOrganizerDbContract.Rules.COLUMN_NAME_PERM_DELETE + INTEGER_TYPE + COMMA_SEP +
            SmsOrganizerDbContract.Rules.COLUMN_NAME_FOLDER + TEXT_TYPE + COMMA_SEP +
            SmsOrganizerDbContract.Rules.COLUMN_NAME_RULE_DELAY + TEXT_TYPE + COMMA_SEP +
            SmsOrganizerDbContract.Rules.COLUMN_NAME_APPLY_EXISTING + INTEGER_TYPE + //V SQLite has no bit type, so stored as integer
            " )";
    private static final String SQL_DELETE_RULES_TABLE = "DROP TABLE IF EXISTS " + SmsOrganizerDbContract.Rules.TABLE_NAME;

    //V table for message_folder (mapping SMS_Msg to Folder)
    private static final String SQL_CREATE_MESSAGEFOLDER_TABLE = "CREATE TABLE " + SmsOrganizerDbContract.MessageFolder.TABLE_NAME + " (" +
            SmsOrganizerDbContract.MessageFolder._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
            SmsOrganizerDbContract.MessageFolder.COLUMN_NAME_FOLDER_ID + INTEGER_TYPE + COMMA_SEP +
            SmsOrganizerDbContract.MessageFolder.COLUMN_NAME_MSG_ID + INTEGER_TYPE + COMMA_SEP +
            SmsOrganizerDbContract.MessageFolder.COLUMN_NAME_MSG_ADDRESS + TEXT_TYPE + COMMA_SEP +
            SmsOrganizerDbContract.MessageFolder.COLUMN_NAME_MSG_TEXT + TEXT_TYPE + COMMA_SEP +
            SmsOrganizerDbContract.MessageFolder.COLUMN_NAME_MSG_THREAD_ID + TEXT_TYPE + COMMA_SEP +
            SmsOrganizerDbContract.MessageFolder.COLUMN_NAME_MSG_TIME + INTEGER_TYPE + COMMA_SEP +
            SmsOrganizerDbContract.MessageFolder.COLUMN_NAME_RECEIVED_SENT + INTEGER_TYPE + COMMA_SEP +
            SmsOrganizerDbContract.MessageFolder.COLUMN_NAME_READ + INTEGER_TYPE + COMMA_SEP +
            SmsOrganizerDbContract.MessageFolder.COLUMN_NAME_DELIVERED + INTEGER_TYPE + COMMA_SEP +
            SmsOrganizerDbContract.MessageFolder.COLUMN_NAME_RULES_APPLIED + TEXT_TYPE +
            " )";

    private static final String SQL_CREATE_MESSAGEFOLDER_INDEX_FOLDER_ID =
            "CREATE INDEX " + "FOLDER_ID_INDEX" +
            " ON " + SmsOrganizerDbContract.MessageFolder.TABLE_NAME + "(" + SmsOrganizerDbContract.MessageFolder.COLUMN_NAME_FOLDER_ID + ")";


    private static final String SQL_DELETE_MESSAGEFOLDER_TABLE =
            "DROP TABLE IF EXISTS " + SmsOrganizerDbContract.MessageFolder.TABLE_NAME;

    //V table for CONV_LATEST
    private static final String SQL_CREATE_CONVLATEST_TABLE = "CREATE TABLE " + SmsOrganizerDbContract.ConvLatest.TABLE_NAME + " (" +
            SmsOrganizerDbContract.MessageFolder._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
            SmsOrganizerDbContract.ConvLatest.COLUMN_NAME_FOLDER_ID + INTEGER_TYPE + COMMA_SEP +
            SmsOrganizerDbContract.ConvLatest.COLUMN_NAME_MSG_ID + INTEGER_TYPE + COMMA_SEP +
            SmsOrganizerDbContract.ConvLatest.COLUMN_NAME_MSG_ADDRESS + TEXT_TYPE + COMMA_SEP +
            SmsOrganizerDbContract.ConvLatest.COLUMN_NAME_MSG_TEXT + TEXT_TYPE + COMMA_SEP +
            SmsOrganizerDbContract.ConvLatest.COLUMN_NAME_MSG_THREAD_ID + TEXT_TYPE + COMMA_SEP +
            SmsOrganizerDbContract.ConvLatest.COLUMN_NAME_MSG_TIME + INTEGER_TYPE + COMMA_SEP +
            SmsOrganizerDbContract.ConvLatest.COLUMN_NAME_RECEIVED_SENT + INTEGER_TYPE + COMMA_SEP +
            SmsOrganizerDbContract.ConvLatest.COLUMN_NAME_READ + INTEGER_TYPE + COMMA_SEP +
            SmsOrganizerDbContract.ConvLatest.COLUMN_NAME_DELIVERED + INTEGER_TYPE +
            " )";


    private static final String SQL_DELETE_CONVLATEST_TABLE =
            "DROP TABLE IF EXISTS " + SmsOrganizerDbContract.ConvLatest.TABLE_NAME;

    //V table for EXECUTION_LOG
    private static final String SQL_CREATE_EXECUTIONLOG_TABLE = "CREATE TABLE " + SmsOrganizerDbContract.ExecutionLog.TABLE_NAME + " (" +
            SmsOrganizerDbContract.ExecutionLog._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
            SmsOrganizerDbContract.ExecutionLog.COLUMN_NAME_EXECUTION_TIME + INTEGER_TYPE + COMMA_SEP +
            SmsOrganizerDbContract.ExecutionLog.COLUMN_NAME_EXECUTION_STATUS + TEXT_TYPE +
            " )";

    private static final String SQL_DELETE_EXECUTIONLOG_TABLE = "DROP TABLE IF EXISTS " + SmsOrganizerDbContract.ExecutionLog.TABLE_NAME;

    /**
     * A null factory selects the default cursor factory. SQLiteOpenHelper opens nothing here; file
     * creation and version checks wait for the first getReadableDatabase or getWritableDatabase
     * call.
     */
    public SmsOrganizerDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper calls this only when the file has no schema version yet, inside its own
     * transaction. An exception from any statement therefore rolls back the tables already
     * created.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_SMSMESSAGE_TABLE);
        db.execSQL(SQL_CREATE_FOLDER_TABLE);
        db.execSQL(SQL_CREATE_RULES_TABLE);
        db.execSQL(SQL_CREATE_MESSAGEFOLDER_TABLE);
        db.execSQL(SQL_CREATE_CONVLATEST_TABLE);
        db.execSQL(SQL_CREATE_EXECUTIONLOG_TABLE);
    }

    /**
     * SQLiteOpenHelper calls this when the stored version is below DATABASE_VERSION. With no
     * per-version migration, every older schema takes the same path. For example, a file at
     * version 3 opened with version 5 passes 3 < 5, all six tables are dropped with their rows,
     * and onCreate rebuilds them empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //V any schema older than version 5 is dropped and recreated
        if (oldVersion < DATABASE_VERSION) {
            db.execSQL(SQL_DELETE_SMSMESSAGE_TABLE);
            db.execSQL(SQL_DELETE_FOLDER_TABLE);
            db.execSQL(SQL_DELETE_RULES_TABLE);
            db.execSQL(SQL_DELETE_MESSAGEFOLDER_TABLE);
            db.execSQL(SQL_DELETE_CONVLATEST_TABLE);
            db.execSQL(SQL_DELETE_EXECUTIONLOG_TABLE);
            // This must follow the drops: onCreate uses plain CREATE TABLE without IF NOT EXISTS,
            // so running it while any table still exists would throw.
            onCreate(db);
        }
    }

    /**
     * Overriding this avoids SQLiteOpenHelper's default downgrade exception. Forwarding to
     * onUpgrade with an oldVersion above DATABASE_VERSION, e.g. 6 against 5, fails the oldVersion
     * < 5 test, so the existing tables and data are left as they are.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    //V drops and recreates all tables on the given database
    public void reCreate(SQLiteDatabase db) {
        // This runs the same drop sequence as onUpgrade but without a version check, so every call
        // erases all rows in the six tables. The database passed in must accept schema changes, or
        // execSQL throws.
        db.execSQL(SQL_DELETE_SMSMESSAGE_TABLE);
        db.execSQL(SQL_DELETE_FOLDER_TABLE);
        db.execSQL(SQL_DELETE_RULES_TABLE);
        db.execSQL(SQL_DELETE_MESSAGEFOLDER_TABLE);
        db.execSQL(SQL_DELETE_CONVLATEST_TABLE);
        db.execSQL(SQL_DELETE_EXECUTIONLOG_TABLE);
        // Rebuilds the tables from the current statements; the file's stored version number is not
        // touched here.
        onCreate(db);
    }
}
