/*
 * Loads every stored message of one thread from the app's SMS_MESSAGE table on a background
 * thread, oldest first, and appends them to a caller's list in batches, redrawing the adapter
 * after each batch. Each row becomes an SMessage with a delivery text. publishProgress after each
 * row lets onProgressUpdate flush once ten or more are waiting, and onPostExecute flushes the
 * rest. tempMessageHolder is shared by both threads and locked on each access.
 */
package main.organizer.sms.trailblaze.smsorganizerUtil;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.TextView;

import java.util.ArrayList;

import main.organizer.sms.trailblaze.smsorganizerDb.SMSOrgDB;

public class ConversationLoader extends AsyncTask<String, Void, Void> {

    Context context;
    int loadedMessagesCount, totalMessagesCount;
    public TextView txtProgress;
    ConversationCustomAdapter conversationCustomAdapter;
    String threadId;
    private ArrayList<SMessage> smsList;
    private ArrayList<SMessage> tempMessageHolder;

    public ConversationLoader(Context context, String threadId, ArrayList<SMessage> smsList, ConversationCustomAdapter conversationCustomAdapter) {
        this.context = context;
        this.smsList = smsList;
        this.threadId = threadId;
        this.conversationCustomAdapter = conversationCustomAdapter;
        tempMessageHolder = new ArrayList<>();
        loadedMessagesCount = 0;
        totalMessagesCount = 0;
        txtProgress = null;
    }

    @Override
    protected Void doInBackground(String... filters) {

        SQLiteDatabase db = SMSOrgDB.getSISQLiteDatabase(context);
        // Columns are read by position below, so this order must stay in step with those indexes;
        // _id at index 0 is not read.
        String[] projection = {"_id",
                "MESSAGE_ID",
                "ADDRESS",
                "CONTENT",
                "THREAD_ID",
                "TIME",
                "RECEIVED_SENT",
                "DELIVERED"
        };
        String selection = "THREAD_ID= ? ";
        String[] selectionArgs = {threadId};
        String sortOrder = "TIME ASC";

        Cursor c = db.query("SMS_MESSAGE", projection, selection, selectionArgs,
                null, null, sortOrder);
        if (c.moveToFirst()) {
            do {
                // Index 5 (TIME) is passed before index 4 (THREAD_ID), so the constructor's
                // argument order differs from the projection's.
                SMessage s = new SMessage(c.getLong(1), c.getString(2),
                        c.getString(3), null, c.getLong(5),
                        c.getLong(4), c.getInt(6), 1);
                // A DELIVERED value of 0 reads "Not Delivered", and any other value reads
                // "Delivered".
                String resultValue = c.getInt(7) == 0 ? "Not Delivered" : "Delivered";
                s.setDeliveryStatus(resultValue);
                synchronized (tempMessageHolder) {
                    tempMessageHolder.add(s);
                }
                loadedMessagesCount++;
                publishProgress();
            } while (c.moveToNext());
        }
        c.close();
        return null;
    }

    protected void onProgressUpdate(Void... v) {
        synchronized (tempMessageHolder) {
            if (tempMessageHolder.size() >= 10) {
                // With no list the holder is not cleared here, so messages pile up until
                // onPostExecute clears them.
                if (smsList != null) {
                    smsList.addAll(tempMessageHolder);
                    conversationCustomAdapter.notifyDataSetChanged();
                    tempMessageHolder.clear();
                }
            }
        }

    }

    protected void onPostExecute(Void v) {
        synchronized (tempMessageHolder) {
            if (smsList != null) {
                // Delivers the final batch of any size and redraws the adapter; the holder is
                // cleared either way.
                smsList.addAll(tempMessageHolder);
                conversationCustomAdapter.notifyDataSetChanged();
            }

            tempMessageHolder.clear();
        }
    }

}
