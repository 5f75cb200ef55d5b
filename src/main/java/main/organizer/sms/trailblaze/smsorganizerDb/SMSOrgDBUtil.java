/*
 * Keeps the app's own SQLite tables in step with Android's SMS content provider and serves every
 * read and write the rest of the app makes on them. Messages are mirrored into SMS_MESSAGE, the
 * newest message of each thread is kept as one row in CONV_LATEST, and MESSAGE_FOLDER holds the
 * copy of a message filed into a user folder from FOLDER, with the rules that put it there. RULES
 * stores filter rules and EXECUTION_LOG stores run times. Most methods fetch the database from
 * SMSOrgDB.getSISQLiteDatabase on each call. The delete methods instead open their own
 * SmsOrganizerDbHelper and close it when done. Methods that return a Cursor leave closing it to
 * the caller.
 */
package main.organizer.sms.trailblaze.smsorganizerDb;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import main.organizer.sms.trailblaze.smsorganizer.R;
import main.organizer.sms.trailblaze.smsorganizerUtil.Contact;
import main.organizer.sms.trailblaze.smsorganizerUtil.ContactsList;
import main.organizer.sms.trailblaze.smsorganizerUtil.FolderBean;
import main.organizer.sms.trailblaze.smsorganizerUtil.RuleBean;
import main.organizer.sms.trailblaze.smsorganizerUtil.SMessage;

public class SMSOrgDBUtil {



	/**
	 * Copies every message in the SMS provider into SMS_MESSAGE and builds CONV_LATEST from them,
	 * all in one transaction, so a failure part way leaves neither table half filled. It inserts
	 * without checking for rows already present, so it suits a first fill of empty tables;
	 * syncApplicationMessages is the method that skips existing ids.
	 */
	public void copyAllMessagesToApplication(Context ctx){

		// Perform Write operation


		SQLiteDatabase db = SMSOrgDB.getSISQLiteDatabase(ctx);


		// The provider is sorted by date ascending, so within a thread each later row is newer
		// than the stored CONV_LATEST row and replaces it; after the loop each thread holds its
		// newest message.
		Uri inboxURI = Uri.parse("content://sms");
		String[] reqCols = new String[] { "_id", "address", "body", "thread_id", "date","type","read" };
		ContentResolver cr = ctx.getContentResolver();
		Cursor c = cr.query(inboxURI, reqCols, null, null, "date");

		Cursor convTableCrsr = null;

		// With no provider rows the transaction is never opened, and both tables stay as they
		// were.
		if (c.getCount() > 0 ) {

			db.beginTransaction();

			try {
				// Read message from local SMS inbox
				while (c.moveToNext()) {

					ContentValues values = new ContentValues();
					// The thread id is read as a string because it is also the bind argument for
					// the CONV_LATEST lookup below.
					String threadId = c.getString(3);
					values.put("MESSAGE_ID", c.getLong(0));
					values.put("ADDRESS", c.getString(1));
					values.put("CONTENT", c.getString(2));
					values.put("THREAD_ID", c.getString(3));
					values.put("TIME", c.getLong(4));
					values.put("RECEIVED_SENT",c.getLong(5));
					values.put("READ",c.getLong(6));
					values.put("DELIVERED","1");

					db.insert(
							"SMS_MESSAGE",
							null, values);



					// Messages without a thread id still go into SMS_MESSAGE, but they cannot be
					// grouped, so they get no CONV_LATEST row and are only printed.
					if(threadId != null){
					String[] projection = {
							"_id",
							"TIME"
							};

					String whereClause = "THREAD_ID = ?";

					String[] whereArgs = { threadId };

					// Only the first row of this lookup is read: column 1 is its TIME, compared
					// with the provider row's date.
					convTableCrsr = db.query(
							"CONV_LATEST",
							projection,
							whereClause,
							whereArgs,
							null,
							null,
							null);



					// CONV_LATEST names the body column TEXT, whereas SMS_MESSAGE calls it
					// CONTENT, so the same provider values are packed a second time under that
					// name.
					ContentValues values1 = new ContentValues();
					values1.put("MESSAGE_ID", c.getLong(0));
					values1.put("ADDRESS", c.getString(1));
					values1.put("TEXT", c.getString(2));
					values1.put("THREAD_ID", c.getString(3));
					values1.put("TIME", c.getLong(4));
					values1.put("RECEIVED_SENT",c.getLong(5));
					values1.put("READ",c.getLong(6));
					values1.put("DELIVERED","1");

					if(convTableCrsr.getCount() > 0){
						convTableCrsr.moveToFirst();
						// The update runs only when the stored row is strictly older: with stored
						// TIME 1000 and a message at 1500 the row is replaced, and a second
						// message also at 1000 leaves it untouched.
						if(convTableCrsr.getLong(1) < c.getLong(4)){

							db.update("CONV_LATEST", values1, whereClause, whereArgs);

						}
					}
					else{

						db.insert(
								"CONV_LATEST",
								null, values1);
					}
					// Closed on each pass because a new cursor is opened for each message; the
					// check after the loop covers a cursor left open by an exception.
					convTableCrsr.close();

					}//end if threadId != null
					else{
						System.out.println("Null thread id message"+c.getLong(0)+" "+c.getString(1)+" "+c.getString(2));
					}
				}




			// Set transaction successful only when read is success and inserts succeeded.
			db.setTransactionSuccessful();


		} finally {
			// end transaction
			db.endTransaction();

		}


		}

		c.close();
		if(convTableCrsr!=null){
		 if(!convTableCrsr.isClosed()){
			 convTableCrsr.close();
		 }
		}


	}//End fun



	/**
	 * Files every SMS_MESSAGE row into the Inbox or Sent folder by writing one MESSAGE_FOLDER row
	 * per message. The folder rows named Inbox and Sent must already exist; when one is missing
	 * its id stays 0 and the rows are written with FOLDER_ID 0.
	 */
	public void populateDefaultFolders(Context ctx){

		// Perform Write operation

		SQLiteDatabase db = SMSOrgDB.getSISQLiteDatabase(ctx);
		int inboxFolderId= 0;
		int sentboxFolderId=0;
		String otpFolderId = null;

		// Get INBOX and SENT folder ids

		String[] projection = {
				"_id","NAME"
		};

		// One query fetches the ids of all three named folders; the loop below tells them apart by
		// the NAME column.
		String whereClause = "NAME IN ( ?,?,?) ";

		String[] whereArgs = {
				"Inbox","Sent","OTPs"
		};
		Cursor folderCursor = db.query(
				"FOLDER",
				projection,
				whereClause,
				whereArgs,
				null,
				null,
				null);

		if(folderCursor.getCount()>0){
			while(folderCursor.moveToNext()){
				if(folderCursor.getString(1).equals("Inbox")){
					inboxFolderId = folderCursor.getInt(0);
				}
				else if(folderCursor.getString(1).equals("Sent")){
					sentboxFolderId = folderCursor.getInt(0);
				}
				else if(folderCursor.getString(1).equals("OTPs")){
					otpFolderId = String.valueOf(folderCursor.getInt(0));
				}
			}
		}





		// Column indexes below follow getAllMessages' projection: 1 MESSAGE_ID, 2 ADDRESS, 3
		// CONTENT, 4 THREAD_ID, 5 TIME, 6 RECEIVED_SENT, 7 READ.
		Cursor c = getAllMessages(ctx);

		// if not empty than read all records

		if (c.getCount() > 0) {

			db.beginTransaction();

			try {
				// Read message from SMS_MESSAGE table
				while (c.moveToNext()) {
					// RECEIVED_SENT holds the provider's type column, where 1 is Android's inbox
					// type and 2 its sent type.
					Integer type=c.getInt(6);


					ContentValues values = new ContentValues();

					values.put("MESSAGE_ID", c.getString(1));
					values.put("ADDRESS", c.getString(2));
					values.put("TEXT", c.getString(3));
					values.put("TIME", c.getLong(5));
					values.put("THREAD_ID", c.getLong(4));
					values.put("RECEIVED_SENT",c.getLong(6));
					values.put("READ",c.getLong(7));
					values.put("DELIVERED","1");

					// Messages of any other type are still inserted, but with no FOLDER_ID value.
					if(type == 1){
						values.put("FOLDER_ID", inboxFolderId);
					}
					else if(type == 2){
						values.put("FOLDER_ID", sentboxFolderId);
					}




					db.insert(
							"MESSAGE_FOLDER",
							null, values);

				}

					// Set transaction successful only when read is success and inserts succeeded.
					db.setTransactionSuccessful();

			} finally {
				// end transaction
				db.endTransaction();

			}
		}



	c.close();
	folderCursor.close();

	}

