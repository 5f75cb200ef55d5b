/*
 * Lazily creates one shared SmsOrganizerDbHelper and one SQLiteDatabase in static fields. The
 * database getter goes through the helper getter, so the Context passed to whichever is called
 * first builds the helper, and later Contexts are ignored.
 */
package main.organizer.sms.trailblaze.smsorganizerDb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Singleton to maintain a single copy of SmsOrganizerDbHelper and SQLiteDatabase
 */
public class SMSOrgDB {

    private static SmsOrganizerDbHelper smsOrganizerDbHelper;
    private static SQLiteDatabase db;

    private SMSOrgDB(){

    }

    public static SmsOrganizerDbHelper getSmsOrganizerDbHelper(Context ctx){
        if (smsOrganizerDbHelper == null){
            smsOrganizerDbHelper = new SmsOrganizerDbHelper(ctx);
            return smsOrganizerDbHelper;
        }
        else{
            return smsOrganizerDbHelper;
        }
    }

    public static SQLiteDatabase getSISQLiteDatabase(Context ctx){
        if (db == null){
            // getReadableDatabase runs the helper's onCreate or onUpgrade when the stored schema
            // is missing or older; every later call returns this cached handle.
            db = getSmsOrganizerDbHelper(ctx).getReadableDatabase();
            return db;
        }
        else{
            return db;
        }
    }

}
