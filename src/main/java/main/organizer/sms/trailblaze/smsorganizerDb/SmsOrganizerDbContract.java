/*
 * Holds the table and column names that SmsOrganizerDbHelper concatenates into its CREATE and DROP
 * statements, with one nested class per table. Each nested class implements BaseColumns to inherit
 * _ID, which the helper declares as every table's INTEGER PRIMARY KEY. The string values, not the
 * constant names, are what end up in the database file. Renaming a value therefore breaks existing
 * databases unless the schema version is raised and the tables are rebuilt.
 */
package main.organizer.sms.trailblaze.smsorganizerDb;

import android.provider.BaseColumns;

/**
 * Table and column names of the SmsOrganizer database
 */
public class SmsOrganizerDbContract {

    /**
     * The private constructor keeps the holder from being instantiated; only its nested constants
     * are meant to be used.
     */
    private SmsOrganizerDbContract(){}

    /* Inner class that defines the table contents */
    /* DO NOT CHANGE THESE ONCE SET IN PRODUCTION
     * single most important points about it is to be extra careful WHEN changing the COLUMN NAME of a particular TABLE */
    public static class SMSMessage implements BaseColumns {
        public static final String TABLE_NAME = "SMS_MESSAGE";
        public static final String COLUMN_NAME_MSG_ID = "MESSAGE_ID";
        public static final String COLUMN_NAME_TIME= "TIME";
        public static final String COLUMN_NAME_ADDRESS= "ADDRESS";
        public static final String COLUMN_NAME_THREAD_ID= "THREAD_ID";
        public static final String COLUMN_NAME_CONTENT= "CONTENT";
        public static final String COLUMN_NAME_READ= "READ";
        public static final String COLUMN_NAME_DELIVERED= "DELIVERED";
        public static final String COLUMN_NAME_RECEIVED_SENT= "RECEIVED_SENT";
    }

    /**
     * The helper creates NAME as NOT NULL UNIQUE, so folder names cannot repeat within the table.
     */
    public static class Folder implements BaseColumns {
        public static final String TABLE_NAME = "FOLDER";
        public static final String COLUMN_NAME_NAME = "NAME";
        public static final String COLUMN_NAME_PCODE = "PCODE";
    }

    public static class Rules implements BaseColumns {
        public static final String TABLE_NAME = "RULES";
        public static final String COLUMN_NAME_NAME = "NAME";
        public static final String COLUMN_NAME_ADDRESS_CONTAINS_TEXT = "ADDRESS_CONTAINS_TEXT";
        /**
         * Here and at APPLY_EXISTING the constant names and the values differ: the real columns
         * are CONTENT_CONTAINS_TEXT and APPLY_EXIST. Raw SQL must therefore use the constants
         * rather than names typed from memory.
         */
        public static final String COLUMN_NAME_MSG_CONTENT_CONTAINS_TEXT = "CONTENT_CONTAINS_TEXT";
        public static final String COLUMN_NAME_ACTION = "ACTION";
        public static final String COLUMN_NAME_PERM_DELETE = "PERM_DELETE";
        public static final String COLUMN_NAME_FOLDER = "FOLDER";
        public static final String COLUMN_NAME_RULE_DELAY = "RULE_DELAY"; //V saving delay as String
        public static final String COLUMN_NAME_APPLY_EXISTING = "APPLY_EXIST";
    }


    public static class MessageFolder implements BaseColumns {
        //V same columns as ConvLatest, plus RULES_APPLIED
        public static final String TABLE_NAME = "MESSAGE_FOLDER";
        /**
         * The helper declares THREAD_ID as TEXT here and in CONV_LATEST but as INTEGER in
         * SMS_MESSAGE. The same thread id therefore gets a different column affinity depending on
         * the table.
         */
        public static final String COLUMN_NAME_FOLDER_ID = "FOLDER_ID";
        public static final String COLUMN_NAME_MSG_ID = "MESSAGE_ID";
        public static final String COLUMN_NAME_MSG_TIME= "TIME";
        public static final String COLUMN_NAME_MSG_ADDRESS= "ADDRESS";
        public static final String COLUMN_NAME_MSG_THREAD_ID= "THREAD_ID";
        /**
         * The value "TEXT" is also a SQLite type name. It is not a reserved word, so the helper's
         * "TEXT TEXT" column definition is valid.
         */
        public static final String COLUMN_NAME_MSG_TEXT= "TEXT";
        public static final String COLUMN_NAME_READ= "READ";
        public static final String COLUMN_NAME_DELIVERED= "DELIVERED";
        public static final String COLUMN_NAME_RULES_APPLIED= "RULES_APPLIED";
        public static final String COLUMN_NAME_RECEIVED_SENT= "RECEIVED_SENT";
    }

    public static class ConvLatest implements BaseColumns {
        public static final String TABLE_NAME = "CONV_LATEST";
        public static final String COLUMN_NAME_FOLDER_ID = "FOLDER_ID";
        public static final String COLUMN_NAME_MSG_ID = "MESSAGE_ID";
        public static final String COLUMN_NAME_MSG_TIME= "TIME";
        public static final String COLUMN_NAME_MSG_ADDRESS= "ADDRESS";
        public static final String COLUMN_NAME_MSG_THREAD_ID= "THREAD_ID";
        public static final String COLUMN_NAME_MSG_TEXT= "TEXT";
        public static final String COLUMN_NAME_READ= "READ";
        public static final String COLUMN_NAME_DELIVERED= "DELIVERED";
        public static final String COLUMN_NAME_RECEIVED_SENT= "RECEIVED_SENT";
    }


    public static class ExecutionLog implements BaseColumns {
        public static final String TABLE_NAME = "EXECUTION_LOG";
        public static final String COLUMN_NAME_EXECUTION_TIME = "EXECUTION_TIME";
        public static final String COLUMN_NAME_EXECUTION_STATUS = "EXECUTION_STATUS";
    }
}