	/**
	 * Returns every SMS_MESSAGE row, newest first; _id is index 0, so the message columns start at
	 * index 1.
	 */
	public Cursor getAllMessages(Context ctx){

		SQLiteDatabase db = SMSOrgDB.getSISQLiteDatabase(ctx);

		String[] projection = {
				"_id",
				"MESSAGE_ID",
				"ADDRESS",
				"CONTENT",
				"THREAD_ID",
				"TIME",
				"RECEIVED_SENT",
				"READ"
		};

		String sortBy =   "TIME DESC" ;

		Cursor c = db.query(
				"SMS_MESSAGE",
				projection,
				null,
				null,
				null,
				null,
				sortBy);

     return c;
	}

	/**
	 * Returns the messages to list for a folder name, newest first. The name held in the all_conv
	 * string resource is the conversation view and reads CONV_LATEST, one row per thread; any
	 * other name is looked up in FOLDER and its MESSAGE_FOLDER rows are returned. Both branches
	 * return the same eight columns in the same order, so callers can read either cursor by the
	 * same indexes.
	 */
	public Cursor getFolderMessages(Context ctx,String folderName) throws SQLiteException{

		Integer folderId =0;
		SQLiteDatabase db = SMSOrgDB.getSISQLiteDatabase(ctx);
		Cursor c = null;

		if(folderName.equals(ctx.getString(R.string.all_conv))){

			String[] projectionConvLatest = {
					"_id",
					"MESSAGE_ID",
					"ADDRESS",
					"TEXT",
					"TIME",
					"THREAD_ID",
					"RECEIVED_SENT",
					"READ"
			};




			String sortBy = "TIME DESC";

			c = db.query(
					"CONV_LATEST",
					projectionConvLatest,
					null,
					null,
					null,
					null,
					sortBy);

		}// end outer if
		else{


		String[] projection = {
				"_id"
		};

		String whereClause = "NAME= ? ";

		String[] whereArgs = {
				folderName
		};
		Cursor folderCursor = db.query(
				"FOLDER",
				projection,
				whereClause,
				whereArgs,
				null,
				null,
				null);

		// An unknown folder name leaves folderId at 0, so the query below matches only rows with
		// FOLDER_ID 0.
		if(folderCursor.getCount()>0){
			folderCursor.moveToFirst();
			folderId=folderCursor.getInt(0);
		}


		String[] projectionMsgFolder = {
				"_id",
				"MESSAGE_ID","ADDRESS",
				"TEXT","TIME",
				"THREAD_ID","RECEIVED_SENT",
				"READ"
		};

		whereClause = "FOLDER_ID= ? ";
		String[] whereArgs1 = { folderId.toString() };

		 String sortBy = "TIME DESC";

		 c = db.query(
				"MESSAGE_FOLDER",
				projectionMsgFolder,
				whereClause,
				whereArgs1,
				null,
				null,
				sortBy);

		folderCursor.close();
		}//end of else

		return c;
	}

	/**
	 * Returns SMS_MESSAGE rows whose TIME is at or after the given value, newest first; the bound
	 * is inclusive, so a message stamped exactly at time is included.
	 */
	public Cursor getAllMessagesPostDate(Context ctx,long time){

		SQLiteDatabase db = SMSOrgDB.getSISQLiteDatabase(ctx);


		String[] projection = {
				"MESSAGE_ID",
				"ADDRESS",
				"CONTENT",
				"THREAD_ID",
				"TIME",
				"RECEIVED_SENT",
				"READ"
		};

		String whereClause = "TIME>= ? ";

		String[] whereArgs = {
				String.valueOf(time)
		};

		String sortBy =   "TIME DESC" ;

		Cursor c = db.query(
				"SMS_MESSAGE",
				projection,
				whereClause,
				whereArgs,
				null,
				null,
				sortBy);

		return c;
	}

	/**
	 * Builds the messages of one thread as SMessage objects, oldest first, so they read in the
	 * order sent. An unknown thread gives an empty list, not null.
	 */
	public ArrayList<SMessage> getConvMsgs(String threadId,Context ctx){

		ArrayList<SMessage> smsList = new ArrayList<SMessage>();

		SQLiteDatabase db = SMSOrgDB.getSISQLiteDatabase(ctx);

		String[] projection = {
				"_id",
				"MESSAGE_ID",
				"ADDRESS",
				"CONTENT",
				"THREAD_ID",
				"TIME",
				"RECEIVED_SENT",
				"DELIVERED"


		};

		String whereClause = "THREAD_ID= ? ";

		String[] whereArgs = {
				String.valueOf(threadId)
		};

		String sortBy =   "TIME ASC" ;

		Cursor c = db.query(
				"SMS_MESSAGE",
				projection,
				whereClause,
				whereArgs,
				null,
				null,
				sortBy);


		if(c.getCount()>0){

			while(c.moveToNext()){
				SMessage s = new SMessage(c.getLong(1),c.getString(2),c.getString(3),null,c.getLong(5),
						c.getLong(4),c.getInt(6),1);
				// A DELIVERED value of 0 maps to "Not Delivered" and any other value to
				// "Delivered".
				s.setDeliveryStatus(c.getInt(7)==0?"Not Delivered":"Delivered");
				smsList.add(s);
			}


		}
		c.close();

	  return smsList;
	}

	/**
	 * Lists each folder, ordered by _id, with its total and unread message counts and its PCODE.
	 * Each folder costs two extra count queries, run inside one transaction opened on the same
	 * database handle.
	 */
	public ArrayList<FolderBean> getFolderListWithCount(Context ctx){

		ArrayList<FolderBean> Folderslist = new ArrayList<FolderBean>();

		SQLiteDatabase db = SMSOrgDB.getSISQLiteDatabase(ctx);

		String[] projection = {
				"_id",
				"NAME",
				"PCODE"

		};


		String sortOrder =
				"_id ASC";

		Cursor c = db.query(
				"FOLDER",
				projection,
				null,
				null,
				null,
				null,
				sortOrder);

		if(c.getCount()>0){
			db.beginTransaction();

			try{

				while(c.moveToNext()){
					Integer folderId = c.getInt(0);
					String folderName = c.getString(1);
					// The real folder id is passed, so getMessageCount skips its lookup by name.
					Integer messageCount=getMessageCount(ctx,db,folderName,folderId);
					Integer unreadMsgCount = getUnreadMessageCount(db,ctx,folderId);
					Folderslist.add(new FolderBean(folderId,folderName,messageCount,unreadMsgCount,
							c.getString(2)));
				}

				db.setTransactionSuccessful();
			}finally{
				db.endTransaction();
			}
		}

	c.close();


		return Folderslist;
	}


	/**
	 * Returns the _id and NAME of every folder, in the order the folders were created by _id.
	 */
	public Cursor getFolderList(Context ctx){



		SQLiteDatabase db = SMSOrgDB.getSISQLiteDatabase(ctx);

		String[] projection = {
				"_id",
				"NAME"
		};


		String sortOrder =
				"_id ASC";

		Cursor c = db.query(
				"FOLDER",
				projection,
				null,
				null,
				null,
				null,
				sortOrder);

		return c ;
	}


	/**
	 * Sorted by _id descending, so the first row is the rule with the highest _id; createRule
	 * relies on this to number an unnamed rule.
	 */
	public Cursor getRuleList(Context ctx){



		SQLiteDatabase db = SMSOrgDB.getSISQLiteDatabase(ctx);

		String[] projection = {
				"_id",
				"NAME"
		};


		String sortOrder =
				"_id DESC";

		Cursor c = db.query(
				"RULES",
				projection,
				null,
				null,
				null,
				null,
				sortOrder);

		return c ;
	}

	/**
	 * Adds a folder row with the given name and PCODE. A matching name only raises a toast; the
	 * insert below still runs. Errors are shown as toasts and not rethrown to the caller.
	 */
	public void createFolder(String folderName,String pcode,Context ctx) throws Exception{



		try {
			SQLiteDatabase db = SMSOrgDB.getSISQLiteDatabase(ctx);

			String[] projection = {
					"_id"
			};

			String whereClause = "NAME= ? ";

			String[] whereArgs = {
					folderName
			};
			Cursor folderCursor = db.query(
					"FOLDER",
					projection,
					whereClause,
					whereArgs,
					null,
					null,
					null);

			if (folderCursor.getCount() > 0) {
				Toast.makeText(ctx, "Error: There is an existing folder with same name", Toast.LENGTH_LONG).show();
			}
			folderCursor.close();
			ContentValues values = new ContentValues();
			values.put("NAME", folderName);
			values.put("PCODE", pcode);
			db.insert(
					"FOLDER",
					null,
					values);

		}
		catch(SQLiteConstraintException e){
			Toast.makeText(ctx,"There was an error in folder creation.Was the folder name unique?", Toast.LENGTH_LONG).show();
		}
		catch(Exception e){
			Toast.makeText(ctx,"There was an internal error in folder creation", Toast.LENGTH_LONG).show();
			System.out.println(e.getMessage());
		}

    }

	/**
	 * Adds a folder with the given name and PCODE only when no folder of that name exists, with no
	 * message shown, which fits the fixed folders created at setup. The finally block closes the
	 * lookup cursor even on the early return.
	 */
	public void createSetUpFolder(String folderName,String pcode, Context ctx) throws Exception {

		Cursor folderCursor =null;
		try {
		SQLiteDatabase db = SMSOrgDB.getSISQLiteDatabase(ctx);


			String[] projection = {
					"_id"
			};

			String whereClause = "NAME= ? ";

			String[] whereArgs = {
					folderName
			};
			 folderCursor = db.query(
					"FOLDER",
					projection,
					whereClause,
					whereArgs,
					null,
					null,
					null);

			if (folderCursor.getCount() > 0) {
				return;
			}

		ContentValues values = new ContentValues();
		values.put("NAME", folderName);
		values.put("PCODE", pcode);
		db.insert(
				"FOLDER",
				null,
				values);

	}catch(SQLiteConstraintException e){
		//It is failure when there is a constraint on existing folder name
		//Do nothing
	}catch(Exception e){
			System.out.println(e.getMessage());
		}finally {
			if(folderCursor != null)
				if(!folderCursor.isClosed())
				 folderCursor.close();
		}


	}//end method

	/**
	 * Stores a rule. When the bean has no name it becomes "Rule" followed by the highest existing
	 * rule _id: with rules 3 and 7 stored it is "Rule 7"; with no rules it is just "Rule".
	 */
	public void createRule(RuleBean ruleBean,Context ctx){

		SQLiteDatabase db = SMSOrgDB.getSISQLiteDatabase(ctx);
		String ruleName = "Rule";

		if(ruleBean.getName()!=null){
			ruleName =ruleBean.getName();
		}
		else{
			Cursor rulesCursor = getRuleList(ctx);
			if(rulesCursor.getCount()>0){
				rulesCursor.moveToFirst();
				ruleName = ruleName + " " + rulesCursor.getInt(0);
			}
			rulesCursor.close();
		}

		ContentValues values = new ContentValues();
		values.put("NAME", ruleName);
		values.put("ADDRESS_CONTAINS_TEXT", ruleBean.getAddressContainsText());
		values.put("CONTENT_CONTAINS_TEXT", ruleBean.getContentContainsText());
		values.put("ACTION", ruleBean.getAction());
		values.put("PERM_DELETE",ruleBean.getDeletePerm());
		values.put("FOLDER", ruleBean.getFolderName());
		values.put("RULE_DELAY", ruleBean.getRuleDelay());
		// The boolean is stored as 1 or 0.
		values.put("APPLY_EXIST", ruleBean.isApplyExisting()?1:0);

		db.insert(
				"RULES",
				null,
				values);

	}


	/**
	 * Returns the settings of the one rule matching both NAME and _id; both must match, so a stale
	 * name with a valid id finds nothing.
	 */
	public Cursor getRuleInfo(String name,String id,Context ctx){



		SQLiteDatabase db = SMSOrgDB.getSISQLiteDatabase(ctx);

		String[] projection = {
				"ADDRESS_CONTAINS_TEXT","CONTENT_CONTAINS_TEXT","ACTION",
				"PERM_DELETE","FOLDER","RULE_DELAY",
				"APPLY_EXIST"
		};


		String whereClause = "NAME= ? AND _id= ?";

		String[] whereArgs = {
				name,id
		};

		Cursor c = db.query(
				"RULES",
				projection,
				whereClause,
				whereArgs,
				null,
				null,
				null);


		return c ;
	}


	/**
	 * Returns all rules with their settings sorted by NAME; NAME itself is not in the projection.
	 */
	public Cursor getDetailedRuleList(Context ctx){



		SQLiteDatabase db = SMSOrgDB.getSISQLiteDatabase(ctx);

		String[] projection = {
				"_id","ADDRESS_CONTAINS_TEXT","CONTENT_CONTAINS_TEXT","ACTION",
				"FOLDER","RULE_DELAY",
				"APPLY_EXIST","PERM_DELETE"
		};


		String sortOrder =
				"NAME ASC";

		Cursor c = db.query(
				"RULES",
				projection,
				null,
				null,
				null,
				null,
				sortOrder);

		return c ;
	}

	/**
	 * Returns the time of the last logged run, or a fallback of the current time minus 10,000,000
	 * ms, about two hours and 47 minutes earlier.
	 */
	public long lastExecutionDate(Context ctx){

		long lastRunTime = 0;

		SQLiteDatabase db = SMSOrgDB.getSISQLiteDatabase(ctx);

		// MAX on an empty table still yields one row holding NULL, so the else branch does not
		// catch that case; getLong then gives 0, which the check below replaces with the fallback.
		Cursor c = db.rawQuery("SELECT MAX(EXECUTION_TIME) FROM EXECUTION_LOG", null);

		if(c.getCount()>0) {
			c.moveToFirst();
			lastRunTime = c.getLong(0);
		}
		else{
			lastRunTime = System.currentTimeMillis()- 10000000;
		}


		// Any stored value below 10,000,000 is treated as no run at all and gets the same
		// fallback.
		if(lastRunTime<10000000){
			lastRunTime = System.currentTimeMillis()- 10000000;
		}

			c.close();
		return lastRunTime;
	}

	/**
	 * Logs the current time as a successful run; lastExecutionDate reads the largest of these
	 * times.
	 */
	public void insertExecTime(Context ctx) {

		SQLiteDatabase db = SMSOrgDB.getSISQLiteDatabase(ctx);

		ContentValues values = new ContentValues();
		values.put("EXECUTION_TIME", System.currentTimeMillis());
		values.put("EXECUTION_STATUS", "Success");

		db.insert(
			"EXECUTION_LOG",
				null,
				values);

	}//end method



	/**
	 * Writes a message to the SMS provider's inbox, reads the new row back to learn the id,
	 * thread, type and read flag the provider gave it, and mirrors it into SMS_MESSAGE and
	 * CONV_LATEST in one transaction. The sMessage argument is updated in place with those values,
	 * and afterwards it is filed into Inbox or Sent. Returns the provider's message id, or null
	 * when the new row could not be read back.
	 */
	public Long insertNewMessage(Context ctx,SMessage sMessage){

		Long messageId  = null;
        //Insert the message to SMS content provider
		ContentValues contentValues = new ContentValues();
		contentValues.put("address", sMessage.getSenderPhoneNo());
		contentValues.put("body", sMessage.getContent());
		contentValues.put("date", sMessage.getTime());
		contentValues.put("type", sMessage.getType());
		Uri inboxURI = Uri.parse("content://sms/inbox");
		ContentResolver cr = ctx.getContentResolver();
		Uri newRow = cr.insert(inboxURI, contentValues);

		String[] reqCols = new String[] { "_id", "address", "body", "thread_id", "date","type","read" };
		// Querying the returned row URI gives at most the one inserted row.
		Cursor c = cr.query(newRow, reqCols, null, null, null);

	SQLiteDatabase db = SMSOrgDB.getSISQLiteDatabase(ctx);

		if (c.getCount() > 0) {

			db.beginTransaction();

			try {
				// Read the inserted message back from the SMS provider
				while (c.moveToNext()) {

					ContentValues values = new ContentValues();
					messageId = c.getLong(0);
					String threadId = c.getString(3);

					values.put("MESSAGE_ID", messageId);
					values.put("ADDRESS", c.getString(1));
					values.put("CONTENT", c.getString(2));
					values.put("THREAD_ID", c.getString(3));
					values.put("TIME", c.getLong(4));
					values.put("RECEIVED_SENT",c.getLong(5));
					values.put("READ",c.getLong(6));

					sMessage.setMsgId(c.getLong(0));
					// The read-back values overwrite what the caller set, so the type tested below
					// is the provider's.
					sMessage.setThreadId(c.getInt(3));
					sMessage.setType(c.getInt(5));
					sMessage.setRead(c.getInt(6));

					db.insert(
							"SMS_MESSAGE",
							null, values);



					String[] projection = {
							"_id",
							"THREAD_ID"
					};

					String whereClause = "THREAD_ID = ? ";

					String[] whereArgs = { threadId };

					Cursor convTablCrsr = db.query(
							"CONV_LATEST",
							projection,
							whereClause,
							whereArgs,
							null,
							null,
							null);



					ContentValues values1 = new ContentValues();
					values1.put("MESSAGE_ID", messageId);
					values1.put("ADDRESS", c.getString(1));
					values1.put("TEXT", c.getString(2));
					values1.put("THREAD_ID", c.getString(3));
					values1.put("TIME", c.getLong(4));
					values1.put("RECEIVED_SENT",c.getLong(5));
					values1.put("READ",c.getLong(6));


					// Unlike the bulk copy, no time comparison is made: a new message always
					// becomes the thread's latest row.
					if(convTablCrsr.getCount() > 0){

						db.update("CONV_LATEST", values1, whereClause, whereArgs);

					}
					else{

						db.insert(
								"CONV_LATEST",
								null, values1);
					}
					convTablCrsr.close();



				}

				// Set transaction successful only when read is success and inserts succeeded.
				db.setTransactionSuccessful();


			} finally {
				// end transaction
				db.endTransaction();

				c.close();
			}
		}// end if

		// The rule id "-1" marks filing done by the message's own type, not by a user rule.
		if(sMessage.getType() == 1){
			//Insert to INBOX folder
			insertMessageIntoFolder(sMessage,"Inbox", "-1", ctx);
		}
		else if(sMessage.getType() == 2){
			//Insert to SENT folder
			insertMessageIntoFolder(sMessage,"Sent", "-1", ctx);
		}

		return messageId;
	}

	/**
	 * Sets the DELIVERED value of one message id in MESSAGE_FOLDER, SMS_MESSAGE and CONV_LATEST.
	 * The same where clause and argument serve all three updates because each table keys the
	 * message by MESSAGE_ID.
	 */
	public void updateDeliveryReport(Context ctx,Long msgId,String deliverStatus){


		SQLiteDatabase db = SMSOrgDB.getSISQLiteDatabase(ctx);
		//Update MESSAGE_FOLDER TABLE

		ContentValues cv = new ContentValues();
		cv.put("DELIVERED", deliverStatus);

		String whereClause = "MESSAGE_ID= ? ";

		String[] whereArgs = {
				String.valueOf(msgId)
		};

		db.update(
				"MESSAGE_FOLDER",
				cv,
				whereClause,
				whereArgs);

		//update SMS MESSAGE Table

		ContentValues cv1 = new ContentValues();
		cv1.put("DELIVERED", deliverStatus);

		whereClause = "MESSAGE_ID= ? ";


		db.update(
				"SMS_MESSAGE",
				cv1,
				whereClause,
				whereArgs);

		//update CONV TABLE

		db.update(
				"CONV_LATEST",
				cv1,
				whereClause,
				whereArgs);

	}


	/**
	 * Files a message into the named folder and records in RULES_APPLIED which rule did it.
	 * Returns -1 when the folder is missing, 0 when nothing was inserted, and otherwise the result
	 * of the insert. A message sits in one folder at a time: rows for it in other folders are
	 * deleted before the new row is added.
	 */
	public long insertMessageIntoFolder(SMessage sMessage,String folderName,String ruleId,Context ctx){

		long _id = 0;
		boolean msgExistsInFolder = false;
		boolean isRuleAlreadyApplied = false;
		 String ruleList = "";
		SQLiteDatabase db = SMSOrgDB.getSISQLiteDatabase(ctx);

		String[] projection = {
				"_id"
		};

		String whereClause = "NAME= ? ";

		String[] whereArgs = {
				folderName
		};
		Cursor folderCursor = db.query(
				"FOLDER",
				projection,
				whereClause,
				whereArgs,
				null,
				null,
				null);

		//Check if the folder exists

		if(folderCursor.getCount()>0){
			folderCursor.moveToFirst();
			int folderId=folderCursor.getInt(0);

			String[] projectionExistMsg = {
					"FOLDER_ID","RULES_APPLIED"
			};

			String whereClauseForExistMsg = "MESSAGE_ID= ? ";

			String[] whereArgsForExistMsg = {
					String.valueOf(sMessage.getMsgId())
			};

			Cursor msgCursor = db.query(
					"MESSAGE_FOLDER",
					projectionExistMsg,
					whereClauseForExistMsg,
					whereArgsForExistMsg,
					null,
					null,
					null);

			//Begin the Transaction
			db.beginTransaction();

			// The whole check, delete and insert run in one transaction, so the other rows are
			// removed only together with the new insert.
			try {
				//Check the folders this message is already filed in

				if(msgCursor.getCount() >0){

					while(msgCursor.moveToNext()){

						// ruleList keeps the last row read; its list is extended below and written
						// into the new row.
						ruleList = msgCursor.getString(1);

						if(ruleList != null && ruleList.length()>0) {
							String[] appliedRulesArray = ruleList.split(",");
							for (String rule : appliedRulesArray) {
								// "-100" found in the list blocks any further filing of the
								// message, just as the same rule id applied a second time does.
								if (rule.equals(ruleId) || rule.equals("-100")) {
									isRuleAlreadyApplied = true;
									break;
								}
							}
						}

						// isRuleAlreadyApplied is not reset between rows, so once one row matches,
						// the later rows skip this block.
						if(!isRuleAlreadyApplied){
					// if message not already present in this folder then delete entries
					// for other folders of this message and leave the recent folder

					  int existFolderId = msgCursor.getInt(0);
					  // Trace: the message sits in folder 3 with RULES_APPLIED "-1" and rule "5"
					  // targets folder 4; the row for folder 3 is deleted here, and a row for
					  // folder 4 with "-1,5" is inserted below.
					  if(existFolderId != folderId){
						String whereClauseForDel = "MESSAGE_ID= ? AND FOLDER_ID != ? ";
						String[] whereArgsForDel = new String[2];

						whereArgsForDel[0]=String.valueOf(sMessage.getMsgId());
						whereArgsForDel[1]=String.valueOf(folderId);

						db.delete(
								"MESSAGE_FOLDER",
								whereClauseForDel,
								whereArgsForDel);
					  }
					  else if(existFolderId ==folderId){
						  // Already in the target folder, so no second row is added.
						  msgExistsInFolder = true;
					  }

						}//end if


					}//end loop

				}

				if( !msgExistsInFolder && !(isRuleAlreadyApplied)) {

					// Create a new map of values, where column names are the keys
					ContentValues values = new ContentValues();
					// An empty or null list gets just this rule id, so the stored list never
					// starts with a comma.
					if(ruleList != null && ruleList.length()>=1)
						ruleList = ruleList +  ","+ ruleId;
					else
					ruleList = ruleId;

					values.put("FOLDER_ID", folderId);
					values.put("MESSAGE_ID", sMessage.getMsgId());
					values.put("ADDRESS", sMessage.getSenderPhoneNo());
					values.put("TEXT", sMessage.getContent());
					values.put("TIME", sMessage.getTime());
					values.put("THREAD_ID", sMessage.getThreadId());
					values.put("RECEIVED_SENT", sMessage.getType());
					values.put("READ", sMessage.getRead());
					values.put("RULES_APPLIED", ruleList);

					_id = db.insert(
							"MESSAGE_FOLDER",
							null, values);
				}
				db.setTransactionSuccessful();
			}catch(Exception e){
				// Errors are logged and swallowed; because setTransactionSuccessful was not
				// reached, endTransaction rolls the changes back.
				Log.e("",e.getMessage());

			}finally{
				db.endTransaction();
			}

		folderCursor.close();
		msgCursor.close();
		}//end if

		else{

			_id = -1;

		}
		return _id;
	}//end method



	/**
	 * Removes one message from the app's tables only; the SMS provider copy stays. The steps must
	 * run in this order: the SMS_MESSAGE row goes first so updateConvTableOnDelete finds the
	 * thread's next newest message, which it adds to CONV_LATEST as a new row; only then is the
	 * old CONV_LATEST row deleted by its MESSAGE_ID, which spares the new row because it has a
	 * different id.
	 */
	public void deleteMessageFromApp(Context ctx, long msgId){

		SmsOrganizerDbHelper mDbHelper = new SmsOrganizerDbHelper(ctx);

	SQLiteDatabase db = mDbHelper.getReadableDatabase();


		// Delete the message from MESSAGES table

		String whereClause = "MESSAGE_ID= ? ";

		String[] whereArgs = {
				String.valueOf(msgId)
		};

		// Issue SQL statement.
		db.delete(
				"SMS_MESSAGE",
				whereClause,
				whereArgs);


		// Delete the message from MESSAGE FOLDER table

		whereClause = "MESSAGE_ID= ? ";

		// Issue SQL statement.
		db.delete(
				"MESSAGE_FOLDER",
				whereClause,
				whereArgs);

		//Update CONV TABLE
		updateConvTableOnDelete(ctx,msgId);

		// Delete the message from CONV_LATEST table

		whereClause = "MESSAGE_ID= ? ";

		// Issue SQL statement.
		db.delete(
				"CONV_LATEST",
				whereClause,
				whereArgs);

		// This handle was opened by the helper above, so it is closed here;
		// updateConvTableOnDelete uses the handle from SMSOrgDB instead.
		db.close();

	}

	/**
	 * When the given message is a thread's row in CONV_LATEST, inserts the newest message still
	 * left in SMS_MESSAGE for that thread as another CONV_LATEST row. It does not remove the old
	 * row, so callers must first delete the message from SMS_MESSAGE and afterwards delete the old
	 * CONV_LATEST row by MESSAGE_ID.
	 */
	public void updateConvTableOnDelete(Context ctx,long msgId){


		SQLiteDatabase db = SMSOrgDB.getSISQLiteDatabase(ctx);

		String[] projection = {
				"_id",
				"THREAD_ID"
		};

		String whereClause = "MESSAGE_ID = ? ";

		String[] whereArgs = { String.valueOf(msgId)};

		Cursor convCursor = db.query(
				"CONV_LATEST",
				projection,
				whereClause,
				whereArgs,
				null,
				null,
				null);


		if(convCursor.getCount() > 0) {
			convCursor.moveToFirst();
			String threadId = convCursor.getString(1);

			String[] projection1 = {
					"MESSAGE_ID",
					"ADDRESS",
					"CONTENT",
					"THREAD_ID",
					"TIME",
					"RECEIVED_SENT",
					"READ"
			};

			whereClause = "THREAD_ID= ? ";

			String[] whereArgs1 = {
					threadId
			};

			String sortBy = "TIME DESC";

			Cursor c = db.query(
					"SMS_MESSAGE",
					projection1,
					whereClause,
					whereArgs1,
					null,
					null,
					sortBy);


			// When the thread has no messages left, nothing is inserted, and once the caller
			// removes the old row the thread drops out of the conversation list.
			if (c.getCount() > 0) {


				c.moveToFirst();
				ContentValues values = new ContentValues();
				values.put("MESSAGE_ID", c.getLong(0));
				values.put("ADDRESS", c.getString(1));
				// SMS_MESSAGE stores the body as CONTENT, selected as index 2 above, and
				// CONV_LATEST stores it as TEXT.
				values.put("TEXT", c.getString(2));
				values.put("THREAD_ID", c.getString(3));
				values.put("TIME", c.getLong(4));
				values.put("RECEIVED_SENT", c.getLong(5));
				values.put("READ", c.getLong(6));
				values.put("DELIVERED", "1");


				db.insert("CONV_LATEST",
						null,values);


			}
			c.close();




		}
		convCursor.close();


	}//end CONV update fun


	/**
	 * Same order of steps as deleteMessageFromApp, then also deletes the message from the SMS
	 * provider by its id.
	 */
	public void deleteMessagePermanently(Context ctx, long msgId){

		SmsOrganizerDbHelper mDbHelper = new SmsOrganizerDbHelper(ctx);

		SQLiteDatabase db = mDbHelper.getReadableDatabase();


		// Delete the message from MESSAGES table

		String whereClause = "MESSAGE_ID= ? ";

		String[] whereArgs = {
				String.valueOf(msgId)
		};

		// Issue SQL statement.
		db.delete(
				"SMS_MESSAGE",
				whereClause,
				whereArgs);


		// Delete the message from MESSAGE FOLDER table

		whereClause = "MESSAGE_ID= ? ";

		// Issue SQL statement.
		db.delete(
				"MESSAGE_FOLDER",
				whereClause,
				whereArgs);

		//Update CONV TABLE
		updateConvTableOnDelete(ctx,msgId);

		// Delete the message from CONV_LATEST table

		whereClause = "MESSAGE_ID= ? ";

		// Issue SQL statement.
		db.delete(
				"CONV_LATEST",
				whereClause,
				whereArgs);

		ctx.getContentResolver().delete(Uri.parse("content://sms/"+msgId), null, null);

		db.close();

	}

	/**
	 * Removes every row of a thread from SMS_MESSAGE, MESSAGE_FOLDER and CONV_LATEST; the provider
	 * copy stays.
	 */
	public void deleteThreadFromApp(Context ctx, long threadId){

		SmsOrganizerDbHelper mDbHelper = new SmsOrganizerDbHelper(ctx);

		SQLiteDatabase db = mDbHelper.getReadableDatabase();


		// Delete the thread from MESSAGES table

		String whereClause = "THREAD_ID= ? ";

		String[] whereArgs = {
				String.valueOf(threadId)
		};

		// Issue SQL statement.
		db.delete(
				"SMS_MESSAGE",
				whereClause,
				whereArgs);


		// Delete the thread from MESSAGE FOLDER table

		whereClause = "THREAD_ID= ? ";

		// Issue SQL statement.
		db.delete(
				"MESSAGE_FOLDER",
				whereClause,
				whereArgs);

		// Delete the message from CONV_LATEST table

		whereClause = "THREAD_ID= ? ";

		// Issue SQL statement.
		db.delete(
				"CONV_LATEST",
				whereClause,
				whereArgs);


		db.close();

	}

	/**
	 * Same as deleteThreadFromApp and also deletes the whole conversation from the SMS provider.
	 */
	public void deleteThreadPermanently(Context ctx, long threadId){

		SmsOrganizerDbHelper mDbHelper = new SmsOrganizerDbHelper(ctx);

		SQLiteDatabase db = mDbHelper.getReadableDatabase();


		// Delete the thread from MESSAGES table

		String whereClause = "THREAD_ID= ? ";

		String[] whereArgs = {
				String.valueOf(threadId)
		};

		// Issue SQL statement.
		db.delete(
				"SMS_MESSAGE",
				whereClause,
				whereArgs);


		// Delete the thread from MESSAGE FOLDER table

		whereClause = "THREAD_ID= ? ";

		// Issue SQL statement.
		db.delete(
				"MESSAGE_FOLDER",
				whereClause,
				whereArgs);

		// Delete the thread from CONV_LATEST table

		whereClause = "THREAD_ID= ? ";

		// Issue SQL statement.
		db.delete(
				"CONV_LATEST",
				whereClause,
				whereArgs);

		//delete from the SMS content provider

		ctx.getContentResolver().delete(Uri.parse("content://sms/conversations/"+threadId), null, null);



		db.close();

	}


	/**
	 * Adds to SMS_MESSAGE each provider message whose id it does not hold yet, in one transaction,
	 * with a toast for each message added. Only id, address, body, thread and date are copied;
	 * RECEIVED_SENT and READ are left unset, and CONV_LATEST is not touched.
	 */
	public void syncApplicationMessages(Context ctx){

		// Perform Write operation
		SQLiteDatabase db = SMSOrgDB.getSISQLiteDatabase(ctx);


		Uri inboxURI = Uri.parse("content://sms");
		String[] reqCols = new String[] { "_id", "address", "body", "thread_id", "date" };
		ContentResolver cr = ctx.getContentResolver();
		Cursor c = cr.query(inboxURI, reqCols, null, null, null);

		if (c.getCount() > 0) {

			db.beginTransaction();

			try {
				// Read messages from the SMS provider and insert the ones missing in the application table
				while (c.moveToNext()) {

					long msgId = c.getLong(0);
					String[] projection = {
							"MESSAGE_ID"
					};

					String whereClause = "MESSAGE_ID= ? ";

					String[] whereArgs = {
							String.valueOf(msgId)
					};
					// One lookup per provider message; a found row means the message was mirrored
					// before, so it is skipped.
					Cursor appTabCursor = db.query(
							"SMS_MESSAGE",
							projection,
							whereClause,
							whereArgs,
							null,
							null,
							null);
					//Check if message present in application table
					if (appTabCursor.getCount() > 0) {
						appTabCursor.close();
						continue;
					}else{

						ContentValues values = new ContentValues();
						values.put("MESSAGE_ID", msgId);
						values.put("ADDRESS", c.getString(1));
						values.put("CONTENT", c.getString(2));
						values.put("THREAD_ID", c.getString(3));
						values.put("TIME", c.getLong(4));

						db.insert(
								"SMS_MESSAGE",
								null, values);

						appTabCursor.close();
						Toast.makeText(ctx, "Message with Id " + msgId + " synced ", Toast.LENGTH_LONG).show();
					}

				}

				// Set transaction successful only when read is success and inserts succeeded.
				db.setTransactionSuccessful();


			} finally {
				// end transaction
				db.endTransaction();

				c.close();


			}


		}


	}//End fun


	/**
	 * Marks every message of a thread as read in MESSAGE_FOLDER, SMS_MESSAGE and CONV_LATEST with
	 * the same where clause.
	 */
	public void markMessageRead(Context applicationContext, String threadID) {

		SQLiteDatabase db = SMSOrgDB.getSISQLiteDatabase(applicationContext);
		//Update MESSAGE_FOLDER TABLE

		ContentValues cv = new ContentValues();
		cv.put("READ", 1);

		String whereClause = "THREAD_ID= ? ";

		String[] whereArgs = {
				String.valueOf(threadID)
		};

		db.update(
				"MESSAGE_FOLDER",
				cv,
				whereClause,
				whereArgs);

		//update SMS MESSAGE Table

		ContentValues cv1 = new ContentValues();
		cv1.put("READ", 1);

		whereClause = "THREAD_ID= ? ";


		db.update(
				"SMS_MESSAGE",
				cv1,
				whereClause,
				whereArgs);

		//update CONV TABLE

		db.update(
				"CONV_LATEST",
				cv1,
				whereClause,
				whereArgs);

	}

	/**
	 * Counts the MESSAGE_FOLDER rows in a folder. When folderID is null or below 1 the id is
	 * looked up by folderName; an unknown name leaves it 0, so only rows with FOLDER_ID 0 are
	 * counted.
	 */
	public Integer getMessageCount(Context ctx,SQLiteDatabase db,String folderName,Integer folderID){

		Integer messageCount = 0;
		// Get folder Cursor using suppplied folder name
		if(folderID ==null || folderID <1) {

			folderID = 0;
			String[] projection = {
					"_id"
			};

			String whereClause = "NAME= ? ";

			String[] whereArgs = {
					folderName
			};
			Cursor folderCursor = db.query(
					"FOLDER",
					projection,
					whereClause,
					whereArgs,
					null,
					null,
					null);

			if (folderCursor.getCount() > 0) {
				folderCursor.moveToFirst();
				folderID = folderCursor.getInt(0);
			}
			//close cursor

			folderCursor.close();
		}


		String[] projectionMsgFolder = {
			"COUNT(MESSAGE_ID)"
		};

		String whereClause = "FOLDER_ID= ? ";

		String[] whereArgs1 = { folderID.toString() };

		Cursor c = db.query(
				"MESSAGE_FOLDER",
				projectionMsgFolder,
				whereClause,
				whereArgs1,
				null,
				null,
				null);

		// COUNT always returns one row, so the result is 0 for an empty folder, not a missing row.
		if(c.getCount() >0 ){

			c.moveToFirst();
			messageCount = c.getInt(0);
		}
		c.close();

		return messageCount;
	}

	/**
	 * Counts rows in the folder whose READ is exactly 0; folderId must not be null, since toString
	 * is called on it.
	 */
	public Integer getUnreadMessageCount(SQLiteDatabase db, Context ctx,Integer folderId){


		Integer messageCount = 0;


        //Get the count of unread messages in given folder
		String[] projectionMsgFolder = {
				"COUNT(MESSAGE_ID)"
		};

		String whereClause = "FOLDER_ID= ? AND READ=0";

		String[] whereArgs = { folderId.toString() };

		Cursor c = db.query(
				"MESSAGE_FOLDER",
				projectionMsgFolder,
				whereClause,
				whereArgs,
				null,
				null,
				null);

		if(c.getCount() >0 ){

			c.moveToFirst();
			messageCount = c.getInt(0);
		}
		c.close();

		return messageCount;
	}

	/**
	 * Returns the thread of any one stored message from this exact address, or null. LIMIT 1 has
	 * no ORDER BY, so which row is picked when several match is not fixed.
	 */
	public String getThreadIdFromSender(Context ctx,String sender){

		String threadId = null;

		SQLiteDatabase db = SMSOrgDB.getSISQLiteDatabase(ctx);

		String query = "SELECT THREAD_ID FROM SMS_MESSAGE WHERE ADDRESS= ?  LIMIT 1";

		Cursor c = db.rawQuery(query,new String[]{sender});

		if(c.getCount() > 0){
			c.moveToFirst();
             threadId = c.getString(0);
		}
		c.close();
		return threadId;
	}

	/**
	 * The reverse of getThreadIdFromSender: any one address stored for the thread, or null.
	 */
	public String getSenderNoFromThreadId(Context ctx,String threadId){
		String contactNo = null;
		SQLiteDatabase db = SMSOrgDB.getSISQLiteDatabase(ctx);

		String query = "SELECT ADDRESS FROM SMS_MESSAGE WHERE THREAD_ID= ?  LIMIT 1";

        Cursor c = db.rawQuery(query,new String[]{threadId});

		if(c.getCount() > 0){
			c.moveToFirst();
			contactNo = c.getString(0);
		}

		c.close();
		return contactNo;
	}





	/**
	 * Asks the contacts provider's phone lookup for the number; any row found means the number is
	 * a saved contact.
	 */
	public boolean numberExistsInContacts(Context ctx,String number) {
		Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(number));
		final String[] mPhoneNumberProjection = new String[] {
				ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER,
				ContactsContract.PhoneLookup.DISPLAY_NAME };

		Cursor cur = ctx.getContentResolver().query(lookupUri,mPhoneNumberProjection, null, null, null);
		try {
			if (cur.moveToFirst()) {

				return true;
			}
		} finally {
			if (cur != null)
				cur.close();
		}
		return false;
	}

	/**
	 * Deletes the rule only when both NAME and _id match.
	 */
	public void deleteRule(Context ctx, String ruleName, String ruleId){

		SQLiteDatabase db = SMSOrgDB.getSISQLiteDatabase(ctx);

		String whereClause = "NAME= ? AND _id= ? ";

		String[] whereArgs = {
				ruleName,ruleId
		};

		// Issue SQL delete statement.
		db.delete(
				"RULES",
				whereClause,
               whereArgs);

	}

	/**
	 * Deletes a folder after moving its messages back by type: sent messages to Sent and all
	 * others to Inbox. When either of those folders is missing, its id stays 0 and the moved rows
	 * get FOLDER_ID 0.
	 */
	public void deleteFolder(Context ctx, FolderBean folder){

		SQLiteDatabase db = SMSOrgDB.getSISQLiteDatabase(ctx);

		Integer inboxId = 0;
		Integer sentId = 0;

		// Get INBOX/SENT folder id and move the messages to INBOX if the messages were not part of Sent folder

		String[] projection = {
				"_id","NAME"
		};

		String whereClause = "NAME IN ( ?,? ) ";

		String[] whereArgs = {
				"Inbox","Sent"
		};

		String sortOrder =
				"_id ASC";

		Cursor folderCursor = db.query(
				"FOLDER",
				projection,
				whereClause,
				whereArgs,
				null,
				null,
				sortOrder);

		if(folderCursor.getCount()>0){
			try{
				while(folderCursor.moveToNext()){
				if(folderCursor.getString(1).equals("Inbox")){
					inboxId = folderCursor.getInt(0);
				}
				if(folderCursor.getString(1).equals("Sent")){
				  sentId = folderCursor.getInt(0);	
				}
				}
			}
			catch(Exception e){
				//do nothing
			}

		}
		folderCursor.close();
		//Get all the message from this folder


		Cursor existingMsgCursor = getFolderMessages(ctx,folder.getFolderName());
		// Indexes follow getFolderMessages' projection: 1 is MESSAGE_ID and 6 is RECEIVED_SENT.
		if(existingMsgCursor.getCount() >0 ){
			db.beginTransaction();
			try{
				while(existingMsgCursor.moveToNext()){
					//Use the message type to pick the target folder

					int type = existingMsgCursor.getInt(6);
					ContentValues cv = new ContentValues();

					if(type == 2){
					cv.put("FOLDER_ID", sentId);
					}else{
						cv.put("FOLDER_ID", inboxId);
					}



					//update MESSAGE_FOLDER TABLE
					String msgWhereClause = "MESSAGE_ID= ? ";

					String[] msgWhereArgs = {
							existingMsgCursor.getString(1)
					};

					// The update matches on MESSAGE_ID alone, so every MESSAGE_FOLDER row of that
					// message is moved.
					db.update(
							"MESSAGE_FOLDER",
							cv,
							msgWhereClause,
							msgWhereArgs);
				}//end loop


				db.setTransactionSuccessful();
			} finally{
				db.endTransaction();
			}

		}

		existingMsgCursor.close();
		// The FOLDER row goes last, after its messages are moved; it is matched by both name and
		// id.
		whereClause = "NAME= ? AND _id= ? ";

		String[] whereArgs1 = {
				folder.getFolderName(),String.valueOf(folder.getFolderId())
		};
		
		// Issue SQL delete statement.
		db.delete(
				"FOLDER",
				whereClause,
               whereArgs1);



	}

	/**
	 * Searches a folder for messages whose text or address contains filterString, and also matches
	 * messages from each contact whose name contains it, ignoring case. Returns null when any
	 * exception is thrown. Trace: filter "ann" with one contact "Anna" at 555 in a normal folder
	 * gives "FOLDER_ID= ? AND ( TEXT LIKE ? OR ADDRESS LIKE ? OR ADDRESS LIKE ?  )" with arguments
	 * folder id, "%ann%", "%ann%", "%555%".
	 */
	public Cursor getFolderMessagesOnFilter(Context ctx, String folderName,String filterString){

		Cursor c =null;

		try {

				Integer folderId =0;
				SQLiteDatabase db = SMSOrgDB.getSISQLiteDatabase(ctx);
				ArrayList<String> phoneNoList = new ArrayList<>();
				ArrayList<Contact> contactList = ContactsList.getContactList().getContactArrayList();

				// Names are matched in Java with toUpperCase on both sides, which ignores case for
				// any alphabet; SQLite's LIKE below ignores case only for ASCII letters.
				for (Contact cntct : contactList) {
					if (cntct.getName().toUpperCase().contains(filterString.toUpperCase())) {
                        phoneNoList.add(cntct.getPhone());
					}
				}



		if(folderName.equals(ctx.getString(R.string.all_conv))){

			String[] projectionConvLatest = {
					"_id",
					"MESSAGE_ID",
					"ADDRESS",
					"TEXT",
					"TIME",
					"THREAD_ID",
					"RECEIVED_SENT",
					"READ"
			};

			StringBuffer whereClauseBuffer = new StringBuffer();
			whereClauseBuffer = whereClauseBuffer.append("TEXT LIKE ? ").append("OR ADDRESS LIKE ? ");


			// One extra placeholder per matching phone, in the same order the phones are bound
			// below, so the count of ? marks and arguments stays equal.
			for(int i=1;i<=phoneNoList.size();i++){
				whereClauseBuffer = whereClauseBuffer.append("OR ADDRESS LIKE ? ");
			}

			ArrayList<String> whereArgList = new ArrayList<>();
			whereArgList.add("%"+filterString+"%");
			whereArgList.add("%"+filterString+"%");

			for(String phoneNo : phoneNoList){
				whereArgList.add("%"+phoneNo+"%");
			}

			String[] whereArgs1 = new String[whereArgList.size()];
			whereArgs1 = whereArgList.toArray(whereArgs1);



			String sortBy = "TIME DESC";

			// This branch searches MESSAGE_FOLDER with no FOLDER_ID filter, which covers every
			// folder.
			c = db.query(
					"MESSAGE_FOLDER",
					projectionConvLatest,
					whereClauseBuffer.toString(),
					whereArgs1,
					null,
					null,
					sortBy);

		}// end outer if
		else{


			String[] projection = {
					"_id"
			};

			String whereClause = "NAME= ? ";

			String[] whereArgs = {
					folderName
			};
			Cursor folderCursor = db.query(
					"FOLDER",
					projection,
					whereClause,
					whereArgs,
					null,
					null,
					null);

			if(folderCursor.getCount()>0){
				folderCursor.moveToFirst();
				folderId=folderCursor.getInt(0);
			}


			String[] projectionMsgFolder = {
					"_id",
					"MESSAGE_ID","ADDRESS",
					"TEXT","TIME",
					"THREAD_ID","RECEIVED_SENT",
					"READ"
			};


			StringBuffer whereClauseBuffer = new StringBuffer();
			// The parentheses keep the OR terms inside the folder condition; without them any text
			// match in any folder would be returned.
			whereClauseBuffer = whereClauseBuffer.append("FOLDER_ID= ? ").append("AND ( TEXT LIKE ? ").append("OR ADDRESS LIKE ? ");

             for(int i=1;i<=phoneNoList.size();i++){
				 whereClauseBuffer = whereClauseBuffer.append("OR ADDRESS LIKE ? ");
			 }

			whereClauseBuffer = whereClauseBuffer.append(" )");
			ArrayList<String> whereArgList = new ArrayList<>();
			whereArgList.add(folderId.toString());
			whereArgList.add("%"+filterString+"%");
			whereArgList.add("%"+filterString+"%");

             for(String phoneNo : phoneNoList){
				whereArgList.add("%"+phoneNo+"%");
			 }

			String[] whereArgs1 = new String[whereArgList.size()];
			whereArgs1 = whereArgList.toArray(whereArgs1);

			String sortBy = "TIME DESC";

			c = db.query(
					"MESSAGE_FOLDER",
					projectionMsgFolder,
					whereClauseBuffer.toString(),
					whereArgs1,
					null,
					null,
					sortBy);

			folderCursor.close();
		}//end of else
		}
		catch(Exception e){
			e.printStackTrace();
		}

		return c;
	}

	/**
	 * Returns 1 when the folder count is strictly above SmsOrgDbConstants.MAX_FOLDER_ALLOWED and 0
	 * otherwise; a count equal to the limit still gives 0.
	 */
	public int checkFolderCreateValidity(Context ctx){

		SQLiteDatabase db = SMSOrgDB.getSISQLiteDatabase(ctx);

		int retCode = 0;
		//Check folder count
		String[] projection = {
				"COUNT(_id) "
		};

		Cursor folderCursor = db.query(
				"FOLDER",
				projection,
				null,
				null,
				null,
				null,
				null);

		if(folderCursor.getCount()>0){
			folderCursor.moveToFirst();

			if(folderCursor.getInt(0)> SmsOrgDbConstants.MAX_FOLDER_ALLOWED)
				retCode = 1;

		}

		folderCursor.close();



	return retCode;
	}

	/**
	 * Returns 1 once more than 12 rules exist: 12 rules give 0 and 13 give 1.
	 */
	public int checkRuleCreateValidity(Context ctx){

		SQLiteDatabase db = SMSOrgDB.getSISQLiteDatabase(ctx);

		int retCode=0;

		//check Rule count
		String[] projectionForRule = {
				"COUNT(_id) "
		};

		Cursor ruleCountCursor = db.query(
				"RULES",
				projectionForRule,
				null,
				null,
				null,
				null,
				null);
		if(ruleCountCursor.getCount()>0) {
			ruleCountCursor.moveToFirst();
			if (ruleCountCursor.getInt(0) > 12)
				retCode = 1;
		}

		ruleCountCursor.close();


		return  retCode;
	}





}
